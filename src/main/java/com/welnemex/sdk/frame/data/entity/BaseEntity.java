/*
 * Builds the signed request parameters and parses the JSON responses that every server call in the
 * SDK shares. A concrete Request subclass supplies only its URL. buildRequestParams collects app
 * and game config, device and advertising identifiers, locale and a timestamp into a
 * RequestParamsMap, which drops empty values, signs the sorted pairs with MD5 plus the client
 * secret, and URL-encodes them. Response reads state, message and the data object from the raw
 * text in its constructor, then passes the data object to the parseDataJSON hook that subclasses
 * override. Field holds the key names used by both sides.
 */
package com.welnemex.sdk.frame.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Base64;
import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.data.DeviceUtils;
import com.ixbevia.tools.runtime.LanguageUtils;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustApi;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity {

    /**
     * Key names used both as outgoing parameter names and as keys read from response JSON; Request
     * and Response extend Field so their subclasses can use these names unqualified.
     */
    public static class Field {
        protected static final String _CODE = "code";
        protected static final String _MSG = "message";
        protected static final String _DATA = "data";
        protected static final String _STATE = "state";
        protected static final String _SIGN = "sign";
        protected static final String _UUID = "uuid";
        protected static final String _ANDROID_ID = "android_id";
        protected static final String _MAC = "mac";
        protected static final String _OS_VERSION = "os_ver";
        protected static final String _SDK_VERSION = "sdk_ver";
        protected static final String _MODEL = "dname";
        protected static final String _NET = "net_type";
        protected static final String _IMEI = "imei";
        protected static final String _PLATFORM = "platform";
        protected static final String _TIME = "time";

        protected static final String _APP_VERSION_CODE = "app_version_code";
        protected static final String _APP_VERSION_NAME = "app_version_name";
        protected static final String _APP_PACKAGE_NAME = "app_package_name";

        public static final String _BIND_MAIL = "bind_mail";
        public static final String _BIND_PHONE = "bind_phone";
        public static final String _BIND_UID = "bind_uid";

        protected static final String _DISPLAY_WIDTH = "display_width";
        protected static final String _DISPLAY_HEIGHT = "display_height";

        protected static final String _AUTHORIZE = "authorize";
        protected static final String _OPEN_TYPE = "open_type";
        protected static final String _USER_ID = "user_id";
        protected static final String _TOKEN = "token";
        protected static final String _OPEN_ID = "open_id";
        protected static final String _USER_NAME = "user_name";
        protected static final String _OPEN_SERVER_TIME = "open_server_time";
        protected static final String _EXT_DATA = "ext_data";
        protected static final String _BIND_GIFT_CERT = "bind_gift_cert";

        protected static final String _TYPE = "type";
        protected static final String _PASSWORD = "password";

        protected static final String _GAME_ID = "game_id";
        protected static final String _SERVER_ID = "server_id";
        protected static final String _GOODS_ID = "goods_id";

        protected static final String _DUUID = "duuid";

        protected static final String _GAME_NAME = "game_name";
        protected static final String _ROLE_ID = "role_id";
        protected static final String _ROLE_NAME = "role_name";
        protected static final String _ROLE_LEVEL = "role_level";
        protected static final String _SERVER_NAME = "server_name";

        protected static final String _APP_MARKET_CHANNEL = "app_market_channel";

        //sdk单独的渠道号
        protected static final String _SDK_CHANNEL = "game_channel";
        // google ad id
        protected static final String _GOOGLE_AD_ID = "google_ad_id";

        //guest token
        protected static final String _GUEST_TOKEN = "guest_token";

        protected static final String _SDK_DEVICE_ID = "sdk_device_id";

        protected static final String _REAL_GOOGLE_AD_ID = "real_google_ad_id";
        protected static final String _REAL_ADJUST_ID = "real_adjust_id";
        protected static final String _REAL_AMAZON_AD_ID = "real_amazon_ad_id";
    }

    /**
     * Every getter below calls buildRequestParams again, so the timestamp and identifiers are
     * re-read each time and a fresh map with its own sign is produced.
     */
    public abstract static class Request extends Field {
        public static final String PLATFORM = "android";
        public static final String _SEND_TYPE = "send_type";
        //language字段
        public static final String _LANGUAGE = "language";
        //adjust字段
        static final String _ADJUST_ID = "adjust_id";
        protected static final String _APP_ID = "app_id";
        /**
         * Read by buildRequestParams; while it is empty the send_type key is left out entirely,
         * because RequestParamsMap.put discards empty values.
         */
        String sendType = "";
        protected Context mCtx = null;

        public Request(Context context) {
            this.mCtx = context;
        }

        public Context getContext() {
            return mCtx;
        }

        /**
         * 构建基本的参数
         */
        public RequestParamsMap buildRequestParams() {
            // A new map per call means a sign entry added by an earlier getSignAndURLEncodeStr can
            // never end up in this map's signature.
            RequestParamsMap params = new RequestParamsMap();
            params.put(_APP_ID, GameConfig.getAppId());
            params.put(_GAME_ID, GameConfig.getGameId());
            params.put(_PLATFORM, Request.PLATFORM);
            params.put(_ADJUST_ID, AdjustApi.getInstance().getAdjustId());
            params.put(_IMEI, DeviceUtils.getTelephonyIMEI(mCtx));
            // google_ad_id and uuid both come from SoleIdInfo.getUuId, just as adjust_id and
            // real_adjust_id below both come from getAdjustId, so each pair carries the same
            // value.
            params.put(_GOOGLE_AD_ID, SoleIdInfo.getUuId(mCtx));
            params.put(_ANDROID_ID, DeviceUtils.getAndroidId(mCtx));
            params.put(_UUID, SoleIdInfo.getUuId(mCtx));
            params.put(_MODEL, DeviceUtils.getModel());
            params.put(_MAC, DeviceUtils.getMac());
            params.put(_NET, DeviceUtils.getNetworkName(mCtx));
            params.put(_OS_VERSION, DeviceUtils.getOsVersion());

            params.put(_SDK_VERSION, "" + VersionInfo.getSdkNewestVersionOfSp(mCtx));

            params.put(_LANGUAGE, LanguageUtils.getLocaleDefaultToLowerCase());
            // Integer division gives whole seconds, for example 1700000000123 ms becomes
            // "1700000000".
            params.put(_TIME, "" + System.currentTimeMillis() / 1000);
            params.put(_SEND_TYPE, this.sendType);
            //app版本号
            params.put(_APP_VERSION_CODE, "" + AppPackageInfo.getVersionCode());
            params.put(_APP_VERSION_NAME, AppPackageInfo.getVersionName());
            //app包名
            params.put(_APP_PACKAGE_NAME, AppPackageInfo.getPackageName());

            params.put(_REAL_ADJUST_ID, AdjustApi.getInstance().getAdjustId());

            // 使用sp中存储的Google AD ID
            params.put(_REAL_GOOGLE_AD_ID, SoleIdInfo.getRealGoogleAdIdFromSP(mCtx));

            //获取亚马逊AdId
            params.put(_REAL_AMAZON_AD_ID, AdjustApi.getInstance().getAdjustAmazonAdId(mCtx));

            params.put(_SDK_DEVICE_ID, GuestUidControl.getUidFromAppFile(mCtx));

            // app默认渠道号
            params.put(_APP_MARKET_CHANNEL, GameConfig.getMarketChannelControl());

            //设备屏幕宽度
            params.put(_DISPLAY_WIDTH, "" + ScreenUtil.getScreenWidth());
            //设备屏幕高度
            params.put(_DISPLAY_HEIGHT, "" + ScreenUtil.getScreenHeight());

            params.put(_SDK_CHANNEL, "" + GameConfig.getObtainChannelControl());

            params.put(_DUUID, SoleIdInfo.getDuuid(mCtx));
            return params;
        }

        public String getEncodedRequestParams() {
            return buildRequestParams().getSignAndURLEncodeStr();
        }

        /**
         * 拼接到网页地址后的签名参数
         */
        public String getWebUrlSuffix() {
            return getEncodedRequestParams();
        }

        public String getUrlSuffix() {
            return getEncodedRequestParams();
        }

        public boolean isHaveUserId() {
            return !TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId());
        }

        /**
         * Returns Base64 of a JSON object holding open_id and sign = MD5(open_id + client secret);
         * if building the JSON throws, the plain open_id is returned instead.
         */
        protected String getGuestToken(String open_id) {
            String sign = Encryption.encodeMD5(open_id + GameConfig.getGameClientSecret());
            JSONObject object = new JSONObject();
            try {
                object.put(_OPEN_ID, open_id);
                object.put(_SIGN, sign);
                return Base64.encode(object.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return open_id;
        }

        public String getRawRequestParams() {
            return buildRequestParams().toString();
        }

        public String getResendEncodedRequestParams() {
            // Only this one build sees "resend"; resetting sendType afterwards keeps later calls
            // on this Request from carrying send_type.
            sendType = "resend";
            String ret = buildRequestParams().getSignAndURLEncodeStr();
            sendType = "";
            return ret;
        }

        public String getRequestMethod() {
            return "POST";
        }

        public abstract String getRequestUrl();

        /**
         * TreeMap keeps keys in lexicographic order, so the signature string and the query string
         * list pairs in the same, repeatable order.
         */
        public static class RequestParamsMap extends TreeMap<String, String> {
            private static final String SIGN = "sign";
            private static final long serialVersionUID = 1497924465313023729L;

            /**
             * Joins every pair as key=value with & and hashes it with the secret appended, for
             * example {app_id=5, platform=android} gives MD5("app_id=5&platform=android" +
             * secret).
             */
            private String computeSign() {
                StringBuilder params = new StringBuilder();
                for (String key : keySet()) {
                    params.append(key + "=" + get(key) + "&");
                }
                // The map must hold at least one entry, otherwise deleteCharAt(-1) throws; maps
                // from buildRequestParams always contain platform=android.
                return Encryption.encodeMD5(params.deleteCharAt(params.length() - 1).toString()
                        + GameConfig.getGameClientSecret());
            }

            /**
             * 获取参数，URL编码参数，添加签名参数
             */
            public String getSignAndURLEncodeStr() {
                StringBuilder params = new StringBuilder();
                // The sign is computed before it is inserted, so it covers every pair except
                // itself; a second call on the same map would fold the previous sign into the new
                // hash.
                put(SIGN, computeSign());
                Set<String> keys = keySet();
                try {
                    for (String key : keys) {
                        // Values are URL-encoded only here and not in the signature, so a value "a
                        // b" is signed raw but sent as "a+b".
                        params.append(key + "=" + URLEncoder.encode(get(key), "utf-8") + "&");
                    }

                    // 去除最后一个&
                    return params.deleteCharAt(params.length() - 1).toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached only if UTF-8 encoding throws, which Java does not allow since UTF-8 is
                // a required charset.
                return "";
            }

            @Override
            public String put(String key, String value) {
                // Null and empty values are never stored, so they are absent from both the
                // signature and the query string.
                if (!TextUtils.isEmpty(value)) {
                    return super.put(key, value);
                }
                // When a value is dropped, the caller gets "" back rather than the key's previous
                // value.
                return "";
            }
        }
    }

    /**
     * Parsing happens inside the constructor, so subclass fields filled by parseDataJSON must not
     * have initializers; those would run after the super constructor and overwrite the parsed
     * values.
     */
    public static class Response extends Field {
        public static final int STATE_FAIL = 0;
        public static final int STATE_SUCCESS = 1;
        public static final int STATE_AMAZON_NOT_CONSUMED = 102;
        public static final int STATE_SAMSUNG_NOT_CONSUMED = 108;
        public static final int STATE_ONESTORE_NOT_CONSUMED = 106;
        public static final int STATE_GOOGLE_NOT_CONSUMED = 107;
        private final String rawResponse;
        protected Context mContext;
        private int state;
        private String msg;
        private JSONObject dataJSON;

        public Response(String rawResponse) {
            this.rawResponse = rawResponse;
            parseRawResponse(rawResponse);
        }

        public Response(Context context, String rawResponse) {
            this.rawResponse = rawResponse;
            this.mContext = context;
            parseRawResponse(rawResponse);
        }

        private void parseRawResponse(String rawResponse) {
            // The JSON parse below still runs for empty input, throws, and leaves state FAIL with
            // msg replaced by the exception text.
            if (TextUtils.isEmpty(rawResponse)) {
                this.state = STATE_FAIL;
                this.msg = "null";
            }
            try {
                JSONObject rootJSON = new JSONObject(rawResponse);
                // A missing or non-numeric state counts as STATE_FAIL.
                this.state = rootJSON.optInt(_STATE, STATE_FAIL);
                this.msg = rootJSON.optString(_MSG, "");
                this.dataJSON = rootJSON.optJSONObject(_DATA);
                // The hook runs only when data is a JSON object; a missing data key or a
                // non-object value skips it and leaves dataJSON null.
                if (dataJSON != null) {
                    parseDataJSON(dataJSON);
                }
            } catch (Exception e) {
                this.state = Response.STATE_FAIL;
                this.msg = e.toString();
                e.printStackTrace();
            }
        }

        /**
         * Hook for subclasses, called during construction with the non-null data object; the
         * default does nothing.
         */
        protected void parseDataJSON(JSONObject dataJSON) {

        }

        public JSONObject getDataJSON() {
            return dataJSON;
        }

        public final ErrorInfo getError() {
            // Any state other than STATE_SUCCESS yields an ErrorInfo, including the store "not
            // consumed" codes such as 102 or 107; a success returns null.
            if (!isSuccess()) {
                return new ErrorInfo(this.state, this.msg);
            }
            return null;
        }

        public final String getErrorMsg() {
            if (!isSuccess()) {
                return this.msg;
            }
            return null;
        }

        public String getRawResponse() {
            return rawResponse;
        }

        public int getState() {
            return state;
        }

        /**
         * Only state 1 is success.
         */
        public final boolean isSuccess() {
            return Response.STATE_SUCCESS == state;
        }
    }
}
