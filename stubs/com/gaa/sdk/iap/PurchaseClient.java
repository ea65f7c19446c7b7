// Stand-in for ONE store IAP (com.gaa.sdk.iap): the billing client; the store side is kept in memory with no network.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Connects at once (the store app is present and signed in), answers product queries from
 * catalogue.properties (product id = JSON with type, title, price, price_currency_code,
 * price_amount_micros, description) or the test catalogue, and ends every purchase flow as
 * cancelled by the user unless a test set a purchase. A paid purchase stays owned until it is
 * consumed. Listeners are called on the main Looper.
 */
public class PurchaseClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseCode {
        int RESULT_OK = 0;
        int RESULT_USER_CANCELED = 1;
        int RESULT_ITEM_UNAVAILABLE = 4;
        int RESULT_ITEM_ALREADY_OWNED = 7;
        int RESULT_ITEM_NOT_OWNED = 8;
        int RESULT_NEED_LOGIN = 10;
        int RESULT_NEED_UPDATE = 11;
        int RESULT_SERVICE_DISCONNECTED = 1001;
    }

    static final String CATALOGUE_FILE = "stubs/com/gaa/sdk/iap/catalogue.properties";

    private static final Object LOCK = new Object();
    private static String testOrderId;
    private static String testPurchaseToken;
    private static Map<String, String> testCatalogue;
    /** owned purchase JSONs */
    private static final List<String> owned = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    private PurchaseClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The key is ignored in this stub, so no purchase signature is checked, unlike the ONE
         * store client, which uses the key to verify purchase signatures.
         */
        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }

    /**
     * Setup always succeeds on the next turn of the main Looper, and onServiceDisconnected is
     * never called, while the ONE store client can fail setup or report a lost service.
     */
    public void startConnection(final PurchaseClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            listener.onSetupFinished(new IapResult(ResponseCode.RESULT_OK, "OK"));
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void launchUpdateOrInstallFlow(Activity activity, final IapResultListener listener) {
        // the store app here is present and up to date
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(new IapResult(ResponseCode.RESULT_OK, "OK")));
    }

    public void launchLoginFlowAsync(Activity activity, final IapResultListener listener) {
        // the store app here is signed in
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(new IapResult(ResponseCode.RESULT_OK, "OK")));
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, final ProductDetailsListener listener) {
        if (!connected) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onProductDetailsResponse(disconnected(), null));
            return;
        }
        Map<String, String> catalogue = catalogue();
        final List<ProductDetail> found = new ArrayList<>();
        for (String productId : params.productIdList) {
            JSONObject product = product(catalogue, productId);
            if (product != null && product.optString("type").equals(params.productType)) {
                found.add(new ProductDetail(product));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onProductDetailsResponse(new IapResult(ResponseCode.RESULT_OK, "OK"), found));
    }

    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        JSONObject product = product(catalogue(), params.productId);
        if (product == null) {
            return new IapResult(ResponseCode.RESULT_ITEM_UNAVAILABLE, "item unavailable: " + params.productId);
        }
        String orderId;
        String token;
        synchronized (LOCK) {
            for (String json : owned) {
                if (params.productId.equals(field(json, "productId"))) {
                    new Handler(Looper.getMainLooper()).post(() -> update(new IapResult(ResponseCode.RESULT_ITEM_ALREADY_OWNED, "item already owned"), null));
                    return new IapResult(ResponseCode.RESULT_OK, "OK");
                }
            }
            orderId = testOrderId;
            token = testPurchaseToken;
            testOrderId = null;
            testPurchaseToken = null;
        }
        if (token == null) {
            // nobody pays here: the user closes the payment screen
            new Handler(Looper.getMainLooper()).post(() -> update(new IapResult(ResponseCode.RESULT_USER_CANCELED, "user canceled"), null));
            return new IapResult(ResponseCode.RESULT_OK, "OK");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId == null ? "" : orderId);
            json.put("packageName", activity.getPackageName());
            json.put("productId", params.productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseId", orderId == null ? "" : orderId);
            json.put("purchaseToken", token);
            json.put("developerPayload", params.developerPayload == null ? "" : params.developerPayload);
            json.put("purchaseState", 0);
            json.put("quantity", 1);
            final List<PurchaseData> list = new ArrayList<>();
            // The signature is always empty in this stub, while ONE store hands back a signed
            // purchase.
            list.add(new PurchaseData(json.toString(), "", ""));
            synchronized (LOCK) {
                owned.add(json.toString());
            }
            new Handler(Looper.getMainLooper()).post(() -> update(new IapResult(ResponseCode.RESULT_OK, "OK"), list));
        } catch (JSONException e) {
            return new IapResult(ResponseCode.RESULT_ITEM_UNAVAILABLE, e.toString());
        }
        return new IapResult(ResponseCode.RESULT_OK, "OK");
    }

    public void queryPurchasesAsync(String productType, final PurchasesListener listener) {
        if (!connected) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesResponse(disconnected(), null));
            return;
        }
        final List<PurchaseData> list = new ArrayList<>();
        Map<String, String> catalogue = catalogue();
        synchronized (LOCK) {
            for (String json : owned) {
                JSONObject product = product(catalogue, field(json, "productId"));
                if (product == null || product.optString("type").equals(productType)) {
                    try {
                        list.add(new PurchaseData(json, "", ""));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesResponse(new IapResult(ResponseCode.RESULT_OK, "OK"), list));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeListener listener) {
        if (!connected) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsumeResponse(disconnected(), params.purchaseData));
            return;
        }
        int code = ResponseCode.RESULT_ITEM_NOT_OWNED;
        if (params.purchaseData != null) {
            synchronized (LOCK) {
                for (int i = 0; i < owned.size(); i++) {
                    if (field(owned.get(i), "purchaseToken").equals(params.purchaseData.purchaseToken())) {
                        owned.remove(i);
                        code = ResponseCode.RESULT_OK;
                        break;
                    }
                }
            }
        }
        final IapResult result = new IapResult(code, code == ResponseCode.RESULT_OK ? "OK" : "item not owned");
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsumeResponse(result, params.purchaseData));
    }

    private void update(IapResult result, List<PurchaseData> purchases) {
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        }
    }

    private static IapResult disconnected() {
        return new IapResult(ResponseCode.RESULT_SERVICE_DISCONNECTED, "service disconnected");
    }

    private static String field(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    private static JSONObject product(Map<String, String> catalogue, String productId) {
        String json = catalogue.get(productId);
        if (json == null) {
            return null;
        }
        try {
            JSONObject product = new JSONObject(json);
            product.put("productId", productId);
            return product;
        } catch (JSONException e) {
            return null;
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

    // ---- for tests only ----

    /**
     * Tests only: the next purchase flow is paid, with this order id (also its purchase id) and
     * purchase token. Without it every purchase flow ends as cancelled by the user. Used once.
     */
    public static void setTestPurchase(String orderId, String purchaseToken) {
        synchronized (LOCK) {
            testOrderId = orderId;
            testPurchaseToken = purchaseToken;
        }
    }

    /** Tests only: product id -> product JSON answered instead of catalogue.properties; null goes back to the file. */
    public static void setTestCatalogue(Map<String, String> catalogue) {
        synchronized (LOCK) {
            testCatalogue = catalogue == null ? null : new HashMap<>(catalogue);
        }
    }

    /** Tests only: forgets owned purchases and the test settings. */
    public static void resetTestState() {
        synchronized (LOCK) {
            testOrderId = null;
            testPurchaseToken = null;
            testCatalogue = null;
            owned.clear();
        }
    }
}
