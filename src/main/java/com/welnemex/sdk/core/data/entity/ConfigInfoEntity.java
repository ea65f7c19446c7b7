/*
 * Groups the requests and parsed replies for four server configuration lookups: which login
 * methods are switched on, the login and payment suspension notice, the translation endpoint
 * settings, and one Adjust token per game milestone. Each nested Request class supplies only its
 * URL on top of BaseEntity.Request. Each nested Response class pulls its values out of the data
 * object in parseDataJSON and exposes them through getters. Missing keys fall back to 0, empty
 * strings or null objects, so a sparse reply reads as switches off and empty texts rather than as
 * a failure.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 配置开关类请求：登录方式、停服停充、翻译、Adjust事件Token
 */
public class ConfigInfoEntity {

    /**
     * Keys for the two switch objects in the login-type reply, followed by the provider keys read
     * inside them; the same provider keys are looked up in both objects.
     */
    private static final String _LOGIN_TYPE = "login_type";
    private static final String _LOGIN_WEB = "login_web";
    private static final String _GUEST = "guest";
    private static final String _FACEBOOK = "facebook";
    private static final String _GOOGLE = "google";
    private static final String _TWITTER = "twitter";
    private static final String _NAVER = "naver";
    private static final String _WECHAT = "wechat";
    private static final String _AMAZON = "amazon";
    private static final String _HMS = "hms";

    /**
     * Keys of the suspension notice reply; the two status keys hold integers and the rest hold
     * strings.
     */
    private static final String _LOGIN_STATUS = "login_status";
    private static final String _LOGIN_TITLE = "login_title";
    private static final String _LOGIN_TIP = "login_tip";
    private static final String _PAY_STATUS = "pay_status";
    private static final String _PAY_TITLE = "pay_title";
    private static final String _PAY_TIP = "pay_tip";
    private static final String _JUMP_URL = "jump_url";

    /**
     * Keys of the translation settings reply.
     */
    private static final String _API_URL = "api_url";
    private static final String _SUBSCRIPTION_KEY = "subscription_key";

    // 开关值为1表示开启
    private static boolean isOpen(JSONObject json, String key) {
        // A null object, a missing key, or any value other than 1 (for example 0 or 2) yields
        // false, so a switch is off unless the server sends exactly 1; e.g. {"guest":1,"google":0}
        // opens guest only, and facebook, being absent, stays off.
        return json != null && json.optInt(key, 0) == 1;
    }

    /**
     * 登录方式开关
     */
    public static class LoginTypeRequest extends BaseEntity.Request {

