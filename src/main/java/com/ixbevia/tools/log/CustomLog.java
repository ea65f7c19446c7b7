/*
 * User-facing toasts and log lines under the fixed tag CustomLog, always written regardless of any
 * debug setting; the Toast overloads without isLong default to LENGTH_SHORT.
 */
package com.ixbevia.tools.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 面向用户的提示与重要日志
 */
public class CustomLog {

    private static final String TAG = "CustomLog";

    public static void Toast(Context context, String msg) {
        Toast(context, msg, false);
    }

    public static void Toast(Context context, int resId) {
        Toast(context, resId, false);
    }

    public static void Toast(Context context, String msg, boolean isLong) {
        Log.i(TAG, "Toast -> " + msg);
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void Toast(Context context, int resId, boolean isLong) {
        // The resource id is resolved through context.getString, so an unknown id throws
        // Resources.NotFoundException before anything is logged.
        Toast(context, context.getString(resId), isLong);
    }

    public static void showLogI(String msg) {
        Log.i(TAG, msg);
    }

    public static void showLogI(String tag, String msg) {
        // The tag argument goes into the message before " -> "; the log tag stays CustomLog.
        Log.i(TAG, tag + " -> " + msg);
    }

    public static void showLogW(String tag, String msg) {
        Log.w(TAG, tag + " -> " + msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(TAG, tag + " -> " + msg);
    }
}
