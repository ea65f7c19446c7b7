/*
 * Runs the registration page inside LoginDialog, working together with LoginPresent. initPresenter
 * attaches the presenter, then initView puts the register layout into the dialog, wires the
 * listeners and restores any saved input. On submit the email and password are checked, a click
 * event is reported and the terms box must be ticked before the presenter is asked to register.
 * Success passes the response to the dialog, and errors are mapped to toasts. Going back to login
 * detaches the presenter and saves the typed values, which restoreState puts back when the page is
 * built again.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.component.present.LoginPresent;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <p>注册界面</p>
 */
public class RegisterLayout extends BaseLayout implements ServiceTermView.OnTvClickListener, EditInputView.OnEtFocusChangeListener {

    /**
     * Hosts the inflated views; every findViewById and every page switch goes through this dialog.
     */
    private LoginDialog  dialog;           // 登录dialog
    private Activity     activity;
    private ServiceTermView termView;

    // 视图
    private TextView                loginTextView;
    private EditInputView           usernameInput;
    private EditInputView           pwdInput;
    private Button                  signupButton;

    private LoginPresent loginPresent;      // 登录/注册 Present

    // 持久化数据
    private String focusedField;        // 焦点字段  : username / pwd
    private String savedUsername;       // 用户名
    private String savedPassword;       // 密码

    public RegisterLayout(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    protected void initPresenter() {
        // The presenter is reused across visits but attached each time, because closeRegister and
        // onPresentSuccess detach it.
        if (loginPresent == null) {
            loginPresent = new LoginPresent(mCtx);
        }
        loginPresent.attachView(this);
    }

    @Override
    protected void initView() {
        // Must come first: all the lookups below search the dialog's new content.
        dialog.setContentView(R.layout.vsdk_layout_register);

        // 找到界面所有控件
        loginTextView = (TextView)dialog.findViewById(R.id.layout_register_login_tv);
        usernameInput = (EditInputView)dialog.findViewById(R.id.layout_register_username_eiv);
        pwdInput = (EditInputView)dialog.findViewById(R.id.layout_register_pwd_eiv);
        signupButton = (Button)dialog.findViewById(R.id.layout_register_signup_btn);
        termView = (ServiceTermView)dialog.findViewById(R.id.layout_register_term_tsv);

        // 注册控件的操作属性
        loginTextView.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_title_unfocus_text_color, R.color.vsdk_theme_main));
        // This layout handles the clicks itself; onClick tells the views apart by identity.
        loginTextView.setOnClickListener(this);
        usernameInput.setOnEtFocusChangeListener(this);
        pwdInput.setOnEtFocusChangeListener(this);
        signupButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        signupButton.setOnClickListener(this);
        signupButton.setOnTouchListener(this);
        termView.setOnTvClickListener(this);

        // Privacy taps go to openPrivacyPolicy, while terms taps go to onTvClick.
        termView.setOnPrivacyListener(view -> openPrivacyPolicy(view));

        // 设置各控件显示的内容
        loginTextView.setText(R.string.vsdk_login_tv_title);
        dialog.initTextViewText(R.id.layout_register_register_tv, R.string.vsdk_register_tv_title);
        usernameInput.setInputHint(mCtx.getString(com.welnemex.sdk.R.string.vsdk_user_mail_et_hint));
        pwdInput.setInputHint(mCtx.getString(com.welnemex.sdk.R.string.vsdk_password_et_hint));
        signupButton.setText(R.string.vsdk_signup_button_content);

        // 恢复状态
        restoreState();
    }

    @Override
    protected void saveState() {
        // Only the texts are saved here; the focused field is already tracked as focus changes.
        savedUsername = usernameInput.getInputText();
        savedPassword = pwdInput.getInputText();
    }

    @Override
    protected void restoreState() {
        // Empty saved values leave a field as it is; an empty password calls setPwdOn instead.
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameInput.setInputText(savedUsername);
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            pwdInput.setInputText(savedPassword);
        } else {
            pwdInput.setPwdOn();
        }
        // Only a last focus on the password field puts focus back there; null or "username" gives
        // the username field focus.
        if ("pwd".equals(focusedField)) {
            pwdInput.requestEtFocus();
        } else {
            usernameInput.requestEtFocus();
        }
    }

    /**
     * 打开用户协议界面
     */
    @Override
    public void onTvClick(View v) {
        dialog.openUserServiceTermDialog(termView);
    }

    /**
     * 打开隐私政策
     */
    private void openPrivacyPolicy(View v){
        dialog.openPrivacyPolicyDialog(termView);
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // Losing focus clears nothing, so focusedField holds whichever field gained focus last.
        if (usernameInput == v) {
            if (hasFocus) {
                focusedField = "username";
            }
        } else if (pwdInput == v) {
            if (hasFocus) {
                focusedField = "pwd";
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (loginTextView == v) {   // 登录
            closeRegister();
        } else if (signupButton == v) { // 注册
            submitRegister();
        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // 获取邮箱和密码
        String email = usernameInput.getInputText();
        String pwd = pwdInput.getInputText();
        // The click event is reported even when validation fails, and it carries the raw email.
        boolean isValidate = validateCredentials(email, pwd);
        LogReportControl.reportLoginClickEvent(mGameAct, "register", 1, email, "");

        if (isValidate) {
            // Valid input still needs the terms box ticked; if it is not, a toast is shown and no
            // request is sent.
            if (termView.isTermIvClicked()) {
                loginPresent.doSdkRegister(email, pwd);
            } else {
                CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
            }
        }
    }

    /**
     * 关闭注册界面
     */
    private void closeRegister() {
        loginPresent.detachView(this);
        // Saves the typed email and password so that restoreState can put them back on a later
        // visit.
        saveState();
        dialog.showUserLoginPage();
    }

    @Override
    protected void onLoadingDialogCancel() {
        loginPresent.cancelTask(1);
    }

    @Override
    public void onPresentSuccess(int actionNo, BaseEntity.Response response) {
        BlackLog.showLogD("register successfully, so dismiss the dialog");
        loginPresent.detachView(this);

        // The cast assumes a LoginUserResponse; any other response type would throw
        // ClassCastException.
        LoginUserEntity.LoginUserResponse userResponse = (LoginUserEntity.LoginUserResponse)response;
        dialog.handleLoginResponse(userResponse);
    }

    @Override
    public void onPresentError(int actionNo, ErrorInfo error) {
        // -1001 shows the network error toast, -1002 is only logged because the user cancelled,
        // and any other state shows the message from the error.
        if (-1001 == error.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(mCtx, R.string.vsdk_network_error);
        } else if (-1002 == error.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(mCtx, error.getMsg());
        }
    }

    /**
     * 验证用户名密码是否合法
     */
    private boolean validateCredentials(String email, String pwd) {
        // The password is checked only when the email passes, so at most one format toast appears.
        if (checkEmailFormat(email)) {      // 检查信箱格式
            if (checkPassword(pwd)) {       // 检查密码格式
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是有效的邮箱
     */
    private boolean checkEmailFormat(String email) {
        // The trimmed address is checked with CheckUtil; a failure shows the email format toast
        // and returns false.
        if (!CheckUtil.checkEmail(email.trim())) {
            CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否是有效的密码
     */
    private boolean checkPassword(String pwd) {
        // Same pattern as the email check: CheckUtil tests the trimmed password, and a failure
        // shows the password format toast.
        if (!CheckUtil.checkLoginPwd(pwd.trim())) {
            CustomLog.Toast(mCtx, R.string.vsdk_login_password_format_error);
            return false;
        } else {
            return true;
        }
    }
}
