/*
 * Builds the change-password screen inside an AccountDialog. initView inflates the layout, binds
 * the views and fills in the UID and bound mail, and onClick routes taps on close, back and
 * confirm. Confirm checks that both password entries match and pass CheckUtil's login-password
 * rule, then posts a ChangePwdRequest through RequestControl. The response type decides whether a
 * user-ID prompt is shown or the change is treated as done. Back returns either to a separate
 * LoginDialog or to the login layout in the same dialog, depending on the dialog's persistent
 * flag.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.AuthAccountEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Modify password interface
 */
public class ChangePasswordLayout extends BaseLayout {

    /**
     * Host dialog that owns the content view; every findViewById, dismissal and page switch in
     * this layout goes through it.
     */
    private final AccountDialog dialog;
    /**
     * User ID written into the UID text each time restoreState runs.
     */
    private final String uid;

    // View components
    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView titleText;
    private TextView uidText;
    private TextView mailText;
    private EditInputView passwordInput;
    private EditInputView confirmInput;
    private Button confirmButton;

    public ChangePasswordLayout(AccountDialog dialog, Activity activity, String uid) {
        super(activity);
        this.dialog = dialog;
        this.uid = uid;
    }

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, or they search the previous
        // content and return null.
        dialog.setContentView(R.layout.vsdk_layout_user_changepwd);
        backIcon = dialog.findViewById(R.id.layout_user_changepwd_back_iv);
        closeIcon = dialog.findViewById(R.id.layout_user_changepwd_close_iv);
        titleText = dialog.findViewById(R.id.layout_user_changepwd_title_tv);
        uidText = dialog.findViewById(R.id.layout_user_changepwd_binding_uid_tv);
        mailText = dialog.findViewById(R.id.layout_user_changepwd_binding_mail_tv);
        passwordInput = dialog.findViewById(R.id.layout_user_changepwd_inputpwd_eiv);
        confirmInput = dialog.findViewById(R.id.layout_user_changepwd_confirmpwd_eiv);
        confirmButton = dialog.findViewById(R.id.layout_user_changepwd_confirm_btn);

        backIcon.setOnClickListener(this);
        backIcon.setOnTouchListener(this);

        closeIcon.setOnClickListener(this);
        closeIcon.setOnTouchListener(this);

        // onClick has no branch for the title; its listeners matter mainly because onTouch
        // forwards close-icon touches to it.
        titleText.setOnClickListener(this);
        titleText.setOnTouchListener(this);

