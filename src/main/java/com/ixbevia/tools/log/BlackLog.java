/*
 * Unconditional logging under the single tag BlackLog; there is no debug switch, so every call
 * reaches the system log.
 */
package com.ixbevia.tools.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * SDK 内部调试日志
 */
public class BlackLog {

    private static final String TAG = "BlackLog";

    public static void showLogD(Object msg) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void showLogI(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void showLogW(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void showLogE(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void showLogV(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void showLogD(String tag, Object msg) {
        // The caller's tag does not become the log tag; it is prefixed to the message, so ("Pay",
        // 3) logs "Pay -> 3" under BlackLog.
        Log.d(TAG, tag + " -> " + msg);
    }

    public static void showLogI(String tag, Object msg) {
        Log.i(TAG, tag + " -> " + msg);
    }

    public static void showLogW(String tag, Object msg) {
        Log.w(TAG, tag + " -> " + msg);
    }

    public static void showLogE(String tag, Object msg) {
        Log.e(TAG, tag + " -> " + msg);
    }

    public static void showLogV(String tag, Object msg) {
        Log.v(TAG, tag + " -> " + msg);
    }

    public static void showLogI(String tag, String msg, Object extra) {
        // The extra value follows the message after one space, so ("Pay", "code", 3) logs "Pay ->
        // code 3".
        Log.i(TAG, tag + " -> " + msg + " " + extra);
    }

    public static void showLogE(String tag, String msg, Object extra) {
        Log.e(TAG, tag + " -> " + msg + " " + extra);
    }

    public static void Toast(Context context, String msg, boolean isLong) {
        // The toast text is also written to the warning log before the toast is shown.
        Log.w(TAG, "Toast -> " + msg);
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
