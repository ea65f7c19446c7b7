// Stand-in for the Play Install Referrer library (com.android.installreferrer.commons): the class Adjust's wrapper checks for.
package com.android.installreferrer.commons;

public final class InstallReferrerCommons {
    private InstallReferrerCommons() {
    }
}
