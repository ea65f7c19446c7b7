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
     * Starts false, so an onReShow() before any hide or dismiss shows the dialog.
     */
    private boolean shouldReshow = false;
    private String title;
    private String content;
    private GamDialog(Activity activity) {
        super(activity);
        that = this;
        setCanceledOnTouchOutside(false);

    }

    public static GamDialog create(Activity activity) {
        return new GamDialog(activity);
    }

    public GamDialog withContent(String content) {
        this.content = content;
        initLayout();
        return this;
    }

    @Override
    public void dismiss() {
        // After dismissal, onReShow() must not bring the dialog back.
        shouldReshow = true;
        super.dismiss();
    }

    @Override
    protected void initLayout() {
        // Title wins over content; only when both are empty is the plain GamLayout used and stored
        // as mLayout.
        if(!TextUtils.isEmpty(title)){
            new GamAskLayout(this,superActivity).setEventDesc(title).init(this);
        }else if(!TextUtils.isEmpty(content)){
            new GamAskLayout(this,superActivity).setInviteCode(content).init(this);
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
            // On each finger lift the soft keyboard is hidden and system bars are hidden again,
            // since touching the dialog can bring them back.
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
     * Each with-call builds a layout again, so calling withContent and then withTitle initializes
     * two layouts.
     */
    public GamDialog withTitle(String title) {
        this.title = title;
        initLayout();
        return this;
    }
}
