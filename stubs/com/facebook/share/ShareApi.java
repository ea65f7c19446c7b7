// Stand-in for the Facebook SDK (com.facebook.share): the ShareApi class the SDK checks for, to know the library is present.
package com.facebook.share;

public final class ShareApi {
    private ShareApi() {
    }
}
