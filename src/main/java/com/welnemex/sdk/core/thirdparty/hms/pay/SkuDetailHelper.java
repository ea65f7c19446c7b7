/*
 * Asks HMS IAP for the details of a list of product ids of one price type and turns each returned
 * product into a JSON string with fixed field names. The strings are keyed by product id. The
 * query is asynchronous: the map arrives through the Task's success listener, and any failure
 * arrives through its failure listener. The callback must be non-null, because both listeners call
 * it without checking.
 */
package com.welnemex.sdk.core.thirdparty.hms.pay;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SkuDetailHelper {
    private static String TAG = "HmsSkuDetailHelper";


    /**
     * priceType is expected to be one of the ProductType values (0, 1 or 2), and one request
     * covers only that type.
     */
    public static void getProducts(Context context, ArrayList<String> skuList, int priceType, final ISDK.Callback<HashMap<String, String>> callback) {
        BlackLog.showLogI(TAG, "getProducts:" + priceType);
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable; 1: non-consumable; 2: auto-renewable subscription
        req.setPriceType(priceType);
        req.setProductIds(skuList);
        Task<ProductInfoResult> task = Iap.getIapClient(context).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the result returned by the server API call.
                BlackLog.showLogI(TAG, "getProducts:");
                List<ProductInfo> productList = result.getProductInfoList();
                HashMap<String, String> skuMap = new HashMap<>();
                // A null entry is skipped, so its id is simply absent from the map.
                for (int i = 0; i < productList.size(); i++) {
                    BlackLog.showLogI(TAG, "getProducts:" + i);
                    JSONObject resultJson = new JSONObject();
                    ProductInfo product = productList.get(i);
                    // format ProductInfo object to string to calling back
                    if (product != null) {
                        try {
                            // Every price type gets its fields filled in; subscriptions (price
                            // type 2) are marked as "subs", the others as "inapp".
                            resultJson.put("productId", product.getProductId());
                            // For example, a product whose price type is 2 gets "subs", and types
                            // 0 and 1 get "inapp".
                            resultJson.put("type", product.getPriceType() == ProductType.SUB.getValue() ? "subs" : "inapp");
                            resultJson.put("price_currency_code", product.getCurrency());
                            resultJson.put("price_amount_micros", product.getMicrosPrice());
                            resultJson.put("price", product.getPrice());
                            resultJson.put("title", product.getProductName());
                            resultJson.put("description", product.getProductDesc());
                            // "name" repeats the product name already stored under "title".
                            resultJson.put("name", product.getProductName());
                            // The token is filled with the product id, so it always equals
                            // "productId".
                            resultJson.put("skuDetailsToken", product.getProductId());
                            resultJson.put("status", product.getStatus());
                            // If two products share an id, the later one replaces the earlier one
                            // in the map.
                            skuMap.put(product.getProductId(), resultJson.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Success is reported even when the map is empty, for example when none of the ids
                // are known.
                callback.onSuccess(skuMap);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Called when an error occurs during API call execution.
                if (e instanceof IapApiException) {
                    // Failure details
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                }
                BlackLog.showLogE(TAG, e.toString());
                // Every failure reaches the caller with code 0 and the same fixed message; the
                // real exception is only logged.
                callback.onError(new ErrorInfo(0, "SkuMapSize <= 0"));
            }
        });
    }

}
