/*
 * Links the SDK to Twitter Kit for login, quick login, logout and tweets. Results carrying the
 * composer's request code go to the single stored tweetCallback. All other results go to the
 * TwitterAuthClient created by the first startLogin. Login answers with the session's OAuth token,
 * and quick login reads the active session without any UI. Each entry point checks that the
 * Twitter Kit classes are present first.
 */
package com.welnemex.sdk.core.thirdparty.twitter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixbevia.tools.log.BlackLog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton for Twitter login and tweets through Twitter Kit. While the game's web-login switch
 * for Twitter is on, login runs through the web login instead. Login and the tweet composer answer
 * through the Activity's onActivityResult, which Core passes here.
 */
public class TwitterApi extends BaseThirdPartyApi {

    private static final String TAG = "TwitterApi";
    /**
     * onActivityResult uses this code to tell composer results from login results.
     */
    private static final int REQUEST_CODE_TWEET = 7106;

    private static TwitterApi instance;

    /**
     * Created by the first startLogin and kept so that onActivityResult can pass results to it;
     * until then those results are dropped.
     */
    private TwitterAuthClient authClient;
    /**
     * Callback of the composer still open; it is cleared when its result arrives.
     */
    private ISDK.Callback<String> tweetCallback;

    private TwitterApi() {
    }

    public static TwitterApi getInstance() {
        if (instance == null) {
            synchronized (TwitterApi.class) {
                if (instance == null) {
                    instance = new TwitterApi();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        super.init();
    }

    /**
     * Core passes every result here; only the login's and the composer's are taken.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // The callback is cleared before it runs, so one result answers it exactly once.
        if (requestCode == REQUEST_CODE_TWEET && tweetCallback != null) {
            ISDK.Callback<String> callback = tweetCallback;
            tweetCallback = null;
            BlackLog.showLogD(TAG, "composeTweets -> resultCode:" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK whose intent holds the tweet id gives that id as a string; a null
                // intent or a missing extra gives "0".
                callback.onSuccess(String.valueOf(data != null ? data.getLongExtra(TweetComposer.EXTRA_TWEET_ID, 0) : 0));
            } else {
                // Any result code other than RESULT_OK is reported as a cancel.
                callback.onCancel();
            }
            return;
        }
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The bitmap is written to the cache folder and tweeted as that file.
     */
    public void composeTweets(Activity activity, String text, Bitmap image, String[] hashtags, boolean isDarkTheme, ISDK.Callback<String> callback) {
        File file = null;
        // A null image or a null Activity leaves the file null, and the call goes on as a
        // text-only tweet.
        if (image != null && activity != null) {
            // The fixed name means each call overwrites the image of the one before.
            file = new File(activity.getCacheDir(), "tweet_image.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                BlackLog.showLogE(TAG, "composeTweets(Bitmap) -> " + e);
                // A write failure is reported with the share-type error's state and the exception
                // text as the message.
                if (callback != null) callback.onError(new ErrorInfo(SdkError.ERR_TW_SHARE_TYPE_UNSUPPORT.getState(), e.toString()));
                return;
            }
        }
        composeTweets(activity, text, file, hashtags, isDarkTheme, callback);
    }

    /**
     * A null file makes a text-only tweet. The composer has no dark theme, so isDarkTheme is only
     * logged.
     */
    public void composeTweets(Activity activity, String text, File image, String[] hashtags, boolean isDarkTheme, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_TW_MISS_FRAME);
            return;
        }
        BlackLog.showLogD(TAG, "composeTweets -> image:" + image + " isDarkTheme:" + isDarkTheme);
        // A composer that has not answered yet counts as closed.
        if (tweetCallback != null) {
            tweetCallback.onCancel();
        }
        tweetCallback = callback;
        // The composer opens with REQUEST_CODE_TWEET so onActivityResult can match its result.
        new TweetComposer.Builder(activity)
                .text(text)
                .image(image != null ? Uri.fromFile(image) : null)
                .hashtags(hashtags)
                .show(REQUEST_CODE_TWEET);
    }

    /**
     * Success gives the session's OAuth token.
     */
    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        if (GameConfig.getLoginTwitterWebControl()) {
            WebLoginControl.startLogin(activity, "twitter", TAG, callback);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_TW_MISS_FRAME);
            return;
        }
        // The client is reused across logins, and onActivityResult passes results to it.
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                BlackLog.showLogD(TAG, "startLogin -> success");
                // The callback gets the token string, not the session's secret.
                if (callback != null) callback.onSuccess(result.data.getAuthToken().token);
            }

            // Twitter Kit reports a closed login screen as a failure too.
            @Override
            public void failure(TwitterException exception) {
                BlackLog.showLogW(TAG, "startLogin -> " + exception.getMessage());
                if (callback != null) callback.onCancel();
            }
        });
    }

    /**
     * Answers from the active session only; without one it is an error.
     */
    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        if (GameConfig.getLoginTwitterWebControl()) {
            WebLoginControl.quickLogin(activity, "twitter", callback);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_TW_MISS_FRAME);
            return;
        }
        if (callback == null) {
            return;
        }
        // Reads the session Twitter Kit keeps; logOut clears it.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            callback.onSuccess(session.getAuthToken().token);
        } else {
            callback.onError(new ErrorInfo(-1025, "No Twitter session"));
        }
    }

    public void logOut(Context context) {
        if (GameConfig.getLoginTwitterWebControl()) {
            WebLoginControl.logOut(context, "twitter");
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Only the active session kept on the device is cleared.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            // The classes argument is ignored. Both classes must load, so a build without the
            // composer also fails the check for login.
            return super.isClassRun(st, TwitterAuthClient.class, TweetComposer.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }
}
