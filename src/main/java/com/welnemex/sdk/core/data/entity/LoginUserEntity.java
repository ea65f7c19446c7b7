/*
 * Builds the requests for account, UID, third-party and guest login, registration, guest binding,
 * token refresh and the app-guest state check, along with the parsers for their results. Each
 * request calls the base buildRequestParams, adds its own credentials and takes its URL from
 * ApiUrls. Guest logins and the state check take an open ID from GuestUidControl and send it
 * together with what getGuestToken returns for that ID. Parsing RefreshTokenResponse writes a new
 * token into SdkUserInfo as a side effect. AppGuestStateResponse compares the server's sign with
 * an MD5 of the open ID plus the client secret.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Encryption;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.GameConfig;

import org.json.JSONObject;

/**
 * 登录、注册、游客绑定和刷新Token的请求与返回
 */
public class LoginUserEntity {

    /**
     * Keys used only in this file. _GUEST_OPEN_TYPE is also the open_type value that marks a guest
     * login in ThirdLoginRequestData.
     */
    private static final String _USER_TYPE = "user_type";
    private static final String _CREATE_TIME = "create_time";
    private static final String _GUEST_OPEN_TYPE = "guest";

    /**
     * 账号登录
     */
    public static class PlatformLoginRequest extends BaseEntity.Request {
        private final String account;
        private final String password;

        public PlatformLoginRequest(Context context, String account, String password) {
            super(context);
            this.account = account;
            this.password = password;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // Account and password are sent exactly as passed in; nothing here trims or transforms
            // them.
            params.put(_USER_NAME, account);
            params.put(_PASSWORD, password);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getLoginUrl();
        }
    }

    /**
     * UID登录
     */
    public static class UidLoginRequest extends BaseEntity.Request {
        private final String uid;
        private final String password;

        public UidLoginRequest(Context context, String uid, String password) {
            super(context);
            this.uid = uid;
            this.password = password;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // UID login sends the ID under the user ID key, while account login sends the account
            // under the user name key. The two also use different URLs.
            params.put(_USER_ID, uid);
            params.put(_PASSWORD, password);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getLoginUidUrl();
        }
    }

    /**
     * 账号注册
     */
    public static class PlatformRegisterRequest extends BaseEntity.Request {
        private final String account;
        private final String password;

        public PlatformRegisterRequest(Context context, String account, String password) {
            super(context);
            this.account = account;
            this.password = password;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(_USER_NAME, account);
            params.put(_PASSWORD, password);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getRegisterUrl();
        }
    }

    /**
     * 游客注册新账号并绑定，guestToken 为当前游客的用户Token
     */
    public static class GuestBindingSignUpRequest extends BaseEntity.Request {
        private final String account;
        private final String password;
        private final String guestToken;

        public GuestBindingSignUpRequest(Context context, String account, String password, String guestToken) {
            super(context);
            this.account = account;
            this.password = password;
            this.guestToken = guestToken;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(_USER_NAME, account);
            params.put(_PASSWORD, password);
            // All three parameters are sent. GuestBindingRequest reuses this method unchanged, so
            // it sends the same three keys.
            params.put(_GUEST_TOKEN, guestToken);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindRegisterUrl();
        }
    }

    /**
     * 游客绑定已有账号
     */
    public static class GuestBindingRequest extends GuestBindingSignUpRequest {

        public GuestBindingRequest(Context context, String account, String password, String code) {
            // The fourth argument fills the parent's guestToken, so it is sent under the guest
            // token key. Only the URL differs from the sign-up request.
            super(context, account, password, code);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindLoginUrl();
        }
    }

    /**
     * 游客绑定三方账号
     */
    public static class GuestBindingThirdRequest extends BaseEntity.Request {
        private final String openType;
        private final String authorize;
        private final String guestToken;

        public GuestBindingThirdRequest(Context context, String openType, String authorize, String guestToken) {
            super(context);
            this.openType = openType;
            this.authorize = authorize;
            this.guestToken = guestToken;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // A third-party bind sends open_type and authorize in place of the user name and
            // password used by the other two bind requests.
            params.put(_OPEN_TYPE, openType);
            params.put(_AUTHORIZE, authorize);
            params.put(_GUEST_TOKEN, guestToken);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdBindGuestUrl();
        }
    }

    /**
     * 三方登录和游客登录
     */
    public static class ThirdLoginRequestData extends BaseEntity.Request {
        private final String openType;
        private final String authorize;
        // 应用游客（app open id）
        private final boolean appGuest;

        /**
         * 游客登录
         */
        public ThirdLoginRequestData(Context context) {
            // The one-argument form is the plain guest login. appGuest set to false selects
            // GuestUidControl.getOpenId and the third-party login URL.
            this(context, false);
        }

        public ThirdLoginRequestData(Context context, boolean appGuest) {
            super(context);
            // The guest constructors fix openType to "guest" and leave authorize null.
            // buildRequestParams then never sends authorize for them.
            this.openType = _GUEST_OPEN_TYPE;
            this.authorize = null;
            this.appGuest = appGuest;
        }

        /**
         * @param authorize 三方平台返回的Token或ID
         */
        public ThirdLoginRequestData(Context context, String openType, String authorize) {
            super(context);
            this.openType = openType;
            this.authorize = authorize;
            // This constructor always clears appGuest, so getRequestUrl returns the third-party
            // login URL. Passing "guest" as openType here would still take the guest branch in
            // buildRequestParams.
            this.appGuest = false;
        }

