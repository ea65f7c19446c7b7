// Stand-in for Google Play Billing (com.android.billingclient): the store side, kept in memory with no network.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Connects at once, answers product queries from catalogue.properties (product id = SkuDetails
 * JSON) or from the test catalogue, and ends every billing flow as cancelled by the user unless a
 * test set a purchase. A paid purchase stays owned until it is consumed. Listeners are called on
 * the main Looper.
 */
class StandInBillingClient extends BillingClient {

    static final String CATALOGUE_FILE = "stubs/com/android/billingclient/api/catalogue.properties";

    private static final Object LOCK = new Object();
    private static String testOrderId;
    private static String testPurchaseToken;
    private static Map<String, String> testCatalogue;
    /** Owned (not consumed) purchases, and every purchase made, as JSON + type. */
    private static final List<String[]> owned = new ArrayList<>();
    private static final List<String[]> history = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    StandInBillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.context = context;
        this.purchasesListener = purchasesListener;
    }

    static void useTestPurchase(String orderId, String purchaseToken) {
        synchronized (LOCK) {
            testOrderId = orderId;
            testPurchaseToken = purchaseToken;
        }
    }

    static void useTestCatalogue(Map<String, String> catalogue) {
        synchronized (LOCK) {
            testCatalogue = catalogue == null ? null : new HashMap<>(catalogue);
        }
    }

    static void clearStore() {
        synchronized (LOCK) {
            testOrderId = null;
            testPurchaseToken = null;
            testCatalogue = null;
            owned.clear();
            history.clear();
        }
    }

    private static Map<String, String> catalogue() {
        synchronized (LOCK) {
            if (testCatalogue != null) {
                return new HashMap<>(testCatalogue);
            }
        }
        Map<String, String> map = new HashMap<>();
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(CATALOGUE_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            return map;
        }
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always reports OK here, while Google Play Billing binds to the Play Store's billing
     * service and can report failures such as BILLING_UNAVAILABLE.
     */
    @Override
    public void startConnection(final BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        if (!ready) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), params.purchaseToken));
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (LOCK) {
            for (int i = 0; i < owned.size(); i++) {
                if (tokenOf(owned.get(i)[0]).equals(params.purchaseToken)) {
                    owned.remove(i);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final int responseCode = code;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsumeResponse(new BillingResult(responseCode), params.purchaseToken));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (LOCK) {
            for (String[] row : owned) {
                if (row[1].equals(skuType)) {
                    try {
                        purchases.add(new Purchase(row[0], ""));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        Map<String, String> catalogue = catalogue();
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            String json = catalogue.get(sku);
            if (json == null) {
                continue;
            }
            try {
                SkuDetails details = new SkuDetails(json);
                if (params.skuType.equals(details.getType())) {
                    found.add(details);
                }
            } catch (JSONException ignored) {
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final String sku = params.skuDetails.getSku();
        final String type = params.skuDetails.getType();
        String orderId;
        String token;
        boolean alreadyOwned = false;
        synchronized (LOCK) {
            for (String[] row : owned) {
                try {
                    if (Purchase.readSkus(new JSONObject(row[0])).contains(sku)) {
                        alreadyOwned = true;
                    }
                } catch (JSONException ignored) {
                }
            }
            orderId = testOrderId;
            token = testPurchaseToken;
            if (!alreadyOwned) {
                testOrderId = null;
                testPurchaseToken = null;
            }
        }
        if (alreadyOwned) {
            new Handler(Looper.getMainLooper()).post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null));
        } else if (token == null) {
            // nobody pays here: the user closes the purchase sheet
            new Handler(Looper.getMainLooper()).post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            final Purchase purchase;
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", orderId == null ? "" : orderId);
                json.put("packageName", activity.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", token);
                json.put("quantity", 1);
                if (params.obfuscatedAccountId != null) {
                    json.put("obfuscatedAccountId", params.obfuscatedAccountId);
                }
                if (params.obfuscatedProfileId != null) {
                    json.put("obfuscatedProfileId", params.obfuscatedProfileId);
                }
                json.put("autoRenewing", BillingClient.SkuType.SUBS.equals(type));
                json.put("acknowledged", false);
                purchase = new Purchase(json.toString(), "");
            } catch (JSONException e) {
                return new BillingResult(BillingResponseCode.ERROR);
            }
            synchronized (LOCK) {
                owned.add(new String[]{purchase.getOriginalJson(), type});
                history.add(new String[]{purchase.getOriginalJson(), type});
            }
            final List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            new Handler(Looper.getMainLooper()).post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Every paid purchase is listed here, including repeat purchases of one SKU, while Google Play
     * Billing returns only the most recent purchase for each SKU.
     */
    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        if (!ready) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (LOCK) {
            for (String[] row : history) {
                if (row[1].equals(skuType)) {
                    try {
                        records.add(new PurchaseHistoryRecord(row[0], ""));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    /**
     * Google Play Billing shows a dialog where the user can accept the new price and then answers
     * OK; this stub always answers USER_CANCELED and ignores the activity and params.
     */
    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, final PriceChangeConfirmationListener listener) {
        // the user closes the confirmation without agreeing
        new Handler(Looper.getMainLooper()).post(() -> listener.onPriceChangeConfirmationResult(new BillingResult(BillingResponseCode.USER_CANCELED)));
    }

    private static String tokenOf(String json) {
        try {
            return new JSONObject(json).optString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }
}
