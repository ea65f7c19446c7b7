/*
 * Builds the account-center requests and parses their responses. Each request class extends
 * BaseEntity.Request, adds the current user's id and token through putUser plus its own fields,
 * and names its endpoint from ApiUrls. Password recovery depends on call order and on tokens kept
 * in SdkUserInfo. The response to the mail code request (type 2001) stores a verification token
 * that CheckPwdCodeRequest sends, and the response to that check (type 2002) stores a
 * change-password token that ChangePwdRequest sends. BindGiftStateResponse copies the reward
 * states it receives into TempState.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * 账号中心：绑定手机、安全邮箱，找回和修改密码，领取绑定奖励
 */
public class AuthAccountEntity {

    /**
     * Key under which CheckPwdCodeRequest sends the token stored from a type 2001 response.
     */
    private static final String _VERIFICATION_CODE_TOKEN = "verification_code_token";
    /**
     * Key under which ChangePwdRequest sends the token stored from a type 2002 response.
     */
    private static final String _CHANGE_PWD_TOKEN = "change_pwd_token";
    private static final String _EVENT = "event";
    private static final String _UID = "uid";

    // 找回密码返回的 type
    private static final int TYPE_PWD_CODE_SENT = 2001;
    /**
     * These two types decide which SdkUserInfo token slot ChangePwdResponse fills. Any other type,
     * including 2003, stores neither token.
     */
    private static final int TYPE_PWD_CODE_CHECKED = 2002;

    /**
     * 带当前用户的账号请求
     */
    private static void putUser(BaseEntity.Request.RequestParamsMap params) {
        // The user id and token are read each time buildRequestParams runs, not when the request
        // object is created, so they belong to whichever user is current at build time.
        params.put("user_id", SdkUserInfo.getInstance().getUserId());
        params.put("token", SdkUserInfo.getInstance().getUserToken());
    }

    /**
     * 发送绑定手机验证码，phone 为 "区号#号码"
     */
    public static class SendPhoneCodeRequest extends BaseEntity.Request {
        private final String phone;

        public SendPhoneCodeRequest(Context context, String phone) {
            super(context);
            this.phone = phone;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            // The phone goes under the _BIND_PHONE key, the same key BindPhoneRequest sends
            // together with the code.
            params.put(_BIND_PHONE, phone);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSendCodeBindPhoneUrl();
        }
    }

    public static class BindPhoneRequest extends BaseEntity.Request {
        private final String phone;
        private final String code;

