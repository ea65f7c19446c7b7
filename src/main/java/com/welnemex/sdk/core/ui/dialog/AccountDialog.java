/*
 * Hosts the account flows in one dialog that closes on outside touches. Each show method builds a
 * layout object from this dialog and the host activity, then calls its init with this dialog so
 * the layout fills the content. Flows that report a result store one String callback, and
 * createCallbackWrapper returns a forwarder to it whose success path also dismisses the dialog.
 * Dismissing clears that callback, so results arriving later are dropped. A reshow flag pairs
 * onHide with onReShow so only a dialog hidden while showing is brought back.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import com.ixbevia.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.layout.AccountCenterLayout;
import com.welnemex.sdk.core.layout.BindCenterLayout;
import com.welnemex.sdk.core.layout.ChangePasswordLayout;
import com.welnemex.sdk.core.layout.MailVerifyLayout;
import com.welnemex.sdk.core.layout.TakeOverAccountLayout;
import com.welnemex.sdk.core.layout.TakeOverCenterLayout;
import com.welnemex.sdk.core.layout.TakeOverOuterLayout;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class AccountDialog extends BaseDialog {
    public boolean persistent;
    public TakeOverClient.TakeOverConnectionState connectionState;
    /**
     * Result target for the current flow. It is set by showTakeOver and
     * showImportNoTakeoverWithCallback, cleared by dismiss, and read only through the wrapper from
     * createCallbackWrapper.
     */
    private ISDK.Callback<String> callback;
    /**
     * Created once and reused by showLoginLayout, so repeated login requests re-init the same
     * layout instead of building a new one.
     */
    private AccountCenterLayout authLayout;
    /**
     * True unless onHide hid this dialog while it was showing; onReShow shows the dialog again
     * only when this is false.
     */
    private boolean reshowNeeded = true;

    private AccountDialog(Activity context) {
        super(context);
        that = this;
        setCanceledOnTouchOutside(true);
    }

    public static AccountDialog create(Activity context) {
        return new AccountDialog(context);
    }

    public void showRegisterPrompt() {
        new TakeOverCenterLayout(this, superActivity).init(this);
    }

    public void showConnect() {
        new TakeOverOuterLayout(this, superActivity, "connect").init(this);
    }

    public void showImport() {
        new TakeOverOuterLayout(this, superActivity, "import").init(this);
    }

    @Override
    public void dismiss() {
        // Dropped before dismissing, so a wrapper from createCallbackWrapper that fires after
        // dismissal finds null and forwards nothing.
        callback = null;
        super.dismiss();
    }

    public void showImportNoTakeover() {
        new TakeOverOuterLayout(this, superActivity, "import_no_takeover").init(this);
    }

    /**
     * Stores the state and callback before building the layout, so both are set by the time init
     * runs; returns this so show() can be chained.
     */
    public AccountDialog showTakeOver(TakeOverClient.TakeOverConnectionState state, ISDK.Callback<String> callback) {
        connectionState = state;
        this.callback = callback;
        showRegisterPrompt();
        return this;
    }

    public AccountDialog showImportNoTakeoverWithCallback(ISDK.Callback<String> callback) {
        this.callback = callback;
        showImportNoTakeover();
        return this;
    }

    /**
     * Chooses the layout constructor by action: "show" passes the platform, "import" passes the
     * given callback directly without storing it, and "register" or any unknown value uses the
     * plain constructor. A null action throws NullPointerException from the String switch.
     */
    public void showAction(String action, String platform, ISDK.Callback<String> callback) {
        switch (action) {
            case "show":
                new TakeOverAccountLayout(this, superActivity, platform).init(this);
                break;
            case "import":
                new TakeOverAccountLayout(this, superActivity, callback).init(this);
                break;
            case "register":
            default:
                new TakeOverAccountLayout(this, superActivity).init(this);
                break;
        }
    }

    /**
     * Chainable form of showLoginLayout, used as showAuthLayout().showRetrievePrompt(...) so the
     * login layout is initialised before the retrieve layout.
     */
    public AccountDialog showAuthLayout() {
        showLoginLayout();
        return this;
    }

    @Override
    protected void initLayout() {

    }

    public void showLoginLayout() {
        if (authLayout == null) {
            authLayout = new AccountCenterLayout(this, superActivity);
        }
        authLayout.init(this);
    }

    public void showPromptFor(String type) {
        new BindCenterLayout(this, superActivity, type)
                .init(this);
    }

    /**
     * The forwarder reads the callback field at call time, not at creation, so it follows later
     * changes and becomes a no-op after dismiss. Only onSuccess also dismisses, and only while the
     * dialog is showing; cancel and error leave it open.
     */
    public ISDK.Callback<String> createCallbackWrapper() {
        return new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onSuccess(String token) {
                if (callback != null) {
                    callback.onSuccess(token);
                }
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
    }

    public void showRetrievePrompt(MailVerifyLayout.MailVerifyMode mode) {
        new MailVerifyLayout(this, superActivity, mode).init(this);
    }

    /**
     * True when the configured bind reward type equals the prize-code resource string. A null
     * context returns false, and a null config value also yields false because equals is called on
     * the resource string.
     */
    public static boolean isRewardGiveEnabled(Context context) {
        if (context == null) return false;
        String string = context.getString(R.string.sdk_bind_reward_give_prize_code);
        String rewardGiveType = GameConfig.getBindRewardGiveTypeControl();
        return string.equals(rewardGiveType);
    }

    public void showUserIdPrompt(String userId) {
        new ChangePasswordLayout(this, superActivity, userId).init(this);
    }

    /**
     * Any user type other than 1 opens the password layout for the current user id; type 1
     * dismisses this dialog and shows a message dialog whose callback ignores every outcome.
     */
    public void showUserIdOrTip() {
        if (SdkUserInfo.getInstance().getUserType() != 1) {
            showUserIdPrompt(SdkUserInfo.getInstance().getUserId());
        } else {
            dismiss();
            MessageDialog.create(superActivity).withMessage(superActivity.getString(R.string.vsdk_tips_title), superActivity.getString(R.string.vsdk_uid_password_consistent), new ISDK.Callback<Void>() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(Void data) {

                }

                @Override
                public void onError(ErrorInfo error) {

                }
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onHide() {
        // Runs after the base handling; a dialog that is already hidden or closed is marked so
        // onReShow will not reopen it.
        super.onHide();
        if (isShowing()) {
            reshowNeeded = false;
            hide();
        } else {
            reshowNeeded = true;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onReShow() {
        // Shows again only a dialog that onHide hid, then resets the flag so a second onReShow
        // without another onHide does nothing.
        super.onReShow();
        if (!reshowNeeded) {
            show();
            reshowNeeded = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        if (window != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    SoftKeyboardUtils.hideFromDecorView(superActivity, window);
                    DialogControl.hideSystemUi(window);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
