package com.welnemex.sdk.core.layout;

import android.app.Activity;

import com.welnemex.sdk.core.ui.dialog.WebDialog;

/**
 * Web pay page in the event page's panel. Cancelling the loading indicator closes
 * the page, which reports the pay as cancelled.
 */
public class LoadingWebLayout extends EventLayout {
    public LoadingWebLayout(WebDialog dialog, Activity act, String url) {
        super(dialog, act, url, false);
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Dismisses only while showing, so cancelling after the page has closed does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