        public BindPhoneRequest(Context context, String phone, String code) {
            super(context);
            this.phone = phone;
            this.code = code;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_BIND_PHONE, phone);
            params.put(_CODE, code);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindPhoneUrl();
        }
    }

    /**
     * 发送绑定安全邮箱验证码
     */
    public static class SendSafeMailCodeRequest extends BaseEntity.Request {
        private final String mail;

        public SendSafeMailCodeRequest(Context context, String mail) {
            super(context);
            this.mail = mail;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            // The mail goes under _BIND_MAIL, the key that BindSafeMailRequest and
            // SendPwdCodeRequest also use.
            params.put(_BIND_MAIL, mail);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSendBindSafeMailUrl();
        }
    }

    public static class BindSafeMailRequest extends BaseEntity.Request {
        private final String mail;
        private final String code;

        public BindSafeMailRequest(Context context, String mail, String code) {
            super(context);
            this.mail = mail;
            this.code = code;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_BIND_MAIL, mail);
            params.put(_CODE, code);
            return params;
        }

        @Override
        public String getRequestUrl() {
            // Unlike most requests here, the URL is the user method prefix plus a fixed method
            // name; BindRewardReceiveRequest builds its URL the same way.
            return ApiUrls.getUserMethodPrefixUrl() + "bindSafeMail";
        }
    }

    /**
     * 发送找回密码的邮箱验证码
     */
    public static class SendPwdCodeRequest extends BaseEntity.Request {
        private final String mail;

        public SendPwdCodeRequest(Context context, String mail) {
            super(context);
            this.mail = mail;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            // Even the password-recovery code request carries the current user's id and token, and
            // it sends the mail under the bind-mail key.
            params.put(_BIND_MAIL, mail);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSendCodeMailUrl();
        }
    }

    /**
     * 校验找回密码的验证码
     */
    public static class CheckPwdCodeRequest extends BaseEntity.Request {
        private final String code;

        public CheckPwdCodeRequest(Context context, String code) {
            super(context);
            this.code = code;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_CODE, code);
            // The token is read at build time. If no type 2001 response was parsed first, whatever
            // SdkUserInfo held before is sent.
            params.put(_VERIFICATION_CODE_TOKEN, SdkUserInfo.getInstance().getVerificationCodeToken());
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getCheckMailCodeUrl();
        }
    }

    public static class ChangePwdRequest extends BaseEntity.Request {
        private final String newPassword;

        public ChangePwdRequest(Context context, String newPassword) {
            super(context);
            this.newPassword = newPassword;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_PASSWORD, newPassword);
            // Same pattern as the check request: the value is whatever the most recent type 2002
            // response stored in SdkUserInfo.
            params.put(_CHANGE_PWD_TOKEN, SdkUserInfo.getInstance().getChangePwdToken());
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getEditPasswordUrl();
        }
    }

    /**
     * 领取绑定奖励，event 为 bind_phone、bind_mail 或 bind_uid
     */
    public static class BindRewardReceiveRequest extends BaseEntity.Request {
        private final String event;

        public BindRewardReceiveRequest(Context context, String event) {
            super(context);
            this.event = event;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            // event is sent exactly as given; nothing here limits it to the three values listed
            // above.
            params.put(_EVENT, event);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getUserMethodPrefixUrl() + "bindRewardReceive";
        }
    }

    /**
     * type：2004 验证码已发送，2005 绑定成功
     */
    public static class AuthAccountResponse extends BaseEntity.Response {
        private int type;

        public AuthAccountResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // A type that is missing or not a number becomes 0, which matches none of the types
            // named in these comments.
            type = dataJSON.optInt(_TYPE, 0);
        }

        public int getType() {
            return type;
        }
    }

    /**
     * type：2001 验证码已发送，2002 验证码正确，2003 密码已修改。
     * 服务器返回的 token 在 2001 时作为验证码Token，2002 时作为修改密码Token 保存。
     */
    public static class ChangePwdResponse extends AuthAccountResponse {
        private String uid;

        public ChangePwdResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            super.parseDataJSON(dataJSON);
            // uid defaults to an empty string, never null, when the key is absent.
            uid = dataJSON.optString(_UID, "");
            String token = dataJSON.optString(_TOKEN, "");
            // Example: data with type 2001 and token X stores X as the verification token. Type
            // 2002 with token Y stores Y as the change-password token. If the token key is
            // missing, an empty string is stored.
            if (getType() == TYPE_PWD_CODE_SENT) {
                SdkUserInfo.getInstance().setVerificationCodeToken(token);
            } else if (getType() == TYPE_PWD_CODE_CHECKED) {
                SdkUserInfo.getInstance().setChangePwdToken(token);
            }
        }

        public String getUID() {
            return uid;
        }
    }

    /**
     * 绑定奖励领取状态（2 为已领取）写入 TempState：手机、邮箱、UID 分别对应
     * bindPhoneGiftState、bindMailGiftState、bindUidGiftState
     */
    public static class BindGiftStateResponse extends BaseEntity.Response {

        public BindGiftStateResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // Each state defaults to its current value, so a key absent from the data leaves that
            // TempState field unchanged.
            TempState.bindPhoneGiftState = dataJSON.optInt(_BIND_PHONE, TempState.bindPhoneGiftState);
            TempState.bindMailGiftState = dataJSON.optInt(_BIND_MAIL, TempState.bindMailGiftState);
            TempState.bindUidGiftState = dataJSON.optInt(_BIND_UID, TempState.bindUidGiftState);
        }
    }
}
