/*
 * Builds the server endpoint URLs the SDK calls, each by appending a fixed query or path to a host
 * read from IConfig at call time, so a changed host applies to the next call. Most methods use the
 * API host; the online-status and click-login URLs use the log host, and the UGCoin terms fallback
 * uses the UGCoin host. Two query styles appear: a method parameter, and a ct/ac controller-action
 * pair. A few entries add an index.php prefix or a file path. The host string is used as is with
 * no separator inserted, so its trailing form decides the final URL. Only the two terms getters
 * consult GameConfig first.
 */
package com.welnemex.sdk.core.cache;

import android.text.TextUtils;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * @DESCRIPTION: 请求URL
 */
public class ApiUrls {

    /**
     * Unlike most getters here, this one puts index.php before the query, so a host ending in a
     * slash gives host + index.php?ct=app&ac=login_error_log; the other index.php entries follow
     * the same pattern.
     */
    public static String getLoginErrorLogUrl() {
        return IConfig.getApiHost() + "index.php?ct=app&ac=login_error_log";
    }

    public static String getPushCallbackTokenUrl() {
        return IConfig.getApiHost() + "?ct=push&ac=callback_token";
    }

    /**
     * Payment endpoints use the method=pay.* style; order, callback and product lookups for
     * one-off and subscription purchases differ only in the method value.
     */
    public static String getPayCallbackUrl() {
        return IConfig.getApiHost() + "?method=pay.callback";
    }

    public static String getGooglePayLogUrl() {
        return IConfig.getApiHost() + "?ct=paylog&ac=google";
    }

    public static String getPayErrorLogUrl() {
        return IConfig.getApiHost() + "index.php?ct=app&ac=pay_error_log";
    }

    public static String getGoogleOrderLogUrl() {
        return IConfig.getApiHost() + "?ct=paylog&ac=google_order";
    }

    /**
     * Subscription counterpart of the pay callback URL; only the method name differs.
     */
    public static String getSubCallbackUrl() {
        return IConfig.getApiHost() + "?method=pay.subCallback";
    }

    public static String getGoogleSubLogUrl() {
        return IConfig.getApiHost() + "?ct=paylog&ac=google_sub";
    }

    public static String getBindPhoneUrl() {
        return IConfig.getApiHost() + "?method=user.bindPhone";
    }

    public static String getSendCodeBindPhoneUrl() {
        return IConfig.getApiHost() + "?method=user.sendCodeBindPhone";
    }

    public static String getPayOrderUrl() {
        return IConfig.getApiHost() + "?method=pay.order";
    }

    public static String getFeedbackUrl() {
        return IConfig.getApiHost() + "?ct=problem&ac=feedback";
    }

    public static String getProductInfoUrl() {
        return IConfig.getApiHost() + "?ct=config&ac=getProductInfo";
    }

    public static String getPushTokenUrl() {
        return IConfig.getApiHost() + "?ct=push&ac=token";
    }

    public static String getOrderInfoUrl() {
        return IConfig.getApiHost() + "?method=pay.getOrderInfo";
    }

    public static String getProductInfoPayUrl() {
        return IConfig.getApiHost() + "?method=pay.product.getProductInfo";
    }

    public static String getSubOrderInfoUrl() {
        return IConfig.getApiHost() + "?method=pay.getSubOrderInfo";
    }

    public static String getSubProductInfoUrl() {
        return IConfig.getApiHost() + "?method=pay.product.getSubProductInfo";
    }

    public static String getRefreshTokenUrl() {
        return IConfig.getApiHost() + "?ct=index&ac=refreshToken";
    }

    public static String getRegisterUrl() {
        return IConfig.getApiHost() + "?method=user.register";
    }

    public static String getSendBindSafeMailUrl() {
        return IConfig.getApiHost() + "?method=user.send_bind_safemail";
    }

    public static String getSendCodeMailUrl() {
        return IConfig.getApiHost() + "?method=user.send_code_mail";
    }

    public static String getDownloadUrl() {
        // share_type=native is fixed in the URL, so this getter cannot give another share type.
        return IConfig.getApiHost() + "index.php?ct=game&ac=download&share_type=native";
    }

    public static String getBindRegisterUrl() {
        return IConfig.getApiHost() + "?method=user.bindRegister";
    }

    public static String getSubOrderUrl() {
        return IConfig.getApiHost() + "?method=pay.subOrder";
    }

