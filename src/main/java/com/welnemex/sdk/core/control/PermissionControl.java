/*
 * Runs the SDK's runtime permission requests, tracking each one by request code until its callback
 * is answered. requestPermissions finds the permissions still denied. If none are, it succeeds at
 * once; otherwise it stores a PendingRequest and asks the system for the denied ones. The host
 * must forward onRequestPermissionsResult and onActivityResult into this class, and the tips
 * dialog reports a give-up through onCallbackCancel. A denial that can still be re-asked opens
 * PromptDialog's retry tips. A permanent denial opens its app-settings tips and parks the request
 * in settingsRequest until the user returns. All state is static and shared across activities.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. Each request code has one pending request whose callback is
 * answered exactly once: onSuccess when all permissions are granted, onCancel when the user gives
 * up in the tips dialog. A denial shows PromptDialog's permission tips (retry), a permanent denial
 * its app-settings tips.
 */
public class PermissionControl {
    private static final String TAG = "PermissionControl";
    private static final String SETTING_PERM_LOGIN = "sdk_permissions_login";
    private static final String SETTING_PERM_PAY = "sdk_permissions_pay";

    /**
     * 登录/支付前申请的权限, 由 loadSdkPermissions 从应用设置读入(逗号分隔); 为空时直接成功
     */
    public static String[] PERM_SDK_LOGIN = new String[0];
    public static String[] PERM_SDK_PAY = new String[0];

    /**
     * PromptDialog 关闭时置空
     */
    public static Dialog mTipsDialog;

    /**
     * Holds one entry per request code; storing a new request under a code already in use replaces
     * the earlier entry.
     */
    private static final Map<Integer, PendingRequest> pendingRequests = new HashMap<>();
    // 正在等待从应用设置页返回的请求
    private static PendingRequest settingsRequest;

    public static void loadSdkPermissions(Context context) {
        PERM_SDK_LOGIN = splitSetting(IConfig.getSettingString(context, SETTING_PERM_LOGIN));
        PERM_SDK_PAY = splitSetting(IConfig.getSettingString(context, SETTING_PERM_PAY));
    }

