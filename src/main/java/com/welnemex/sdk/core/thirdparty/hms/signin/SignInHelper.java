/*
 * A singleton around HMS Account Kit sign-in. init must run first: it builds auth params that
 * request email and ID token and creates the AccountAuthService, and every other method returns
 * silently until it has. signIn tries a silent sign-in. If that fails with an ApiException, it
 * starts the interactive sign-in activity, whose result the host activity must forward to
 * onActivityResult. Both paths end in handleSignInAccount, which passes the ID token to the
 * callback saved by the latest signIn call.
 */
package com.welnemex.sdk.core.thirdparty.hms.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixbevia.tools.log.BlackLog;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class SignInHelper {
    private static final String TAG = "HMSignInHelper";
    /**
     * onActivityResult matches on this code, so it must not clash with the host activity's other
     * request codes.
     */
    private static final int REQUEST_CODE_SIGN_IN = 20001;
    private static SignInHelper instance = null;
    private AccountAuthParams authParams;
    private AccountAuthService authService;
    /**
     * Shared by the silent and interactive paths; a later signIn replaces it, so a pending result
     * goes to the newer callback.
     */
    private ISDK.Callback<String> callback;

    private SignInHelper() {

    }


    /**
     * Creates the single instance lazily on the first call.
     */
    public static SignInHelper getInstance() {
        if (instance == null) {
            synchronized (SignInHelper.class) {
                if (instance == null) {
                    instance = new SignInHelper();
                }
            }
        }

        return instance;
    }


    /**
     * Calling init again replaces the params and service, and later calls use the new ones.
     */
    public void init(Activity activity) {
        authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setEmail()
                .setIdToken()
                .createParams();
        authService = AccountAuthManager.getService(activity, authParams);
    }

    /**
     * The outcome is only logged; the caller is not notified.
     */
    public void signOut(Activity activity) {
        if (authService == null) {
            return;
        }
        Task<Void> signOutTask = authService.signOut();
        signOutTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "signOut Success");
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.i(TAG, "signOut fail");
                    }
                });
    }

    /**
     * Tries a silent sign-in first and falls back to the interactive sign-in screen.
     */
    public void signIn(final Activity activity, ISDK.Callback<String> callback) {

        // Before init, the method returns without ever calling the callback.
        if (authService == null) {
            return;
        }
        this.callback = callback;
        Task<AuthAccount> task = authService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                handleSignInAccount(authAccount);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BlackLog.showLogI(TAG, "onActivitResult of sigInInIntent, request code: " + e.toString());
                // Only an ApiException leads to the interactive screen; any other exception is
                // reported as ERR_LOGIN_HMS_FAILE with the exception text.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    Intent signInIntent = authService.getSignInIntent();
                    // Asks the sign-in screen to open in full screen.
                    signInIntent.putExtra("intent.extra.isfullscreen", true);
                    // The result returns to the activity's onActivityResult, which must call this
                    // class's onActivityResult for sign-in to finish.
                    activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
                } else {
                    if (SignInHelper.this.callback != null) {
                        SignInHelper.this.callback.onError(new ErrorInfo(SdkError.ERR_LOGIN_HMS_FAILE.getState(), e.toString()));
                    }
                }
            }
        });

    }

    /**
     * Revokes the app's authorization; like signOut, the result is only logged.
     */
    public void cancelAuthorization() {
        if (authService == null) {
            return;
        }
        Task<Void> task = authService.cancelAuthorization();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "cancelAuthorization success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BlackLog.showLogI(TAG, "cancelAuthorization failure:" + e.getClass().getSimpleName());
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so a host can forward all of its
        // results here.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            BlackLog.showLogI(TAG, "onActivitResult of sigInInIntent, request code: " + REQUEST_CODE_SIGN_IN);
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                // The sign-in is successful, and the user's ID information is obtained.
                AuthAccount authAccount = authAccountTask.getResult();
                handleSignInAccount(authAccount);
                BlackLog.showLogI(TAG, "onActivitResult of sigInInIntent, request code: " + REQUEST_CODE_SIGN_IN);
            } else {
                // The sign-in failed.
                ApiException apiException = (ApiException) authAccountTask.getException();

                BlackLog.showLogE(TAG, "sign in failed : " + apiException.getStatusCode() + "   messgae:" + apiException.getMessage());
                if (callback != null) {
                    callback.onError(new ErrorInfo(apiException.getStatusCode(), apiException.getMessage()));
                }
            }
        }
    }

    private void handleSignInAccount(AuthAccount authAccount) {
        // Only whether an ID token exists is logged; its value is masked.
        BlackLog.showLogI(TAG, "code:" + (authAccount.getIdToken() == null ? "null" : "***"));
        // The ID token, not an access token, is what the callback receives, and it is passed on
        // even if null.
        String accessToken = authAccount.getIdToken();
        if (callback != null) {
            callback.onSuccess(accessToken);
        }
    }

}
