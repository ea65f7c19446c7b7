/*
 * Drives the login flow inside one dialog. It picks a starting page and swaps among the login,
 * register, account, feedback, protocol, real-name and account-takeover layouts, then reports the
 * outcome to one stored callback. Callers build it with create, then call setCallback or
 * withForcedLogin. Both of these run initLayout, which chooses between the login page and an
 * auto-login page; showWithCallback goes straight to the account page instead. Layouts call back
 * into handleLoginResponse, which either shows an auto-login page or finishes through notifyResult
 * and dismiss, while token and restoreOnReShow carry state between these paths.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.ExitGameControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.layout.FeedbackLayout;
import com.welnemex.sdk.core.layout.LogInfoLayout;
import com.welnemex.sdk.core.layout.LoginLayout;
import com.welnemex.sdk.core.layout.QuickLoginLayout;
import com.welnemex.sdk.core.layout.RegisterLayout;
import com.welnemex.sdk.core.layout.SelectBindingLayout;
import com.welnemex.sdk.core.layout.SignUpBindingLayout;
import com.welnemex.sdk.core.layout.TakeOverAccountLayout;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * 全流程 登陆弹窗
 */
public class LoginDialog extends BaseDialog {
	
	/**
	 * Flag values for notifyResult; RESULT_FAILURE still ends in onSuccess when a token was stored
	 * earlier.
	 */
	public static final int RESULT_FAILURE = 0;
	public static final int RESULT_SUCCESS = 1;

	/**
	 * The login, register, account and feedback pages are cached and reused, but this page is
	 * rebuilt on every showAutoLoginPage call and kept only so onReShow can restart its animation.
	 */
	private QuickLoginLayout autoLoginPage;
	private LoginLayout userLoginPage;
	private RegisterLayout registerPage;
	private SelectBindingLayout accountPage;
	private FeedbackLayout feedbackPage;
	private ISDK.Callback<String> callback;
	/**
	 * False means the dialog was showing when onHide ran, so onReShow must show it again;
	 * notifyResult sets it back to true.
	 */
	private boolean restoreOnReShow = true;

	/**
	 * Set only by withForcedLogin; makes initLayout skip both auto-login checks.
	 */
	private boolean forceLogin = false;

	/**
	 * Token kept from handleLoginResponse or applyTokenAndShowAccount until notifyResult, which
	 * reports it for RESULT_FAILURE and then clears it to the empty string.
	 */
	private String token = "";

	private LoginDialog(Activity activity) {
		super(activity);
		that = this;
		setCanceledOnTouchOutside(false);
	}

	public static LoginDialog create(Activity activity) {
		return new LoginDialog(activity);
	}

	public LoginDialog withForcedLogin(ISDK.Callback<String> callback){
		// The flag must be set before setCallback, because setCallback runs initLayout at once and
		// reads it there.
		forceLogin = true;
		return setCallback(callback);
	}

	public LoginDialog showWithCallback(ISDK.Callback<String> callback) {
		// Unlike setCallback this skips initLayout; accountPage is non-null after showAccountPage,
		// so hideSwitch is called on a built page.
		this.callback = callback;
		showAccountPage();
		accountPage.hideSwitch();
		return this;
	}


	public void showUserLoginPage(){
		if (null == userLoginPage){
			userLoginPage = new LoginLayout(this, superActivity);
		}
		// init runs on every call, so a cached page is attached to this dialog again each time it
		// is shown.
		this.userLoginPage.init(this);
	}

	/**
	 * 显示注册页面
	 */
	public void showRegisterPage(){
		if (null == registerPage){
			registerPage = new RegisterLayout(this, superActivity);
		}
		this.registerPage.init(this);
	}

	/**
	 * 显示<切换账号>的页面
	 */
	public void showAccountPage(){
		if (null == this.accountPage){
			this.accountPage = new SelectBindingLayout(this, superActivity);
		}
		this.accountPage.init(this);
	}

	/**
	 * 显示默认页面
	 */
	public void showDefaultPage(){
		showProtocolPage(false);
	}

	@Override
	protected void initLayout() {
		// Order matters: a forced login wins, then the check with 4 (guest auto-login), then the
		// plain auto-login check; if none applies the login page is shown.
		if (forceLogin){
			showUserLoginPage();
		} else if (LoginControl.isAutoLogin(superActivity, 4)){
			startAutoLogin(true);
		} else if (LoginControl.isAutoLogin(superActivity)){
			startAutoLogin(false);
		}else {
			showUserLoginPage();
		}
	}

