/*
 * Shows the quick-login screen inside a LoginDialog: the account panel slides in, a spinner turns
 * and a "logging in" label cycles dots while either a known account is shown or an automatic login
 * is started. When no login response was passed in, the spinner's start event (onAnimationStart)
 * picks the auto-login call from the last successful account type, and the presenter answers
 * through onPresentSuccess or onPresentError. Success and a pre-supplied response both go through
 * scheduleDismiss, which after a pause either opens the account page or slides the panel away,
 * reports the token and closes the dialog. The loggingIn flag is shared with a background thread
 * and stops its dot animation.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.component.present.LoginPresent;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Locale;

/**
 * 快登页面的布局和页面请求的业务处理
 */
public class QuickLoginLayout extends BaseLayout implements Animation.AnimationListener {
    /**
     * When true, a known account shows the account-settings entry instead of the switch option,
     * and scheduleDismiss may route to the account page.
     */
    private final boolean accountSwitchEnabled;
    /**
     * Set together with the settings label; onClick opens the account page only when both this and
     * accountSwitchEnabled are true, and otherwise logs out.
     */
    private boolean accountSettingsShown;
    private final LoginDialog dialog;
    /**
     * Null until a login succeeds unless the caller passed one in; a non-null value suppresses the
     * auto-login in onAnimationStart.
     */
    private LoginUserEntity.LoginUserResponse loginUserResponse;
    private ImageView loadingView;
    private TextView accountText;
    private LinearLayout loginLayout;
    private LinearLayout switchLayout;
    /**
     * Read in a loop by the dot-animation thread started in restoreState; setting it false ends
     * that thread after its current sleep.
     */
    private boolean loggingIn;
    /**
     * Created once in initPresenter and reattached on each call; detached on success and on the
     * switch click so this layout stops being its view.
     */
    private LoginPresent presenter;
    /**
     * Built lazily and reused; its listener is this layout, so every start of the rotation calls
     * onAnimationStart.
     */
    private RotateAnimation rotateAnimation;
    private TextView loggingInText;
    /**
     * Holds the part of the nick name before "@" from restoreState, or the displayed account text
     * after saveState.
     */
    private String nickName;
    /**
     * The logging-in string minus its last character, set in the runnable posted by initView; the
     * dot thread appends one to three dots to it.
     */
    private String loggingInHint;
    private ImageView switchIcon;
    private TextView switchText;

    /**
     * The dialog hosts the content views; a non-null loginUserResponse means the account is
     * already known and no auto-login is sent.
     */
    public QuickLoginLayout(LoginDialog dialog, Activity activity, LoginUserEntity.LoginUserResponse loginUserResponse, boolean accountSwitchEnabled) {
        super(activity);
        this.dialog = dialog;
        this.loginUserResponse = loginUserResponse;
        this.accountSwitchEnabled = accountSwitchEnabled;
    }

    /**
     * 自动登录twitter
     *
     */
    private void autoLoginTwitter() {
        presenter.doAutoTwitterLogin(mGameAct);
    }

    private void updateAccountText() {
        if (loginUserResponse != null && accountText != null) {
            StringBuffer sb = new StringBuffer();
            switch (loginUserResponse.getUserType()) {
                case 1:
                    sb.append("Email_").append(loginUserResponse.getUserId());
                    break;
                case 2:
                    sb.append("Facebook_").append(loginUserResponse.getUserId());
                    break;
                case 3:
                    sb.append("Google_").append(loginUserResponse.getUserId());
                    break;
                case 4:
                    sb.append("Guest_").append(loginUserResponse.getUserId());
                    break;
                case 5:
                    sb.append("Twitter_").append(loginUserResponse.getUserId());
                    break;
                case 6:
                    sb.append("Wechat_").append(loginUserResponse.getUserId());
                    break;
                case 7:
                    sb.append("Amazon_").append(loginUserResponse.getUserId());
                    break;
                case 9:
                    sb.append("Naver_").append(loginUserResponse.getUserId());
                    break;
                case 11:
                    sb.append("Hms_").append(loginUserResponse.getUserId());
                    break;
                default:
                    String nickName = AccountInfoControl.getLoginNickName(mCtx);
                    // An empty or null nick name is appended as is; a non-empty one without "@"
                    // is kept whole.
                    sb.append(TextUtils.isEmpty(nickName) ? nickName : nickName.split("@")[0]);
                    break;
            }
            accountText.setText(sb.toString());
        } else if (accountText != null) {
            accountText.setText("");
        }
    }

