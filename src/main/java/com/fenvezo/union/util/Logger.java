package com.fenvezo.union.util;

import android.util.Log;

import com.fenvezo.union.AdView;

/**
 * The union SDK's log: debug and info lines only while AdView.logSwitch is on, warnings and
 * errors always.
 */
public class Logger {
    private static final String TAG = "FenvezoUnion";

    public static void debug(Object msg) {
        if (AdView.logSwitch) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(Object msg) {
        if (AdView.logSwitch) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