	@Override
	public void onBackPressed() {
		// When this config flag is off the back key does nothing, because super is not called.
		if(GameConfig.getLoginOpenQuitUiControl()) {
			// The dialog is hidden, not dismissed, so onCancel and onReturnGame can show the same
			// instance again.
			hide();
			ExitGameControl.exitGameDialogPopUp(superActivity, new ISDK.ExitGameCallback() {
				@Override
				public void onCancel() {
					BlackLog.showLogI("loginDialog -> onCancel");
					show();
				}

				@Override
				public void onExitGame() {
					BlackLog.showLogI("loginDialog -> onExitGame");
					System.exit(0);
				}

				@Override
				public void onReturnGame(boolean isExitGameBtn) {
					BlackLog.showLogI("loginDialog -> onReturnGame");
					show();
				}
			});
		}
	}

	@Override
	public void onFeedbackBack(boolean logout) {
		super.onFeedbackBack(logout);
		if(logout){
			// Dropping the cached page makes the next showFeedbackPage build a fresh layout.
			feedbackPage = null;
		}
		showUserLoginPage();
	}

	@Override
	public void onHide() {
		super.onHide();
		// If visible, the dialog is hidden and flagged for restore; if already hidden, onReShow
		// will leave it hidden.
		if (isShowing()) {
			restoreOnReShow = false;
			hide();
		} else {
			restoreOnReShow = true;
		}
	}

