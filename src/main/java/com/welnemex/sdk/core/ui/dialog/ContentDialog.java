/*
 * Shows the user center in a dialog that stays open on outside touches; showDialog runs
 * initLayout, which creates the user center layout once and re-inits it on every call.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.layout.UserCenterLayout;

public class ContentDialog extends BaseDialog {
    private UserCenterLayout contentLayout;

    private ContentDialog(Activity context) {
        super(context);
        that = this;
        setCanceledOnTouchOutside(false);
    }

    public static ContentDialog create(Activity context) {
        return new ContentDialog(context);
    }

    public ContentDialog showDialog() {
        initLayout();
        return this;
    }

    @Override
    protected void initLayout() {
        initContent();
    }

    /**
     * Reuses the cached layout, so calling showDialog again refreshes the same layout object.
     */
    public void initContent() {
        if (contentLayout == null) {
            contentLayout = new UserCenterLayout(this, superActivity);
        }
        contentLayout.init(this);
    }
}
