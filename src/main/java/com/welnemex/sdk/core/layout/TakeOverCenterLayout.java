/*
 * Takeover menu screen shown inside an `AccountDialog`, with rows for account linking, the
 * takeover code, the terms of service and data import. Each row's click hands off to the dialog or
 * to `TakeOverControl`; back and close both just dismiss the dialog. Whether the linking row
 * appears depends on the login platform flags in `TempState`.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.TakeOverControl;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class TakeOverCenterLayout extends BaseLayout {

    /**
     * Hosts this screen and provides navigation (`showConnect`, `showImport`, the terms dialog)
     * and the stored connection state.
     */
    private final AccountDialog dialog;

    ImageView backIv;
    ImageView closeIv;
    LinearLayout connectLayout;
    LinearLayout takeOverLayout;
    LinearLayout termLayout;
    LinearLayout replaceLayout;

    public TakeOverCenterLayout(AccountDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_user_takeovercenter);
        backIv = dialog.findViewById(R.id.layout_user_takeovercenter_back_iv);
        backIv.setOnClickListener(this);
        backIv.setOnTouchListener(this);
        closeIv = dialog.findViewById(R.id.layout_user_takeovercenter_close_iv);
        closeIv.setOnClickListener(this);

        connectLayout = dialog.findViewById(R.id.layout_user_takeovercenter_connect_ll);
        // The connect entry is only offered when at least one third-party login is enabled
        if (TempState.LoginPlatformsWithGuest.FACEBOOK || TempState.LoginPlatformsWithGuest.GOOGLE
                || TempState.LoginPlatformsWithGuest.TWITTER || TempState.LoginPlatformsWithGuest.NAVER
                || TempState.LoginPlatformsWithGuest.WECHAT || TempState.LoginPlatformsWithGuest.AMAZON) {
            connectLayout.setOnClickListener(this);
            connectLayout.setOnTouchListener(this);
        } else {
            // Hidden rows get no listener, so they cannot raise a click.
            connectLayout.setVisibility(View.GONE);
        }

        takeOverLayout = dialog.findViewById(R.id.layout_user_takeovercenter_takeover_ll);
        termLayout = dialog.findViewById(R.id.layout_user_takeovercenter_term_ll);
        replaceLayout = dialog.findViewById(R.id.layout_user_takeovercenter_replace_ll);

        takeOverLayout.setOnClickListener(this);
        takeOverLayout.setOnTouchListener(this);
        termLayout.setOnClickListener(this);
        termLayout.setOnTouchListener(this);
        replaceLayout.setOnClickListener(this);
        replaceLayout.setOnTouchListener(this);
        restoreState();
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(final View v) {
        if (backIv == v) {
            dialog.dismiss();
        } else if (closeIv == v) {
            dialog.dismiss();
        } else if (connectLayout == v) {
            dialog.showConnect();
        } else if (takeOverLayout == v) {
            // With no stored takeover name, the register popup opens; otherwise the show popup
            // opens with that name.
            String userAlias = dialog.connectionState.getTakeOverUserName();
            if (TextUtils.isEmpty(userAlias)) {
                TakeOverControl.registerTakeOverAccountPopUp(mGameAct);
            } else {
                TakeOverControl.showTakeOverAccountPopUp(mGameAct, userAlias);
            }
        } else if (termLayout == v) {
            dialog.openUserServiceTermDialog(null);
        } else if (replaceLayout == v) {
            // Switches the dialog to the import screen, where an existing code and password pull
            // in data from another device.
            dialog.showImport();
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo error) {

    }

}