	@Override
	public void onReShow() {
		super.onReShow();
		if (!restoreOnReShow) {
			show();
			// The animation is restarted only when the login page was never built, so the dialog
			// went straight to an auto-login page.
			if (userLoginPage == null){
			    if (autoLoginPage != null){
					autoLoginPage.startLoadingAnimation();
				}
			}
			restoreOnReShow = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		Window window = getWindow();
		// On each finger lift the soft keyboard and the system bars are hidden again before normal
		// touch handling.
		if (window != null && MotionEvent.ACTION_UP == motionEvent.getAction()) {
			SoftKeyboardUtils.hideFromDecorView(superActivity, window);
			DialogControl.hideSystemUi(window);
		}
		return super.onTouchEvent(motionEvent);
	}

	@Override
	public void show() {
		super.show();
		// Runs on every show, including re-shows from onReShow and from the exit-game callbacks.
		LogReportControl.reportActive(superActivity);
	}

	public LoginDialog setCallback(ISDK.Callback<String> callback) {
		this.callback = callback;
		initLayout();
		return this;
	}

	public LoginDialog openAction(String action, String revName,
								  ISDK.Callback<String> callback) {
		dispatchAction(action, revName, callback);
		return this;
	}

	public void dispatchAction(String action, String revName,
							   ISDK.Callback<String> callback) {
		// A switch on a null String throws NullPointerException; any action other than the two
		// cases gets the default layout.
		switch (action) {
		case "import":
			new TakeOverAccountLayout(this, superActivity, callback)
					.init(this);
			break;
		case "show":
			new TakeOverAccountLayout(this, superActivity, revName)
					.init(this);
			break;
		default:
			new TakeOverAccountLayout(this, superActivity)
					.init(this);
			break;
		}
	}


	public void showProtocolPage(boolean isShowSkip){
		new SignUpBindingLayout(this, superActivity, isShowSkip).init(this);
	}


	public void showRealNameAuth(){
		new LogInfoLayout(this, superActivity).init(this);
	}

	public void showFeedbackPage(){
		if (null == feedbackPage){
			feedbackPage = new FeedbackLayout(this, superActivity);
		}
		feedbackPage.init(this);
	}


	public void startAutoLogin(boolean isGuestLogin){
		showAutoLoginPage(null, isGuestLogin);
	}


	public void showAutoLoginPage(LoginUserEntity.LoginUserResponse entity, boolean isGuestLogin){
		// A new layout each time; entity is null when started from initLayout and the login
		// response when called from handleLoginResponse.
		autoLoginPage = new QuickLoginLayout(this, superActivity, entity, isGuestLogin);
		autoLoginPage.init(this);
	}

	public void applyTokenAndShowAccount(String token) {
		// An empty token keeps the earlier value instead of clearing it.
		if (!TextUtils.isEmpty(token)) {
			this.token = token;
		}
		showAccountPage();
	}



	public void handleLoginResponse(LoginUserEntity.LoginUserResponse response) {
		// With no callback every user type skips the page logic and goes straight to notifyResult
		// and dismiss.
		if (callback != null){
			token = response.getToken();
			if (response.getUserType() == 4){
				// Reads the last guest id, with the response's own id as default, then stores the
				// new one, so on a first guest login both match; example: stored A, response A
				// gives the guest auto-login page.
				String guestUserId = SharedPreferencesControl.getString(superActivity,"GuestUserId", response.getUserId());
				SharedPreferencesControl.putString(superActivity,"GuestUserId", response.getUserId());
				// Same read-then-overwrite for the third-login URL, so the comparison below sees
				// the URL stored by the previous guest login.
				String guestLoginUrl=SharedPreferencesControl.getString(superActivity, "GuestApiUrl",ApiUrls.getThirdLoginUrl());
				SharedPreferencesControl.putString(superActivity, "GuestApiUrl", ApiUrls.getThirdLoginUrl());
				if (!TextUtils.isEmpty(guestUserId)) {
					if(guestUserId.equals(response.getUserId())){
						showAutoLoginPage(response, true);
					}else{
						// Example: stored A, response B and URL unchanged gives the non-guest
						// auto-login page plus the already_binding_account prompt; a changed URL
						// gives the guest auto-login page.
						BlackLog.showLogI("UserId \u5df2\u66f4\u6539 old = "+guestUserId+" new = "+response.getUserId());
						if(guestLoginUrl.equals(ApiUrls.getThirdLoginUrl())){
							showAutoLoginPage(response, false);
							PromptDialog.create(superActivity).showDialog("already_binding_account").show();
						}else{
							showAutoLoginPage(response, true);
						}
					}
				// This return sits inside the non-empty check, so an empty stored id falls through
				// to notifyResult and dismiss.
				return;
				}

			}else if (response.getUserType() == 1){
				// User type 1 and the types listed in the next branch all open the non-guest
				// auto-login page and return without notifying the callback.
				BlackLog.showLogI("!!mNickname = "+response.getNickName());
				showAutoLoginPage(response, false);
				return;
			} else if (response.getUserType() == 2
					|| response.getUserType() == 3
					|| response.getUserType() == 5
					|| response.getUserType() == 9
					|| response.getUserType() == 11
					|| response.getUserType() == 6
					|| response.getUserType() == 7
				   ) {
				BlackLog.showLogE("!!Third mNickname = "+response.getNickName());
				showAutoLoginPage(response, false);
				return;
			}
		}
		// Reached for any other user type, for an empty stored guest id, or when no callback is
		// set; the dialog is dismissed after reporting.
		notifyResult(RESULT_SUCCESS, response.getToken());
		dismiss();
	}

	public void notifyError(ErrorInfo errorInfo) {
		if (callback != null)
			callback.onError(errorInfo);
	}

	public void notifyCancel() {
		if (callback != null)
			callback.onCancel();
	}

	public void notifyResult(int flag, String loginResult) {
		if (callback != null) {
			// Resetting the flag stops a later onReShow from showing a dialog whose flow has
			// finished.
			restoreOnReShow = true;
			// Worked cases: flag 0 with stored token T calls onSuccess(T); flag 0 with an empty
			// token calls onError with ERR_RESPONSE_NULL; flag 1 passes loginResult through as
			// given.
			if (flag == RESULT_FAILURE) {
				if (TextUtils.isEmpty(token)) {
					callback.onError(SdkError.ERR_RESPONSE_NULL);
				} else {
					callback.onSuccess(token);
					FloatBallControl.afterLogin();
					BulletinControl.getBulletinConfigInfo(superActivity);
					FloatBallControl.initIntegralInfo(superActivity);
				}
			} else {
				callback.onSuccess(loginResult);

				// These post-login steps run only after onSuccess, never after onError.
				FloatBallControl.afterLogin();
				BulletinControl.getBulletinConfigInfo(superActivity);
				FloatBallControl.initIntegralInfo(superActivity);
			}
			// Clearing the token keeps the next result from reusing this one.
			token = "";
		}
	}

}
