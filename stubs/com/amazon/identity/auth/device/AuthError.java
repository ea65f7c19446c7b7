// Stand-in for Login with Amazon (com.amazon.identity.auth.device): a sign-in error.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
