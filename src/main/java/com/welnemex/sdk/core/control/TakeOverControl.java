/*
 * Routes account take-over requests to login or account dialogs or to the take-over client.
 * importTakeOver picks the path from the type string: "account" opens the login dialog in import
 * mode, the listed social types go to the client's outer import, and any other type does nothing,
 * so the callback is never invoked. userTakeoverCenterPopUp first asks the client for the
 * connection state and only then builds the account dialog from it.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class TakeOverControl{
    /**
     * The type must not be null, since a switch on a null String throws NullPointerException.
     */
    public static void importTakeOver(Activity activity, String type, ISDK.Callback<String> callback){
        switch (type) {
            case "account":
                importTakeOverAccountPopUp(activity, callback);
                break;
            case "facebook":
            case "twitter":
            case "wechat":
            case "google":
            case "amazon":
                getTakeOverClient(activity).useOuterImport(type, callback);
        }
    }
    public static TakeOverClient getTakeOverClient(Activity activity){
        return TakeOverClient.getInstance(activity);
    }
    public static void importTakeOverAccountPopUp(final Activity activity, final ISDK.Callback<String> callback){
        // The activity is reported before the dialog opens, so the report is sent even if the user
        // closes the dialog straight away.
        LogReportControl.reportActive(activity);
        LoginDialog.create(activity).openAction("import", "", callback).show();
    }
    public static void registerTakeOverAccountPopUp(final Activity activity){
        LoginDialog.create(activity).openAction("register", null, null).show();
    }
    public static void showTakeOverAccountPopUp(Activity activity, String type){
        LoginDialog.create(activity).openAction("show", type, null).show();
    }
    public static void userTakeoverCenterPopUp(final Activity act, final ISDK.Callback<String> callback){
        // On error or cancel the user only sees a toast and the callback is not called, so the
        // caller hears back only through the dialog path.
        getTakeOverClient(act).getConnectionState( new ISDK.Callback<com.welnemex.sdk.component.TakeOverClient.TakeOverConnectionState>() {
            @Override
            public void onSuccess(com.welnemex.sdk.component.TakeOverClient.TakeOverConnectionState takeOverConnectionState) {
                AccountDialog.create(act).showTakeOver(takeOverConnectionState, callback).show();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                CustomLog.Toast(act, errorInfo.toString());
            }

            @Override
            public void onCancel() {
                CustomLog.Toast(act, "user cancel the task");
            }
        });
    }

}
