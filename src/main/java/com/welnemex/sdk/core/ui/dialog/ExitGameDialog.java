/*
 * Shows the exit-game prompt and turns each way of leaving it into a callback event followed by
 * dismissal. Instances come only from create(). withCallback stores the callback first and then
 * builds the ExitGameLayout, so the callback is in place before the layout exists. A back press
 * and a hide while visible both count as a cancel.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.layout.ExitGameLayout;
import com.welnemex.sdk.frame.ISDK;

public class ExitGameDialog extends BaseDialog {

    private ISDK.ExitGameCallback exitCallback;

    private ExitGameDialog(Activity activity) {
        super(activity);
        that = this;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initLayout() {
        showExitLayout();
    }

    public static ExitGameDialog create(Activity activity) {
        return new ExitGameDialog(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is reported to the callback as a cancel, the same as a call to cancelExit.
        cancelExit();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Only a visible dialog reports onCancel here; hiding one that is already hidden does
        // nothing more.
        if (this.isShowing()) {
            cancelExit();
        }
    }

    public ExitGameDialog withCallback(ISDK.ExitGameCallback callback) {
        this.exitCallback = callback;
        initLayout();
        return this;
    }

    public void cancelExit() {
        // A null callback is allowed; the dialog is still dismissed.
        if (exitCallback != null) {
            exitCallback.onCancel();
        }
        dismiss();
    }

    public void exitGame() {
        if (exitCallback != null) {
            exitCallback.onExitGame();
        }
        dismiss();
    }

    public void returnToGame(boolean isFloatShow) {
        if (exitCallback != null) {
            exitCallback.onReturnGame(isFloatShow);
        }
        dismiss();
    }

    public void showExitLayout() {
        new ExitGameLayout(this, superActivity).init(this);
    }
}
