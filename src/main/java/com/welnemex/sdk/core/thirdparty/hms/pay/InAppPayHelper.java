/*
 * Runs HMS in-app purchases one order at a time. checkEnv confirms that the IAP environment is
 * ready, and it can prompt the user to sign in first. startPurchase creates a purchase intent, and
 * the outcome of the payment screen returns through handleActivityResult. A paid item is reported
 * through PurchaseFlow and is consumed only after that call succeeds; an item the user already
 * owns triggers OrderMissedRemedialer. The singleton keeps the pending order, its callback and a
 * paying flag, and every end of an attempt passes through a dispatch method that clears the flag
 * and notifies the caller on the UI thread.
 */
package com.welnemex.sdk.core.thirdparty.hms.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.Toast;

import com.ixbevia.tools.log.BlackLog;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.hms.callback.BooleanResultCallback;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPayHelper {
    private static final String TAG = "HMInAppHelper";
    private static InAppPayHelper instance;
    /**
     * The latest checkEnv callback, kept so the task listeners and the sign-in result in
     * handleActivityResult can answer it; a newer checkEnv call replaces it.
     */
    private BooleanResultCallback envCallback;
    /**
     * True from startPurchase until a dispatch method runs; while it is set, further startPurchase
     * calls return without any callback.
     */
    private boolean paying;
    /**
     * The order of the purchase in flight; it is read when the result arrives and stays set after
     * the attempt ends.
     */
    private IabOrderInfo currentOrder;
    private ISDK.Callback<String> payCallback;
    /**
     * Static, so once the environment has been confirmed, every later checkEnv in the process
     * answers true without querying HMS.
     */
    private static boolean envReady;

    private InAppPayHelper() {
    }

    public static InAppPayHelper getInstance() {
        if (null == instance) {
            synchronized (InAppPayHelper.class) {
                if (null == instance) {
                    instance = new InAppPayHelper();
                }
            }
        }
        return instance;
    }

    public void checkEnv(Activity activity, BooleanResultCallback callback) {
        // Stored before the query so the listeners and a later handleActivityResult report to the
        // most recent caller.
        this.envCallback = callback;
        if (envReady) {
            callback.results(true);
            return;
        }
        IapClient mClient = Iap.getIapClient(activity);
        Task<IsEnvReadyResult> task = mClient.isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // Obtain the execution result.
                BlackLog.showLogI(TAG, "carrierId:" + result.getCarrierId());
                if (envCallback != null) {
                    envReady = true;
                    envCallback.results(true);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BlackLog.showLogI(TAG, "support Exception:" + e.toString());
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    // Status instance.
                    Status status = apiException.getStatus();
                    BlackLog.showLogI(TAG, "support Exception status:" + status);
                    // When the account is not signed in, the HMS sign-in screen is launched with
                    // REQUEST_CODE_SUPPORT and the method returns; the answer then comes from
                    // handleActivityResult. If the launch throws, control falls through to report
                    // false.
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        // Let the user sign in; the result comes back in onActivityResult().
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, REQUEST_CODE_SUPPORT);
                                BlackLog.showLogE(TAG, "hasResolution not null");
                                return;
                            } catch (IntentSender.SendIntentException exp) {
                                BlackLog.showLogE(TAG, exp.toString());
                            }
                        } else {
                            BlackLog.showLogE(TAG, "hasResolution null");
                        }
                    } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        BlackLog.showLogE(TAG, "hasResolution ORDER_ACCOUNT_AREA_NOT_SUPPORTED");
                    } else if (status.getStatusCode() == 907135001) {
                        BlackLog.showLogE(TAG, "hasResolution :" + status.getStatusCode());
                        Toast.makeText(activity, "please update HMS Core", Toast.LENGTH_LONG).show();
                    }
                }
                // Every failure that did not launch a sign-in screen ends here with false.
                if (envCallback != null) {
                    envCallback.results(false);
                }
            }
        });
    }

    /**
     * These codes let handleActivityResult tell the sign-in resolution apart from the payment
     * screen.
     */
    private static final int REQUEST_CODE_SUPPORT = 20002;
    private static final int REQUEST_CODE_PURCHASE = 20003;

    public void startPurchase(Activity activity, IabOrderInfo orderInfo, int productTypes, ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "startInPay");
        // A second purchase while one is in flight is dropped, and its callback is never called.
        if (paying) {
            return;
        }
        this.paying = true;
        this.payCallback = callback;
        this.currentOrder = orderInfo;

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(orderInfo.getProductId());
        // IapClient.PriceType: 0: consumable product; 1: non-consumable product; 2: auto-renewable product
        req.setPriceType(productTypes);
        req.setReservedInfor(orderInfo.getExtData());
        // The SDK order id is sent as the developer payload; OrderMissedRemedialer reads it back
        // to match reissued purchases to their orders.
        req.setDeveloperPayload(orderInfo.getOrderId());
        IapClient mClient = Iap.getIapClient(activity);
        Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(req);
        // Each listener ends the attempt through a dispatch method, except when the payment screen
        // opens, in which case handleActivityResult finishes it.
        task.addOnSuccessListener(result -> handleCreateOrderResult(activity, result))
                .addOnFailureListener(e -> handleCreateOrderFailure(activity, e))
                .addOnCanceledListener(() -> handleCancel(activity));
    }

    private void handleCancel(Activity activity) {
        BlackLog.showLogI("onCanceled");
        dispatchCancel(activity);
    }

    private void handleCreateOrderResult(Activity activity, PurchaseIntentResult result) {
        BlackLog.showLogI(TAG, "create order onSuccess");
        Status status = result.getStatus();
        // The resolution here is the HMS payment screen; without one the order cannot go on and
        // fails with ERR_PAY_HMS_CREATE_ORDER.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, REQUEST_CODE_PURCHASE);
            } catch (IntentSender.SendIntentException e) {
                BlackLog.showLogE(e.getMessage());
                dispatchError(activity, new ErrorInfo(SdkError.ERR_PAY_HMS_CREATE_ORDER.getState(), e.getMessage()));
            }
        } else {
            dispatchError(activity, SdkError.ERR_PAY_HMS_CREATE_ORDER);
        }
    }

    private void handleCreateOrderFailure(Activity activity, Exception e) {
        BlackLog.showLogI(TAG, "onFailure " + e.toString());
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            int returnCode = apiException.getStatusCode();
            // The HMS status code and message are passed on unchanged as the ErrorInfo.
            dispatchError(activity, new ErrorInfo(returnCode, apiException.getMessage()));
        } else {
            dispatchError(activity, SdkError.ERR_PAY_HMS_OTHER);
        }
    }

    /**
     * 消耗一次性的订单HMS
     */
    public void consumePurchase(Activity activity, String inAppPurchaseData) {
        // If the purchase JSON cannot be parsed, the request is still sent with an empty token;
        // the outcome is only logged and never reaches a payment callback.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
            BlackLog.showLogI(TAG, e.toString());
        }
        req.setPurchaseToken(purchaseToken);

        IapClient mClient = Iap.getIapClient(activity);
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(InAppPayHelper::logConsumeSuccess)
                .addOnFailureListener(InAppPayHelper::logConsumeFailure);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BlackLog.showLogE(TAG, "onActivityResult ");
        if (requestCode == REQUEST_CODE_SUPPORT) {
            BlackLog.showLogE(TAG, "onActivityResult REQUEST_CODE_SUPPORT");
            if (data != null) {
                int responseCode = IapClientHelper.parseRespCodeFromIntent(data);
                BlackLog.showLogE(TAG, "onActivityResult resultCode:" + resultCode);
                String carrierId = IapClientHelper.parseCarrierIdFromIntent(data);
                // A successful sign-in marks the environment ready for later checks and answers
                // the pending check with true.
                if (responseCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                    envReady = true;
                    envCallback.results(true);
                    return;
                }
            } else {
                BlackLog.showLogE(TAG, "onActivityResult data null ");
                Toast.makeText(activity, "请更新HMS Core", Toast.LENGTH_LONG).show();
            }
            // Missing data or any other response code answers the pending check with false.
            if (envCallback != null) {
                envCallback.results(false);
            }
        } else if (requestCode == REQUEST_CODE_PURCHASE) {
            // A payment screen that returns no data counts as a failed payment.
            if (data == null) {
                BlackLog.showLogE(TAG, "data is null");
                dispatchError(activity, SdkError.ERR_PAY_HMS_FAILE);
                return;
            }
            IapClient mClient = Iap.getIapClient(activity);
            PurchaseResultInfo purchaseResultInfo = mClient.parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    // Send the payment result to the server, then consume the purchase.
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                    BlackLog.showLogI(TAG, "inAppPurchaseData:" + inAppPurchaseData);
                    BlackLog.showLogI(TAG, "inAppPurchaseDataSignature:" + inAppPurchaseDataSignature);
                    // The caller is told of success, and the item is consumed, only after this
                    // report succeeds. On an error or cancel the item stays owned, so a later
                    // remedy pass can report it again.
                    PurchaseFlow.sendPayResult(activity, inAppPurchaseData, inAppPurchaseDataSignature, currentOrder, new ISDK.Callback<IabOrderInfo>() {
                        @Override
                        public void onSuccess(IabOrderInfo iabOrderInfo) {
                            InAppPayHelper.this.dispatchSuccess(activity);
                            InAppPayHelper.this.consumePurchase(activity, inAppPurchaseData);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            InAppPayHelper.this.dispatchError(activity, errorInfo);
                        }

                        @Override
                        public void onCancel() {
                            InAppPayHelper.this.dispatchCancel(activity);
                        }
                    });
                    break;
                // The product is still owned from an earlier unconsumed purchase: this attempt
                // fails, and a remedy pass is started to report and consume that purchase.
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    BlackLog.showLogI(TAG, "inAppPurchaseData alert exist:");
                    dispatchError(activity, SdkError.ERR_PAY_HMS_OWNED);
                    OrderMissedRemedialer.remedyMissedOrders(activity);
                    break;
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    dispatchCancel(activity);
                    break;
                default:
                    BlackLog.showLogI(TAG, "inAppPurchaseData faile:" + purchaseResultInfo.getReturnCode());
                    dispatchError(activity, SdkError.ERR_PAY_HMS_FAILE);
                    break;
            }
        }
    }

    private static void logConsumeSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
        BlackLog.showLogI(TAG, "consumePurchase success");
    }

    private static void logConsumeFailure(Exception e) {
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            int returnCode = apiException.getStatusCode();
            BlackLog.showLogI(TAG, "consumePurchase Exception returnCode :" + returnCode + "  msg:" + e.toString());
        } else {
            BlackLog.showLogI(TAG, "consumePurchase:" + e.toString());
        }
    }

    /**
     * The callback is posted to the UI thread, but paying is cleared right away on the calling
     * thread, so a new purchase may start before this callback has run; the other two dispatch
     * methods work the same way.
     */
    void dispatchCancel(Activity activity) {
        activity.runOnUiThread(() -> {
            notifyCancel();
        });
        this.paying = false;
    }

    void dispatchSuccess(Activity activity) {
        activity.runOnUiThread(() -> {
            notifySuccess();
        });
        this.paying = false;
    }

    void dispatchError(Activity activity, ErrorInfo errorInfo) {
        activity.runOnUiThread(() -> {
            notifyError(errorInfo, activity);
        });
        this.paying = false;
    }

    private void notifyCancel() {
        BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
        if (payCallback != null) {
            payCallback.onCancel();
        }
    }

    private void notifyError(ErrorInfo data, Activity activity) {
        // A null ErrorInfo is neither delivered to the caller nor reported.
        if (data != null) {
            BlackLog.showLogE(TAG, "onError() State:" + data.getState() + " Msg:" + data.getMsg());
            if (payCallback != null) {
                payCallback.onError(data);
            }
            LogReportControl.reportPayError(activity, data);
        }
    }

    private void notifySuccess() {
        BlackLog.showLogD(TAG, "onSuccess() Sku:" + (currentOrder != null ? currentOrder.getProductId() : ""));
        // Waits one second before reporting; because dispatchSuccess posts this method to the UI
        // thread, the wait happens on that thread.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (payCallback != null) {
            // The payload is a JSON string with pay_type and, when an order is known, its trade
            // serial, extra data, store product id and goods id; a JSONException keeps the keys
            // already put.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pay_type", "google");
                if (currentOrder != null) {
                    jsonObject.put("cp_trade_sn", currentOrder.getCpTradeSn());
                    jsonObject.put("ext_data", currentOrder.getExtData());
                    jsonObject.put("third_goods_id", currentOrder.getProductId());
                    jsonObject.put("goods_id", currentOrder.getGoodsId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payCallback.onSuccess(jsonObject.toString());
        }
    }
}
