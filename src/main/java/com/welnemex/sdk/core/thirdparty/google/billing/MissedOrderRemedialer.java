/*
 * Recovers Google Play purchases that were paid for but never finished by the SDK. One shared
 * instance holds a single BillingClient. resubmitOrder either reuses a ready client, after a
 * 3-second pause on a background thread, or builds and connects a new one; on both paths
 * queryUnconsumedPurchases runs and then remedySubsPurchases. The in-app pass records each owned
 * purchase through PurchaseConsumeHelper, keeps a list of purchases that have neither a profile id
 * nor an order id, loads their SkuDetails into the map read by getSkuDetails, and starts the order
 * reissue handler. The subscription pass resends saved subscription purchases to the SDK server on
 * a new thread and deletes each one locally once the server accepts it.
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
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Only one instance is meant to exist, so the client, purchase list and SKU map are shared by
 * every caller, including PurchaseConsumeHelper.
 */
public class MissedOrderRemedialer {

    private static final String TAG = "GPOrderMissedRemedialer";
    /**
     * Assigned only by startBillingConnection, so it stays null until resubmitOrder has had to
     * connect at least once.
     */
    private BillingClient billingClient;
    /**
     * Null until the first in-app query succeeds, then replaced on each success; it holds only
     * purchases with an empty profile id and an empty Google order id, at most one per first SKU.
     */
    private List<Purchase> purchases;
    private static MissedOrderRemedialer instance;
    /**
     * SkuDetailsMap
     */
    private HashMap<String, SkuDetails> skuDetailsMap;

    private MissedOrderRemedialer() {}

