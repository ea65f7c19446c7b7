/*
 * Shows the Play in-app review flow and reports the outcome through an optional callback. On
 * devices below Lollipop it opens the Play Store page instead and reports success with 0.
 * Otherwise it asks for review info, then launches the flow with that info. Success passes the
 * info's describeContents value; a failure at either step calls onError with null.
 */
package com.welnemex.sdk.core.thirdparty.google.review;

import android.app.Activity;
import android.os.Build;

import com.ixbevia.tools.log.BlackLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.frame.ISDK;

public class AccountHelper {

    private static final String LOG_TAG = "ChannelUtils";

    /**
     * The in-app review flow is used only from API level 21, Lollipop, onward.
     */
    private static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void showInAppReview(Activity act, ISDK.Callback<Integer> callback) {
        // The fallback counts as success once the store is opened, since no review result exists
        // on that path.
        if (!isSdkSupported()) {
            OpenUrlControl.openGooglePlayStore(act);
            if (callback != null) {
                callback.onSuccess(0);
            }
            return;
        }

        BlackLog.showLogI(LOG_TAG, "showInAppReviews called~");
        // Both steps below run asynchronously, so this method returns before the callback fires.
        ReviewManager manager = ReviewManagerFactory.create(act);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                BlackLog.showLogD(LOG_TAG, "requestReviewFlow onComplete -> isSuccessful:" + task.isSuccessful());
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // Captured here so the inner listener can pass it back as the success value.
                    int describeContents = reviewInfo.describeContents();
                    BlackLog.showLogD(LOG_TAG, "reviewInfo -> describeContents:" + describeContents);

                    // Launching needs the ReviewInfo from the completed request, so it is nested
                    // in the first listener.
                    Task<Void> flow = manager.launchReviewFlow(act, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            BlackLog.showLogD(LOG_TAG, "launchReviewFlow onComplete -> isSuccessful:" + task.isSuccessful());
                            // The launch task's result is Void, so success says only that the flow
                            // finished, not what the user did.
                            if (task.isSuccessful()) {
                                if (callback != null) callback.onSuccess(describeContents);
                            } else {
                                if (callback != null) callback.onError(null);
                            }
                        }
                    });

                } else {
                    // A failed request never launches the flow and reports onError with null.
                    if (callback != null) callback.onError(null);
                }
            }
        });
    }
}
