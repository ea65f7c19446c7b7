/*
 * Loads product details from the billing library and reports them either as a map of SKU id to raw
 * JSON or as a map of SKU id to SkuDetails. Each load deduplicates the ids and opens its own
 * BillingClient. It sends one query per SKU and counts the answers down; when the last one arrives
 * it builds the result map and closes the connection. Results, errors and cancels go through the
 * notify methods, which pick the stored callback by the isJson flag. The same notify methods serve
 * the older single-query path through JsonSkuLoadListener.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GP Sku帮助
 *
 * 获取sku详情Json Map，也提供获取原生Sku详情。
 *
 * 支持拆分请求，必定会对所有Key，进行请求~
 *
 */
public class SkuDetailHelper {

    private final String TAG = "GPSkuDetailHelper";

    /**
     * Each kind of load has one callback slot. A second load of the same kind replaces it, so
     * results of a load still in progress go to the newest callback.
     */
    private ISDK.Callback<HashMap<String, SkuDetails>> skuDetailsCallback = null;
    private ISDK.Callback<HashMap<String, String>> jsonCallback = null;

    public void loadSkuDetails(Context context, String[] skus, String skuType, ISDK.Callback<HashMap<String, SkuDetails>> callback) {
        skuDetailsCallback = callback;
        // The flag false routes every result of this load to skuDetailsCallback.
        loadSplitAsync(context, Arrays.asList(skus), skuType, false);
    }

    public void loadSkuJson(Context context, final List<String> skus, String skuType, ISDK.Callback<HashMap<String, String>> callback) {
        this.jsonCallback = callback;
        loadSplitAsync(context, skus, skuType, true);
    }

