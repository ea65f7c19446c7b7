/*
 * Builds the payment requests and their response parsers: order submission, the third-party pay
 * URL and product pay-method lookups, purchase result callbacks, failure and duplicate-order logs,
 * order and amount queries, and subscription state. Shared helpers add the current user from
 * SdkUserInfo and copy an IabOrderInfo into the parameters. A product ID starting with "sub_"
 * sends order and callback requests to the subscription URLs. IabPayResultRequest holds a
 * purchase's data and is also passed into IabResultLogRequest, which resends the same fields with
 * an error code and message. When the server gives no pay URL, the pay-URL responses fall back to
 * the special-list page with a suffix supplied by the caller.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 支付相关的请求与返回：下单、支付结果通知、订单查询、支付日志
 */
public class RechargeEntity {

    /**
     * Parameter and response keys for orders, callbacks, logs and queries. Some keys are only sent
     * and others only read from response data.
     */
    private static final String _MONEY = "money";
    private static final String _CURRENCY = "currency";
    private static final String _GOODS_NAME = "goods_name";
    private static final String _GOODS_DESC = "goods_desc";
    // 商品ID，与返回给游戏的订单JSON同名
    private static final String _THIRD_GOODS_ID = "third_goods_id";
    private static final String _PRODUCT_NAME = "product_name";
    private static final String _CP_TRADE_SN = "cp_trade_sn";
    private static final String _ORDER_ID = "order_id";
    private static final String _ORDER = "order";
    private static final String _PRE_ORDER_ID = "pre_order_id";
    private static final String _SUBS_TYPE = "subs_type";
    private static final String _ORIGINAL_JSON = "original_json";
    private static final String _SIGNATURE = "signature";
    private static final String _PAY_TYPE = "pay_type";
    private static final String _PRODUCT_ID = "product_id";
    private static final String _SUB_AGAIN = "sub_again";
    private static final String _ERROR_CODE = "error_code";
    private static final String _ERROR_MSG = "error_msg";
    private static final String _PAY_URL = "pay_url";
    private static final String _INFO_KEY = "info_key";
    private static final String _IS_OPEN_UGC = "is_open_ugc";
    private static final String _IS_OPEN_CHANNEL_PAY = "is_open_channel_pay";
    private static final String _AMOUNT = "amount";
    private static final String _AMOUNT_TYPE = "amount_type";
    private static final String _EXPIRY = "expiry";
    private static final String _AUTO_RENEWING = "auto_renewing";

    // 订阅商品的ID前缀
    private static final String SUB_PREFIX = "sub_";

    /**
     * A null or empty ID counts as not a subscription. The match is case-sensitive, so "sub_month"
     * uses the subscription URLs but "Sub_month" does not.
     */
    private static boolean isSubProduct(String productId) {
        return !TextUtils.isEmpty(productId) && productId.startsWith(SUB_PREFIX);
    }

    /**
     * 当前用户（与 BaseEntity.Field 的 user_id、token 同名）
     */
    private static void putUser(BaseEntity.Request.RequestParamsMap params) {
        // Values come from SdkUserInfo when the parameters are built, not when the request is
        // created.
        params.put("user_id", SdkUserInfo.getInstance().getUserId());
        params.put("token", SdkUserInfo.getInstance().getUserToken());
    }

    /**
     * 订单字段，下单、商品信息、三方支付地址共用
     */
    private static void putOrder(BaseEntity.Request.RequestParamsMap params, IabOrderInfo order) {
        // A null order adds no order fields, so the request carries only the base and user
        // parameters.
        if (order == null) {
            return;
        }
        params.put(_MONEY, order.getMoney());
        params.put(_CURRENCY, order.getCurrency());
        params.put("game_name", order.getGameName());
        params.put("server_id", order.getServerId());
        params.put("server_name", order.getServerName());
        params.put("role_id", order.getRoleId());
        params.put("role_name", order.getRoleName());
        params.put("role_level", order.getRoleLevel());
        // goods_id carries the game's goods ID. The store product ID is sent separately under
        // third_goods_id below.
        params.put("goods_id", order.getGoodsId());
        params.put(_GOODS_NAME, order.getGoodsName());
        params.put(_GOODS_DESC, order.getGoodsDesc());
        params.put(_THIRD_GOODS_ID, order.getProductId());
        params.put(_PRODUCT_NAME, order.getProductName());
        params.put(_CP_TRADE_SN, order.getCpTradeSn());
        params.put("ext_data", order.getExtData());
    }

