/*
 * Lets a player who is logged in bind their account to a third-party platform from a login dialog
 * page, with buttons to log out, to continue without binding, or to play now. initView chooses one
 * of two icon sets based on GameConfig.getGoogleCommendControl(): small icons in iconLayout, or
 * large icons in typeLayout, each wrapped in its own parent LinearLayout. It shows only the
 * platforms enabled in TempState.LoginPlatformsWithGuest and resizes or spaces the visible icons
 * by how many there are. An icon click attaches the LoginPresent and starts a binding with the
 * current user token, and the result comes back through onPresentSuccess or onPresentError. The
 * switchHidden flag, set through hideSwitch and showSwitch, decides how continue and a successful
 * binding report back to the LoginDialog.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.component.present.LoginPresent;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Only one icon set's fields are filled by initView; the other set's fields stay null, while
 * hmsIcon and playIcon are used in both sets.
 */
public class SelectBindingLayout extends BaseLayout {

    private TextView accountNameText;
    private LinearLayout switchLayout;

    private LinearLayout typeLayout;
    private ImageView facebookIcon;
    private ImageView googleIcon;
    private ImageView hmsIcon;
    private ImageView twitterIcon;
    private ImageView naverIcon;
    private ImageView amazonIcon;
    private ImageView playIcon;

    private LinearLayout iconLayout;
    private ImageView facebookSmallIcon;
    private ImageView googleSmallIcon;
    private ImageView twitterSmallIcon;
    private ImageView naverSmallIcon;
    private Button continueButton;
    /**
     * Created once in initPresenter and reused; it is attached before each binding request and
     * detached when the page hands control back to the dialog.
     */
    private LoginPresent presenter;

    private LoginDialog dialog;
    /**
     * True once hideSwitch() has run. It decides how "continue" and a successful binding report
     * back. When true, continue calls notifyCancel, and a bind success hands only the token to
     * notifyResult(LoginDialog.RESULT_SUCCESS, ...).
     */
    private boolean switchHidden = false;


    public SelectBindingLayout(LoginDialog dialog, Activity gameAct) {
        super(gameAct);
        this.dialog = dialog;
    }

    /**
     * switchLayout is only assigned in initView, so hideSwitch and showSwitch must be called after
     * it; INVISIBLE keeps the row's space in the layout.
     */
    public void hideSwitch() {
        switchLayout.setVisibility(View.INVISIBLE);
        switchHidden = true;
    }

    public void showSwitch() {
        switchLayout.setVisibility(View.VISIBLE);
        switchHidden = false;
    }

    @Override
    protected void initPresenter() {
        // The null check keeps a single presenter across repeated initPresenter calls, and
        // attachView still runs on each call.
        if (presenter == null) {
            presenter = new LoginPresent(mCtx, false);
        }
        presenter.attachView(this);
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_selectbinding);

        accountNameText = (TextView) dialog.findViewById(R.id.layout_selectbinding_account_tv);
        switchLayout = (LinearLayout) dialog.findViewById(R.id.layout_selectbinding_switch_ll);

        typeLayout = (LinearLayout) dialog.findViewById(R.id.layout_binding_type_ll);
        iconLayout = (LinearLayout) dialog.findViewById(R.id.layout_binding_type_icon_ll);

