/*
 * Replaces the primary clipboard with plain text that carries no label, and returns false only
 * when the clipboard service is unavailable.
 */
package com.ixbevia.tools.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipBoardUtils {

    public static boolean setSysClipboardText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }
}
