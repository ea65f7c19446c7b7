/*
 * Runs the bind-center screen inside an account dialog, where the user attaches a phone number or
 * an email address to the current account by requesting a verification code and then submitting
 * it. Two tabs switch one set of views between the phone and email channels through switchToPhone
 * and switchToEmail. The confirm button submits the code, moves to the other tab, or returns to
 * the login layout, depending on what is already bound. Send-code cooldowns live in static
 * counters, so they carry over to later instances; a Handler ticks them once per second and
 * repaints the send button of whichever layout opened last.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.CountryCodeHelper;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.AuthAccountEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 绑定中心布局
 */
public class BindCenterLayout extends BaseLayout implements EditInputView.OnEtDropListener {

	/**
	 * Confirm button text sizes: the large size goes with the plain confirm and reward labels, the
	 * small one with the longer go-bind prompt and the received label.
	 */
	private static final int TEXT_SIZE_LARGE = 16;
	private static final int TEXT_SIZE_SMALL = 14;

	/**
	 * Separate message codes let each channel tick on its own, so a running phone cooldown does
	 * not block sending an email code.
	 */
	private final static int MSG_PHONE_COUNTDOWN = 111;
	private final static int MSG_EMAIL_COUNTDOWN = 222;

	private final AccountDialog dialog;
	private ImageView closeIv;
	private ImageView backIv;
	private TextView phoneTab;
	private TextView emailTab;
	private EditInputView phoneInput;
	private EditInputView emailInput;
	private LinearLayout vercodeLayout;
	private EditInputView vercodeInput;
	private Button sendCodeBtn;
	private Button confirmBtn;

	/**
	 * Seconds left in each cooldown, where 120 is the idle value: refreshSendButton and
	 * sendVerifyCode treat anything below 120 as a running countdown. Because the values are
	 * static, reopening the screen does not reset a cooldown.
	 */
	private static int phoneCountdown = 120;
	private static int emailCountdown = 120;

	/**
	 * The most recently opened layout; countdown ticks refresh its button.
	 */
	private static WeakReference<BindCenterLayout> activeLayout;

	/**
	 * emailMode tracks the tab shown now and is flipped only by switchToEmail and switchToPhone;
	 * bindMailMode fixes the starting tab from the constructor flag.
	 */
	private boolean emailMode;
	private final boolean bindMailMode;

	/**
	 * Each message lowers one channel's counter by one and schedules the next tick a second later.
	 * Starting from 120, the first tick shows 119S. Once the counter reaches 0, the following tick
	 * puts it back to 120 and queues nothing more, so the button returns to its send label.
	 * Starting from 10 after a failed send gives a cooldown of about ten seconds.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PHONE_COUNTDOWN) {
				if (phoneCountdown > 0) {
					phoneCountdown--;
					messageHandler.sendEmptyMessageDelayed(MSG_PHONE_COUNTDOWN, 1000);
				} else {
					phoneCountdown = 120;
				}
				refreshActiveSendButton(false);
			} else if (msg.what == MSG_EMAIL_COUNTDOWN) {
				if (emailCountdown > 0) {
					emailCountdown--;
					messageHandler.sendEmptyMessageDelayed(MSG_EMAIL_COUNTDOWN, 1000);
				} else {
					emailCountdown = 120;
				}
				refreshActiveSendButton(true);
			}
		}
	};

	/**
	 * Repaints through the weak reference, so the handler never keeps a closed layout alive. It
	 * does nothing if that layout is gone or is showing the other channel, since the send button
	 * shows only the current tab's countdown.
	 */
	private static void refreshActiveSendButton(boolean emailChannel) {
		BindCenterLayout layout = activeLayout == null ? null : activeLayout.get();
		if (layout != null && layout.emailMode == emailChannel) {
			layout.refreshSendButton();
		}
	}

	public BindCenterLayout(AccountDialog dialog, Activity activity, String flag) {
		super(activity);
		this.dialog = dialog;
		// Only the exact flag "bind_mail" opens on the email tab; any other value, null included,
		// opens on phone.
		this.bindMailMode = "bind_mail".equals(flag);
	}

