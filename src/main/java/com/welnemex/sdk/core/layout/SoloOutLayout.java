/*
 * Shows a tip dialog whose title and message come from the SoloOutInfo singleton, worded for login
 * or for payment depending on the mode passed in. In login mode the close button is hidden, and
 * confirm either opens the info's jump URL or, when that URL is empty, shows a toast asking the
 * user to exit. In any other mode, confirm and close both just dismiss the dialog.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.SoloOutControl;
import com.welnemex.sdk.core.data.info.SoloOutInfo;
import com.welnemex.sdk.core.ui.dialog.TipDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class SoloOutLayout extends BaseLayout {
    private TipDialog dialog;
    private SoloOutInfo info;
    private TextView titleView, tipView, confirmView;
    private ImageView closeButton;
    /**
     * Compared only against SoloOutControl.LOGIN_SOLOOUT_TIP; any other value takes the payment
     * branch.
     */
    private int mode;

    public SoloOutLayout(TipDialog dialog, Activity gameAct, int mode) {
        super(gameAct);
        this.dialog = dialog;
        this.mode = mode;
        info = SoloOutInfo.getInstance();
    }

    @Override
    protected void initView() {
        // The content must be set before the findViewById calls, or they find nothing.
        dialog.setContentView(R.layout.vsdk_layout_soloout);
        titleView = dialog.findViewById(R.id.layout_soloout_title_tv);
        tipView = dialog.findViewById(R.id.layout_soloout_tip_text_tv);
        confirmView = dialog.findViewById(R.id.layout_soloout_confirm_tv);
        closeButton = dialog.findViewById(R.id.layout_soloout_close_iv);
        if (mode == SoloOutControl.LOGIN_SOLOOUT_TIP) {
            tipView.setText(info.getLoginTip());
            titleView.setText(info.getLoginTitle());
            closeButton.setVisibility(View.GONE);
        } else {
            tipView.setText(info.getPayTip());
            titleView.setText(info.getPayTitle());
            closeButton.setVisibility(View.VISIBLE);
        }
        confirmView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == confirmView) {
            if (mode == SoloOutControl.LOGIN_SOLOOUT_TIP) {
                // In login mode confirm never dismisses the dialog, and with the close button
                // hidden there is no way out of it from this layout.
                if (TextUtils.isEmpty(info.getJumpUrl())) {
                    CustomLog.Toast(mCtx, "please exit game!");
                } else {
                    OpenUrlControl.openLinks(dialog.getContext(), info.getJumpUrl());
                }
            } else {
                dialog.dismiss();
            }
        } else if (view == closeButton) {
            dialog.dismiss();
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    public void onPresentSuccess(int tag, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int tag, ErrorInfo errorInfo) {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }
}
