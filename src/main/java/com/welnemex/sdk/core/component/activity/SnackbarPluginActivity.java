/*
 * Shows a snackbar from a transparent plugin activity. launch passes the text and a line limit
 * derived from the number of lines; onWindowFocusChanged reads both extras and hands them to
 * SnackBarUtil.
 */
package com.welnemex.sdk.core.component.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.util.SnackBarUtil;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import java.util.List;

/**
 * <p>显示</p>
 */
public class SnackbarPluginActivity extends BasePluginActivity {

	private static final String TAG = "SnackbarPluginActivity";

	public static final String PARAMETERS = "parameters";
	public static final String MAX_LINES = "max_lines";

	public static void launch(Activity proxyActivity,StringBuilder parameters,List<String> lines){
		BIntent intent = new BIntent(proxyActivity, SnackbarPluginActivity.class);
		intent.putExtra(PARAMETERS,parameters.toString());
		// The limit is half the line count rounded up, plus one; 5 lines give 4 and 0 lines give
		// 1.
		intent.putExtra(MAX_LINES,(lines.size()+1) / 2+1);
		ProxyManager.getInstance().startPluginActivity(proxyActivity, intent);
	}

	@Override
	public void setTheme(int resid) {
		super.setTheme(R.style.Theme_AppCompat_NoActionBar_Translucent_Fullscreen);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, whether focus is gained or lost, and reads the extras fresh
		// each time.
		Bundle bundle = that.getIntent().getExtras();
		String parameters = bundle.getString(PARAMETERS);
		int lines = bundle.getInt(MAX_LINES);
		BlackLog.showLogE(TAG,"onWindowFocusChanged -> \n" + parameters);
		SnackBarUtil.InterfaceSnackbar(this,parameters.toString(), lines, 2);
	}
}
