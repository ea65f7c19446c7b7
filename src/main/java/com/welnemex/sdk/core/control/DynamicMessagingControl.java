/*
 * Reads four jump keys from an incoming Intent, on create and on each new intent, and stores them
 * in TempState. Each key is looked up in the extras first and then in the query of the data Uri.
 * An Intent that carries none of the keys leaves the values stored from an earlier launch in
 * place.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.TempState;

/**
 * Keeps the launch data a push message or deep link brings in its Intent (extras, or the query of
 * the Intent's data Uri), which the game reads through Core.getAppLaunchDataInfo.
 */
public class DynamicMessagingControl {
    private static final String TAG = "DynamicMessagingControl";

    private static final String KEY_JUMP_LOADING_DESC = "jump_loading_desc";
    private static final String KEY_JUMP_TYPE = "jump_type";
    private static final String KEY_JUMP_VALUE = "jump_value";
    private static final String KEY_JUMP_DETAILS = "jump_details";

    public static void onCreate(Activity act) {
        if (act != null) {
            readLaunchData(act.getIntent());
        }
    }

    public static void onNewIntent(Activity act, Intent intent) {
        readLaunchData(intent);
    }

    private static void readLaunchData(Intent intent) {
        if (intent == null) {
            return;
        }
        String loadingDesc = read(intent, KEY_JUMP_LOADING_DESC);
        String jumpType = read(intent, KEY_JUMP_TYPE);
        String jumpValue = read(intent, KEY_JUMP_VALUE);
        String jumpDetails = read(intent, KEY_JUMP_DETAILS);
        // 没有任何跳转信息时保留上一次的
        if (TextUtils.isEmpty(loadingDesc) && TextUtils.isEmpty(jumpType)
                && TextUtils.isEmpty(jumpValue) && TextUtils.isEmpty(jumpDetails)) {
            BlackLog.showLogD(TAG, "no launch data");
            return;
        }
        // Once any key is present, all four are overwritten, and the absent ones are stored as "".
        TempState.setAppLaunchDataInfo(loadingDesc, jumpType, jumpValue, jumpDetails);
    }

    private static String read(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        // Extras take priority over the Uri; non-string extras become text through String.valueOf,
        // e.g. an int extra 3 becomes "3".
        if (extras != null && extras.get(key) != null) {
            return String.valueOf(extras.get(key));
        }
        Uri data = intent.getData();
        // Uri.getQueryParameter throws on opaque (non-hierarchical) URIs, so those are skipped and
        // the key reads as "".
        if (data != null && data.isHierarchical()) {
            String value = data.getQueryParameter(key);
            if (value != null) {
                return value;
            }
        }
        return "";
    }
}
