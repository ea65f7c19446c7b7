/*
 * Wires Facebook cloud-gaming services: access-token login, in-app billing through
 * CloudBillingHelper, a friend-finder dialog and uploads to the gaming media library. The
 * singleton's init prepares the cloud login handler and billing only when the game runs in the
 * cloud. A purchase first calls getPurchases and consumes an earlier purchase of the same product.
 * It then calls CloudBillingHelper.purchase, and OrderSendCallback records the result, sends it
 * through RechargeControl and consumes it on request. Purchase errors, cancels and successes reach
 * the caller on the UI thread through the notify helpers.
 */
package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.facebook.billing.CloudBillingHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 云游戏登录与支付
 */
public class FacebookCloudApi extends BaseThirdPartyApi {
    /**
     * Log tag for the BlackLog and CustomLog calls in this class.
     */
    public static final String TAG = "FacebookCloudApi";
    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static FacebookCloudApi instance;
    private FacebookCloudApi() {
    }

    /**
     * Double-checked locking: the inner null test keeps two racing threads from each creating an
     * instance.
     */
    public static FacebookCloudApi getInstance() {
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookCloudApi();
                }
            }
        }

        return instance;
    }

    /**
     * Static and not gated by isClassRun, so it needs the gaming-services classes at run time.
     * Results only reach the log: success and error are written with Log.e, and cancel does
     * nothing.
     */
    public static void openFriendFinde(Activity activity){
        FriendFinderDialog friendFinderDialog = new FriendFinderDialog(activity);
        // The no-op manager returns false from onActivityResult, so activity results forwarded to
        // it go unhandled here.
        friendFinderDialog.registerCallback(new NoOpCallbackManager(), new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                Log.e("FBSignHelper2","Player Finder Dialog closed");
            }
            @Override
            public void onCancel() {

            }
            @Override
            public void onError(FacebookException error) {
                Log.e("FBSignHelper2",error.toString());
            }
        });
        friendFinderDialog.show();
    }
    /**
     * CallbackManager whose onActivityResult reports every result as unhandled.
     */
    static class NoOpCallbackManager implements CallbackManager {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }

    /**
     * Uploads the image at uri with a fixed caption. The uploader gets the application context,
     * while the result callback keeps the given context for its toast.
     */
    public static void uploadPhoto(Uri uri, Context context){
        GamingImageUploader gamingImageUploader = new GamingImageUploader(context.getApplicationContext());
        try {
            // isVideo false makes MediaUploadCallback read the media id from the "id" field; a
            // FileNotFoundException for the uri is only logged.
            gamingImageUploader.uploadToMediaLibrary("My Test Image",uri,true,
                    new MediaUploadCallback(context,false));
        } catch (FileNotFoundException e) {
            Log.e("context",e.toString());
        }
    }

    /**
     * Video uploads report through UploadProgressCallback, which sets isVideo true and writes a
     * percentage into a new ProgressBar built from the given context.
     */
    public static void uploadVideo(Uri uri, Context context){
        GamingVideoUploader gamingvideouploader = new GamingVideoUploader(context.getApplicationContext());
        try {
            gamingvideouploader.uploadToMediaLibrary(
                    "My Test Video",
                    uri,
                    new UploadProgressCallback(
                            context.getApplicationContext(),
                            new ProgressBar(context)));
        } catch (FileNotFoundException e) {
            Log.e("context",e.toString());
        }

    }

    /**
     * 初始化
     *
     * @param application Application
     */
    public void init(Application application) {
        // super.init runs before the gate, as in FacebookApi.
        super.init();
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Outside a cloud session neither the login handler nor billing is initialized here.
        if (CloudGameLoginHandler.isRunningInCloud()) {
            CloudGameLoginHandler.init(application.getApplicationContext());
            CloudBillingHelper.init(application.getApplicationContext());
        }
    }

    /**
     * 获取商品列表
     *
     * @param this_activity Activity
     * @param listener      获取商品结果回调
     */
    public void getProducts(Activity this_activity,
                            ArrayList<String> productlist, ISDK.Callback<HashMap<String, String>> listener) {
        // A failed gate returns without calling the listener, unlike the null-activity case below,
        // which reports state 0.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (this_activity == null) {
            if (listener != null) {
                listener.onError(new ErrorInfo(0,
                        "loadSplitAsync parameter error"));
            }
            return;
        }
        CloudBillingHelper.getProducts(this_activity, productlist, listener);
    }

    /**
     * 获取用户购买历史
     *
     * @param listener 获取用户购买历史结果回调
     */
    public void getPurchases(Activity this_activity,
                             ArrayList<String> purchaselist, ISDK.Callback<HashMap<String, String>> listener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (this_activity == null) {
            if (listener != null) {
                listener.onError(new ErrorInfo(0,
                        "getPurchases parameter error"));
            }
            return;
        }
        // purchaselist may be null; startInAppPay passes null.
        CloudBillingHelper.getPurchases(this_activity, purchaselist, listener);
    }

    /**
     * 发起支付：先消耗同商品的未消耗购买，再发起购买并通知服务器
     *
     * @param this_activity Activity
     * @param orderInfo     订单信息
     * @param listener      支付结果回调
     */
    public void startInAppPay(Activity this_activity,
                              final IabOrderInfo orderInfo, ISDK.Callback<String> listener) {
        // A failed gate returns silently; the listener hears nothing.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (this_activity == null) {
            if (listener != null) {
                listener.onError(new ErrorInfo(0,
                        "startInAppPay parameter error"));
            }
            return;
        }
        // Step one of the purchase is fetching existing purchases. This lookup's callback type
        // differs from the caller's, so its errors and cancels are passed on through the notify
        // helpers.
        getPurchases(this_activity, null, new ISDK.Callback<HashMap<String, String>>() {

            @Override
            public void onSuccess(HashMap<String, String> jsonString) {
                // The map is read as product id to purchase JSON. Example: with entry "gem_100" →
                // {"purchaseToken":"t1"} and order product "gem_100", token t1 is consumed and the
                // loop stops at that first match.
                if (jsonString != null && jsonString.size() > 0) {
                    for (Map.Entry<String, String> sku : jsonString.entrySet()) {
                        if (orderInfo.getProductId().equals(sku.getKey())) {
                            String json = sku.getValue();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(json);
                                // Consumption is started with a null listener, and the purchase
                                // below starts right after without waiting for its result.
                                consumerPurchase(this_activity,
                                        jsonObject.getString("purchaseToken"),
                                        null);
                            } catch (JSONException e) {
                                // A value that is not JSON or has no purchaseToken is only
                                // printed; the break still ends the search and the purchase still
                                // starts.
                                e.printStackTrace();
                            }
                            break;
                        }
                    }

                    // Both branches start the same purchase, and OrderSendCallback carries the
                    // activity, the order and the caller's listener into the server flow.
                    CloudBillingHelper.purchase(this_activity, orderInfo,
                            new OrderSendCallback(this_activity, orderInfo,
                                    listener));

                }else {
                    CloudBillingHelper.purchase(this_activity, orderInfo,
                            new OrderSendCallback(this_activity, orderInfo,
                                    listener));
                }
            }
            @Override
            public void onError(ErrorInfo error) {
                notifyPurchaseError(this_activity, error, listener);
            }

            @Override
            public void onCancel() {
                notifyPurchaseCancel(this_activity, listener);
            }
        });

    }

    /**
     * 消耗购买
     *
     * @param purchaseToken 订单Token
     * @param listener      消耗购买结果回调
     */
    public void consumerPurchase(Context context, String purchaseToken,
                                 ISDK.Callback<String> listener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Context and token go straight to CloudBillingHelper without null checks.
        CloudBillingHelper.consumePurchase(context, purchaseToken, listener);

    }

    /**
     * Facebook 云游戏 AccessToken 登录
     *
     * @param this_activity Activity
     * @param listener      登录结果回调
     */
    public void login(Activity this_activity,
                      final ISDK.Callback<String> listener
    ) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            // A failed gate returns without notifying the listener.
            return;
        }

        //获取当前AccessToken
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // When there is no token or it has expired, the login error is reported to the listener.
        if (accessToken == null || accessToken.isExpired()) {

            // listener must be non-null, because this path and both refresh callbacks call it
            // directly.
            CustomLog.showLogE(TAG, "Facebook cloud AccessToken:Login() Null");
            listener.onError(SdkError.ERR_FB_LOGIN_AUTHORIZED);
            return;
        }

        //Check if current access token exists and refresh the token
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                BlackLog.showLogD(TAG, "Facebook cloud AccessToken:Login()");
                if (accessToken != null) {
                    // Success hands back only the token string, not the user id.
                    listener.onSuccess(accessToken.getToken());
                } else {
                    CustomLog.showLogE(TAG, "Facebook cloud AccessToken:Login() Null");
                    // A null refreshed token starts the login again from the beginning.
                    login(this_activity, listener);

                }
            }
            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                BlackLog.showLogD(TAG, "Facebook cloud Token OnTokenRefreshFailed() -> " + e.toString());
                // After a failed refresh, a token that is still current and unexpired is returned
                // as success; otherwise the authorization error is reported.
                AccessToken currentToken = AccessToken.getCurrentAccessToken();
                if (currentToken != null && !currentToken.isExpired()) {
                    BlackLog.showLogD(TAG, "Facebook cloud AccessToken:Login() userId:" + currentToken.getUserId());
                    listener.onSuccess(currentToken.getToken());
                } else {
                    CustomLog.showLogE(TAG, "Facebook cloud AccessToken:Login() Null");
                    listener.onError(SdkError.ERR_FB_LOGIN_AUTHORIZED);
                }
            }
        });
    }


    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... clazz) {
        try {
            // On the "hms" channel the cloud path is off whatever classes exist. A null channel
            // makes equals throw, and the catch turns that into false as well; the clazz arguments
            // are ignored in favour of the fixed list.
            if (GameConfig.getMarketChannelControl().equals("hms"))
                return false;
            return super.isClassRun(stackTraceElement,
                    CloudGameLoginHandler.class,
                    AccessToken.class, FriendFinderDialog.class
                    );
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    private void notifyPurchaseError(final Activity this_activity, final ErrorInfo error, final ISDK.Callback<String> listener) {
        // Each purchase outcome is posted to the UI thread, so the caller's listener runs there.
        this_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null error produces neither a callback nor a report.
                if (error != null) {
                    BlackLog.showLogE(TAG, "onError()"
                            + " State:" + error.getState()
                            + " Msg:" + error.getMsg());
                    if (listener != null)
                        listener.onError(error);
                    // The report goes out after the listener call and happens even when the
                    // listener is null.
                    LogReportControl.reportPayError(this_activity, error);
                }
            }
        });
    }

    private void notifyPurchaseCancel(final Activity this_activity, final ISDK.Callback<String> listener) {
        this_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs the thread id, which here is the UI thread's id.
                BlackLog.showLogW(TAG, "onCancel() called in thread "
                        + Thread.currentThread().getId());
                if (listener != null)
                    listener.onCancel();
            }
        });
    }

    /**
     * info comes from the server flow's onSuccess and may differ from the order passed to
     * purchase.
     */
    private void notifyPurchaseSuccess(final Activity this_activity, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> listener) {
        this_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "onSuccess()"
                        + " Sku:" + (iabOrderInfo == null ? "" : iabOrderInfo.getProductId()));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    // The result JSON holds a fixed pay_type and, when the order is known,
                    // cp_trade_sn, ext_data, third_goods_id and goods_id; with a null order only
                    // pay_type is set. A put failure is printed, and whatever was already put is
                    // still sent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pay_type", "amazon");
                        if (iabOrderInfo != null) {
                            jsonObject.put("cp_trade_sn", iabOrderInfo.getCpTradeSn());
                            jsonObject.put("ext_data", iabOrderInfo.getExtData());
                            jsonObject.put("third_goods_id", iabOrderInfo.getProductId());
                            jsonObject.put("goods_id", iabOrderInfo.getGoodsId());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onSuccess(jsonObject.toString());
                }
            }
        });
    }

    /**
     * Receives the raw purchase result string from CloudBillingHelper.purchase and drives the
     * server step, keeping the caller's listener so each outcome reaches it.
     */
    class OrderSendCallback implements ISDK.Callback<String> {
        private Activity this_activity;
        private ISDK.Callback<String> listener;
        private IabOrderInfo orderInfo;

        public OrderSendCallback(Activity this_activity,
                                  IabOrderInfo orderInfo, ISDK.Callback<String> listener) {
            super();
            this.this_activity = this_activity;
            this.listener = listener;
            this.orderInfo = orderInfo;
        }

        @Override
        public void onSuccess(final String data) {
            // The purchase is recorded locally before the order goes to the server; data is also
            // the string that purchaseConsume later parses for purchaseToken.
            CloudBillingHelper.recordPurchase(this_activity, data, orderInfo, null);
            RechargeControl.sendOrderToServerFlow(this_activity, null, orderInfo,
                    new RechargeControl.SendOrderListener() {

                        @Override
                        public void purchaseConsume(RechargeControl.ConsumeListener listener) {
                            // In this method listener is the ConsumeListener parameter, which
                            // shadows the field, so consumeForOrder reports back to
                            // RechargeControl and not to the caller. If data has no purchaseToken,
                            // the exception is printed and consumeForOrder is never called.
                            String purchaseToken = null;
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                purchaseToken = jsonObject.getString("purchaseToken");
                                CloudBillingHelper.consumeForOrder(this_activity, purchaseToken, listener);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(IabOrderInfo info) {
                            // Success is delivered only when a caller listener exists; otherwise
                            // the result is dropped.
                            if (listener != null) {
                                notifyPurchaseSuccess(this_activity, info, listener);
                            }
                        }

                        @Override
                        public void onFail(ErrorInfo error) {
                            notifyPurchaseError(this_activity, error, listener);
                        }
                    });
        }

        @Override
        public void onError(ErrorInfo error) {
            // Errors and cancels from the purchase itself use the same UI-thread helpers as the
            // lookup in startInAppPay.
            notifyPurchaseError(this_activity, error, listener);
        }

        @Override
        public void onCancel() {
            notifyPurchaseCancel(this_activity, listener);
        }
    }
}
