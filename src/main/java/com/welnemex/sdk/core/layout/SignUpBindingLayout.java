/*
 * Shows an email-and-password sign-up form whose submission goes to LoginPresent.doSignUpBinding
 * together with the current user token from SdkUserInfo. initPresenter must run before any submit
 * or cancel, because both use the presenter field. Input is checked locally first, then the terms
 * box, before the request is sent, and the presenter answers through onPresentSuccess or
 * onPresentError. saveState and restoreState carry the typed text and the last focused field
 * across a rebuild of the view.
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
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class SignUpBindingLayout extends BaseLayout implements ServiceTermView.OnTvClickListener, EditInputView.OnEtFocusChangeListener
{
  private TextView loginLink;
  private EditInputView usernameInput;
  private EditInputView pwdInput;
  private Button signUpButton;
  private ServiceTermView termView;
  private LoginDialog dialog;
  private Activity activity;
  private String savedUsername;
  private String savedPassword;
  private TextView backLink;
  /**
   * When true, a success reports the token and closes the dialog; when false, the dialog itself
   * handles the full login response.
   */
  private boolean dismissOnSuccess;
  /**
   * Holds "username" or "pwd" for the last input that gained focus; losing focus never clears it.
   */
  private String focusedField;
  private LoginPresent presenter;


  public SignUpBindingLayout (LoginDialog dialog, Activity activity, boolean dismissOnSuccess)
  {
    super(activity);
    this.dialog = dialog;
    this.activity = activity;
    this.dismissOnSuccess = dismissOnSuccess;
  }

  /**
   * Detaches first, so no later presenter callback reaches this layout; the cast assumes the
   * sign-up request answers with a LoginUserResponse.
   */
  public void onPresentSuccess (int requestId, BaseEntity.Response resp)
  {
    BlackLog.showLogD("register successfully, so dismiss the dialog");
    presenter.detachView(this);

    LoginUserEntity.LoginUserResponse loginResponse = (LoginUserEntity.LoginUserResponse)resp;
    if (dismissOnSuccess)
    {
      this.dialog.notifyResult(LoginDialog.RESULT_SUCCESS, loginResponse.getToken());
      this.dialog.dismiss();
    }
    else
    {
      this.dialog.handleLoginResponse(loginResponse);
    }
  }


  private void submitBinding()
  {
    String username = this.usernameInput.getInputText();
    String password = this.pwdInput.getInputText();
    // Format checks run before the terms check, so a format error toast appears instead of the
    // terms reminder.
    if (validateInputs(username, password))
    {
      if (this.termView.isTermIvClicked()) {
        // The binding uses the token of the user currently held by SdkUserInfo.
        presenter.doSignUpBinding(username, password, SdkUserInfo.getInstance().getUserToken());
      } else {
        CustomLog.Toast(this.mCtx, R.string.vsdk_read_accepted_terms);
      }
    }
  }

  /**
   * Reads the live inputs, so it must run while the views found in initView still exist.
   */
  protected void saveState ()
  {
    this.savedUsername = this.usernameInput.getInputText();
    this.savedPassword = this.pwdInput.getInputText();
  }

  protected void onLoadingDialogCancel ()
  {
    // Relies on initPresenter having already set presenter.
    presenter.cancelTask(1);
  }

  @Override
  protected void initPresenter ()
  {
    // The presenter is created once and reused when the view is rebuilt; it is attached again on
    // every call, which pairs with the detach in onPresentSuccess.
    if (presenter == null)
    {
      presenter = new LoginPresent(mCtx, false);
    }
    presenter.attachView(this);
  }


  @Override
  protected void initView ()
  {
    this.dialog.setContentView(R.layout.vsdk_layout_signupbinding);
    this.loginLink = ((TextView)this.dialog.findViewById(R.id.layout_signupbinding_login_tv));
    this.usernameInput = ((EditInputView)this.dialog.findViewById(R.id.layout_signupbinding_username_eiv));
    this.pwdInput = ((EditInputView)this.dialog.findViewById(R.id.layout_signupbinding_pwd_eiv));
    this.signUpButton = ((Button)this.dialog.findViewById(R.id.layout_signupbinding_signup_btn));
    this.termView = ((ServiceTermView)this.dialog.findViewById(R.id.layout_signupbinding_term_tsv));
    this.backLink = ((TextView)this.dialog.findViewById(R.id.layout_signupbinding_backtogame_tv));

    this.loginLink.setOnClickListener(this);
    this.usernameInput.setOnEtFocusChangeListener(this);
    this.pwdInput.setOnEtFocusChangeListener(this);
    this.signUpButton.setOnClickListener(this);
    this.signUpButton.setOnTouchListener(this);

    this.termView.setOnTvClickListener(this);
    this.backLink.setOnClickListener(this);

    this.loginLink.setText(R.string.vsdk_login_tv_title);
    this.dialog.initTextViewText(R.id.layout_signupbinding_register_tv, R.string.vsdk_register_tv_title);
    this.usernameInput.setInputHint(this.mCtx.getString(R.string.vsdk_user_mail_et_hint));
    this.pwdInput.setInputHint(this.mCtx.getString(R.string.vsdk_password_et_hint));

    this.signUpButton.setText(R.string.vsdk_signupbinding_button_content);
    this.signUpButton.setTextColor(SelectorUtils.getColorSelector(this.activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));

    this.backLink.setText(R.string.vsdk_binding_tv_back);
    this.backLink.setTextColor(SelectorUtils.getColorSelector(this.activity, R.color.vsdk_termservice_begin_color, R.color.vsdk_termservice_begin_pressed_color));
    // Runs last, so the saved text and focus are applied to the views that were just looked up.
    restoreState();
  }

  @Override
  public void onClick (View view)
  {
    if (this.loginLink == view)
    {
      // the login link has no action on this screen
    }
    else if (this.signUpButton == view)
    {
      submitBinding();
    }
    else if (this.backLink == view)
    {
      // Waits 300 ms on the calling thread, then reports a failure with an empty token and closes;
      // an interrupt is only printed, and the close still happens.
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      this.dialog.notifyResult(LoginDialog.RESULT_FAILURE, "");
      this.dialog.dismiss();
    }
  }

  @Override
  public void onEtFocusChange (View view, boolean hasFocus)
  {
    if (this.usernameInput == view)
    {
      if (hasFocus) {
        this.focusedField = "username";
      }
    }
    else if ((this.pwdInput == view) && (hasFocus)) {
      this.focusedField = "pwd";
    }
  }

  @Override
  public void onPresentError (int requestId, ErrorInfo errorInfo)
  {
    // State -1001 shows a network-error toast, -1002 is only logged, and any other state shows the
    // message carried by the error.
    if (-1001 == errorInfo.getState())
    {
      BlackLog.showLogE("response is null");
      CustomLog.Toast(this.mCtx, R.string.vsdk_network_error);
    }
    else if (-1002 == errorInfo.getState())
    {
      BlackLog.showLogE("user cancel the task");
    }
    else
    {
      CustomLog.Toast(this.mCtx, errorInfo.getMsg());
    }
  }

  private boolean validateInputs (String username, String password)
  {
    boolean status = true;

    // Stops at the first failing check, so at most one format toast is shown per submit.
    if (!validateEmail(username))
    {
      status = false;
    }
    else if (!validatePassword(password))
    {
      status = false;
    }
    return status;
  }

  private boolean validatePassword (String pwd)
  {
    boolean status = true;
    // Checks the trimmed text, so leading or trailing spaces do not fail the format check.
    if (!CheckUtil.checkLoginPwd(pwd.trim()))
    {
      status = false;

      CustomLog.Toast(this.mCtx, R.string.vsdk_login_password_format_error);
    }
    return status;
  }

  private boolean validateEmail (String mail)
  {
    boolean status = true;
    if (!CheckUtil.checkEmail(mail.trim()))
    {
      status = false;

      CustomLog.Toast(this.mCtx, R.string.vsdk_login_email_format_error);
    }
    return status;
  }

  @Override
  public void onTvClick (View view)
  {
    // Opens the terms dialog for this term view, whichever view the click came from.
    this.dialog.openUserServiceTermDialog(this.termView);
  }

  @Override
  protected void restoreState ()
  {
    // Empty saved text leaves a field as it is; when no password was saved, setPwdOn is called
    // instead.
    if (!TextUtils.isEmpty(this.savedUsername)) {
      this.usernameInput.setInputText(this.savedUsername);
    }
    if (!TextUtils.isEmpty(this.savedPassword)) {
      this.pwdInput.setInputText(this.savedPassword);
    } else {
      this.pwdInput.setPwdOn();
    }
    // Focus returns to the password field only if it held focus last; otherwise, including when
    // nothing was recorded, the username field gets it.
    if ("pwd".equals(this.focusedField)) {
      this.pwdInput.requestEtFocus();
    } else {
      this.usernameInput.requestEtFocus();
    }
  }

}
