/*
 * Hosts a share/upload page: each start method builds a ShareLayout from its arguments, keeps it
 * in uploadPage and attaches it. show replays the page's entry animation and makes the dialog
 * cancelable. onHide dismisses the dialog rather than keeping it hidden for later.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.layout.ShareLayout;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;

/**
 * 全流程 上传弹窗
 */
public class UploadDialog extends BaseDialog {

	/**
	 * Holds the most recent layout; each start method replaces it.
	 */
	private ShareLayout uploadPage = null;

	private UploadDialog(Activity activity) {
		super(activity);
		that = this;
	}

	public static UploadDialog create(Activity activity) {
		return new UploadDialog(activity);
	}

	@Override
	protected void initLayout() {

	}

	@Override
	public void onHide() {
		super.onHide();
		// Dismissed instead of hidden, so this dialog is not restored later.
		if (isShowing())
			dismiss();
	}

	@Override
	public void show() {
		super.show();
		if(uploadPage !=null){
			uploadPage.playEntryAnimation();
		}
		// Set after super.show, so closing by the back key or an outside touch is enabled on every
		// show.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The Activity argument shadows the dialog's own field, so the layout gets the caller's
	 * Activity.
	 */
	public UploadDialog startUpload(Activity superActivity, String title, String link, ISDK.Callback<String> callback) {
		this.uploadPage = new ShareLayout(this, superActivity, title, link, callback);
		uploadPage.init(this);
		return this;
	}

	public UploadDialog startUploadWithFile(Activity superActivity, String title, File file, String description, String thumbLink, String contentType, String link, ISDK.Callback<String> callback) {
		this.uploadPage = new ShareLayout(this, superActivity, title, file, description, thumbLink, contentType, link, callback);
		uploadPage.init(this);
		return this;
	}


	public UploadDialog startUploadFile(Activity superActivity, File file, String contentType, String token, ISDK.Callback<String> callback) {
		this.uploadPage = new ShareLayout(this, superActivity, file, contentType, token, callback);
		uploadPage.init(this);
		return this;
	}
	public UploadDialog startUploadTwoFiles(Activity superActivity, File image, File video, String title, String description, String token, ISDK.Callback<String> callback) {
		this.uploadPage = new ShareLayout(this, superActivity, image, video, title, description, token, callback);
		uploadPage.init(this);
		return this;
	}
}
