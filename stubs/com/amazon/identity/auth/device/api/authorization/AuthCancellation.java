// Stand-in for Login with Amazon (com.amazon.identity.auth.device.api.authorization): a sign-in the user cancelled.
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
    private final String description;

    AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AuthCancellation: " + description;
    }
}
