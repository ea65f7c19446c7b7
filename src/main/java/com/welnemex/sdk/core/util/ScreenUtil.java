/*
 * Gives screen sizes and unit conversions from the system-wide DisplayMetrics, fetched afresh on
 * each call.
 */
package com.welnemex.sdk.core.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes from the system display metrics, usable without a Context.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * metrics().density);
    }

    public static float px2sp(int px) {
        return px / metrics().scaledDensity;
    }
}
