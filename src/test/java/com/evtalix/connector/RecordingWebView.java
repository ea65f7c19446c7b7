package com.evtalix.connector;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps every URL loaded into any WebView, so the page's side of the bridge can be read back. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Shared by every WebView for the whole run; a reader keeps its own index of how far it has
     * read, as StartApp does with loaded.
     */
    public static final List<String> LOADED = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        LOADED.add(url);
        super.loadUrl(url);
    }
}
