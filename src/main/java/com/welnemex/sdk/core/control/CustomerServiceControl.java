/*
 * Builds the customer-service page address from an app setting and tracks the unread count behind
 * its red point. An empty page route makes openPage only log, and an empty unread route makes
 * updateCustomerRedPoint return without a request. Opening the page and a successful unread
 * response both go through updateUnread. That method stores the count and the red-point state in
 * SharedPreferences, clears the float ball's customer-service dot at zero and notifies the
 * listener.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.CustomerServiceEntity;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The customer-service page and its unread red point. Both routes are app settings on the SDK api
 * host (sdk_customer_service_route, sdk_customer_service_unread_route); an empty route turns that
 * part off.
 */
public class CustomerServiceControl {
    private static final String TAG = "CustomerServiceControl";
    private static final String SETTING_PAGE_ROUTE = "sdk_customer_service_route";
    private static final String SETTING_UNREAD_ROUTE = "sdk_customer_service_unread_route";
    private static final String _UNREAD_NUM = "unread_num";

    /**
     * A single static listener; setting another replaces it, and setting null stops the
     * notifications.
     */
    private static ISDK.CustomerRedPointListener redPointListener;

    public static void openPage(Activity act) {
        String url = getPageUrl(act);
        if (TextUtils.isEmpty(url)) {
            BlackLog.showLogW(TAG, "openPage -> no customer service page");
            return;
        }
        // The page counts as read as soon as the dialog is shown, without asking the server, so
        // the stored count drops to zero locally.
        WebDialog.create(act).showWithPopupBrowserLayout(url, null).show();
        // 打开页面即视为已读
        updateUnread(act, 0);
    }

    /**
     * 客服页地址(带签名的用户与角色参数), 未设置时为 ""
     */
    public static String getPageUrl(Context context) {
        String route = IConfig.getSettingString(context, SETTING_PAGE_ROUTE);
        if (TextUtils.isEmpty(route)) {
            return "";
        }
        // The signed user and role query from CheckTokenRequest is spliced by CheckUtil onto the
        // api host joined with the configured route.
        return CheckUtil.checkLinkAndSpliceParameter(IConfig.getApiHost() + route,
                new CustomerServiceEntity.CheckTokenRequest(context).getUrlSuffix());
    }

    public static void updateCustomerRedPoint(final Context context) {
        String route = IConfig.getSettingString(context, SETTING_UNREAD_ROUTE);
        if (TextUtils.isEmpty(route)) {
            return;
        }
        RequestControl.FormRequest request = new RequestControl.FormRequest(context, IConfig.getApiHost() + route).withRole();
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity.Response response = new BaseEntity.Response(result);
                if (response.isSuccess() && response.getDataJSON() != null) {
                    // A response without unread_num reads as 0 and therefore clears the red point.
                    updateUnread(context, response.getDataJSON().optInt(_UNREAD_NUM));
                } else {
                    BlackLog.showLogW(TAG, "updateCustomerRedPoint -> " + response.getErrorMsg());
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogW(TAG, "updateCustomerRedPoint -> " + errorInfo);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void setCustomerRedPointListener(ISDK.CustomerRedPointListener listener) {
        redPointListener = listener;
    }

    private static void updateUnread(Context context, int unreadNum) {
        SharedPreferencesControl.putInt(context, SharedPreferencesControl.Config._KEY_UNREAD_MSG_NUM, unreadNum);
        // Any count above zero turns the red point on; zero or a negative count turns it off and
        // removes the float ball dot. For example, 3 stores 3 and true, and 0 stores 0 and false.
        // The listener always receives the raw count.
        SharedPreferencesControl.putBoolean(context, SharedPreferencesControl.Config._KEY_RED_POINT_STATE, unreadNum > 0);
        if (unreadNum <= 0) {
            FloatBallInfo.getInstance().removeCustomerServiceRedDot();
        }
        if (redPointListener != null) {
            redPointListener.onRedPointChanged(unreadNum);
        }
    }
}
