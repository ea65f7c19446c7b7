/*
 * Connects the SDK to Google Play services for sign-in, one-time and subscription purchases,
 * product detail lookup and recovery of purchases that were never consumed. A lazily created
 * singleton holds the only shared state, the purchase broadcast receiver. The login methods first
 * hand off to WebLoginControl when web login for google is configured. Otherwise they check
 * isClassRun, which says no on the hms market channel or when the Play libraries cannot be loaded,
 * before calling GoogleSignInHelper. init resubmits missed orders, starts the order reissue
 * handler and, for the google default login channel, starts a background loop that keeps
 * rechecking unconsumed purchases.
 */
package com.welnemex.sdk.core.thirdparty.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixbevia.tools.algorithm.Base64;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.places.PlaceReport;
import com.google.android.gms.tasks.Task;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.google.billing.InAppPurchaseHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.google.billing.PlaySubsHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.SkuDetailHelper;
import com.welnemex.sdk.core.thirdparty.google.signin.GoogleSignInHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleApi extends BaseThirdPartyApi {

    public static final String TAG = GoogleApi.class.getSimpleName();
    public static final String GOOGLE_MARKET_KEY = "googleplay";


    /**
     * Single shared instance, created on the first getInstance call and guarded by the class lock
     * in getInstance.
     */
    private static GoogleApi instance = null;

    /**
     * Private so callers must go through getInstance.
     */
    private GoogleApi() {
    }

    /**
     * Created on the first registerReceiver call and kept, so unRegisterReceiver removes the same
     * object that was registered; set back to null after a successful unregister.
     */
    private PurchaseReceiver receiver;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from both creating one.
     */
    public static GoogleApi getInstance() {
        if (instance == null) {
            synchronized (GoogleApi.class) {
                if (instance == null) {
                    instance = new GoogleApi();
                }
            }
        }
        return instance;
    }


    /**
     * Finds the SDK order id tied to a purchase. A non-empty developer payload wins. Otherwise the
     * profile id from the account identifiers is Base64-decoded and its bytes turned into a string
     * with the platform default charset. Returns an empty string for a null purchase, when neither
     * source has a value, or when decoding throws.
     */
    public String convertPurchasObfuscatedProfileIdOfToDeveloperPayload(Purchase purchase) {
        if (purchase == null) {
            return "";
        }
        String developerPayload = purchase.getDeveloperPayload();
        //get developer playload order id
        if (!TextUtils.isEmpty(developerPayload)) {
            return developerPayload;
        }
        // Any exception from reading the identifiers or decoding is logged and swallowed, so the
        // caller gets "" rather than a crash.
        try {
            //get Account Identifiers Obfuscated Profile Id
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (null != accountIdentifiers) {
                String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();

                if (obfuscatedProfileId != null && !TextUtils.isEmpty(obfuscatedProfileId)) {
                    String payloadOrderId = new String(Base64.decode(obfuscatedProfileId));
                    BlackLog.showLogD(TAG, "convertPurchasObfuscatedProfileIdOfToDeveloperPayload -> obfuscatedProfileId:[" + obfuscatedProfileId + "] =>> payloadOrderId:[" + payloadOrderId + "]");
                    return payloadOrderId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Same as getProducts with BillingClient.SkuType.INAPP; each call builds a new
     * SkuDetailHelper, so no lookup state is shared between calls.
     */
    public void getInAppProducts(Context context, ArrayList<String> skus, ISDK.Callback<HashMap<String, String>> callback) {
        SkuDetailHelper helper = new SkuDetailHelper();
        helper.loadSkuJson(context, skus, BillingClient.SkuType.INAPP, callback);
    }

    /**
     * itemTyp is expected to be a BillingClient.SkuType value such as INAPP or SUBS; it is passed
     * straight to loadSkuJson.
     */
    public void getProducts(Context context, ArrayList<String> skus, @BillingClient.SkuType String itemTyp, ISDK.Callback<HashMap<String, String>> callback) {
        SkuDetailHelper helper = new SkuDetailHelper();
        helper.loadSkuJson(context, skus, itemTyp, callback);
    }

    public void init(Context context) {
        super.init();

        // Index 0 of the trace is getStackTrace and 1 is init itself, so index 2 is normally the
        // method that called init; that frame is what isClassRun gets.
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        // Stops before any billing work when the channel is hms or the Play libraries are missing.
        if (!isClassRun(element)) {
            return;
        }

        if (context == null) {
            return;
        }
        // 驗證未被消耗的IAP Order補單
        MissedOrderRemedialer.getInstance().resubmitOrder(context);
        // Runs right after the missed-order resubmission on every init that passes the checks
        // above.
        RechargeControl.startOrderReissueHandler(context);
        // The periodic recheck runs only for the google default login channel, on its own thread
        // because it sleeps in an endless loop.
        if (TempState.defaultLoginChannel.equals("google")) {
            new Thread(() -> {
                startReissueLoop(context);
            }).start();
        }
    }

    /*檢測是否有未消耗補單*/
    private static void startReissueLoop(Context context) {
        // The first query comes only after a full sleep; the check at startup is init's
        // resubmitOrder call. Any exception, including InterruptedException from sleep, ends the
        // loop for good.
        try {
            while (true) {
                BlackLog.showLogI(TAG, "USER_REPAIR_ORDER_LOOP_TIME :1800000");
                Thread.sleep(StorageConfig.DURATION_30_MIN);
                MissedOrderRemedialer.getInstance().queryUnconsumedPurchases(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isClassRun(StackTraceElement element,Class... clazz) {
        try {
            // The hms market channel turns off every Google path, even when the Play libraries are
            // present.
            if (GameConfig.getMarketChannelControl().equals("hms")) {
                return false;
            }
           // Referring to these Play services class literals fails with NoClassDefFoundError when
           // the libraries are absent at runtime, which the catch turns into false.
           return super.isClassRun(element, AdvertisingIdClient.class, SmsRetrieverClient.class,
                    GoogleAuthUtil.class, GoogleApiAvailability.class,
                    GoogleApiAvailabilityLight.class, DetectedActivity.class,
                    PlaceReport.class, Task.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    // ____________________________________________________________登入
    public boolean isLogin(Context context) {
        // With web login configured, the Play services checks below are skipped entirely.
        if (GameConfig.getLoginGoogleWebControl()) {
            return WebLoginControl.isLogin(context, "google");
        }

        // Without Play services there is no signed-in state to ask for, so this reports false.
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return false;
        }

        boolean signedIn = GoogleSignInHelper.getInstance().isSignedIn(context);
        BlackLog.showLogD(TAG, "isLogin() " + signedIn);
        return (signedIn);
    }

    /*登出*/
    public void logOut(Activity activity) {
        // Web sign-out returns at once; the Google client is not touched.
        if (GameConfig.getLoginGoogleWebControl()) {
            WebLoginControl.logOut(activity, "google");
            return;
        }

        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }

        BlackLog.showLogD(TAG, "signOut() ");
        // Sign-out reaches the Google client only when Play services report success; otherwise the
        // check may show an error dialog or toast, and nothing is signed out.
        if (isGooglePlayAvailable(activity)) {
            GoogleSignInHelper.getInstance().signOut(activity);
        }
    }


    /*走登入流程*/
    public void startLogin(Activity activity, ISDK.Callback<String> loginCallback) {
        // Passes TAG so the web flow can tell which caller started it.
        if (GameConfig.getLoginGoogleWebControl()) {
            WebLoginControl.startLogin(activity, "google", TAG, loginCallback);
            return;
        }
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            // The callback is null-checked here because the argument check comes later.
            if (loginCallback != null) {
                loginCallback.onError(SdkError.ERR_GP_MISS_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
        // A null activity or callback gets no callback at all, only a log line.
        if (activity == null || loginCallback == null) {
            BlackLog.showLogE(TAG, "startLogin() called with null arguments");
            return;
        }

        // The unavailable case reports ERR_GP_SERVICE_ODD, possibly after isGooglePlayAvailable
        // has already shown a dialog or toast.
        if (isGooglePlayAvailable(activity)) {
            GoogleSignInHelper.getInstance().signInWithLegacyClient(activity, loginCallback);
        } else {
            loginCallback.onError(SdkError.ERR_GP_SERVICE_ODD);
        }
    }


    /*快速登入*/
    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        // Unlike startLogin, no sign-in UI is started below; only an account that is already
        // signed in can succeed.
        if (GameConfig.getLoginGoogleWebControl()) {
            WebLoginControl.quickLogin(activity, "google", callback);
            return;
        }
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            if (callback != null) {
                callback.onError(SdkError.ERR_GP_MISS_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
        if (activity == null || callback == null) {
            BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
            return;
        }

        if (!isGooglePlayAvailable(activity)) {
            callback.onError(SdkError.ERR_GP_SERVICE_ODD);
            return;
        }

        // Success carries the id token of the stored account; no stored account reports
        // ERR_GP_LOGIN_RESULT_NULL.
        GoogleSignInAccount acct = GoogleSignInHelper.getInstance().getSignedInAccount(activity);
        if (acct != null) {
            callback.onSuccess(acct.getIdToken());
        } else {
            callback.onError(SdkError.ERR_GP_LOGIN_RESULT_NULL);
        }
    }

    /*Login Result*/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the sign-in helper without filtering by request code
        // here and without the isClassRun check the login methods use.
        GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    // ____________________________________________________________登入
    // ____________________________________________________________購買
    // 一次性商品購買
    public void startInAppBuy(Activity activity, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        // Purchase methods skip the web-login and isClassRun checks; each call uses a new helper,
        // so concurrent purchases share no helper state.
        InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper();
        inAppPurchaseHelper.startPurchase(activity, iabOrderInfo, callback);
    }


    // 訂閱
    public void startSubsBuy(Activity activity, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        // Each subscription purchase gets its own PlaySubsHelper.
        PlaySubsHelper playSubsHelper = new PlaySubsHelper();
        playSubsHelper.startBuy(activity, iabOrderInfo, callback);
    }


    // 變更訂閱
    public void startSubChangeOrder(Activity activity, IabOrderInfo iabOrderInfo, String oldProductId, ISDK.Callback<String> callback) {
        // oldProductId names the subscription being replaced; it is passed through unchanged.
        PlaySubsHelper playSubsHelper = new PlaySubsHelper();
        playSubsHelper.startChangeOrder(activity, iabOrderInfo, oldProductId, callback);
    }



    // 訂閱價格變更提示
    public void startTipsSubPriceChange(Activity activity, IabOrderInfo iabOrderInfo,ISDK.Callback<String> callback){
        // A new helper per call, as with the other subscription methods.
        PlaySubsHelper playSubsHelper = new PlaySubsHelper();
        playSubsHelper.startPriceChange(activity, iabOrderInfo, callback);
    }

    // ____________________________________________________________購買
    /*註冊購買監聽*/
    public void registerReceiver(Context context) {
        if (context == null) {
            BlackLog.showLogE(TAG, "registerReceiver Context == null");
            return;
        }

        // The existing receiver is reused, so calling this twice registers the same object twice
        // rather than creating a second one.
        if (receiver == null) {
            receiver = new PurchaseReceiver();
        }

        // 註冊一個購買監聽器
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Each broadcast with the PURCHASES_UPDATED action reaches PurchaseReceiver.onReceive.
        context.registerReceiver(receiver, intentFilter);
        BlackLog.showLogI(TAG, "registerReceiver success !");
    }


    /*解除註冊購買監聽*/
    public void unRegisterReceiver(Context context) {
        // The class-name check means a SplashActivity context never unregisters, so the receiver
        // stays registered past that screen.
        if (context == null || context.getClass().getName().equals("com.welnemex.sdk.component.SplashActivity")) {
            BlackLog.showLogE(TAG, "unRegisterReceiver Context == null or is SplashActivity");
            return;
        }
        try {

            // Unregistering a receiver the context never registered throws; the catch swallows it,
            // and the receiver field is then left as it was.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BlackLog.showLogI(TAG, "unRegisterReceiver over !");
    }

    /*檢查google服務*/
    private boolean isGooglePlayAvailable(final Activity act) {
        // Index 2 is the frame of the method calling this helper, such as logOut or startLogin.
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return false;
        }

        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int errorCode = googleAPI.isGooglePlayServicesAvailable(act);
        CustomLog.showLogI("Google PlayServices Available Code = " + errorCode);

        // SUCCESS is the only result that returns true.
        if (errorCode == ConnectionResult.SUCCESS) {
            return true;
        } else if (ConnectionResult.SERVICE_MISSING != errorCode && ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED != errorCode && ConnectionResult.SERVICE_DISABLED != errorCode) {
            CustomLog.Toast(act, SdkError.ERR_GP_SERVICE_ODD.getState() + " : " + SdkError.ERR_GP_SERVICE_ODD.getMsg());
        } else {
            // For the three codes the user may be able to resolve, Play's own error dialog is
            // shown, with the SDK error state as its request code; cancelling it shows the same
            // toast.
            Dialog errorDialog = googleAPI.getErrorDialog(act, errorCode, SdkError.ERR_GP_SERVICE_ODD.getState(), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CustomLog.Toast(act, SdkError.ERR_GP_SERVICE_ODD.getState() + " : " + SdkError.ERR_GP_SERVICE_ODD.getMsg());
                }
            });
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
        // Every path other than SUCCESS ends here with false, whatever UI was shown.
        return false;
    }


    /**
     * 監聽Play Store Service 購買結果
     */
    class PurchaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any purchase-update broadcast triggers a new resubmission of missed orders; the
            // intent contents are only logged.
            BlackLog.showLogI(TAG, "PurchasesUpdatedReceiver onReceive intent -> " + (intent == null ? "Null" : intent.toString()));
            MissedOrderRemedialer.getInstance().resubmitOrder(context);
        }
    }
}
