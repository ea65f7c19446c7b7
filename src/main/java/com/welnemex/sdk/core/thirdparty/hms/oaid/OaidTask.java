/*
 * Fetches the HMS advertising identifier (OAID) off the main thread and hands it to a
 * StringResultCallback on the UI thread. doInBackground returns the identifier, or null when the
 * HmsApi gate check fails or the client call throws. onPostExecute forwards that value unchanged,
 * so the callback receives null in both failure cases.
 */
package com.welnemex.sdk.core.thirdparty.hms.oaid;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbevia.tools.log.BlackLog;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.welnemex.sdk.core.thirdparty.hms.HmsApi;
import com.welnemex.sdk.core.thirdparty.hms.callback.StringResultCallback;

public class OaidTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "HmsOaid";

    private Context context;

    private StringResultCallback callback;

    public OaidTask(Context context, StringResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The stack frame at index 2 is passed to HmsApi's gate; when it rejects the call, no
        // identifier lookup happens.
        if (!HmsApi.getInstance().isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return null;
        }
        String oaid = null;

        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            oaid = info.getId();
            BlackLog.showLogI(TAG, "getAdvertisingIdInfo id=" + oaid + ", isLimitAdTrackingEnabled=" + info.isLimitAdTrackingEnabled());
        } catch (Exception e) {

            BlackLog.showLogI(TAG, "getAdvertisingIdInfo Exception: " + e.toString());
        }

        return oaid;
    }

    @Override
    protected void onPostExecute(String oaid) {
        // Without a callback the result is dropped.
        if (callback != null) {
            callback.results(oaid);
        }
    }
}
