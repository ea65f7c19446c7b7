/*
 * Hides the soft keyboard using the window token of the given window's decor view.
 */
package com.ixbevia.tools.runtime;

import android.content.Context;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class SoftKeyboardUtils {

    /**
     * 通过窗口的 DecorView 隐藏软键盘
     */
    public static void hideFromDecorView(Context context, Window window) {
        // A null context or window, or a missing input method service, makes the call do nothing.
        if (context == null || window == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }
}