    /**
     * 服务器没有返回支付页时，用特殊商品支付页加上签名参数
     */
    private static String getPayUrlOrDefault(String payUrl, String webUrlSuffix) {
        // A non-empty server URL wins. When pay_url was missing, or parsing never ran and the
        // field is still null, the special-list URL and the suffix are joined by
        // CheckUtil.checkLinkAndSpliceParameter.
        if (!TextUtils.isEmpty(payUrl)) {
            return payUrl;
        }
        return CheckUtil.checkLinkAndSpliceParameter(ApiUrls.getPaySpecialListUrl(), webUrlSuffix);
    }

    /**
     * 提交SDK订单
     */
    public static class SubmitOrderRequest extends BaseEntity.Request {
        private final IabOrderInfo order;

        public SubmitOrderRequest(Context context, IabOrderInfo order) {
            super(context);
            this.order = order;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // The user fields go in before the order fields, on the same map returned by the base
            // method.
            putUser(params);
            putOrder(params, order);
            return params;
        }

        @Override
        public String getRequestUrl() {
            // order must be non-null here, because getProductId is called on it directly, whereas
            // putOrder skips a null order. For example, product "sub_vip" uses the subscription
            // order URL and "gem_100" uses the pay order URL.
            return isSubProduct(order.getProductId()) ? ApiUrls.getSubOrderUrl() : ApiUrls.getPayOrderUrl();
        }
    }

    public static class SubmitOrderResponse extends BaseEntity.Response {
        private String order;

        public SubmitOrderResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // A missing order key gives an empty string.
            order = dataJSON.optString(_ORDER, "");
        }

