// Stand-in for Google Play services (com.google.android.gms.auth): the GoogleAuthUtil class the SDK checks for, to know Play services are present.
package com.google.android.gms.auth;

public class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }
}
