/*
 * Reacts to the positive choice in the promo redemption prompt by redeeming one unconsumed promo
 * purchase. The choice starts a background thread running RedeemPromoLaunchTask, which builds the
 * order info and posts RedeemPromoNotifyTask to the UI thread. That task calls submitRedeemOrder,
 * which sends the order to the SDK server and, for non-subscription products, stores the amount
 * and consumes the purchase. The activity and purchase held here are shared by both tasks.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

class RedeemPromoCallback extends PromptDialog.ChoiceListener {

    private static final String TAG = "GPRedeemPromoHelper";

    final Activity act;
    final Purchase purchase;

    RedeemPromoCallback(Activity act, Purchase purchase) {
        this.act = act;
        this.purchase = purchase;
    }

    @Override
    public void onPositive(String skus) {
        // The SKU string passed from the dialog becomes the product id for the order. Building the
        // order info runs on a new thread, not on the dialog's callback thread.
        Thread thread = new Thread(new RedeemPromoLaunchTask(this, skus));
        thread.start();
    }

    /**
     * @des 补单
     */
    final void submitRedeemOrder(Activity act, IabOrderInfo iabOrderInfo, Purchase purchase) {

        // With any argument null the redemption is dropped with no log and no callback.
        if (act == null || iabOrderInfo == null || purchase == null) {
            return;
        }
        BlackLog.showLogI(TAG, "Redeem Promo start -> ", iabOrderInfo);

        // The server's success value is treated as the new order id; error and cancel are only
        // logged, so the purchase stays unconsumed and can be offered again.
        RechargeControl.submitSdkIabOrderTask(act, iabOrderInfo, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String info) {
                // Without an order id nothing is stored or consumed.
                if (TextUtils.isEmpty(info)) {
                    BlackLog.showLogE(TAG, "Redeem Promo submitGoogleIabOrder onSuccess -> TextUtils.isEmpty(orderId)");
                    return;
                }
                // Products whose id starts with "sub_" are left as they are: no order id, no
                // stored amount, no consume.
                if (iabOrderInfo.getProductId().startsWith("sub_")) {
                    //sub_ 开头的商品不做消耗。
                } else {
                    // The order id must be set first because the preference key is built from it,
                    // e.g. info "123" stores the money under "Sdk_Trade_Sn:123".
                    iabOrderInfo.setOrderId(info);
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                    PurchaseConsumeHelper.sendOrderWithConsume(act, purchase, iabOrderInfo, null);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                BlackLog.showLogE(TAG, "Redeem Promo submitGoogleIabOrder onError -> ", info);
            }

            @Override
            public void onCancel() {
                BlackLog.showLogE(TAG, "Redeem Promo submitGoogleIabOrder onCancel");
            }
        });
    }
}
