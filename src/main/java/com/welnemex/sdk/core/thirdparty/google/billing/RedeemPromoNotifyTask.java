/*
 * Runs on the UI thread and forwards the prepared order info, together with the activity and
 * purchase held by the originating RedeemPromoCallback, to submitRedeemOrder.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.core.data.info.IabOrderInfo;

class RedeemPromoNotifyTask implements Runnable {

    final RedeemPromoLaunchTask launchTask;
    final IabOrderInfo iabOrderInfo;

    RedeemPromoNotifyTask(RedeemPromoLaunchTask launchTask,IabOrderInfo iabOrderInfo) {
        this.launchTask = launchTask;
        this.iabOrderInfo = iabOrderInfo;
    }

    @Override
    public void run() {
        RedeemPromoCallback callback = launchTask.callback;
        callback.submitRedeemOrder(callback.act, iabOrderInfo, callback.purchase);
    }
}
