/*
 * Consumes a ONE store purchase when the order flow asks for it. Each call builds a PurchaseClient
 * on the application context that init kept, connects, and consumes the purchase. It then closes
 * the connection and resumes the RechargeControl listener. init must run first; before that, every
 * consume only resumes the listener.
 */
package com.welnemex.sdk.core.thirdparty.onestore.sku;

import android.content.Context;

import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Consumes ONE store purchases once the SDK server has them. Each consume opens its own
 * connection on the application context kept by init.
 */
public class OnestoreConsumeHelper {

    private static final String TAG = "OSConsumeHelper";

    /**
     * Set by init, and null until then.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * The listener is always resumed, also when the connection or the consume fails, so the order
     * flow never waits on it.
     */
    public static void consumePurchaseWithListener(final PurchaseData purchaseData, final RechargeControl.ConsumeListener consumeListener) {
        if (appContext == null || purchaseData == null) {
            resume(consumeListener);
            return;
        }
        final PurchaseClient purchaseClient = PurchaseClient.newBuilder(appContext).setBase64PublicKey(GameConfig.getOneStoreLicenseKey()).build();
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                // When setup fails, the connection is closed and the listener still resumes, with
                // the purchase left unconsumed.
                if (result == null || result.getResponseCode() != 0) {
                    BlackLog.showLogE(TAG, "connect onError -> " + result);
                    purchaseClient.endConnection();
                    resume(consumeListener);
                    return;
                }
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseData(purchaseData).build();
                purchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
                    @Override
                    public void onConsumeResponse(IapResult result, PurchaseData purchaseData) {
                        // The consume's response code is only logged. A failed consume still
                        // closes the connection and resumes the listener.
                        BlackLog.showLogI(TAG, "onConsumeResponse -> " + result);
                        purchaseClient.endConnection();
                        resume(consumeListener);
                    }
                });
            }

            @Override
            public void onServiceDisconnected() {
                // A disconnect is only logged; the listener resumes only from the setup answer or
                // the consume answer.
                BlackLog.showLogI(TAG, "OneStore Service disconnected");
            }
        });
    }

    /**
     * A null listener is skipped, so every exit path can call this.
     */
    private static void resume(RechargeControl.ConsumeListener consumeListener) {
        if (consumeListener != null) {
            consumeListener.resume();
        }
    }
}