    /**
     * 拆分请求，每个Key单独查询，全部返回后结束连接。
     * @param isJson 透传上来的标记符，
     */
    private void loadSplitAsync(Context contex, final List<String> skuList, final String skuType, final boolean isJson) {
        // Bad input is reported on the callback at once, and no client is created.
        if (contex == null || skuList == null || skuList.size() <= 0) {
            notifyError(new ErrorInfo(0, "loadSplitAsync parameter error"), isJson);
            return;
        }

        //去重
        final List<String> uniqueSkuList = new ArrayList<>(new TreeSet<>(skuList));
        //构建链接
        final BillingClient client = createBillingClient(contex);

        // uniqueSkuList, built above through a TreeSet, is sorted and free of duplicates; e.g. [b,
        // a, b] becomes [a, b]. Each id is queried once, and the matching below follows this
        // order.
        startBillingConnection(client, new ISDK.Callback<Void>() {

            @Override
            public void onCancel() {
                // Cancel and error both close the client after notifying, since the connection is
                // of no further use.
                notifyCancel(isJson);
                client.endConnection();
            }

            @Override
            public void onError(ErrorInfo error) {
                notifyError(error, isJson);
                client.endConnection();
            }

            @Override
            public void onSuccess(Void aVoid) {
                // The list is synchronized because the per-SKU query answers add to it, and they
                // may arrive on other threads.
                final List<SkuDetails> skuDetailsAllList = Collections.synchronizedList(new ArrayList<SkuDetails>()); //查询到的所有详情
                ISDK.Callback<List<SkuDetails>> skuDetailsBack = new ISDK.Callback<List<SkuDetails>>() {

                    // One pending answer per unique SKU; the counter reaches zero only when every
                    // query has called back.
                    private int count = uniqueSkuList.size();

                    // The method is synchronized so that only the final decrement goes on to build
                    // results. E.g. with 3 SKUs the calls move the counter 3→2 and 2→1 and return,
                    // and 1→0 proceeds.
                    private synchronized void endCount() {
                        if (--count > 0) return;
                        //sku为空
                        if (skuDetailsAllList.size() <= 0) {
                            notifyError(new ErrorInfo(0, "SkuMapSize <= 0"), isJson);
                            client.endConnection();
                            return;
                        }

                        if (isJson) {
                            HashMap<String, String> skuDetailsMap = new HashMap<>();
                            // Each matched detail is removed from the pool and the inner loop
                            // breaks right after, so the removal never disturbs a loop that goes
                            // on running. A detail is used for at most one SKU.
                            for (String skuId : uniqueSkuList) {
                                for (SkuDetails skuDetail : skuDetailsAllList) {
                                    if (skuId.equals(skuDetail.getSku())) {
                                        //币种为TWD且价格以$开头时，价格前补上NT
                                        try {
                                            JSONObject jsonObject = new JSONObject(skuDetail.getOriginalJson());
                                            BlackLog.showLogD(TAG, "product:" + jsonObject.toString());
                                            // For TWD prices shown with a bare dollar sign, the
                                            // price field is rewritten with an "NT" prefix, e.g.
                                            // "$30.00" becomes "NT$30.00"; other products keep
                                            // their original JSON.
                                            if (jsonObject.has("price_currency_code")
                                                    && jsonObject.has("price")
                                                    && jsonObject.getString("price_currency_code").equals("TWD")
                                                    && jsonObject.getString("price").startsWith("$")) {

                                                //修改JSON内容
                                                jsonObject.put("price", "NT" + jsonObject.getString("price"));
                                                skuDetailsMap.put(skuId, jsonObject.toString());
                                                skuDetailsAllList.remove(skuDetail);
                                            } else {
                                                skuDetailsMap.put(skuId, skuDetail.getOriginalJson());
                                                skuDetailsAllList.remove(skuDetail);
                                            }
                                        } catch (JSONException e) {
                                            //转换出错，原格式启用
                                            e.printStackTrace();
                                            // JSON that cannot be parsed is still passed through
                                            // unchanged, so one bad entry does not drop the SKU.
                                            skuDetailsMap.put(skuId, skuDetail.getOriginalJson());
                                            skuDetailsAllList.remove(skuDetail);
                                        }
                                        //添加成功
                                        break;
                                    }
                                }
                            }
                            // Success is reported even when some SKUs found no detail; those ids
                            // are just absent from the map.
                            notifyJsonSuccess(skuDetailsMap);
                        } else {
                            HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
                            // Same matching as the JSON branch, without any price rewriting.
                            for (String skuId : uniqueSkuList) {
                                for (SkuDetails skuDetail : skuDetailsAllList) {
                                    if (skuId.equals(skuDetail.getSku())) {
                                        skuDetailsMap.put(skuId, skuDetail);
                                        skuDetailsAllList.remove(skuDetail);
                                        break;
                                    }
                                }
                            }
                            notifySkuDetailsSuccess(skuDetailsMap);
                        }
                        // The connection is closed only after all answers are in, since every
                        // query shares this one client.
                        client.endConnection();
                    }

                    @Override
                    public void onSuccess(List<SkuDetails> skuDetails) {
                        // An empty or null answer adds nothing but still counts down.
                        if (skuDetails != null && skuDetails.size() > 0) {
                            skuDetailsAllList.addAll(skuDetails);
                        }
                        endCount();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // Failed and cancelled queries also count down, so one bad SKU cannot stop
                        // the final result for the rest.
                        endCount();
                    }

                    @Override
                    public void onCancel() {
                        endCount();
                    }
                };

                //每次只查询一个Key
                BlackLog.showLogD(TAG, "loadSplitAsync -> skus sku:" + uniqueSkuList.size());
                // Every unique id gets its own single-item query, all sharing one counter and one
                // result list.
                for (String skuId : uniqueSkuList) {
                    List<String> aSkuList = new ArrayList<>();
                    aSkuList.add(skuId);

                    // An empty or null type defaults to in-app products, as in the single-query
                    // path.
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(aSkuList)
                            .setType(TextUtils.isEmpty(skuType) ? BillingClient.SkuType.INAPP : skuType)
                            .build();
                    BlackLog.showLogD(TAG, "loadSplitAsync -> skus sku:" + aSkuList);
                    querySkuDetails(client, skuDetailsParams, skuDetailsBack);
                }

            }
        });

    }


    //////////////////  创建连接  //////////////////////