    /**
     * The first null check skips the lock once the instance exists, and the second stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static MissedOrderRemedialer getInstance() {
        if (instance == null) {
            synchronized (MissedOrderRemedialer.class) {
                if (instance == null) {
                    instance = new MissedOrderRemedialer();
                }
            }
        }
        return instance;
    }


    /**
     * Sleeps the calling thread for 3000 ms, so it runs only on the thread resubmitOrder starts;
     * an interruption or any other exception is printed and the two passes are skipped.
     */
    private void remedyAfterDelay(final Context ctx) {
        try {
            Thread.sleep(3000);
            // The in-app pass runs before the subscription pass, the same order used after a fresh
            // connection.
            queryUnconsumedPurchases(ctx);
            remedySubsPurchases(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void remedySubsPurchases(Context ctx) {
        BlackLog.showLogD("---querySubsPurchases starts---");
        // Synchronous query of cached subscription purchases; a response code of 0 is the billing
        // library's OK code, and any other code ends the pass after logging.
        Purchase.PurchasesResult queryPurchases = this.billingClient.queryPurchases("subs");
        if (queryPurchases.getResponseCode() != 0) {
            BlackLog.showLogW("GPOrderMissedRemedialer", "querySubsPurchases queryPurchases.getResponseCode() != BillingResponse.OK");
        } else {
            final List purchasesList = queryPurchases.getPurchasesList();
            if (purchasesList == null) {
                BlackLog.showLogW("GPOrderMissedRemedialer", "querySubsPurchases purchasesList == null");
            } else {
                // The size is read here, so the worker thread walks exactly this many entries of
                // the captured list.
                final int size = purchasesList.size();
                if (size <= 0) {
                    BlackLog.showLogW("GPOrderMissedRemedialer", "querySubsPurchases purchasesList.size() <= 0");
                } else {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database and the server calls run on this worker thread, not on
                            // the thread that queried the client.
                            PurchaseDatabase purchaseDatabase = new PurchaseDatabase(ctx);

                            for (int i = 0; i < size; i += 1) {
                                Purchase purchase = (Purchase) purchasesList.get(i);
                                if (purchase != null) {
                                    BlackLog.showLogD("GPOrderMissedRemedialer", "querySubsPurchases purchase : " + purchase.toString() + " index:" + i);
                                    // Unsaved purchases are skipped.
                                    boolean orderSaved = purchaseDatabase.isOrderSaved(purchase);
                                    BlackLog.showLogD("GPOrderMissedRemedialer", "querySubsPurchases orderSaved:" + orderSaved);
                                    if (orderSaved) {
                                        // An empty id means the purchase cannot be matched to an
                                        // SDK order, so its saved row is kept and nothing is sent.
                                        String profileId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
                                        if (!TextUtils.isEmpty(profileId)) {
                                            RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(ctx, profileId, null, purchase.getOriginalJson(), purchase.getSignature(), "google");
                                            // Flags the request as a resend of a subscription the
                                            // SDK already knows about.
                                            iabPayResultRequest.setSub_again(true);
                                            // Only a return of 1 counts as success; any other
                                            // result leaves the row in place, so the next pass
                                            // tries the same purchase again.
                                            boolean isSuccessful = 1 == RechargeControl.sendOrderToSdkServer(ctx, iabPayResultRequest, false);
                                            if (isSuccessful) {
                                                BlackLog.showLogD("GPOrderMissedRemedialer", "querySubsPurchases isSuccessful:" + isSuccessful);
                                                // The row is removed only after the server accepts
                                                // it, so a failed send never loses the saved
                                                // purchase.
                                                purchaseDatabase.deleteOrder(purchase);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    })).start();
                }
            }
        }
    }

    /**
     * With a ready client, both passes run after the delay on a new thread. Otherwise a new client
     * is built, and the passes run from its setup callback with no delay.
     */
    public void resubmitOrder(final Context context) {
        BlackLog.showLogD("---resubmitOrder starts---");
        BlackLog.showLogD("---exists orders to resubmit");
        BlackLog.showLogD("---google iab starts to set up---");
        if (this.billingClient != null && this.billingClient.isReady()) {
            (new Thread(() -> {
                MissedOrderRemedialer.this.remedyAfterDelay(context);
            })).start();
        } else {
            this.startBillingConnection(context);
        }

    }

    /**
     * Returns null while the map has not been loaded, when skuId is empty, or when that SKU was
     * not among the loaded details.
     */
    public SkuDetails getSkuDetails(String skuId) {
        if (this.skuDetailsMap != null) {
            if (TextUtils.isEmpty(skuId)) {
                return null;
            } else {
                return this.skuDetailsMap.get(skuId);
            }
        } else {
            return null;
        }
    }

    /**
     * Does nothing when the purchase list is null or empty. It sends the first non-empty SKU of
     * each stored purchase as an INAPP query. Results arrive asynchronously, so getSkuDetails may
     * return null until the callback has run.
     */
    private void querySkuDetailsForPurchases() {
        BlackLog.showLogD("---queryPurchasesInfo starts---");
        if (this.purchases != null && this.purchases.size() > 0) {
            ArrayList<String> iabProductIdList = new ArrayList<>();
            for (Purchase purchase : this.purchases) {
                ArrayList<String> skusList = purchase.getSkus();
                for (String productId : skusList) {
                    if (!TextUtils.isEmpty(productId)) {
                        iabProductIdList.add(productId);
                        // Only the first non-empty SKU of a purchase is queried; the rest of its
                        // SKUs are ignored.
                        break;
                    }
                }
            }

            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(iabProductIdList).setType(BillingClient.SkuType.INAPP).build();
            this.billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                    // On a failure code the map is left unchanged, keeping details from earlier
                    // successful queries.
                    if (result.getResponseCode() != 0) {
                        BlackLog.showLogE("GPOrderMissedRemedialer", "SkuInappDetailsList -> load response fail!");
                    } else {
                        BlackLog.showLogI("GPOrderMissedRemedialer", "SkuInappDetailsList -> load response success");
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            BlackLog.showLogI("GPOrderMissedRemedialer", "skuDetailsList -> size: " + skuDetailsList.size());
                            // The map is created on the first successful, non-empty response and
                            // is never cleared afterwards.
                            if (MissedOrderRemedialer.this.skuDetailsMap == null) {
                                MissedOrderRemedialer.this.skuDetailsMap = new HashMap<>();
                            }

                            Iterator<SkuDetails> iterator = skuDetailsList.iterator();

                            while (iterator.hasNext()) {
                                SkuDetails skuDetails = iterator.next();
                                if (skuDetails != null) {
                                    String sku = skuDetails.getSku();
                                    // Any earlier entry for the same SKU is replaced, so the map
                                    // holds the most recently loaded details.
                                    if (MissedOrderRemedialer.this.skuDetailsMap.containsKey(sku)) {
                                        MissedOrderRemedialer.this.skuDetailsMap.remove(sku);
                                    }

                                    MissedOrderRemedialer.this.skuDetailsMap.put(sku, skuDetails);
                                }
                            }
                        } else {
                            BlackLog.showLogE("GPOrderMissedRemedialer", "SkuInappDetailsList -> skuDetailsList == null || skuDetailsList.size() <= 0");
                        }
                    }

                }
            });
        }
    }

    /**
     * May return null before the first connection; PurchaseConsumeHelper checks both null and
     * readiness before using it.
     */
    public BillingClient getBillingClient() {
        return this.billingClient;
    }

    /**
     * Builds a client with pending purchases enabled and an empty purchase-update listener, so
     * this client reports nothing about new purchases. A disconnect is only logged and no
     * reconnect is tried. A setup result of 0 (OK) starts both recovery passes on the callback.
     */
    private void startBillingConnection(final Context ctx) {
        try {
            this.billingClient = BillingClient.newBuilder(ctx).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                }
            }).build();
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    BlackLog.showLogD("GPOrderMissedRemedialer", "startConnection -> onBillingServiceDisconnected ");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int billingResponseCode = billingResult.getResponseCode();
                    if (billingResponseCode == 0) {
                        BlackLog.showLogD("GPOrderMissedRemedialer", "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                        MissedOrderRemedialer.this.queryUnconsumedPurchases(ctx);
                        MissedOrderRemedialer.this.remedySubsPurchases(ctx);
                    } else {
                        BlackLog.showLogE("GPOrderMissedRemedialer", "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    }

                }
            });
        } catch (Exception e) {
            // A failure while building or connecting is only logged; no recovery pass runs.
            e.printStackTrace();
            BlackLog.showLogE("exception when setup");
        }

    }

    /**
     * Does nothing when the client is missing or not ready, and keeps the previous list when the
     * query does not return 0. On success the purchase list is rebuilt from scratch.
     */
    public void queryUnconsumedPurchases(Context context) {
        BlackLog.showLogD("---queryUnConsumePurchases starts---");
        if (this.billingClient != null && this.billingClient.isReady()) {
            Purchase.PurchasesResult queryPurchaseResponse = this.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (queryPurchaseResponse.getResponseCode() == 0) {
                this.purchases = null;
                // Replaced before checking the result, so an empty query leaves an empty list
                // rather than stale purchases.
                this.purchases = new ArrayList<>();
                List<Purchase> purchases = queryPurchaseResponse.getPurchasesList();
                if (purchases != null && purchases.size() > 0) {
                    // One database instance is opened for the whole loop and passed to
                    // insertOrderToDb, so each purchase does not open its own.
                    IabResultDatabase resultDb = new IabResultDatabase(context);
                    for (Purchase purchase : purchases) {
                        if (purchase == null) {
                            continue;
                        }
                        ArrayList<String> skusList = purchase.getSkus();
                        // only the first non-empty sku of each purchase is checked
                        for (String skuProductId : skusList) {
                            if (TextUtils.isEmpty(skuProductId)) {
                                continue;
                            }

                            // A purchase is kept only when both the profile id and Google's order
                            // id are empty. For example, a purchase of "gem_100" is dropped if a
                            // kept purchase already lists "gem_100" among its SKUs.
                            if (TextUtils.isEmpty(GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase)) && TextUtils.isEmpty(purchase.getOrderId()) && !TextUtils.isEmpty(skuProductId)) {
                                boolean exist = false;
                                Iterator<Purchase> purchaseIterator = this.purchases.iterator();

                                while (purchaseIterator.hasNext()) {
                                    Purchase tp = purchaseIterator.next();
                                    ArrayList<String> preSkusList = tp.getSkus();
                                    if (preSkusList.contains(skuProductId)) {
                                        exist = true;
                                        break;
                                    }
                                }

                                if (!exist) {
                                    this.purchases.add(purchase);
                                }
                            }
                            break;
                        }
                        // Every non-null purchase is recorded, whatever its ids; insertOrderToDb
                        // itself drops "sub_" SKUs and purchases without a profile id.
                        PurchaseConsumeHelper.insertOrderToDb(context, purchase, resultDb);
                    }
                    // SKU details and the reissue handler start only when the query returned at
                    // least one purchase.
                    this.querySkuDetailsForPurchases();
                    RechargeControl.startOrderReissueHandler(context);
                } else {
                    BlackLog.showLogD("---queryUnConsumePurchases purchasesList size  0");
                }
            }
        }
    }

    /**
     * Returns the field itself, not a copy; it is null before the first successful in-app query.
     */
    public List<Purchase> getPurchases() {
        return this.purchases;
    }

}
