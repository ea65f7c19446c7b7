/*
 * Wraps the Amazon SDKs for login, product queries and in-app purchases behind one lazily created
 * instance. Before it does any work, each entry point runs isClassRun, or isPayClassRun for
 * payments. These checks return false when no Amazon API key is configured or when the Amazon
 * classes cannot be loaded. In that case the entry point either returns quietly or reports
 * ERR_AMZ_MISS_FRAME through the callback. Login and logout first check GameConfig's web-login
 * flag and, when it is set, hand the work to WebLoginControl under the "amazon" name. The
 * unsent-order helpers keep one order ID per prefix, user and product in SharedPreferences.
 */
package com.welnemex.sdk.core.thirdparty.amazon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.ResponseReceiver;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.amazon.auth.AuthFlow;
import com.welnemex.sdk.core.thirdparty.amazon.iap.ProductQuery;
import com.welnemex.sdk.core.thirdparty.amazon.iap.ReceiverRegistry;
import com.welnemex.sdk.core.thirdparty.amazon.pay.PurchaseFlow;
import com.welnemex.sdk.core.thirdparty.amazon.pay.PurchaseListener;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class AmazonApi extends BaseThirdPartyApi {

    private static final String TAG = "AmazonApi";

    private static AmazonApi instance;

    private AmazonApi() {
    }

    /**
     * The unlocked null test skips synchronization once the instance exists. The second test
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static AmazonApi getInstance() {
        if (instance == null) {
            synchronized (AmazonApi.class) {
                if (instance == null) {
                    instance = new AmazonApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        super.init(false);

        // The stack frame is passed so a failed check can log the name of the method that was
        // blocked.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return;

        // The sandbox flag is logged after the general check but before the payment check, so it
        // still appears when only the payment classes are missing.
        CustomLog.showLogE(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        if (!isPayClassRun(Thread.currentThread().getStackTrace()[2]))
            return;

        {
            // Payment setup runs only when both checks pass. The listener is registered before
            // missed orders are recovered, and the reissue handler starts last.
            ReceiverRegistry.getInstance().registerListener(context);
            PurchaseListener.getInstance().recoverMissedOrders(context);
            RechargeControl.startOrderReissueHandler(context);
        }
    }

    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        // With web login enabled, the class check is skipped entirely and WebLoginControl handles
        // the whole flow.
        if (GameConfig.getLoginAmazonWebControl()) {
            WebLoginControl.quickLogin(activity, "amazon", callback);
            return;
        }

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_AMZ_MISS_FRAME);
            return;
        }

        BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
        // If the activity or callback is null, the call is only logged, and a non-null callback is
        // never invoked.
        if (activity != null && callback != null) {
            AuthFlow.getInstance().quickLogin(activity, callback);
        } else
            BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
    }

    /**
     * This follows the same path as quickLogin, but the web branch also passes TAG and the native
     * branch calls AuthFlow.startLogin.
     */
    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        if (GameConfig.getLoginAmazonWebControl()) {
            WebLoginControl.startLogin(activity, "amazon", TAG, callback);
            return;
        }

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_AMZ_MISS_FRAME);
            return;
        }

        BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
        if (activity != null && callback != null) {
            AuthFlow.getInstance().startLogin(activity, callback);
        } else
            BlackLog.showLogE(TAG, "startLogin() called with null arguments");
    }

    /**
     * Logout has no callback, so a failed class check returns without any signal to the caller.
     */
    public void logOut(Context context) {
        if (GameConfig.getLoginAmazonWebControl()) {
            WebLoginControl.logOut(context, "amazon");
            return;
        }

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG, "logOut()");
        AuthFlow.getInstance().logOut(context);
    }

    /**
     * 此方法需与对应Activity的方法，保持生命周期一致
     */
    public void onCreate(Activity activity) {
        // The Activity must forward its onCreate and onResume calls here so that AuthFlow follows
        // the same lifecycle.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG, "onCreate()");
        AuthFlow.getInstance().onCreate(activity);
    }

    public void onResume() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG, "onResume()");
        AuthFlow.getInstance().onResume();
    }


    public void queryInAppProducts(Activity activity, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
        new ProductQuery().queryProducts(activity, skuList, callback);
    }

    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            // no Amazon API key configured: Amazon features stay disabled
            if (TextUtils.isEmpty(GameConfig.getAmazonApiKey())) {
                BlackLog.showLogE(TAG, "isClassRun -> AmazonApi.getInstance()." + st.getMethodName() + "()");
                return false;
            }
            // Only the first extra class is forwarded to the base check, always together with
            // WorkflowActivity.
            if (classes != null && classes.length > 0 && classes[0] != null)
                return super.isClassRun(st, WorkflowActivity.class, classes[0]);
            return super.isClassRun(st, WorkflowActivity.class);
        } catch (NoClassDefFoundError called) {
            String log = called.toString();
            BlackLog.showLogW(TAG, log);
        } catch (Exception called) {
            String log = called.toString();
            BlackLog.showLogW(TAG, log);
        }
        return false;
    }

    public boolean isPayClassRun(StackTraceElement st) {
        boolean isRun = false;
        try {
            // This adds ResponseReceiver from the IAP library to the check, so payments also need
            // that library at runtime.
            isRun = isClassRun(st, ResponseReceiver.class);
        } catch (NoClassDefFoundError called) {
            String log = called.toString();
            BlackLog.showLogW(TAG, log);
        } catch (Exception called) {
            String log = called.toString();
            BlackLog.showLogW(TAG, log);
        }
        return isRun;
    }

    /**
     * 针对单个Sku，设置新的订单ID
     */
    public boolean saveCachedSdkOrderIdOfSkuFromCurrentUserId(Context context, String KEY_PREFIX, IabOrderInfo orderInfo) {
        //保存cacheKey
        //key:Sdk_Unsent_Order#KEY_PREFIX#userId#productId;  value:cacheOrderId
        String cacheKey = buildUnsentOrderKey(KEY_PREFIX, orderInfo.getUserId(), orderInfo.getProductId());
        String cacheOrderId = orderInfo.getOrderId();
        // An empty order ID stores nothing and returns false, and any ID saved earlier under the
        // same key stays in place.
        if (!TextUtils.isEmpty(cacheOrderId)) {
            SharedPreferencesControl.putString(context, cacheKey, cacheOrderId);
            return true;
        }
        return false;
    }

    private String buildUnsentOrderKey(String KEY_PREFIX, String userId, String productId) {
        // For example, prefix "amz", user "u1" and product "gem_100" give the key
        // "Sdk_Unsent_Order#amz#u1#gem_100". A null part becomes "null" through string
        // concatenation.
        return "Sdk_Unsent_Order#" + KEY_PREFIX + "#" + userId + "#" + productId;
    }

    /**
     * 根据userId与productId，得到之前订单ID
     */
    public String getCachedSdkOrderIdOfSkuFromCurrentUserId(Context context, String KEY_PREFIX, IabOrderInfo orderInfo) {
        // This uses the same key builder as the save method. It returns an empty string when
        // nothing has been saved for that prefix, user and product.
        return SharedPreferencesControl.getString(context, buildUnsentOrderKey(KEY_PREFIX, orderInfo.getUserId(), orderInfo.getProductId()), "");
    }

    public void startInAppBuy(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        if (!isPayClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_AMZ_MISS_FRAME);
            return;
        }

        // Each purchase gets a new PurchaseFlow, so no per-purchase state carries over between
        // calls.
        new PurchaseFlow().startPurchase(activity, orderInfo, callback);
    }
}
