package com.cyvetec.comic.util;

import android.os.Message;

/**
 * Receives the messages of a NoLeakHandler.
 */
public interface NoLeakHandlerInterface {
    void handleMessage(Message msg);
}
