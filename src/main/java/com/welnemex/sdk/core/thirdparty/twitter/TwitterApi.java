package com.welnemex.sdk.core.thirdparty.twitter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;

/**
 * Singleton for Twitter login and tweets. No Twitter library is built into this SDK, so login
 * runs only through the web login, when the game's web-login switch for Twitter is on, and tweets
 * cannot be composed.
 */
public class TwitterApi extends BaseThirdPartyApi {

    private static final String TAG = "TwitterApi";

    private static TwitterApi instance;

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
     * Core passes every result here; none of them is Twitter's, as no Twitter screen is started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void composeTweets(Activity activity, String text, Bitmap image, String[] hashtags, boolean isDarkTheme, ISDK.Callback<String> callback) {
        BlackLog.showLogW(TAG, "composeTweets(Bitmap) -> no Twitter library");
        if (callback != null) callback.onError(SdkError.ERR_TW_MISS_FRAME);
    }

    public void composeTweets(Activity activity, String text, File image, String[] hashtags, boolean isDarkTheme, ISDK.Callback<String> callback) {
        BlackLog.showLogW(TAG, "composeTweets(File) -> no Twitter library");
        if (callback != null) callback.onError(SdkError.ERR_TW_MISS_FRAME);
    }

    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_TW_MISS_FRAME);
            return;
        }
        WebLoginControl.startLogin(activity, "twitter", TAG, callback);
    }

    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) callback.onError(SdkError.ERR_TW_MISS_FRAME);
            return;
        }
        WebLoginControl.quickLogin(activity, "twitter", callback);
    }

    public void logOut(Context context) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        WebLoginControl.logOut(context, "twitter");
    }

    /**
     * True only while the Twitter web login is switched on, since that is the only way Twitter
     * runs. ShareLayout shows the tweet button on the same answer.
     */
    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            if (!GameConfig.getLoginTwitterWebControl()) {
                BlackLog.showLogE(TAG, "isClassRun -> TwitterApi.getInstance()." + st.getMethodName() + "()");
                return false;
            }
            return super.isClassRun(st, classes);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }
}
