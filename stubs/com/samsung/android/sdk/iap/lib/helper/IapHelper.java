// Stand-in for Samsung In-App Purchase (com.samsung.android.sdk.iap.lib.helper): the store side, kept in memory with no network.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Products come from catalogue.properties (item id = JSON with itemName, itemPrice,
 * itemPriceString, currencyCode, itemDesc, type, isConsumable) or the test catalogue. A payment
 * answers cancelled by the user unless a test set a purchase; a paid item stays owned until it is
 * consumed. Listeners are called on the main Looper.
 */
public class IapHelper {

    static final String CATALOGUE_FILE = "stubs/com/samsung/android/sdk/iap/lib/catalogue.properties";

    private static final Object LOCK = new Object();
    private static IapHelper instance;

    private static String testPurchaseId;
    private static String testOrderId;
    private static Map<String, String> testCatalogue;
    /** owned purchase JSONs */
    private static final List<String> owned = new ArrayList<>();

    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static IapHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new IapHelper();
            }
            return instance;
        }
    }

    /**
     * The mode is stored but never read in this stub, so test modes change nothing; in Samsung IAP
     * they answer without real billing.
     */
    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.operationMode = mode;
    }

    /** itemIds: comma-separated ids, or empty for the whole catalogue. */
    public boolean getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        Map<String, String> catalogue = catalogue();
        final ArrayList<ProductVo> products = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        if (itemIds == null || itemIds.trim().isEmpty()) {
            ids.addAll(catalogue.keySet());
        } else {
            for (String id : itemIds.split(",")) {
                ids.add(id.trim());
            }
        }
        for (String id : ids) {
            JSONObject product = product(catalogue, id);
            if (product != null) {
                products.add(new ProductVo(product));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), products));
        return true;
    }

    public boolean startPayment(String itemId, String passThroughParam, final OnPaymentListener listener) {
        JSONObject product = product(catalogue(), itemId);
        if (product == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "product does not exist: " + itemId), null));
            return true;
        }
        String purchaseId;
        String orderId;
        synchronized (LOCK) {
            // an item still owned (not yet consumed) cannot be bought again
            for (String json : owned) {
                if (itemId.equals(itemIdOf(json))) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_ALREADY_PURCHASED, "already purchased"), null));
                    return true;
                }
            }
            purchaseId = testPurchaseId;
            orderId = testOrderId;
            testPurchaseId = null;
            testOrderId = null;
        }
        if (purchaseId == null) {
            // nobody pays here: the user closes the payment screen
            new Handler(Looper.getMainLooper()).post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "payment is cancelled"), null));
            return true;
        }
        final PurchaseVo purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("itemId", itemId);
            json.put("itemName", product.optString("itemName"));
            json.put("itemPrice", product.optDouble("itemPrice"));
            json.put("itemPriceString", product.optString("itemPriceString"));
            json.put("currencyCode", product.optString("currencyCode"));
            json.put("type", product.optString("type"));
            json.put("isConsumable", product.optBoolean("isConsumable"));
            json.put("paymentId", purchaseId);
            json.put("purchaseId", purchaseId);
            json.put("orderId", orderId == null ? "" : orderId);
            json.put("purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            json.put("passThroughParam", passThroughParam == null ? "" : passThroughParam);
            json.put("verifyUrl", "");
            json.put("udpSignature", "");
            purchase = new PurchaseVo(json.toString());
        } catch (JSONException e) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_COMMON, e.toString()), null));
            return true;
        }
        synchronized (LOCK) {
            owned.add(purchase.getJsonString());
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), purchase));
        return true;
    }

    /** productType: "item", "subscription" or "all". */
    public boolean getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        // Owned items live only in this process's static memory, shared by every caller, and
        // vanish when it ends; Samsung IAP keeps them on its server.
        synchronized (LOCK) {
            for (String json : owned) {
                try {
                    boolean subscription = "subscription".equals(new JSONObject(json).optString("type"));
                    if ("all".equals(productType) || ("subscription".equals(productType) == subscription)) {
                        list.add(new OwnedProductVo(json));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetOwnedProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), list));
        return true;
    }

    /** purchaseIds: comma-separated purchase ids. */
    public boolean consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (LOCK) {
            for (String id : purchaseIds.split(",")) {
                String purchaseId = id.trim();
                int status = 1;
                for (int i = 0; i < owned.size(); i++) {
                    try {
                        if (purchaseId.equals(new JSONObject(owned.get(i)).optString("purchaseId"))) {
                            owned.remove(i);
                            status = 0;
                            break;
                        }
                    } catch (JSONException ignored) {
                    }
                }
                consumed.add(new ConsumeVo(purchaseId, status));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsumePurchasedItems(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), consumed));
        return true;
    }

    private static String itemIdOf(String json) {
        try {
            return new JSONObject(json).optString("itemId");
        } catch (JSONException e) {
            return "";
        }
    }

    private static JSONObject product(Map<String, String> catalogue, String itemId) {
        String json = catalogue.get(itemId);
        if (json == null) {
            return null;
        }
        try {
            JSONObject product = new JSONObject(json);
            product.put("itemId", itemId);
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
        // A relative path, resolved against the process's working directory; a missing or
        // unreadable file gives an empty catalogue, where Samsung IAP asks its server.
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
     * Tests only: the next payment is paid, with this purchase id (also its payment id) and order
     * id. Without it every payment answers cancelled by the user. Used once.
     */
    public static void setTestPurchase(String purchaseId, String orderId) {
        synchronized (LOCK) {
            testPurchaseId = purchaseId;
            testOrderId = orderId;
        }
    }

    /** Tests only: item id -> product JSON answered instead of catalogue.properties; null goes back to the file. */
    public static void setTestCatalogue(Map<String, String> catalogue) {
        synchronized (LOCK) {
            testCatalogue = catalogue == null ? null : new HashMap<>(catalogue);
        }
    }

    /** Tests only: forgets owned items and the test settings. */
    public static void resetTestState() {
        synchronized (LOCK) {
            testPurchaseId = null;
            testOrderId = null;
            testCatalogue = null;
            owned.clear();
        }
    }
}
