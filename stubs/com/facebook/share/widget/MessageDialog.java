// Stand-in for the Facebook SDK (com.facebook.share.widget): the share-to-Messenger dialog. Its answer comes on the main Looper (cancelled unless a test set a post id).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class MessageDialog {
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // callbackManager unused, unlike the SDK.
        this.callback = callback;
    }

    public void show(ShareContent content) {
        StandInShareSheet.show(content, callback);
    }
}
