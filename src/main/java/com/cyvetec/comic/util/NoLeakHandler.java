package com.cyvetec.comic.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its receiver weakly, so a pending message does not keep a
 * finished activity alive. Messages that arrive after the receiver is gone are dropped.
 */
public class NoLeakHandler extends Handler {
    private final WeakReference<NoLeakHandlerInterface> receiver;

    public NoLeakHandler(NoLeakHandlerInterface receiver) {
        super(Looper.getMainLooper());
        this.receiver = new WeakReference<NoLeakHandlerInterface>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        NoLeakHandlerInterface target = receiver.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