        public String getOpenType() {
            return openType;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(_OPEN_TYPE, openType);
            // The branch is chosen by the openType text, not by which constructor ran. "guest"
            // sends open_id and a guest token; any other value sends authorize only.
            if (_GUEST_OPEN_TYPE.equals(openType)) {
                // Both this choice and getRequestUrl switch on appGuest. An app guest therefore
                // always posts its app open ID to the app guest URL, and a plain guest posts its
                // open ID to the third-party login URL.
                String openId = appGuest ? GuestUidControl.getAppOpenId(mCtx) : GuestUidControl.getOpenId(mCtx);
                params.put(_OPEN_ID, openId);
                // getGuestToken receives the same openId that is sent beside it, so the two
                // parameters always refer to the same ID.
                params.put(_GUEST_TOKEN, getGuestToken(openId));
            } else {
                params.put(_AUTHORIZE, authorize);
            }
            return params;
        }

        @Override
        public String getRequestUrl() {
            return appGuest ? ApiUrls.getAppGuestUrl() : ApiUrls.getThirdLoginUrl();
        }
    }

    /**
     * 刷新Token
     */
    public static class RefreshTokenRequest extends BaseEntity.Request {
        private final long createTime;

        public RefreshTokenRequest(Context context) {
            // Zero means there is no create time. buildRequestParams omits the field for any value
            // that is not positive.
            this(context, 0);
        }

        public RefreshTokenRequest(Context context, long createTime) {
            super(context);
            this.createTime = createTime;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(_USER_ID, SdkUserInfo.getInstance().getUserId());
            params.put(_TOKEN, SdkUserInfo.getInstance().getUserToken());
            // Zero and negative values are dropped. For example, 0 sends only the user ID and
            // token, while 1500 also adds create_time "1500".
            if (createTime > 0) {
                params.put(_CREATE_TIME, "" + createTime);
            }
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getRefreshTokenUrl();
        }
    }

    /**
     * 查询应用游客ID是否已失效
     */
    public static class AppGuestStateRequest extends BaseEntity.Request {

        public AppGuestStateRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // Always uses the app open ID, which matches what an app-guest login sends.
            String openId = GuestUidControl.getAppOpenId(mCtx);
            params.put(_OPEN_ID, openId);
            params.put(_GUEST_TOKEN, getGuestToken(openId));
            return params;
        }

        @Override
        public String getRequestUrl() {
            // Built from the user method prefix plus the literal method name, not from a dedicated
            // ApiUrls getter.
            return ApiUrls.getUserMethodPrefixUrl() + "appGuestState";
        }
    }

    /**
     * 登录类接口的返回
     */
    public static class LoginUserResponse extends BaseEntity.Response {
        private String userId;
        // 1 账号，2 facebook，3 google，4 游客，5 twitter，6 wechat，7 amazon，9 naver，10 fbcloud，11 hms
        private int userType;
        private String nickName;
        private String token;
        private String bindUid;
        private String bindMail;
        private String bindPhone;
        private String bindGiftCert;
        private boolean isAuto;

        public LoginUserResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // A missing key becomes "" or 0. A userType of 0 matches none of the listed types.
            userId = dataJSON.optString(_USER_ID, "");
            userType = dataJSON.optInt(_USER_TYPE, 0);
            // nickName is read from the same user name key that the login requests send the
            // account under.
            nickName = dataJSON.optString(_USER_NAME, "");
            token = dataJSON.optString(_TOKEN, "");
            bindUid = dataJSON.optString(_BIND_UID, "");
            bindMail = dataJSON.optString(_BIND_MAIL, "");
            bindPhone = dataJSON.optString(_BIND_PHONE, "");
            bindGiftCert = dataJSON.optString(_BIND_GIFT_CERT, "");
        }

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        public String getNickName() {
            return nickName;
        }

        public String getToken() {
            return token;
        }

        public String getBindUid() {
            return bindUid;
        }

        public String getBindMail() {
            return bindMail;
        }

        public String getBindPhone() {
            return bindPhone;
        }

        public String getBindGiftCert() {
            return bindGiftCert;
        }

        public void setIsAuto(boolean isAuto) {
            this.isAuto = isAuto;
        }
    }

    /**
     * 刷新Token的返回，服务器给出新Token时保存
     */
    public static class RefreshTokenResponse extends BaseEntity.Response {

        public RefreshTokenResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            String token = dataJSON.optString(_TOKEN, "");
            // isSuccess is checked inside the parser. An empty token or a failed response leaves
            // the stored token untouched; otherwise the new token replaces the one in SdkUserInfo.
            if (isSuccess() && !TextUtils.isEmpty(token)) {
                SdkUserInfo.getInstance().setUserToken(token);
            }
        }
    }

    public static class AppGuestStateResponse extends BaseEntity.Response {
        private String sign;

        public AppGuestStateResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // A missing sign becomes an empty string, which makes checkSign return false.
            sign = dataJSON.optString(_SIGN, "");
        }

        /**
         * 服务器返回的sign与 MD5(openId + 客户端密钥) 相同时为true
         */
        public boolean checkSign(String openId) {
            // An empty sign or open ID returns false before any hashing. Otherwise the comparison
            // ignores case, so an upper- or lower-case hex digest both match.
            if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(openId)) {
                return false;
            }
            return sign.equalsIgnoreCase(Encryption.encodeMD5(openId + GameConfig.getGameClientSecret()));
        }
    }
}
