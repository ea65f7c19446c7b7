// Stand-in for the Facebook SDK (com.facebook.share.widget): the share-to-feed dialog. Its answer comes on the main Looper (cancelled unless a test set a post id).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // callbackManager is ignored; the SDK registers the callback with it.
        this.callback = callback;
    }

    public void show(ShareContent content) {
        StandInShareSheet.show(content, callback);
    }

    /** Tests only: the next share (feed or Messenger) is posted with this post id; without it the user cancels. Used once. */
    public static void setTestPostId(String postId) {
        StandInShareSheet.testPostId = postId;
    }

    /** Tests only: every content shown in a share or Messenger dialog so far, oldest first. */
    public static List<ShareContent> getShownContents() {
        synchronized (StandInShareSheet.shown) {
            return new ArrayList<>(StandInShareSheet.shown);
        }
    }
}
