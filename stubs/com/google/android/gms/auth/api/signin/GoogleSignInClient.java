// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the legacy sign-in client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.STAND_IN_GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    /** The sign-in screen; the caller starts it and hands its result to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedOut();
        return Tasks.forResult(null);
    }

    /**
     * Only signs out here; Play services also revokes the app's access.
     */
    public Task<Void> revokeAccess() {
        GoogleSignIn.signedOut();
        return Tasks.forResult(null);
    }
}
