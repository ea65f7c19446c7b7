/*
 * initPermission stores the callback in a static field and builds the launch intent. onCreate then
 * either reports at once, when the platform is below Android 6.0 or every permission is already
 * held, or asks the system, in which case onRequestPermissionsResult reports the answer.
 * finishWithResult clears the static callback before calling it, so each callback fires at most
 * once, and a later initPermission replaces one that has not yet been reported.
 */
package com.welnemex.sdk.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.welnemex.sdk.frame.ISDK;

/**
 * 无界面的权限申请页: 申请 initPermission 传入的权限, 结果交给回调后关闭.
 * 全部授予 -> onSuccess, 否则 -> onCancel.
 */
public class PermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 7103;

    // 回调无法放入 Intent, 保存在静态字段中
    private static ISDK.Callback<String> sCallback;

    public static Intent initPermission(Activity act, String[] permissions, ISDK.Callback<String> callback) {
        sCallback = callback;
        Intent intent = new Intent(act, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Below API 23, permissions are granted at install, so no runtime request is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted(permissions)) {
            finishWithResult(true);
        } else {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system gives when the request is interrupted, counts as
        // refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // A single refused permission is enough for onCancel; the loop still runs over all the
            // results.
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        finishWithResult(granted);
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void finishWithResult(boolean granted) {
        ISDK.Callback<String> callback = sCallback;
        sCallback = null;
        if (callback != null) {
            if (granted) {
                callback.onSuccess("granted");
            } else {
                callback.onCancel();
            }
        }
        finish();
    }
}