    /**
     * 权限说明: 动作文字加上各权限的系统名称
     */
    public static String compositionRationale(Activity act, int actionResId, String[] permissions) {
        // A null activity or an empty list gives an empty string rather than a sentence naming no
        // permissions.
        if (act == null || permissions == null || permissions.length == 0) {
            return "";
        }
        PackageManager pm = act.getPackageManager();
        StringBuilder labels = new StringBuilder();
        for (String permission : permissions) {
            CharSequence label;
            try {
                // Uses the system's localized label for the permission when the platform knows it.
                label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown permission falls back to the text after its last dot, so
                // android.permission.CAMERA becomes CAMERA. A name with no dot is kept whole,
                // because lastIndexOf returns -1 and substring starts at 0.
                label = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (labels.length() > 0) {
                labels.append(", ");
            }
            labels.append(label);
        }
        // The format receives the action text first and the joined labels second, such as "Camera,
        // Microphone".
        return act.getString(R.string.sdk_permission_rationale_format, act.getString(actionResId), labels);
    }

    public static void requestPermissions(Activity act, int requestCode, String[] permissions, String rationale,
                                          boolean isNecessary, ISDK.Callback<String> callback, boolean retryOnDenied) {
        // 提示框重试时传回的是本类的回调, 沿用原请求
        PendingRequest request = callback instanceof TipsCallback ? ((TipsCallback) callback).request
                : new PendingRequest(requestCode, permissions, rationale, isNecessary, callback);
        // Set on every call, including a retry that reuses the original request, so each attempt
        // can change whether the next denial offers retry again.
        request.retryOnDenied = retryOnDenied;
        // Only the still-denied permissions are sent to the system. Below Android 6.0 deniedOf
        // always returns an empty list, so the request succeeds here without a prompt.
        List<String> denied = deniedOf(act, permissions);
        if (denied.isEmpty()) {
            // Clears any entry under this code before answering, so a later result for the code
            // finds nothing.
            pendingRequests.remove(requestCode);
            request.success();
            return;
        }
        BlackLog.showLogD(TAG, "requestPermissions -> requestCode:" + requestCode + " denied:" + denied);
        pendingRequests.put(requestCode, request);
        // The system answers through the host Activity, which must pass the same requestCode to
        // onRequestPermissionsResult.
        act.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pendingRequests.get(requestCode);
        if (request == null) {
            return;
        }
        // Grant state is read again for the request's full list instead of relying on
        // grantResults. A permission granted meanwhile by another request therefore also counts.
        List<String> denied = deniedOf(act, request.permissions);
        if (denied.isEmpty()) {
            pendingRequests.remove(requestCode);
            request.success();
            return;
        }
        boolean permanently = false;
        for (String permission : denied) {
            // After a denial, false means the system will not show its dialog for that permission
            // again. One such permission is enough to send the user to the app-settings tips.
            if (!act.shouldShowRequestPermissionRationale(permission)) {
                permanently = true;
            }
        }
        if (permanently) {
            // Remembered so that onActivityResult can recheck the grants when the user comes back
            // from the settings page.
            settingsRequest = request;
            mTipsDialog = PromptDialog.create(act).showAppSettingsDialogWithCallback(requestCode, request.rationale,
                    request.isNecessary, new TipsCallback(request, true));
        } else {
            mTipsDialog = PromptDialog.create(act).showPermissionDialog(requestCode, request.permissions, request.rationale,
                    request.isNecessary, new TipsCallback(request, false), request.retryOnDenied);
        }
        mTipsDialog.show();
    }

    /**
     * 从应用设置页返回: 权限已全部授予时关闭提示框并回调成功, 否则提示框留给用户继续选择
     */
    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Only returns from the two app-settings screens are handled here; other results are left
        // to other controls.
        if (requestCode != StorageConfig.ActivityRequestCodes.ACTION_APP_SETTINGS
                && requestCode != StorageConfig.ActivityRequestCodes.ACTION_SPLASH_APP_SETTINGS) {
            return;
        }
        PendingRequest request = settingsRequest;
        // If anything is still denied, the request and its tips dialog stay in place so the user
        // can retry or give up.
        if (request == null || !deniedOf(act, request.permissions).isEmpty()) {
            return;
        }
        // Cleared before answering, so a second return from settings finds no request. success
        // also ignores repeat calls.
        settingsRequest = null;
        pendingRequests.remove(request.requestCode);
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
        }
        mTipsDialog = null;
        request.success();
    }

    /**
     * 用户在权限提示框中放弃
     */
    public static void onCallbackCancel(int requestCode) {
        // remove returns null for an unknown or already finished code, so a repeated give-up does
        // nothing.
        PendingRequest request = pendingRequests.remove(requestCode);
        if (request != null) {
            if (settingsRequest == request) {
                settingsRequest = null;
            }
            request.cancel();
        }
    }

    private static List<String> deniedOf(Activity act, String[] permissions) {
        List<String> denied = new ArrayList<>();
        // Below Android 6.0 permissions are granted at install, so nothing counts as denied. A
        // null list also gives an empty result.
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return denied;
        }
        for (String permission : permissions) {
            if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static String[] splitSetting(String value) {
        List<String> list = new ArrayList<>();
        // For example, " android.permission.CAMERA, ,android.permission.RECORD_AUDIO " yields two
        // trimmed entries. An empty setting yields an empty array, because its only piece is
        // blank.
        for (String item : value.split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                list.add(item.trim());
            }
        }
        return list.toArray(new String[0]);
    }

    private static class PendingRequest {
        final int requestCode;
        final String[] permissions;
        final String rationale;
        final boolean isNecessary;
        final ISDK.Callback<String> callback;
        boolean retryOnDenied;
        /**
         * Set by whichever of success, cancel or error runs first. Later calls do nothing, which
         * keeps each callback to a single answer.
         */
        boolean answered;

        PendingRequest(int requestCode, String[] permissions, String rationale, boolean isNecessary, ISDK.Callback<String> callback) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            // A null rationale is stored as an empty string, so the tips dialogs always receive
            // text.
            this.rationale = rationale == null ? "" : rationale;
            this.isNecessary = isNecessary;
            this.callback = callback;
        }

        void success() {
            if (!answered) {
                answered = true;
                if (callback != null) {
                    callback.onSuccess("");
                }
            }
        }

        void cancel() {
            if (!answered) {
                answered = true;
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }

        void error(ErrorInfo errorInfo) {
            if (!answered) {
                answered = true;
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        }
    }

    /**
     * 交给 PromptDialog 的回调. PromptDialog 每次关闭都会回调 onCancel(包括"重试"), 所以权限提示框的
     * onCancel 不作数, 放弃由 onCallbackCancel 送达; 应用设置提示框关闭即为放弃.
     */
    private static class TipsCallback implements ISDK.Callback<String> {
        final PendingRequest request;
        final boolean cancelIsFinal;

        TipsCallback(PendingRequest request, boolean cancelIsFinal) {
            this.request = request;
            this.cancelIsFinal = cancelIsFinal;
        }

        @Override
        public void onSuccess(String result) {
            request.success();
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            request.error(errorInfo);
        }

        @Override
        public void onCancel() {
            // Only the app-settings tips end the request when they close. The permission tips also
            // fire onCancel on retry, and ending the request there would answer it before the
            // retry ran.
            if (cancelIsFinal) {
                pendingRequests.remove(request.requestCode);
                if (settingsRequest == request) {
                    settingsRequest = null;
                }
                request.cancel();
            }
        }
    }
}
