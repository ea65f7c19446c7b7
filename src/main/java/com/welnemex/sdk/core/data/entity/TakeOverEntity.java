/*
 * Defines the requests and responses that move a guest account onto a linked third-party login or
 * a generated name-and-password account, and log in with either. Every request extends
 * TakeOverRequest, which adds the current user's id and token to the parent parameters. Each
 * concrete request calls super.buildRequestParams() first, appends its own fields, and returns its
 * own address from ApiUrls. Responses override parseDataJSON to read their fields from the data
 * object, and missing keys fall back to empty strings or false.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 账号接管（游客账号关联三方或生成接管账号）的请求与返回。
 * 每个请求地址不同，TakeOverClient 按地址防止重复调用。
 */
public class TakeOverEntity {

    /**
     * Response keys read only by the parsers in this file; _USER_NAME, _PASSWORD, _OPEN_TYPE and
     * _OPEN_ID are not declared here and resolve through the BaseEntity superclasses.
     */
    private static final String _TAKE_OVER_USER_NAME = "take_over_user_name";
    private static final String _CONNECT_TWITTER = "connect_twitter";
    private static final String _APP_OPEN_ID = "app_open_id";

    /**
     * 接管请求都带当前用户（与 BaseEntity.Field 同名）
     */
    public abstract static class TakeOverRequest extends BaseEntity.Request {

        public TakeOverRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Calling super first keeps the parent's common parameters, and subclasses build on
            // this map in turn, so all three levels of parameters end up in one map.
            RequestParamsMap params = super.buildRequestParams();
            params.put(_USER_ID, SdkUserInfo.getInstance().getUserId());
            params.put(_TOKEN, SdkUserInfo.getInstance().getUserToken());
            return params;
        }
    }

    /**
     * 关联三方账号
     */
    public static class TakeOverOuterConnectRequest extends TakeOverRequest {
        /**
         * Both values are sent unchanged; they are not checked for null or empty here.
         */
        private final String loginType;
        private final String channelUserId;

        public TakeOverOuterConnectRequest(Context context, String loginType, String channelUserId) {
            super(context);
            this.loginType = loginType;
            this.channelUserId = channelUserId;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // The third-party type and that channel's user id go under the open type and open id
            // keys; TakeOverOuterImportRequest sends the same two keys and differs only in its
            // address.
            RequestParamsMap params = super.buildRequestParams();
            params.put(_OPEN_TYPE, loginType);
            params.put(_OPEN_ID, channelUserId);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestBindUrl();
        }
    }

    /**
     * 解除三方账号关联
     */
    public static class TakeOverOuterDisConnectRequest extends TakeOverRequest {
        private final String loginType;

        public TakeOverOuterDisConnectRequest(Context context, String loginType) {
            super(context);
            this.loginType = loginType;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Only the login type is added; the user whose link is removed is identified by the id
            // and token from TakeOverRequest.
            RequestParamsMap params = super.buildRequestParams();
            params.put(_OPEN_TYPE, loginType);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestUnbindUrl();
        }
    }

    /**
     * 查询接管状态
     */
    public static class TakeOverConnectionStateRequest extends TakeOverRequest {

        /**
         * Adds no parameters beyond the user id and token inherited from TakeOverRequest.
         */
        public TakeOverConnectionStateRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestStateUrl();
        }
    }

    public static class TakeOverConnectionStateResponse extends BaseEntity.Response {
        private String takeOverUserName;
        private boolean connectTwitter;

        public TakeOverConnectionStateResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // A missing name gives an empty string rather than null.
            takeOverUserName = dataJSON.optString(_TAKE_OVER_USER_NAME, "");
            // True only when the value reads as the integer 1; 0, 2, a missing key or a
            // non-numeric value all give false.
            connectTwitter = dataJSON.optInt(_CONNECT_TWITTER, 0) == 1;
        }

        public String getTakeOverUserName() {
            return takeOverUserName;
        }

        public boolean isConnectTwitter() {
            return connectTwitter;
        }
    }

    /**
     * 生成接管账号
     */
    public static class TakeOverAccountRegisterRequest extends TakeOverRequest {
        /**
         * The password the client chose, held so it can be sent; the server's copy comes back in
         * TakeOverAccountRegisterResponse.
         */
        private final String password;

        public TakeOverAccountRegisterRequest(Context context, String password) {
            super(context);
            this.password = password;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(_PASSWORD, password);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getCitationRegisterUrl();
        }
    }

    /**
     * 返回接管账号名和服务器回传的密码
     */
    public static class TakeOverAccountRegisterResponse extends BaseEntity.Response {
        private String userName;
        private String password;

        public TakeOverAccountRegisterResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            userName = dataJSON.optString(_USER_NAME, "");
            // The returned password has no getter and can only be checked through
            // isEqualsOfPassword.
            password = dataJSON.optString(_PASSWORD, "");
        }

        public String getUserName() {
            return userName;
        }

        /**
         * TextUtils.equals treats two nulls as equal and otherwise compares contents. Because
         * parsing stores an empty string for a missing key, a response without a password only
         * matches an empty input. Before parsing runs, the field is null and only matches null.
         */
        public boolean isEqualsOfPassword(String password) {
            return TextUtils.equals(this.password, password);
        }
    }

    /**
     * 使用接管账号登录
     */
    public static class TakeOverAccountImportRequest extends TakeOverRequest {
        private final String userName;
        private final String password;

        public TakeOverAccountImportRequest(Context context, String userName, String password) {
            super(context);
            this.userName = userName;
            this.password = password;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // Sends the generated account's name and password alongside the current user's id and
            // token.
            params.put(_USER_NAME, userName);
            params.put(_PASSWORD, password);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getCitationLoginUrl();
        }
    }

    /**
     * 使用已关联的三方账号登录
     */
    public static class TakeOverOuterImportRequest extends TakeOverRequest {
        private final String loginType;
        private final String channelUserId;

        public TakeOverOuterImportRequest(Context context, String loginType, String channelUserId) {
            super(context);
            this.loginType = loginType;
            this.channelUserId = channelUserId;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(_OPEN_TYPE, loginType);
            params.put(_OPEN_ID, channelUserId);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestLoginUrl();
        }
    }

    /**
     * 接管登录的返回，内容同登录返回，另带新的应用游客ID
     */
    public static class TakeOverAccountImportUserResponse extends LoginUserEntity.LoginUserResponse {
        /**
         * Empty string when the key is absent; null if parseDataJSON never ran.
         */
        private String appOpenId;

        public TakeOverAccountImportUserResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // Super runs first so all the ordinary login fields are filled before the extra id is
            // read from the same data object.
            super.parseDataJSON(dataJSON);
            appOpenId = dataJSON.optString(_APP_OPEN_ID, "");
        }

        public String getAppOpenId() {
            return appOpenId;
        }
    }
}
