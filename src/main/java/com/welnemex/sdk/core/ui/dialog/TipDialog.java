/*
 * Shows a tip dialog whose content is a SoloOutLayout built from the type given to create;
 * showPage builds it, and back presses are swallowed.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.layout.SoloOutLayout;

/**
 * 全流程 提示性弹窗
 */
public class TipDialog extends BaseDialog {
	private int type;

	private TipDialog(Activity activity, int type) {
		super(activity);
		that = this;
		this.type = type;
		setCanceledOnTouchOutside(false);
	}

	public static TipDialog create(Activity activity, int type) {
		return new TipDialog(activity, type);
	}

	public TipDialog showPage() {
		initLayout();
		return this;
	}

	@Override
	protected void initLayout() {

			showContent();
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	@Override
	public void onBackPressed() {
	}
	
	public void showContent() {
			new SoloOutLayout(this, superActivity, type).init(this);
	}
}
