package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.ixbevia.tools.data.DeviceUtils;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.VersionInfo;

/**
 * 强制更新控制类
 */
public class ForceUpdateControl {

    /**
     * Uses showDialog with no callback, so the force-update prompt gives the caller no result.
     */
    private static void showForceUpdateDialog(Activity context){

        PromptDialog.create(context).showDialog("app_force_update").show();
    }

    private static void showNonForceUpdateDialog(Activity context, ISDK.Callback<String> callback){

        PromptDialog.create(context).showDialogWithCallback("app_non_force_update", callback).show();
    }

    /**
     * 弹出应用更新弹窗
     *
     * @param context the context
     * @param callback the callback
     */
    public static void popUpAppUpdateDialog(Activity context, ISDK.Callback<String> callback){
        // Does the app version of the device meet the minimum app version requirements for the current game?
        if(DeviceUtils.getVersionCode(context) >= VersionInfo.ForceUpdateVersionInfo.getForceUpdateVersionCode()){
            if(callback != null){
                callback.onCancel();
            }
            return;
        }

        // Whether to compel an update
        if(VersionInfo.ForceUpdateVersionInfo.getIsForce()){
            showForceUpdateDialog(context);
        }else{
            showNonForceUpdateDialog(context, callback);
        }
    }

    /**
     * update right away
     *
     * @return if the updated succeeded
     */
    public static boolean updateNow(Activity context){
        String updateUrl = VersionInfo.ForceUpdateVersionInfo.getForceUpdateUrl();
        // An empty or null URL opens the default store listing. Store URLs open in Google Play,
        // and any other URL opens as a plain link.
        if(TextUtils.isEmpty(updateUrl)){
            // 打开默认应用商店
            return OpenUrlControl.openGooglePlayStore(context);
        }else{
            // 更新地址为Google Play链接
            if(OpenUrlControl.isGooglePlayStoreUrl(updateUrl)){
                // 用Google Play打开
                return OpenUrlControl.openGooglePlay(context, updateUrl);
            }else{
                // 其他链接直接打开
                return OpenUrlControl.openLinks(context, updateUrl);
            }
        }
    }

    /**
     * Display forcing pay scenario pop-up
     *
     * @param context the context
     * @param callback the callback
     */
    private static void showForceUpdatePayTipDialog(Activity context, ISDK.Callback<String> callback){
        PromptDialog.create(context).showDialogWithCallback("app_force_update_pay_tip", callback).show();
    }

    /**
     * Display non-forced update payment scenario pop-up
     *
     * @param context the context
     * @param callback the callback
     */
    private static void showNonForceUpdatePayTipDialog(Activity context, ISDK.Callback<String> callback){
        PromptDialog.create(context).showDialogWithCallback("app_non_force_update_pay_tip", callback).show();
    }

    /**
     * Display payment scenario pop-up
     *
     * @param context the context
     * @param callback the callback
     */
    public static void popUpNonUpdatePayTipDialog(Activity context, ISDK.Callback<String> callback){

        // 版本已满足最低要求
        if(DeviceUtils.getVersionCode(context) >= VersionInfo.ForceUpdateVersionInfo.getForceUpdateVersionCode()){
            if(callback != null){
                callback.onCancel();
            }
            return;
        }

        // 是否强更
        if(VersionInfo.ForceUpdateVersionInfo.getIsPayForce()){
            showForceUpdatePayTipDialog(context, callback);
        }else{
            showNonForceUpdatePayTipDialog(context, callback);
        }
    }
}
