// Stand-in for the Facebook SDK (com.facebook.all): the All class the SDK checks for, to know the library is present.
package com.facebook.all;

public final class All {
    private All() {
    }
}
