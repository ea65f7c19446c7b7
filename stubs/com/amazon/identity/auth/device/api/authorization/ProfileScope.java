// Stand-in for Login with Amazon (com.amazon.identity.auth.device.api.authorization): the profile scopes.
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope implements Scope {
    private final String name;

    private ProfileScope(String name) {
        this.name = name;
    }

    public static Scope profile() {
        return new ProfileScope("profile");
    }

    public static Scope userId() {
        return new ProfileScope("profile:user_id");
    }

    @Override
    public String getName() {
        return name;
    }
}
