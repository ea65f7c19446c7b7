/*
 * Shows one prompt at a time, chosen by a string type from DialogTypes. Every show method stores
 * the inputs its flow needs in fields, sets type and calls initLayout, which picks the feedback,
 * promo, country-code or generic tips layout. The public action methods read those same fields to
 * request permissions, open settings or links, update, clear guest data or call takeover services.
 * Results go to one stored String callback, or for promo prompts to a ChoiceListener.
 * dismissWithCancel is the shared exit, and it also reports cancellation for permission prompts.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.ForceUpdateControl;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.PermissionControl;
import com.welnemex.sdk.core.control.TakeOverControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.layout.ExchangeTipsLayout;
import com.welnemex.sdk.core.layout.FeedbackLayout;
import com.welnemex.sdk.core.layout.MailVerifyLayout;
import com.welnemex.sdk.core.layout.SelectPhoneCodeLayout;
import com.welnemex.sdk.core.layout.TipsLayout;
import com.welnemex.sdk.frame.ISDK;

public class PromptDialog extends BaseDialog {
    /**
     * Permission names, kept only so retryPermissions can re-issue the same request.
     */
    private String[] permissions;
    public String permissionMessage;
    public boolean showRationale;
    public boolean retryOnDenied;
    /**
     * Set only by the permission and settings show methods and left at 0 otherwise.
     * dismissWithCancel treats a positive value together with a callback as a permission flow.
     */
    private int requestCode;
    /**
     * Product id for promo prompts; it decides the promo type and is passed to the positive
     * listener.
     */
    private String skuId;
    /**
     * Input whose area-code view supplies the preselected code and receives the chosen one in
     * applyCountryCode.
     */
    private EditInputView countryCodeView;
    /**
     * type selects the layout in initLayout. platform holds the extra from showDialogWithExtra and
     * keys the takeover actions and both connection messages.
     */
    private String type, platform;
    private ISDK.Callback<String> callback;
    /**
     * Set only by showDialogWithListener; receives the product id through notifyPositive.
     */
    private ChoiceListener positiveListener;
    /**
     * Target of openLinks, set by showExternalLinkJump.
     */
    private String linkUrl;
    /**
     * False only while onHide has this prompt hidden; onReShow shows it again only in that state.
     */
    private boolean reshowNeeded = true;

    private PromptDialog(Activity context) {
        super(context);
        that = this;
        setCanceledOnTouchOutside(false);
    }

    public static PromptDialog create(Activity context) {
        return new PromptDialog(context);
    }

    public PromptDialog showDialog(String type) {
        return showDialogWithCallback(type, null);
    }

    /**
     * Entry point for most prompts. callback may be null, and each notify method checks for that
     * before calling it.
     */
    public PromptDialog showDialogWithCallback(String type, ISDK.Callback<String> callback) {
        this.type = type;
        this.callback = callback;
        initLayout();
        return this;
    }

    public Dialog showExternalLinkJump(String url) {
        // Must be stored before the layout is built, since openLinks reads linkUrl.
        linkUrl = url;
        return showDialog(DialogTypes.ASK_EXTERNAL_LINK_JUMP);
    }

    public PromptDialog showInvalidCredentials() {
        return showDialogWithCallback(DialogTypes.INVALID_USERNAME_OR_PASSWORD, null);
    }

    public PromptDialog showDialogWithListener(String type, ChoiceListener listener) {
        this.type = type;
        this.positiveListener = listener;
        initLayout();
        return this;
    }

    public PromptDialog showPromo(String skuId, ChoiceListener choiceListener){
        this.skuId = skuId;
        String type = DialogTypes.ASK_REDEEM_PROMO;
        // Selects the promo variant from the id suffix: "coins.rew" gives ASK_PLAY_POINTS_PROMO,
        // while "coins" or a null or empty id keeps ASK_REDEEM_PROMO.
        if (!TextUtils.isEmpty(skuId) && this.skuId.endsWith(".rew")) {
            type = DialogTypes.ASK_PLAY_POINTS_PROMO;
        }
        return showDialogWithListener(type, choiceListener);
    }

    /**
     * The extra is kept in platform, which disconnectOuter, importTakeOver and both message
     * builders read.
     */
    public PromptDialog showDialogWithExtra(String type, String extra,
                                            ISDK.Callback<String> callback) {
        this.type = type;
        this.platform = extra;
        this.callback = callback;
        initLayout();
        return this;
    }

    /**
     * Stores every request argument before building the REQUEST_PERMISSIONS prompt, so cancel,
     * retry and back handling all see them.
     */
    public Dialog showPermissionDialog(int requestCode, String[] permissions, String message, boolean showRationale, ISDK.Callback<String> callback, boolean retryOnDenied) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        permissionMessage = message;
        this.showRationale = showRationale;
        this.callback = callback;
        this.retryOnDenied = retryOnDenied;
        return showDialogWithCallback(DialogTypes.REQUEST_PERMISSIONS, callback);
    }

    /**
     * Settings prompt with no callback set here; openAppSettings later uses requestCode to choose
     * the result code.
     */
    public Dialog showAppSettingsDialog(int requestCode, String message, boolean showRationale) {
        this.requestCode = requestCode;
        permissionMessage = message;
        this.showRationale = showRationale;
        return showDialog(DialogTypes.JUMP_APP_SETTINGS_PAGE);
    }

    public Dialog showAppSettingsDialogWithCallback(int requestCode, String message,
                                                    boolean showRationale,
                                                    ISDK.Callback<String> callback) {
        this.requestCode = requestCode;
        permissionMessage = message;
        this.showRationale = showRationale;
        this.callback = callback;
        return showDialogWithCallback(DialogTypes.JUMP_APP_SETTINGS_PAGE, callback);
    }

    /**
     * Looks up cached product details for the stored id; returns null when there is no id or no
     * details are found.
     */
    public String getSkuTitle(){
        if (TextUtils.isEmpty(skuId)) return null;
        SkuDetails skuDetails = MissedOrderRemedialer.getInstance().getSkuDetails(skuId);
        if (skuDetails == null) return null;
        return skuDetails.getTitle();
    }

    public String getSkuId() {
        return skuId;
    }

    /**
     * Keeps the input view so the picker can preselect its current code and write the chosen one
     * back.
     */
    public Dialog showCountryCodePicker(EditInputView countryCodeView) {
        this.countryCodeView = countryCodeView;
        return showDialog(DialogTypes.SCROLL_SELECT_COUNTRY_CODE);
    }

    @Override
    protected void initLayout() {
        // type must be set first, because a switch on a null String throws NullPointerException.
        // Any type not listed, such as permission, settings or update prompts, falls through to
        // the tips layout.
        switch (type) {
            case DialogTypes.GAME_FEEDBACK:
                initFeedbackLayout();
                break;
            case DialogTypes.ASK_PLAY_POINTS_PROMO:
            case DialogTypes.ASK_REDEEM_PROMO:
                initPromoLayout();
                break;
            case DialogTypes.SCROLL_SELECT_COUNTRY_CODE:
                initCountryCodeLayout();
                break;
            default:
                initDefaultLayout();
        }
    }

    /**
     * Writes the dial code with a plus sign (phone code 81 shows "+81") and keeps the country code
     * in the view's tag, where initCountryCodeLayout reads it next time. Does nothing without a
     * stored view.
     */
    public void applyCountryCode(SelectPhoneCodeLayout.CountryItem item) {
        if (countryCodeView != null) {
            TextView textView = countryCodeView.getEtAreaCodeTv();
            textView.setText("+" + item.countryPhoneCode);
            textView.setTag(item.countryCode);
        }
    }


    public void showPasswordRetrieve() {
        // Opens a separate account dialog that inits its login layout and then the
        // password-retrieve layout before showing it.
        AccountDialog accountDialog = AccountDialog.create(superActivity);
        accountDialog.showAuthLayout().showRetrievePrompt(MailVerifyLayout.MailVerifyMode.RETRIEVE_PWD);
        accountDialog.show();
    }

    public void initCountryCodeLayout() {
        String countryCode = null;
        if (countryCodeView != null) {
            // The tag holds the last applied country code and becomes the picker's preselection;
            // it stays null when no view was given.
            countryCode = (String) countryCodeView.getEtAreaCodeTv().getTag();
        }
        new SelectPhoneCodeLayout(this, superActivity, countryCode).init(this);
    }

    public void cancelPermissionRequest() {
        // Dismisses, which also reports cancel to a stored callback, then tells PermissionControl
        // that this request code was cancelled.
        dismissWithCancel();
        PermissionControl.onCallbackCancel(requestCode);
    }

    public void retryPermissions() {
        // Closes this prompt and issues the same request through PermissionControl with the stored
        // arguments, passing false as the final flag.
        dismissWithCancel();
        PermissionControl.requestPermissions(superActivity, requestCode, permissions,
        permissionMessage, showRationale, callback, false);
    }

    public void openLinks() {
        OpenUrlControl.openLinks(superActivity, linkUrl);
    }

    /**
     * On cancel it reports onCancel. Otherwise it clears the guest id and reports "true" on
     * success or the clear-failure error. The dialog is closed afterwards in every case.
     */
    public void handleClearGuest(boolean cancel) {
        if (cancel) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            if (GuestUidControl.clearAppOpenId(superActivity, true)) {
                if (callback != null) {
                    callback.onSuccess("true");
                }
            } else {
                if (callback != null) {
                    callback.onError(SdkError.ERR_CLEAR_APP_GUEST_FAILURE);
                }
            }
        }
        dismissWithCancel();
    }

    public void confirmSuccess() {
        // Closes the prompt first, then reports success with an empty string.
        dismissWithCancel();
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    public void dismissWithCancel() {
        // Without a positive requestCode and a callback, this only dismisses if showing. Otherwise
        // it reports onCancel even when the dialog is no longer showing, and if it is still
        // showing it clears PermissionControl's tips-dialog reference before dismissing. For
        // example, a tips prompt with code 0 just closes, while a permission prompt with code 3
        // and a callback notifies cancel and then closes.
        if (!(requestCode > 0 && callback != null)) {
            if (isShowing()) {
                dismiss();
            }
            return;
        }
        callback.onCancel();
        if (isShowing()) {
            PermissionControl.mTipsDialog = null;
            dismiss();
        }
    }

    public void hideFloatBall() {
        FloatBallControl.hideFloatBall();
    }

    public void disconnectOuter() {
        // Both takeover actions use the platform stored by showDialogWithExtra and pass the stored
        // callback for the result.
        TakeOverClient.getInstance(superActivity).disConnectOuter(platform, this.callback);
    }

    public void importTakeOver() {
        TakeOverControl.importTakeOver(superActivity, platform, this.callback);
    }

    public void notifyPositive() {
        // Hands the stored product id to the listener; does nothing without a listener.
        if (positiveListener != null) {
            positiveListener.onPositive(skuId);
        }
    }

    public void notifyRemoveUserinfo() {
        // Success payloads are fixed strings, "removeUserinfo" here and "agreeAppUserTerms" in
        // notifyAgree, so the receiver tells outcomes apart by value.
        if (callback != null) {
            callback.onSuccess("removeUserinfo");
        }
    }

    public void notifyRefuseTerms() {
        if (callback != null) {
            callback.onError(SdkError.ERR_REFUSE_APP_USER_TERMS);
        }
    }

    public void openAppSettings() {
        // Builds a package: uri for this app so the system settings screen opens on its details
        // page.
        Uri uri = Uri.fromParts("package", superActivity.getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        // The splash permission request maps to the splash settings code and all others to the
        // app settings code, so the activity's result handling must check these exact values.
        if (requestCode == StorageConfig.ActivityRequestCodes.ACTION_SPLASH_PERM) {
            superActivity.startActivityForResult(intent, StorageConfig.ActivityRequestCodes.ACTION_SPLASH_APP_SETTINGS);
        } else {
            superActivity.startActivityForResult(intent, StorageConfig.ActivityRequestCodes.ACTION_APP_SETTINGS);
        }
    }

    public void forceUpdate() {
        ForceUpdateControl.updateNow(superActivity);
    }

    public void notifyAgree() {
        if (callback != null) {
            callback.onSuccess("agreeAppUserTerms");
        }
    }

    public void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void openReview() {
        dismissWithCancel();
        OpenUrlControl.openInAppGooglePlayReviews(superActivity);
    }

    public String getCancelConnectionMessage() {
        // Maps the platform key to a display name, left empty for an unknown or null key. The
        // Japanese confirmation text uses HTML line breaks and a red font span for the warning,
        // and the name appears in both the question and the warning.
        String platformName = "";
        if ("account".equals(platform)) {
            platformName = "元の引き継ぎコード";
        } else if ("facebook".equals(platform)) {
            platformName = "Facebook";
        } else if ("google".equals(platform)) {
            platformName = "Google";
        } else if ("twitter".equals(platform)) {
            platformName = "Twitter";
        }
        String message = platformName + "との連携をキャンセルしますか？";
        message += "<br><br>";
        message += "<font color='#FF0000'>";
        message += "※切断後は、";
        message += platformName + " でアカウントにログインできません！";
        message += "</font>";
        return message;
    }

    public String getConnectMessage() {
        // Uses the same key mapping, with a different label for the account key. Here the name
        // appears only in the question, and the red warning is fixed text.
        String message = "";
        if ("account".equals(platform)) {
            message = "引き継ぎコード";
        } else if ("facebook".equals(platform)) {
            message = "Facebook";
        } else if ("google".equals(platform)) {
            message = "Google";
        } else if ("twitter".equals(platform)) {
            message = "Twitter";
        }
        message += "関連のアカウントに接続しますか？";
        message += "<br><br>";
        message += "<font color='#FF0000'>";
        message += "※接続後、現在のアカウントは置換され、復元できません！";
        message += "</font>";
        return message;
    }

    @Override
    public void onBackPressed() {
        // Back is handled by type: the guest-clear prompt closes normally, the permission prompt
        // asks via an alert whether to exit or return, and the settings prompt ends the process.
        // Every other type ignores back because super is not called.
        if (DialogTypes.CLEAR_APP_GUEST_INFO.equals(type)) {
            super.onBackPressed();
        } else if (DialogTypes.REQUEST_PERMISSIONS.equals(type)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            Resources resources = getContext().getResources();
            builder.setMessage(resources.getString(R.string.vsdk_exitgame_tip_text));
            builder.setTitle(resources.getString(R.string.vsdk_exitgame_title_text));
            builder.setPositiveButton(resources.getString(R.string.vsdk_exitgame_exit_game),
                    PromptDialog::exitGame);
            builder.setNegativeButton(resources.getString(R.string.vsdk_exitgame_return_game),
                    PromptDialog::logCancel);
            builder.show();
        } else if (DialogTypes.JUMP_APP_SETTINGS_PAGE.equals(type)) {
            System.exit(0);
        }
    }

    /**
     * Positive button of the exit alert; ends the whole process.
     */
    private static void exitGame(DialogInterface dialog, int which) {
        System.exit(0);
    }

    /**
     * Negative button only logs; the alert closes and the permission prompt stays open.
     */
    private static void logCancel(DialogInterface dialogInterface, int i) {
        BlackLog.showLogI("cancel");
    }

    public void initFeedbackLayout() {
        new FeedbackLayout(this, superActivity).init(this);
    }

    @Override
    public void onFeedbackBack(boolean success) {
        // After the base handling, hides the keyboard and system bars before closing the prompt.
        super.onFeedbackBack(success);
        Window window = getWindow();
        if (window != null) {
            SoftKeyboardUtils.hideFromDecorView(superActivity, window);
            DialogControl.hideSystemUi(window);
        }
        dismissWithCancel();
    }

    private void initPromoLayout() {
        new ExchangeTipsLayout(this, superActivity, type).init(this);
    }

    private void initDefaultLayout() {
        new TipsLayout(this, superActivity, type).init(this);
    }

    @Override
    public void onReShow() {
        // Brings back only a prompt hidden by onHide, then resets the flag.
        super.onReShow();
        if (!reshowNeeded) {
            show();
            reshowNeeded = true;
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            reshowNeeded = false;
            // On the main thread it hides directly; from another thread it posts the hide to the
            // activity. Without an activity nothing is hidden, yet the flag stays false.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                hide();
            } else if (superActivity != null) {
                // hide() must run on the UI thread
                superActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        that.hide();
                    }
                });
            }
        } else {
            reshowNeeded = true;
        }
    }

    /**
     * String keys passed as type; initLayout and onBackPressed branch on them, and the promo and
     * tips layouts receive them.
     */
    public interface DialogTypes {
        String CLEAR_APP_GUEST_INFO = "clear_app_guest_info";
        String INVALID_USERNAME_OR_PASSWORD = "invalid_username_or_password";
        String APP_FORCE_UPDATE = "app_force_update";
        String APP_NON_FORCE_UPDATE = "app_non_force_update";
        String APP_FORCE_UPDATE_PAY_TIP = "app_force_update_pay_tip";
        String APP_NON_FORCE_UPDATE_PAY_TIP = "app_non_force_update_pay_tip";
        String REQUEST_PERMISSIONS = "request_permissions";
        String JUMP_APP_SETTINGS_PAGE = "jump_app_settings_page";
        String ASK_REMOVE_USERINFO = "ask_remove_userinfo";
        String PROMPT_APP_USER_TERMS = "prompt_app_user_terms";
        String GOOGLE_PLAY_PRAISE = "google_play_praise";
        String ASK_HIDE_FLOAT_BALL = "ask_hide_float_ball";
        String ASK_IMPORT_OUTER = "ask_import_outer";
        String ASK_DISCONNECT_OUTER = "ask_disconnect_outer";
        String ASK_EXTERNAL_LINK_JUMP = "ask_external_link_jump";
        String GAME_FEEDBACK = "game_feedback";
        String ASK_AUTHORIZE_FLOAT_BALL_PERMISSION = "ask_authorize_float_ball_permission";
        String ALREADY_BINDING_ACCOUNT = "already_binding_account";
        String SCROLL_SELECT_COUNTRY_CODE = "scroll_select_country_code";
        String ASK_PLAY_POINTS_PROMO = "ask_play_points_promo";
        String ASK_REDEEM_PROMO = "ask_redeem_promo";
    }

    /**
     * The methods have empty bodies, so a caller overrides only the choices it handles; only
     * onPositive is called in this class.
     */
    public static class ChoiceListener {
        public void onPositive(String extra) {}
        public void onNegative() {}
        public void onNeutral() {}
    }
}
