/*
 * Converts dp to pixels using the application's display density, rounding to nearest: 10 dp at
 * density 2.625 gives 26.
 */
package com.ixvirex.reader.utils;

import android.util.DisplayMetrics;

import com.ixvirex.reader.App;

public class ScreenUtils {
    public static DisplayMetrics getDisplayMetrics() {
        return App.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }
}
