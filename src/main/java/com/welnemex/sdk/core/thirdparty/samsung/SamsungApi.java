/*
 * Singleton front for the Samsung in-app purchase library that passes product queries, in-app
 * payments and consumption to separate helpers. Each public entry point is gated by isClassRun,
 * which checks the Samsung IapHelper and HelperDefine classes and returns false instead of
 * throwing when they cannot be loaded, so the call then does nothing. init must run first: it
 * creates the shared iapHelper in production mode, runs missed-order recovery and starts the
 * order-reissue handler.
 */
package com.welnemex.sdk.core.thirdparty.samsung;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.samsung.iap.SamsungMissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.samsung.iap.SamsungPaymentHelper;
import com.welnemex.sdk.core.thirdparty.samsung.iap.SamsungSkuDetailHelper;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

public class SamsungApi extends BaseThirdPartyApi {
    private static SamsungApi instance;
    public static final String TAG = "SamsungApi";
    /**
     * Set only by init; consumePurchasedItems calls through it, so init must have succeeded before
     * any consumption.
     */
    private IapHelper iapHelper = null;

    private SamsungApi() {
    }

    /**
     * Lazy creation under a class lock, with a second null check so two racing first calls still
     * build only one instance.
     */
    public static SamsungApi getInstance() {
        if (instance == null) {
            synchronized (SamsungApi.class) {
                if (instance == null) {
                    instance = new SamsungApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        super.init();
        // The class list passed here is ignored; the override below always checks the Samsung
        // classes itself.
        if (isClassRun(Thread.currentThread().getStackTrace()[2], new Class[0])) {
            this.iapHelper = IapHelper.getInstance(context.getApplicationContext());
            this.iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
            SamsungMissedOrderRemedialer.remedy(context);
            RechargeControl.startOrderReissueHandler(context);
        }
    }

    public void getProducts(Activity activity, ArrayList<String> productIdsList, String productType, ISDK.Callback<HashMap<String, String>> callback) {
        if (isClassRun(Thread.currentThread().getStackTrace()[2], new Class[0])) {
            BlackLog.showLogI(TAG, "getProducts");
            // A new helper is built for each call, so one query shares no state with the next.
            new SamsungSkuDetailHelper(activity).querySkuDetails(activity, productIdsList, productType, callback);
        }
    }

    public void startInAppPay(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        if (isClassRun(Thread.currentThread().getStackTrace()[2], new Class[0])) {
            BlackLog.showLogI(TAG, "startInAppPay");
            // As with product queries, each payment gets its own helper object.
            new SamsungPaymentHelper(activity).startPayment(activity, orderInfo, callback);
        }
    }

    public void startSubsPay(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        // Subscriptions are refused for Samsung: when the library is present, a non-null callback
        // always gets ERR_PAY_SAMSUNG_FAILE.
        if (isClassRun(Thread.currentThread().getStackTrace()[2], new Class[0]) && callback != null) {
            callback.onError(SdkError.ERR_PAY_SAMSUNG_FAILE);
        }
    }

    @Override // com.welnemex.sdk.core.base.BaseThirdPartyApi
    public boolean isClassRun(StackTraceElement currentThread, Class... noClassList) {
        try {
            // Loading failures such as NoClassDefFoundError and any other exception are logged and
            // read as the library being unavailable.
            return super.isClassRun(currentThread, IapHelper.class, HelperDefine.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    public void consumePurchasedItems(String purchaseId, final RechargeControl.ConsumeListener consumeListener) {
        if (isClassRun(Thread.currentThread().getStackTrace()[2], new Class[0])) {
            this.iapHelper.consumePurchasedItems(purchaseId, (errorVo, arrayList) -> onItemsConsumed(consumeListener, errorVo, arrayList));
        }
    }

    /**
     * The listener is resumed whatever the error code; the code is only written to the log.
     */
    private static void onItemsConsumed(RechargeControl.ConsumeListener consumeListener, ErrorVo errorVo, ArrayList list) {
        BlackLog.showLogI(TAG, "consumePurchasedItems:" + errorVo.getErrorCode());
        if (consumeListener != null) {
            consumeListener.resume();
        }
    }
}
