// Stand-in for the Facebook SDK (com.facebook.messenger): the Messenger class the SDK checks for, to know the library is present.
package com.facebook.messenger;

public final class Messenger {
    private Messenger() {
    }
}