        public LoginTypeRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            // Unlike SoloOutRequest, this address is taken whole from ApiUrls.
            return ApiUrls.getLoginTypeUrl();
        }
    }

    /**
     * Keeps login_type and login_web as raw objects and reads each switch on demand through
     * isOpen, so nothing is copied out at parse time.
     */
    public static class LoginTypeResponse extends BaseEntity.Response {
        private JSONObject loginTypeJson;
        private JSONObject loginWebJson;

        public LoginTypeResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // optJSONObject gives null when the key is missing or its value is not an object, and
            // every switch read from a null object is false.
            loginTypeJson = dataJSON.optJSONObject(_LOGIN_TYPE);
            loginWebJson = dataJSON.optJSONObject(_LOGIN_WEB);
        }

        /**
         * Lets a caller tell an absent login_type object apart from one whose switches are all
         * off, because the isOpen getters return false in both cases.
         */
        public boolean existLoginTypeJson() {
            return loginTypeJson != null;
        }

        public boolean existLoginWebJson() {
            return loginWebJson != null;
        }

        /**
         * Guest is read only from login_type; there is no web counterpart below.
         */
        public boolean isOpenGuest() {
            return isOpen(loginTypeJson, _GUEST);
        }

        public boolean isOpenFacebook() {
            return isOpen(loginTypeJson, _FACEBOOK);
        }

        public boolean isOpenGoogle() {
            return isOpen(loginTypeJson, _GOOGLE);
        }

        public boolean isOpenTwitter() {
            return isOpen(loginTypeJson, _TWITTER);
        }

        public boolean isOpenNaver() {
            return isOpen(loginTypeJson, _NAVER);
        }

        public boolean isOpenWechat() {
            return isOpen(loginTypeJson, _WECHAT);
        }

        public boolean isOpenAmazon() {
            return isOpen(loginTypeJson, _AMAZON);
        }

        /**
         * Reads the hms key from login_type; the method name is kept as declared.
         */
        public boolean ismOpenHms() {
            return isOpen(loginTypeJson, _HMS);
        }

        /**
         * The web getters use the same provider keys but read them from login_web, so a provider
         * can be on in one object and off in the other.
         */
        public boolean isOpenFacebookWeb() {
            return isOpen(loginWebJson, _FACEBOOK);
        }

        public boolean isOpenGoogleWeb() {
            return isOpen(loginWebJson, _GOOGLE);
        }

        public boolean isOpenTwitterWeb() {
            return isOpen(loginWebJson, _TWITTER);
        }

        public boolean isOpenNaverWeb() {
            return isOpen(loginWebJson, _NAVER);
        }

        public boolean isOpenWechatWeb() {
            return isOpen(loginWebJson, _WECHAT);
        }

        public boolean isOpenAmazonWeb() {
            return isOpen(loginWebJson, _AMAZON);
        }

        public boolean ismOpenHmsWeb() {
            return isOpen(loginWebJson, _HMS);
        }
    }

    /**
     * 停服、停充公告
     */
    public static class SoloOutRequest extends BaseEntity.Request {

        public SoloOutRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            // Built from the API host plus a fixed query string, so it follows whatever
            // IConfig.getApiHost returns at call time; e.g. a host h gives h?ct=config&ac=soloOut.
            return IConfig.getApiHost() + "?ct=config&ac=soloOut";
        }
    }

    /**
     * status 为1时禁止登录或支付
     */
    public static class SoloOutResponse extends BaseEntity.Response {
        /**
         * Both status fields default to 0 when absent, which under the class rule means neither
         * login nor payment is blocked; titles, tips and jump_url default to empty strings.
         */
        private int loginStatus;
        private String loginTitle;
        private String loginTip;
        private int payStatus;
        private String payTitle;
        private String payTip;
        private String jumpUrl;

        public SoloOutResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            loginStatus = dataJSON.optInt(_LOGIN_STATUS, 0);
            loginTitle = dataJSON.optString(_LOGIN_TITLE, "");
            loginTip = dataJSON.optString(_LOGIN_TIP, "");
            payStatus = dataJSON.optInt(_PAY_STATUS, 0);
            payTitle = dataJSON.optString(_PAY_TITLE, "");
            payTip = dataJSON.optString(_PAY_TIP, "");
            jumpUrl = dataJSON.optString(_JUMP_URL, "");
        }

        /**
         * Returns the raw integer from the reply rather than a boolean, so the comparison with 1
         * happens at the caller.
         */
        public int getLoginStatus() {
            return loginStatus;
        }

        public String getLoginTitle() {
            return loginTitle;
        }

        public String getLoginTip() {
            return loginTip;
        }

        public int getPayStatus() {
            return payStatus;
        }

        public String getPayTitle() {
            return payTitle;
        }

        public String getPayTip() {
            return payTip;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    /**
     * 翻译接口信息
     */
    public static class TranslateApiInfoRequest extends BaseEntity.Request {

        public TranslateApiInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getTranslateUrl();
        }
    }

    /**
     * The translation endpoint and its key as sent by the server; after parsing, both are never
     * null and are empty when their key is missing.
     */
    public static class TranslateApiInfoResponse extends BaseEntity.Response {
        private String apiUrl;
        private String subscriptionKey;

        public TranslateApiInfoResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            apiUrl = dataJSON.optString(_API_URL, "");
            subscriptionKey = dataJSON.optString(_SUBSCRIPTION_KEY, "");
        }

        public String getApiUrl() {
            return apiUrl;
        }

        public String getSubscriptionKey() {
            return subscriptionKey;
        }
    }

    /**
     * Adjust 事件Token
     */
    public static class AdjustEventTokenRequest extends BaseEntity.Request {

        public AdjustEventTokenRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getAdjustTokenUrl();
        }
    }

    /**
     * Holds one Adjust event token per game milestone, each read from its own snake_case key with
     * an empty-string fallback, so a milestone the server leaves out has an empty token rather
     * than null.
     */
    public static class AdjustEventTokenResponse extends BaseEntity.Response {
        private String registerGameAccount;
        private String completeNewbieTask;
        private String loginAfter7DaysFromActivation;
        private String loginTwiceWithin5DaysFromActivation;
        private String fiveLoginsInDay;
        private String onlineOver90MinutesInDay;
        private String numberOfSuccessfulPayment;
        private String completeAllDailyTask;
        private String joinGameGuild;
        private String accumulatedThreeTimesSuccessfulPayment;
        private String accumulatedTenTimesSuccessfulPayment;

        public AdjustEventTokenResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // Each key is read independently; a reply holding only register_game_account fills
            // that field and leaves the other ten empty.
            registerGameAccount = dataJSON.optString("register_game_account", "");
            completeNewbieTask = dataJSON.optString("complete_newbie_task", "");
            loginAfter7DaysFromActivation = dataJSON.optString("login_after_7_days_from_activation", "");
            loginTwiceWithin5DaysFromActivation = dataJSON.optString("login_twice_within_5_days_from_activation", "");
            fiveLoginsInDay = dataJSON.optString("five_logins_in_day", "");
            onlineOver90MinutesInDay = dataJSON.optString("online_over_90_minutes_in_day", "");
            numberOfSuccessfulPayment = dataJSON.optString("number_of_successful_payment", "");
            completeAllDailyTask = dataJSON.optString("complete_all_daily_task", "");
            joinGameGuild = dataJSON.optString("join_game_guild", "");
            accumulatedThreeTimesSuccessfulPayment = dataJSON.optString("accumulated_three_times_successful_payment", "");
            accumulatedTenTimesSuccessfulPayment = dataJSON.optString("accumulated_ten_times_successful_payment", "");
        }

        /**
         * The getters add an EventToken suffix to the field names but return the stored strings
         * unchanged.
         */
        public String getRegisterGameAccountEventToken() {
            return registerGameAccount;
        }

        public String getCompleteNewbieTaskEventToken() {
            return completeNewbieTask;
        }

        public String getLoginAfter7DaysFromActivationEventToken() {
            return loginAfter7DaysFromActivation;
        }

        public String getLoginTwiceWithin5DaysFromActivationEventToken() {
            return loginTwiceWithin5DaysFromActivation;
        }

        public String getFiveLoginsInDayEventToken() {
            return fiveLoginsInDay;
        }

        public String getOnlineOver90MinutesInDayEventToken() {
            return onlineOver90MinutesInDay;
        }

        public String getNumberOfSuccessfulPaymentEventToken() {
            return numberOfSuccessfulPayment;
        }

        public String getCompleteAllDailyTaskEventToken() {
            return completeAllDailyTask;
        }

        public String getJoinGameGuildEventToken() {
            return joinGameGuild;
        }

        public String getAccumulatedThreeTimesSuccessfulPaymentEventToken() {
            return accumulatedThreeTimesSuccessfulPayment;
        }

        public String getAccumulatedTenTimesSuccessfulPaymentEventToken() {
            return accumulatedTenTimesSuccessfulPayment;
        }
    }
}
