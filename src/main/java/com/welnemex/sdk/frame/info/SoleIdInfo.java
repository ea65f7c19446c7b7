/*
 * Static helpers that produce device identifiers. One is a random UUID, created on first use and
 * kept in SharedPreferences. Another is the Google services framework id, read from its content
 * provider. Two more (the advertising id and the device uuid) are values that other code saved
 * earlier; they are read back with "" as the default.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixbevia.tools.io.StreamUtils;
import com.welnemex.sdk.core.control.SharedPreferencesControl;

import java.util.UUID;

/**
 * 设备标识
 */
public class SoleIdInfo {

    // GoogleAdvertisingIdTask 取得的广告 id
    public static final String SP_REAL_GOOGLE_AD_ID = "Sdk_Real_Google_Ad_Id";

    private static final String SP_SOLE_UUID = "Sdk_Sole_Uuid";

    private static final Uri GSF_URI = Uri.parse("content://com.google.android.gsf.gservices");

    /**
     * 本机唯一 id: 首次调用时生成并保存
     */
    public static String getUuId(Context context) {
        String uuid = SharedPreferencesControl.getString(context, SP_SOLE_UUID, "");
        // Only a call that finds no stored value generates one; later calls return the saved
        // string, so the same id comes back every time.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesControl.putString(context, SP_SOLE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Google 服务框架 id (16 进制), 取不到时为 ""
     */
    public static String getGsfId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GSF_URI, null, null, new String[]{"android_id"}, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
                // Column 1 holds the id as a decimal number, which is reformatted in hex, e.g.
                // "255" gives "ff". A non-numeric value throws and ends as "".
                return Long.toHexString(Long.parseLong(cursor.getString(1)));
            }
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeStream(cursor);
        }
        return "";
    }

    public static String getRealGoogleAdIdFromSP(Context context) {
        return SharedPreferencesControl.getString(context, SP_REAL_GOOGLE_AD_ID, "");
    }

    /**
     * GameControl 启动时确定并保存的设备 uuid
     */
    public static String getDuuid(Context context) {
        // Reads a different key from getUuId, so the two values are independent; the result is ""
        // until something stores this one.
        return SharedPreferencesControl.getString(context, "Sdk_Real_Uuid", "");
    }
}
