package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.data.entity.FloatBallEntity;
import com.welnemex.sdk.core.data.entity.IntegralEntity;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.MessageDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.widget.FloatBallFullView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 浮动球控制类
 */
public class FloatBallControl {

    private final static String TAG = "FloatBallControl";

    /**
     * Set true once the ball is shown and false once hidden; the entry points skip re-showing
     * while it is true, and onActivityResult uses it to restore the ball's state.
     */
    private static boolean floatBallShown = false;
    /**
     * Chooses the points float ball over the plain one everywhere below. It is set only when the
     * info response reports an integral state above zero. Both branches use FloatBallFullView,
     * which opens the points menu (LayoutDialog) instead of the user center for that state.
     */
    private static boolean isNew = false;
    public static boolean isHide = false;
    /**
     * When the red packet response fails with state 2, showReaPacketRedDot stops sending further
     * requests for the rest of the process.
     */
    public static int redBagDetailsState = 0;

    /**
     * Type of flag that automatically pops up the user account center
     */
    private interface UserAccountCenterPopupFlag{

        /**
         * none state
         */
        int None = 0;

        /**
         * not responded yet
         */
        int NotResponse = 1;

        /**
         * responded
         */
        int Responded = 2;
    }

    /**
     * Sets flags that automatically pop up the user account center
     *
     * @param context the context
     * @param flag flag value
     */
    private static void setUserAccountCenterPopupFlag(Context context, int flag){
        SharedPreferencesControl.putInt(context, "Auto_User_Account_Center_Popup", flag);
    }

    /**
     * Whether to respond to pop-up flag from the user account center
     *
     * @param context the context
     */
    private static int getUserAccountCenterPopupFlag(Context context){
        // A bound account counts as Responded unless the flag is still None. This keeps the first
        // auto-popup from repeating for users who have already bound.
        int flag = SharedPreferencesControl.getInt(context, "Auto_User_Account_Center_Popup", UserAccountCenterPopupFlag.None);
        if(flag != UserAccountCenterPopupFlag.None && SdkUserInfo.getInstance().hasBindEitherWay()){
            flag = UserAccountCenterPopupFlag.Responded;
        }
        return flag;
    }

    /**
     * Close automatically type user account center pop-up flag
     *
     * @param context the context
     */
    public static void closeAutoUserAccountCenterPopup(Context context){
        int flag = getUserAccountCenterPopupFlag(context);
        // Closing is a no-op when the flag is already Responded, so the stored value is written at
        // most once per cycle.
        if(flag == UserAccountCenterPopupFlag.None || flag == UserAccountCenterPopupFlag.NotResponse){
            setUserAccountCenterPopupFlag(context, UserAccountCenterPopupFlag.Responded);
        }
    }

    /**
     * Close auto practice pop-up scoring page
     *
     * @param context the context
     */
    public static void closeAutoFiveStarReviewsPopup(Context context){
        SharedPreferencesControl.putBoolean(context, "Auto_FiveStar_Reviews_Popup", false);
    }

    /**
     * Whether to display the float ball
     *
     * @return the boolean value
     */
    private static boolean isFloatBallAllowed() {
        // A missing or non-numeric role level counts as 0. It then passes only a restrict level of
        // 0 or below.
        String levelStr = GameRoleInfo.getInstance().getRoleLevel();
        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (Exception e){ }

        int floatBallRestrictLevel = FloatBallInfo.getInstance().getFloatBallRestrictLevel();
        // Unlike the two checks below, a restrict level of 0 or less means the ball is always
        // allowed.
        return level >= floatBallRestrictLevel;
    }

    /**
     * Whether to display 5-star scoring page restrictions
     *
     * @return the boolean value
     */
    private static boolean isFiveStarReviewsAllowed() {
        String levelStr = GameRoleInfo.getInstance().getRoleLevel();
        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (Exception e){ }

        int restrictLevel = FloatBallInfo.getInstance().getFiveStarReviewsRestrictLevel();
        // A restrict level of 0 or less disables the feature. For example, a restrict level of 20
        // with role level 19 is false, and with role level 20 is true.
        return restrictLevel > 0 && level >= restrictLevel;
    }

