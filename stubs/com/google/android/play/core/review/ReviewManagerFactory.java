// Stand-in for Play Core in-app review (com.google.android.play.core.review): hands out the review manager. The flow always completes, as Play's does, whether or not the user rates; each launch is counted for tests.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public final class ReviewManagerFactory {
    private static final AtomicInteger launched = new AtomicInteger();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launched.incrementAndGet();
                // No review screen shows here; Play may show one or none.
                return Tasks.forResult(null);
            }
        };
    }

    /** Tests only: how many review flows were launched. */
    public static int getTestLaunchCount() {
        return launched.get();
    }
}
