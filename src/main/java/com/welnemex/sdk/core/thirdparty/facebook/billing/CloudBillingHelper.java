/*
 * Wraps the cloud runtime's in-app purchase library in static calls that each send one request and
 * answer through a DaemonRequest.Callback. Catalog and purchase lists both pass through notifyMap,
 * which turns the response array into a map and applies the caller's filter locally. A purchase
 * sends the SDK order id as payload and returns the purchase JSON. recordPurchase then stores that
 * JSON in FbCloudPayResultDb, with its "signedRequest" in the signature slot. consumeForOrder runs
 * consumePurchase and resumes a RechargeControl listener whatever happens.
 */
package com.welnemex.sdk.core.thirdparty.facebook.billing;

import android.app.Activity;
import android.content.Context;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.facebook.db.FbCloudPayResultDb;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook cloud-game billing: products, purchases, buying and consuming through the cloud
 * runtime's in-app purchase library. Maps are keyed by product id; values are the library's JSON.
 */
public class CloudBillingHelper {

    private static final String TAG = "FBCloudBillingHelper";

    public static void init(Context context) {
        // No parameters are sent and no caller is told of the result; the outcome is only logged.
        InAppPurchaseLibrary.onReady(context, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                BlackLog.showLogD(TAG, "onReady -> error:" + response.getError());
            }
        });
    }

    /**
     * The product list works as the filter in notifyMap, so a null list returns the whole catalog.
     */
    public static void getProducts(Activity activity, final ArrayList<String> productList, final ISDK.Callback<HashMap<String, String>> callback) {
        InAppPurchaseLibrary.getCatalog(activity, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                notifyMap("getCatalog", response, productList, callback);
            }
        });
    }

    /**
     * A null filter returns every unconsumed purchase.
     */
    public static void getPurchases(Activity activity, final ArrayList<String> filter, final ISDK.Callback<HashMap<String, String>> callback) {
        // The library gets no parameters; any narrowing to the filter happens afterwards in
        // notifyMap.
        InAppPurchaseLibrary.getPurchases(activity, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                notifyMap("getPurchases", response, filter, callback);
            }
        });
    }

    /**
     * The SDK order id goes along as the developer payload. On success the callback gets the
     * purchase JSON, which holds "purchaseToken".
     */
    public static void purchase(Activity activity, IabOrderInfo orderInfo, final ISDK.Callback<String> callback) {
        JSONObject params = new JSONObject();
        // A failing put is only printed, and the request still goes out with whatever fields were
        // set.
        try {
            params.put("productID", orderInfo.getProductId());
            params.put("developerPayload", orderInfo.getOrderId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InAppPurchaseLibrary.purchase(activity, params, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                BlackLog.showLogD(TAG, "purchase -> error:" + response.getError());
                // A response with no error but no JSON object also fails; its message is then the
                // text "null", and the code is always 0.
                if (response.getError() != null || response.getJSONObject() == null) {
                    if (callback != null) {
                        callback.onError(new ErrorInfo(0, String.valueOf(response.getError())));
                    }
                    return;
                }
                if (callback != null) {
                    // The whole response object is handed back as a string, so the caller can read
                    // "purchaseToken" from it.
                    callback.onSuccess(response.getJSONObject().toString());
                }
            }
        });
    }

    /**
     * On success the callback gets the consumed token back.
     */
    public static void consumePurchase(Context context, final String purchaseToken, final ISDK.Callback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InAppPurchaseLibrary.consumePurchase(context, params, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                BlackLog.showLogD(TAG, "consumePurchase -> error:" + response.getError());
                // With no callback the consume still runs; only the answer is dropped.
                if (callback == null) {
                    return;
                }
                if (response.getError() != null) {
                    callback.onError(new ErrorInfo(0, String.valueOf(response.getError())));
                } else {
                    // The token given by the caller is echoed back; nothing is read from the
                    // response.
                    callback.onSuccess(purchaseToken);
                }
            }
        });
    }

    /**
     * Stores the purchase for the reissue handler, which reads "purchaseToken" back out of the
     * original JSON. A null database opens one. A failed insert is only logged.
     */
    public static void recordPurchase(Activity activity, String purchaseJson, IabOrderInfo orderInfo, FbCloudPayResultDb db) {
        try {
            // Unparsable JSON throws here and lands in the catch, so nothing is stored; a missing
            // "signedRequest" becomes an empty string.
            String signedRequest = new JSONObject(purchaseJson).optString("signedRequest");
            RechargeEntity.IabPayResultRequest iabPayRequest = new RechargeEntity.IabPayResultRequest(activity, orderInfo.getOrderId(),
                    null, purchaseJson, signedRequest, "fbcloud");
            iabPayRequest.setProductId(orderInfo.getProductId());
            FbCloudPayResultDb resultDb = db != null ? db : new FbCloudPayResultDb(activity);
            resultDb.insertPayResult(iabPayRequest);
            BlackLog.showLogD(TAG, "recordPurchase success -> orderId:" + orderInfo.getOrderId());
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "recordPurchase faile:" + e.toString());
        }
    }

    /**
     * The listener is resumed whatever the consume result.
     */
    public static void consumeForOrder(Activity activity, String purchaseToken, final RechargeControl.ConsumeListener listener) {
        // Even a failed or cancelled consume resumes the listener, so the recharge flow never
        // stalls on this step.
        consumePurchase(activity, purchaseToken, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                resume(listener);
            }

            @Override
            public void onError(ErrorInfo error) {
                resume(listener);
            }

            @Override
            public void onCancel() {
                resume(listener);
            }
        });
    }

    /**
     * A null listener is skipped.
     */
    private static void resume(RechargeControl.ConsumeListener listener) {
        if (listener != null) {
            listener.resume();
        }
    }

    /**
     * Each element of the response array is keyed by its "productID"; with a filter, other
     * products are left out.
     */
    private static void notifyMap(String method, GraphResponse response, ArrayList<String> filter, ISDK.Callback<HashMap<String, String>> callback) {
        // Example: items [{"productID":"a"},{"productID":"b"}] with filter ["a"] give {"a": the
        // first item's JSON}. Entries that are not objects are skipped. An item without
        // "productID" is keyed by the empty string. When two items share an id, the later one
        // overwrites the earlier.
        BlackLog.showLogD(TAG, method + " -> error:" + response.getError());
        if (callback == null) {
            return;
        }
        if (response.getError() != null) {
            callback.onError(new ErrorInfo(0, String.valueOf(response.getError())));
            return;
        }
        HashMap<String, String> result = new HashMap<>();
        // A response that is not an array yields null here, which ends in a successful empty map
        // rather than an error.
        JSONArray items = response.getJSONArray();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String productId = item.optString("productID");
                if (filter == null || filter.contains(productId)) {
                    result.put(productId, item.toString());
                }
            }
        }
        callback.onSuccess(result);
    }
}