        confirmButton.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white,
                R.color.vsdk_theme_main_pressed));
        confirmButton.setOnClickListener(this);
        confirmButton.setOnTouchListener(this);

        dialog.initTextViewText(R.id.layout_user_changepwd_title_tv, R.string.vsdk_modifypwd_tv_title);
        // The texts are cleared first and then refilled by the restoreState call at the end of
        // initView.
        uidText.setText("");
        mailText.setText("");
        passwordInput.setInputHint(mCtx.getString(R.string.vsdk_password_et_hint));
        confirmInput.setInputHint(mCtx.getString(R.string.vsdk_password_et_hint));
        confirmButton.setText(R.string.vsdk_modifypwd_btn_confirm);
        restoreState();
    }

    @Override
    public void onClick(View view) {
        if (closeIcon == view) {
            closeDialog();
        } else if (backIcon == view) {
            goBack();
        } else if (confirmButton == view) {
            submitPasswordChange();
        }
    }

    @Override
    public void onPresentError(int type, ErrorInfo errorInfo) {
        // Following the code's own log lines, state -1001 is a null response and shows a
        // network-error toast, -1002 is a cancelled task and only logs, and any other state toasts
        // the message from errorInfo.
        if (-1001 == errorInfo.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(mCtx, R.string.vsdk_network_error);
        } else if (-1002 == errorInfo.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(mCtx, errorInfo.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int type, BaseEntity.Response result) {
        // Only logs; the real success handling for the password change is in the callback passed
        // from submitPasswordChange.
        BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public boolean onTouch(View anchor, MotionEvent event) {
        // Touches on the close icon are also passed to the title
        if (closeIcon == anchor) {
            // A touch on the close icon is handed to the title first; the return value still comes
            // from the call made with the close icon itself.
            super.onTouch(titleText, event);
        }
        return super.onTouch(anchor, event);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void restoreState() {
        // The bound mail is read from the SdkUserInfo singleton on each call, not cached in this
        // layout.
        uidText.setText(uid);
        mailText.setText(SdkUserInfo.getInstance().getBindMail());
    }

    // Navigate back to login interface
    private void goBack() {
        // With persistent set, the flag is cleared, a separate LoginDialog is shown if one is
        // available, and this dialog is dismissed; otherwise this dialog swaps its content back to
        // the login layout.
        if (dialog.persistent) {
            dialog.persistent = false;
            LoginDialog loginDialog = DialogControl.getLoginDialog(mGameAct);
            if (null != loginDialog) {
                loginDialog.show();
            }
            dialog.dismiss();
        } else {
            dialog.showLoginLayout();
        }
    }

    // Close dialog
    private void closeDialog() {
        dialog.dismiss();
    }

    private void submitPasswordChange() {
        String firstInput = passwordInput.getInputText();
        String secondInput = confirmInput.getInputText();
        // The match check runs before the format check, so entries "a" and "b" report a mismatch
        // even if neither would pass the format rule.
        if (!firstInput.equals(secondInput)) {
            CustomLog.Toast(mCtx, R.string.vsdk_password_notmatch_content);
            return;
        }
        if (!isPasswordValid(firstInput)) {
            return;
        }
        // Password meets format requirements, send modification request
        AuthAccountEntity.ChangePwdRequest request = new AuthAccountEntity.ChangePwdRequest(mCtx, firstInput);
        // The result of this post arrives in the callback below, not in onPresentSuccess or
        // onPresentError.
        RequestControl.getInstance().doPostAndLoadingView(mGameAct, request,
                new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String responseData) {
                        AuthAccountEntity.ChangePwdResponse response =
                                new AuthAccountEntity.ChangePwdResponse(responseData);
                        String newUserId = response.getUID();
                        int finalChangePwdStatus = response.getType();
                        // Type 2002 shows a prompt with the returned UID and leaves this dialog
                        // open; type 2003 clears the change-password token, toasts success and
                        // dismisses; any other type does nothing.
                        if (finalChangePwdStatus == 2002) {
                            dialog.showUserIdPrompt(newUserId);
                        } else if (finalChangePwdStatus == 2003) {
                            SdkUserInfo.getInstance().setChangePwdToken(null);
                            CustomLog.Toast(mGameAct, R.string.vsdk_account_change_pwd_success);
                            dialog.dismiss();
                            // After a 2003 response, an empty current user ID opens a fresh
                            // LoginDialog; a current ID equal to the returned UID is stored as the
                            // bound UID; any other ID leads to no further step.
                            String bindUid = SdkUserInfo.getInstance().getUserId();
                            if (TextUtils.isEmpty(bindUid)) {
                                // Restart login
                                LoginDialog loginDialog = DialogControl.getLoginDialog(mGameAct);
                                if (null != loginDialog) {
                                    loginDialog.show();
                                }
                            } else if (bindUid.equals(newUserId)) {
                                SdkUserInfo.getInstance().setBindUid(newUserId);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // A null ErrorInfo is dropped silently; otherwise its toString text is
                        // toasted rather than getMsg as in onPresentError.
                        if (errorInfo != null) {
                            CustomLog.Toast(mGameAct, errorInfo.toString());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private boolean isPasswordValid(String password) {
        // Check password format
        password = password.trim();
        if (!CheckUtil.checkLoginPwd(password)) {
            CustomLog.Toast(mCtx, R.string.vsdk_login_password_format_error);
            return false;
        }
        return true;
    }
}
