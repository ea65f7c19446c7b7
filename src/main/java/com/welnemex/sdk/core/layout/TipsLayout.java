/*
 * Builds and drives one prompt dialog whose look and button actions are chosen by a tip-type
 * string given at construction. The views are inflated into the PromptDialog passed in. One large
 * switch on that string then sets the title, the message, the button labels, and which button area
 * shows: the single confirm button, or the row of positive, negative and optional neutral buttons.
 * Every click comes back to onClick, which routes to a handler per button. Each handler switches
 * on the same string again and calls the matching dialog action. The type strings in initView and
 * in the three handlers must stay in step, because a type missing from a handler falls to that
 * handler's default branch.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.res.SelectorUtils;
import com.ixbevia.tools.runtime.LanguageUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.util.Locale;

/**
 * 提示界面
 */
public class TipsLayout extends BaseLayout {

	/**
	 * Hosts the inflated views and receives every action. Its flags and messages also decide how
	 * some tip types are laid out.
	 */
	private PromptDialog dialog;

	/**
	 * Selects both the content built in initView and what each button does. It must be non-null,
	 * because a switch on a null String throws NullPointerException.
	 */
	private String tipType;

	/**
	 * Starts hidden in initView. Only google_play_praise labels it and makes it visible.
	 */
	private Button neutralBtn;

	private TextView titleTv;

	private TextView contentTv;

	private LinearLayout btnLayout;

	private Button positiveBtn;

	private Button negativeBtn;

	/**
	 * Single-button alternative to btnLayout. Most types show one of the two, but
	 * prompt_app_user_terms shows both.
	 */
	private Button confirmBtn;

	@Override
	protected void restoreState() {
	}

	@Override
	protected void saveState() {
	}

