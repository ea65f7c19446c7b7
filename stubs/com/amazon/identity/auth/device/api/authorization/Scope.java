// Stand-in for Login with Amazon (com.amazon.identity.auth.device.api.authorization): what a sign-in asks access to.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
