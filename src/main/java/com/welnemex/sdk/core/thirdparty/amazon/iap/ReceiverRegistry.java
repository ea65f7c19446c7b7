/*
 * Fans Amazon IAP responses out to several handlers. registerListener gives the store one
 * PurchasingListener, and each of its callbacks passes the response to every
 * PurchaseListenerAdapter in the shared map. Flows add and remove adapters by string tag through
 * the single process-wide instance, so a flow sees responses only while its tag is present.
 * Adapters receive nothing until registerListener has been called.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.ixbevia.tools.log.BlackLog;

import java.util.HashMap;

public class ReceiverRegistry {

    private static final String TAG = "PurchasingListenerManager";
    private static ReceiverRegistry instance;
    /**
     * Tag-keyed adapters shared by every user of the singleton; adding under an existing tag
     * replaces the earlier adapter, so each tag holds at most one.
     */
    HashMap<String, PurchaseListenerAdapter> listeners;

    private ReceiverRegistry() {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
    }

    /**
     * Lazily creates the single instance under a class lock, checked before and inside the lock;
     * every addListener and removeListener call goes through this object.
     */
    public static ReceiverRegistry getInstance() {
        if (instance == null) {
            synchronized (ReceiverRegistry.class) {
                if (instance == null) {
                    instance = new ReceiverRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Registers with the application context rather than the passed context, so the store is not
     * handed an Activity. All four callbacks follow the same log-then-dispatch pattern.
     */
    public void registerListener(Context context) {
        PurchasingService.registerListener(context.getApplicationContext(), new PurchasingListener() {

            @Override
            public void onProductDataResponse(ProductDataResponse productDataResponse) {
                BlackLog.showLogI(TAG, "onProductDataResponse called");
                try {
                    // Every adapter gets the same response object, in HashMap order. An exception
                    // from one adapter ends the loop, so adapters later in that order miss this
                    // response, and the exception is only printed.
                    for (String tag : listeners.keySet()) {
                        PurchaseListenerAdapter adapter = listeners.get(tag);
                        if (adapter != null) {
                            adapter.onProductDataResponse(productDataResponse);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
                BlackLog.showLogI(TAG, "onPurchaseResponse called");
                try {
                    for (String tag : listeners.keySet()) {
                        PurchaseListenerAdapter adapter = listeners.get(tag);
                        if (adapter != null) {
                            adapter.onPurchaseResponse(purchaseResponse);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
                BlackLog.showLogI(TAG, "onPurchaseUpdatesResponse called");
                try {
                    for (String tag : listeners.keySet()) {
                        PurchaseListenerAdapter adapter = listeners.get(tag);
                        if (adapter != null) {
                            adapter.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserDataResponse(UserDataResponse userDataResponse) {
                BlackLog.showLogI(TAG, "onUserDataResponse called");
                try {
                    for (String tag : listeners.keySet()) {
                        PurchaseListenerAdapter adapter = listeners.get(tag);
                        if (adapter != null) {
                            adapter.onUserDataResponse(userDataResponse);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-creates the map if it is absent; a null adapter is stored but skipped during dispatch.
     */
    public void addListener(String tag, PurchaseListenerAdapter purchaseListenerAdapter) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        listeners.put(tag, purchaseListenerAdapter);
    }

    /**
     * Removing an absent tag, or removing from an empty map, leaves the map unchanged.
     */
    public void removeListener(String tag) {
        if (listeners != null && listeners.size() > 0) {
            listeners.remove(tag);
        }
    }
}
