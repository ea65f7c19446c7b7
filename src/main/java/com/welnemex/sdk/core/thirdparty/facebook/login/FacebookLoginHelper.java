/*
 * Keeps one CallbackManager, registered once with LoginManager when the singleton is built.
 * startLogin saves the caller's callback and opens the login screen. The host must pass its
 * activity results to onActivityResult so the manager can deliver the outcome, which the
 * registered callback then forwards to the saved caller. isLogin and quickLogin answer only from
 * the current access token, with no login screen.
 */
package com.welnemex.sdk.core.thirdparty.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Arrays;

/**
 * Facebook login through the LoginManager. FacebookApi does the gating. Success values are the
 * access-token string.
 */
public class FacebookLoginHelper {

    private static final String TAG = "FBLoginHelper";

    private static FacebookLoginHelper instance;

    private final CallbackManager callbackManager;
    /**
     * Holds the callback of the latest startLogin and is never cleared, so a second login before
     * the first ends replaces the first caller.
     */
    private ISDK.Callback<String> loginCallback;

    private FacebookLoginHelper() {
        callbackManager = CallbackManager.Factory.create();
        // The registration lives in the constructor, so it happens once for the single instance.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                BlackLog.showLogD(TAG, "login onSuccess");
                if (loginCallback != null) {
                    loginCallback.onSuccess(loginResult.getAccessToken().getToken());
                }
            }

            @Override
            public void onCancel() {
                BlackLog.showLogW(TAG, "login onCancel");
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                BlackLog.showLogE(TAG, "login onError -> " + error);
                if (loginCallback != null) {
                    // Failures always carry code 0 and the exception's text as the message.
                    loginCallback.onError(new ErrorInfo(0, String.valueOf(error)));
                }
            }
        });
    }

    public static FacebookLoginHelper getInstance() {
        if (instance == null) {
            synchronized (FacebookLoginHelper.class) {
                if (instance == null) {
                    instance = new FacebookLoginHelper();
                }
            }
        }
        return instance;
    }

    public boolean isLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing token and an expired one both count as logged out.
        return accessToken != null && !accessToken.isExpired();
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The callback manager keeps only its own request codes and ignores the rest.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers from the current access token only; without a valid one it is an error.
     */
    public void quickLogin(ISDK.Callback<String> callback) {
        // A null callback returns before the token is read.
        if (callback == null) {
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            callback.onSuccess(accessToken.getToken());
        } else {
            callback.onError(SdkError.ERR_FB_LOGIN_AUTHORIZED);
        }
    }

    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        // The callback is set before the screen opens, because the result arrives later through
        // onActivityResult.
        loginCallback = callback;
        // Only the "public_profile" read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
}
