/*
 * Holds the SDK's fixed ErrorInfo values as public static constants, each pairing a negative code
 * with an English message. Codes are grouped by area in bands of ten: -1001 and -1002 for the
 * request layer, then the -1010s for common errors, the -1020s and -1030s for pay, the -1040s for
 * missing third-party SDKs, the -1050s for share, the -1060s for GP, the -1070s for HMS and -1080
 * for Samsung pay. Each code appears once, so callers can tell errors apart by number alone.
 */
package com.welnemex.sdk.core.data;

import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * SDK 内部错误码。-1001 和 -1002 由请求层产生，调用方直接按数字判断，不能更改。
 */
public class SdkError {

    // 请求层
    public static final ErrorInfo ERR_RESPONSE_NULL = new ErrorInfo(-1001, "The response is null.");
    public static final ErrorInfo ERR_TASK_CANCEL = new ErrorInfo(-1002, "The task was cancelled.");

    // 通用
    public static final ErrorInfo ERR_VIEW_UNATTACHED = new ErrorInfo(-1010, "The view is not attached.");
    /**
     * The common band runs from -1010 through -1016 without gaps. A new common error fits at -1017
     * to -1019, before the pay band starts.
     */
    public static final ErrorInfo ERR_USER_TYPE_NOT_GUEST = new ErrorInfo(-1011, "The current user is not a guest.");
    public static final ErrorInfo ERR_CLEAR_APP_GUEST_FAILURE = new ErrorInfo(-1012, "Failed to clear the app guest info.");
    public static final ErrorInfo ERR_REFUSE_APP_USER_TERMS = new ErrorInfo(-1013, "The user refused the terms.");
    public static final ErrorInfo ERR_INTERFACE_PARAMETER_ERROR = new ErrorInfo(-1014, "Invalid interface parameters.");
    public static final ErrorInfo ERR_TRANSLATE_FAILED = new ErrorInfo(-1015, "Translation failed.");
    public static final ErrorInfo ERR_WEB_LOGIN_LINK_ERROR = new ErrorInfo(-1016, "The web login link is invalid.");

    // 支付
    public static final ErrorInfo ERR_EMPTY_USER_ID = new ErrorInfo(-1020, "The user is not logged in.");
    /**
     * The pay band runs from -1020 to -1031 and skips -1025 and -1029. ERR_EMPTY_USER_ID carries
     * the not-logged-in message under its empty-user-id name.
     */
    public static final ErrorInfo ERR_ROLE_LEVEL_INCONFORMITY = new ErrorInfo(-1021, "The role level is not valid.");
    public static final ErrorInfo ERR_PAY_RESULT_REQUEST_NULL = new ErrorInfo(-1022, "The pay result request is null.");
    public static final ErrorInfo ERR_PAY_CALLBACK_RESPONSE_FAIL = new ErrorInfo(-1023, "Failed to notify the server of the payment.");
    public static final ErrorInfo ERR_PLATFORM_ORDERID_REPEAT_ERROR = new ErrorInfo(-1024, "The order id was already used.");
    /**
     * The three subscription errors at -1026, -1027 and -1028 differ only in which pay path
     * refused, so each store's refusal keeps its own code.
     */
    public static final ErrorInfo ERR_WEB_PAY_NOT_SUPPORT_SUBS = new ErrorInfo(-1026, "Web pay does not support subscriptions.");
    public static final ErrorInfo ERR_AMZ_PAY_NOT_SUPPORT_SUBS = new ErrorInfo(-1027, "This store does not support subscriptions.");
    public static final ErrorInfo ERR_OS_PAY_NOT_SUPPORT_SUBS = new ErrorInfo(-1028, "ONE store does not support subscriptions.");
    /**
     * -1030 and -1031 continue the OS pay errors past the -1020s, so the pay band spills into the
     * -1030s.
     */
    public static final ErrorInfo ERR_OS_SERVICE_DISCONNECTED = new ErrorInfo(-1030, "The ONE store service is disconnected.");
    public static final ErrorInfo ERR_OS_UNKNOWN_ERROR = new ErrorInfo(-1031, "ONE store unknown error.");

