/*
 * Asks the SDK server for the details of a list of products and hands the caller a map from
 * product id to that product's JSON text. queryProducts posts the ids and the product type as a
 * form through RequestControl. On a reply it reads the "products" object from the data and keeps
 * only the ids that were asked for and found. Every failure, whether a transport error or a reply
 * without success or without products, is reported with state 2, and a cancel is passed straight
 * through.
 */
package com.welnemex.sdk.core.billing.product;

import android.app.Activity;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Product details from the SDK server: product id -> the product's JSON (with at least "price"
 * and "price_currency_code"). When the server cannot answer, onError has state 2, on which the
 * caller asks the store instead.
 */
public class ProductQuery {
    private static final String TAG = "ProductQuery";
    /**
     * The state every failure carries; callers take it as the signal to ask the store instead.
     */
    private static final int STATE_ASK_STORE = 2;

    private static final String _PRODUCT_IDS = "product_ids";
    private static final String _PRODUCT_TYPE = "product_type";
    private static final String _PRODUCTS = "products";

    /**
     * volatile so that the double-checked lazy creation in getInstance shows a fully built
     * instance to other threads.
     */
    private static volatile ProductQuery instance;

    private ProductQuery() {
    }

    public static ProductQuery getInstance() {
        if (instance == null) {
            synchronized (ProductQuery.class) {
                if (instance == null) {
                    instance = new ProductQuery();
                }
            }
        }
        return instance;
    }

    /**
     * productIds 以逗号连接发送
     */
    public void queryProducts(Activity act, final ArrayList<String> productIds, String productType,
                              final ISDK.Callback<HashMap<String, String>> callback) {
        // The ids go as one comma-joined field; for example ["a", "b"] is sent as product_ids
        // "a,b".
        RequestControl.FormRequest request = new RequestControl.FormRequest(act, ApiUrls.getProductDataUrl())
                .put(_PRODUCT_IDS, TextUtils.join(",", productIds))
                .put(_PRODUCT_TYPE, productType);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity.Response response = new BaseEntity.Response(result);
                // A missing data object or a missing "products" object gives null, which counts as
                // a failure below.
                JSONObject products = response.getDataJSON() != null ? response.getDataJSON().optJSONObject(_PRODUCTS) : null;
                if (!response.isSuccess() || products == null) {
                    callback.onError(new ErrorInfo(STATE_ASK_STORE, "product query failed: " + response.getErrorMsg()));
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                // Walks the requested ids rather than the reply's keys, so extra products are
                // ignored and missing ones are simply absent; an empty map can still reach
                // onSuccess.
                for (String productId : productIds) {
                    JSONObject product = products.optJSONObject(productId);
                    if (product != null) {
                        map.put(productId, product.toString());
                    }
                }
                BlackLog.showLogD(TAG, "queryProducts -> " + map.size() + " of " + productIds.size());
                callback.onSuccess(map);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A transport error loses its own state and takes state 2, keeping only the
                // message.
                callback.onError(new ErrorInfo(STATE_ASK_STORE, errorInfo.getMsg()));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
