// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): Google sign-in. The sign-in screen answers cancelled unless a test set an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The device's Google account is the one a test set (none by default). Whatever result the host
 * hands back from the sign-in screen reads as cancelled by the user unless such an account
 * exists; then that account is signed in.
 */
public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount testAccount;
    private static volatile boolean signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn ? testAccount : null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored; Play services reads the account from it.
        GoogleSignInAccount account = testAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled by the user"));
        }
        signedIn = true;
        return Tasks.forResult(account);
    }

    static void signedOut() {
        signedIn = false;
    }

    /** The id token of the device's account, or null when there is none (for One Tap). */
    public static String testIdToken() {
        GoogleSignInAccount account = testAccount;
        return account == null ? null : account.getIdToken();
    }

    /** Tests only: the device's Google account, already signed in to the app; null for none. */
    public static void setTestAccount(String email, String idToken) {
        testAccount = email == null ? null : new GoogleSignInAccount(email, idToken);
        signedIn = email != null;
    }
}
