/*
 * Drives the app through Robolectric to check order reissue. A guest logs in, and a Play purchase
 * carrying an SDK order id is left unconsumed. A later payInApp for the same product must first
 * send that purchase to the server's pay.callback route, consume it, and only then go on to the
 * new billing flow. The second test checks only that the Play purchases-updated broadcast starts
 * the resubmit routine, by looking for its log line.
 */
package com.welnemex.sdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.ixbevia.tools.algorithm.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import sdkserver.SdkServer;

/** A Play purchase the SDK never delivered is found, sent to pay.callback by the reissue handler, and consumed. */
public class OrderReissueTest extends AppTestBase {

    @Test
    public void unsentPurchaseIsSentBeforeTheNextPurchaseOfItsProduct() throws Exception {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://login?interfaceName=a");
        app.press("view_serviceterm_agree_iv");
        app.press("layout_login_playnow_iv");
        // Runs main-looper tasks posted with delays of up to four seconds, so the delayed steps
        // after play-now have happened before the binding prompt's continue button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        app.settle();
        app.press("layout_selectbinding_continue_bt");

        // Play holds a paid gold_60 of SDK order "earlier-order" that never reached the server (the game was closed)
        BillingClient store = BillingClient.newBuilder(app.activity).enablePendingPurchases().setListener((r, l) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) { }
            @Override public void onBillingServiceDisconnected() { }
        });
        app.settle();
        // Sets the order id and purchase token of the next purchase the test billing client makes;
        // the token is what the later original_json assertion looks for.
        BillingClient.setTestPurchase("GPA.1", "missed-token");
        store.launchBillingFlow(app.activity, BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails("{\"productId\":\"gold_60\",\"type\":\"inapp\"}"))
                .setObfuscatedProfileId(Base64.encode("earlier-order".getBytes())).build());

        app.bridge("unlockgamesdk://payInApp?interfaceName=p&amount=0.99&currencyCode=USD&gameName=G&serverId=s1"
                + "&serverName=S1&roleId=r1&roleName=Ro&roleLevel=6&goodsId=g1&goodsName=Gold&goodsDesc=d"
                + "&productId=gold_60&productName=Gold&cpTradeSn=cp1&extData=x");
        SdkServer.Call sent = null;
        // Polls the recorded server calls for up to 100 rounds of 50 ms, about five seconds, since
        // the callback may arrive asynchronously.
        for (int i = 0; i < 100 && sent == null; i++) {
            for (SdkServer.Call c : AppRun.server().calls()) if (c.route().equals("pay.callback")) sent = c;
            if (sent == null) Thread.sleep(50);
        }
        assertTrue(sent != null && sent.signOk());
        assertEquals("earlier-order", sent.params().get("order_id"));
        assertEquals("google", sent.params().get("pay_type"));
        assertTrue(sent.params().get("original_json").contains("missed-token"));
        // the old purchase is consumed and the new order goes on to Play (which the user cancels)
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        List<String> js = app.js();
        assertEquals("javascript:UnlockGameSDKInterfaceCallbackOnCancel('p')", js.get(js.size() - 1));
    }

    @Test
    public void purchasesUpdatedBroadcastStartsTheMissedOrderRemedy() {
        AppRun app = new AppRun();
        ShadowLog.clear();
        // ShadowLog was cleared just before, so only log lines written after this broadcast can
        // match.
        app.activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        app.settle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("---resubmitOrder starts---")));
    }
}
