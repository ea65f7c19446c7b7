/*
 * Holds the game's ids, keys, channel and reward settings, term texts and per-login-type switches
 * as static fields. init fills them through IConfig's resource-by-name helpers. A string falls
 * back to "", the integer to 0 and a boolean to false when the app defines no resource of that
 * name, and every getter returns those same defaults before init runs. The login settings come in
 * two sets: eight loginTypeSwitch flags and seven login…WebControl flags, with no web flag for
 * guest. No value is validated, so empty values reach whatever reads the getters.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;

/**
 * 游戏配置: 应用 id, 签名密钥, 渠道, 登录开关, 第三方参数等.
 * 取值来自应用资源 (res/values/sdk_config.xml, 按名称读取), 在 Application 启动时由 init 载入.
 */
public class GameConfig {

    /**
     * The string fields from here to amazonApiKey each map to one string resource read in init.
     */
    private static String appId = "";
    private static String gameId = "";
    private static String gameClientSecret = "";
    private static String marketChannelControl = "";
    private static String bindRewardGiveTypeControl = "";
    private static String gamRewardGiveTypeControl = "";
    private static String ugCoinServiceTerm = "";
    private static String userServiceTerm = "";
    private static String facebookPageUrl = "";
    private static String unityAdsGameId = "";
    private static String oneStoreLicenseKey = "";
    private static String hmsAppId = "";
    private static String adjustAppToken = "";
    private static String adjustAppSecret = "";
    private static String googleClientId = "";
    private static String amazonApiKey = "";
    /**
     * The only integer setting. It is read from an integer resource and becomes 0 when that
     * resource is absent.
     */
    private static int obtainChannelControl;
    /**
     * From here on, each boolean maps to one bool resource and reads as false when the app does
     * not define it.
     */
    private static boolean loginOpenQuitUiControl;
    private static boolean googleCommendControl;
    private static boolean appGuestTermPopupControl;
    private static boolean loginTypeSwitchGuest;
    private static boolean loginTypeSwitchFacebook;
    private static boolean loginTypeSwitchGoogle;
    private static boolean loginTypeSwitchTwitter;
    private static boolean loginTypeSwitchNaver;
    private static boolean loginTypeSwitchWechat;
    private static boolean loginTypeSwitchAmazon;
    private static boolean loginTypeSwitchHms;
    private static boolean loginFacebookWebControl;
    private static boolean loginGoogleWebControl;
    private static boolean loginTwitterWebControl;
    private static boolean loginNaverWebControl;
    private static boolean loginWechatWebControl;
    private static boolean loginAmazonWebControl;
    private static boolean loginHmsWebControl;

    /**
     * This must run before any getter is read. Like IConfig.init, it overwrites every field, so
     * calling it again reloads all values. It uses only IConfig's static helpers and does not
     * depend on IConfig.init having run.
     */
    public static void init(Context context) {
        appId = IConfig.getSettingString(context, "sdk_app_id");
        gameId = IConfig.getSettingString(context, "sdk_game_id");
        gameClientSecret = IConfig.getSettingString(context, "sdk_game_client_secret");
        marketChannelControl = IConfig.getSettingString(context, "sdk_market_channel_control");
        bindRewardGiveTypeControl = IConfig.getSettingString(context, "sdk_bind_reward_give_type_control");
        gamRewardGiveTypeControl = IConfig.getSettingString(context, "sdk_gam_reward_give_type_control");
        ugCoinServiceTerm = IConfig.getSettingString(context, "sdk_ugcoin_service_term");
        userServiceTerm = IConfig.getSettingString(context, "sdk_user_service_term");
        facebookPageUrl = IConfig.getSettingString(context, "sdk_facebook_page_url");
        unityAdsGameId = IConfig.getSettingString(context, "sdk_unity_ads_game_id");
        oneStoreLicenseKey = IConfig.getSettingString(context, "sdk_one_store_license_key");
        hmsAppId = IConfig.getSettingString(context, "sdk_hms_app_id");
        adjustAppToken = IConfig.getSettingString(context, "sdk_adjust_app_token");
        adjustAppSecret = IConfig.getSettingString(context, "sdk_adjust_app_secret");
        googleClientId = IConfig.getSettingString(context, "sdk_google_client_id");
        amazonApiKey = IConfig.getSettingString(context, "sdk_amazon_api_key");
        obtainChannelControl = IConfig.getSettingInteger(context, "sdk_obtain_channel_control");
        loginOpenQuitUiControl = IConfig.getSettingBoolean(context, "sdk_login_open_quit_ui_control");
        googleCommendControl = IConfig.getSettingBoolean(context, "sdk_google_commend_control");
        appGuestTermPopupControl = IConfig.getSettingBoolean(context, "sdk_app_guest_term_popup_control");
        // Every login type has a switch here, and every type except guest also has a web-control
        // flag read in the next block. The two come from separate resources, so any combination of
        // values is possible.
        loginTypeSwitchGuest = IConfig.getSettingBoolean(context, "sdk_login_type_switch_guest");
        loginTypeSwitchFacebook = IConfig.getSettingBoolean(context, "sdk_login_type_switch_facebook");
        loginTypeSwitchGoogle = IConfig.getSettingBoolean(context, "sdk_login_type_switch_google");
        loginTypeSwitchTwitter = IConfig.getSettingBoolean(context, "sdk_login_type_switch_twitter");
        loginTypeSwitchNaver = IConfig.getSettingBoolean(context, "sdk_login_type_switch_naver");
        loginTypeSwitchWechat = IConfig.getSettingBoolean(context, "sdk_login_type_switch_wechat");
        loginTypeSwitchAmazon = IConfig.getSettingBoolean(context, "sdk_login_type_switch_amazon");
        loginTypeSwitchHms = IConfig.getSettingBoolean(context, "sdk_login_type_switch_hms");
        loginFacebookWebControl = IConfig.getSettingBoolean(context, "sdk_login_facebook_web_control");
        loginGoogleWebControl = IConfig.getSettingBoolean(context, "sdk_login_google_web_control");
        loginTwitterWebControl = IConfig.getSettingBoolean(context, "sdk_login_twitter_web_control");
        loginNaverWebControl = IConfig.getSettingBoolean(context, "sdk_login_naver_web_control");
        loginWechatWebControl = IConfig.getSettingBoolean(context, "sdk_login_wechat_web_control");
        loginAmazonWebControl = IConfig.getSettingBoolean(context, "sdk_login_amazon_web_control");
        loginHmsWebControl = IConfig.getSettingBoolean(context, "sdk_login_hms_web_control");
    }

