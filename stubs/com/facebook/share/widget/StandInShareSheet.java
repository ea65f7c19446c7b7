// Stand-in for the Facebook SDK (com.facebook.share.widget): what both share dialogs do here: the user closes the sheet unless a test set a post id.
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

final class StandInShareSheet {
    static volatile String testPostId;
    static final List<ShareContent> shown = new ArrayList<>();

    private StandInShareSheet() {
    }

    static void show(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        final String postId = testPostId;
        testPostId = null;
        synchronized (shown) {
            shown.add(content);
        }
        if (callback == null) {
            return;
        }
        // No sheet is shown here, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (postId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Sharer.Result(postId));
            }
        });
    }
}
