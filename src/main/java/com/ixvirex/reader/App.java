package com.ixvirex.reader;

import android.app.Application;
import android.content.Context;

import com.ixvirex.reader.utils.TTAdManagerHolder;

/**
 * Keeps the application context for the helpers that take none (SharedPreUtils, ScreenUtils)
 * and initialises the TT ad SDK.
 */
public class App extends Application {
    private static Context sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        TTAdManagerHolder.init(this);
    }

    public static Context getContext() {
        return sInstance;
    }
}