    public static String getSubtermsUrl() {
        return IConfig.getApiHost() + "?ct=index&ac=subterms";
    }

    public static String getBindLoginUrl() {
        return IConfig.getApiHost() + "?method=user.bindLogin";
    }

    public static String getCitationRegisterUrl() {
        return IConfig.getApiHost() + "?method=user.citationRegister";
    }

    /**
     * 用户激活接口地址
     */
    public static String getActiveUrl() {
        return IConfig.getApiHost() + "?method=user.active";
    }

    /**
     * 三方游客绑定
     */
    public static String getThirdConnectGuestBindUrl() {
        // The method value is sent exactly as spelled here, and any edit to it changes the server
        // route called; the unbind getter below follows the same pattern.
        return IConfig.getApiHost() + "?method=user.thirdConnectGuestBund";
    }

    /**
     * 游客
     */
    public static String getAppGuestUrl() {
        return IConfig.getApiHost() + "?method=user.appGuest";
    }

    /**
     * 三方游客绑定状态
     */
    public static String getThirdConnectGuestStateUrl() {
        return IConfig.getApiHost() + "?method=user.thirdConnectGuestState";
    }

    /**
     * 验证邮箱验证码
     */
    public static String getCheckMailCodeUrl() {
        return IConfig.getApiHost() + "?method=user.checkMailCode";
    }

    /**
     * 解绑三方
     */
    public static String getThirdConnectGuestUnbindUrl() {
        return IConfig.getApiHost() + "?method=user.thirdConnectGuestUnbund";
    }

    /**
     * 修改密码
     */
    public static String getEditPasswordUrl() {
        return IConfig.getApiHost() + "?method=user.editPassword";
    }

    /**
     * 推广码登陆
     */
    public static String getCitationLoginUrl() {
        return IConfig.getApiHost() + "?method=user.citationLogin";
    }

    /**
     * 发送邮箱验证码
     */
    public static String getSendMailUrl() {
        return IConfig.getApiHost() + "?method=user.sendMail";
    }

    /**
     * 使用当前三方绑定游客信息登录 登录
     */
    public static String getThirdConnectGuestLoginUrl() {
        return IConfig.getApiHost() + "?method=user.thirdConnectGuestLoign";
    }

    /**
     * 清除日志数据接口
     */
    public static String getCleanLogDataUrl() {
        // Log cleanup goes through the Sdklog controller on the API host, not the log host used by
        // getOnlineUrl.
        return IConfig.getApiHost() + "?ct=Sdklog&ac=cleanLogData";
    }

    /**
     * 用户支付方式列表接口
     */
    @Deprecated
    public static String getPayListUrl() {
        // Still returns the pay_list URL despite being deprecated; getPaySpecialListUrl builds the
        // special-goods list on the same pay controller.
        return IConfig.getApiHost() + "?ct=pay&ac=pay_list";
    }

    /**
     * Adjust 安装事件
     */
    public static String getAdjustInstallUrl() {
        // Both Adjust endpoints share the AdjustConfig controller and differ only in the action:
        // event_install here, event_token in getAdjustTokenUrl.
        return IConfig.getApiHost() + "?ct=AdjustConfig&ac=event_install";
    }

    /**
     * 绑定游客
     */
    public static String getThirdBindGuestUrl() {
        return IConfig.getApiHost() + "?method=user.thirdBindGuest";
    }

    /**
     * Adjust 事件token
     */
    public static String getAdjustTokenUrl() {
        return IConfig.getApiHost() + "?ct=AdjustConfig&ac=event_token";
    }

    // ===================================================== ↓↓↓ API ↓↓↓
    // ▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽▽
    // ======================================================

    // 第三方登录
    public static String getThirdLoginUrl() {
        return IConfig.getApiHost() + "?method=user.thirdLogin";
    }

    /**
     * 广告渠道地址
     */
    public static String getAdvertChannelUrl() {
        // Same advert controller as getAdvertUrl, but with advert_type fixed to advert_channel;
        // getAdvertTypeUrl builds the open-ended form.
        return IConfig.getApiHost() + "?ct=advert&ac=advert&advert_type=advert_channel";
    }

    /**
     * 特殊商品支付列表接口
     */
    public static String getPaySpecialListUrl() {
        return IConfig.getApiHost() + "?ct=pay&ac=pay_special_list";
    }

    /**
     * 退出游戏返回图片等数据接口
     */
    public static String getExitResourcesUrl() {
        return IConfig.getApiHost() + "?ct=appAdvert&ac=getExitResources";
    }

