package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.ui.dialog.ExitGameDialog;
import com.welnemex.sdk.frame.ISDK;

public class ExitGameControl {
    private static final String TAG = "ExitGameControl";

    /**
     * The exit dialog reports cancel, exit or return to the callback.
     */
    public static void exitGameDialogPopUp(Activity act, ISDK.ExitGameCallback callback) {
        BlackLog.showLogD(TAG, "exitGameDialogPopUp");
        // Each call builds a new dialog; the user's choice reaches the callback from the dialog,
        // not from here.
        ExitGameDialog.create(act).withCallback(callback).show();
    }
}
