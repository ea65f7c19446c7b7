package com.welnemex.sdk.frame.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.frame.info.SoleIdInfo;

/**
 * Fetches the Google advertising id off the main thread and delivers it on the main thread
 * through onPostExecute. The Play services ad-id library is optional: it is looked up by
 * reflection, and the callback receives null when it is missing or the lookup fails.
 */
public class GoogleAdvertisingIdTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GoogleAdId";

    public interface GoogleADIdCallback {
        void onResut(String uuid);
    }

    private Context context;

    private GoogleADIdCallback callback;

    public GoogleAdvertisingIdTask(Context context, GoogleADIdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs on a background thread because the Play services lookup blocks and must not run on the
     * main thread.
     */
    @Override
    protected String doInBackground(Void... params) {
        String adId = null;
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            adId = (String) info.getClass().getMethod("getId").invoke(info);
            BlackLog.showLogI(TAG, "getAdvertisingIdInfo id=" + adId);
        } catch (Throwable e) {
            BlackLog.showLogI(TAG, "getAdvertisingIdInfo Exception: " + e.toString());
        }
        // Saved for SoleIdInfo.getRealGoogleAdIdFromSP, which every request sends.
        if (!TextUtils.isEmpty(adId)) {
            SharedPreferencesControl.putString(context, SoleIdInfo.SP_REAL_GOOGLE_AD_ID, adId);
        }
        return adId;
    }

    @Override
    protected void onPostExecute(String adId) {
        // onPostExecute runs on the main thread, so onResut does too, and it may receive null.
        if (callback != null) {
            callback.onResut(adId);
        }
    }
}
