// Stand-in for Google Play services (com.google.android.gms.common): Play services availability and its error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A plain dialog naming the problem; null for a code that needs none. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                message = "Google Play services are missing.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "Google Play services must be updated.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "Google Play services are disabled.";
                break;
            default:
                return null;
        }
        // requestCode is ignored and the dialog has no button; the Play services dialog offers to
        // install, update or enable them and starts that step for a result with requestCode.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
