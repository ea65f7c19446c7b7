// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity): Twitter login. The user cancels unless a test set an account.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.StandInScreen;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * authorize starts the login screen for a result (see StandInScreen); the app hands the result to
 * onActivityResult, which answers the callback and keeps the session in TwitterCore's manager.
 */
public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private static final String EXTRA_TOKEN = "_stand_in_twitter_token";
    private static volatile String testToken;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A second authorize replaces the waiting callback here; Twitter Kit instead fails a new
        // login while one is still in progress.
        pending = callback;
        String token = testToken;
        Intent data = new Intent();
        if (token != null) {
            data.putExtra(EXTRA_TOKEN, token);
        }
        StandInScreen.finish(activity, REQUEST_CODE, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Results of other request codes, or with no login waiting, are left alone. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    /** Tests only: the account that signs in, by its OAuth token; null for none (the user cancels). */
    public static void setTestAccount(String token) {
        testToken = token;
    }
}
