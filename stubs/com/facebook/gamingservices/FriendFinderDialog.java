// Stand-in for the Facebook SDK (com.facebook.gamingservices): the gaming friend finder. The user closes it: the callback gets onCancel on the main Looper.
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class FriendFinderDialog {
    private FacebookCallback<Result> callback;

    public FriendFinderDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // callbackManager unused, unlike the SDK.
        this.callback = callback;
    }

    public void show() {
        final FacebookCallback<Result> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(target::onCancel);
        }
    }

    public static final class Result {
        private Result() {
        }
    }
}
