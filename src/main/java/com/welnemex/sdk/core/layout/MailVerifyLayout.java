/*
 * Runs an email verification-code screen inside an AccountDialog for three modes: retrieving a
 * password, and binding a mail or resetting a password for an activated user id. sendVerifyCode
 * checks and trims the address, posts a send-code request and starts a 120-second countdown on the
 * send button; submitVerifyCode posts the code only while the field still matches the address the
 * code went to. Bind-mail mode uses bindMailCallback and the other two modes use
 * changePwdCallback, each switching on the response type. The countdown, the saved address and the
 * send button are static, so they carry over when the layout is rebuilt.
 */
package com.welnemex.sdk.core.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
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
import com.welnemex.sdk.core.component.adapter.AbstractSpinerAdapter;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.AuthAccountEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.spinner.SpinerPopWindow;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class MailVerifyLayout extends BaseLayout implements EditInputView.OnEtDropListener{

    /**
     * The mode picks the title texts in initView, the request types in sendVerifyCode and
     * submitVerifyCode, and where back and close lead.
     */
    public enum MailVerifyMode {
        /** 找回密码*/
        RETRIEVE_PWD,
        /** 已激活user_id，绑定安全邮箱*/
        ACTIVATE_UID_BIND_MAIL,
        /** 已激活user_id，重置密码*/
        ACTIVATE_UID_RESET_PWD,
    }

    /**
     * Seconds left on the send button, shared by all instances; 120 means idle and any lower value
     * means a countdown has started, which restoreState reads to redraw the button.
     */
    private static int countdown = 120;
    /**
     * Trimmed address the last code was requested for, also written by saveState on back or close;
     * being static, it survives the layout being rebuilt.
     */
    private static String savedEmail = "";
    /**
     * Static, so the countdown handler updates whichever send button initView found last.
     */
    private static Button sendCodeBtn;

    private final AccountDialog dialog;
    private final MailVerifyMode mode;
    private ImageView closeIv;
    private ImageView backIv;
    private TextView titleTv;
    private EditInputView emailInput;
    private EditInputView vercodeInput;
    private Button confirmBtn;

    /**
     * Created lazily in showEmailHints and reused; onEtDrop shows it below the email field.
     */
    private SpinerPopWindow emailHintPopup;


    public MailVerifyLayout(AccountDialog dialog, Activity gameActivity, MailVerifyMode mode) {
        super(gameActivity);
        this.dialog = dialog;
        this.mode = mode;
        // For password retrieval the login dialog is hidden while this screen shows, and
        // dialog.persistent records whether it was visible so handleBack can show it again; with
        // no login dialog, persistent keeps its previous value.
        if (mode == MailVerifyMode.RETRIEVE_PWD) {
            final Dialog loginDialog = DialogControl.getLoginDialog(mGameAct);
            if (loginDialog == null) {
                return;
            } else {
                // 记录登录弹窗是否可见，返回时据此恢复
                dialog.persistent = loginDialog.isShowing();
                if (dialog.persistent) {
                    loginDialog.hide();
                }
            }
        }
    }

    
    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // Must come first; every view below is looked up in this layout.
        dialog.setContentView(R.layout.vsdk_layout_user_mailverify);
        
        closeIv = dialog.findViewById(R.id.layout_user_mailverify_close_iv);
        backIv = dialog.findViewById(R.id.layout_user_mailverify_back_iv);
        titleTv = dialog.findViewById(R.id.layout_user_mailverify_title_tv);

        emailInput = dialog.findViewById(R.id.layout_user_mailverify_bindingemail_eiv);
        vercodeInput = dialog.findViewById(R.id.layout_user_mailverify_vercode_eiv);
        // Writes the static field, so a countdown already running now draws on this instance's
        // button.
        sendCodeBtn = dialog.findViewById(R.id.layout_user_mailverify_sendcode_btn);
        confirmBtn = dialog.findViewById(R.id.layout_user_mailverify_confirm_btn);

        closeIv.setOnClickListener(this);
        closeIv.setOnTouchListener(this);
        backIv.setOnClickListener(this);
        backIv.setOnTouchListener(this);
        titleTv.setOnClickListener(this);
        titleTv.setOnTouchListener(this);

        emailInput.setOnEtDropListener(this);
        sendCodeBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        sendCodeBtn.setOnClickListener(this);
        sendCodeBtn.setOnTouchListener(this);

        confirmBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmBtn.setOnClickListener(this);
        confirmBtn.setOnTouchListener(this);

        emailInput.setBaseDialog(dialog);

        // Only the title and contact text differ per mode; RETRIEVE_PWD and any unlisted value get
        // the password-retrieval texts.
        switch (mode) {
            case ACTIVATE_UID_BIND_MAIL:
                dialog.initTextViewText(R.id.layout_user_mailverify_title_tv, R.string.vsdk_bindmail_tv_title);
                dialog.initTextViewText(R.id.layout_user_mailverify_contact_customer_tv, R.string.vsdk_bindmail_contact_customer);
                break;

            case ACTIVATE_UID_RESET_PWD:
                dialog.initTextViewText(R.id.layout_user_mailverify_title_tv, R.string.vsdk_reset_pwd_tv_title);
                dialog.initTextViewText(R.id.layout_user_mailverify_contact_customer_tv, R.string.vsdk_retrievepwd_contact_customer);
                break;

            case RETRIEVE_PWD:
            default:
                dialog.initTextViewText(R.id.layout_user_mailverify_title_tv, R.string.vsdk_retrievepwd_tv_title);
                dialog.initTextViewText(R.id.layout_user_mailverify_contact_customer_tv, R.string.vsdk_retrievepwd_contact_customer);
                break;
        }

        emailInput.setInputHint(mGameAct.getString(R.string.vsdk_security_email_et_hint));
        vercodeInput.setInputHint(mGameAct.getString(R.string.vsdk_vercode_et_hint));
        sendCodeBtn.setText(R.string.vsdk_btn_sendcode);
        confirmBtn.setText(R.string.vsdk_btn_confirm);
        
        restoreState();
    }

    @Override
    protected void restoreState() {
        // An empty savedEmail leaves the field alone; otherwise the address from the last send or
        // save is put back.
        if (!TextUtils.isEmpty(savedEmail)) {
            emailInput.setInputText(savedEmail);
        }
        emailInput.requestEtFocus();
        // The code field stays disabled until sendVerifyCode enables it in this instance.
        vercodeInput.setEnabled(false);
        BlackLog.showLogI("mInputTextOfBindEmailEt = " + savedEmail + " mTime = " + countdown);
        // A count below 120 means a countdown is running, so the button is grey, disabled and
        // shows the seconds left, e.g. countdown 87 shows 87S; at 120 it is the enabled send
        // button.
        if (countdown < 120) {
            sendCodeBtn.setBackgroundResource(R.drawable.vsdk_bg_lightgrey_corners5all);
            sendCodeBtn.setText(countdown + "S");
            sendCodeBtn.setEnabled(false);
        } else if (countdown == 120){
            sendCodeBtn.setBackgroundResource(R.drawable.vsdk_bg_main_corners5all);
            sendCodeBtn.setText(mGameAct.getString(R.string.vsdk_btn_sendcode));
            sendCodeBtn.setEnabled(true);
        }
        showEmailHints();
    }
    
    @Override
    public void onClick(View v) {
        if (closeIv == v) {
            handleClose();
        } else if (sendCodeBtn == v) {
            sendVerifyCode();
        } else if (confirmBtn == v) {
            submitVerifyCode();
        } else if (backIv == v) {
            handleBack();
        }
    }

    @Override
    protected void saveState() {
        savedEmail = emailInput.getInputText();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the close icon is also passed to the base handler as if on the title, then
        // handled for the icon itself.
        if (closeIv == v) {
            super.onTouch(titleTv, event);
        }
        return super.onTouch(v, event);
    }
    
    private boolean isEmailValid() {
        // A missing view or empty text returns false with no toast.
        if (emailInput == null) {
            return false;
        }

        String inputText = emailInput.getInputText();
        if (TextUtils.isEmpty(inputText)) {
            return false;
        }
        
        // savedEmail is overwritten with the trimmed text before the format check, so it changes
        // even when the address is then rejected.
        savedEmail = inputText.trim();
        
        if (CheckUtil.checkEmail(savedEmail)) {
            return true;
        } else {
            CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
            return false;
        }
    }
    
    private void handleBack() {
        // Saved first so the address is restored next time this screen opens.
        saveState();
        if (MailVerifyMode.RETRIEVE_PWD.equals(mode)) {
            // Set only by the constructor in RETRIEVE_PWD mode: if the login dialog was hidden
            // then, it is shown again and this dialog dismissed; otherwise this dialog switches to
            // its own login layout.
            if (dialog.persistent) {
                dialog.persistent = false;
                LoginDialog loginDialog = DialogControl.getLoginDialog(mGameAct);
                if (loginDialog != null) {
                    loginDialog.show();
                }
                dialog.dismiss();
            } else {
                dialog.showLoginLayout();
            }
        } else if (MailVerifyMode.ACTIVATE_UID_BIND_MAIL.equals(mode)) {
            dialog.showLoginLayout();
        } else if (MailVerifyMode.ACTIVATE_UID_RESET_PWD.equals(mode)) {
            dialog.showLoginLayout();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Unlike handleBack, RETRIEVE_PWD always shows the login dialog again after dismissing,
     * whether or not the constructor hid it.
     */
    private void handleClose() {
        saveState();
        dialog.dismiss();
        if (MailVerifyMode.RETRIEVE_PWD.equals(mode)) {
            LoginDialog loginDialog = DialogControl.getLoginDialog(mGameAct);
            if (loginDialog != null) {
                loginDialog.show();
            }
        }
    }


    /**
     * The popup is built inside post() so that bindAnchor runs after emailInput has been laid
     * out. It is created once and reused on later restores.
     */
    private void showEmailHints() {
        emailInput.refreshOperation("none");
        emailInput.post(new Runnable() {
            @Override
            public void run() {
                if (emailHintPopup == null) {
                    emailHintPopup = new SpinerPopWindow(mGameAct);
                    emailHintPopup.setOnItemSelectListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                        @Override
                        public void onItemClick(String text) {
                            emailInput.setInputText(text);
                        }
                    });
                }
                emailHintPopup.bindAnchor(emailInput);
            }
        });

    }
    
    @Override
    public void onEtDrop(View view, boolean isDropDown) {
        // A popup without items is bound to the field again before it is shown below it.
        if (!emailHintPopup.hasItems()) {
            emailHintPopup.bindAnchor(emailInput);
        }
        emailHintPopup.showAsDropDown(emailInput);
    }


    /**
     * The code is accepted only for the email it was sent to. savedEmail holds the trimmed address
     * used in sendVerifyCode, so the field is trimmed before it is compared.
     */
    private void submitVerifyCode() {
        // With no code typed, the user is prompted to request one first and nothing is sent.
        String vercode = vercodeInput.getInputText();
        if (TextUtils.isEmpty(vercode)) {
            CustomLog.Toast(mCtx, R.string.vsdk_first_get_vercode);
            return;
        }
        
        String currentEmail = emailInput.getInputText().trim();
        

        if (savedEmail.equals(currentEmail)) {
            
            // Bind mode sends the address together with the code; the other two modes send only
            // the code and get their answer in changePwdCallback.
            if (MailVerifyMode.ACTIVATE_UID_BIND_MAIL.equals(mode)) {
                AuthAccountEntity.BindSafeMailRequest entity = new AuthAccountEntity.BindSafeMailRequest(mCtx, savedEmail, vercode);
                RequestControl.getInstance().doPostAndLoadingView(mGameAct, entity, bindMailCallback);
            } else {
                AuthAccountEntity.CheckPwdCodeRequest entity = new AuthAccountEntity.CheckPwdCodeRequest(mCtx, vercode);
                RequestControl.getInstance().doPostAndLoadingView(mGameAct, entity, changePwdCallback);
            }

        } else {
            CustomLog.Toast(mCtx, R.string.vsdk_vercode_email_inconsistent);
        }


    }

    private void sendVerifyCode() {
        // An invalid address returns with no request and the countdown untouched.
        if (isEmailValid()) {
            if (MailVerifyMode.ACTIVATE_UID_BIND_MAIL.equals(mode)) {
                AuthAccountEntity.SendSafeMailCodeRequest entity = new AuthAccountEntity.SendSafeMailCodeRequest(mCtx, savedEmail);
                RequestControl.getInstance().doPostAndLoadingView(mGameAct, entity, bindMailCallback);
            } else {
                AuthAccountEntity.SendPwdCodeRequest entity = new AuthAccountEntity.SendPwdCodeRequest(mCtx, savedEmail);
                RequestControl.getInstance().doPostAndLoadingView(mGameAct, entity, changePwdCallback);
            }

            // The code field is enabled and the button greyed right after posting, before any
            // response arrives.
            vercodeInput.setEnabled(true);
            sendCodeBtn.setEnabled(false);
            sendCodeBtn.setBackgroundResource(R.drawable.vsdk_bg_lightgrey_corners5all);
            // The loop starts only from the idle value 120, so a second send while counting does
            // not start a second message chain.
            if (countdown == 120) {
                countdownHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Receives the send-code and code-check results for the two password modes and reacts by
     * response type.
     */
    private final ISDK.Callback<String> changePwdCallback = new ISDK.Callback<String>() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onSuccess(String res) {
            BlackLog.showLogD("changePwdCallback -> data:" + res);
            final AuthAccountEntity.ChangePwdResponse response = new AuthAccountEntity.ChangePwdResponse(res);
            switch (response.getType()) {
                case 2001:// 验证码发送成功
                    CustomLog.Toast(mGameAct, R.string.vsdk_vercode_send_success, true);
                    break;
                case 2002:
                    // Clears the stored verification-code token, then shows the prompt for the
                    // returned UID on the UI thread.
                    SdkUserInfo.getInstance().setVerificationCodeToken(null);
                    mGameAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.showUserIdPrompt(response.getUID());
                        }
                    });

                    break;
                case 2003:// 密码修改成功
                    // Clears the change-password token before closing the dialog.
                    SdkUserInfo.getInstance().setChangePwdToken(null);
                    dialog.dismiss();
                    CustomLog.Toast(mGameAct, R.string.vsdk_account_change_pwd_success);
                    break;
                default:
                    // Any other type shows the server's error message.
                    CustomLog.Toast(mGameAct, response.getErrorMsg());
                    break;
            }
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            // A null error shows nothing.
            if (errorInfo != null) {
                CustomLog.Toast(mGameAct, errorInfo.toString());
            }
        }
    };


    /**
     * Receives the send-code and bind results in bind-mail mode.
     */
    private final ISDK.Callback<String> bindMailCallback = new ISDK.Callback<String>() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onSuccess(String res) {
            final AuthAccountEntity.AuthAccountResponse response = new AuthAccountEntity.AuthAccountResponse(res);
            final int type = response.getType();
            switch(type) {
                case 2005:// 绑定成功
                    CustomLog.Toast(mGameAct, R.string.vsdk_security_bind_success);
                    mGameAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stores savedEmail, the trimmed address the code was sent for, which
                            // submitVerifyCode just matched against the field.
                            SdkUserInfo.getInstance().setBindMail(savedEmail);
                            dialog.showUserIdOrTip();
                        }
                    });
                    break;
                case 2004:// 验证码发送成功
                    CustomLog.Toast(mGameAct, R.string.vsdk_vercode_send_success);
                    break;
                default:
                    CustomLog.Toast(mGameAct, response.getErrorMsg());
                    break;
            }
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            if (errorInfo != null) {
                CustomLog.Toast(mGameAct, errorInfo.toString());
            }
        }
    };

    /**
     * Each message with what 1 shows the current count, decrements it and posts itself again after
     * one second; at 0 it restores the send button and resets the count to 120. Example from 120:
     * 120S shows at once, 1S after 119 seconds, and the idle button returns at about 120 seconds.
     * The no-argument Handler runs on the looper of the thread that constructs this layout.
     */
    @SuppressLint("HandlerLeak")
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (countdown > 0) {
                    sendCodeBtn.setText(countdown + "S");
                    countdown--;
                    //延迟一秒
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    try {
                        sendCodeBtn.setText(R.string.vsdk_btn_sendcode);
                        sendCodeBtn.setBackgroundResource(R.drawable.vsdk_bg_main_corners5all);
                        sendCodeBtn.setEnabled(true);
                        countdown = 120;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onPresentError(int reqCode, ErrorInfo info) {
        // -1001 is taken as an empty response and shown as a network error, -1002 as a user cancel
        // that is only logged, and any other state toasts its message.
        if(-1001 == info.getState()){
            BlackLog.showLogE("response is null");
            CustomLog.Toast(mCtx, R.string.vsdk_network_error);
        } else if(-1002 == info.getState()){
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(mCtx, info.getMsg());
        }
        // 出错后倒计时至少保留10秒
        if (countdown < 10) {
            // Raising a low count keeps the button disabled longer, e.g. at 3 it waits about 10
            // more seconds; an idle 120 is left unchanged.
            countdown = 10;
        }
    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }
}
