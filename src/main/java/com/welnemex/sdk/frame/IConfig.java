/*
 * Keeps the SDK's server hosts, storage names and two settings as static fields. init fills them
 * once from the app's own resources, looking each one up by name. Until init runs, the getters
 * return the field defaults: empty strings, false and 0. GameConfig reuses the three getSetting
 * helpers, so both classes share the same lookup and fallback rules.
 */
package com.welnemex.sdk.frame;

import android.content.Context;

/**
 * SDK 配置: 服务器地址与本地存储名称等.
 * 取值来自应用资源 (res/values/sdk_config.xml, 按名称读取), 在 Application 启动时由 init 载入.
 * 地址均以 "/" 结尾.
 */
public class IConfig {

    private static String apiHost = "";
    private static String apiLogHost = "";
    private static String gamHost = "";
    private static String ugCoinHost = "";
    private static String sdkWebJSInterfaceExposeName = "";
    private static String sdkDirectoryName = "";
    private static String externalStorageDirectory = "";
    private static String sdkGuestOpenIdFileName = "";
    private static String sdkAppGuestOpenIdFileName = "";
    private static boolean qualificationSafetyControl;
    private static int gameType;

    /**
     * Every call overwrites every field. A resource missing from the app resets its field to "",
     * false or 0 rather than keeping an earlier value.
     */
    public static void init(Context context) {
        apiHost = getSettingString(context, "sdk_api_host");
        apiLogHost = getSettingString(context, "sdk_api_log_host");
        gamHost = getSettingString(context, "sdk_gam_host");
        ugCoinHost = getSettingString(context, "sdk_ugcoin_host");
        sdkWebJSInterfaceExposeName = getSettingString(context, "sdk_web_js_interface_expose_name");
        sdkDirectoryName = getSettingString(context, "sdk_directory_name");
        externalStorageDirectory = getSettingString(context, "sdk_external_storage_directory");
        sdkGuestOpenIdFileName = getSettingString(context, "sdk_guest_open_id_file_name");
        sdkAppGuestOpenIdFileName = getSettingString(context, "sdk_app_guest_open_id_file_name");
        qualificationSafetyControl = getSettingBoolean(context, "sdk_qualification_safety_control");
        gameType = getSettingInteger(context, "sdk_game_type");
    }

    /**
     * 按名称读取应用的 string 资源, 不存在时为 ""
     */
    public static String getSettingString(Context context, String name) {
        // getIdentifier searches the app's own package by resource name and type, and returns 0
        // when nothing matches. Any id that is not positive therefore selects the fallback.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id > 0 ? context.getString(id) : "";
    }

    /**
     * 按名称读取应用的 bool 资源, 不存在时为 false
     */
    public static boolean getSettingBoolean(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        // The && short-circuits, so getBoolean runs only once a matching id exists.
        return id > 0 && context.getResources().getBoolean(id);
    }

    /**
     * 按名称读取应用的 integer 资源, 不存在时为 0
     */
    public static int getSettingInteger(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        return id > 0 ? context.getResources().getInteger(id) : 0;
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static String getApiLogHost() {
        return apiLogHost;
    }

    public static String getGamHost() {
        return gamHost;
    }

    public static String getUGCoinHost() {
        return ugCoinHost;
    }

    /**
     * 网页登录地址 (已带查询参数, 调用方继续追加 "&tag=")
     */
    public static String getWebLoginUrl(String loginType, String gameId) {
        // loginType and gameId are appended without URL encoding, so a value containing & or =
        // changes the query. The result also depends on apiHost ending with a slash.
        return getApiHost() + "index.php?ct=weblogin&ac=login&login_type=" + loginType + "&game_id=" + gameId;
    }

    public static String getSdkWebJSInterfaceExposeName() {
        return sdkWebJSInterfaceExposeName;
    }

    public static String getSdkDirectoryName() {
        return sdkDirectoryName;
    }

    public static String getExternalStorageDirectory() {
        return externalStorageDirectory;
    }

    public static String getSdkGuestOpenIdFileName() {
        return sdkGuestOpenIdFileName;
    }

    public static String getSdkAppGuestOpenIdFileName() {
        return sdkAppGuestOpenIdFileName;
    }

    public static boolean getQualificationSafetyControl() {
        return qualificationSafetyControl;
    }

    public static int getGameType() {
        return gameType;
    }
}