    /**
     * Whether to display the user account center auto-popup restrictions
     *
     * @return the boolean value
     */
    private static boolean isUserAccountCenterPopupAllowed() {
        String levelStr = GameRoleInfo.getInstance().getRoleLevel();
        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (Exception e){ }

        int restrictLevel = FloatBallInfo.getInstance().getUserAccountCenterPopupLevel();
        // Same rule as the five-star check: a level of 0 or less turns the auto-popup off.
        return restrictLevel > 0 && level >= restrictLevel;
    }

    /**
     * Initialization floating spheres
     *
     * @param context the initialization application
     */
    public static void init(final Context context) {
        // Fetches the server switches for the ball. The flag reset below runs right away, without
        // waiting for this response.
        FloatBallEntity.GetInfoRequest request = new FloatBallEntity.GetInfoRequest(context);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                FloatBallEntity.GetInfoResponse response = new FloatBallEntity.GetInfoResponse(result);
                if (response.isSuccess()){
                    FloatBallInfo.getInstance()
                            .setFloatBallInfo(response.getFloatBallShowState(),
                                    response.getUserCenterState(),
                                    response.getGameWebsiteState(),
                                    response.getUGCoinState(),
                                    response.getFacebookPageState(),
                                    response.getFiveStarPraiseState(),
                                    response.getGamGiftState(),
                                    response.getCustomerServiceState(),
                                    response.getHideFloatBallState(),
                                    response.getGameWebsiteUrl(),
                                    response.getFacebookPageUrl(),
                                    response.getFloatBallRestrictLevel(),
                                    response.getFiveStarReviewsRestrictLevel(),
                                    response.getUserAccountCenterPopupLevel(),
                                    response.getUGCoinRechargeUrl(),
                                    response.getUGCoinOrderListUrl(),
                                    response.getUGCoinCourseUrl(),
                                    response.getBulletinState(),
                                    response.getEventState(),
                                    response.getEnentPageUrl(),
                                    response.getSortItemList(),
                                    response.getRedBagState(),
                                    response.getRedBagPageUrl(),
                                    response.getIntegralState());

                    // Decided here, before any ball view is created, so that every later call
                    // picks the same view class.
                    isNew = response.getIntegralState() > 0;
                }
            }

            @Override
            public void onError(ErrorInfo error) { }