    /**
     * 游戏配置的必要权限说明 (string 资源 sdk_game_request_necessary_permissions_rationale), 未配置时为 0
     */
    public static int getGameRequestNecessaryPermissionsRationale(Context context) {
        // Returns the resource id, not the text. Callers must check for 0 and then resolve the id
        // with getString, and the lookup runs on every call instead of being cached by init.
        return context.getResources().getIdentifier("sdk_game_request_necessary_permissions_rationale", "string", context.getPackageName());
    }

    /**
     * Each getter below returns the value init stored last, with no resource lookup of its own.
     */
    public static String getAppId() {
        return appId;
    }

    public static String getGameId() {
        return gameId;
    }

    /**
     * Like every string here, this comes back "" when the resource is missing, so an empty value
     * cannot show whether the resource was absent or set to empty.
     */
    public static String getGameClientSecret() {
        return gameClientSecret;
    }

    public static String getMarketChannelControl() {
        return marketChannelControl;
    }

    public static String getBindRewardGiveTypeControl() {
        return bindRewardGiveTypeControl;
    }

    public static String getGamRewardGiveTypeControl() {
        return gamRewardGiveTypeControl;
    }

    public static String getUGCoinServiceTerm() {
        return ugCoinServiceTerm;
    }

    public static String getUserServiceTerm() {
        return userServiceTerm;
    }

    public static String getFacebookPageUrl() {
        return facebookPageUrl;
    }

    public static String getUnityAdsGameId() {
        return unityAdsGameId;
    }

    public static String getOneStoreLicenseKey() {
        return oneStoreLicenseKey;
    }

    public static String getHmsAppId() {
        return hmsAppId;
    }

    public static String getAdjustAppToken() {
        return adjustAppToken;
    }

    public static String getAdjustAppSecret() {
        return adjustAppSecret;
    }

    public static String getGoogleClientId() {
        return googleClientId;
    }

    public static String getAmazonApiKey() {
        return amazonApiKey;
    }

    /**
     * Returns 0 both when the resource is absent and when it is set to 0, so the two cases cannot
     * be told apart.
     */
    public static int getObtainChannelControl() {
        return obtainChannelControl;
    }

    /**
     * The boolean getters likewise return false both for an absent resource and for one set to
     * false.
     */
    public static boolean getLoginOpenQuitUiControl() {
        return loginOpenQuitUiControl;
    }

    public static boolean getGoogleCommendControl() {
        return googleCommendControl;
    }

    public static boolean getAppGuestTermPopupControl() {
        return appGuestTermPopupControl;
    }

    /**
     * Has no web-control counterpart, unlike the other seven loginTypeSwitch getters.
     */
    public static boolean getLoginTypeSwitchGuest() {
        return loginTypeSwitchGuest;
    }

    public static boolean getLoginTypeSwitchFacebook() {
        return loginTypeSwitchFacebook;
    }

    public static boolean getLoginTypeSwitchGoogle() {
        return loginTypeSwitchGoogle;
    }

    public static boolean getLoginTypeSwitchTwitter() {
        return loginTypeSwitchTwitter;
    }

    public static boolean getLoginTypeSwitchNaver() {
        return loginTypeSwitchNaver;
    }

    public static boolean getLoginTypeSwitchWechat() {
        return loginTypeSwitchWechat;
    }

    public static boolean getLoginTypeSwitchAmazon() {
        return loginTypeSwitchAmazon;
    }

    public static boolean getLoginTypeSwitchHms() {
        return loginTypeSwitchHms;
    }

    /**
     * The web-control getters for the seven non-guest login types follow. Each is independent of
     * its loginTypeSwitch getter, so both must be read to know how a login type is configured.
     */
    public static boolean getLoginFacebookWebControl() {
        return loginFacebookWebControl;
    }

    public static boolean getLoginGoogleWebControl() {
        return loginGoogleWebControl;
    }

    public static boolean getLoginTwitterWebControl() {
        return loginTwitterWebControl;
    }

    public static boolean getLoginNaverWebControl() {
        return loginNaverWebControl;
    }

    public static boolean getLoginWechatWebControl() {
        return loginWechatWebControl;
    }

    public static boolean getLoginAmazonWebControl() {
        return loginAmazonWebControl;
    }

    /**
     * A new setting needs a field, a read in init and a getter like this one. Without the read in
     * init, it stays at its default.
     */
    public static boolean getLoginHmsWebControl() {
        return loginHmsWebControl;
    }
}
