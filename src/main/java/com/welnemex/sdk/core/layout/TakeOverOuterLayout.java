/*
 * Builds and drives an account dialog screen that lists the enabled outer login platforms and,
 * depending on mode, either links and unlinks them for the current account or imports an account
 * through them. initView sets the dialog's content view and shows a row only for each platform
 * whose LoginPlatformsWithGuest flag is true. It also adjusts the title, the back and close
 * buttons and the help texts per mode. onClick then routes taps: in connect mode it reads the
 * dialog's connectionState to choose between a disconnect prompt and TakeOverClient.connectOuter,
 * and its callbacks write the new state back and swap the icon. In the import modes each tap opens
 * a confirmation prompt whose result goes to a callback the dialog creates. initView must run
 * before onClick, since it assigns the button fields the click handler compares against.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.cache.TempState.LoginPlatformsWithGuest;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * VariableSDK
 * 外部連携/切り替え画面
 */
public class TakeOverOuterLayout extends BaseLayout {

    /**
     * 切り替え/外部連携
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TakeOverMode {
        /**
         * Values are plain strings compared with equals, so mode must hold one of these exact
         * texts; SOURCE retention means the annotation exists only for source checks and nothing
         * reads it at run time. Any other string gets the connect screen setup in initView but
         * matches no platform branch in onClick.
         */
        String
                CONNECT = "connect",    // 外部連動
                IMPORT = "import",      // 切り替え
                IMPORT_NO_TAKEOVER = "import_no_takeover";
    }

    /**
     * Owning dialog: its content view hosts every widget here, and its connectionState holds the
     * per-platform link flags that this layout both reads and writes.
     */
    private final AccountDialog dialog;
    /**
     * Must be non-null, since every branch calls equals on it; it is fixed at construction, so
     * initView and onClick always see the same mode.
     */
    private final String mode;


    /**
     * Assigned in initView; takeoverButton is looked up only in import mode and otherwise stays
     * null, and onClick only compares it by reference with the clicked view.
     */
    private ImageView backButton, closeButton, facebookButton, googleButton, twitterButton, naverButton,
            takeoverButton;


    /**
     * Only stores its arguments; no views are touched until initView runs.
     */
    public TakeOverOuterLayout(AccountDialog dialogInstance, Activity activity, String mode) {
        super(activity);
        this.dialog = dialogInstance;
        this.mode = mode;
    }

    @Override
    protected void initView() {
        // Replaces the dialog's content first, because every findViewById below searches that new
        // hierarchy.
        dialog.setContentView(R.layout.vsdk_layout_user_takeoverouter);

        backButton = (ImageView) dialog.findViewById(R.id.layout_user_takeoverouter_back_iv);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);

        // Kept local because only its text changes, set further down per mode.
        final var titleTextView = (TextView) dialog.findViewById(R.id.layout_user_takeoverouter_title_tv);

        closeButton = (ImageView) dialog.findViewById(R.id.layout_user_takeoverouter_close_iv);
        closeButton.setOnClickListener(this);

        facebookButton = (ImageView) dialog.findViewById(R.id.layout_user_takeoverouter_facebook_iv);
        googleButton = (ImageView) dialog.findViewById(R.id.layout_user_takeoverouter_google_iv);
        twitterButton = (ImageView) dialog.findViewById(R.id.layout_user_takeoverouter_twitter_iv);
        naverButton = (ImageView) dialog.findViewById(R.id.layout_user_takeoverouter_naver_iv);

        // Each platform block follows the same steps: a selector drawable gives normal and pressed
        // images, the row (the button's LinearLayout parent) is shown, and click and touch go to
        // this layout. A disabled platform hides its whole row and gets no listener, so onClick
        // never receives it.
        if (LoginPlatformsWithGuest.FACEBOOK) {

            facebookButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed));
            ((LinearLayout) facebookButton.getParent()).setVisibility(View.VISIBLE);
            facebookButton.setOnClickListener(this);
            facebookButton.setOnTouchListener(this);

            // Only in connect mode does an existing link swap in the linked icon; setImageResource
            // replaces the selector, so that icon has no pressed state. Example: connect mode with
            // the Facebook flag on and isConnectFacebook true ends with the linked image, while in
            // import mode the same state keeps the selector.
            if (mode.equals(TakeOverMode.CONNECT) && dialog.connectionState.isConnectFacebook()) {
                facebookButton.setImageResource(R.drawable.vsdk_linked_facebook);
            }
        } else {
            ((LinearLayout) facebookButton.getParent()).setVisibility(View.GONE);
        }

        if (LoginPlatformsWithGuest.GOOGLE) {

            googleButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_google, R.drawable.vsdk_login_google_pressed));
            ((LinearLayout) googleButton.getParent()).setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(this);
            googleButton.setOnTouchListener(this);

            if (mode.equals(TakeOverMode.CONNECT) && dialog.connectionState.isConnectGoogle()) {
                googleButton.setImageResource(R.drawable.vsdk_linked_google);
            }
        } else {
            ((LinearLayout) googleButton.getParent()).setVisibility(View.GONE);
        }

        if (LoginPlatformsWithGuest.TWITTER) {

            twitterButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed));
            ((LinearLayout) twitterButton.getParent()).setVisibility(View.VISIBLE);
            twitterButton.setOnClickListener(this);
            twitterButton.setOnTouchListener(this);

            if (mode.equals(TakeOverMode.CONNECT) && dialog.connectionState.isConnectTwitter()) {
                twitterButton.setImageResource(R.drawable.vsdk_linked_twitter);
            }
        } else {
            ((LinearLayout) twitterButton.getParent()).setVisibility(View.GONE);
        }

        if (LoginPlatformsWithGuest.NAVER) {
            naverButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_naver, R.drawable.vsdk_login_naver_pressed));
            ((LinearLayout) naverButton.getParent()).setVisibility(View.VISIBLE);
            naverButton.setOnClickListener(this);
            naverButton.setOnTouchListener(this);

            if (mode.equals(TakeOverMode.CONNECT) && dialog.connectionState.isConnectNaver()) {
                naverButton.setImageResource(R.drawable.vsdk_linked_naver);
            }
        } else {
            ((LinearLayout) naverButton.getParent()).setVisibility(View.GONE);
        }


        // Mode decides the frame: import shows back and the extra account takeover row and hides
        // the first help text. Import without takeover shows close instead of back and leaves the
        // takeover row as the layout file sets it. Any other mode is treated as connect, with its
        // own title and the second help text hidden.
        if (mode.equals(TakeOverMode.IMPORT)) {
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            titleTextView.setText("切り替え");

            // Looked up only here, so the takeover option is bound in import mode alone.
            takeoverButton = (ImageView) dialog.findViewById(R.id.layout_user_takeoverouter_takeover_iv);
            ((LinearLayout) takeoverButton.getParent()).setVisibility(View.VISIBLE);
            takeoverButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_takeover, R.drawable.vsdk_login_takeover_pressed));
            takeoverButton.setOnClickListener(this);
            takeoverButton.setOnTouchListener(this);

            dialog.findViewById(R.id.layout_user_takeoverouter_content1_tv).setVisibility(View.GONE);
        } else if (mode.equals(TakeOverMode.IMPORT_NO_TAKEOVER)) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            titleTextView.setText("切り替え");

            dialog.findViewById(R.id.layout_user_takeoverouter_content1_tv).setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            titleTextView.setText("連携");

            dialog.findViewById(R.id.layout_user_takeoverouter_content2_tv).setVisibility(View.GONE);
        }

        // Called only after every view is found and styled, so a body added to restoreState can
        // rely on the button fields being set.
        restoreState();
    }

    /**
     * Back and close are tested first by reference; every other view falls through to the platform
     * logic for the current mode.
     */
    @Override
    public void onClick(View v) {
        if(this.backButton == v ) {
            // Back leads to the register prompt in every mode except import without takeover,
            // where it closes the dialog.
            if (mode.equals(TakeOverMode.IMPORT_NO_TAKEOVER)) {
                dialog.dismiss();
            } else {
                dialog.showRegisterPrompt();
            }
        } else if (this.closeButton == v) {
            dialog.dismiss();
        } else {
            // Both callbacks are rebuilt on each click and share one rule: the string handed to
            // onSuccess names the platform using the same keys passed below, and any other value
            // changes nothing.
            if (mode.equals(TakeOverMode.CONNECT)) {
                // Unlinking restores the tappable selector and clears the flag, so a later tap on
                // the same button goes to connectOuter instead of the disconnect prompt.
                final var disconnectCallback = new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if ("facebook".equals(s)) {
                            facebookButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed));
                            dialog.connectionState.setConnectFacebook(false);
                        } else if ("google".equals(s)) {
                            googleButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_google, R.drawable.vsdk_login_google_pressed));
                            dialog.connectionState.setConnectGoogle(false);
                        } else if ("twitter".equals(s)) {
                            twitterButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed));
                            dialog.connectionState.setConnectTwitter(false);
                        } else if ("naver".equals(s)) {
                            naverButton.setImageDrawable(SelectorUtils.getDrawableSelector(mGameAct, R.drawable.vsdk_login_naver, R.drawable.vsdk_login_naver_pressed));
                            dialog.connectionState.setConnectNaver(false);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // Errors and cancels only show a toast; state and icons stay as they were,
                        // so the button keeps offering the same action.
                        CustomLog.Toast(mCtx, "Error -> " + error.toString());
                    }

                    @Override
                    public void onCancel() {
                        CustomLog.Toast(mCtx, "Cancel ");
                    }
                };

                // Linking sets the flag and shows the linked icon; after that, the next tap on
                // that button opens the disconnect prompt.
                final var connectCallback = new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if ("facebook".equals(s)) {
                            dialog.connectionState.setConnectFacebook(true);
                            facebookButton.setImageResource(R.drawable.vsdk_linked_facebook);
                        } else if ("google".equals(s)) {
                            dialog.connectionState.setConnectGoogle(true);
                            googleButton.setImageResource(R.drawable.vsdk_linked_google);
                        } else if ("twitter".equals(s)) {
                            dialog.connectionState.setConnectTwitter(true);
                            twitterButton.setImageResource(R.drawable.vsdk_linked_twitter);
                        } else if ("naver".equals(s)) {
                            dialog.connectionState.setConnectNaver(true);
                            naverButton.setImageResource(R.drawable.vsdk_linked_naver);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        CustomLog.Toast(mCtx, "Error -> " + error.toString());
                    }

                    @Override
                    public void onCancel() {
                        CustomLog.Toast(mCtx, "Cancel ");
                    }
                };

                // The action is chosen from connectionState at tap time, not from the icon.
                // Example: with Google linked, a tap shows the ask_disconnect_outer prompt with
                // extra google and disconnectCallback; when not linked, connectOuter("google",
                // connectCallback) starts the link directly without a prompt.
                if (facebookButton == v) {

                    if (dialog.connectionState.isConnectFacebook()) {
                        PromptDialog.create(mGameAct)
                            .showDialogWithExtra("ask_disconnect_outer", "facebook", disconnectCallback).show();
                    } else {
                        TakeOverClient.getInstance(mGameAct).connectOuter("facebook", connectCallback);
                    }

                } else if (googleButton == v) {

                    if (dialog.connectionState.isConnectGoogle()) {
                        PromptDialog.create(mGameAct)
                            .showDialogWithExtra("ask_disconnect_outer", "google", disconnectCallback).show();
                    } else {
                        TakeOverClient.getInstance(mGameAct).connectOuter("google", connectCallback);
                    }

                } else if (twitterButton == v) {

                    if (dialog.connectionState.isConnectTwitter()) {
                        PromptDialog.create(mGameAct)
                            .showDialogWithExtra("ask_disconnect_outer", "twitter", disconnectCallback).show();
                    } else {
                        TakeOverClient.getInstance(mGameAct).connectOuter("twitter", connectCallback);
                    }

                } else if (naverButton == v) {

                    if (dialog.connectionState.isConnectNaver()) {
                        PromptDialog.create(mGameAct)
                            .showDialogWithExtra("ask_disconnect_outer", "naver", disconnectCallback).show();
                    } else {
                        TakeOverClient.getInstance(mGameAct).connectOuter("naver", connectCallback);
                    }

                }
            } else if (mode.equals(TakeOverMode.IMPORT) || mode.equals(TakeOverMode.IMPORT_NO_TAKEOVER)) {

                // Both import modes act alike here: each tap only opens an ask_import_outer
                // confirmation carrying the platform key, and a fresh callback from
                // dialog.createCallbackWrapper receives the result, so nothing in this layout
                // changes.
                if (facebookButton == v) {
                    PromptDialog.create(mGameAct).showDialogWithExtra("ask_import_outer", "facebook", dialog.createCallbackWrapper()).show();
                } else if (googleButton == v) {
                    PromptDialog.create(mGameAct).showDialogWithExtra("ask_import_outer", "google", dialog.createCallbackWrapper()).show();
                } else if (twitterButton == v) {
                    PromptDialog.create(mGameAct).showDialogWithExtra("ask_import_outer", "twitter", dialog.createCallbackWrapper()).show();
                } else if (naverButton == v) {
                    PromptDialog.create(mGameAct).showDialogWithExtra("ask_import_outer", "naver", dialog.createCallbackWrapper()).show();
                } else if (takeoverButton == v) {
                    // Reachable only in import mode, since the takeover button gets its listener
                    // there alone; it sends the key account instead of a platform name.
                    PromptDialog.create(mGameAct).showDialogWithExtra("ask_import_outer", "account", dialog.createCallbackWrapper()).show();
                }
            }
        }
    }

    /**
     * No presenter is set up, and the presenter and loading hooks below are empty; this screen's
     * work goes through TakeOverClient and PromptDialog straight from onClick.
     */
    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onPresentError(int code, ErrorInfo errorinfo) {

    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response result) {

    }

    /**
     * Nothing is saved, so a rebuilt layout takes its look only from mode, the platform flags and
     * connectionState.
     */
    @Override
    protected void saveState() {

    }

    /**
     * Empty, so the call at the end of initView has no effect.
     */
    @Override
    protected void restoreState() {

    }
}
