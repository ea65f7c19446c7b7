/*
 * Fetches ONE store product details for a list of in-app product ids and hands them to the caller
 * as a map from id to detail text. requestProducts validates its input and answers from the
 * productDetails cache when it can. Otherwise it opens a fresh PurchaseClient and, depending on
 * the setup code, queries at once or first runs the login or update-or-install flow, each of which
 * leads back into queryProducts. After validation, each outcome ends in notifySuccess or
 * notifyError, which run on the UI thread, call the stored callback and close the client.
 */
package com.welnemex.sdk.core.thirdparty.onestore.sku;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SkuDetailHelper {
    private final String tag = "OSSkuDetailHelper";
    /**
     * Callback of the latest requestProducts call; every asynchronous listener reads this field
     * when it reports, and each new request replaces it.
     */
    private ISDK.Callback<HashMap<String, String>> callback;
    /**
     * Details keyed by product id, filled only on successful queries and never cleared, so they
     * last as long as this helper object.
     */
    private final HashMap<String, ProductDetail> productDetails = new HashMap<>();
    /**
     * Set for each network request and set back to null by endConnection once a result has been
     * delivered.
     */
    private PurchaseClient purchaseClient;

    /**
     * Reached when setup returns code 11; on success it continues to the login flow rather than
     * straight to the query, and the login flow then queries.
     */
    private void updateOrInstall(Activity act, ArrayList<String> productIdsList, String productType) {
        this.purchaseClient.launchUpdateOrInstallFlow(act, new IapResultListener() {
            public void onResponse(IapResult result) {
                if (result == null) {
                    BlackLog.showLogW("OSSkuDetailHelper", "launchUpdateOrInstallFlow onError -> Null");
                    SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_UNKNOWN_ERROR);
                } else if (result.getResponseCode() == 0) {
                    BlackLog.showLogD("OSSkuDetailHelper", "launchUpdateOrInstallFlow onSuccess");
                    SkuDetailHelper.this.checkLoginFlow(act, productIdsList, productType);
                } else {
                    BlackLog.showLogE("OSSkuDetailHelper", "launchUpdateOrInstallFlow onError -> " + result.toString());
                    SkuDetailHelper.this.notifyError(act, new ErrorInfo(result.getResponseCode(), result.getMessage()));
                }
            }
        });
    }

    private void queryProducts(Activity act, ArrayList<String> productIdsList, String productType) {
        ProductDetailsParams productDetailsParams = ProductDetailsParams.newBuilder().setProductIdList(productIdsList).setProductType(productType).build();
        final ArrayList<String> arrayList = productIdsList;
        final String str = productType;
        this.purchaseClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsListener() {
            public void onProductDetailsResponse(IapResult result, List<ProductDetail> productDetailList) {
                if (result == null) {
                    BlackLog.showLogW("OSSkuDetailHelper", "queryProducts onError -> Null");
                    SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_UNKNOWN_ERROR);
                } else if (result.getResponseCode() == 0) {
                    BlackLog.showLogI("OSSkuDetailHelper", "queryProducts -> load response success");
                    // A successful response code with an empty or null list is still treated as a
                    // failure.
                    if (productDetailList == null || productDetailList.size() <= 0) {
                        BlackLog.showLogE("OSSkuDetailHelper", "queryProducts -> productDetailList.size <= 0");
                        SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_UNKNOWN_ERROR);
                        return;
                    }
                    BlackLog.showLogI("OSSkuDetailHelper", "queryProducts productIdsList -> size: " + arrayList.size());
                    HashMap<String, String> map = new HashMap<>();
                    // Only the in-app type is copied; requestProducts rejects every other type
                    // before any query starts, so this check always passes here.
                    if ("inapp".equals(str)) {
                        for (ProductDetail productDetail : productDetailList) {
                            if (productDetail != null) {
                                // Details also go into the cache, so a later request for the same
                                // ids can skip the network.
                                SkuDetailHelper.this.productDetails.put(productDetail.getProductId(), productDetail);
                                map.put(productDetail.getProductId(), productDetail.toString());
                            }
                        }
                    }
                    // Success needs as many distinct returned ids as were requested; asking for 3
                    // and getting 2, or 3 with one null, reports ERR_OS_UNKNOWN_ERROR even though
                    // the valid details were already cached.
                    if (arrayList.size() == map.size()) {
                        SkuDetailHelper.this.notifySuccess(act, map);
                    } else {
                        BlackLog.showLogE("OSSkuDetailHelper", "queryProducts -> productIdsList.size = " + arrayList.size() + " map.size = " + map.size() + " productIdsList.size != map.size");
                        SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_UNKNOWN_ERROR);
                    }
                } else {
                    BlackLog.showLogD("OSSkuDetailHelper", "queryProducts onError -> " + result.toString());
                    SkuDetailHelper.this.notifyError(act, new ErrorInfo(result.getResponseCode(), result.getMessage()));
                }
            }
        });
    }

    public void requestProducts(Activity act, ArrayList<String> productIdsList, String productType, ISDK.Callback<HashMap<String, String>> callback) {
        // A missing activity, an empty list or any type other than inapp fails at once with a
        // parameter error, or silently when callback is null.
        if (act == null || productIdsList == null || productIdsList.size() <= 0 || !"inapp".equals(productType)) {
            if (callback != null) {
                callback.onError(SdkError.ERR_INTERFACE_PARAMETER_ERROR);
                return;
            }
            return;
        }
        this.callback = callback;
        // Answer from the cache when every requested product is already known
        HashMap<String, String> staticData = new HashMap<>();
        // The walk stops at the first id not in the cache, so staticData holds only the leading
        // hits; for ids [a, b, c] with b uncached its size is 1, and all three ids then go to the
        // network.
        Iterator<String> it = productIdsList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String productId = it.next();
            ProductDetail productDetail = this.productDetails.get(productId);
            if (productDetail == null) {
                break;
            }
            staticData.put(productId, productDetail.toString());
        }
        // On a cache hit notifySuccess still calls endConnection, which only logs when no client
        // is held.
        if (productIdsList.size() == staticData.size()) {
            notifySuccess(act, staticData);
            return;
        }
        // Each uncached request builds a new client with the license key from GameConfig,
        // replacing any client held before.
        this.purchaseClient = PurchaseClient.newBuilder(act).setBase64PublicKey(GameConfig.getOneStoreLicenseKey()).build();
        this.purchaseClient.startConnection(new PurchaseClientStateListener() {
            public void onSetupFinished(IapResult result) {
                if (result == null) {
                    CustomLog.Toast(act, SdkError.ERR_OS_UNKNOWN_ERROR.toString(), true);
                    SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_UNKNOWN_ERROR);
                    return;
                }
                // Setup code 0 queries at once, 10 goes through the login flow, and 11 shows an
                // update notice and runs the update-or-install flow; any other code shows a toast
                // and fails.
                switch (result.getResponseCode()) {
                    case 0:
                        BlackLog.showLogD("OSSkuDetailHelper", "Service connected");
                        SkuDetailHelper.this.queryProducts(act, productIdsList, productType);
                        return;
                    case 10:
                        SkuDetailHelper.this.checkLoginFlow(act, productIdsList, productType);
                        return;
                    case 11:
                        BlackLog.showLogW("OSSkuDetailHelper", "connect onError, 需要更新ONE store客户端");
                        CustomLog.Toast(act, R.string.vsdk_onestore_update_or_installflow_notice, true);
                        SkuDetailHelper.this.updateOrInstall(act, productIdsList, productType);
                        return;
                    default:
                        CustomLog.Toast(act, SdkError.ERR_OS_UNKNOWN_ERROR.toString(), true);
                        SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_UNKNOWN_ERROR);
                        return;
                }
            }

            // A disconnect reported at any point becomes an error passed to the stored callback.
            public void onServiceDisconnected() {
                BlackLog.showLogI("OSSkuDetailHelper", "OneStore Service disconnected");
                SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_SERVICE_DISCONNECTED);
            }
        });
    }

    /**
     * Runs the login flow on the current client, so the purchaseClient field must still be set; on
     * success it queries with the same arguments.
     */
    private void checkLoginFlow(Activity act, ArrayList<String> productIdsList, String productType) {
        BlackLog.showLogD("OSSkuDetailHelper", "checkLoginFlow called");
        this.purchaseClient.launchLoginFlowAsync(act, new IapResultListener() {
            public void onResponse(IapResult result) {
                if (result == null) {
                    BlackLog.showLogW("OSSkuDetailHelper", "launchLoginFlowAsync onError -> Null");
                    SkuDetailHelper.this.notifyError(act, SdkError.ERR_OS_UNKNOWN_ERROR);
                } else if (result.getResponseCode() == 0) {
                    BlackLog.showLogD("OSSkuDetailHelper", "launchLoginFlowAsync onSuccess");
                    SkuDetailHelper.this.queryProducts(act, productIdsList, productType);
                } else {
                    BlackLog.showLogE("OSSkuDetailHelper", "launchLoginFlowAsync onError -> " + result.toString());
                    SkuDetailHelper.this.notifyError(act, new ErrorInfo(result.getResponseCode(), result.getMessage()));
                }
            }
        });
    }

    /**
     * Accepts a missing client, so both notify paths can call it unconditionally.
     */
    private void endConnection() {
        if (this.purchaseClient == null) {
            BlackLog.showLogD("OSSkuDetailHelper", "PurchaseClient is not initialized");
            return;
        }
        this.purchaseClient.endConnection();
        this.purchaseClient = null;
    }

    /**
     * Posts to the UI thread, so the callback and the teardown run there whatever thread delivered
     * the reply; the logged count is the map size, or Null.
     */
    void notifySuccess(Activity activity, final HashMap<String, String> staticData) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("onSuccess() ProductId:");
                sb.append(staticData != null ? Integer.valueOf(staticData.size()) : "Null");
                BlackLog.showLogD("OSSkuDetailHelper", sb.toString());
                if (SkuDetailHelper.this.callback != null) {
                    SkuDetailHelper.this.callback.onSuccess(staticData);
                }
                SkuDetailHelper.this.endConnection();
            }
        });
    }

    void notifyError(Activity activity, final ErrorInfo error) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A null error only closes the connection, and the callback is not told.
                if (error != null) {
                    BlackLog.showLogE("OSSkuDetailHelper", "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                    if (SkuDetailHelper.this.callback != null) {
                        SkuDetailHelper.this.callback.onError(error);
                    }
                }
                SkuDetailHelper.this.endConnection();
            }
        });
    }
}
