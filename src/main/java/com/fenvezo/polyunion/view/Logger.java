package com.fenvezo.polyunion.view;

import android.util.Log;

import com.fenvezo.union.AdView;

/**
 * The poly SDK's log: debug and info lines only while the union SDK's log switch is on, warnings
 * and errors always.
 */
public class Logger {
    private static final String TAG = "FenvezoPoly";

    public static void debug(Object... msgs) {
        if (AdView.logSwitch) {
            StringBuilder line = new StringBuilder();
            for (Object msg : msgs) {
                line.append(line.length() > 0 ? " " : "").append(msg);
            }
            Log.d(TAG, line.toString());
        }
    }

    public static void debugException(Throwable e) {
        if (AdView.logSwitch) {
            Log.d(TAG, String.valueOf(e), e);
        }
    }

    public static void info(Object msg) {
        if (AdView.logSwitch) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(Object msg) {
        info(msg);
    }

    public static void logWithTag(String tag, Object msg) {
        if (AdView.logSwitch) {
            Log.i(tag, String.valueOf(msg));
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

    public static void logError(Object msg) {
        error(msg);
    }

    public static void exception(Throwable e) {
        error(e);
    }
}