	@Override
	protected void initPresenter() {

		// Only invalid_username_or_password gets extra work here. A background thread waits five
		// seconds, then dismisses the dialog if it is still showing, so the message closes even
		// without a tap.
		switch (tipType) {
		case "invalid_username_or_password":

			// 5秒后自动关闭
			new Thread(new Runnable() {

				public void run() {
					try {
						Thread.sleep(5000);
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

			break;
		default:
			break;
		}

	}

	/**
	 * Only stores the dialog and the tip type. No view fields are set until initView runs.
	 */
	public TipsLayout(PromptDialog dialog, Activity act, String tipType) {

		super(act);
		this.dialog = dialog;
		this.tipType = tipType;

	}

	@Override
	protected void initView() {
		// Every findViewById below depends on this content having been set first, and on this
		// layout holding those ids.
		dialog.setContentView(R.layout.vsdk_layout_tips);
		titleTv = (TextView) dialog.findViewById(R.id.layout_tips_title_tv);
		contentTv = (TextView) dialog.findViewById(R.id.layout_tips_content_tv);
		btnLayout = (LinearLayout) dialog.findViewById(R.id.layout_tips_btn_ll);
		positiveBtn = (Button) dialog.findViewById(R.id.layout_tips_positive_btn);
		// These defaults (retrieve password, try again, confirm) are what
		// invalid_username_or_password keeps. Other types overwrite the labels in the switch
		// below.
		positiveBtn.setText(R.string.vsdk_tips_btn_retrieve_password);
		positiveBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_tips_btn_text_color,
				R.color.vsdk_tips_btn_text_pressed_color));

		positiveBtn.setOnClickListener(this);
		positiveBtn.setOnTouchListener(this);

		neutralBtn = (Button) dialog.findViewById(R.id.layout_tips_neutral_btn);
		neutralBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_tips_btn_text_color,
				R.color.vsdk_tips_btn_text_pressed_color));
		neutralBtn.setOnClickListener(this);
		neutralBtn.setOnTouchListener(this);
		neutralBtn.setVisibility(View.GONE);
		negativeBtn = (Button) dialog.findViewById(R.id.layout_tips_negative_btn);
		negativeBtn.setText(R.string.vsdk_tips_btn_try_again);
		negativeBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_tips_btn_text_color,
				R.color.vsdk_tips_btn_text_pressed_color));

		negativeBtn.setOnClickListener(this);
		negativeBtn.setOnTouchListener(this);

		confirmBtn = (Button) dialog.findViewById(R.id.layout_tips_confirm_btn);
		confirmBtn.setText(R.string.vsdk_btn_confirm);
		confirmBtn.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_tips_btn_text_color,
				R.color.vsdk_tips_btn_text_pressed_color));
		confirmBtn.setOnTouchListener(this);
		confirmBtn.setOnClickListener(this);

		switch (tipType) {
		case "invalid_username_or_password":
			// When this IConfig flag is on, only a try-again confirm button is offered and the
			// retrieve-password choice is dropped. Otherwise the two-button row shows.
			if (IConfig.getQualificationSafetyControl()) {
				btnLayout.setVisibility(View.GONE);
				confirmBtn.setVisibility(View.VISIBLE);
				confirmBtn.setText(R.string.vsdk_tips_btn_try_again);
			} else {
				confirmBtn.setVisibility(View.GONE);
				btnLayout.setVisibility(View.VISIBLE);
			}
			this.contentTv.setText(R.string.vsdk_tips_content_invalid_username_or_password);
			break;
		case "already_binding_account":
			btnLayout.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
			this.contentTv.setText(R.string.vsdk_tips_content_already_binding_account);

			break;
		case "google_play_praise":

			// The title view is hidden for this type, so only the message and three buttons
			// remain.
			dialog.findViewById(R.id.layout_tips_title_tv).setVisibility(View.GONE);
			this.contentTv.setText(R.string.vsdk_tips_content_inspiring_testimonials);

			btnLayout.setVisibility(View.VISIBLE);
			confirmBtn.setVisibility(View.GONE);

			positiveBtn.setText(R.string.vsdk_tips_btn_praise);
			neutralBtn.setText(R.string.vsdk_tips_btn_feedback);
			neutralBtn.setVisibility(View.VISIBLE);
			negativeBtn.setText(R.string.vsdk_tips_btn_pending);

			break;
		case "request_permissions":
			titleTv.setText(R.string.vsdk_request_permission_title);
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			positiveBtn.setText(R.string.vsdk_permission_to_allow);
			// The negative button has three cases. With showRationale, the exit label is set but
			// the button is invisible and unclickable. Without retryOnDenied, a clickable cancel
			// button shows. Otherwise cancel is hidden as well, leaving only allow.
			if ((dialog.showRationale)) {
				negativeBtn.setText(R.string.vsdk_exitgame_exit_game);
				negativeBtn.setVisibility(View.INVISIBLE);
				negativeBtn.setClickable(false);
			} else if (!dialog.retryOnDenied) {
				negativeBtn.setText(R.string.vsdk_tips_btn_cancel);
				negativeBtn.setVisibility(View.VISIBLE);
				negativeBtn.setClickable(true);
			} else {
				negativeBtn.setText(R.string.vsdk_tips_btn_cancel);
				negativeBtn.setVisibility(View.INVISIBLE);
				negativeBtn.setClickable(false);
			}

			// A resource id of zero or less means the game gave no rationale, so rationale1 stays
			// empty and nothing is appended.
			int requestPermissionsRationaleResId = GameConfig.getGameRequestNecessaryPermissionsRationale(mGameAct);

			String rationale1 = "";
			if (requestPermissionsRationaleResId > 0) {
				rationale1 = mGameAct.getString(requestPermissionsRationaleResId);
			}
			String tipMsg1 = dialog.permissionMessage;

			BlackLog.showLogW("mDialog.tipMsg1 = " + tipMsg1);
			// The game rationale is appended after a blank line only when it differs from the
			// dialog's own message. The text then shrinks by 2sp: getTextSize is in pixels, so 2sp
			// is converted to pixels, subtracted, and the result turned back to sp. For example,
			// 16sp becomes 14sp.
			if (!TextUtils.isEmpty(rationale1) && (!dialog.permissionMessage.equals(rationale1))) {
				tipMsg1 = tipMsg1 + "\n\n" + rationale1;
				this.contentTv.setTextSize(DensityUtils.px2sp(mGameAct, contentTv.getTextSize()
						- (DensityUtils.sp2px(mGameAct, 2))));
			}

			BlackLog.showLogW("mDialog.tipMsg1 = " + tipMsg1);

			this.contentTv.setText(tipMsg1);

			// A second 2sp cut applies when the dialog's own message (not the combined text) is
			// over 120 characters and the default locale language is Japanese. With both cuts,
			// 16sp ends at 12sp.
			if (!TextUtils.isEmpty(dialog.permissionMessage)) {
				if (dialog.permissionMessage.length() > 120) {
					BlackLog.showLogW("mDialog.rationale.length() = " + dialog.permissionMessage.length());
					String language = LanguageUtils.getLocaleDefault().getLanguage();
					if (Locale.JAPANESE.getLanguage().equals(language)) {
						this.contentTv.setTextSize(DensityUtils.px2sp(mGameAct, contentTv.getTextSize()
								- (DensityUtils.sp2px(mGameAct, 2))));
					}
				}
			}
			this.contentTv.setGravity(Gravity.START);
			break;
		case "jump_app_settings_page":

			// The settings hint is appended straight after the permission message, with no
			// separator. The game rationale is then added under the same rule and 2sp shrink as in
			// request_permissions.
			String tipMsg = mGameAct.getString(R.string.vsdk_permission_ask_app_settings);

			String tmp = dialog.permissionMessage + tipMsg;
			int rationaleResId = GameConfig.getGameRequestNecessaryPermissionsRationale(mGameAct);
			String reason = "";
			if (rationaleResId > 0) {
				reason = mGameAct.getString(rationaleResId);
			}
			if (!TextUtils.isEmpty(reason) && (!dialog.permissionMessage.equals(reason))) {
				tmp = tmp + "\n\n" + reason;
				this.contentTv.setTextSize(DensityUtils.px2sp(mGameAct, contentTv.getTextSize()
						- (DensityUtils.sp2px(mGameAct, 2))));
			}

			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			this.contentTv.setText(tmp);
			positiveBtn.setText(R.string.vsdk_permission_to_open);
			// The same showRationale flag later decides whether the negative button ends the
			// process or just dismisses.
			if (dialog.showRationale) {
				negativeBtn.setText(R.string.vsdk_exitgame_exit_game);
			} else {
				negativeBtn.setText(R.string.vsdk_tips_btn_cancel);
			}
			this.contentTv.setGravity(Gravity.START);
			break;
		case "ask_remove_userinfo":
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			this.contentTv.setText(R.string.vsdk_tips_content_ask_remove_userinfo);
			positiveBtn.setText(R.string.vsdk_tips_btn_clear_account);
			negativeBtn.setText(R.string.vsdk_tips_btn_cancel);
			break;
		case "ask_external_link_jump":
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			this.contentTv.setText(R.string.vsdk_ask_external_link_jump);
			positiveBtn.setText(R.string.vsdk_to_open);
			negativeBtn.setText(R.string.vsdk_tips_btn_cancel);
			break;
		case "ask_redeem_promo":
			btnLayout.setVisibility(View.VISIBLE);
			confirmBtn.setVisibility(View.GONE);
			// The generic redeem text is set first. An SKU id ending in .rew, such as coins.rew,
			// replaces it with the alternate promo text. The title is wrapped in brackets when
			// present; otherwise an empty string fills the format slot.
			String skuId = dialog.getSkuId();
			this.contentTv.setText(String.format(mCtx.getString(R.string.vsdk_tips_content_ask_redeem_promo),
					(TextUtils.isEmpty(dialog.getSkuTitle()) ? "" : "[" + dialog.getSkuTitle() + "]")));
			if (skuId.endsWith(".rew")) {
				this.contentTv.setText(String.format(mCtx.getString(R.string.vsdk_tips_content_ask_play_points_promo),
						(TextUtils.isEmpty(dialog.getSkuTitle()) ? "" : "[" + dialog.getSkuTitle() + "]")));
			}

			positiveBtn.setText(R.string.vsdk_tips_btn_redeem_now);
			negativeBtn.setText(R.string.vsdk_tips_btn_redeem_cancel);

			break;
		case "ask_authorize_float_ball_permission":
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			this.contentTv.setText(R.string.vsdk_authorize_floatball_rationale);
			positiveBtn.setText(R.string.vsdk_permission_to_open);
			negativeBtn.setText(R.string.vsdk_tips_btn_cancel);
			break;
		case "ask_hide_float_ball":
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			this.contentTv.setText(R.string.vsdk_ask_hide_float_ball);
			positiveBtn.setText(R.string.vsdk_btn_confirm);
			negativeBtn.setText(R.string.vsdk_tips_btn_cancel);
			break;
		case "app_force_update":
			// Uses the update note when present, else the generic update string. Only the confirm
			// button is offered, and it calls forceUpdate.
			dialog.initTextViewText(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
			String note = VersionInfo.ForceUpdateVersionInfo.getForceUpdateNote();
			if (TextUtils.isEmpty(note)) {
				contentTv.setText(R.string.vsdk_tips_content_update_version);
			} else {
				contentTv.setText(note);
			}
			btnLayout.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText(R.string.vsdk_tips_btn_app_update_now);
			break;
		case "app_force_update_pay_tip":
			dialog.initTextViewText(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
			// Falls back in order: pay tip, then update note, then the generic update string.
			String forcePayTip = VersionInfo.ForceUpdateVersionInfo.getForceUpdatePayTip();
			if (TextUtils.isEmpty(forcePayTip)) {
				String forcePayNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdateNote();
				if (TextUtils.isEmpty(forcePayNote)) {
					contentTv.setText(R.string.vsdk_tips_content_update_version);
				} else {
					contentTv.setText(forcePayNote);
				}
			} else {
				contentTv.setText(forcePayTip);
			}
			btnLayout.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText(R.string.vsdk_tips_btn_app_update_now);
			break;
		case "app_non_force_update":
			dialog.initTextViewText(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
			// Shows the same note as the force type, but with a two-button row whose negative
			// choice dismisses and calls notifyCancel.
			String nonforceNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdateNote();
			if (TextUtils.isEmpty(nonforceNote)) {
				contentTv.setText(R.string.vsdk_tips_content_update_version);
			} else {
				contentTv.setText(nonforceNote);
			}
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			positiveBtn.setText(R.string.vsdk_tips_btn_app_update_now);
			negativeBtn.setText(R.string.vsdk_selectbinding_button_content);
			break;

		case "app_non_force_update_pay_tip":
			dialog.initTextViewText(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
			// Unlike the force pay-tip type, this goes straight to the generic string when the pay
			// tip is empty, without trying the update note.
			String nonforceBaseNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdatePayTip();
			if (TextUtils.isEmpty(nonforceBaseNote)) {
				contentTv.setText(R.string.vsdk_tips_content_update_version);
			} else {
				contentTv.setText(nonforceBaseNote);
			}
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			positiveBtn.setText(R.string.vsdk_tips_btn_app_update_now);
			negativeBtn.setText(R.string.vsdk_selectbinding_button_content);
			break;

		case "prompt_app_user_terms":
			// This type shows the confirm button, restyled as a filled button that opens the
			// terms, together with the agree and refuse row.
			dialog.initTextViewText(R.id.layout_tips_title_tv, "利用規約");

			contentTv.setText("この規約に同意してゲームを開始する必要があります。");
			contentTv.setMinHeight(DensityUtils.dip2px(mCtx, 20));
			int paddingValue = DensityUtils.dip2px(mCtx, 16);
			contentTv.setPadding(paddingValue, 0, paddingValue, 0);

			confirmBtn.setText("利用規約を読む");
			// Opaque white text, for use on the filled background set below.
			confirmBtn.setTextColor(0xffffffff);
			// The cast assumes confirmBtn's parent is a LinearLayout. Margins are changed on these
			// params and then set back so the layout applies them.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) confirmBtn.getLayoutParams();
			confirmBtn.setBackgroundResource(R.drawable.vsdk_bg_main_corners5all);

			layoutParams.topMargin = 0;
			layoutParams.leftMargin = DensityUtils.dip2px(mCtx, 30);
			layoutParams.rightMargin = DensityUtils.dip2px(mCtx, 30);
			layoutParams.bottomMargin = DensityUtils.dip2px(mCtx, 10);

			confirmBtn.setLayoutParams(layoutParams);
			int padLr = DensityUtils.dip2px(mCtx, 5);
			int padTb = DensityUtils.dip2px(mCtx, 3);

			confirmBtn.setPadding(padLr, padTb, padLr, padTb);

			confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			confirmBtn.setVisibility(View.VISIBLE);

			btnLayout.setVisibility(View.VISIBLE);
			positiveBtn.setText("同意する");
			negativeBtn.setText("拒否する");
			break;

		case "clear_app_guest_info":
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);

			positiveBtn.setText("確定");
			negativeBtn.setText("戻る");

			// Html.fromHtml with a mode flag exists from API 24 (N). Older versions use the
			// one-argument form. Both render the line breaks and the red font tag.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				contentTv.setText(
						Html.fromHtml(
								"本当にユーザーデータを削除しますか？<br><br>引継ぎ準備をせずにユーザーデータを削除した場合、これまでプレイしたデームデータが失われる恐れがあります。<br><font color='#FF0000'>※復元できない場合があります！</font>",
								Html.FROM_HTML_MODE_COMPACT));
			} else {
				contentTv.setText(Html.fromHtml(
						"本当にユーザーデータを削除しますか？<br><br>引継ぎ準備をせずにユーザーデータを削除した場合、これまでプレイしたデームデータが失われる恐れがあります。<br><font color='#FF0000'>※復元できない場合があります！</font>"));
			}
			contentTv.setGravity(Gravity.LEFT);
			break;
		case "ask_import_outer":
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			positiveBtn.setText("確定");
			positiveBtn.setTextSize(14f);
			negativeBtn.setText("戻る");
			negativeBtn.setTextSize(14f);
			// The connect message supplied by the dialog is parsed as HTML, so any tags in it are
			// rendered rather than shown as text.
			String connectText = dialog.getConnectMessage();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				contentTv.setText(Html.fromHtml(connectText, Html.FROM_HTML_MODE_COMPACT));
			} else {
				contentTv.setText(Html.fromHtml(connectText));
			}
			int dip8 = DensityUtils.dip2px(mCtx, 8f);
			int dip12 = DensityUtils.dip2px(mCtx, 12f);
			contentTv.setPadding(dip12, dip8, dip12, dip8);
			contentTv.setTextSize(14f);
			contentTv.setGravity(Gravity.LEFT);
			break;

		case "ask_disconnect_outer":
			confirmBtn.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);

			positiveBtn.setText("確定");
			positiveBtn.setTextSize(14f);
			negativeBtn.setText("戻る");
			negativeBtn.setTextSize(14f);
			String cancelConnect = dialog.getCancelConnectionMessage();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				contentTv.setText(Html.fromHtml(cancelConnect, Html.FROM_HTML_MODE_COMPACT));
			} else {
				contentTv.setText(Html.fromHtml(cancelConnect));
			}
			// Same padding and text sizing as ask_import_outer: 12dp left and right, 8dp top and
			// bottom, with 14sp text.
			int dip8_2 = DensityUtils.dip2px(mCtx, 8f);
			int dip12_2 = DensityUtils.dip2px(mCtx, 12f);
			contentTv.setPadding(dip12_2, dip8_2, dip12_2, dip8_2);
			contentTv.setTextSize(14f);
			contentTv.setGravity(Gravity.LEFT);
			break;

		default:
			// Unknown types show the confirm button with the invalid-credentials message. The
			// confirm handler's default then just calls dismissWithCancel.
			confirmBtn.setVisibility(View.VISIBLE);
			this.contentTv.setText(R.string.vsdk_tips_content_invalid_username_or_password);
			break;
		}
	}

	@Override
	protected void onLoadingDialogCancel() {

	}

	@Override
	public void onPresentSuccess(int curSeq, BaseEntity.Response response) {

	}

	@Override
	public void onPresentError(int curSeq, ErrorInfo error) {

	}

	/**
	 * Compares view identity against the four stored buttons. Views other than these are ignored.
	 */
	@Override
	public void onClick(View v) {

		if (positiveBtn == v) {
			handlePositiveClick();
		} else if (neutralBtn == v) {
			handleNeutralClick();
		} else if (negativeBtn == v) {

			handleNegativeClick();

		} else if (confirmBtn == v) {
			handleConfirmClick();
		}

	}

	private void handleConfirmClick() {
		switch (tipType) {
		case "invalid_username_or_password":
			dialog.dismissWithCancel();
			break;
		case "jump_app_settings_page":
			dialog.openAppSettings();
			break;
		case "request_permissions":
			dialog.retryPermissions();
			break;
		case "already_binding_account":
			// Waits 300 ms on the calling thread before dismissing.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dialog.dismissWithCancel();
			break;
		case "app_force_update_pay_tip":
		case "app_force_update":
			// Both force-update types run the update from confirm, their only visible button.
			dialog.forceUpdate();
			break;
		case "prompt_app_user_terms":
			// Opens the terms page without closing the dialog, so the agree and refuse buttons are
			// still there afterwards.
			OpenUrlControl.openUserServiceTerm(mGameAct, null);
			break;
		default:
			dialog.dismissWithCancel();
			break;
		}
	}

	/**
	 * 处理 取消/ 否决/ 下次再说 按钮点击事件
	 */
	private void handleNegativeClick() {

		// For both permission types, showRationale makes the negative button end the app:
		// killProcess on this process's own pid, followed by System.exit(0).
		switch (tipType) {
		case "request_permissions":
			if (dialog.showRationale) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				dialog.cancelPermissionRequest();
			}
			break;
		case "jump_app_settings_page":
			if (dialog.showRationale) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				dialog.dismissWithCancel();
			}
			break;
		case "app_non_force_update_pay_tip":
		// Dismisses first, then calls notifyCancel on the dialog.
		case "app_non_force_update":
			dialog.dismissWithCancel();
			dialog.notifyCancel();
			break;

		case "prompt_app_user_terms":
			dialog.notifyRefuseTerms();
			dialog.dismissWithCancel();
			break;

		case "google_play_praise":
		case "ask_external_link_jump":
		case "ask_remove_userinfo":
		case "ask_redeem_promo":
		case "ask_authorize_float_ball_permission":
		case "ask_hide_float_ball":
		case "invalid_username_or_password":
			dialog.dismissWithCancel();
			break;
		case "clear_app_guest_info":
			// handleClearGuest gets true from this back button and false from the positive button.
			// No dismissal is done here.
			dialog.handleClearGuest(true);
			break;

		case "ask_disconnect_outer":
		case "ask_import_outer":
			dialog.dismissWithCancel();
			break;

		default:
			break;
		}
	}

	private void handleNeutralClick() {

		// Only google_play_praise shows this button; it switches the dialog to its feedback
		// layout.
		switch (tipType) {
		case "google_play_praise":
			dialog.initFeedbackLayout();
			break;
		default:
			break;
		}

	}

	/**
	 * 处理 确定/ 赞同/继续操作 按钮点击事件
	 */
	private void handlePositiveClick() {

		// Most confirming actions call the dialog callback and then dismissWithCancel. These types
		// call their action without dismissing here: google_play_praise, clear_app_guest_info,
		// request_permissions, jump_app_settings_page, ask_authorize_float_ball_permission and the
		// two non-force update types.
		switch (tipType) {
		case "ask_disconnect_outer":
			dialog.disconnectOuter();
			dialog.dismissWithCancel();
			break;
		case "ask_import_outer":
			dialog.importTakeOver();
			dialog.dismissWithCancel();
			break;
		case "google_play_praise":
			dialog.openReview();
			break;
		case "invalid_username_or_password":
			dialog.showPasswordRetrieve();
			dialog.dismissWithCancel();
			break;
		case "ask_external_link_jump":
			dialog.openLinks();
			dialog.dismissWithCancel();
			break;
		case "clear_app_guest_info":
			dialog.handleClearGuest(false);
			break;

		case "ask_remove_userinfo":
			dialog.notifyRemoveUserinfo();
			dialog.dismissWithCancel();
			break;
		case "ask_redeem_promo":
			dialog.notifyPositive();
			dialog.dismissWithCancel();
			break;
		case "request_permissions":
			dialog.retryPermissions();
			break;
		case "jump_app_settings_page":
			dialog.openAppSettings();
			break;
		case "ask_authorize_float_ball_permission":
			dialog.confirmSuccess();
			break;
		case "ask_hide_float_ball":
			dialog.hideFloatBall();
			dialog.dismissWithCancel();
			break;
		case "app_non_force_update_pay_tip":
		case "app_non_force_update":
			// The non-force types reuse forceUpdate for the update button. Only their negative
			// path differs from the force types.
			dialog.forceUpdate();
			break;
		case "prompt_app_user_terms":
			dialog.notifyAgree();
			dialog.dismissWithCancel();
			break;
		default:
			break;
		}

	}
}
