/*
 * Asks the Amazon purchasing service for the data of a list of SKUs and turns the answer into a
 * map from SKU to a JSON text. A one-time listener is registered under this class's tag before the
 * request goes out. When the product data response arrives, the listener removes itself, builds
 * the map and posts success or an error to the Activity's UI thread. If the Amazon classes or the
 * request throw, the callback gets onCancel instead, directly on the calling thread.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Queries Amazon product data for a list of SKUs. The answer is a map of SKU to product JSON with
 * the same keys as the other stores' helpers, delivered on the UI thread.
 */
public class ProductQuery {

    private static final String TAG = "AZProductQuery";

    public void queryProducts(final Activity activity, ArrayList<String> skuList, final ISDK.Callback<HashMap<String, String>> callback) {
        // AmazonApi does not gate this call, so a build without the Amazon classes ends here as a
        // cancel, as unknown channels do.
        try {
            // Registered before getProductData so that a listener is in place when the response
            // arrives.
            ReceiverRegistry.getInstance().addListener(TAG, new PurchaseListenerAdapter() {
                @Override
                public void onProductDataResponse(ProductDataResponse productDataResponse) {
                    // Removed first, so only the first product data response is handled by this
                    // query.
                    ReceiverRegistry.getInstance().removeListener(TAG);
                    BlackLog.showLogD(TAG, "onProductDataResponse -> requestStatus:" + productDataResponse.getRequestStatus());
                    switch (productDataResponse.getRequestStatus()) {
                        case SUCCESSFUL:
                            HashMap<String, String> result = new HashMap<>();
                            Map<String, Product> products = productDataResponse.getProductData();
                            // With no product data, success still fires with an empty map.
                            if (products != null) {
                                for (Product product : products.values()) {
                                    try {
                                        // A product whose JSON fails to build is left out and the
                                        // rest are kept, so the map can hold fewer entries than
                                        // SKUs requested; SKUs Amazon does not return are absent
                                        // too.
                                        result.put(product.getSku(), toJson(product));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            notifySuccess(activity, callback, result);
                            break;
                        case FAILED:
                        case NOT_SUPPORTED:
                        default:
                            // FAILED, NOT_SUPPORTED and any other status all end here, with state
                            // 0 and the status text in the message.
                            notifyError(activity, callback, new ErrorInfo(0, "Amazon product data: " + productDataResponse.getRequestStatus()));
                            break;
                    }
                }
            });
            // A null skuList throws here and is caught below, ending in onCancel.
            PurchasingService.getProductData(new HashSet<>(skuList));
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            if (callback != null) {
                // Unlike the other paths, this runs on the caller's thread instead of being posted
                // to the UI thread.
                callback.onCancel();
            }
        }
    }

    /**
     * Amazon product data carries only the display price, so the currency code and the micros
     * amount stay empty.
     */
    private static String toJson(Product product) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("productId", product.getSku());
        jsonObject.put("type", "inapp");
        jsonObject.put("price_currency_code", "");
        jsonObject.put("price_amount_micros", "");
        // Android's JSONObject drops a key whose value is null, so a missing price, title or
        // description leaves that key out instead of storing null.
        jsonObject.put("price", product.getPrice());
        jsonObject.put("title", product.getTitle());
        jsonObject.put("description", product.getDescription());
        jsonObject.put("name", product.getTitle());
        // The token field carries the SKU itself, and status carries the product type as text, for
        // example CONSUMABLE.
        jsonObject.put("skuDetailsToken", product.getSku());
        jsonObject.put("status", String.valueOf(product.getProductType()));
        return jsonObject.toString();
    }

    private static void notifySuccess(Activity activity, final ISDK.Callback<HashMap<String, String>> callback, final HashMap<String, String> result) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise; a null
        // callback is allowed, and then only the log line runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "onSuccess() size:" + result.size());
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static void notifyError(Activity activity, final ISDK.Callback<HashMap<String, String>> callback, final ErrorInfo error) {
        // Same threading as notifySuccess; the state and message are logged even when no callback
        // was given.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogE(TAG, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
