/*
 * Runs one Samsung in-app purchase at a time and reports its result to the caller. startPayment
 * stores the activity, order and callback in fields and starts the Samsung payment.
 * handlePurchaseResult passes a successful purchase to SamsungOrderProcessor.sendOrder and turns
 * any other result into an error. The notify methods post delivery to the activity's UI thread and
 * clear the paying flag, which lets the next startPayment through.
 */
package com.welnemex.sdk.core.thirdparty.samsung.iap;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPaymentHelper {

    private final String tag = "SamsungInAppHelper";
    private IapHelper iapHelper = null;

    //回调接口
    private ISDK.Callback<String> resultCallback;
    //是否正在支付的标志
    private boolean paying;

    //当前的支付订单对象
    private IabOrderInfo orderInfo;
    //当前的支付Activity
    private Activity payActivity;

    public SamsungPaymentHelper(Context context){
        iapHelper = IapHelper.getInstance(context.getApplicationContext());
    }

    /**
     * A call made while a payment is in progress returns at once, without calling its callback.
     */
    public void startPayment(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback){
        //判断当前是否正在支付，若正在支付则禁止在发送支付请求
        if(paying){
            return ;
        }
        paying = true;
        //保存当前的支付activity、订单信息结构以及回调接口
        this.payActivity = activity;
        this.resultCallback = callback;
        // These fields serve the one payment in progress; the result handlers read them later.
        this.orderInfo = orderInfo;
        //发送对应的支付请求
        iapHelper.startPayment(orderInfo.getProductId(),
                orderInfo.getOrderId(), this::handlePurchaseResult
        );
    }

    private void handlePurchaseResult(ErrorVo errorVo, PurchaseVo purchaseVo) {
        BlackLog.showLogI(tag, "purchaseVo:" + purchaseVo + "  errorVo code:" + errorVo.getErrorCode() + "  errorVo:" + errorVo.getExtraString());
        // Success needs error code 0 and a non-null purchase. For example, code 1 becomes
        // ErrorInfo(1, "Pay for failure") at the else branch.
        if ((errorVo.getErrorCode() == 0) && (purchaseVo != null)) {
            BlackLog.showLogI(tag, "getOrderId:" + purchaseVo.getOrderId());
            BlackLog.showLogI(tag, "getJsonString:" + purchaseVo.getJsonString());
            BlackLog.showLogI(tag, "getPassThroughParam:" + purchaseVo.getPassThroughParam());
            BlackLog.showLogI(tag, "getPaymentId:" + purchaseVo.getPaymentId());
            BlackLog.showLogI(tag, "getPurchaseDate:" + purchaseVo.getPurchaseDate());
            BlackLog.showLogI(tag, "getPurchaseId:" + purchaseVo.getPurchaseId());
            BlackLog.showLogI(tag, "getUdpSignature:" + purchaseVo.getUdpSignature());
            BlackLog.showLogI(tag, "getVerifyUrl:" + purchaseVo.getVerifyUrl());
            BlackLog.showLogI(tag, "getItemId:" + purchaseVo.getItemId());

            // The purchase id is passed as the signature argument, and the server flow's success,
            // cancel and error are each mapped onto the matching notify method.
            SamsungOrderProcessor.sendOrder(payActivity, purchaseVo.getJsonString(), purchaseVo.getPurchaseId(), orderInfo, new ISDK.Callback<IabOrderInfo>() {
                @Override
                public void onSuccess(IabOrderInfo orderInfo) {
                    notifySuccess(payActivity);
                }

                @Override
                public void onCancel() {
                    notifyCancel(payActivity);
                }

                @Override
                public void onError(ErrorInfo error) {
                    notifyError(payActivity, error);
                }
            });
        } else {
            notifyError(payActivity, new ErrorInfo(errorVo.getErrorCode(), "Pay for failure"));
        }
    }

    void notifySuccess(Activity activity) {
        activity.runOnUiThread(this::deliverSuccess);
        // paying is cleared on the calling thread, which can happen before the posted delivery
        // runs on the UI thread.
        paying = false;
    }

    /**
     * Waits 1000 ms on the UI thread and then builds the result JSON. pay_type is always "google";
     * when orderInfo is null the JSON holds only pay_type.
     */
    private void deliverSuccess() {
        BlackLog.showLogD(tag, "onSuccess() Sku:" + (orderInfo != null ? orderInfo.getProductId() : ""));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (resultCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pay_type", "google");
                if(orderInfo != null){
                    jsonObject.put("cp_trade_sn", orderInfo.getCpTradeSn());
                    jsonObject.put("ext_data", orderInfo.getExtData());
                    jsonObject.put("third_goods_id", orderInfo.getProductId());
                    jsonObject.put("goods_id", orderInfo.getGoodsId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultCallback.onSuccess(jsonObject.toString());
        }
    }

    void notifyCancel(Activity activity) {
        activity.runOnUiThread(this::deliverCancel);
        paying = false;
    }

    /**
     * Only logs the thread id and forwards the cancel; nothing is reported.
     */
    private void deliverCancel() {
        BlackLog.showLogW(tag, "onCancel() called in thread " + Thread.currentThread().getId());
        if (resultCallback != null) {
            resultCallback.onCancel();
        }
    }

    void notifyError(Activity activity, ErrorInfo error) {
        activity.runOnUiThread(()-> deliverError(error, activity));
        paying = false;
    }

    private void deliverError(ErrorInfo error, Activity activity) {
        // A null error delivers nothing: the callback is not called and no log is reported.
        if (error != null) {
            BlackLog.showLogE(tag, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
            if (resultCallback != null) {
                resultCallback.onError(error);
            }
            //上报错误日志
            LogReportControl.reportPayError(activity, error);
        }
    }

}
