// Stand-in for the Facebook SDK (com.facebook.applinks): the AppLinks class the SDK checks for, to know the library is present.
package com.facebook.applinks;

public final class AppLinks {
    private AppLinks() {
    }
}
