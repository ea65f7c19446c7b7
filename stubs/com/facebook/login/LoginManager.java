// Stand-in for the Facebook SDK (com.facebook.login): Facebook login. The user cancels unless a test set an account; the callback runs on the main Looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile AccessToken testAccount;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * callbackManager unused, unlike the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Permissions ignored; no login screen opens, unlike the SDK.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken account = testAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account != null) {
                AccessToken.setCurrentAccessToken(account);
            }
            if (target == null) {
                return;
            }
            if (account == null) {
                target.onCancel();
            } else {
                target.onSuccess(new LoginResult(account));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Tests only: the account a login signs in; null for none (the user cancels). */
    public static void setTestAccount(AccessToken accessToken) {
        testAccount = accessToken;
    }
}