        /**
         * SDK订单号
         */
        public String getOrder() {
            return order;
        }
    }

    /**
     * 三方支付地址
     */
    public static class GetThirdUrlRequest extends BaseEntity.Request {
        /**
         * Protected so that GetProductInfoRequest can add the order's SDK order ID on top of the
         * same fields.
         */
        protected final IabOrderInfo order;

        public GetThirdUrlRequest(Context context, IabOrderInfo order) {
            super(context);
            this.order = order;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            putOrder(params, order);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdUrl();
        }
    }

    public static class GetThirdUrlResponse extends BaseEntity.Response {
        /**
         * Supplied by the caller, not the server. It is used only when the server returns no
         * pay_url.
         */
        private final String webUrlSuffix;
        private String payUrl;
        private boolean isOpenUGC;
        private boolean isOpenChannelPay;

        public GetThirdUrlResponse(String rawResponse, String webUrlSuffix) {
            super(rawResponse);
            this.webUrlSuffix = webUrlSuffix;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            payUrl = dataJSON.optString(_PAY_URL, "");
            // Each flag is true only when the value is exactly 1. A value of 0 or 2, or a missing
            // key, gives false.
            isOpenUGC = dataJSON.optInt(_IS_OPEN_UGC, 0) == 1;
            isOpenChannelPay = dataJSON.optInt(_IS_OPEN_CHANNEL_PAY, 0) == 1;
        }

        public String getPayUrl() {
            // The fallback is computed on each call, so the returned URL always reflects the
            // stored suffix.
            return getPayUrlOrDefault(payUrl, webUrlSuffix);
        }

        public boolean getIsOpenUGC() {
            return isOpenUGC;
        }

        public boolean getIsOpenChannelPay() {
            return isOpenChannelPay;
        }
    }

    /**
     * 商品支付方式信息，字段同三方支付地址，另带SDK订单号
     */
    public static class GetProductInfoRequest extends GetThirdUrlRequest {

        public GetProductInfoRequest(Context context, IabOrderInfo order) {
            super(context, order);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // The parent adds the user and order fields first. order_id is added only for a
            // non-null order, matching how putOrder treats null.
            RequestParamsMap params = super.buildRequestParams();
            if (order != null) {
                params.put(_ORDER_ID, order.getOrderId());
            }
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getProductInfoPayUrl();
        }
    }

    public static class GetProductInfoResponse extends BaseEntity.Response {
        private final String webUrlSuffix;
        private String payUrl;
        private String infoKey;

        public GetProductInfoResponse(String rawResponse, String webUrlSuffix) {
            super(rawResponse);
            this.webUrlSuffix = webUrlSuffix;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            payUrl = dataJSON.optString(_PAY_URL, "");
            // info_key is kept as raw text; a missing key gives an empty string.
            infoKey = dataJSON.optString(_INFO_KEY, "");
        }

        /**
         * md5：渠道支付，rsa：网页支付，all：由用户选择
         */
        public String getInfoKey() {
            return infoKey;
        }

        public String getPayUrl() {
            // Uses the same fallback as GetThirdUrlResponse when pay_url is empty.
            return getPayUrlOrDefault(payUrl, webUrlSuffix);
        }
    }

    /**
     * 支付结果通知，同时作为本地补单记录保存
     */
    public static class IabPayResultRequest extends BaseEntity.Request {
        private final String orderId;
        private final String subsType;
        private final String originalJson;
        private final String purchaseSignature;
        private final String payType;
        /**
         * productId and subAgain are not set by the constructor. They come from setters called
         * before the parameters are built; left unset, productId comes from the purchase JSON and
         * subAgain stays false.
         */
        private String productId;
        private boolean subAgain;

        public IabPayResultRequest(Context context, String orderId, String subsType, String originalJson,
                                   String purchaseSignature, String payType) {
            super(context);
            this.orderId = orderId;
            this.subsType = subsType;
            this.originalJson = originalJson;
            this.purchaseSignature = purchaseSignature;
            this.payType = payType;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getSubsType() {
            return subsType;
        }

        public String getOriginalJson() {
            return originalJson;
        }

        public String getPurchaseSignature() {
            return purchaseSignature;
        }

        public String getPayType() {
            return payType;
        }

        /**
         * 没有设置时取购买数据中的 productId（Google）
         */
        public String getProductId() {
            // An explicitly set productId wins. Otherwise the value is read from the purchase
            // JSON, so {"productId":"sub_week"} gives "sub_week". An originalJson that cannot be
            // parsed makes this return an empty string.
            if (!TextUtils.isEmpty(productId)) {
                return productId;
            }
            try {
                // The JSON is parsed again on every call, and getRequestUrl, buildRequestParams
                // and toString each call this method.
                return new JSONObject(originalJson).optString("productId", "");
            } catch (Exception e) {
                return "";
            }
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setSub_again(boolean subAgain) {
            this.subAgain = subAgain;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_ORDER_ID, orderId);
            params.put(_SUBS_TYPE, subsType);
            params.put(_ORIGINAL_JSON, originalJson);
            params.put(_SIGNATURE, purchaseSignature);
            params.put(_PAY_TYPE, payType);
            params.put(_PRODUCT_ID, getProductId());
            // sub_again is sent as "1" only when it is true. False leaves the key out entirely.
            if (subAgain) {
                params.put(_SUB_AGAIN, "1");
            }
            return params;
        }

        @Override
        public String getRequestUrl() {
            // Because getProductId falls back to the purchase JSON, a subscription purchase uses
            // the subscription callback even when setProductId was never called.
            return isSubProduct(getProductId()) ? ApiUrls.getSubCallbackUrl() : ApiUrls.getPayCallbackUrl();
        }

        @Override
        public String toString() {
            // Includes the full original JSON, but leaves out the signature and the user token.
            return "IabPayResultRequest{orderId=" + orderId + ", subsType=" + subsType + ", payType=" + payType
                    + ", productId=" + getProductId() + ", originalJson=" + originalJson + "}";
        }
    }

    /**
     * 支付结果通知失败的日志
     */
    public static class IabResultLogRequest extends BaseEntity.Request {
        private final IabPayResultRequest payData;
        private final String errorCode;
        private final String errorMsg;

        public IabResultLogRequest(Context context, IabPayResultRequest payData, String errorCode, String errorMsg) {
            super(context);
            this.payData = payData;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            // payData may be null; then only the user fields, error code and error message are
            // sent. The product ID goes through getProductId, so its fallback applies, while
            // subAgain is not copied.
            if (payData != null) {
                params.put(_ORDER_ID, payData.getOrderId());
                params.put(_SUBS_TYPE, payData.getSubsType());
                params.put(_ORIGINAL_JSON, payData.getOriginalJson());
                params.put(_SIGNATURE, payData.getPurchaseSignature());
                params.put(_PAY_TYPE, payData.getPayType());
                params.put(_PRODUCT_ID, payData.getProductId());
            }
            params.put(_ERROR_CODE, errorCode);
            params.put(_ERROR_MSG, errorMsg);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getGooglePayLogUrl();
        }
    }

    /**
     * Google 订单号重复的日志
     */
    public static class IabGoogleOrderDuplicateLogRequest extends BaseEntity.Request {
        private final String sdkOrderId;
        private final String preOrderId;
        private final int errorCode;
        private final String errorMsg;

        public IabGoogleOrderDuplicateLogRequest(Context context, String sdkOrderId, String preOrderId, int errorCode, String errorMsg) {
            super(context);
            this.sdkOrderId = sdkOrderId;
            this.preOrderId = preOrderId;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_ORDER_ID, sdkOrderId);
            params.put(_PRE_ORDER_ID, preOrderId);
            // The int error code becomes text by concatenation, so 7 is sent as "7".
            params.put(_ERROR_CODE, "" + errorCode);
            params.put(_ERROR_MSG, errorMsg);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getGoogleOrderLogUrl();
        }
    }

    /**
     * 查询订单是否已发货
     */
    public static class QueryOrderRequest extends BaseEntity.Request {
        private final String userId;
        private final String orderId;
        private final boolean isSub;

        public QueryOrderRequest(Context context, String userId, String orderId, boolean isSub) {
            super(context);
            this.userId = userId;
            this.orderId = orderId;
            this.isSub = isSub;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // Takes the user ID as an argument and sends no token, unlike QueryOrderAmountRequest,
            // which uses putUser.
            params.put(_USER_ID, userId);
            params.put(_ORDER_ID, orderId);
            return params;
        }

        @Override
        public String getRequestUrl() {
            // isSub is given by the caller, not taken from a product ID prefix. Both query
            // requests pick between the same two URLs.
            return isSub ? ApiUrls.getSubOrderInfoUrl() : ApiUrls.getOrderInfoUrl();
        }
    }

    /**
     * 查询订单金额
     */
    public static class QueryOrderAmountRequest extends BaseEntity.Request {
        private final String sdkOrderId;
        private final boolean isSub;

        public QueryOrderAmountRequest(Context context, String sdkOrderId, boolean isSub) {
            super(context);
            this.sdkOrderId = sdkOrderId;
            this.isSub = isSub;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_ORDER_ID, sdkOrderId);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return isSub ? ApiUrls.getSubOrderInfoUrl() : ApiUrls.getOrderInfoUrl();
        }
    }

    public static class QueryOrderAmountResponse extends BaseEntity.Response {
        private String productId;
        private String amount;
        private String amountType;

        public QueryOrderAmountResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // All three values are kept as text, and a missing key gives an empty string.
            productId = dataJSON.optString(_PRODUCT_ID, "");
            amount = dataJSON.optString(_AMOUNT, "");
            amountType = dataJSON.optString(_AMOUNT_TYPE, "");
        }

        public String getProductId() {
            return productId;
        }

        /**
         * 小数文本
         */
        public String getAmount() {
            return amount;
        }

        /**
         * 币种
         */
        public String getAmountType() {
            return amountType;
        }
    }

    /**
     * 查询订阅状态
     */
    public static class SubOrderStateRequest extends BaseEntity.Request {
        private final String originalJson;
        private final String signature;
        private final String productId;

        /**
         * Purchase and PurchaseHistoryRecord come from the Play Billing library. Only the first
         * SKU of the purchase is kept.
         */
        public SubOrderStateRequest(Context context, Purchase purchase) {
            super(context);
            this.originalJson = purchase.getOriginalJson();
            this.signature = purchase.getSignature();
            this.productId = firstSku(purchase.getSkus());
        }

        public SubOrderStateRequest(Context context, PurchaseHistoryRecord record) {
            super(context);
            this.originalJson = record.getOriginalJson();
            this.signature = record.getSignature();
            this.productId = firstSku(record.getSkus());
        }

        private static String firstSku(List<String> skus) {
            // A null or empty list gives "". For example, ["sub_a","sub_b"] gives "sub_a".
            return skus == null || skus.isEmpty() ? "" : skus.get(0);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUser(params);
            params.put(_ORIGINAL_JSON, originalJson);
            params.put(_SIGNATURE, signature);
            params.put(_PRODUCT_ID, productId);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSubGoogleProductUrl();
        }
    }

    /**
     * state 999 表示没有有效订阅，1 表示按到期和自动续订判断
     */
    public static class SubOrderStateResponse extends BaseEntity.Response {
        private boolean expiryTime;
        private boolean autoRenewing;

        public SubOrderStateResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // Both flags are true only when the server sends exactly 1. A missing key, or any
            // other value, gives false.
            expiryTime = dataJSON.optInt(_EXPIRY, 0) == 1;
            autoRenewing = dataJSON.optInt(_AUTO_RENEWING, 0) == 1;
        }

        /**
         * true 表示已过期
         */
        public boolean isExpiryTime() {
            return expiryTime;
        }

        public boolean isAutoRenewing() {
            return autoRenewing;
        }

        @Override
        public String toString() {
            // Shows the inherited state next to the two flags, so the state code and the flags
            // appear together in one line of output.
            return "SubOrderStateResponse{state=" + getState() + ", expiry=" + expiryTime + ", autoRenewing=" + autoRenewing + "}";
        }
    }
}
