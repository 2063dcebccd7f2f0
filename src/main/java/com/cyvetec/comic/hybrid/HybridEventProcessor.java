/*
 * Routes URLs from a WebView to native handling and returns results to the page as JavaScript.
 * handleUrl starts opaque URLs as browsable intents. It splits kkhybrid URLs into an operation
 * (the host), a callback name and a param. requestapi is queued to a dedicated worker thread, and
 * every other operation goes through EventController on the caller's thread. Replies go through
 * sendCallback, which posts to a main-looper handler that either loads the data as a URL or calls
 * the named JavaScript function. The constructor starts the worker thread and release stops it.
 */
package com.cyvetec.comic.hybrid;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.cyvetec.comic.hybrid.event.EventController;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.WebUtils;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.net.URISyntaxException;

public class HybridEventProcessor implements EventProcessor {


    private Context context;
    private WebView webView;
    private Fragment fragment;
    private EventController eventController;
    /**
     * Main-looper handler; release sets it to null, so later sendCallback calls do nothing.
     */
    private UIThreadHandler uiHandler;

    /**
     * Runs queued requestapi messages and every runnable passed to post.
     */
    private HandlerThread workerThread;
    private HybridEventHandler eventHandler;

    private static final String TAG = "KKMH" + HybridEventProcessor.class.getSimpleName();

    /**
     * Creating an instance starts a thread, so each instance needs a matching release.
     */
    public HybridEventProcessor(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.eventController = new EventController(this);
        this.uiHandler = new UIThreadHandler(Looper.getMainLooper());

        this.workerThread = new HandlerThread("HybridWorkerThread");
        this.workerThread.start();

        this.eventHandler = new HybridEventHandler(this.workerThread.getLooper());
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public boolean handleUrl(String url) {
        if(TextUtils.isEmpty(url))
        {
            return false;
        }
        LogUtil.debug("url "+url);
        boolean ok = false;
        // Opaque URLs such as tel:123, whose part after the scheme does not start with a slash,
        // take the intent path; hierarchical ones are checked for the kkhybrid scheme.
        Uri uri = Uri.parse(url);
        if(uri.isOpaque()) {// URL 直接利用Intent处理
            Intent intent = parseIntent(url);
            if(intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // If no activity matches, the failure is only logged and the result stays false.
                try {
                    context.startActivity(intent);
                    ok = true;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no activity for intent : " + e.toString());
                }
            }
        } else if(TextUtils.equals(uri.getScheme(), "kkhybrid")) {
            String op = uri.getHost();
            String callbackFunc = uri.getQueryParameter("callback");
            String data = uri.getQueryParameter("param");

            if(TextUtils.equals("requestapi", op)) {
                // 推给专门的工作线程处理
                eventHandler.obtainMessage(1, uri).sendToTarget();
                // Counted as handled as soon as it is queued; the real result reaches the page
                // later through sendCallback.
                ok = true;
            } else if(eventController.dispatch(op, callbackFunc, data)) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Returns null for an empty or unparsable URL.
     */
    private Intent parseIntent(final String url) {
        Intent intent=null;
        if(!TextUtils.isEmpty(url))
        {
            try {
                intent = Intent.parseUri(url, 0x01);
                // With component and selector cleared, the intent is resolved only by its action,
                // data and categories, so the URL cannot name a specific target component.
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                Log.e(TAG,"parse intent failed : "+e.toString());
            }
        }
        return intent;
    }

    @Override
    public void sendCallback(String func, String data) {
        // After release the handler is null and the reply is dropped.
        if(uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            // The function name and payload travel together in one ContentValues as the message
            // object.
            ContentValues pair = new ContentValues();
            pair.put("callback", func);
            pair.put("data", data);
            msg.obj = pair;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Quitting the looper discards queued requestapi messages and posted runnables that have not
     * yet run.
     */
    public void release() {
        if(workerThread != null && workerThread.getLooper() != null) {
            workerThread.getLooper().quit();
        }
        uiHandler = null;
        webView = null;
    }

    @Override
    public void post(Runnable r) {
        // Null runnables are ignored; all others run on the worker thread, not the UI thread.
        if(r == null) {
            return;
        }
        eventHandler.post(r);
    }
    
    @Instrumented
    private class UIThreadHandler extends Handler {
        UIThreadHandler(Looper l) {
            super(l);
        }
        @Override
        public void handleMessage(Message msg) {
            if(context == null
                    || (context instanceof Activity && ((Activity)context).isFinishing())) {// Context无效时不更新界面
                return;
            }
            ContentValues pair = (ContentValues) msg.obj;
            String func = pair.getAsString("callback");
            String data = pair.getAsString("data");
            boolean hasData = !TextUtils.isEmpty(data);
            // An empty callback name means the data is a URL to load; if both are empty, nothing
            // happens.
            if(TextUtils.isEmpty(func)) {
                // 没有回调函数的话直接加载相关URL
                if(hasData) {
                    LogUtil.debug(TAG, "will load : " + data);
                    if(webView != null) {
                        if (webView instanceof WebView )
                            WebviewInstrumentation.loadUrl(webView, data);
                        else webView.loadUrl(data);
                    }
                }
            } else {
                // Example: func cb with data x builds javascript:cb('x'), with x passed through
                // escapeJs before quoting; with no data it builds javascript:cb().
                final String URL_SCHEME = "javascript:";
                StringBuilder sb = new StringBuilder(URL_SCHEME);
                sb.append(func);
                sb.append("(");
                if(hasData) {
                    LogUtil.debug(TAG, "will callback : " + data);
                    sb.append("'");
                    sb.append(WebUtils.escapeJs(data));
                    sb.append("'");
                }
                sb.append(")");
                data = sb.toString();//重用data
                LogUtil.debug(TAG, "will callback : " + data);
                if(webView != null) {
                    if (webView instanceof WebView )
                        WebviewInstrumentation.loadUrl(webView, data);
                    else webView.loadUrl(data);
                }
            }
        }
    }

    /**
     * Runs on the worker thread; what 1 is the requestapi message queued by handleUrl, and it is
     * the only case handled.
     */
    private class HybridEventHandler extends Handler {

        public HybridEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    // The query is parsed again here because only the Uri is queued.
                    Uri uri = (Uri) msg.obj;
                    String func = uri.getQueryParameter("callback");
                    String data = uri.getQueryParameter("param");
                    eventController.dispatch("requestapi", func, data);
                    break;
            }
        }
    }
}