            @Override
            public void onCancel() { }
        });
        // Reset user account center automatically pop up flag
        resetUserAccountCenterFlag(context);
    }

    /**
     * Initialize integral information
     *
     * @param context the initialization application
     */
    public static void initIntegralInfo(final Context context) {
        // Skipped entirely when isNew is false, which includes the time before init's response has
        // arrived.
        if (isNew) {
            IntegralEntity.IntegralInfoRequest request = new IntegralEntity.IntegralInfoRequest(context);
            RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    IntegralEntity.IntegralInfoResponse response = new IntegralEntity.IntegralInfoResponse(result);
                    if (response.isSuccess()) {
                        try {
                            String hotDot = response.getHotDot();
                            // The red dot is added whenever the server hot-dot value differs from
                            // the stored "integral_hot_dot_time", including when nothing is stored
                            // yet. A null hot-dot throws and is caught below.
                            if (!hotDot.equals(SharedPreferencesControl.getString(context,
                                    "integral_hot_dot_time", ""))) {
                                FloatBallInfo.getInstance().addIntegralStateRedDot();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(ErrorInfo error) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Reset user account center automatically pop up flag
     *
     * @param context the context
     */
    private static void resetUserAccountCenterFlag(Context context){
        if(getUserAccountCenterPopupFlag(context) == UserAccountCenterPopupFlag.Responded){
            setUserAccountCenterPopupFlag(context, UserAccountCenterPopupFlag.NotResponse);
        }
    }

    /**
     * When the user enters the role, the float ball display, and the red dot display processing
     */
    public static void afterEnterGameRole() {
        BlackLog.showLogD(TAG, "afterEnterGameRole called~");

        // States 1 and 2 skip permission and show steps if the ball is already up. State 3 always
        // re-checks, and any other state only refreshes the red packet dot.
        switch (FloatBallInfo.getInstance().getFloatBallShowState()) {
            case FloatBallEntity._STATE_SHOW_BEFORE_LOGIN:
            case FloatBallEntity._STATE_SHOW_AFTER_LOGIN:
                if (floatBallShown) {
                    showReaPacketRedDot();
                    return;
                }
                break;
            case FloatBallEntity._STATE_SHOW_AFTER_ENTER_ROLE:
                break;
            default:
                BlackLog.showLogD(TAG, "afterEnterGameRole called~ state:"
                        + FloatBallInfo.getInstance().getFloatBallShowState());
                showReaPacketRedDot();
                return;
        }

        // Overlay display switch with floating window permissions
        if (!hasFloatWindowPermission(Core.getGameActivity())) {
            requestFloatWindowPermission(Core.getGameActivity());
        }

        // Whether to display/initialize the float ball
        if (isFloatBallAllowed() && !isHide) {
            showFloatBall();
        }
        showReaPacketRedDot();
    }

    /**
     * When the user upgrade, the float ball display, and the red dot display processing
     *
     * Logic:
     *  1. When the role level is a multiple of 10, the five-star review pop-up is shown once
     *  2. Add a five-star review red dot to the float ball
     *  3. Display float balls
     *  4. Automatically pop up the user account center, or add a red dot for it
     *  5. Request the red packet state and update its red dot
     */
    public static void afterLevelUpRole() {
        BlackLog.showLogD(TAG, "afterLevelUpRole called~");
        Activity context = Core.getGameActivity();

        // The five-star review pop-up is shown once when the level is a multiple of 10
        GamInfo.EventItem eventItem = GamInfo.getInstance().getFirstFiveStarEvent();
        // Event states 0 and 1 both get the red dot, but only state 0 can trigger the pop-up
        // below.
        if (eventItem != null
                && eventItem.eventState < 2
                && isFiveStarReviewsAllowed()) {

            if (context != null && eventItem.eventState < 1) {
                String roleLevelStr = GameRoleInfo.getInstance().getRoleLevel();
                try {
                    int roleLevel = Integer.parseInt(roleLevelStr);
                    // The stored flag makes the pop-up appear at most once per install, on the
                    // first level-up that lands on a multiple of 10 (10, 20, 30 and so on).
                    if (SharedPreferencesControl.getBoolean(context, "Auto_FiveStar_Reviews_Popup", true)) {
                        if (roleLevel % 10 == 0) { // 10/20/30 ...
                            MessageDialog.create(context).build().show();
                            // Written right after show, so dismissing the dialog in any way still
                            // counts as shown.
                            closeAutoFiveStarReviewsPopup(context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Add a red dot in the float ball
            FloatBallInfo.getInstance().addFiveStarPraiseRedDot();
        }

        // Display floating window is allowed
        switch (FloatBallInfo.getInstance().getFloatBallShowState()) {
            // States 1 and 2 fall through into the state 3 branch when the ball is not yet up.
            // State 3 always runs it, and other states skip the ball.
            case FloatBallEntity._STATE_SHOW_BEFORE_LOGIN:
            case FloatBallEntity._STATE_SHOW_AFTER_LOGIN:
                if (floatBallShown) {
                    break;
                }
            case FloatBallEntity._STATE_SHOW_AFTER_ENTER_ROLE:
                // Overlay display switch with floating window permissions
                if (!hasFloatWindowPermission(context)) {
                    requestFloatWindowPermission(context);
                }

                // Whether to display/initialize the float ball
                if (isFloatBallAllowed() && !isHide) {
                    showFloatBall();
                }
                break;
        }

        // Whether to automatically pop up the user center after the user upgrade
        if (isUserAccountCenterPopupAllowed()) {
            // None shows the dialog and leaves the flag as None until the user closes it.
            // NotResponse only adds a red dot once and then marks the flag Responded.
            switch(getUserAccountCenterPopupFlag(context)) {
                case UserAccountCenterPopupFlag.None:
                    AccountDialog.create(context).showAuthLayout().show();
                    break;
                case UserAccountCenterPopupFlag.NotResponse:
                    // Not responded to the last pop-up, add a red dot to the float ball
                    FloatBallInfo.getInstance().addUserCenterRedDot();

                    closeAutoUserAccountCenterPopup(context);
                    break;
                case UserAccountCenterPopupFlag.Responded:
                    break;
            }
        }
        showReaPacketRedDot();
    }

    /**
     * When the user login, the float ball is displayed
     */
    public static void afterLogin() {
        BlackLog.showLogD(TAG, "afterLogin called~");

        // State 1 falls through to the state 2 path only while the ball is hidden. State 2 always
        // continues, and other states never show the ball after login.
        switch (FloatBallInfo.getInstance().getFloatBallShowState()) {
            case FloatBallEntity._STATE_SHOW_BEFORE_LOGIN:
                if (floatBallShown) {
                    return;
                }
            case FloatBallEntity._STATE_SHOW_AFTER_LOGIN:
                break;
            default:
                BlackLog.showLogD(TAG, "afterLogin called~ state:"
                        + FloatBallInfo.getInstance().getFloatBallShowState());
                return;
        }

        // Overlay display switch with floating window permissions
        if (!hasFloatWindowPermission(Core.getGameActivity())) {
            requestFloatWindowPermission(Core.getGameActivity());
        }

        // Whether to display/initialize the float ball
        if (isFloatBallAllowed() && !isHide) {
            showFloatBall();
        }
    }

    /**
     * Before the user logs in, the float ball is displayed
     */
    public static void beforeLogin(Activity context) {
        BlackLog.showLogD(TAG, "beforeLogin called~");
        // Before login only state 1 shows the ball, and the hide switch is checked before the
        // state rather than at the show step.
        if (isHide){
            return;
        }
        switch (FloatBallInfo.getInstance().getFloatBallShowState()) {
            case FloatBallEntity._STATE_SHOW_BEFORE_LOGIN:
                break;
            default:
                BlackLog.showLogD(TAG, "beforeLogin called~ state:"
                        + FloatBallInfo.getInstance().getFloatBallShowState());
                return;
        }

        // Overlay display switch with floating window permissions
        if (!hasFloatWindowPermission(context)) {
            requestFloatWindowPermission(context);
        }

        // Whether to display/initialize the float ball
        if (isFloatBallAllowed()) {
            showFloatBall();
        }
    }

    /**
     * Floating balls accept onActivityResult
     *
     * @param context the context
     * @param requestCode the request Code
     */
    public static void onActivityResult(Activity context, int requestCode) {
        // This is the request code used by requestFloatWindowPermission. The ball returns to its
        // state from before the settings screen was opened.
        if (requestCode == StorageConfig.ActivityRequestCodes.ACTION_MANAGE_OVERLAY_PERMISSION){
            if (floatBallShown){
                showFloatBall();
            }else{
                hideFloatBall();
            }
        }
    }

    /**
     * Overlay display switch with floating windows
     *
     * @return the boolean value
     */
    public static boolean hasFloatWindowPermission(Context context) {
        // Below API 23 the overlay permission is granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                BlackLog.showLogE(TAG, "hasFloatWindowPermission -> false ~");
                return false;
            }
        }
        BlackLog.showLogD(TAG, "hasFloatWindowPermission -> true ~");
        return true;
    }

    /**
     * Request floating window permissions
     *
     * @param context the context
     */
    private static void requestFloatWindowPermission(final Activity context) {
        BlackLog.showLogD(TAG, "requestFloatWindowPermission -> called ~");
        // The game activity can be null before it is registered with Core; in that case no prompt
        // is shown.
        if (context == null) {
            return;
        }

        PromptDialog
            .create(context)
            .showDialogWithCallback(PromptDialog.DialogTypes.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION,
                new ISDK.Callback<String>() {
                @Override
                public void onError(ErrorInfo error) { }

                @Override
                public void onSuccess(String property) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The result comes back through the host activity's onActivityResult with this
                    // code.
                    context.startActivityForResult(intent, StorageConfig.ActivityRequestCodes.ACTION_MANAGE_OVERLAY_PERMISSION);
                }

                @Override
                public void onCancel() { }
            }).show();
    }

    /**
     * When the device configuration changes, the float ball is dynamically updated
     * (such as screen rotation)
     *
     * @param newConfig the new device configuration
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        BlackLog.showLogD(TAG, "onConfigurationChanged called1");
        // Passes the change to whichever view class the isNew flag selected.
        if (isNew) {
            FloatBallFullView.getInstance().onConfigurationChanged(newConfig);
        } else {
            FloatBallFullView.getInstance().onConfigurationChanged(newConfig);
        }
    }

    /**
     * When the application goes to the background call
     */
    public static void onPause() {

    }

    /**
     *  When the application returns to the foreground call
     */
    public static void onResume() {

    }

    /**
     * When the application is terminated
     */
    public static void onDestroy() {
    }

    /**
     * Start the float ball (do not check permissions)
     *
     * @return the float ball is turned on
     */
    public static boolean showFloatBall() {
        BlackLog.showLogD(TAG, "showFloatingView called");
        // floatBallShown becomes true once creation succeeds, even if showFloatView then returns
        // false.
        if (initFloatBall()) {
            floatBallShown = true;
            if (isNew) {
                if (FloatBallFullView.getInstance().showFloatView()) {
                    BlackLog.showLogD(TAG, "showFloatingView called1");
                    return true;
                }
            } else {
                if (FloatBallFullView.getInstance().showFloatView()) {
                    BlackLog.showLogD(TAG, "showFloatingView called1");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Close floating ball
     */
    public static void hideFloatBall() {
        BlackLog.showLogD(TAG, "hideFloatingView called");
        if (isNew) {
            FloatBallFullView.getInstance().hideFloatView();
        } else {
            FloatBallFullView.getInstance().hideFloatView();
        }
        // Cleared after hiding, so the next entry point will try to show the ball again.
        floatBallShown = false;
    }

    /**
     *  Destroy the float ball
     */
    private static void destroyFloatBall() {
        if (isNew) {
            FloatBallFullView.getInstance().destroyFloatView();
        } else {
            FloatBallFullView.getInstance().destroyFloatView();
        }
    }

    /**
     * Whether the float ball is displayed
     *
     * @return the float ball is turned on
     */
    public static boolean isShowFloatBall() {
        BlackLog.showLogD(TAG, "isShowFloatBall called");
        if (isNew) {
            return FloatBallFullView.getInstance().isShowFloatView();
        } else {
            return FloatBallFullView.getInstance().isShowFloatView();
        }
    }

    /**
     * 初始化浮动球
     *
     * @return the initialization succeeded
     */
    private static boolean initFloatBall() {
        BlackLog.showLogD(TAG, "initFloatBall called");
        Activity context = Core.getGameActivity();
        // Without a game activity the view cannot be created, and showFloatBall returns false.
        if (context == null) {
            return false;
        }

        if (isNew){
            return FloatBallFullView.getInstance().createFloatView(context);
        }
        return FloatBallFullView.getInstance().createFloatView(context);
    }

    //Request the red packet details
    public static void showReaPacketRedDot() {
        // State 2 comes from an earlier failed response and stops all further polling.
        if (redBagDetailsState == 2){
            return;
        }
        Activity context = Core.getGameActivity();
        FloatBallEntity.GetReaPacketInfoRequest request = new FloatBallEntity.GetReaPacketInfoRequest(context);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    FloatBallEntity.GetReaPacketInfoResponse response = new FloatBallEntity.GetReaPacketInfoResponse(result);
                    // A success adds the red dot. Any other result stores the server state and
                    // removes the dot.
                    if (response.isSuccess()){
                        FloatBallInfo.getInstance().addReaPacketRedDot();
                    }else {
                        redBagDetailsState = response.getState();
                        FloatBallInfo.getInstance().removeReaPacketRedDot();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorInfo error) { }

            @Override
            public void onCancel() { }
        });
    }

}
