/*
 * Reads the app's own signing certificates from the package manager and logs, for each one, the
 * Base64 text of its SHA digest under the tag FbKeystoreUtil. Any failure is swallowed and is
 * reported only through H5GameLog, which prints nothing unless debug is on.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * 输出签名证书的 key hash (Base64 的 SHA), 用于在 Facebook 后台登记应用
 */
public class FbKeystoreUtil {

    private static final String TAG = "FbKeystoreUtil";

    public static void getKeyHashes(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Without signatures nothing is logged and the method returns quietly.
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            H5GameLog.showLogW("FbKeystoreUtil -> " + e.toString());
        }
    }
}
