/*
 * Defines the points-center requests and their parsed responses. Every request extends
 * PointRequest, which attaches the current user ID and token from SdkUserInfo and the game, server
 * and role fields from GameRoleInfo. The requests differ only in the method name appended to the
 * game host URL, plus a gift ID for exchanges. Each response overrides parseDataJSON and copies
 * fields out of the data object with opt lookups, so a missing key gives an empty string, "0" or
 * zero instead of throwing. List responses build a fresh list on every parse and skip array
 * entries that are not JSON objects.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.IntegralDetailInfo;
import com.welnemex.sdk.core.data.info.IntegralInspectInfo;
import com.welnemex.sdk.core.data.info.IntegralStoreInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分中心的请求与返回
 */
public class IntegralEntity {

    /**
     * Keys read from the data object of the info, sign-in and store responses. cur_time is read by
     * all three of them, and list by the detail, inspect and store responses.
     */
    private static final String _CUR_TIME = "cur_time";
    private static final String _CLEAR_POINT_TIME = "clear_point_time";
    private static final String _HOT_DOT = "hot_dot";
    private static final String _PAY_TIME = "pay_time";
    private static final String _SIGN_TIME = "sign_time";
    private static final String _USER_POINT = "user_point";
    private static final String _HELP_DES = "help_des";
    private static final String _POINT = "point";
    private static final String _LIST = "list";

    /**
     * Keys of the gift entries inside the list arrays. gift_id is read by the store parser and is
     * also sent as a request parameter by IntegralExchangeRequest.
     */
    private static final String _GIFT_ID = "gift_id";
    private static final String _GIFT_NAME = "gift_name";
    private static final String _GIFT_CONTENT = "gift_content";
    private static final String _GIFT_TYPE = "gift_type";
    private static final String _GIFT_POINT = "gift_point";
    private static final String _GIFT_TIME = "gift_time";
    private static final String _GIFT_CODE = "gift_code";
    private static final String _GIFT_STATUS = "gift_status";
    private static final String _REAL_POINT = "real_point";
    private static final String _GIFT_USE_TIME = "gift_use_time";
    private static final String _DISCOUNT_START_TIME = "discount_start_time";
    private static final String _DISCOUNT_END_TIME = "discount_end_time";
    private static final String _REMAIN_NUMBER = "remain_number";
    private static final String _EXCHANGE = "exchange";
    private static final String _GIFT_EXCHANGE_TYPE = "gift_exchange_type";
    private static final String _REDEEM_NUM = "redeem_num";

    /**
     * For example, getPointUrl("getStore") yields IConfig.getGamHost() followed by
     * "?method=point.getStore". Every points call therefore goes to the same host and is told
     * apart only by the method query value.
     */
    private static String getPointUrl(String method) {
        return IConfig.getGamHost() + "?method=point." + method;
    }

    /**
     * 积分请求都带当前用户和角色（与 BaseEntity.Field 同名）
     */
    public abstract static class PointRequest extends BaseEntity.Request {

        public PointRequest(Context context) {
            super(context);
        }

