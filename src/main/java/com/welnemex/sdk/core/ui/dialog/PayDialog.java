/*
 * Shows the payment dialog: payOrder picks a path from the installer package name and the app
 * label, stores the callback and opens a PayChooseLayout. The back key reports cancel through that
 * callback. onHide and onReShow use restoreOnReShow so the dialog is shown again only if it was
 * visible when hidden.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ixbevia.tools.data.ApkUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.layout.PayChooseLayout;
import com.welnemex.sdk.frame.ISDK;

/**
 * 全流程 支付弹窗
 */
public class PayDialog extends BaseDialog {
	/**
	 * Set by the start methods; null until payOrder runs, and in that case back presses report
	 * nothing.
	 */
	ISDK.Callback<String> callback;

	public  boolean restoreOnReShow = true;

	private PayDialog(Activity activity) {
		super(activity);
		that = this;
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Only the first back key-down event cancels, so a held key does not cancel
						// twice; returning false still lets the dialog handle back.
						if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
							if (callback!=null)
								callback.onCancel();
						}
						break;
				}
				return false;
			}
		});
	}

	public static PayDialog create(Activity activity) {
		return new PayDialog(activity);
	}

	/**
	 * 判断 SDKDemo，搜索 label_name
	 */
	public static boolean isSdkDemoApp(Context context) {
		// An app label given as a plain string rather than a resource has labelRes 0, so it
		// returns false here.
		int labelRes = context.getApplicationContext().getApplicationInfo().labelRes;
		if (labelRes <= 0)  return false;

		String label_string = context.getString(labelRes);
		BlackLog.showLogD("isSdkDebugFromApplicationLab -> label_string = "+label_string);
		// Matches by substring, so a label such as "My SDKDemo App" counts.
		return !TextUtils.isEmpty(label_string) && label_string.contains("SDKDemo");

	}

	@Override
	protected void initLayout() {

	}

	@Override
	public void onHide() {
		super.onHide();
		// Hidden while visible means restore on the next onReShow; otherwise onReShow leaves the
		// dialog alone.
		if (isShowing()){
			hide();
			this.restoreOnReShow = false;
		}else {
			this.restoreOnReShow = true;
		}
	}

	@Override
	public void onReShow() {
		super.onReShow();
		if (!this.restoreOnReShow){
			show();
			this.restoreOnReShow = true;
		}
	}

	public PayDialog payOrder(IabOrderInfo order, ISDK.Callback<String> callback) {
		// Both branches store the callback and open a PayChooseLayout with it; the check only
		// chooses which private method runs.
		if (!isAmazonInstall(superActivity) && !isSdkDemoApp(superActivity)) {  //sdk 一套
			startChannelPay(callback);
		} else { //amazon 一套
			startIabPay(order, callback);
		}
		return this;
	}

	private void startChannelPay(ISDK.Callback<String> callback) {
		this.callback = callback;
		new PayChooseLayout(this, superActivity, callback).init(this);
	}

	private void startIabPay(IabOrderInfo order, ISDK.Callback<String> callback) {
		this.callback = callback;
		new PayChooseLayout(this, superActivity, callback).init(this);
	}

	public boolean isAmazonInstall(Context context) {
		String installerPackageName = ApkUtils.getInstallMarkerPackageName(context);
		BlackLog.showLogD("installerPackageName -> "+installerPackageName );
		// A null or empty installer name counts as no match.
		if (TextUtils.isEmpty(installerPackageName))
			return false;

		// Only a name with this prefix returns true; every other name, including
		// com.android.vending, returns false.
		if (installerPackageName.startsWith("com.amazon")) {
			return true;
		} else if ("com.android.vending".equals(installerPackageName)) {
			return false;
		}
		return false;
	}



}