    private BillingClient createBillingClient(Context context) {
        // Pending purchases are enabled, which the billing library requires when building a
        // client. This client is only used for queries, so purchase updates are just logged.
        return BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        BlackLog.showLogE(TAG, "loadSkuDetailsAsync -> onPurchasesUpdated ResponseCode: " + billingResult.getResponseCode());
                    }
                }).build();
    }

    private void startBillingConnection(final BillingClient client, final ISDK.Callback<Void> callback) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                final int billingResponseCode = billingResult.getResponseCode();
                BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected :" + billingResponseCode);
                // The shared handler turns the setup code into a call of callOK for success or
                // setDefaultResponse with a message for anything else. These map to the Void
                // callback's onSuccess or onError.
                BillingResponseHandler.runBillingResponseCode(TAG, "launchBillingClient.onBillingSetupFinished", billingResponseCode, new BillingResponseHandler() {
                    @Override
                    void callOK(String billingResers) {
                        BlackLog.showLogD(TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                        callback.onSuccess(null);
                    }

                    @Override
                    void setDefaultResponse(String billingResers) {
                        callback.onError(new ErrorInfo(billingResponseCode, billingResers));
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected ");
                // A disconnect is reported as a cancel, which loadSplitAsync turns into
                // notifyCancel and a closed client.
                callback.onCancel();
            }
        });
    }


    //////////////////////////////////  查询  ////////////////////////////

    private void querySkuDetails(final BillingClient client, SkuDetailsParams skuDetailsParams, final ISDK.Callback<List<SkuDetails>> callback) {
        BlackLog.showLogD(TAG, "querySkuAsync -> params getSkuType:" + skuDetailsParams.getSkuType());
        client.querySkuDetailsAsync(
                skuDetailsParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        // Every query calls back exactly once, and an OK answer with no details
                        // counts as an error; the counter in loadSplitAsync relies on that.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BlackLog.showLogI(TAG, "querySkuAsync -> load response success");
                            if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                                BlackLog.showLogE(TAG, "querySkuAsync -> skuDetailsList is null");
                                callback.onError(new ErrorInfo(0, "skuDetailsList is null"));
                            } else {
                                callback.onSuccess(skuDetailsList);
                            }
                        } else {
                            BlackLog.showLogE(TAG, "querySkuAsync -> load response fail!");
                            //onError
                            callback.onError(new ErrorInfo(0, "querySkuAsync response fail"));
                        }
                    }
                });
    }





    /**
     * 一次类型请求。
     * @deprecated 请直接使用 loadSplitAsync,拆分出ProductId。
     * @param skuType  "inapp"、"subs"。
     *
     */
    @Deprecated
    private void loadJsonAsync(final Context context, final List<String> skuList, final String skuType, final boolean isJson) {
        // Sends a single query for the whole list through the JsonSkuLoadListener chain, and that
        // chain reports through the same notify methods.
        if (context == null || skuList == null || skuList.size() <= 0) {
            notifyError(new ErrorInfo(0, "loadJsonAsync parameter error"), isJson);
            return;
        }
        final BillingClient client = createBillingClient(context);
        client.startConnection(new JsonSkuLoadListener(this, skuList, skuType, client, isJson));
    }


    /**
     * Package-private so that JsonSkuDetailsResponseListener can report through it; with no
     * callback stored, the result is only logged.
     */
    final void notifySkuDetailsSuccess(HashMap<String, SkuDetails> skuDetailsHashMap) {
        BlackLog.showLogD(TAG, "onSuccessWithSkuDetail() Map:"
                + ((skuDetailsHashMap != null) ? (skuDetailsHashMap.size() + "") : "null") );
        if (skuDetailsCallback != null) {
            skuDetailsCallback.onSuccess(skuDetailsHashMap);
        }
    }

    void notifyJsonSuccess(HashMap<String, String> jsonMap) {
        BlackLog.showLogD(TAG, "onSuccessWithJson() Map:"
                + ((jsonMap != null) ? (jsonMap.size() + "") : "null") );
        if (jsonCallback != null) {
            jsonCallback.onSuccess(jsonMap);
        }
    }

    /**
     * The flag picks which stored callback receives the error; a null error is logged and still
     * passed on.
     */
    void notifyError(ErrorInfo error,boolean isJson) {
        if (error != null) {
            BlackLog.showLogE(TAG, "onError() State:" + error.getState()
                    + " Msg:" + error.getMsg());
        } else {
            BlackLog.showLogE(TAG, "onError() error:null");
        }
        if (isJson) {
            if (jsonCallback != null) jsonCallback.onError(error);
        } else {
            if (skuDetailsCallback != null) skuDetailsCallback.onError(error);
        }
    }

    /**
     * Cancels are routed with the same flag rule as errors; the log records the calling thread's
     * id.
     */
    private void notifyCancel(boolean isJson) {
        BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
        if (isJson) {
            if (jsonCallback != null) jsonCallback.onCancel();
        } else {
            if (skuDetailsCallback != null) skuDetailsCallback.onCancel();
        }
    }

}