        // Small-icon branch: Amazon has no icon here, and the play icon's visibility is left as
        // the layout file sets it, so layoutGoogleIcons counts it as it stands.
        if (GameConfig.getGoogleCommendControl()) {
            iconLayout.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.GONE);
            facebookSmallIcon = (ImageView) dialog.findViewById(R.id.layout_binding_icon_facebook_iv);
            googleSmallIcon = (ImageView) dialog.findViewById(R.id.layout_binding_icon_google_iv);
            twitterSmallIcon = (ImageView) dialog.findViewById(R.id.layout_binding_icon_twitter_iv);
            naverSmallIcon = (ImageView) dialog.findViewById(R.id.layout_binding_icon_naver_iv);
            hmsIcon = (ImageView) dialog.findViewById(R.id.layout_binding_icon_hms_iv);
            playIcon = (ImageView) dialog.findViewById(R.id.layout_binding_icon_play_iv);
            // In this branch, visibility is set on the icons themselves; in the large-icon branch
            // it is set on each icon's parent LinearLayout.
            facebookSmallIcon.setVisibility(TempState.LoginPlatformsWithGuest.FACEBOOK ? View.VISIBLE : View.GONE);
            googleSmallIcon.setVisibility(TempState.LoginPlatformsWithGuest.GOOGLE ? View.VISIBLE : View.GONE);
            twitterSmallIcon.setVisibility(TempState.LoginPlatformsWithGuest.TWITTER ? View.VISIBLE : View.GONE);
            hmsIcon.setVisibility(TempState.LoginPlatformsWithGuest.HMS ? View.VISIBLE : View.GONE);
            naverSmallIcon.setVisibility(TempState.LoginPlatformsWithGuest.NAVER ? View.VISIBLE : View.GONE);
            // Must run after the visibility calls above, because it sizes the icons by how many
            // are VISIBLE.
            layoutGoogleIcons();
            facebookSmallIcon.setOnClickListener(this);
            facebookSmallIcon.setOnTouchListener(this);
            googleSmallIcon.setOnClickListener(this);
            googleSmallIcon.setOnTouchListener(this);
            twitterSmallIcon.setOnClickListener(this);
            twitterSmallIcon.setOnTouchListener(this);
            naverSmallIcon.setOnClickListener(this);
            naverSmallIcon.setOnTouchListener(this);
            hmsIcon.setOnClickListener(this);
            hmsIcon.setOnTouchListener(this);
            playIcon.setOnClickListener(this);
            playIcon.setOnTouchListener(this);
        } else {
            typeLayout.setVisibility(View.VISIBLE);
            iconLayout.setVisibility(View.GONE);
            facebookIcon = (ImageView) dialog.findViewById(R.id.layout_binding_facebook_iv);
            googleIcon = (ImageView) dialog.findViewById(R.id.layout_binding_google_iv);
            hmsIcon = (ImageView) dialog.findViewById(R.id.layout_binding_hms_iv);
            twitterIcon = (ImageView) dialog.findViewById(R.id.layout_binding_twitter_iv);
            naverIcon = (ImageView) dialog.findViewById(R.id.layout_binding_naver_iv);
            amazonIcon = (ImageView) dialog.findViewById(R.id.layout_binding_amazon_iv);
            playIcon = (ImageView) dialog.findViewById(R.id.layout_binding_playnow_iv);

            // Each large icon gets a normal and a pressed drawable, and its wrapping layout is
            // hidden when the platform is disabled.
            facebookIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed));
            LinearLayout falLayout = (LinearLayout) facebookIcon.getParent();
            falLayout.setVisibility(TempState.LoginPlatformsWithGuest.FACEBOOK ? View.VISIBLE : View.GONE);

            hmsIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_hms, R.drawable.vsdk_login_hms_pressed));
            LinearLayout hmsLayout = (LinearLayout) hmsIcon.getParent();
            hmsLayout.setVisibility(TempState.LoginPlatformsWithGuest.HMS ? View.VISIBLE : View.GONE);

            googleIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_google, R.drawable.vsdk_login_google_pressed));
            LinearLayout glLayout = (LinearLayout) googleIcon.getParent();
            glLayout.setVisibility(TempState.LoginPlatformsWithGuest.GOOGLE ? View.VISIBLE : View.GONE);

            twitterIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed));
            LinearLayout twiLayout = (LinearLayout) twitterIcon.getParent();
            twiLayout.setVisibility(TempState.LoginPlatformsWithGuest.TWITTER ? View.VISIBLE : View.GONE);

            naverIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_naver, R.drawable.vsdk_login_naver_pressed));
            LinearLayout naverLayout = (LinearLayout) naverIcon.getParent();
            naverLayout.setVisibility(TempState.LoginPlatformsWithGuest.NAVER ? View.VISIBLE : View.GONE);

            amazonIcon.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_amazon,
                    R.drawable.vsdk_login_amazon_pressed));
            LinearLayout amazonLayout = (LinearLayout) amazonIcon.getParent();
            amazonLayout.setVisibility(TempState.LoginPlatformsWithGuest.AMAZON ? View.VISIBLE : View.GONE);

            // Runs after every platform parent has its visibility set; the play icon's parent
            // keeps its layout-file visibility.
            adjustIconMargins();
            facebookIcon.setOnClickListener(this);
            googleIcon.setOnClickListener(this);
            hmsIcon.setOnClickListener(this);
            twitterIcon.setOnClickListener(this);
            naverIcon.setOnClickListener(this);
            amazonIcon.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            facebookIcon.setOnTouchListener(this);
            googleIcon.setOnTouchListener(this);
            hmsIcon.setOnTouchListener(this);
            twitterIcon.setOnTouchListener(this);
            naverIcon.setOnTouchListener(this);
            amazonIcon.setOnTouchListener(this);
            playIcon.setOnTouchListener(this);
        }


        continueButton = (Button) dialog.findViewById(R.id.layout_selectbinding_continue_bt);

        // The switch label changes colour while the row is pressed.
        SelectorUtils.setLayoutTextViewOnTouchTextColorSelector(mCtx, switchLayout, R.id.layout_selectbinding_switch_tv, R.color.vsdk_title_unfocus_text_color, R.color.vsdk_title_unfocus_text_pressed_color);

        switchLayout.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);

        continueButton.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        continueButton.setOnClickListener(this);
        continueButton.setOnTouchListener(this);

        dialog.initTextViewText(R.id.layout_selectbinding_welcome_tv, R.string.vsdk_welcome);
        // Placeholder text that restoreState, called at the end of initView, replaces with the
        // real nickname.
        accountNameText.setText(R.string.vsdk_quicklogin_tv_nickname);
        dialog.initTextViewText(R.id.layout_selectbinding_switch_tv, R.string.vsdk_switch);
        dialog.initTextViewText(R.id.layout_selectbinding_declaration_tv, R.string.vsdk_selectbinding_declaration);
        continueButton.setText(R.string.vsdk_selectbinding_button_content);

        restoreState();
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        // Prefers the nickname in SdkUserInfo and falls back to AccountInfoControl's stored login
        // nickname when it is null or empty.
        String nickName = SdkUserInfo.getInstance().getNickName();
        nickName = TextUtils.isEmpty(nickName) ? AccountInfoControl.getLoginNickName(mGameAct) : nickName;
        accountNameText.setText(nickName);
    }

    @Override
    public void onClick(View v) {
        // In each branch, the fields for the other icon set are null, so they never match the
        // clicked view and only the visible set's buttons are handled.
        if (switchLayout == v) {//log out
            // Logging out returns the dialog to the user login page through closeDialog.
            LoginControl.logout(mGameAct);
            closeDialog();
        } else if (playIcon == v) { // user click play now button
            closeWithSwitchState();
        } else if (facebookSmallIcon == v) {
            bindFacebook();
        } else if (facebookIcon == v) {
            bindFacebook();
        } else if (googleSmallIcon == v) {
            bindGoogle();
        } else if (googleIcon == v) {
            bindGoogle();
        } else if (twitterSmallIcon == v) {
            bindTwitter();
        } else if (twitterIcon == v) {
            bindTwitter();
        } else if (naverSmallIcon == v) {
            bindNaver();
        } else if (naverIcon == v) {
            bindNaver();
        } else if (hmsIcon == v) {
            bindHms();
        } else if (amazonIcon == v) {
            bindAmazon();
        } else if (continueButton == v) {
            // Continue dismisses the dialog in both cases: with the switch row hidden it reports a
            // cancel, otherwise it reports RESULT_FAILURE with an empty string.
            if (switchHidden) {
                dialog.notifyCancel();
            } else {
                dialog.notifyResult(LoginDialog.RESULT_FAILURE, "");
            }
            dialog.dismiss();
        }
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Cancels the presenter task with id 1 when the user cancels the loading dialog.
        presenter.cancelTask(1);
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo errorInfo) {
        // -1001 means the response was empty and shows a network error toast; -1002 means the user
        // cancelled and is only logged; any other state shows the server message.
        if (-1001 == errorInfo.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(mCtx, R.string.vsdk_network_error);
        } else if (-1002 == errorInfo.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(mCtx, errorInfo.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {
        BlackLog.showLogD("select binding successfully, so dismiss the dialog");
        // Detached first so the presenter sends nothing more to this page once the result is
        // handed over.
        presenter.detachView(this);
        // The cast expects every successful request on this page to return a LoginUserResponse,
        // which holds for the binding calls started here.
        LoginUserEntity.LoginUserResponse loginUserResponse = (LoginUserEntity.LoginUserResponse) response;
        // With the switch row hidden, only the token goes back as RESULT_SUCCESS and the dialog
        // closes; otherwise the dialog handles the full response as a normal login.
        if (switchHidden) {
            dialog.notifyResult(LoginDialog.RESULT_SUCCESS, loginUserResponse.getToken());
            dialog.dismiss();
        } else {
            dialog.handleLoginResponse(loginUserResponse);
        }
    }


    /**
     * Spaces the large icons according to how many parent layouts are VISIBLE, play included; for
     * example, 4 visible gives a 4 dp margin on each side, and 7 gives 0.
     */
    private void adjustIconMargins() {

        LinearLayout facebookLayout = (LinearLayout) facebookIcon.getParent();
        LinearLayout googleLayout = (LinearLayout) googleIcon.getParent();
        LinearLayout twitterLayout = (LinearLayout) twitterIcon.getParent();
        LinearLayout naverLayout = (LinearLayout) naverIcon.getParent();
        LinearLayout amazonLayout = (LinearLayout) amazonIcon.getParent();
        LinearLayout playLayout = (LinearLayout) playIcon.getParent();
        LinearLayout hmsLayout = (LinearLayout) hmsIcon.getParent();

        int iconNum = (facebookLayout.getVisibility() == View.VISIBLE ? 1 : 0)
                + (googleLayout.getVisibility() == View.VISIBLE ? 1 : 0)
                + (twitterLayout.getVisibility() == View.VISIBLE ? 1 : 0)
                + (naverLayout.getVisibility() == View.VISIBLE ? 1 : 0)
                + (amazonLayout.getVisibility() == View.VISIBLE ? 1 : 0)
                + (playLayout.getVisibility() == View.VISIBLE ? 1 : 0)
                + (hmsLayout.getVisibility() == View.VISIBLE ? 1 : 0);
        BlackLog.showLogI("iconNum = " + iconNum);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facebookLayout.getLayoutParams();
        switch (iconNum) {
            // A count of 0 means the play parent is not VISIBLE either, and it is set to INVISIBLE
            // so it keeps its space.
            case 0://Play now
                playLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2:
            case 3:
                params.leftMargin = DensityUtils.dip2px(mGameAct, 6);
                break;
            case 4:
                params.leftMargin = DensityUtils.dip2px(mGameAct, 4);
                break;
            case 5:
                params.leftMargin = DensityUtils.dip2px(mGameAct, 3);
                break;
            case 6:
                params.leftMargin = DensityUtils.dip2px(mGameAct, 1);
                break;
            default:
                params.leftMargin = 0;
                break;
        }
        // The same LayoutParams object, taken from the Facebook parent, is set on all seven
        // parents, so they share its size and these symmetric margins.
        params.rightMargin = params.leftMargin;
        facebookLayout.setLayoutParams(params);
        googleLayout.setLayoutParams(params);
        twitterLayout.setLayoutParams(params);
        naverLayout.setLayoutParams(params);
        amazonLayout.setLayoutParams(params);
        playLayout.setLayoutParams(params);
        hmsLayout.setLayoutParams(params);
    }

    /**
     * Sizes the small icons by the visible count: 0 to 3 icons get 78x36 dp with a 5 dp margin, 4
     * get 72x36 dp with 1 dp, and 5 or more get 55x36 dp with 1 dp; for example, 6 visible icons
     * are each 55 dp wide.
     */
    private void layoutGoogleIcons() {
        int iconNum = (facebookSmallIcon.getVisibility() == View.VISIBLE ? 1 : 0)
                + (googleSmallIcon.getVisibility() == View.VISIBLE ? 1 : 0)
                + (twitterSmallIcon.getVisibility() == View.VISIBLE ? 1 : 0)
                + (naverSmallIcon.getVisibility() == View.VISIBLE ? 1 : 0)
                + (playIcon.getVisibility() == View.VISIBLE ? 1 : 0)
                + (hmsIcon.getVisibility() == View.VISIBLE ? 1 : 0);
        BlackLog.showLogI("GoogleCommendIconNum = " + iconNum);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facebookSmallIcon.getLayoutParams();
        switch (iconNum) {
            case 0:
            case 1:
            case 2:
            case 3:
                params.width = DensityUtils.dip2px(mGameAct, 78);
                params.height = DensityUtils.dip2px(mGameAct, 36);
                params.leftMargin = DensityUtils.dip2px(mGameAct, 5);
                break;
            case 4:
                params.width = DensityUtils.dip2px(mGameAct, 72);
                params.height = DensityUtils.dip2px(mGameAct, 36);
                params.leftMargin = DensityUtils.dip2px(mGameAct, 1);
                break;
            default:
                params.width = DensityUtils.dip2px(mGameAct, 55);
                params.height = DensityUtils.dip2px(mGameAct, 36);
                params.leftMargin = DensityUtils.dip2px(mGameAct, 1);
                break;
        }
        // As in adjustIconMargins, one shared LayoutParams object, taken from the Facebook icon,
        // is applied to all six icons.
        params.rightMargin = params.leftMargin;
        facebookSmallIcon.setLayoutParams(params);
        googleSmallIcon.setLayoutParams(params);
        twitterSmallIcon.setLayoutParams(params);
        naverSmallIcon.setLayoutParams(params);
        playIcon.setLayoutParams(params);
        hmsIcon.setLayoutParams(params);
    }

    /**
     * Detaches the presenter and switches the dialog to the user login page.
     */
    private void closeDialog() {
        presenter.detachView(this);
        dialog.showUserLoginPage();
    }

    /**
     * Play now skips binding and shows the protocol page, passing whether the switch row is
     * hidden.
     */
    private void closeWithSwitchState() {
        presenter.detachView(this);
        dialog.showProtocolPage(switchHidden);
    }

    /**
     * Re-attaches the presenter on each binding, because closeDialog, closeWithSwitchState and
     * onPresentSuccess detach it; the binding uses the current session token from SdkUserInfo.
     */
    private void bindFacebook() {
        presenter.attachView(this);
        presenter.doFacebookBinding(mGameAct, SdkUserInfo.getInstance().getUserToken());
    }

    private void bindGoogle() {
        presenter.attachView(this);
        presenter.doGoogleBinding(mGameAct, SdkUserInfo.getInstance().getUserToken());
    }

    private void bindTwitter() {
        presenter.attachView(this);
        presenter.doTwitterBinding(mGameAct, SdkUserInfo.getInstance().getUserToken());
    }

    private void bindNaver() {
        presenter.attachView(this);
        presenter.doNaverBinding(mGameAct, SdkUserInfo.getInstance().getUserToken());
    }

    private void bindHms() {
        presenter.attachView(this);
        presenter.doHmsBinding(mGameAct, SdkUserInfo.getInstance().getUserToken());
    }

    private void bindAmazon() {
        presenter.attachView(this);
        presenter.doAmazonBinding(mGameAct, SdkUserInfo.getInstance().getUserToken());
    }

}