    @Override
    protected void initPresenter() {
        // Reuses an existing presenter, so a repeated init only reattaches the view.
        if (presenter == null) {
            presenter = new LoginPresent(mCtx);
        }
        presenter.attachView(this);
    }

    @Override
    protected void initView() {
        // The content view must be set before the findViewById calls, which look up views in this
        // layout.
        dialog.setContentView(R.layout.vsdk_layout_quicklogin);
        loginLayout = dialog.findViewById(R.id.layout_quicklogin_ll);
        loadingView = dialog.findViewById(R.id.layout_quicklogin_loading_iv);
        accountText = dialog.findViewById(R.id.layout_quicklogin_account_tv);
        loggingInText = dialog.findViewById(R.id.layout_quicklogin_in_login);
        switchLayout = dialog.findViewById(R.id.layout_quicklogin_switch_ll);
        switchText = dialog.findViewById(R.id.layout_quicklogin_switch_tv);
        switchIcon = dialog.findViewById(R.id.layout_quicklogin_switch_iv);

        // Posted so it runs after layout, when getWidth returns the laid-out width; fixing that
        // width keeps the label from resizing as the dots change.
        loggingInText.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String language = Locale.getDefault().getLanguage();
                    // For Japanese the text size is read in pixels, converted to sp and reduced by
                    // 2 sp; any exception leaves the size as it was.
                    if ("ja".equals(language)) {
                        float size = loggingInText.getTextSize();
                        size = DensityUtils.px2sp(mGameAct, size);
                        loggingInText.setTextSize(size - 2);
                    }
                } catch (Exception e) {
                }
                int width = loggingInText.getWidth();
                loggingInText.setWidth(width);
                String loggingInString = mGameAct.getString(R.string.vsdk_quicklogin_tv_loggingin);
                // Drops the resource's last character so the thread can add its own one to three
                // dots.
                loggingInHint = loggingInString.substring(0, loggingInString.length() - 1);
                loggingInText.setText(loggingInHint);
            }
        });

        switchLayout.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);

        // 重新刷新账号
        updateAccountText();

        // With a known account the settings label replaces the switch option when enabled, and
        // dismissal is scheduled over 2000 ms without any login request.
        if (loginUserResponse != null) {
            if (accountSwitchEnabled) {
                if (switchText == null) {
                    switchText = dialog.findViewById(R.id.layout_quicklogin_switch_tv);
                }
                switchText.setText(R.string.vsdk_account_settings);
                switchIcon.setImageResource(R.drawable.vsdk_user_white);
                accountSettingsShown = true;
            }
            // 已有登录账户信息时直接进入登录跳转
            scheduleDismiss(loginUserResponse, 2000);
        }
        // restoreState starts the spinner, whose start event dispatches the auto-login when no
        // response is known, and starts the dot thread.
        restoreState();
        slideInAccountLayout();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        BlackLog.showLogD("onAnimationStart");
        // With a known account the spinner is only visual; otherwise each start of the rotation
        // sends one auto-login request.
        if (loginUserResponse != null) return;
        int loginSuccessUserType = AccountInfoControl.getLoginSuccessUserType(mGameAct);
        BlackLog.showLogD("onAnimationStart loginSuccessFlag:" + loginSuccessUserType);
        //根据当前登录成功的账户类型来请求连接
        switch (loginSuccessUserType) {
            case 1:
                autoLoginSdk();
                break;
            case 2:
                autoLoginFacebook();
                break;
            case 3:
                autoLoginGoogle();
                break;
            case 4:
                autoLoginGuest();
                break;
            case 5:
                autoLoginTwitter();
                break;
            case 7:
                autoLoginAmazon();
                break;
            case 9:
                autoLoginNaver();
                break;
            case 11:
                autoLoginHms();
                break;
            default:
                // An account type with no auto-login branch sends the user to the manual login
                // page instead.
                dialog.showUserLoginPage();
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View view) {
        // Detaches before leaving the page so this layout is no longer the presenter's view, and
        // stops the dot thread.
        if (switchLayout == view) {
            presenter.detachView(this);
            loggingIn = false;
            // The settings entry opens the account page, passing the token when the account is
            // known; the switch option logs out and shows the login page.
            if (accountSwitchEnabled && accountSettingsShown) {
                // 进入账号中心
                if (loginUserResponse == null) {
                    dialog.showAccountPage();
                } else {
                    dialog.applyTokenAndShowAccount(loginUserResponse.getToken());
                }
            } else {
                LoginControl.logout(mGameAct);
                dialog.showUserLoginPage();
            }
        }
    }

    @Override
    protected void onLoadingDialogCancel() {
        // 取消正在进行的登录请求
        presenter.cancelTask(1);
    }

    @Override
    public void onPresentError(int code, ErrorInfo info) {
        // State -1001 shows a network-error toast, -1002 is only logged, 102 shows the
        // invalid-credentials prompt and any other state toasts the error's message.
        if (-1001 == info.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(mCtx, R.string.vsdk_network_error);
        } else if (-1002 == info.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else if (102 == info.getState()) {
            // 登录凭证无效提示
            PromptDialog.create(mGameAct).showInvalidCredentials().show();
        } else {
            CustomLog.Toast(mCtx, info.getMsg());
        }

        // 出错后回到登录页面
        dialog.showUserLoginPage();
        // Clearing the flag ends the dot thread whichever error branch ran.
        loggingIn = false;
    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response) {
        // 登录成功隐藏登录页面
        BlackLog.showLogD("login successfully, so dismiss the dialog");
        // Detached first so this layout is no longer the presenter's view once the result is in.
        presenter.detachView(this);
        loginUserResponse = (LoginUserEntity.LoginUserResponse) response;
        // Marks the response as coming from an automatic login before it is passed on through
        // scheduleDismiss.
        loginUserResponse.setIsAuto(true);
        // 重新设置账户显示
        updateAccountText();
        // Same settings-label switch as in initView, so a later click opens the account page with
        // this response's token.
        if (accountSwitchEnabled) {
            if (switchText == null) {
                switchText = dialog.findViewById(R.id.layout_quicklogin_switch_tv);
            }
            switchText.setText(R.string.vsdk_account_settings);
            switchIcon.setImageResource(R.drawable.vsdk_user_white);
            accountSettingsShown = true;
        }
        // 2000 ms gives 1000 ms before the route decision and, for a direct login, 1000 ms more
        // before the 800 ms slide-out.
        scheduleDismiss(loginUserResponse, 2000);
    }

    @Override
    protected void restoreState() {
        // 默认显示loading
        startLoadingAnimation();
        // 设置当前的账户信息
        String nickName = AccountInfoControl.getLoginNickName(mCtx);
        // The part before "@"; a nick name without "@" (a guest's) is kept whole.
        this.nickName = TextUtils.isEmpty(nickName) ? nickName : nickName.split("@")[0];
        // Must be set before the thread starts, since the loop exits at once while it is false.
        loggingIn = true;
        new Thread(new Runnable() {
            String[] dots = new String[]{".", "..", "..."};

            @Override
            public void run() {
                // The index cycles 0, 1, 2 then resets: the third tick shows "..." and the fourth
                // shows "." again, one change every 500 ms.
                int i = 0;
                while (loggingIn) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace; the loop keeps going while
                        // loggingIn is true.
                        e.printStackTrace();
                    }
                    if (loggingInText != null) {
                        final String text = dots[i++];
                        if (i > 2) {
                            i = 0;
                        }
                        // The text is set through post because the view may only be changed on the
                        // UI thread.
                        loggingInText.post(new Runnable() {
                            @Override
                            public void run() {
                                loggingInText.setText(loggingInHint + text);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    protected void saveState() {
        // Stops the spinner and keeps the shown account text in nickName; restoreState later
        // replaces it with the stored nick name.
        stopLoadingAnimation();
        nickName = accountText.getText().toString();
    }

    /**
     * 停止转圈并清除效果
     */
    private void stopLoadingAnimation() {
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    /**
     * 自动登录Amazon
     */
    private void autoLoginAmazon() {
        presenter.doAutoAmazonLogin(mGameAct);
    }

    /**
     * 自动登录facebook
     */
    private void autoLoginFacebook() {
        presenter.doAutoFacebookLogin(mGameAct);
    }

    /**
     * 自动登录google
     */
    private void autoLoginGoogle() {
        presenter.doAutoGoogleLogin(mGameAct);
    }

    /**
     * 自动登录游客账号
     */
    private void autoLoginGuest() {
        presenter.doAutoGuestLogin();
    }

    /**
     * 自动登录Hms
     */
    private void autoLoginHms() {
        presenter.doAutoHmsLogin(mGameAct);
    }

    /**
     * 自动登录Naver
     */
    private void autoLoginNaver() {
        presenter.doAutoNaverLogin(mGameAct);
    }

    /**
     * 自动登录SDK账号
     */
    private void autoLoginSdk() {
        presenter.doAutoSdkLogin();
    }

    /**
     * 开始转圈动画
     */
    public void startLoadingAnimation() {
        // Clears any running rotation first so a repeat call restarts it, which calls
        // onAnimationStart again.
        stopLoadingAnimation();
        if (rotateAnimation == null) {
            // One full turn about the view's centre every 1000 ms at constant speed, repeated
            // until cleared.
            rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(this);
        }
        if (loadingView != null) {
            loadingView.startAnimation(rotateAnimation);
        }
    }

    /**
     * 播放从上方滑入的动画
     */
    public void slideInAccountLayout() {
        if (loginLayout != null) {
            // Measuring with unspecified specs gives a height before the first layout, so the
            // start offset is known right away.
            loginLayout.measure(0, 0);
            // Starts the panel its own height plus 5 dp above its place and drops it in over 600
            // ms with an overshoot.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -(loginLayout.getMeasuredHeight() + DensityUtils.dip2px(mGameAct, 5)), 0);
            animation.setDuration(600);
            animation.setInterpolator(new OvershootInterpolator());
            loginLayout.startAnimation(animation);
        }
    }

    /**
     * loading转圈后一段间隔进行登录跳转,一半时间等待。一半时间切换动画
     *
     * @param data 登录账户信息
     * @param eta  总延时
     */
    public void scheduleDismiss(LoginUserEntity.LoginUserResponse data, long eta) {
        // Without the panel nothing is scheduled, so the dialog stays open.
        if (loginLayout == null) return;
        // 这里是快登的时候等待页面加载
        loginLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 判断是否需要进入账号中心
                // 1.进入账号中心
                // 2、直接登录
                if (accountSwitchEnabled && !TempState.isReady()) {
                    if (data == null) {
                        dialog.showAccountPage();
                    } else {
                        dialog.applyTokenAndShowAccount(data.getToken());
                    }
                    loggingIn = false;
                } else {
                    // 直接登录
                    loginLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Slides the panel up by its height plus 5 dp over 800 ms.
                            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -(loginLayout.getHeight() + DensityUtils.dip2px(mGameAct, 5)));
                            animation.setDuration(800);
                            animation.setInterpolator(new OvershootInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The switch is disabled while the result is reported and the
                                    // panel leaves, so it takes no clicks during the exit.
                                    switchLayout.setEnabled(false);
                                    dialog.notifyResult(LoginDialog.RESULT_SUCCESS, data.getToken());
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Only after the slide ends is the dot thread stopped, the
                                    // switch re-enabled and the dialog closed.
                                    loggingIn = false;
                                    switchLayout.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                            loginLayout.startAnimation(animation);
                        }
                    }, eta / 2);
                }
            }
        }, eta / 2);
    }
}
