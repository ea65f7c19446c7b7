/*
 * Debug-only logging and toasts: every method checks the shared static debug flag and does nothing
 * while it is false, which it is until setDebug turns it on.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 应用日志; setDebug(1) 开启输出与提示
 */
public class H5GameLog {

    private static final String TAG = "H5GameLog";

    private static boolean debug = false;

    /**
     * Only the exact value 1 turns output on; 0, 2 or any other value turns it off.
     */
    public static void setDebug(int debugFlag) {
        debug = debugFlag == 1;
    }

    public static void showLogD(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void showLogI(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void showLogW(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    public static void showLogE(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void Toast(Context context, String msg) {
        if (debug) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
