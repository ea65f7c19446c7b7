/*
 * Recovers Amazon purchases that did not finish. recoverMissedOrders adds an adapter to
 * ReceiverRegistry under its own tag, then requests purchase updates, and each successful page of
 * receipts is handed to AmazonReceiptVerifier along with a result database. The single instance is
 * shared through getInstance, and responses arrive only once ReceiverRegistry.registerListener has
 * run.
 */
package com.welnemex.sdk.core.thirdparty.amazon.pay;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.thirdparty.amazon.iap.PurchaseListenerAdapter;
import com.welnemex.sdk.core.thirdparty.amazon.iap.ReceiverRegistry;

import java.util.List;

public class PurchaseListener {

    private static final String TAG = "AZOrderMissedRemedialer";
    private static PurchaseListener instance;

    private PurchaseListener() {

    }

    public static PurchaseListener getInstance() {
        if (instance == null) {
            synchronized (PurchaseListener.class) {
                if (instance == null) {
                    instance = new PurchaseListener();
                }
            }
        }
        return instance;
    }

    public void recoverMissedOrders(final Context ctx) {
        // The tag differs from PurchaseFlow's, so both adapters stay registered and both receive
        // every updates response, including pages the other one requested. Calling this again
        // replaces the adapter under the same tag.
        ReceiverRegistry.getInstance().addListener(TAG, new PurchaseListenerAdapter() {
            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
                final PurchaseUpdatesResponse.RequestStatus purchaseUpdatesResponseStatus = purchaseUpdatesResponse.getRequestStatus();
                final UserData userData = purchaseUpdatesResponse.getUserData();
                final String amazonUserId = userData.getUserId();
                final String logInfo = "onPurchaseUpdatesResponse -> requestId:" + purchaseUpdatesResponse.getRequestId()
                        + " purchaseUpdatesResponseStatus:" + purchaseUpdatesResponseStatus
                        + " AmazonUserId:" + amazonUserId;
                BlackLog.showLogD(TAG, logInfo);

                // Statuses other than SUCCESSFUL are ignored.
                switch (purchaseUpdatesResponseStatus) {
                    case SUCCESSFUL:

                        final List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
                        // Every non-null receipt goes to recoverReceipt, canceled ones included;
                        // one database helper is created per page and shared by that page's
                        // receipts.
                        if (receipts != null && receipts.size() > 0) {
                            AmazonPayResultDb db = new AmazonPayResultDb(ctx);
                            for (Receipt receipt : receipts) {
                                if (receipt == null) {
                                    continue;
                                }
                                AmazonReceiptVerifier.recoverReceipt(ctx, receipt, userData, db);
                            }
                            // The next page comes back to this same adapter, so recovery goes on
                            // until hasMore is false.
                            if (purchaseUpdatesResponse.hasMore()) {
                                PurchasingService.getPurchaseUpdates(false);
                            }
                        }


                        break;
                }

            }

        });
        // The adapter is added before this request so that its response is not missed.
        PurchasingService.getPurchaseUpdates(false);
    }
}
