/*
 * True when the calling thread's looper is the main looper.
 */
package com.ixbevia.tools.runtime;

import android.os.Looper;

/**
 * 线程
 */
public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
