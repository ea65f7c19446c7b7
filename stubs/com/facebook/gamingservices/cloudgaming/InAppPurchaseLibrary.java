// Stand-in for the Facebook SDK (com.facebook.gamingservices.cloudgaming): cloud-game payments, kept in memory with no network.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONArray;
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
 * The catalogue comes from catalogue.properties (productID = JSON with title, description, price,
 * priceCurrencyCode) or the test catalogue. A purchase answers an error (the user closed the
 * payment dialog) unless a test set a purchase token; a paid purchase stays listed until it is
 * consumed. Callbacks run on the main Looper.
 */
public final class InAppPurchaseLibrary {

    static final String CATALOGUE_FILE = "stubs/com/facebook/gamingservices/cloudgaming/catalogue.properties";
    static final int USER_CANCELED = 1;

    private static final Object LOCK = new Object();
    private static String testPurchaseToken;
    private static Map<String, String> testCatalogue;
    /** unconsumed purchase JSONs */
    private static final List<JSONObject> purchases = new ArrayList<>();

    private InAppPurchaseLibrary() {
    }

    public static void onReady(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        // Answers at once with an empty object; the SDK asks the cloud daemon.
        answer(callback, new GraphResponse(new JSONObject(), null, null));
    }

    public static void getCatalog(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, String> entry : catalogue().entrySet()) {
            try {
                JSONObject item = new JSONObject(entry.getValue());
                item.put("productID", entry.getKey());
                items.put(item);
            } catch (JSONException ignored) {
            }
        }
        answer(callback, new GraphResponse(null, items, null));
    }

    public static void getPurchases(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        JSONArray items = new JSONArray();
        synchronized (LOCK) {
            for (JSONObject purchase : purchases) {
                items.put(purchase);
            }
        }
        answer(callback, new GraphResponse(null, items, null));
    }

    /** parameters: productID, developerPayload. */
    public static void purchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        String productId = parameters == null ? "" : parameters.optString("productID");
        if (!catalogue().containsKey(productId)) {
            answer(callback, new GraphResponse(null, null, new FacebookRequestError(-1, "unknown productID: " + productId)));
            return;
        }
        String token;
        synchronized (LOCK) {
            token = testPurchaseToken;
            testPurchaseToken = null;
        }
        if (token == null) {
            // nobody pays here: the user closes the payment dialog
            answer(callback, new GraphResponse(null, null, new FacebookRequestError(USER_CANCELED, "User canceled the purchase")));
            return;
        }
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("paymentID", token);
            purchase.put("productID", productId);
            purchase.put("purchaseTime", System.currentTimeMillis() / 1000);
            purchase.put("purchaseToken", token);
            purchase.put("developerPayload", parameters.optString("developerPayload"));
            purchase.put("signedRequest", "");
            synchronized (LOCK) {
                // Purchases live only in this process, unlike the SDK, where the server keeps
                // them.
                purchases.add(purchase);
            }
            answer(callback, new GraphResponse(new JSONObject(purchase.toString()), null, null));
        } catch (JSONException e) {
            answer(callback, new GraphResponse(null, null, new FacebookRequestError(-1, e.toString())));
        }
    }

    /** parameters: purchaseToken. */
    public static void consumePurchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        String token = parameters == null ? "" : parameters.optString("purchaseToken");
        synchronized (LOCK) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).optString("purchaseToken").equals(token)) {
                    purchases.remove(i);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("success", true);
                    } catch (JSONException ignored) {
                    }
                    answer(callback, new GraphResponse(result, null, null));
                    return;
                }
            }
        }
        answer(callback, new GraphResponse(null, null, new FacebookRequestError(-1, "no purchase with this purchaseToken")));
    }

    private static void answer(final DaemonRequest.Callback callback, final GraphResponse response) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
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
        // Read from the working directory instead of the server; a missing or unreadable file
        // gives an empty catalogue.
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

    /** Tests only: the next purchase is paid and gets this purchase token. Without it every purchase is cancelled. Used once. */
    public static void setTestPurchase(String purchaseToken) {
        synchronized (LOCK) {
            testPurchaseToken = purchaseToken;
        }
    }

    /** Tests only: productID -> product JSON answered instead of catalogue.properties; null goes back to the file. */
    public static void setTestCatalogue(Map<String, String> catalogue) {
        synchronized (LOCK) {
            testCatalogue = catalogue == null ? null : new HashMap<>(catalogue);
        }
    }

    /** Tests only: forgets purchases and the test settings. */
    public static void resetTestState() {
        synchronized (LOCK) {
            testPurchaseToken = null;
            testCatalogue = null;
            purchases.clear();
        }
    }
}
