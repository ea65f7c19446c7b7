// Stand-in for Google Identity One Tap (com.google.android.gms.auth.api.identity): hands out the One Tap client.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One Tap offers its screen (a PendingIntent the caller starts for a result). Whatever result the
 * host hands back reads as cancelled by the user unless a test set the device's Google account
 * (GoogleSignIn.setTestAccount); then its id token is the credential.
 */
public final class Identity {
    static final String ACTION_ONE_TAP = "com.google.android.gms.auth.api.identity.STAND_IN_ONE_TAP";
    static final int CANCELED = 16;

    private Identity() {
    }

    public static SignInClient getSignInClient(final Activity activity) {
        return new SignInClient() {
            @Override
            public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
                Intent screen = new Intent(ACTION_ONE_TAP).setPackage(activity.getPackageName());
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, screen, PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forResult(new BeginSignInResult(pendingIntent));
            }

            @Override
            public Task<Void> signOut() {
                return Tasks.forResult(null);
            }

            @Override
            public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
                // The intent is ignored, unlike Play services, which reads the credential from it.
                String idToken = GoogleSignIn.testIdToken();
                if (idToken == null) {
                    throw new ApiException(CANCELED, "sign in cancelled by the user");
                }
                return new SignInCredential(idToken);
            }
        };
    }
}
