// Stand-in for Huawei HMS (com.huawei.hms.support.api.client): a status code, and the screen that resolves it.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * A status with a resolution stands for a store screen. Here the screen answers at once:
 * startResolutionForResult hands {@code resolutionResult} (result code in its int extra
 * "resultCode") to the Activity's onActivityResult on the main Looper, as the screen would.
 */
public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolutionResult;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public Status(int statusCode, String statusMessage, Intent resolutionResult) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolutionResult = resolutionResult;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return resolutionResult != null;
    }

    /**
     * No screen is shown in this stub: onActivityResult gets the stored answer directly, unlike
     * HMS, which starts the resolution's screen.
     */
    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (resolutionResult == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        final Intent data = new Intent(resolutionResult);
        final int resultCode = data.getIntExtra("resultCode", Activity.RESULT_CANCELED);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
