package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;

/**
 * Base of the SDK dialogs. A shown dialog is registered with DialogControl until it is dismissed,
 * so it gets the game's lifecycle through onHide, onReShow and onActivityResult.
 */
public abstract class BaseDialog extends Dialog {
    /**
     * The activity the dialog was created on; pages it opens use it as their host.
     */
    public Activity superActivity;
    protected BaseDialog that;
    /**
     * The current page; it follows the dialog's hide and reshow.
     */
    protected BaseLayout mLayout;

    public BaseDialog(Activity activity) {
        super(activity);
        this.superActivity = activity;
        // Must come before any content is set; requesting a window feature after setContentView
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the page's own views visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    protected abstract void initLayout();

    @Override
    public void show() {
        super.show();
        // Registered after super.show(), so a show that throws is never registered.
        DialogControl.addDialog(this);
    }

    @Override
    public void dismiss() {
        // Unregistered before super.dismiss; cancel() also passes through dismiss(), so every
        // close path removes the dialog.
        DialogControl.removeDialog(this);
        super.dismiss();
    }

    /**
     * The game went to the background.
     */
    public void onHide() {
        if (mLayout != null) {
            mLayout.onPause();
        }
    }

    /**
     * The game came back to the foreground.
     */
    public void onReShow() {
        if (mLayout != null) {
            mLayout.onResume();
        }
    }

    /**
     * The feedback page closed; result is true after the feedback was sent.
     */
    public void onFeedbackBack(boolean result) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * viewId must name a TextView in this dialog's content.
     */
    public void initTextViewText(int viewId, int stringResId) {
        ((TextView) findViewById(viewId)).setText(stringResId);
    }

    public void initTextViewText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /**
     * Opens the user terms page. termView may be null; the page gives no result to tick it with.
     */
    public void openUserServiceTermDialog(ServiceTermView termView) {
        OpenUrlControl.openUserServiceTerm(superActivity, null);
    }

    /**
     * Opens the privacy page that the init config gave; without one nothing opens.
     */
    public void openPrivacyPolicyDialog(ServiceTermView termView) {
        // Read at click time, so a url set after the dialog was built is still used.
        if (!TextUtils.isEmpty(TempState.privacyTermUrl)) {
            WebDialog.create(superActivity).showWithPopupBrowserLayout(TempState.privacyTermUrl, null).show();
        }
    }
}
