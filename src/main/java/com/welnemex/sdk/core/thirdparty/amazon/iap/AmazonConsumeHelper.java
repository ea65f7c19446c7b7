package com.welnemex.sdk.core.thirdparty.amazon.iap;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;

/**
 * Tells Amazon that a consumable receipt has been delivered.
 */
public class AmazonConsumeHelper {

    private static final String TAG = "AZConsumeHelper";

    /**
     * The listener is always resumed, also when the fulfilment call fails, so the order flow never
     * waits on it.
     */
    public static void consumeReceiptWithListener(Receipt receipt, RechargeControl.ConsumeListener consumeListener) {
        try {
            if (receipt != null) {
                BlackLog.showLogD(TAG, "notifyFulfillment -> receiptId:" + receipt.getReceiptId() + " sku:" + receipt.getSku());
                // A null receipt skips this call but still resumes the listener.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            }
        } catch (NoClassDefFoundError | Exception e) {
            // NoClassDefFoundError is an Error, not an Exception. It is caught for builds without
            // the Amazon IAP classes.
            BlackLog.showLogW(TAG, e.toString());
        }
        if (consumeListener != null) {
            consumeListener.resume();
        }
    }
}