	@Override
	protected void initView() {
		dialog.setContentView(R.layout.vsdk_layout_user_bindcenter);
		// Registering here makes this instance the one that countdown ticks repaint, replacing any
		// earlier layout.
		activeLayout = new WeakReference<BindCenterLayout>(this);

		backIv = (ImageView) dialog.findViewById(R.id.layout_user_bindcenter_back_iv);
		backIv.setOnClickListener(this);

		closeIv = (ImageView) dialog.findViewById(R.id.layout_user_bindcenter_close_iv);
		closeIv.setOnClickListener(this);

		TextView tvUID = (TextView) dialog.findViewById(R.id.layout_user_bindcenter_uid_tv);
		tvUID.setText(SdkUserInfo.getInstance().getUserId());

		TextView tvUserType = (TextView) dialog.findViewById(R.id.layout_user_bindcenter_usertype_tv);

		String user_type = SdkUserInfo.getInstance().getUserTypeName();
		tvUserType.setText(SdkUserInfo.getInstance().getUserTypeName());
		// The type name "account", in any letter case, is shown as Email; other type names are
		// shown as returned.
		if(user_type.equalsIgnoreCase("account")){
			tvUserType.setText("Email");
		}
		phoneTab = (TextView) dialog.findViewById(R.id.layout_user_bindcenter_label_bindphone_tv);
		phoneTab.setOnClickListener(this);
		emailTab = (TextView) dialog.findViewById(R.id.layout_user_bindcenter_label_bindemail_tv);
		emailTab.setOnClickListener(this);

		emailInput = (EditInputView) dialog.findViewById(R.id.layout_user_bindcenter_bindemail_eiv);
		emailInput.setOnEtDropListener(this);
		emailInput.setBaseDialog(dialog);
		emailInput.setInputHint(mGameAct.getString(R.string.vsdk_security_email_et_hint));

		phoneInput = (EditInputView) dialog.findViewById(R.id.layout_user_bindcenter_bindphone_eiv);
		phoneInput.setOnEtDropListener(this);
		phoneInput.setBaseDialog(dialog);
		phoneInput.setInputHint(mGameAct.getString(R.string.vsdk_phone_et_hint));
		phoneInput.setEtAreaCodeVisibility(View.VISIBLE);
		phoneInput.setEtAreaCodeDropIvVisibility(View.VISIBLE);
		phoneInput.setEtAreaCodeOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptDialog.create(mGameAct).showCountryCodePicker(phoneInput).show();
			}
		});
		// When a country list is cached, its first entry preselects the area code: the code is
		// shown with a leading plus, and the raw entry is kept as the view's tag.
		if (null != TempState.countryAreaCodeArray) {
			TextView etAreaCodeTv = phoneInput.getEtAreaCodeTv();
			etAreaCodeTv.setText("+" + CountryCodeHelper.getAreaCode(TempState.countryAreaCodeArray[0]));
			etAreaCodeTv.setTag(TempState.countryAreaCodeArray[0]);
		}

		vercodeLayout = (LinearLayout) dialog.findViewById(R.id.layout_user_bindcenter_vercode_ll);
		vercodeInput = (EditInputView) dialog.findViewById(R.id.layout_user_bindcenter_vercode_eiv);
		vercodeInput.setInputHint(mGameAct.getString(R.string.vsdk_vercode_et_hint));
		sendCodeBtn = (Button) dialog.findViewById(R.id.layout_user_bindcenter_sendcode_btn);
		sendCodeBtn.setTextColor(
				SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
		sendCodeBtn.setOnClickListener(this);
		sendCodeBtn.setOnTouchListener(this);
		sendCodeBtn.setText(R.string.vsdk_btn_sendcode);

		confirmBtn = (Button) dialog.findViewById(R.id.layout_user_bindcenter_confirm_btn);
		confirmBtn.setTextColor(
				SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
		confirmBtn.setOnClickListener(this);
		confirmBtn.setOnTouchListener(this);
		confirmBtn.setText(R.string.vsdk_btn_confirm);
		confirmBtn.setTextSize(TEXT_SIZE_LARGE);

		// restoreState must come last, because the switch methods it calls use every view found
		// above.
		restoreState();
	}

	@Override
	protected void initPresenter() {
	}

	@Override
	public void onEtDrop(View view, boolean focus) {

	}

	@Override
	protected void saveState() {

	}

	@Override
	protected void restoreState() {
		BlackLog.showLogD("restoreState -> bindPhoneGiftState:" + TempState.bindPhoneGiftState + " bindEmailGiftState:" + TempState.bindMailGiftState);

		// The code field stays disabled until a send succeeds, which re-enables it in the send
		// callback.
		vercodeInput.setEnabled(false);

		if(bindMailMode){
			switchToEmail();
		}else{
			switchToPhone();
		}
	}

	@Override
	protected void onLoadingDialogCancel() {

	}

	@Override
	public void onClick(View v) {
		// Close dismisses only a dialog that is still showing; back returns the dialog to its
		// login layout.
		if (closeIv == v) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} else if (backIv == v) {
			dialog.showLoginLayout();
		} else if (phoneTab == v) {
			switchToPhone();
		} else if (emailTab == v) {
			switchToEmail();
		} else if (sendCodeBtn == v) {
			sendVerifyCode();
		} else if (confirmBtn == v) {
			onConfirmClick();
		}
	}

	/**
	 * A code must be typed first; otherwise this shows a toast and sends nothing.
	 */
	private void submitBindRequest() {
		final String vercode = vercodeInput.getInputText();

		if (TextUtils.isEmpty(vercode)) {
			CustomLog.Toast(mCtx, R.string.vsdk_first_get_vercode);
			return;
		}
		// The tab is captured here so the response updates the channel that was actually
		// submitted, even if the user switches tabs while the request runs.
		final boolean isInBindEmailLayoutTemp = this.emailMode;
		final BaseEntity.Request bindRequest;
		if (isInBindEmailLayoutTemp) {
			bindRequest = new AuthAccountEntity.BindSafeMailRequest(mCtx, emailInput.getInputText(),vercode);

		} else {
			// The phone goes out as area code and number joined by '#', e.g. 86#5551234. After
			// success only the number, without the area code, is stored.
			bindRequest = new AuthAccountEntity.BindPhoneRequest(mCtx, getAreaCodeNumber() + "#" + phoneInput.getInputText(),vercode );

		}
		RequestControl.getInstance().doPostAndLoadingView(mGameAct, bindRequest, new ISDK.Callback<String>() {
			@Override
			public void onError(ErrorInfo error) {
				if (null != error) {
					CustomLog.Toast(mGameAct, error.toString());
				}
			}

			@Override
			public void onSuccess(String result) {
				AuthAccountEntity.AuthAccountResponse response = new AuthAccountEntity.AuthAccountResponse(result);
				// Only a success flag together with type 2005 counts as bound; anything else
				// toasts the server message.
				if (response.isSuccess() && response.getType() == 2005) {
					if (isInBindEmailLayoutTemp) {
						emailInput.setEnabled(false);
						SdkUserInfo.getInstance().setBindMail(emailInput.getInputText());
						// The bound value is saved and its input locked in either case. The code
						// row and confirm label, however, belong to the visible tab, so they are
						// left alone once the user has moved to the other tab.
						if (!BindCenterLayout.this.emailMode) {
							return;
						}
						vercodeLayout.setVisibility(View.INVISIBLE);
						// If the phone is not bound yet, the confirm button becomes a prompt to go
						// bind it, which onConfirmClick answers by switching tabs.
						if (TextUtils.isEmpty(SdkUserInfo.getInstance().getBindPhone())) {
							confirmBtn.setTextSize(TEXT_SIZE_SMALL);
							confirmBtn.setText(mCtx.getResources().getString(R.string.vsdk_bind_click_to_go,
									mCtx.getResources().getString(R.string.vsdk_bind_phone)));
						} else {
							refreshConfirmButton();
						}
					} else {
						phoneInput.setEnabled(false);
						phoneInput.setEtAreaCodeDropIvVisibility(View.INVISIBLE);
						SdkUserInfo.getInstance().setBindPhone(phoneInput.getInputText());
						if (BindCenterLayout.this.emailMode) {
							return;
						}
						vercodeLayout.setVisibility(View.INVISIBLE);
						if (TextUtils.isEmpty(SdkUserInfo.getInstance().getBindMail())) {
							confirmBtn.setTextSize(TEXT_SIZE_SMALL);
							confirmBtn.setText(mCtx.getResources().getString(R.string.vsdk_bind_click_to_go,
									mCtx.getResources().getString(R.string.vsdk_bind_email)));
						} else {
							refreshConfirmButton();
						}
					}
				} else {
					CustomLog.Toast(mCtx, response.getErrorMsg(), true);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}


	/**
	 * Chooses by what is already bound. With both bound it goes back to the login layout, and with
	 * only the current tab's channel bound it switches to the other tab. In every other case,
	 * including nothing bound or only the other tab's channel bound, it submits the code.
	 */
	private void onConfirmClick() {
		String mail = SdkUserInfo.getInstance().getBindMail();
		String phone= SdkUserInfo.getInstance().getBindPhone();
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(mail)) {
			dialog.showLoginLayout();
		} else if (!emailMode && !TextUtils.isEmpty(phone) && TextUtils.isEmpty(mail)) {
			switchToEmail();
		} else if (emailMode && !TextUtils.isEmpty(mail) && TextUtils.isEmpty(phone)) {
			switchToPhone();
		} else {
			submitBindRequest();
		}
	}

	@Override
	public void onPresentError(int errorCode, ErrorInfo error) {
		// State -1001 means no response and gets a network error toast; -1002 is a user cancel and
		// is only logged; any other state toasts the error message.
		if (-1001 == error.getState()) {
			BlackLog.showLogE("response is null");
			CustomLog.Toast(mCtx, R.string.vsdk_network_error);
		} else if (-1002 == error.getState()) {
			BlackLog.showLogE("user cancel the task");
		} else {
			CustomLog.Toast(mCtx, error.getMsg());
		}

		// A running countdown below 10 is raised to 10, so at least ten more ticks pass before
		// another code can be requested; a counter at the idle 120 is untouched.
		if (phoneCountdown < 10) {
			phoneCountdown = 10;
		}
		if (emailCountdown < 10) {
			emailCountdown = 10;
		}
	}

	@Override
	public void onPresentSuccess(int cmd, BaseEntity.Response response) {
		BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");

	}

	/**
	 * Checks the address or number format first, then silently refuses while that channel's
	 * countdown is running.
	 */
	private void sendVerifyCode() {
		boolean isCheckPass;
		if (emailMode) {
			// 邮箱模式
			isCheckPass = CheckUtil.checkEmail(emailInput.getInputText().trim());
			if (!isCheckPass) {
				CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
			}
		} else {
			// 手机模式
			isCheckPass = CheckUtil.checkGlobalPhone(phoneInput.getInputText().trim());
			if (!isCheckPass) {
				CustomLog.Toast(mCtx, R.string.vsdk_login_phone_format_error);
			}
		}
		if (!isCheckPass) {
			return;
		}
		BaseEntity.Request postRequest;
		if (emailMode) {
			if (BindCenterLayout.emailCountdown < 120) {
				return;
			}
			postRequest = new AuthAccountEntity.SendSafeMailCodeRequest(mCtx, emailInput.getInputText());
		} else {
			if (BindCenterLayout.phoneCountdown < 120) {
				return;
			}
			// Uses the same areaCode#number format as submitBindRequest.
			postRequest = new AuthAccountEntity.SendPhoneCodeRequest(mCtx, getAreaCodeNumber() + "#" + phoneInput.getInputText());
		}
		RequestControl.getInstance().doPostAndLoadingView(mGameAct, postRequest, new ISDK.Callback<String>() {
			@Override
			public void onError(ErrorInfo error) {
				// A failed send starts a short cooldown from 10 instead of the full 120; the
				// immediate first tick shows 9S.
				if (emailMode) {
					BindCenterLayout.emailCountdown = 10;
					messageHandler.sendEmptyMessage(MSG_EMAIL_COUNTDOWN);
				} else {
					BindCenterLayout.phoneCountdown = 10;
					messageHandler.sendEmptyMessage(MSG_PHONE_COUNTDOWN);
				}
			}

			@Override
			public void onSuccess(String result) {
				AuthAccountEntity.AuthAccountResponse response = new AuthAccountEntity.AuthAccountResponse(result);
				// 发送成功
				if (response.isSuccess() && response.getType() == 2004) {
					// Type 2004 marks a sent code. The first tick starts the countdown from the
					// idle 120, and the code field is unlocked for input.
					if (emailMode) {
						messageHandler.sendEmptyMessage(MSG_EMAIL_COUNTDOWN);
					} else {
						messageHandler.sendEmptyMessage(MSG_PHONE_COUNTDOWN);
					}
					vercodeInput.setEnabled(true);
				} else {
					CustomLog.Toast(mCtx, response.getErrorMsg(), true);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Reads the area code view, removes runs of '/' characters and parses the rest. A value like
	 * "+86" passes the replace unchanged, and parseInt accepts the leading sign, giving 86. Any
	 * failure, such as empty or non-numeric text, yields 0, so requests then carry 0#number.
	 */
	private int getAreaCodeNumber() {
		try {
			return Integer.parseInt(phoneInput.getEtAreaCodeValue().trim().replaceAll("/+", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * With no email bound, this opens the code row, clears any old code and repaints the send
	 * button from the email countdown. With one bound, it shows the address locked, hides the code
	 * row and sets the confirm label from the phone's state.
	 */
	private void switchToEmail() {
		emailMode = true;

		phoneTab.setBackgroundResource(R.color.vsdk_transparent);
		phoneTab.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
		emailTab.setBackgroundResource(R.drawable.vsdk_label_right_selected_bg);
		emailTab.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));

		phoneInput.setVisibility(View.GONE);
		emailInput.setVisibility(View.VISIBLE);
		String emailTemp = SdkUserInfo.getInstance().getBindMail();
		if (TextUtils.isEmpty(emailTemp)) {
			confirmBtn.setTextSize(TEXT_SIZE_LARGE);
			confirmBtn.setText(R.string.vsdk_btn_confirm);
			vercodeLayout.setVisibility(View.VISIBLE);
			vercodeInput.setInputText("");
			refreshSendButton();
		} else {
			emailInput.setInputText(emailTemp);
			emailInput.setEnabled(false);
			vercodeLayout.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(SdkUserInfo.getInstance().getBindPhone())) {
				confirmBtn.setTextSize(TEXT_SIZE_SMALL);
				confirmBtn.setText(mCtx.getResources().getString(R.string.vsdk_bind_click_to_go,
						mCtx.getResources().getString(R.string.vsdk_bind_phone)));
			} else {
				refreshConfirmButton();
			}
		}
	}

	private void switchToPhone() {
		emailMode = false;

		phoneTab.setBackgroundResource(R.drawable.vsdk_label_left_selected_bg);
		phoneTab.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
		emailTab.setBackgroundResource(R.color.vsdk_transparent);
		emailTab.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));

		phoneInput.setVisibility(View.VISIBLE);
		emailInput.setVisibility(View.GONE);

		String phoneTemp = SdkUserInfo.getInstance().getBindPhone();
		if (TextUtils.isEmpty(phoneTemp)) {
			confirmBtn.setTextSize(TEXT_SIZE_LARGE);
			confirmBtn.setText(R.string.vsdk_btn_confirm);
			vercodeLayout.setVisibility(View.VISIBLE);
			vercodeInput.setInputText("");
			refreshSendButton();
		} else {
			// A stored value in areaCode#number form is shown as (+86) number. A value with no '#'
			// has no second part, so the index throws and the raw value is shown instead. The
			// finally block locks the field and hides the area code picker in both cases.
			try {
				String[] tempValues = phoneTemp.split("#");
				phoneInput.setInputText("(+" + tempValues[0] + ") " + tempValues[1]);
			} catch (Exception e) {
				phoneInput.setInputText(phoneTemp);
			} finally {
				phoneInput.setEnabled(false);
				phoneInput.setEtAreaCodeVisibility(View.GONE);
				phoneInput.setEtAreaCodeDropIvVisibility(View.INVISIBLE);
			}
			vercodeLayout.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(SdkUserInfo.getInstance().getBindMail())) {
				confirmBtn.setTextSize(TEXT_SIZE_SMALL);
				confirmBtn.setText(mCtx.getResources().getString(R.string.vsdk_bind_click_to_go,
						mCtx.getResources().getString(R.string.vsdk_bind_email)));
			} else {
				refreshConfirmButton();
			}
		}
	}

	/**
	 * Returns before touching the button if the view has not been found. A counter at or above 120
	 * means idle and enables sending; anything lower shows the seconds left, e.g. 45S, and
	 * disables the button.
	 */
	private void refreshSendButton() {
		int countdown;
		if (emailMode) {
			countdown = BindCenterLayout.emailCountdown;
		} else {
			countdown = BindCenterLayout.phoneCountdown;
		}
		if (sendCodeBtn == null) {
			return;
		}
		if (countdown >= 120) {
			sendCodeBtn.setText(R.string.vsdk_btn_sendcode);
			sendCodeBtn.setBackgroundResource(R.drawable.vsdk_bg_main_corners5all);
			sendCodeBtn.setEnabled(true);
		} else {
			sendCodeBtn.setText(countdown + "S");
			sendCodeBtn.setBackgroundResource(R.drawable.vsdk_bg_lightgrey_corners5all);
			sendCodeBtn.setEnabled(false);
		}
	}

	private void refreshConfirmButton() {
		// Gift state 2 on both channels shows the received label; any other combination offers to
		// claim the reward.
		if (TempState.bindPhoneGiftState == 2 && TempState.bindMailGiftState==2) {
			confirmBtn.setText(R.string.vsdk_bind_gift_received);
			confirmBtn.setTextSize(TEXT_SIZE_SMALL);
		} else {
			confirmBtn.setText(R.string.vsdk_bind_reward_receive);
			confirmBtn.setTextSize(TEXT_SIZE_LARGE);
		}
	}
}
