// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the OAuth token of a signed-in user.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