        /**
         * Calls the superclass first so the base parameters stay, then adds the user and role
         * fields. The values are read from the singletons each time this runs, so a request built
         * before login or role selection carries whatever the singletons held at that moment.
         */
        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(_USER_ID, SdkUserInfo.getInstance().getUserId());
            params.put(_TOKEN, SdkUserInfo.getInstance().getUserToken());
            params.put(_GAME_NAME, GameRoleInfo.getInstance().getGameName());
            params.put(_SERVER_ID, GameRoleInfo.getInstance().getServerId());
            params.put(_SERVER_NAME, GameRoleInfo.getInstance().getServerName());
            params.put(_ROLE_ID, GameRoleInfo.getInstance().getRoleId());
            params.put(_ROLE_NAME, GameRoleInfo.getInstance().getRoleName());
            params.put(_ROLE_LEVEL, GameRoleInfo.getInstance().getRoleLevel());
            return params;
        }
    }

    /**
     * 积分信息
     */
    public static class IntegralInfoRequest extends PointRequest {

        public IntegralInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return getPointUrl("getInfo");
        }
    }

    /**
     * 时间均为秒级时间戳文本
     */
    public static class IntegralInfoResponse extends BaseEntity.Response {
        /**
         * These fields stay null until parseDataJSON runs. After it runs, each holds the text
         * value, or an empty string when the key is absent.
         */
        private String curTime;
        private String clearPointTime;
        private String hotDot;
        private String payTime;
        private String signTime;
        private String userPoint;
        private String helpDes;

        public IntegralInfoResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // optString turns a numeric JSON value into its text, so a number such as 120 is
            // stored as "120". This is why all of these fields can be Strings.
            curTime = dataJSON.optString(_CUR_TIME, "");
            clearPointTime = dataJSON.optString(_CLEAR_POINT_TIME, "");
            hotDot = dataJSON.optString(_HOT_DOT, "");
            payTime = dataJSON.optString(_PAY_TIME, "");
            signTime = dataJSON.optString(_SIGN_TIME, "");
            userPoint = dataJSON.optString(_USER_POINT, "");
            helpDes = dataJSON.optString(_HELP_DES, "");
        }

        public String getCurTime() {
            return curTime;
        }

        public String getClearPointTime() {
            return clearPointTime;
        }

        public String getHotDot() {
            return hotDot;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getSignTime() {
            return signTime;
        }

        public String getUserPoint() {
            return userPoint;
        }

        public String getHelpDes() {
            return helpDes;
        }
    }

    /**
     * 积分明细
     */
    public static class IntegralDetailRequest extends PointRequest {

        public IntegralDetailRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return getPointUrl("getDetail");
        }
    }

    public static class IntegralDetailResponse extends BaseEntity.Response {
        private ArrayList<IntegralDetailInfo> list;

        public IntegralDetailResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // The list is created before the null check. A data object without a list array
            // therefore still yields an empty list from getList; getList returns null only if
            // parsing never ran.
            list = new ArrayList<>();
            JSONArray array = dataJSON.optJSONArray(_LIST);
            if (array == null) {
                return;
            }
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array. For example, [{...}, 5, {...}] yields two items.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                IntegralDetailInfo info = new IntegralDetailInfo();
                info.setGiftName(object.optString(_GIFT_NAME, ""));
                // optInt also accepts numeric strings, so "30" gives 30. Non-numeric text and a
                // missing key both give 0.
                info.setGiftType(object.optInt(_GIFT_TYPE, 0));
                info.setGiftPoint(object.optInt(_GIFT_POINT, 0));
                list.add(info);
            }
        }

        public ArrayList<IntegralDetailInfo> getList() {
            return list;
        }
    }

    /**
     * 兑换记录
     */
    public static class IntegralInspectRequest extends PointRequest {

        public IntegralInspectRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return getPointUrl("getInspect");
        }
    }

    public static class IntegralInspectResponse extends BaseEntity.Response {
        private ArrayList<IntegralInspectInfo> list;

        public IntegralInspectResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            list = new ArrayList<>();
            // Same empty-list rule as the detail response: a missing list array leaves an empty
            // list, not null.
            JSONArray array = dataJSON.optJSONArray(_LIST);
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                IntegralInspectInfo info = new IntegralInspectInfo();
                info.setGiftName(object.optString(_GIFT_NAME, ""));
                info.setGiftContent(object.optString(_GIFT_CONTENT, ""));
                info.setGiftPoint(object.optInt(_GIFT_POINT, 0));
                // Unlike the other text fields here, gift_time defaults to "0" rather than empty,
                // so the value stays numeric text even when the key is missing.
                info.setGiftTime(object.optString(_GIFT_TIME, "0"));
                info.setGiftCode(object.optString(_GIFT_CODE, ""));
                // gift_status falls back to 0 when absent. An explicit 0 from the server therefore
                // looks the same as a missing status.
                info.setGiftStatus(object.optInt(_GIFT_STATUS, 0));
                list.add(info);
            }
        }

        public ArrayList<IntegralInspectInfo> getList() {
            return list;
        }
    }

    /**
     * 积分商城，需要角色ID和角色名
     */
    public static class IntegralStoreRequest extends PointRequest {

        public IntegralStoreRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return getPointUrl("getStore");
        }
    }

    /**
     * 每项都带上服务器当前时间（cur_time）
     */
    public static class IntegralStoreResponse extends BaseEntity.Response {
        private ArrayList<IntegralStoreInfo> list;

        public IntegralStoreResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            list = new ArrayList<>();
            // Read once, outside the loop, with a default of "0". Every item then gets the
            // identical value, even when the key is missing.
            String curTime = dataJSON.optString(_CUR_TIME, "0");
            JSONArray array = dataJSON.optJSONArray(_LIST);
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                IntegralStoreInfo info = new IntegralStoreInfo();
                info.setGiftId(object.optString(_GIFT_ID, ""));
                info.setGiftName(object.optString(_GIFT_NAME, ""));
                info.setGiftContent(object.optString(_GIFT_CONTENT, ""));
                info.setGiftPoint(object.optInt(_GIFT_POINT, 0));
                // real_point is parsed next to gift_point. Both default to 0 when absent or
                // non-numeric, so a zero does not show which of the two cases occurred.
                info.setRealPoint(object.optInt(_REAL_POINT, 0));
                info.setCurTime(curTime);
                info.setGiftUseTime(object.optString(_GIFT_USE_TIME, ""));
                info.setDiscountStartTime(object.optString(_DISCOUNT_START_TIME, ""));
                info.setDiscountEndTime(object.optString(_DISCOUNT_END_TIME, ""));
                // remain_number is kept as text, while exchange, gift_exchange_type and redeem_num
                // are parsed as ints that default to 0.
                info.setRemainNumber(object.optString(_REMAIN_NUMBER, ""));
                info.setExchange(object.optInt(_EXCHANGE, 0));
                info.setGiftExchangeType(object.optInt(_GIFT_EXCHANGE_TYPE, 0));
                info.setRedeemNum(object.optInt(_REDEEM_NUM, 0));
                list.add(info);
            }
        }

        public ArrayList<IntegralStoreInfo> getList() {
            return list;
        }
    }

    /**
     * 签到
     */
    public static class SignRequest extends PointRequest {

        public SignRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return getPointUrl("sign");
        }
    }

    /**
     * state 为2表示今天已签到
     */
    public static class SignResponse extends BaseEntity.Response {
        private String curTime;
        private String signTime;
        private int point;

        public SignResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            curTime = dataJSON.optString(_CUR_TIME, "");
            signTime = dataJSON.optString(_SIGN_TIME, "");
            // point defaults to 0 when missing, so a zero cannot be told apart from a response
            // that had no point value.
            point = dataJSON.optInt(_POINT, 0);
        }

        public String getCurTime() {
            return curTime;
        }

        public String getSignTime() {
            return signTime;
        }

        public int getPoint() {
            return point;
        }
    }

    /**
     * 兑换礼包
     */
    public static class IntegralExchangeRequest extends PointRequest {
        /**
         * Fixed at construction and added after the inherited user and role fields. A null giftId
         * is passed to params.put unchanged.
         */
        private final String giftId;

        public IntegralExchangeRequest(Context context, String giftId) {
            super(context);
            this.giftId = giftId;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // super.buildRequestParams runs PointRequest's version, so this request carries the
            // full user and role set plus gift_id. IntegralHandExchangeRequest inherits this
            // method, so it sends the same parameters and differs only in its URL.
            RequestParamsMap params = super.buildRequestParams();
            params.put(_GIFT_ID, giftId);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return getPointUrl("exchange");
        }
    }

    /**
     * state 为103表示积分不足
     */
    public static class IntegralExchangeResponse extends BaseEntity.Response {
        private String giftCode;

        public IntegralExchangeResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // Only gift_code is read. An empty string means the data object had no code.
            giftCode = dataJSON.optString(_GIFT_CODE, "");
        }

        public String getGiftCode() {
            return giftCode;
        }
    }

    /**
     * 手动发放的礼包兑换，参数同 IntegralExchangeRequest
     */
    public static class IntegralHandExchangeRequest extends IntegralExchangeRequest {

        public IntegralHandExchangeRequest(Context context, String giftId) {
            super(context, giftId);
        }

        @Override
        public String getRequestUrl() {
            // Same parameter set as the parent, sent to the "point.handExchange" method instead of
            // "point.exchange".
            return getPointUrl("handExchange");
        }
    }

    /**
     * Declares no parseDataJSON override, so it keeps the inherited response handling and exposes
     * no extra fields.
     */
    public static class IntegralHandExchangeResponse extends BaseEntity.Response {

        public IntegralHandExchangeResponse(String rawResponse) {
            super(rawResponse);
        }
    }
}
