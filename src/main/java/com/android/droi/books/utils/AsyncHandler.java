package com.android.droi.books.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread for the books screens' requests, and a way back to the main thread.
 */
public class AsyncHandler {
    private static final HandlerThread sHandlerThread = new HandlerThread("AsyncHandler");
    private static final Handler sHandler;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    static {
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    public static void post(Runnable r) {
        sHandler.post(r);
    }

    public static void runOnUiThread(Runnable r) {
        sMainHandler.post(r);
    }
}
