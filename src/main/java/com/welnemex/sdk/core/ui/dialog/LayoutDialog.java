/*
 * Wraps a FloatBallIntegralLayout that is created on first use and destroyed on dismiss.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.layout.FloatBallIntegralLayout;

public class LayoutDialog extends BaseDialog {
    private FloatBallIntegralLayout layout;

    private LayoutDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initLayout() {
        ensureLayout();
    }

    public static LayoutDialog create(Activity activity) {
        return new LayoutDialog(activity);
    }

    public LayoutDialog applyLayout(){
        initLayout();
        return this;
    }

    @Override
    public void dismiss() {
        // A failure while destroying the layout is only printed, so the dialog is still dismissed.
        // Clearing the field makes the next ensureLayout build a fresh layout.
        try {
            if(layout!=null){
                layout.onDestroy();
                layout =null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.dismiss();
    }

    public void ensureLayout() {
        // An existing layout is reused, but init runs on every call.
        if(layout==null){
            layout=new FloatBallIntegralLayout(this, superActivity);
        }
        layout.init(this);
    }
}
