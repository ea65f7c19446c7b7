/*
 * Runs off the UI thread after the player accepts a promo redemption. It builds the order info for
 * the chosen product id, then passes it to the UI thread as a RedeemPromoNotifyTask that submits
 * the order.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;

class RedeemPromoLaunchTask implements Runnable {

    private static final String TAG = "GPRedeemPromoHelper";

    final RedeemPromoCallback callback;
    final String productId;

    RedeemPromoLaunchTask(RedeemPromoCallback callback, String productId) {
        this.callback = callback;
        this.productId = productId;
    }

    @Override
    public void run() {
        BlackLog.showLogW(TAG, "Redeem Promo onPositive" + " ~");
        // Building the order info happens on this worker thread, which is why the task exists
        // separately from the dialog callback.
        IabOrderInfo iabOrderInfo = RechargeControl
                .makeIabOrderInfo(productId);
        // With no order info the redemption ends here, and the player gets no feedback beyond the
        // log.
        if (iabOrderInfo == null) {
            BlackLog.showLogW(TAG, "Redeem Promo Fail IabOrderInfo = null ~");
            return;
        }
        BlackLog.showLogI(TAG, "Redeem Promo " + "start notity and consume -> " + iabOrderInfo.toString());
        // Submission is posted to the callback's activity UI thread so that RechargeControl and
        // the consume step start there.
        callback.act.runOnUiThread(new RedeemPromoNotifyTask(this, iabOrderInfo));
    }
}
