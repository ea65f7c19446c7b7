// Stand-in for Amazon Appstore IAP (com.amazon.device.iap): the receiver the Appstore answers through; here answers come straight from PurchasingService.
package com.amazon.device.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ResponseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
