/*
 * A lazily created singleton that routes the SDK's sign-in, product queries, in-app and
 * subscription payments, push token and activity lifecycle calls to the HMS helpers. Each public
 * entry first calls isClassRun with its caller's stack frame. When that check fails, the entry
 * returns quietly and no callback is invoked. onCreate initialises SignInHelper and starts a pass
 * that reissues unconsumed purchases. onActivityResult hands each result to both SignInHelper and
 * InAppPayHelper. Both payment entries start a purchase only after InAppPayHelper.checkEnv answers
 * true.
 */
package com.welnemex.sdk.core.thirdparty.hms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.hms.signin.SignInHelper;
import com.welnemex.sdk.core.thirdparty.hms.pay.InAppPayHelper;
import com.welnemex.sdk.core.thirdparty.hms.pay.OrderMissedRemedialer;
import com.welnemex.sdk.core.thirdparty.hms.pay.ProductType;
import com.welnemex.sdk.core.thirdparty.hms.pay.SkuDetailHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class HmsApi extends BaseThirdPartyApi {
    public static final String TAG = HmsApi.class.getSimpleName();
    private static HmsApi instance;

    private HmsApi() {
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each constructing one.
     */
    public static HmsApi getInstance() {
        if (null == instance) {
            synchronized (HmsApi.class) {
                if (null == instance) {
                    instance = new HmsApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        super.init();
        // Index 0 of the stack trace is getStackTrace itself and index 1 is this method, so index
        // 2 is the frame that called init; the same idiom is used by every entry below.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
    }

    /**
     * Checks that the HMS account, advertising identifier and IAP classes can be used, delegating
     * to the base check with the caller's frame; any failure reports false.
     */
    @Override
    public boolean isClassRun(StackTraceElement calledStackTraceElement, Class... otherClazzs) {
        try {
            Class[] clazzs = new Class[]{
                    AccountAuthService.class,
                    AccountAuthParams.class,
                    AdvertisingIdClient.class,
                    Iap.class};
            return super.isClassRun(calledStackTraceElement, clazzs);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    public void getProducts(Context context, ArrayList<String> skuIds, String skuType, ISDK.Callback<HashMap<String, String>> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        // The match ignores case, and any other type string is queried as a subscription; for
        // example "subs" or an unknown value both map to ProductType.SUB.
        if (skuType.equalsIgnoreCase("inapp")) {
            SkuDetailHelper.getProducts(context, skuIds, ProductType.CONSUME.getValue(), callback);
        } else {
            SkuDetailHelper.getProducts(context, skuIds, ProductType.SUB.getValue(), callback);
        }
    }

    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        SignInHelper.getInstance().signIn(activity, callback);
    }

    /**
     * Runs exactly the same sign-in flow as startLogin.
     */
    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        SignInHelper.getInstance().signIn(activity, callback);
    }

    public void startInAppPay(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        // checkEnv answers at once when the environment was already confirmed, otherwise later
        // from an HMS task or from the sign-in screen's result in onActivityResult.
        InAppPayHelper.getInstance().checkEnv(activity, (isSupport) -> {
            if (isSupport) {//支持
                InAppPayHelper.getInstance().startPurchase(activity, orderInfo, ProductType.CONSUME.getValue(), callback);
            } else {
                // The caller is told on the UI thread, and the same error is reported through
                // LogReportControl.
                activity.runOnUiThread(() -> {
                    callback.onError(SdkError.ERR_PAY_HMS_NOT_SUPPORT_AREA);
                    LogReportControl.reportPayError(activity, SdkError.ERR_PAY_HMS_NOT_SUPPORT_AREA);
                });
            }
        });
    }

    public void startSubsPay(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Same flow as startInAppPay, but the purchase is created with the subscription price
        // type.
        InAppPayHelper.getInstance().checkEnv(activity, (isSupport) -> {
            if (isSupport) {//支持
                InAppPayHelper.getInstance().startPurchase(activity, orderInfo, ProductType.SUB.getValue(), callback);
            } else {
                activity.runOnUiThread(() -> {
                    callback.onError(SdkError.ERR_PAY_HMS_NOT_SUPPORT_AREA);
                    LogReportControl.reportPayError(activity, SdkError.ERR_PAY_HMS_NOT_SUPPORT_AREA);
                });
            }
        });
    }

    public void logOut(Activity activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        SignInHelper.getInstance().signOut(activity);
    }

    private void cancelAuthorization() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        SignInHelper.getInstance().cancelAuthorization();
    }

    public void getPushToken(Context context, final ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // HmsInstanceId.getToken blocks, so it runs on a new worker thread; both callback paths
        // therefore run on that thread, not the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    //get token
                    String appId = GameConfig.getHmsAppId();
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    BlackLog.showLogI(TAG, "get token: " + token);
                    // A null or empty token falls through to the same error as an exception, so
                    // the caller receives exactly one of onSuccess or onError.
                    if (!TextUtils.isEmpty(token)) {
                        callback.onSuccess(token);
                        return;
                    }
                } catch (Exception e) {
                    BlackLog.showLogI(TAG, "get token failed, " + e);
                }
                callback.onError(new ErrorInfo(-1, "get token error"));
            }
        }.start();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Both helpers receive every result; InAppPayHelper acts only on its own request codes
        // 20002 and 20003.
        SignInHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        InAppPayHelper.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    public void onCreate(Activity activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // With a null activity neither sign-in setup nor any reissue runs.
        if (activity != null) {
            SignInHelper.getInstance().init(activity);
            //补发没消耗的支付订单
            OrderMissedRemedialer.remedyMissedOrders(activity);
            RechargeControl.startOrderReissueHandler(activity);
        }
    }
}
