/*
 * Drives the SDK login screen shown inside a LoginDialog. initView inflates the layout into the
 * dialog and registers this class as the listener for every control. It shows one of two
 * third-party icon rows, chosen by GameConfig.getGoogleCommendControl(), and finishes with
 * restoreState, which refills the account and password fields. onClick routes each click to a
 * per-platform method that checks the terms box, reports the click, records loginType and calls
 * the LoginPresent presenter. Results come back through onPresentSuccess, which hands the response
 * to the dialog, or onPresentError, which shows a message and, for unclassified errors, logs out
 * with the recorded loginType.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.res.SelectorUtils;
import com.ixbevia.tools.runtime.LanguageUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState.LoginPlatformsWithGuest;
import com.welnemex.sdk.core.component.adapter.AbstractSpinerAdapter;
import com.welnemex.sdk.core.component.present.LoginPresent;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.spinner.SpinerPopWindow;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.Locale;

/**
 * 登录界面布局
 *
 */
public class LoginLayout extends BaseLayout
		implements EditInputView.OnDropTextChangedListener, EditInputView.OnEtFocusChangeListener, EditInputView.OnEtDropListener, ServiceTermView.OnTvClickListener {
	/**
	 * Owning dialog: it holds the views (every findViewById goes through it) and receives every
	 * page switch and the final login response.
	 */
	private final LoginDialog dialog;
	// 登录类型标志
	private int loginType = 1;
	// 标题(登录）
	private TextView loginTv;
	// 标题(注册）
	private TextView registerTv;
	// 账号框
	private EditInputView accountInput;
	// 密码框
	private EditInputView pwdInput;
	// 登录按钮
	private Button loginButton;

	/**
	 * Icons for the row used when getGoogleCommendControl() is false; each one is shown or hidden
	 * through its LinearLayout parent, and these fields stay null in the other mode.
	 */
	private ImageView facebookImage;
	private ImageView googleImage;
	private ImageView hmsIcon;
	private ImageView twitterImage;
	private ImageView naverImage;
	// 微信
	private ImageView wechatIcon;
	/**
	 * Exists only in the row used when getGoogleCommendControl() is false, like wechatIcon; in the
	 * other mode the Amazon and WeChat entry points are never wired.
	 */
	private ImageView amazonIcon;
	// playNow登录按钮
	private ImageView playNowImage;
	// 反馈
	private TextView feedbackTv;
	// 用户服务条款
	private ServiceTermView termView;
	// 窗口(弹框）
	private SpinerPopWindow accountDropdown;
	/**
	 * Created once in initPresenter and reused; it is attached there and detached before this
	 * layout hands off to another page or to the login response.
	 */
	private LoginPresent presenter;
	// 保存的账号
	private String savedAccount;
	/**
	 * Icons for the row used when getGoogleCommendControl() is true; null in the other mode, where
	 * hmsIcon instead points at that row's HMS image.
	 */
	private ImageView facebookIcon;
	private ImageView googleIcon;
	private ImageView twitterIcon;
	private ImageView playNowIcon;
	private ImageView naverIcon;
	/**
	 * Holds "username" or "pwd" for whichever input last gained focus; restoreState focuses the
	 * password field only for "pwd", so null or "username" both focus the account field.
	 */
	private String focusedField;

	// 用户界面初始化
	public LoginLayout(LoginDialog dialog, Activity activity) {
		super(activity);
		this.dialog = dialog;
	}

	// 账号密码登录
	private void doAccountLogin() {
		// Both values are read raw; checkAccountInput and checkPassword trim only their own copies
		// for validation.
		String account = accountInput.getInputText();
		String password = pwdInput.getInputText();
		String loginStr = checkAccountInput(account);
		// Reported with result 1 before any validation, whereas the platform logins report 0 when
		// the terms box is unchecked.
		LogReportControl.reportLoginClickEvent(mGameAct, "account", 1);

		// The && short-circuits: a null account kind skips the password check, so at most one
		// format message appears per tap.
		if (!TextUtils.isEmpty(loginStr) && checkPassword(password)) {
			// The terms box is checked only after both formats pass, so a format message takes
			// priority over the terms message.
			if (!termView.isTermIvClicked()) {
				CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
				return;
			}

			// loginType values set by this class: 1 account or UID, 2 Facebook, 3 Google, 4 guest,
			// 5 Twitter, 6 WeChat, 7 Amazon, 9 Naver, 11 HMS; onPresentError passes the current
			// value to LoginControl.logout.
			loginType = 1;

			// checkAccountInput tests email first, so only input that is not an email but passes
			// the UID check takes the UID route.
			if ("uid".equals(loginStr)) {
				presenter.doUidLogin(account, password);
			} else {
				presenter.doSdkLogin(account, password);
			}
		}
	}

	/**
	 * Sliding window of the uptime timestamps of the last four taps on the login title; all
	 * entries start at 0.
	 */
	long[] clickTimes = new long[4];

	// 处理快速点击
	private void handleRapidClick() {

		// ps：数组在初始化时值都为0。
		System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
		// 将数组最后的值更新为当前值
		clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();

		// 此处防止误操作，逻辑屏蔽
		if (clickTimes[0] >= (SystemClock.uptimeMillis() - 600)) {
			// Reached when the oldest of the last four taps happened within 600 ms of now.
			// Example: taps at 1000, 1150, 1300 and 1450 ms give clickTimes[0] = 1000 >= 1450 -
			// 600 = 850, so the dialog switches to real-name auth.
			dismissDialog();
			clickTimes = null;
			// A fresh window means the next trigger needs four new taps, not one more.
			clickTimes = new long[4];
		}
	}

	/**
	 * Naver login: gated on the terms box, reports 1 or 0 for the click, records loginType 9 and
	 * passes the activity to the presenter.
	 */
	private void doNaverLogin() {
		BlackLog.showLogD("doNaverLogin() is called");
		if (termView.isTermIvClicked()) {
			LogReportControl.reportLoginClickEvent(mGameAct, "naver", 1);

			loginType = 9;
			presenter.doNaverLogin(mGameAct);
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "naver", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}
	}

	//游客登录
	private void doGuestLogin() {

		// Same gate as the platform logins, but the guest call takes no activity; loginType
		// becomes 4.
		BlackLog.showLogD("doGuestLogin() is called");
		if (termView.isTermIvClicked()) {
			LogReportControl.reportLoginClickEvent(mGameAct, "guest", 1);

			loginType = 4;
			presenter.doGuestLogin();
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "guest", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}

	}

	// 反馈
	private void onFeedbackClick() {
		// Unlike register and real-name, it neither detaches the presenter nor saves the typed
		// account.
		dialog.showFeedbackPage();
	}

	//关闭弹出框
	private void dismissDialog() {
		// The presenter is detached first so this layout stops being its view, then the typed
		// account is saved before the page switch.
		presenter.detachView(this);
		saveState();
		dialog.showRealNameAuth();
	}

	//注册
	private void onRegisterClick() {
		// Same detach-then-save order as dismissDialog, so a later restoreState on this instance
		// can put the typed account back.
		presenter.detachView(this);
		saveState();
		dialog.showRegisterPage();
	}

	//TWITTER登录
	private void doTwitterLogin() {
		// Twitter login: terms gate, click report, loginType 5.
		BlackLog.showLogD("doTwitterLogin() is called");
		if (termView.isTermIvClicked()) {
			LogReportControl.reportLoginClickEvent(mGameAct, "twitter", 1);

			loginType = 5;
			presenter.doTwitterLogin(mGameAct);
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "twitter", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}
	}

	// 微信登录
	private void doWechatLogin() {
		// WeChat login: terms gate, click report, loginType 6; reachable only from the row used
		// when getGoogleCommendControl() is false.
		BlackLog.showLogD("doWechatLogin() is called");
		if (termView.isTermIvClicked()) {
			LogReportControl.reportLoginClickEvent(mGameAct, "wechat", 1);

			loginType = 6;
			presenter.doWechatLogin(mGameAct);
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "wechat", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}
	}

	// 准备账号下拉框
	private void setupAccountDropdown() {
		// post defers the popup work until accountInput has been laid out. The popup is built only
		// once and rebound to its anchor on every call, and onEtDrop relies on the popup already
		// existing.
		accountInput.refreshOperation("none");
		accountInput.post(new Runnable() {
			@Override
			public void run() {
				if (accountDropdown == null) {
					accountDropdown = new SpinerPopWindow(mGameAct, true);
					accountDropdown.setOnItemSelectListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
						@Override
						public void onItemClick(String name) {
							// Picking a saved account fills the field, remembers it as
							// savedAccount and looks up its stored password; with none it shows
							// the expired message and leaves an empty, masked field.
							accountInput.setInputText(name);
							savedAccount = name;
							String pwd = AccountInfoControl.getAccountPwd(mGameAct, name);
							if (TextUtils.isEmpty(pwd)) {
								CustomLog.Toast(mCtx, R.string.vsdk_alidation_information_expired);
								pwdInput.setInputText("");
								pwdInput.setPwdOn();
							} else {

								// The stored password goes in with setAutoPwd_On before the text
								// and setPwdOff after it, the same order fillLastLoginAccount
								// uses.
								pwdInput.setAutoPwd_On();
								pwdInput.setInputText(pwd);
								pwdInput.setPwdOff();
							}
						}
					});
				}
				accountDropdown.bindAnchor(accountInput);
			}
		});
	}

	// 填充最后一个账号
	private void fillLastLoginAccount() {
		// Cases: account and password stored fill both; an account without a password fills only
		// the account and shows the expired message; an empty password in any case switches the
		// password field to text input.
		String account = AccountInfoControl.getLastLoginSuccessAccount(mGameAct);
		String pwd = AccountInfoControl.getLastLoginSuccessPwd(mGameAct);
		if (!TextUtils.isEmpty(account)) {
			accountInput.setInputText(account);
			if (!TextUtils.isEmpty(pwd)) {
				pwdInput.setAutoPwd_On();
				pwdInput.setInputText(pwd);
			} else {
				CustomLog.Toast(mCtx, R.string.vsdk_alidation_information_expired);
			}
		}

		if (TextUtils.isEmpty(pwd)) {
			pwdInput.setInputTypeText();
		}
	}

	@Override
	protected void initPresenter() {
		// Built only on the first call, but attached on every call, so re-running initPresenter
		// rebinds the same presenter.
		if (presenter == null) {
			presenter = new LoginPresent(mCtx);
		}
		presenter.attachView(this);
	}

	@Override
	protected void initView() {
		// setContentView replaces the dialog content, so every findViewById below must come after
		// it.
		dialog.setContentView(R.layout.vsdk_layout_login);


		loginTv = dialog.findViewById(R.id.layout_login_login_tv);

		registerTv = dialog.findViewById(R.id.layout_login_register_tv);

		accountInput = dialog.findViewById(R.id.layout_login_account_eiv);
		accountInput.setTag("AccountEiv");

		pwdInput = dialog.findViewById(R.id.layout_login_pwd_eiv);
		pwdInput.setTag("PwdEiv");

		loginButton = dialog.findViewById(R.id.layout_login_login_btn);

		termView = dialog.findViewById(R.id.layout_login_term_tsv);

		// Japanese keeps the shape label and shrinks it: text size in px minus the px of 2sp,
		// converted back to sp, makes it about 2sp smaller. Neither label's visibility is changed
		// in this branch.
		String systemLanguage = LanguageUtils.getLocaleDefault().getLanguage();
		if (Locale.JAPANESE.getLanguage().equals(systemLanguage)) {
			feedbackTv = dialog.findViewById(R.id.layout_login_feedback_tv_shape);
			//减小标签文字字体大小
			feedbackTv.setTextSize(DensityUtils.px2sp(mGameAct, feedbackTv.getTextSize() - DensityUtils.sp2px(mGameAct, 2.0F)));
		} else if (Locale.CHINESE.getLanguage().equals(systemLanguage)
				|| Locale.SIMPLIFIED_CHINESE.getLanguage().equals(systemLanguage)
				|| Locale.TRADITIONAL_CHINESE.getLanguage().equals(systemLanguage)) {
			// Locale.CHINESE, SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE all report language "zh",
			// so these three checks act as one.
			feedbackTv = dialog.findViewById(R.id.layout_login_feedback_tv_shape);
			View currentFeedbackTextView = dialog.findViewById(R.id.layout_login_feedback_tv);
			currentFeedbackTextView.setVisibility(View.GONE);

			feedbackTv.setVisibility(View.VISIBLE);
		} else {
			feedbackTv = dialog.findViewById(R.id.layout_login_feedback_tv);

			View currentFeedbackTextView = dialog.findViewById(R.id.layout_login_feedback_tv_shape);
			currentFeedbackTextView.setVisibility(View.GONE);

			feedbackTv.setVisibility(View.VISIBLE);
		}




		// The title does not log in; taps go to handleRapidClick.
		loginTv.setOnClickListener(this);

		registerTv.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_title_unfocus_text_color, R.color.vsdk_theme_main));
		registerTv.setOnClickListener(this);

		accountInput.setOnEtDropListener(this);
		accountInput.setOnEtFocusChangeListener(this);
		accountInput.setDropEtTextChangedListener(this);

		pwdInput.setOnEtFocusChangeListener(this);

		loginButton.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
		termView.setOnTvClickListener(this);
		termView.setOnPrivacyListener(view -> openPrivacyPolicy(view));

		accountInput.setBaseDialog(dialog);

		loginTv.setText(R.string.vsdk_login_tv_title);
		registerTv.setText(R.string.vsdk_register_tv_title);
		accountInput.setInputHint(mGameAct.getString(R.string.vsdk_account_et_hint));
		pwdInput.setInputHint(mGameAct.getString(R.string.vsdk_password_et_hint));
		loginButton.setText(R.string.vsdk_login_button_content);
		feedbackTv.setText(R.string.vsdk_feedback);

		loginButton.setOnClickListener(this);
		feedbackTv.setOnClickListener(this);

		loginButton.setOnTouchListener(this);
		feedbackTv.setOnTouchListener(this);

		// Chooses the icon row: true shows the row of fixed-size icons and hides the row built
		// from pressed-state selectors.
		if (GameConfig.getGoogleCommendControl() == true) {


			View otherLoginMethodsViews = dialog.findViewById(R.id.layout_login_other_login_methods);
			otherLoginMethodsViews.setVisibility(View.VISIBLE);
			View currentViews = dialog.findViewById(R.id.layout_login_type_icon_ll);
			currentViews.setVisibility(View.VISIBLE);
			View currentIconll = dialog.findViewById(R.id.layout_login_type_ll);
			currentIconll.setVisibility(View.GONE);

			facebookIcon = dialog.findViewById(R.id.layout_login_icon_facebook_iv);

			googleIcon = dialog.findViewById(R.id.layout_login_icon_google_iv);

			twitterIcon = dialog.findViewById(R.id.layout_login_icon_twitter_iv);

			naverIcon = dialog.findViewById(R.id.layout_login_icon_naver_iv);

			playNowIcon = dialog.findViewById(R.id.layout_login_icon_playnow_iv);

			hmsIcon = dialog.findViewById(R.id.layout_login_icon_hms_iv);


			facebookIcon.setImageResource(R.drawable.vsdk_login_icon_facebook);
			// Each icon's visibility comes from a LoginPlatformsWithGuest flag; the GUEST flag
			// drives the play-now icon.
			facebookIcon.setVisibility(LoginPlatformsWithGuest.FACEBOOK ? View.VISIBLE : View.GONE);

			hmsIcon.setImageResource(R.drawable.vsdk_login_icon_hms);
			hmsIcon.setVisibility(LoginPlatformsWithGuest.HMS ? View.VISIBLE : View.GONE);
			googleIcon.setImageResource(R.drawable.vsdk_login_icon_google);
			googleIcon.setVisibility(LoginPlatformsWithGuest.GOOGLE ? View.VISIBLE : View.GONE);

			twitterIcon.setImageResource(R.drawable.vsdk_login_icon_twitter);
			twitterIcon.setVisibility(LoginPlatformsWithGuest.TWITTER ? View.VISIBLE : View.GONE);
			naverIcon.setImageResource(R.drawable.vsdk_login_icon_naver);
			naverIcon.setVisibility(LoginPlatformsWithGuest.NAVER ? View.VISIBLE : View.GONE);

			playNowIcon.setImageResource(R.drawable.vsdk_login_icon_play_now);
			playNowIcon.setVisibility(LoginPlatformsWithGuest.GUEST ? View.VISIBLE : View.GONE);

			// Must run after every visibility is set, because it counts the visible icons.
			updateGoogleIconLayout();

			facebookIcon.setOnClickListener(this);
			googleIcon.setOnClickListener(this);
			twitterIcon.setOnClickListener(this);
			playNowIcon.setOnClickListener(this);
			naverIcon.setOnClickListener(this);
			hmsIcon.setOnClickListener(this);
			facebookIcon.setOnTouchListener(this);

			googleIcon.setOnTouchListener(this);
			twitterIcon.setOnTouchListener(this);
			playNowIcon.setOnTouchListener(this);
			naverIcon.setOnTouchListener(this);
			hmsIcon.setOnTouchListener(this);
		} else {
			// Amazon and WeChat are only looked up in this mode.
			facebookImage = dialog.findViewById(R.id.layout_login_facebook_iv);

			googleImage = dialog.findViewById(R.id.layout_login_google_iv);

			hmsIcon = dialog.findViewById(R.id.layout_login_hms_iv);
			twitterImage = dialog.findViewById(R.id.layout_login_twitter_iv);
			naverImage = dialog.findViewById(R.id.layout_login_naver_iv);
			amazonIcon = dialog.findViewById(R.id.layout_login_amazon_iv);
			wechatIcon = dialog.findViewById(R.id.layout_login_wechat_iv);
			playNowImage = dialog.findViewById(R.id.layout_login_playnow_iv);

			// Hiding goes through the parent, and the cast requires that parent to be a
			// LinearLayout.
			facebookImage.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed));

			((LinearLayout) facebookImage.getParent()).setVisibility(LoginPlatformsWithGuest.FACEBOOK ? View.VISIBLE : View.GONE);

			hmsIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_hms, R.drawable.vsdk_login_hms_pressed));

			((LinearLayout) hmsIcon.getParent()).setVisibility(LoginPlatformsWithGuest.HMS ? View.VISIBLE : View.GONE);

			googleImage.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_google, R.drawable.vsdk_login_google_pressed));

			((LinearLayout) googleImage.getParent()).setVisibility(LoginPlatformsWithGuest.GOOGLE ? View.VISIBLE : View.GONE);

			twitterImage.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed));

			((LinearLayout) twitterImage.getParent()).setVisibility(LoginPlatformsWithGuest.TWITTER ? View.VISIBLE : View.GONE);

			naverImage.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_naver, R.drawable.vsdk_login_naver_pressed));

			((LinearLayout) naverImage.getParent()).setVisibility(LoginPlatformsWithGuest.NAVER ? View.VISIBLE : View.GONE);

			amazonIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_amazon, R.drawable.vsdk_login_amazon_pressed));

			((LinearLayout) amazonIcon.getParent()).setVisibility(LoginPlatformsWithGuest.AMAZON ? View.VISIBLE : View.GONE);

			wechatIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_wechat, R.drawable.vsdk_login_wechat_pressed));

			((LinearLayout) wechatIcon.getParent()).setVisibility(LoginPlatformsWithGuest.WECHAT ? View.VISIBLE : View.GONE);


			playNowImage.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_playnow, R.drawable.vsdk_login_playnow_pressed));

			((LinearLayout) playNowImage.getParent()).setVisibility(LoginPlatformsWithGuest.GUEST ? View.VISIBLE : View.GONE);

			// Runs after all parent visibilities are set, since it counts them.
			updateIconMargins();
			facebookImage.setOnClickListener(this);
			googleImage.setOnClickListener(this);
			hmsIcon.setOnClickListener(this);
			twitterImage.setOnClickListener(this);
			naverImage.setOnClickListener(this);
			wechatIcon.setOnClickListener(this);
			amazonIcon.setOnClickListener(this);
			playNowImage.setOnClickListener(this);
			facebookImage.setOnTouchListener(this);

			googleImage.setOnTouchListener(this);
			hmsIcon.setOnTouchListener(this);
			twitterImage.setOnTouchListener(this);
			naverImage.setOnTouchListener(this);
			wechatIcon.setOnTouchListener(this);
			amazonIcon.setOnTouchListener(this);
			playNowImage.setOnTouchListener(this);
		}
		// Last step: it needs every input found and its listeners set.
		restoreState();
	}

	@Override
	public void onClick(View v) {
		// Matches by identity. Fields of the row that was not loaded stay null, and a real click
		// always has a non-null view, so those branches never match.
		if (registerTv == v) {
			onRegisterClick();
		} else if (loginTv == v) {
			handleRapidClick();
		} else if (loginButton == v) {
			doAccountLogin();
		} else if (facebookImage == v) {
			doFacebookLogin();
		} else if (googleImage == v) {
			doGoogleLogin();
		} else if (twitterImage == v) {
			doTwitterLogin();
		} else if (naverImage == v) {

			doNaverLogin();
		} else if (wechatIcon == v) {
			doWechatLogin();
		} else if (amazonIcon == v) {
			doAmazonLogin();
		} else if (playNowImage == v) {
			doGuestLogin();
		} else if (feedbackTv == v) {
			onFeedbackClick();
		} else if (facebookIcon == v) {
			doFacebookLogin();
		} else if (googleIcon == v) {
			doGoogleLogin();
		} else if (twitterIcon == v) {
			doTwitterLogin();
		} else if (playNowIcon == v) {
			doGuestLogin();
		} else if (naverIcon == v) {
			doNaverLogin();
		} else if (hmsIcon == v) {
			doHmsLogin();
		}
	}


	@Override
	public void onEtDrop(View view, boolean isFocus) {
		// Uses the popup created by the runnable posted in setupAccountDropdown; rebinding happens
		// only while it is hidden, then it is shown under the account field.
		if (!accountDropdown.isDropShowing()) {
			accountDropdown.bindAnchor(accountInput);
		}

		accountDropdown.showAsDropDown(accountInput);
	}

	@Override
	public void onEtFocusChange(View v, boolean hasFocus) {
		// Only gaining focus updates focusedField; losing focus keeps the last value.
		if (accountInput == v) {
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
	protected void onLoadingDialogCancel() {
		// Cancels presenter task tag 1 when the loading dialog is cancelled.
		presenter.cancelTask(1);
	}

	@Override
	public void onPresentError(int tag, ErrorInfo error) {
		// 客户端未联网
		if (-1001 == error.getState()) {
			// Code -1001: logged and reported as a network error message, with no logout.
			BlackLog.showLogE("response is null");
			CustomLog.Toast(mCtx, R.string.vsdk_network_error);
		}
		// 用户选择取消请求
		else if (-1002 == error.getState()) {
			// A user cancel is only logged: no message and no logout.
			BlackLog.showLogE("user cancel the task");
		}
		else if (102 == error.getState()) {
			// Code 102 shows the invalid-credentials prompt plus the server message, and also does
			// not log out.
			PromptDialog.create(mGameAct).showInvalidCredentials().show();
			CustomLog.Toast(mCtx, error.getMsg());
		}
		else {
			// Any other code shows the message and logs out with the current loginType; for
			// example, a failed Google attempt logs out type 3.
			CustomLog.Toast(mCtx, error.getMsg());
			LoginControl.logout(mGameAct, loginType);
		}
	}

	// 响应成功
	@Override
	public void onPresentSuccess(int tag, BaseEntity.Response result) {
		// Detaches before handing over; the cast requires the presenter to deliver a
		// LoginUserResponse for every success tag.
		BlackLog.showLogD("login successfully, so dismiss the dialog");
		presenter.detachView(this);
		dialog.handleLoginResponse((LoginUserEntity.LoginUserResponse) result);
	}

	@Override
	public void onTextChanged() {
		// Editing the account invalidates the filled password, so it is cleared and masked. The
		// null check covers calls made before initView assigns pwdInput.
		if (pwdInput != null) {
			pwdInput.setInputText("");
			pwdInput.setPwdOn();
			BlackLog.showLogI("onTextChanged -> mPwdEt != null");
		} else {
			BlackLog.showLogE("onTextChanged -> mPwdEt == null");
		}
	}

	@Override
	public void onTvClick(View view) {
		// Opens the service-terms dialog, passing termView.
		dialog.openUserServiceTermDialog(termView);
	}

	@Override
	protected void restoreState() {
		// Example: a savedAccount equal to the last successful login gets the full fill with its
		// stored password; a different one restores only the account and switches the password
		// field to text input; an empty one falls back to the last successful login.
		if (!TextUtils.isEmpty(savedAccount)) {
			if (AccountInfoControl.getLastLoginSuccessAccount(mGameAct).equals(savedAccount)) {
				fillLastLoginAccount();
			} else {
				accountInput.setInputText(savedAccount);
				pwdInput.setInputTypeText();
			}
		} else {
			fillLastLoginAccount();
		}

		if ("pwd".equals(focusedField)) {
			pwdInput.requestEtFocus();
		} else {
			accountInput.requestEtFocus();
		}

		// Runs on every restore so the popup is bound to the current account field.
		setupAccountDropdown();
	}

	@Override
	protected void saveState() {
		// Only the account text is kept; the password is refilled from stored data in
		// restoreState.
		savedAccount = accountInput.getInputText();
	}

	/**
	 * Counts which of the eight parents are visible and sets one side margin from the count, then
	 * applies it to every parent. Example: five visible gives 3dp on each side; seven or eight
	 * give 0.
	 */
	private void updateIconMargins() {
		int iconNum = 0;
		LinearLayout facebookParent = (LinearLayout) facebookImage.getParent();
		LinearLayout googleParent = (LinearLayout) googleImage.getParent();
		LinearLayout twitterParent = (LinearLayout) twitterImage.getParent();
		LinearLayout naverParent = (LinearLayout) naverImage.getParent();
		LinearLayout amazonParent = (LinearLayout) amazonIcon.getParent();
		LinearLayout wechatParent = (LinearLayout) wechatIcon.getParent();
		LinearLayout playNowParent = (LinearLayout) playNowImage.getParent();
		LinearLayout hmsParent = (LinearLayout) hmsIcon.getParent();
		if (facebookParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}
		if (googleParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}
		if (twitterParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}
		if (naverParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}
		if (amazonParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}
		if (wechatParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}
		if (playNowParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}

		if (hmsParent.getVisibility() == View.VISIBLE) {
			iconNum++;
		}

		BlackLog.showLogI("iconNum = " + iconNum);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facebookParent.getLayoutParams();
		switch (iconNum) {
			case 4:
				params.leftMargin = DensityUtils.dip2px(mGameAct, 4.0F);
				break;
			case 5:
				params.leftMargin = DensityUtils.dip2px(mGameAct, 3.0F);
				break;
			case 6:
				params.leftMargin = DensityUtils.dip2px(mGameAct, 1.0F);
				break;
			case 0:
				// With no platform visible, the play-now parent becomes INVISIBLE, which keeps its
				// layout space unlike GONE, and margins stay as laid out.
				playNowParent.setVisibility(View.INVISIBLE);
				break;
			case 1:
			case 2:
			case 3:
				params.leftMargin = DensityUtils.dip2px(mGameAct, 6.0F);
				break;
			default:
				params.leftMargin = 0;
				break;
		}

		// 设置图标间距

		params.rightMargin = params.leftMargin;

		// One LayoutParams object, taken from the Facebook parent, is set on every parent, so they
		// all share its width, height and margins.
		facebookParent.setLayoutParams(params);
		googleParent.setLayoutParams(params);
		twitterParent.setLayoutParams(params);
		naverParent.setLayoutParams(params);
		amazonParent.setLayoutParams(params);
		wechatParent.setLayoutParams(params);
		playNowParent.setLayoutParams(params);

		hmsParent.setLayoutParams(params);


	}

	/**
	 * Amazon login: terms gate, click report, loginType 7.
	 */
	private void doAmazonLogin() {
		BlackLog.showLogD("doAmazonLogin() is called");
		if (termView.isTermIvClicked()) {
			LogReportControl.reportLoginClickEvent(mGameAct, "amazon", 1);
			loginType = 7;
			presenter.doAmazonLogin(mGameAct);
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "amazon", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}
	}

	/**
	 * Facebook login: terms gate, click report, loginType 2.
	 */
	private void doFacebookLogin() {
		BlackLog.showLogD("doFacebookLogin() is called");
		if (termView.isTermIvClicked()) {

			LogReportControl.reportLoginClickEvent(mGameAct, "facebook", 1);
			loginType = 2;
			presenter.doFacebookLogin(mGameAct);
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "facebook", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}

	}

	/**
	 * Google login: terms gate, click report, loginType 3.
	 */
	private void doGoogleLogin() {
		BlackLog.showLogD("doGoogleLogin() is called");
		if (termView.isTermIvClicked()) {
			LogReportControl.reportLoginClickEvent(mGameAct, "google", 1);
			loginType = 3;
			presenter.doGoogleLogin(mGameAct);
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "google", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}
	}

	/**
	 * HMS login: terms gate, click report, loginType 11.
	 */
	private void doHmsLogin() {

		BlackLog.showLogD("doHmsLogin() is called");
		if (termView.isTermIvClicked()) {
			LogReportControl.reportLoginClickEvent(mGameAct, "hms", 1);
			loginType = 11;
			presenter.doHmsLogin(mGameAct);
		} else {
			LogReportControl.reportLoginClickEvent(mGameAct, "hms", 0);
			CustomLog.Toast(mCtx, R.string.vsdk_read_accepted_terms);
		}
	}

	/**
	 * Opens the privacy-policy dialog for termView; the view passed in is not used.
	 */
	private void openPrivacyPolicy(View view) {
		dialog.openPrivacyPolicyDialog(termView);
	}

	/**
	 * Sizes the six icons from how many are visible. 0 to 3 visible: 78x36dp with 5dp side
	 * margins; 4: 72x36dp with 1dp; 5 or 6: 55x36dp with 1dp. Example: four visible gives each
	 * icon 72dp width and 1dp margins.
	 */
	private void updateGoogleIconLayout() {
		int iconNum = 0;
		if (facebookIcon.getVisibility() == View.VISIBLE)
			iconNum++;
		if (googleIcon.getVisibility() == View.VISIBLE)
			iconNum++;
		if (twitterIcon.getVisibility() == View.VISIBLE)
			iconNum++;
		if (playNowIcon.getVisibility() == View.VISIBLE)
			iconNum++;
		if (naverIcon.getVisibility() == View.VISIBLE)
			iconNum++;
		if (hmsIcon.getVisibility() == View.VISIBLE)
			iconNum++;

		BlackLog.showLogI("GoogleCommendIconNum = " + iconNum);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facebookIcon.getLayoutParams();

		switch (iconNum) {

			case 0:
			case 1:
			case 2:

			case 3:

				params.width = DensityUtils.dip2px(mGameAct, 78.0F);
				params.height = DensityUtils.dip2px(mGameAct, 36.0F);
				params.leftMargin = DensityUtils.dip2px(mGameAct, 5.0F);
				break;
			case 4:
				params.width = DensityUtils.dip2px(mGameAct, 72.0F);
				params.height = DensityUtils.dip2px(mGameAct, 36.0F);
				params.leftMargin = DensityUtils.dip2px(mGameAct, 1.0F);
				break;

			default:
				params.width = DensityUtils.dip2px(mGameAct, 55.0F);
				params.height = DensityUtils.dip2px(mGameAct, 36.0F);
				params.leftMargin = DensityUtils.dip2px(mGameAct, 1.0F);
				break;

		}

		params.rightMargin = params.leftMargin;

		facebookIcon.setLayoutParams(params);
		googleIcon.setLayoutParams(params);
		twitterIcon.setLayoutParams(params);
		playNowIcon.setLayoutParams(params);
		naverIcon.setLayoutParams(params);
		hmsIcon.setLayoutParams(params);

	}

	/**
	 * Returns "account" for an email, "uid" for a UID, or null after an error message; the email
	 * check wins when the input passes both.
	 */
	private String checkAccountInput(String account) {
		account = account.trim();
		if (CheckUtil.checkEmail(account)) {
			return "account";
		} else if (CheckUtil.checkUID(account)) {
			return "uid";
		} else {
			CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
			return null;
		}
	}

	/**
	 * Validates the trimmed password and shows the format message when it fails.
	 */
	private boolean checkPassword(String password) {
		password = password.trim();
		boolean ret = CheckUtil.checkLoginPwd(password);
		if (ret) {
			return true;
		} else {
			CustomLog.Toast(mCtx, R.string.vsdk_login_password_format_error);
			return false;
		}
	}


}
