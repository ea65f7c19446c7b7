// Stand-in for Amazon Appstore IAP (com.amazon.device.iap): the store side, kept in memory with no network.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Products come from catalogue.properties (sku = JSON with productType, title, description,
 * price) or the test catalogue. A purchase answers FAILED (the user closed the Appstore sheet)
 * unless a test set a receipt id; a paid consumable comes back in purchase updates until it is
 * fulfilled. Responses reach the registered listener on the main Looper.
 */
public final class PurchasingService {

    /**
     * Fixed at false here; in Amazon's SDK this reports whether the app runs in sandbox mode.
     */
    public static final boolean IS_SANDBOX_MODE = false;

    static final String CATALOGUE_FILE = "stubs/com/amazon/device/iap/catalogue.properties";

    private static final Object LOCK = new Object();

    private static PurchasingListener listener;
    private static String testReceiptId;
    private static Map<String, String> testCatalogue;
    private static UserData user = new UserData("stand_in_user", "US");
    /** receipts still returned by purchase updates */
    private static final List<Receipt> receipts = new ArrayList<>();

    private PurchasingService() {
    }

    /**
     * The context is ignored by this stub.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        synchronized (LOCK) {
            listener = purchasingListener;
        }
    }

    /**
     * Always SUCCESSFUL with the test user, where Amazon can also answer FAILED or NOT_SUPPORTED.
     */
    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final UserData userData = currentUser();
        deliver(l -> l.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, userData)));
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Map<String, Product> found = new HashMap<>();
        final Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            JSONObject product = product(sku);
            if (product == null) {
                unavailable.add(sku);
            } else {
                found.put(sku, new Product(sku, product));
            }
        }
        deliver(l -> l.onProductDataResponse(new ProductDataResponse(requestId, unavailable, ProductDataResponse.RequestStatus.SUCCESSFUL, found)));
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final UserData userData = currentUser();
        JSONObject product = product(sku);
        if (product == null) {
            deliver(l -> l.onPurchaseResponse(new PurchaseResponse(requestId, userData, null, PurchaseResponse.RequestStatus.INVALID_SKU)));
            return requestId;
        }
        ProductType type = ProductType.valueOf(product.optString("productType", "CONSUMABLE"));
        String receiptId;
        synchronized (LOCK) {
            if (type != ProductType.CONSUMABLE) {
                for (Receipt receipt : receipts) {
                    if (receipt.getSku().equals(sku) && !receipt.isCanceled()) {
                        deliver(l -> l.onPurchaseResponse(new PurchaseResponse(requestId, userData, null, PurchaseResponse.RequestStatus.ALREADY_PURCHASED)));
                        return requestId;
                    }
                }
            }
            receiptId = testReceiptId;
            testReceiptId = null;
        }
        if (receiptId == null) {
            // nobody pays here: the user closes the Appstore sheet
            deliver(l -> l.onPurchaseResponse(new PurchaseResponse(requestId, userData, null, PurchaseResponse.RequestStatus.FAILED)));
            return requestId;
        }
        final Receipt receipt = new ReceiptBuilder().setReceiptId(receiptId).setSku(sku).setProductType(type)
                .setPurchaseDate(new Date()).build();
        synchronized (LOCK) {
            receipts.add(receipt);
        }
        deliver(l -> l.onPurchaseResponse(new PurchaseResponse(requestId, userData, receipt, PurchaseResponse.RequestStatus.SUCCESSFUL)));
        return requestId;
    }

    /**
     * The reset flag is ignored: every call returns all kept receipts with hasMore false. In
     * Amazon's SDK, false returns only the changes since the last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final UserData userData = currentUser();
        final List<Receipt> list;
        synchronized (LOCK) {
            list = new ArrayList<>(receipts);
        }
        deliver(l -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, userData, list, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false)));
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        if (fulfillmentResult != FulfillmentResult.FULFILLED) {
            return;
        }
        synchronized (LOCK) {
            for (int i = 0; i < receipts.size(); i++) {
                Receipt receipt = receipts.get(i);
                if (receipt.getReceiptId().equals(receiptId) && receipt.getProductType() == ProductType.CONSUMABLE) {
                    receipts.remove(i);
                    return;
                }
            }
        }
    }

    private interface Delivery {
        void to(PurchasingListener listener);
    }

    private static void deliver(final Delivery delivery) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PurchasingListener target;
            synchronized (LOCK) {
                target = listener;
            }
            if (target != null) {
                delivery.to(target);
            }
        });
    }

    private static UserData currentUser() {
        synchronized (LOCK) {
            return user;
        }
    }

    private static JSONObject product(String sku) {
        String json;
        synchronized (LOCK) {
            if (testCatalogue != null) {
                json = testCatalogue.get(sku);
            } else {
                Properties properties = new Properties();
                try (InputStream in = new FileInputStream(CATALOGUE_FILE)) {
                    properties.load(in);
                } catch (IOException e) {
                    return null;
                }
                json = properties.getProperty(sku);
            }
        }
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- for tests only ----

    /** Tests only: the next purchase is paid and gets this receipt id. Without it every purchase fails as cancelled. Used once. */
    public static void setTestPurchase(String receiptId) {
        synchronized (LOCK) {
            testReceiptId = receiptId;
        }
    }

    /** Tests only: sku -> product JSON answered instead of catalogue.properties; null goes back to the file. */
    public static void setTestCatalogue(Map<String, String> catalogue) {
        synchronized (LOCK) {
            testCatalogue = catalogue == null ? null : new HashMap<>(catalogue);
        }
    }

    /** Tests only: the Appstore user every response carries (default "stand_in_user" in "US"). */
    public static void setTestUser(String userId, String marketplace) {
        synchronized (LOCK) {
            user = new UserData(userId, marketplace);
        }
    }

    /** Tests only: forgets receipts, the listener and the test settings. */
    public static void resetTestState() {
        synchronized (LOCK) {
            listener = null;
            testReceiptId = null;
            testCatalogue = null;
            user = new UserData("stand_in_user", "US");
            receipts.clear();
        }
    }
}
