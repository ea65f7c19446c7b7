// Stand-in for Twitter Kit (com.twitter.sdk.android.core): what its screens (login, tweet composer) do here.
package com.twitter.sdk.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * A screen started for a result finishes at once: its answer reaches the starting Activity's
 * onActivityResult on the main Looper, as a finished screen's would.
 */
public final class StandInScreen {
    private StandInScreen() {
    }

    public static void finish(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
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
}
