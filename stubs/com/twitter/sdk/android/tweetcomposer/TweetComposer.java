// Stand-in for Twitter Kit's tweet composer (com.twitter.sdk.android.tweetcomposer): the composer screen. The user closes it without tweeting unless a test set a tweet id.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.StandInScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * show starts the composer for a result (see StandInScreen): RESULT_OK with the tweet's id in
 * EXTRA_TWEET_ID, or RESULT_CANCELED.
 */
public class TweetComposer {
    public static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";

    private static volatile Long testTweetId;
    private static final List<Intent> shown = new ArrayList<>();

    public static class Builder {
        private final Activity activity;
        private String text = "";
        private Uri image;
        private String[] hashtags = new String[0];

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder text(String text) {
            // Null becomes empty text here, whereas Twitter Kit's builder throws
            // IllegalArgumentException for a null text.
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            this.hashtags = hashtags == null ? new String[0] : hashtags;
            return this;
        }

        /** The composer's draft: the text, then the hashtags, space-separated; and the image. */
        private Intent draft() {
            StringBuilder draft = new StringBuilder(text);
            for (String tag : hashtags) {
                if (tag != null && !tag.isEmpty()) {
                    draft.append(draft.length() > 0 ? " " : "").append(tag);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, draft.toString());
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            return intent;
        }

        public void show(int requestCode) {
            Long tweetId = testTweetId;
            testTweetId = null;
            synchronized (shown) {
                shown.add(draft());
            }
            Intent data = new Intent();
            if (tweetId != null) {
                data.putExtra(EXTRA_TWEET_ID, tweetId.longValue());
            }
            StandInScreen.finish(activity, requestCode, tweetId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
    }

    /** Tests only: the next tweet is posted with this id; without it the user closes the composer. Used once. */
    public static void setTestTweetId(long tweetId) {
        testTweetId = tweetId;
    }

    /** Tests only: every draft shown in the composer so far, oldest first. */
    public static List<Intent> getShownDrafts() {
        synchronized (shown) {
            return new ArrayList<>(shown);
        }
    }
}
