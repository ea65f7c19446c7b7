package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.dialog.WebDialog;

/**
 * Full-screen web page: the event page's panel stretched over the whole window, with
 * the close button in its top right corner.
 */
public class DefaultWebLayout extends EventLayout {
    public DefaultWebLayout(WebDialog dialog, Activity act, String url) {
        super(dialog, act, url, false);
    }

    @Override
    protected void initView() {
        // The parent sets up the popup layout first. Everything below overrides it, so it must
        // stay after super.initView().
        super.initView();
        Window window = dialog.getWindow();
        if (window != null) {
            // Without this, the window keeps its popup size and clips the full-size panel.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        View panel = dialog.findViewById(R.id.layout_event_ll);
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        panelParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        panelParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The popup's top margin would otherwise leave a gap above the panel.
        panelParams.topMargin = 0;
        panel.setLayoutParams(panelParams);

        // The rules set for the popup would put the button outside a full-size panel.
        View closeView = dialog.findViewById(R.id.layout_event_close);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
        closeParams.removeRule(RelativeLayout.RIGHT_OF);
        closeParams.removeRule(RelativeLayout.ALIGN_RIGHT);
        closeParams.removeRule(RelativeLayout.ABOVE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeView.setLayoutParams(closeParams);
        // Raised above the panel, which now covers the same corner.
        closeView.bringToFront();
    }
}
