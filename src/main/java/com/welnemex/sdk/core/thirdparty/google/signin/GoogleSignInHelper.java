/*
 * Signs a user in with Google and hands the resulting ID token to an ISDK.Callback, through either
 * the One Tap identity API or the older GoogleSignInClient screen. Both paths start a system
 * activity, so the host must forward its results to onActivityResult, which picks the path by
 * request code and reports to the callback saved by the last sign-in call. The One Tap client and
 * request are static and reused. A failed One Tap start is retried once through beginOneTapSignIn
 * before an error reaches the callback.
 */
package com.welnemex.sdk.core.thirdparty.google.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.ixbevia.tools.log.BlackLog;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class GoogleSignInHelper {
    private static final String TAG = "GPSignInHelper";

    //共享变量
    private static SignInClient signInClient; //谷歌登录的客户端
    private static BeginSignInRequest signInRequest; //一键登录的参数
    private static GoogleSignInHelper instance;
    /**
     * Holds only the latest caller's callback, so a result for an earlier request that arrives
     * after a new sign-in call goes to the new callback.
     */
    private ISDK.Callback<String> callback;

    private GoogleSignInHelper() {
        //私有化类
    }

    /**
     * Creates the instance lazily, checking again inside the class lock so threads racing on first
     * use get the same instance.
     */
    public static GoogleSignInHelper getInstance() {
        if (instance == null) {
            synchronized (GoogleSignInHelper.class) {
                if (instance == null) {
                    instance = new GoogleSignInHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 获取已登录且未过期的账号，否则返回 null
     */
    public GoogleSignInAccount getSignedInAccount(Context context) {
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        // An expired account counts as no account, so callers fall through to a fresh sign-in.
        if (lastSignedInAccount == null || lastSignedInAccount.isExpired()) {
            return null;
        }
        return lastSignedInAccount;
    }


    /**
     * 登出
     */
    public void signOut(Activity activity) {
        // Builds a new legacy client with the same options used for sign-in; signOut and
        // revokeAccess return tasks that are not awaited, so the cached account may still be
        // present when this returns.
        GoogleSignInClient signInClient = getSignInClient(activity);
        if (signInClient != null) {
            signInClient.signOut();
            signInClient.revokeAccess();
        }
    }

    /**
     * 谷歌账号登录
     */
    public void signIn(Activity activity, ISDK.Callback<String> callback) {
        // The request below is rebuilt on every call with the configured server client id, offers
        // every account on the device rather than only previously authorized ones, and lets One
        // Tap pick a single account without asking.
        this.callback = callback; //保存回调
        //初始化客户端
        if (signInClient == null) {
            // Created once from the first activity and kept static, so later calls and
            // onActivityResult use the same client.
            signInClient = Identity.getSignInClient(activity);
        }

        //初始化配置信息
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(GameConfig.getGoogleClientId())
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
        //begin 方法，其结果将提供给用户 PendingIntent
        signInClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, result -> launchOneTapUiWithRetry(activity, result))//成功调起登录认证
                .addOnFailureListener(activity, e -> onOneTapBeginFailed(activity, e));
    }


    public boolean isSignedIn(Context context) {
        GoogleSignInAccount account = getSignedInAccount(context);
        // Also requires the cached account to carry an Account object, not only a sign-in record.
        return account != null && account.getAccount() != null;
    }

    /**
     * Returns the cached account's token at once when a signed-in account has not expired;
     * otherwise it starts the legacy sign-in screen, whose result comes back with request code
     * ACTION_GOOGLE_API_RC_SIGN_IN.
     */
    public void signInWithLegacyClient(Activity activity, ISDK.Callback<String> callback) {
        GoogleSignInAccount lastAccount = this.getSignedInAccount(activity);
        if (lastAccount != null) {
            // Answers synchronously, so no activity result follows, and the stored callback is
            // left unchanged.
            callback.onSuccess(lastAccount.getIdToken());
            return;
        }
        this.callback = callback;
        Intent intent = getSignInClient(activity).getSignInIntent();
        // This code must match the branch in onActivityResult that reads the legacy result.
        activity.startActivityForResult(intent, StorageConfig.ActivityRequestCodes.ACTION_GOOGLE_API_RC_SIGN_IN);
    }


    /**
     * First launch of the One Tap UI; if the intent sender cannot be started, the begin step runs
     * again through beginOneTapSignIn, whose own failures end in errors rather than another retry.
     */
    private void launchOneTapUiWithRetry(Activity activity, BeginSignInResult result) {
        try {
            // This is the request code for One Tap and must match the second branch in
            // onActivityResult.
            activity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(),
                    StorageConfig.ActivityRequestCodes.ACTION_GOOGLE_API_ONETAP_SIGN_IN, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
            //兜底处理
            beginOneTapSignIn(activity);
        }
    }

    /**
     * Repeats the begin step with a request identical to the one in signIn, but sends success to
     * launchOneTapUi and failure to onOneTapRegisterFailed, so this retry runs at most once per
     * sign-in.
     */
    private void beginOneTapSignIn(Activity activity) {
        if (signInClient == null) {
            signInClient = Identity.getSignInClient(activity);
        }
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(GameConfig.getGoogleClientId())
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();

        signInClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, result -> launchOneTapUi(activity, result))//成功调起登录认证
                .addOnFailureListener(activity, e -> onOneTapRegisterFailed(e));
    }


    /**
     * Asks for an ID token for the configured server client id plus profile, email and id, so the
     * legacy result carries the token that handleGoogleSignInResult passes on.
     */
    private GoogleSignInClient getSignInClient(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameConfig.getGoogleClientId())
                .requestProfile()
                .requestEmail()
                .requestId()
                .build();

        return GoogleSignIn.getClient(activity, gso);
    }


    /**
     * Any begin failure, whatever its cause, is retried once instead of being reported.
     */
    private void onOneTapBeginFailed(Activity activity, Exception e) {
        Log.d(TAG, "one login:" + e.getLocalizedMessage());
        //兜底处理
        beginOneTapSignIn(activity);
    }


    private void launchOneTapUi(Activity activity, BeginSignInResult result) {
        try {
            activity.startIntentSenderForResult(
                    result.getPendingIntent().getIntentSender(), StorageConfig.ActivityRequestCodes.ACTION_GOOGLE_API_ONETAP_SIGN_IN,
                    null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // 无法展示OneTap登录界面！
            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
            // This is already the second attempt, so the caller now receives the unknown One Tap
            // error.
            if (callback != null) {
                callback.onError(SdkError.ERR_GP_ONETAP_LOGIN_UNKNOWN);
            }
        }
    }

    private void onOneTapRegisterFailed(Exception e) {
        Log.d(TAG, " oneTapRegister:" + e.getLocalizedMessage());
        //onSignInFailed_RegisterFirst:注册信息不存在，请先注册！
        if (callback != null) {
            // A second begin failure is always reported as the not-exist error, whatever the
            // exception says.
            callback.onError(SdkError.ERR_GP_ONETAP_LOGIN_NOT_EXIST);
        }
    }

    /**
     * Signs out only the One Tap client; the legacy session is cleared by signOut.
     */
    public void signOutOneTap() {
        if (signInClient != null) {
            signInClient.signOut();
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult rethrows a failed task's ApiException, whose status code becomes the error
            // code given to the callback.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (callback != null) {
                // A successful task with no account still reports success, with an empty token.
                String idToken = "";
                if (account != null) {
                    idToken = account.getIdToken();
                }
                callback.onSuccess(idToken);
            }
        } catch (ApiException e) {
            BlackLog.showLogW(TAG, "signInResult:failed code=" + e.getStatusCode() + " Message:" + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorInfo(e.getStatusCode(), e.getMessage()));
            }
        }
    }

    private void handleOneTapCredential(SignInCredential credential) {
        try {
            String idToken = credential.getGoogleIdToken();
            // An empty or null token is treated as a failure and reported as
            // ERR_GP_ONETAP_LOGIN_FAILE rather than as success without a token.
            if (TextUtils.isEmpty(idToken)) {
                BlackLog.showLogD(TAG, "Got ID token.:" + idToken);
                if (callback != null) {
                    callback.onError(SdkError.ERR_GP_ONETAP_LOGIN_FAILE);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(idToken);
                }
            }
        } catch (Exception e) {
            // Any other exception while reading the credential becomes the unknown One Tap error.
            BlackLog.showLogE(TAG, "Exception-" + "\uff1a" + e.toString());
            if (callback != null) {
                callback.onError(SdkError.ERR_GP_ONETAP_LOGIN_UNKNOWN);
            }
        }
    }

    /**
     * Other request codes are ignored, so the host can forward every result here; resultCode is
     * not read, and failures such as a cancelled dialog surface as an ApiException when the result
     * data is read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == StorageConfig.ActivityRequestCodes.ACTION_GOOGLE_API_RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (requestCode == StorageConfig.ActivityRequestCodes.ACTION_GOOGLE_API_ONETAP_SIGN_IN) {
            //新版本的一键登录回调方法
            try {
                // The One Tap result is read through the static client that One Tap created, so that
                // client is always set once this code has been launched.
                SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
                handleOneTapCredential(credential);
            } catch (ApiException e) {
                BlackLog.showLogE(TAG, "ApiException-" + "\uff1a" + e.toString());
                if (callback != null) {
                    // The identity API's status code and message are passed through unchanged in
                    // the ErrorInfo.
                    callback.onError(new ErrorInfo(e.getStatusCode(), e.getMessage()));
                }
            }
        }
    }


}
