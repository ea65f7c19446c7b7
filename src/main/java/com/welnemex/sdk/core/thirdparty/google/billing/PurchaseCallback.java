/*
 * Adapts the consume-and-send result of a confirmed purchase to the helper's outcome methods,
 * reaching helper, activity and order through the owning handler's listener.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

class PurchaseCallback implements ISDK.Callback<IabOrderInfo> {
    final PurchaseResponseHandler parent;

    PurchaseCallback(PurchaseResponseHandler holder) {
        this.parent = holder;
    }

    @Override
    public void onCancel() {
        parent.listener.helper.onPayCancel(parent.listener.activity);
    }

    @Override
    public void onError(ErrorInfo error) {
        parent.listener.helper.onPayError(parent.listener.activity, error);
    }

    @Override
    public void onSuccess(IabOrderInfo iabOrderInfo) {
        // Reports the listener's original order, not the iabOrderInfo passed in.
        parent.listener.helper.onPaySuccess(parent.listener.activity, parent.listener.iabPayData);
    }
}
