// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Asks for nothing here, unlike Play services, whose DEFAULT_SIGN_IN already requests the user
     * id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false, false);

    final String serverClientId;
    final boolean profile;
    final boolean email;
    final boolean id;

    private GoogleSignInOptions(String serverClientId, boolean profile, boolean email, boolean id) {
        this.serverClientId = serverClientId;
        this.profile = profile;
        this.email = email;
        this.id = id;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean profile;
        private boolean email;
        private boolean id;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.profile = options.profile;
            this.email = options.email;
            this.id = options.id;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, profile, email, id);
        }
    }
}
