/*
 * Hosts the invite or event prompt. It chooses between an ask layout and the plain GamLayout from
 * whatever eventDesc and inviteCode hold when a layout is built. withInviteCode and withEventDesc
 * store their value and then rebuild the layout; applyLayout only rebuilds. shouldReshow links
 * onHide, onReShow and dismiss, so only a dialog hidden while visible is shown again, and a
 * dismissed one is not.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.layout.GamAskLayout;
import com.welnemex.sdk.core.layout.GamLayout;
import com.welnemex.sdk.core.control.DialogControl;

public class GamDialog extends BaseDialog {

    private static final String TAG = "GamDialog";
    /**
     * Starts false, so an onReShow that arrives before any onHide or dismiss calls show().
     */
    private boolean shouldReshow = false;
    private String eventDesc;
    private String inviteCode;
    private GamDialog(Activity activity) {
        super(activity);
        that = this;
        setCanceledOnTouchOutside(false);

    }

    public static GamDialog create(Activity activity) {
        return new GamDialog(activity);
    }

    public GamDialog withInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        initLayout();
        return this;
    }

    @Override
    public void dismiss() {
        // Set before dismissing so that a later onReShow does not bring the dismissed dialog back.
        shouldReshow = true;
        super.dismiss();
    }

    @Override
    protected void initLayout() {
        // The event description wins over the invite code; only when both are empty is the plain
        // GamLayout used and stored as mLayout.
        if(!TextUtils.isEmpty(eventDesc)){
            new GamAskLayout(this,superActivity).setEventDesc(eventDesc).init(this);
        }else if(!TextUtils.isEmpty(inviteCode)){
            new GamAskLayout(this,superActivity).setInviteCode(inviteCode).init(this);
        }else {
            BaseLayout gamLayout = new GamLayout(this, superActivity);
            gamLayout.init(this);
            BlackLog.showLogI(TAG, "mLayout = gamLayout;");
            mLayout = gamLayout;
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            // Example: a visible dialog gets onHide, the flag becomes false and the dialog hides.
            // The next onReShow sees false, shows it and sets the flag back to true, so a second
            // onReShow does nothing.
            shouldReshow = false;
            hide();
        }else{
            shouldReshow = true;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if(!shouldReshow){
            show();
            shouldReshow = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Window win = getWindow();
        if (win != null) {
            int action = event.getAction();
            // Only the finger-up action hides the keyboard and system UI for this window; every
            // event is still passed to the superclass.
            if (MotionEvent.ACTION_UP == action) {
                SoftKeyboardUtils.hideFromDecorView(superActivity, win);
                DialogControl.hideSystemUi(win);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }

    public GamDialog applyLayout() {
        initLayout();
        return this;
    }

    /**
     * Each with-call builds a layout again, so calling withInviteCode and then withEventDesc
     * initializes two layouts.
     */
    public GamDialog withEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
        initLayout();
        return this;
    }
}
