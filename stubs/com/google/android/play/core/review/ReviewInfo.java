// Stand-in for Play Core in-app review (com.google.android.play.core.review): a granted review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }

    public int describeContents() {
        return 0;
    }
}
