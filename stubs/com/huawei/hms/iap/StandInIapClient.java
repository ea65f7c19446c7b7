// Stand-in for Huawei HMS IAP (com.huawei.hms.iap): the store side, kept in memory with no network.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.StandInTask;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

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
 * Answers product queries from catalogue.properties (product id = JSON with priceType, productName,
 * productDesc, price, microsPrice, currency, status) or the test catalogue. The payment screen
 * answers cancelled by the user unless a test set a purchase; a paid purchase stays owned until
 * consumed. The screen's answer reaches the Activity's onActivityResult (see Status).
 */
class StandInIapClient implements IapClient {

    static final String CATALOGUE_FILE = "stubs/com/huawei/hms/iap/catalogue.properties";

    private static final Object LOCK = new Object();
    private static String testOrderId;
    private static String testPurchaseToken;
    private static Map<String, String> testCatalogue;
    /** owned purchase JSONs, with their price type */
    private static final List<String[]> owned = new ArrayList<>();

    private final Context context;

    StandInIapClient(Context context) {
        this.context = context;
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
        }
    }

    private static JSONObject product(String productId) {
        String json;
        synchronized (LOCK) {
            json = testCatalogue != null ? testCatalogue.get(productId) : null;
            if (testCatalogue == null) {
                Properties properties = new Properties();
                // Products come from a local properties file, read again on each call, not from
                // the store's server catalogue; if the file cannot be read, every product is
                // unknown.
                try (InputStream in = new FileInputStream(CATALOGUE_FILE)) {
                    properties.load(in);
                } catch (IOException e) {
                    return null;
                }
                json = properties.getProperty(productId);
            }
        }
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

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        // Always succeeds, with an empty carrier id; HMS fails this check, for example with
        // ORDER_HWID_NOT_LOGIN when no account is signed in.
        return StandInTask.success(new IsEnvReadyResult(""));
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        JSONObject product = product(req.getProductId());
        if (product == null || product.optInt("priceType") != req.getPriceType()) {
            return StandInTask.failure(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED, "product not found: " + req.getProductId())));
        }
        String orderId;
        String token;
        synchronized (LOCK) {
            for (String[] row : owned) {
                if (req.getProductId().equals(productIdOf(row[0]))) {
                    return StandInTask.failure(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_OWNED, "product already owned")));
                }
            }
            orderId = testOrderId;
            token = testPurchaseToken;
            testOrderId = null;
            testPurchaseToken = null;
        }
        // The outcome is decided here, before any screen is shown, and carried in the status, so
        // the payment screen answers at once; with HMS it is known only after the user acts on the
        // real screen.
        Intent answer = new Intent();
        if (token == null) {
            // nobody pays here: the user closes the payment screen
            answer.putExtra("resultCode", Activity.RESULT_CANCELED);
            answer.putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL);
        } else {
            try {
                JSONObject purchase = new JSONObject();
                purchase.put("orderId", orderId == null ? "" : orderId);
                purchase.put("packageName", context.getPackageName());
                purchase.put("productId", req.getProductId());
                purchase.put("productName", product.optString("productName"));
                purchase.put("kind", req.getPriceType());
                purchase.put("purchaseTime", System.currentTimeMillis());
                purchase.put("purchaseState", 0);
                purchase.put("purchaseToken", token);
                purchase.put("developerPayload", req.getDeveloperPayload());
                String data = purchase.toString();
                synchronized (LOCK) {
                    owned.add(new String[]{data, String.valueOf(req.getPriceType())});
                }
                answer.putExtra("resultCode", Activity.RESULT_OK);
                answer.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS);
                answer.putExtra("inAppPurchaseData", data);
                // The purchase data is left unsigned; HMS returns a signature over
                // inAppPurchaseData that the app can check with its IAP public key.
                answer.putExtra("inAppDataSignature", "");
            } catch (JSONException e) {
                return StandInTask.failure(e);
            }
        }
        return StandInTask.success(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "success", answer)));
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (LOCK) {
            for (int i = 0; i < owned.size(); i++) {
                try {
                    if (new JSONObject(owned.get(i)[0]).optString("purchaseToken").equals(req.getPurchaseToken())) {
                        owned.remove(i);
                        return StandInTask.success(new ConsumeOwnedPurchaseResult());
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return StandInTask.failure(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "product not owned")));
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, null, null);
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        if (req.getProductIds() != null) {
            for (String productId : req.getProductIds()) {
                JSONObject product = product(productId);
                if (product != null && product.optInt("priceType") == req.getPriceType()) {
                    found.add(new ProductInfo(product));
                }
            }
        }
        return StandInTask.success(new ProductInfoResult(found));
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (LOCK) {
            for (String[] row : owned) {
                if (row[1].equals(String.valueOf(req.getPriceType()))) {
                    data.add(row[0]);
                    // Every signature is an empty string here, where HMS pairs each owned purchase
                    // with a real signature.
                    signatures.add("");
                }
            }
        }
        return StandInTask.success(new OwnedPurchasesResult(data, signatures));
    }

    private static String productIdOf(String json) {
        try {
            return new JSONObject(json).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }
}
