/*
 * Holds the SDK's fixed core version code and a static store of force-update settings. The version
 * helpers return either the built-in code or a saved newest code that falls back to it.
 * ForceUpdateVersionInfo keeps six process-wide values that setFromConfig overwrites together and
 * the getters only read, so before the first call they report that no update is required.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;

import com.welnemex.sdk.core.control.SharedPreferencesControl;

import org.json.JSONObject;

/**
 * SDK 版本信息
 */
public class VersionInfo {

    // 9620 -> 9.6.20
    private static final int CORE_VERSION_CODE = 9620;

    /**
     * 日志后缀, eg: "SDK 9620"
     */
    public static String getVersionInfo() {
        return "SDK " + CORE_VERSION_CODE;
    }

    public static int getCoreVersionCode() {
        return CORE_VERSION_CODE;
    }

    /**
     * 本地保存的 SDK 最新版本号, 未保存时为当前版本号
     */
    public static int getSdkNewestVersionOfSp(Context context) {
        // Falls back to the built-in code, so with nothing saved a comparison against
        // getCoreVersionCode finds no newer version.
        return SharedPreferencesControl.getInt(context, "Sdk_Newest_Version", CORE_VERSION_CODE);
    }

    /**
     * 强制更新配置; 默认版本号 0, 即不要求更新
     */
    public static class ForceUpdateVersionInfo {
        private static int forceUpdateVersionCode = 0;
        private static boolean isForce = false;
        private static boolean isPayForce = false;
        private static String forceUpdateUrl = "";
        private static String forceUpdateNote = "";
        private static String forceUpdatePayTip = "";

        public static int getForceUpdateVersionCode() {
            return forceUpdateVersionCode;
        }

        public static boolean getIsForce() {
            return isForce;
        }

        public static boolean getIsPayForce() {
            return isPayForce;
        }

        public static String getForceUpdateUrl() {
            return forceUpdateUrl;
        }

        public static String getForceUpdateNote() {
            return forceUpdateNote;
        }

        public static String getForceUpdatePayTip() {
            return forceUpdatePayTip;
        }

        /**
         * 由初始化配置(config.init 的 data)写入; 缺少的键回到默认值, 即不要求更新
         */
        public static void setFromConfig(JSONObject data) {
            // data must be non-null, or this first optInt call throws a NullPointerException.
            forceUpdateVersionCode = data.optInt("force_update_version_code", 0);
            // Only exactly 1 turns the flag on; 0, 2 and a missing key all give false.
            isForce = data.optInt("force_update", 0) == 1;
            isPayForce = data.optInt("pay_force_update", 0) == 1;
            forceUpdateUrl = data.optString("force_update_url", "");
            forceUpdateNote = data.optString("force_update_note", "");
            forceUpdatePayTip = data.optString("force_update_pay_tip", "");
        }
    }
}