    /**
     * UGCoin 服务条款地址
     */
    public static String getUGCoinServiceTermUrl() {
        // A terms URL configured in GameConfig wins; the UGCoin host fallback is built only when
        // that value is null or empty, which TextUtils.isEmpty treats alike.
        String subtermsUrl = GameConfig.getUGCoinServiceTerm();
        if (TextUtils.isEmpty(subtermsUrl)) {
            subtermsUrl = IConfig.getUGCoinHost() + "?ct=terms";
        }
        return subtermsUrl;
    }

    /**
     * 登陆方式
     */
    public static String getLoginTypeUrl() {
        return IConfig.getApiHost() + "?ct=config&ac=loginType";
    }

    /**
     * UID登录
     */
    public static String getLoginUidUrl() {
        return IConfig.getApiHost() + "?method=user.loginUID";
    }

    /**
     * 公告
     */
    public static String getNoticeUrl() {
        return IConfig.getApiHost() + "?ct=config&ac=notice";
    }

    /**
     * 用户协议地址
     */
    public static String getUserServiceTermUrl() {
        // Same fallback rule as the UGCoin terms: use the GameConfig value when it is non-empty,
        // otherwise the API host plus index.php?ct=index&ac=terms.
        String subtermsUrl = GameConfig.getUserServiceTerm();
        if (TextUtils.isEmpty(subtermsUrl)) {
            subtermsUrl = IConfig.getApiHost() + "index.php?ct=index&ac=terms";
        }
        return subtermsUrl;
    }

    /**
     * 第三方地址配置
     */
    public static String getThirdUrl() {
        return IConfig.getApiHost() + "?ct=config&ac=getThirdUrl";
    }

    /**
     * 拉取商品数据
     */
    public static String getProductDataUrl() {
        return IConfig.getApiHost() + "?ct=pay&ac=getProductData";
    }

    /**
     * 翻译
     */
    public static String getTranslateUrl() {
        return IConfig.getApiHost() + "?ct=Translate&ac=translate";
    }

    // --------------------------------------- 订阅--S -------------------------------------

    // 列表接口
    public static String getSubGoogleProductUrl() {
        // Unlike the query-style entries, this appends a file path, so the host must end where a
        // path can follow, e.g. host/ + sub/google/product.php.
        return IConfig.getApiHost() + "sub/google/product.php";
    }
    // --------------------------------------- 订阅-E --------------------------------------

    // =====================================================
    // ▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲
    // ↑↑↑ API ↑↑↑ ================================ END

    public static String getUserInitUrl() {
        return IConfig.getApiHost() + "?method=user.init";
    }

    public static String getConfigInitUrl() {
        return IConfig.getApiHost() + "index.php?ct=config&ac=init";
    }

    public static String getAdvertUrl() {
        return IConfig.getApiHost() + "?ct=advert&ac=advert&advert_type=advert";
    }

    public static String getAdvertTypeUrl() {
        // Ends with advert_type= and no value, so the caller appends the type; appending advert
        // gives the same URL as getAdvertUrl.
        return IConfig.getApiHost() + "?ct=advert&ac=advert&advert_type=";
    }

    /**
     * google日志
     */
    public static String getGoogleLogUrl() {
        return IConfig.getApiHost() + "?ct=Sdklog&ac=google";
    }

    public static String getRecordAndroidLogUrl() {
        return IConfig.getApiHost() + "?ct=RecordScreen&ac=record_android_log";
    }

    public static String getGuibinUrl() {
        return IConfig.getApiHost() + "?ct=Config&ac=guibin";
    }

    public static String getUserMethodPrefixUrl() {
        // Prefix only: callers append the method name, e.g. appending login gives the same URL as
        // getLoginUrl.
        return IConfig.getApiHost() + "?method=user.";
    }

    public static String getOnlineUrl() {
        // Uses the log host instead of the API host, so online-status reports go wherever IConfig
        // points log traffic.
        return IConfig.getApiLogHost() + "?ct=UserOnline&ac=android_online";
    }

    public static String getLoginUrl() {
        return IConfig.getApiHost() + "?method=user.login";
    }

    public static String getClickLoginUrl() {
        // Also on the log host, like getOnlineUrl; its ct=user controller is separate from the
        // method=user.* endpoints on the API host.
        return IConfig.getApiLogHost() + "?ct=user&ac=click_login";
    }
}
