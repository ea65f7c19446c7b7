// Stand-in for Login with Amazon (com.amazon.identity.auth.device.api.workflow): ties sign-in listeners to an Activity.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.ArrayList;
import java.util.List;

public final class RequestContext {
    private final List<AuthorizeListener> listeners = new ArrayList<>();

    private RequestContext() {
    }

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    /** Answers are delivered as soon as they exist, so there is nothing left to deliver here. */
    public void onResume() {
    }

    /** The registered sign-in listeners (for AuthorizationManager). */
    public List<AuthorizeListener> authorizeListeners() {
        return new ArrayList<>(listeners);
    }
}