    // 三方框架
    public static final ErrorInfo ERR_AMZ_MISS_FRAME = new ErrorInfo(-1040, "The Amazon SDK is missing.");
    /**
     * In the -1040s, every MISS_FRAME constant reports a missing SDK. The exception is -1042,
     * which reports missing FB authorization rather than a missing library.
     */
    public static final ErrorInfo ERR_FB_MISS_FRAME = new ErrorInfo(-1041, "The Facebook SDK is missing.");
    public static final ErrorInfo ERR_FB_LOGIN_AUTHORIZED = new ErrorInfo(-1042, "No valid Facebook authorization.");
    public static final ErrorInfo ERR_GP_MISS_FRAME = new ErrorInfo(-1043, "The Google SDK is missing.");
    public static final ErrorInfo ERR_TW_MISS_FRAME = new ErrorInfo(-1044, "The Twitter SDK is missing.");
    public static final ErrorInfo ERR_WX_MISS_FRAME = new ErrorInfo(-1045, "The WeChat SDK is missing.");
    public static final ErrorInfo ERR_NV_MISS_FRAME = new ErrorInfo(-1046, "The Naver SDK is missing.");
    public static final ErrorInfo ERR_OS_MISS_FRAME = new ErrorInfo(-1047, "The ONE store SDK is missing.");

    // 分享
    public static final ErrorInfo ERR_SHARE_TYPE_UNSUPPORT = new ErrorInfo(-1050, "The share type is not supported.");
    /**
     * -1050 is the general unsupported share type. -1051 to -1053 are the same case narrowed to
     * FB, TW and WX.
     */
    public static final ErrorInfo ERR_FB_SHARE_TYPE_UNSUPPORT = new ErrorInfo(-1051, "The Facebook share type is not supported.");
    public static final ErrorInfo ERR_TW_SHARE_TYPE_UNSUPPORT = new ErrorInfo(-1052, "The Twitter share type is not supported.");
    public static final ErrorInfo ERR_WX_SHARE_TYPE_UNSUPPORT = new ErrorInfo(-1053, "The WeChat share type is not supported.");

    // Google
    public static final ErrorInfo ERR_GP_SERVICE_ODD = new ErrorInfo(-1060, "Google Play services are not available.");
    /**
     * The GP band splits in two: sign-in and services take -1060 to -1065, and billing takes -1066
     * to -1068.
     */
    public static final ErrorInfo ERR_GP_LOGIN_RESULT_NULL = new ErrorInfo(-1061, "The Google sign-in result is null.");
    public static final ErrorInfo ERR_GP_LOGIN_CURRENTLY_IN_PROGRESS = new ErrorInfo(-1062, "Google sign-in is already in progress.");
    public static final ErrorInfo ERR_GP_ONETAP_LOGIN_FAILE = new ErrorInfo(-1063, "Google one-tap sign-in failed.");
    public static final ErrorInfo ERR_GP_ONETAP_LOGIN_NOT_EXIST = new ErrorInfo(-1064, "No Google one-tap credential exists.");
    public static final ErrorInfo ERR_GP_ONETAP_LOGIN_UNKNOWN = new ErrorInfo(-1065, "Google one-tap sign-in unknown error.");
    public static final ErrorInfo ERR_GP_PAY_BILLINGCLIENT_NULL = new ErrorInfo(-1066, "The billing client is null.");
    public static final ErrorInfo ERR_GP_PAY_SUBS_ALREADY_EXISTS = new ErrorInfo(-1067, "The subscription already exists.");
    public static final ErrorInfo ERR_GP_PAY_SUBS_ALREADY_PAUSE = new ErrorInfo(-1068, "The subscription is paused.");

    // HMS / Samsung
    public static final ErrorInfo ERR_LOGIN_HMS_FAILE = new ErrorInfo(-1070, "HMS sign-in failed.");
    /**
     * HMS codes fill -1070 to -1075. The Samsung error sits alone at -1080, starting its own band.
     */
    public static final ErrorInfo ERR_PAY_HMS_CREATE_ORDER = new ErrorInfo(-1071, "HMS failed to create the order.");
    public static final ErrorInfo ERR_PAY_HMS_FAILE = new ErrorInfo(-1072, "HMS payment failed.");
    public static final ErrorInfo ERR_PAY_HMS_OTHER = new ErrorInfo(-1073, "HMS payment error.");
    public static final ErrorInfo ERR_PAY_HMS_OWNED = new ErrorInfo(-1074, "The HMS product is already owned.");
    public static final ErrorInfo ERR_PAY_HMS_NOT_SUPPORT_AREA = new ErrorInfo(-1075, "HMS payment is not supported in this area.");
    public static final ErrorInfo ERR_PAY_SAMSUNG_FAILE = new ErrorInfo(-1080, "Samsung payment failed.");
}
