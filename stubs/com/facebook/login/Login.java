// Stand-in for the Facebook SDK (com.facebook.login): the Login class the SDK checks for, to know the library is present.
package com.facebook.login;

public final class Login {
    private Login() {
    }
}
