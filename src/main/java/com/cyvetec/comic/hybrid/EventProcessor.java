/*
 * Lets event handlers get a context, run background work and reply to the page.
 */
package com.cyvetec.comic.hybrid;

import android.content.Context;

public interface EventProcessor {
    Context getContext();
    void post(Runnable r);	//处理较耗时的操作时，需要自行开启线程，此处给出方法便于统一管理线程
    void sendCallback(String func, String data);
}
