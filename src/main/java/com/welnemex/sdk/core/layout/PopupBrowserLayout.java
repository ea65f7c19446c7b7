package com.welnemex.sdk.core.layout;

import android.app.Activity;

import com.welnemex.sdk.core.ui.dialog.WebDialog;

/**
 * In-app browser popup: the event page's panel with the link loaded as given.
 */
public class PopupBrowserLayout extends EventLayout {

    public PopupBrowserLayout(WebDialog dialog, Activity act, String url) {
        // Unlike DefaultWebLayout, it keeps the panel layout EventLayout gives it.
        super(dialog, act, url, false);
    }
}
