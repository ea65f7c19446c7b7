/*
 * Looks up Samsung product details and returns them as a map from item id to a JSON string.
 * querySkuDetails joins the ids into one comma-separated query, and IapHelper calls back
 * onSkuDetailsReceived, which builds one JSON object per product. Failures are not passed on: the
 * callback only ever gets onSuccess, with an empty map when the query fails.
 */
package com.welnemex.sdk.core.thirdparty.samsung.iap;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 三星产品信息明细辅助类，用于查询产品的相关信息
 */
public class SamsungSkuDetailHelper {

    private final String tag = "SamsungSkuDetailHelper";

    private IapHelper iapHelper = null;

    public SamsungSkuDetailHelper(Context context){
        iapHelper = IapHelper.getInstance(context.getApplicationContext());
    }

    /**
     * 查询skuDetails
     *
     * @param productIds 待查询的productId数组
     * @param callback 回调函数
     */
    public void querySkuDetails(Activity activity, ArrayList<String> productIds, String cpTradeSn, ISDK.Callback<HashMap<String, String>> callback){
        StringBuffer buffer = new StringBuffer();
        // For ["a","b"] the query string is "a,b," with a trailing comma; an empty list gives an
        // empty string.
        for (String str : productIds) {
            buffer.append(str).append(",");
        }
        BlackLog.showLogI(tag, buffer.toString());
        iapHelper.getProductsDetails(buffer.toString(), (errorVo, arrayList)-> onSkuDetailsReceived(callback, errorVo, arrayList));
    }

    private void onSkuDetailsReceived(ISDK.Callback callback, ErrorVo errorVo, ArrayList arrayList){
        BlackLog.showLogI(tag, "arrayList:" + arrayList);
        HashMap<String, String> result = new HashMap<>();
        // A non-zero error code or a null list leaves the map empty, and it is still delivered as
        // a success.
        if ((errorVo.getErrorCode() == 0) && (arrayList != null)) {
            for (ProductVo productVo : (ArrayList<ProductVo>) arrayList) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", productVo.getItemId());
                    // type is always "inapp", price_amount_micros takes getItemPrice as it is, and
                    // skuDetailsToken reuses the item id.
                    jsonObject.put("type", "inapp");
                    jsonObject.put("price_currency_code", productVo.getCurrencyCode());
                    jsonObject.put("price_amount_micros", productVo.getItemPrice());
                    jsonObject.put("price", productVo.getItemPriceString());
                    jsonObject.put("title", productVo.getItemName());
                    jsonObject.put("description", productVo.getItemDesc());
                    jsonObject.put("name", productVo.getItemName());
                    jsonObject.put("skuDetailsToken", productVo.getItemId());
                    jsonObject.put("status", productVo.getIsConsumable());
                    // Keyed by item id, so a repeated id keeps only the last product; an exception
                    // on one product skips just that entry.
                    result.put(productVo.getItemId(), jsonObject.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // With a null callback the built map is dropped.
        if(callback != null){
            callback.onSuccess(result);
        }
    }

}
