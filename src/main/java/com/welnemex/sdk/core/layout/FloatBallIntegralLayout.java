/*
 * Builds the floating-ball panel inside a host LayoutDialog: a points section (balance, clear
 * countdown, daily sign-in, double-points notice, detail, check, store and help) and a menu of
 * shortcut items laid out in one or two rows. initView fetches the points summary from the server,
 * registers a broadcast receiver for point deductions, inflates the landscape or portrait layout
 * and wires its buttons and menu items to onClick. Server callbacks and the receiver write shared
 * fields such as userPoint, doubleRewarded and the two countdown arrays, then post a message to a
 * main-looper Handler that copies those fields into the views. A repeating runnable ticks
 * minute-based countdowns once a minute. Popups opened from the panel hide the host dialog until
 * they are dismissed, and onDestroy unregisters the receiver and drops pending handler work.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.CustomerServiceControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.entity.FloatBallEntity;
import com.welnemex.sdk.core.data.entity.IntegralEntity;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.IntegralDetailInfo;
import com.welnemex.sdk.core.data.info.IntegralInspectInfo;
import com.welnemex.sdk.core.data.info.IntegralStoreInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.IntegralDialog;
import com.welnemex.sdk.core.ui.dialog.LayoutDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.DateUtil;
import com.welnemex.sdk.core.util.ToastUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;

/**
 * 积分浮标布局.
 */
public class FloatBallIntegralLayout extends BaseLayout {
    /**
     * Tick period of countdownRunnable in milliseconds; one tick takes one unit off any countdown
     * whose unit flag is 1, so those values are counted in minutes.
     */
    private static final int INTERVAL_MS = 60000;
    private LinearLayout earningsLl; //赚钱
    /**
     * The string keys below are the entries expected in FloatBallInfo's sort list; findMenuView
     * turns each one into its menu view, and a key outside this set maps to no view and is skipped
     * when the rows are laid out.
     */
    private static final String NOTICE_KEY = "notice";    //游戏公告
    private static final String GAME_EVENT_KEY = "game_event";    //游戏活动
    private static final String RED_BAG_KEY = "red_bag";   //赚钱
    private static final String FACEBOOK_PAGE_KEY = "facebook_page";    //facebook
    private static final String FIVESTAR_PRAISE_KEY = "fivestar_praise";   //好评
    private static final String USER_CENTER_KEY = "user_center";    //用户中心
    private static final String GAME_WEBSITE_KEY = "game_website";    //游戏网址
    private static final String UG_COIN_KEY = "ug_coin";    //UGcoin
    private static final String GAM_GIFT_KEY = "gam_gift";    //gam礼包
    private static final String HIDE_FLOATBALL_KEY = "hide_floatball";    //临时隐藏
    private static final String CUSTOMER_SERVICE_KEY = "customer_service";    //客服
    private ImageView earningsRedDot; //赚钱红点
    private ImageView websiteRedDot; //游戏网址红点
    private ImageView ugCoinRedDot; //ug币红点
    private ImageView bulletinRedDot; //公告红点
    private ImageView eventRedDot; //活动红点
    private ImageView praiseRedDot; //好评红点
    private ImageView facebookRedDot; //facebook红点
    private ImageView userCenterRedDot; //用户中心红点
    private ImageView gamGiftRedDot; //gam礼包红点
    private ImageView hideRedDot;//临时隐藏红点
    private ImageView customerServiceRedDot;//客服
    /**
     * Dialog that owns the inflated layout; every findViewById goes through it, and it is hidden
     * while an IntegralDialog popup is open and shown again when that popup is dismissed.
     */
    private LayoutDialog dialogHost;
    private ImageView closeIv; //关闭图标
    private TextView integralCountDownTv; //积分倒计时
    private LinearLayout menuLl;    //菜单
    private LinearLayout menuLlTwo;    //菜单2
    private LinearLayout menuLlFirst;    //菜单1
    private HorizontalScrollView menuScrollView;//菜单滑动
    private LinearLayout userCenterLl;//用户中心
    private LinearLayout gamGiftLl;//gam礼包
    private LinearLayout customerServiceLl;//客服

    /**
     * True while the server-reported sign-in cooldown is still above zero; it makes a sign-in tap
     * show the remaining time instead of sending a request, and countdownRunnable clears it when a
     * minute-based cooldown reaches zero.
     */
    private boolean signCoolingDown;//是否倒计时中
    /**
     * True when the last double-points claim reported by the server falls on the same day as the
     * server's current time; it selects the "already claimed" icon, label and toast.
     */
    private boolean doubleRewarded;//是否领取双倍积分
    private String logTag = "FloatBallNewLayout";
    private TextView integralCountTv;
    private LinearLayout integralDetailLl; //明细
    private ImageView integralDetailIv; //明细图标
    private LinearLayout integralSignInLl; //签到
    private TextView integralSignInTv; //签到
    private ImageView integralSignInIv; //签到图标
    private LinearLayout integralDoubleLl; //双倍
    private TextView integralDoubleTv; //双倍
    private ImageView integralDoubleIv; //双倍图标
    private LinearLayout integralInspectLl; //检测
    private ImageView integralInspectIv; //检测图标
    private LinearLayout integralStoreLl; //积分商城
    private ImageView integralStoreIv; //积分商城图标
    private ImageView integralHelpIv; //积分帮助图标

    private IntegralUpdateReceiver updateReceiver;
    private Handler handler;

    /**
     * The three message codes the handler dispatches on: a sign-in result, a full points refresh,
     * and a countdown tick that only redraws the clear countdown.
     */
    private int signMessageWhat = 101;
    private int updateMessageWhat = 102;
    private int countdownMessageWhat = 103;

    /**
     * Two-slot array: slot 0 is a unit flag (0 is shown with the hour text, any other value with
     * the minute text) and slot 1 is the remaining amount. The whole array is replaced after each
     * info or sign-in response.
     */
    private Integer[] signCountdown;//签到倒计时
    /**
     * Same two-slot shape as signCountdown; the countdown label is visible only while slot 1 is
     * above zero.
     */
    private Integer[] clearCountdown;//积分清空倒计时
    /**
     * Balance shown in the points label; set from the info and sign-in responses and reduced by
     * deductPoints.
     */
    private int userPoint;//用户积分
    /**
     * The points popup currently on screen, if any; hideForDialog only acts when it is set, and it
     * is reset to null when the popup is dismissed.
     */
    private IntegralDialog popupDialog;//积分弹出框

    /**
     * Value read back from SharedPreferences under "integral_hot_dot_time", compared with the
     * server value so the stored value is rewritten only when the two differ.
     */
    private String savedHotDot;//缓存的积分商城角标值
    private String hotDot;//积分商城角标
    /**
     * Help text from the info response; the help icon opens a popup only once this is non-empty,
     * so taps before a successful info request do nothing.
     */
    private String helpDescription;//积分介绍
    private LinearLayout facebookLl; //facebook
    private LinearLayout bulletinLl; //游戏公告
    private LinearLayout eventLl; //游戏活动
    private LinearLayout hideLl; //临时隐藏
    private LinearLayout praiseLl; //评价
    private LinearLayout ugCoinLl; //ugcoin
    private LinearLayout websiteLl; //游戏网址

    private ArrayList<IntegralDetailInfo> integralDetailList;
    private ArrayList<IntegralInspectInfo> integralInspectList;
    private ArrayList<IntegralStoreInfo> integralStoreList;

    /**
     * Number of menu items made visible in the current refreshMenuState pass; countVisibleItem
     * raises it and refreshMenuState resets it to zero first.
     */
    private int visibleItemCount = 0;
    /**
     * How many menu items fit in the first row before the rest go to the second; initView sets it
     * to 8 for landscape and 6 for portrait.
     */
    private int maxFirstRowCount = 6;

    /**
     * Only stores the host dialog and default countdowns; views, the handler and the receiver are
     * created later in initView.
     */
    public FloatBallIntegralLayout(LayoutDialog dialogHost, Activity act) {
        super(act);
        // Defaults of {1, 0} mean a minute unit with nothing left, so the clear-countdown label
        // stays hidden and the sign-in button is not in cooldown until the server answers.
        clearCountdown = new Integer[]{1, 0};
        signCountdown = new Integer[]{1, 0};
        this.dialogHost = dialogHost;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // Must run before requestIntegralInfo, because the response callback posts to handler and
        // reschedules countdownRunnable, both of which are created here.
        initHandlers();
        // Sent before the layout is inflated; the response only changes fields and posts a
        // message, and the handler checks each view for null before touching it.
        requestIntegralInfo();
        // Registered once per instance; the guard inside skips a second registration while
        // updateReceiver is still set.
        registerUpdateReceiver();
        //区分横竖屏显示不同的布局
        if (mGameAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses its own layout and lets eight items sit in the first menu row;
            // portrait allows six.
            dialogHost.setContentView(R.layout.vsdk_view_new_floatball_landscape);
            maxFirstRowCount = 8;
        } else {
            dialogHost.setContentView(R.layout.vsdk_view_new_floatball_portrait);
            maxFirstRowCount = 6;
        }
        integralHelpIv = dialogHost.findViewById(R.id.view_floatball_integral_help_iv);
        integralCountTv = dialogHost.findViewById(R.id.view_floatball_integral_count_tv);
        integralCountDownTv = dialogHost.findViewById(R.id.view_floatball_integral_count_down_tv);
        // Kept hidden until a handler message finds clearCountdown[1] above zero.
        integralCountDownTv.setVisibility(View.GONE);
        integralDetailLl = dialogHost.findViewById(R.id.view_floatball_integral_detail_ll);
        integralDetailIv = dialogHost.findViewById(R.id.view_floatball_integral_detail_iv);
        integralSignInLl = dialogHost.findViewById(R.id.view_floatball_integral_signin_ll);
        integralSignInIv = dialogHost.findViewById(R.id.view_floatball_integral_signin_iv);
        integralSignInTv = dialogHost.findViewById(R.id.view_floatball_integral_signin_tv);
        integralDoubleLl = dialogHost.findViewById(R.id.view_floatball_integral_double_ll);
        integralDoubleIv = dialogHost.findViewById(R.id.view_floatball_integral_double_iv);
        integralDoubleTv = dialogHost.findViewById(R.id.view_floatball_integral_double_tv);
        integralInspectLl = dialogHost.findViewById(R.id.view_floatball_integral_inspect_ll);
        integralInspectIv = dialogHost.findViewById(R.id.view_floatball_integral_inspect_iv);
        integralStoreLl = dialogHost.findViewById(R.id.view_floatball_integral_store_ll);
        integralStoreIv = dialogHost.findViewById(R.id.view_floatball_integral_store_iv);
        closeIv = dialogHost.findViewById(R.id.close_iv);
        //添加点击事件
        integralHelpIv.setOnClickListener(this);
        integralHelpIv.setOnTouchListener(this);
        // Every interactive view routes to this class's onClick, which tells them apart by
        // reference, and to its touch listener.
        integralDetailLl.setOnClickListener(this);
        integralDetailLl.setOnTouchListener(this);
        integralSignInLl.setOnClickListener(this);
        integralSignInLl.setOnTouchListener(this);
        integralDoubleLl.setOnClickListener(this);
        integralDoubleLl.setOnTouchListener(this);
        integralInspectLl.setOnClickListener(this);
        integralInspectLl.setOnTouchListener(this);
        integralStoreLl.setOnClickListener(this);
        integralStoreLl.setOnTouchListener(this);
        closeIv.setOnClickListener(this);
        closeIv.setOnTouchListener(this);


        // menuLlFirst and menuLlTwo are the two rows layoutMenuItems fills; the item views below
        // are moved into them in sort-list order.
        menuScrollView = dialogHost.findViewById(R.id.view_floatball_menu_hsv);
        menuLl = dialogHost.findViewById(R.id.view_floatball_menu_ll);
        menuLlTwo = dialogHost.findViewById(R.id.view_floatball_menu_ll_two);
        menuLlFirst = dialogHost.findViewById(R.id.view_floatball_menu_ll_first);
        userCenterLl = dialogHost.findViewById(R.id.view_floatball_menu_user_ll);
        gamGiftLl = dialogHost.findViewById(R.id.view_floatball_menu_gam_ll);
        customerServiceLl = dialogHost.findViewById(R.id.view_floatball_menu_feedback_ll);

        hideLl = dialogHost.findViewById(R.id.view_floatball_menu_hide_ll);
        websiteLl = dialogHost.findViewById(R.id.view_floatball_menu_website_ll);
        ugCoinLl = dialogHost.findViewById(R.id.view_floatball_menu_ugcoin_ll);
        bulletinLl = dialogHost.findViewById(R.id.view_floatball_menu_bulletin_ll);
        eventLl = dialogHost.findViewById(R.id.view_floatball_menu_event_ll);
        earningsLl = dialogHost.findViewById(R.id.view_floatball_menu_earnings_ll);
        facebookLl = dialogHost.findViewById(R.id.view_floatball_menu_fb_ll);
        praiseLl = dialogHost.findViewById(R.id.view_floatball_menu_praise_ll);


        ugCoinRedDot = dialogHost.findViewById(R.id.view_floatball_menu_ugcoin_red_dot_iv);
        facebookRedDot = dialogHost.findViewById(R.id.view_floatball_menu_fb_red_dot_iv);
        userCenterRedDot = dialogHost.findViewById(R.id.view_floatball_menu_user_red_dot_iv);
        websiteRedDot = dialogHost.findViewById(R.id.view_floatball_menu_website_red_dot_iv);
        praiseRedDot = dialogHost.findViewById(R.id.view_floatball_menu_praise_red_dot_iv);
        gamGiftRedDot = dialogHost.findViewById(R.id.view_floatball_menu_gam_red_dot_iv);
        bulletinRedDot = dialogHost.findViewById(R.id.view_floatball_menu_bulletin_red_dot_iv);
        eventRedDot = dialogHost.findViewById(R.id.view_floatball_menu_event_red_dot_iv);
        customerServiceRedDot = dialogHost.findViewById(R.id.view_floatball_menu_feedback_red_dot_iv);
        hideRedDot = dialogHost.findViewById(R.id.view_floatball_menu_hide_red_dot_iv);
        earningsRedDot = dialogHost.findViewById(R.id.view_floatball_menu_earnings_red_dot_iv);
        websiteLl.setOnClickListener(this);
        websiteLl.setOnTouchListener(this);
        userCenterLl.setOnClickListener(this);
        userCenterLl.setOnTouchListener(this);
        facebookLl.setOnTouchListener(this);
        praiseLl.setOnClickListener(this);
        praiseLl.setOnTouchListener(this);
        ugCoinLl.setOnClickListener(this);
        ugCoinLl.setOnTouchListener(this);
        facebookLl.setOnClickListener(this);
        gamGiftLl.setOnClickListener(this);
        hideLl.setOnClickListener(this);
        bulletinLl.setOnTouchListener(this);
        gamGiftLl.setOnTouchListener(this);
        customerServiceLl.setOnClickListener(this);
        customerServiceLl.setOnTouchListener(this);
        eventLl.setOnClickListener(this);
        eventLl.setOnTouchListener(this);
        hideLl.setOnTouchListener(this);
        bulletinLl.setOnClickListener(this);
        earningsLl.setOnClickListener(this);
        earningsLl.setOnTouchListener(this);

        // Called last so the double-points views and the menu rows are set up from current state
        // after every view reference above has been filled in.
        restoreState();
    }

    @Override
    protected void restoreState() {
        // Repeats the handler's double-points drawing so the views are right even when the info
        // response arrived before this layout was built.
        if (doubleRewarded) {
            integralDoubleIv.setBackgroundResource(R.drawable.vsdk_view_floatball_integral_not_double);
            integralDoubleTv.setText(R.string.vsdk_integral_sign_has_double);
        } else {
            integralDoubleIv.setBackgroundResource(R.drawable.vsdk_view_floatball_integral_double);
            integralDoubleTv.setText(R.string.vsdk_integral_sign_double);
        }
        // Recomputes which menu items and red dots are visible and then redistributes the visible
        // items across the two rows.
        refreshMenuState();
    }

    @Override
    protected void saveState() {

    }

    @Override
    public void onClick(View v) {
        // The help popup needs helpDescription, which only a successful info response provides;
        // hideForDialog then hides this panel until the popup closes.
        if (v == integralHelpIv) {
            if (!TextUtils.isEmpty(helpDescription)) {
                popupDialog = IntegralDialog.create(mGameAct);
                popupDialog.withText(helpDescription).show();
                hideForDialog();
            }
        } else if (v == integralDetailLl) {
            // Disabled until one of the request callbacks re-enables it, so repeated taps cannot
            // start overlapping detail requests; the other request buttons follow the same
            // pattern.
            integralDetailLl.setEnabled(false);
            // 请求明细列表数据
            requestIntegralDetail();
        } else if (v == integralSignInLl) {
            // During cooldown no request is sent; the toast shows signCountdown[1] with the hour
            // text when slot 0 is 0, e.g. {0, 5} shows 5 with the hour wording and {1, 42} shows
            // 42 with the minute wording.
            if (signCoolingDown) {
                //签到倒计时中
                if (signCountdown[0] == 0) {
                    //倒数小时
                    ToastUtil.maskShow(mGameAct, integralSignInLl, String.format(mGameAct.getResources().getString(R.string.vsdk_integral_point_sign_hour), "" + signCountdown[1]), 40);
                } else {
                    //倒数分钟
                    ToastUtil.maskShow(mGameAct, integralSignInLl, String.format(mGameAct.getResources().getString(R.string.vsdk_integral_point_sign_minute), "" + signCountdown[1]), 40);
                }
            } else {
                // Re-enabled in all three callbacks of requestSign.
                integralSignInLl.setEnabled(false);
                //请求签到
                requestSign();
            }
        } else if (v == integralDoubleLl) {
            //双倍积分
            if (doubleRewarded) {
                //已提现
                ToastUtil.maskShow(mGameAct, integralDoubleLl, mGameAct.getResources().getString(R.string.vsdk_integral_gain_double_point_got), 40);
            } else {
                //添加提示文本
                ToastUtil.maskShow(mGameAct, integralDoubleLl, mGameAct.getResources().getString(R.string.vsdk_integral_gain_double_point), 40);
            }

        } else if (v == integralInspectLl) {
            // Re-enabled by requestIntegralInspect whether the request succeeds, fails or is
            // cancelled.
            integralInspectLl.setEnabled(false);
            //请求积分检测结果
            requestIntegralInspect();
        } else if (v == integralStoreLl) {
            // Re-enabled either by the role check in requestIntegralStore or by its request
            // callbacks.
            integralStoreLl.setEnabled(false);
            //请求进入游戏内积分商城
            requestIntegralStore();
        } else if (v == userCenterLl) {
            //用户中心
            FloatBallInfo.getInstance().removeUserCenterRedDot();
            // Each menu click first clears that item's red dot in FloatBallInfo and then opens its
            // target; the dot's view changes only on the next refreshMenuState.
            AccountDialog.create(mGameAct).showAuthLayout().show();
        } else if (v == websiteLl) {
            //游戏官网
            FloatBallInfo.getInstance().removeGameWebsiteRedDot();
            // The URL comes from FloatBallInfo; refreshMenuState shows this item only when
            // CheckUtil.checkLink accepts that URL.
            OpenUrlControl.openLinks(websiteLl.getContext(), FloatBallInfo.getInstance().getGameWebsiteUrl());
        } else if (v == ugCoinLl) {
            //ug coin
            FloatBallInfo.getInstance().removeUGCoinRedDot();
        } else if (v == facebookLl) {
            //facebook
            FloatBallInfo.getInstance().removeFacebookPageRedDot();
            OpenUrlControl.openFacebookPage(mGameAct, FloatBallInfo.getInstance().getFacebookPageUrl());
        } else if (v == praiseLl) {
            //五星好评
            FloatBallInfo.getInstance().removeFiveStarPraiseRedDot();
            OpenUrlControl.popUpGooglePlayPraiseDialog(mGameAct);
        } else if (v == gamGiftLl) {
            //GAM礼包
            FloatBallInfo.getInstance().removeGamGiftRedDot();
            GamControl.popUpGamWindow(mGameAct);
        } else if (v == customerServiceLl) {
            //客服
            FloatBallInfo.getInstance().removeCustomerServiceRedDot();
            CustomerServiceControl.openPage(mGameAct);
        } else if (v == hideLl) {
            // The static FloatBallControl.isHide flag is set before the confirmation prompt is
            // shown.
            FloatBallControl.isHide = true;
            FloatBallInfo.getInstance().removeHideFloatBallRedDot();
            PromptDialog.create(mGameAct).showDialog("ask_hide_float_ball").show();
        } else if (v == bulletinLl) {
            //公告
            FloatBallInfo.getInstance().removeBulletinRedDot();
            BulletinControl.bulletinDialogPopUp(mGameAct);
        } else if (v == eventLl) {
            //活动
            FloatBallInfo.getInstance().removeEventRedDot();
            // The event page URL is the same one refreshMenuState checks with CheckUtil.checkLink
            // before showing this item.
            WebDialog.create(mGameAct).showWithEventLayout(FloatBallInfo.getInstance().getEventPageUrl(), null).show();
        } else if (v == earningsLl) {
            //赚钱
            WebDialog.create(mGameAct).showWithReaPacketLayout(FloatBallInfo.getInstance().getRedBagPageUrl(), null).show();
        } else if (v == closeIv) {
            // Dismissal goes through the host dialog; onDestroy is where the receiver and handler
            // are released.
            dialogHost.dismiss();
        }
    }


    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onDestroy() {
        BlackLog.showLogD(logTag, "onDestroy");
        // Unregisters only when a receiver was registered, and nulls it so a second call does not
        // unregister it again.
        if (mGameAct != null && updateReceiver != null) {
            mGameAct.unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        if (handler != null) {
            // Removing all callbacks stops countdownRunnable from rescheduling itself and discards
            // queued UI messages; handler is then nulled so deductPoints ignores later broadcasts.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 初始化消息Handler
     */
    private void initHandlers() {
        // The handler is created once per instance; countdownRunnable below is recreated on every
        // call.
        if (handler == null) {
            // Bound to the main looper so the view updates below run on the UI thread whichever
            // thread the request callbacks or the receiver use.
            handler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 更新积分
                    if (msg.what == updateMessageWhat) {
                        // Full refresh: copies userPoint, doubleRewarded, clearCountdown and the
                        // sign-in cooldown into the views, each step guarded because the message
                        // can arrive before the views exist.
                        if (integralCountTv != null) {
                            integralCountTv.setText(mGameAct.getResources().getString(R.string.vsdk_integral_current_point) + ":" + userPoint);
                        }
                        // Only integralDoubleTv is null-checked; integralDoubleIv is looked up in
                        // the same initView pass.
                        if (integralDoubleTv != null) {
                            if (doubleRewarded) {
                                integralDoubleIv.setBackgroundResource(R.drawable.vsdk_view_floatball_integral_not_double);
                                integralDoubleTv.setText(R.string.vsdk_integral_sign_has_double);
                            } else {
                                integralDoubleIv.setBackgroundResource(R.drawable.vsdk_view_floatball_integral_double);
                                integralDoubleTv.setText(R.string.vsdk_integral_sign_double);
                            }
                        }

                        // The label shows while slot 1 is above zero, with slot 0 choosing the
                        // hour or minute text; at zero it is hidden.
                        if (integralCountDownTv != null && clearCountdown[1] > 0) {
                            integralCountDownTv.setVisibility(View.VISIBLE);
                            if (clearCountdown[0] == 0) {
                                //倒数小时
                                integralCountDownTv.setText(
                                        String.format(mGameAct.getResources().getString(R.string.vsdk_integral_point_clear_hour), "" + clearCountdown[1]));
                            } else {
                                //倒数分钟
                                integralCountDownTv.setText(
                                        String.format(mGameAct.getResources().getString(R.string.vsdk_integral_point_clear_minute), "" + clearCountdown[1]));
                            }
                        } else if (integralCountDownTv != null) {
                            integralCountDownTv.setVisibility(View.GONE);
                        }

                        // Only sets the "signed" label; nothing in this branch resets the label
                        // when the cooldown is over.
                        if (signCoolingDown && integralSignInTv != null) {
                            integralSignInTv.setText(mGameAct.getResources().getString(R.string.vsdk_integral_has_sign));
                        }

                    }
                    // 签到后更新积分
                    if (msg.what == signMessageWhat) {
                        // Sent after a sign-in response; updates the balance and marks the button
                        // as signed without touching the double-points or clear-countdown views.
                        if (integralCountTv != null) {
                            integralCountTv.setText(mGameAct.getResources().getString(R.string.vsdk_integral_current_point) + ":" + userPoint);
                        }
                        if (integralSignInTv != null) {
                            integralSignInTv.setText(mGameAct.getResources().getString(R.string.vsdk_integral_has_sign));
                        }
                    } else if (msg.what == countdownMessageWhat) {
                        //更新积分倒计时
                        if (integralCountDownTv != null && clearCountdown[1] > 0) {
                            // Tick message from countdownRunnable; redraws only the clear
                            // countdown with the same rules as the full refresh.
                            integralCountDownTv.setVisibility(View.VISIBLE);
                            if (clearCountdown[0] == 0) {
                                //倒数小时
                                integralCountDownTv.setText(
                                        String.format(mGameAct.getResources().getString(R.string.vsdk_integral_point_clear_hour), "" + clearCountdown[1]));
                            } else {
                                //倒数分钟
                                integralCountDownTv.setText(
                                        String.format(mGameAct.getResources().getString(R.string.vsdk_integral_point_clear_minute), "" + clearCountdown[1]));
                            }
                        } else if (integralCountDownTv != null) {
                            integralCountDownTv.setVisibility(View.GONE);
                        }
                    }
                }
            };
        }
        //倒计时定时器
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(logTag, " float mDownTimeRunnable");
                // Only minute-based countdowns (flag 1) are decremented; an hour-based countdown
                // keeps its value until a new response replaces the array.
                if (signCountdown[0] == 1) {
                    signCountdown[1] = signCountdown[1] - 1;
                    // Clamped at zero; reaching zero also ends the sign-in cooldown, so the next
                    // tap sends a sign-in request, e.g. {1, 1} becomes {1, 0} and signCoolingDown
                    // turns false.
                    if (signCountdown[1] <= 0) {
                        signCountdown[1] = 0;
                        signCoolingDown = false;
                    }
                }
                // Same minute-only decrement for the clear countdown; at zero the next tick
                // message hides its label.
                if (clearCountdown[0] == 1) {
                    clearCountdown[1] = clearCountdown[1] - 1;
                    if (clearCountdown[1] <= 0) {
                        clearCountdown[1] = 0;
                    }
                }
                // The redraw goes through the handler message rather than touching views directly
                // from the runnable.
                Message msg = new Message();
                msg.what = countdownMessageWhat;
                handler.sendMessage(msg);
                // Reschedules itself every INTERVAL_MS; it only stops when onDestroy removes all
                // callbacks or requestIntegralInfo removes it before posting it again.
                handler.postDelayed(this, INTERVAL_MS);
            }
        };
    }

    /**
     * 请求获取积分信息
     */
    private void requestIntegralInfo() {
        // Loads the points summary and fills every shared field the panel draws from; failures and
        // cancellations leave the previous values in place.
        IntegralEntity.IntegralInfoRequest request = new IntegralEntity.IntegralInfoRequest(mGameAct);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                IntegralEntity.IntegralInfoResponse response = new IntegralEntity.IntegralInfoResponse(result);
                // Everything is inside one try, so an exception from parsing or a null field stops
                // the remaining assignments, and no update message is sent.
                if (response.isSuccess()) {
                    try {
                        //清除积分剩下时间
                        String nowDate = response.getCurTime();
                        // Derived by DateUtil from the server's current time and clear time, so
                        // the countdown does not depend on the device clock.
                        clearCountdown = DateUtil.getClearPointTime(nowDate, response.getClearPointTime());
                        hotDot = response.getHotDot();
                        //角标与本地缓存不同时更新缓存
                        savedHotDot = SharedPreferencesControl.getString(mGameAct, "integral_hot_dot_time", "");
                        // Calls equals on hotDot, so a missing value throws and lands in the catch
                        // below.
                        if (!hotDot.equals(savedHotDot)) {
                            SharedPreferencesControl.putString(mGameAct, "integral_hot_dot_time", hotDot);
                        }
                        // The panel has been opened with fresh data, so the points-state red dot
                        // in FloatBallInfo is cleared here.
                        FloatBallInfo.getInstance().removeIntegralStateRedDot();
                        // An empty or "0" pay time means no double claim yet; otherwise both
                        // values are treated as seconds and multiplied by 1000 for isSameday, e.g.
                        // 86400 becomes 86400000 ms.
                        String lastDoubleDate = response.getPayTime();
                        //判断是否领取过双倍积分
                        if (TextUtils.isEmpty(lastDoubleDate) || lastDoubleDate.equals("0")) {
                            doubleRewarded = false;
                        } else {
                            doubleRewarded = DateUtil.isSameday(Long.parseLong(nowDate) * 1000, Long.parseLong(lastDoubleDate) * 1000);
                        }

                        //判断是否可以签到，不可已签到倒计时
                        Integer[] signCountdown = DateUtil.getSignDownTime(nowDate, response.getSignTime());
                        // The local array shadows the field; the cooldown flag is computed from it
                        // before the field is replaced.
                        signCoolingDown = signCountdown[1] > 0;

                        // Qualified with the class name because the local variable of the same
                        // name hides the field.
                        FloatBallIntegralLayout.this.signCountdown = signCountdown;

                        //获取积分并发送更新消息
                        if (TextUtils.isEmpty(response.getUserPoint())) {
                            userPoint = 0;
                        } else {
                            // A non-numeric value throws NumberFormatException, which the catch
                            // below swallows.
                            userPoint = Integer.parseInt(response.getUserPoint());
                        }

                        //获取积分描述
                        helpDescription = response.getHelpDes();
                        //发送积分更新消息
                        Message msg = new Message();
                        // All the fields above are set before this message is sent, so the handler
                        // draws a consistent set of values.
                        msg.what = updateMessageWhat;
                        handler.sendMessage(msg);

                        //更新自动扣减倒计时
                        handler.removeCallbacks(countdownRunnable);
                        // Removing first means repeated info requests never leave two copies of
                        // the runnable ticking; the first tick comes one interval after the
                        // response.
                        handler.postDelayed(countdownRunnable, INTERVAL_MS);
                    } catch (Exception e) {
                        // The error is only printed; no error message is shown and the panel keeps
                        // its earlier values.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorInfo info) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 请求获取积分明细
     */
    private void requestIntegralDetail() {
        // On success the list is stored and shown in a popup while the panel is hidden; every
        // outcome re-enables the detail button.
        IntegralEntity.IntegralDetailRequest request = new IntegralEntity.IntegralDetailRequest(mGameAct);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                IntegralEntity.IntegralDetailResponse response = new IntegralEntity.IntegralDetailResponse(result);
                // A response that is not successful opens no popup and gives no message, but still
                // falls through to re-enable the button.
                if (response.isSuccess()) {
                    //获取明细列表并显示
                    integralDetailList = response.getList();

                    popupDialog = IntegralDialog.create(mGameAct);
                    popupDialog.withDetailList(integralDetailList).show();
                    hideForDialog();
                }
                integralDetailLl.setEnabled(true);
            }

            // Errors and cancellations only restore the button so it can be tapped again.
            @Override
            public void onError(ErrorInfo info) {
                integralDetailLl.setEnabled(true);
            }

            @Override
            public void onCancel() {
                integralDetailLl.setEnabled(true);
            }
        });
    }

    /**
     * 请求获取积分检测结果
     */
    private void requestIntegralInspect() {
        // Same flow as requestIntegralDetail, using the inspect request, list and button.
        IntegralEntity.IntegralInspectRequest request = new IntegralEntity.IntegralInspectRequest(mGameAct);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                IntegralEntity.IntegralInspectResponse response = new IntegralEntity.IntegralInspectResponse(result);
                if (response.isSuccess()) {
                    //获取检测结果并显示
                    integralInspectList = response.getList();
                    popupDialog = IntegralDialog.create(mGameAct);
                    popupDialog.withInspectList(integralInspectList).show();
                    hideForDialog();
                }
                // Re-enabled after both successful and unsuccessful responses.
                integralInspectLl.setEnabled(true);
            }

            @Override
            public void onError(ErrorInfo info) {
                integralInspectLl.setEnabled(true);
            }

            @Override
            public void onCancel() {
                integralInspectLl.setEnabled(true);
            }
        });
    }

    /**
     * 请求进入游戏内积分商城
     */
    private void requestIntegralStore() {
        // 检查参数是否为空
        if (TextUtils.isEmpty(GameRoleInfo.getInstance().getRoleId()) || TextUtils.isEmpty(GameRoleInfo.getInstance().getRoleName())) {
            // The store needs a current game role; without an id and name a hint toast is shown,
            // the button is re-enabled here and no request is sent.
            ToastUtil.maskShow(mGameAct, integralStoreLl, mGameAct.getResources().getString(R.string.vsdk_integral_open_store_hint), 40);
            integralStoreLl.setEnabled(true);
            return;
        }
        // Past the role check the flow matches the detail and inspect requests, with the store
        // list and button.
        IntegralEntity.IntegralStoreRequest request = new IntegralEntity.IntegralStoreRequest(mGameAct);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                IntegralEntity.IntegralStoreResponse response = new IntegralEntity.IntegralStoreResponse(result);
                if (response.isSuccess()) {
                    integralStoreList = response.getList();
                    popupDialog = IntegralDialog.create(mGameAct);
                    popupDialog.withStoreList(integralStoreList).show();
                    hideForDialog();
                }
                integralStoreLl.setEnabled(true);
            }

            @Override
            public void onError(ErrorInfo info) {
                integralStoreLl.setEnabled(true);
            }

            @Override
            public void onCancel() {
                integralStoreLl.setEnabled(true);
            }
        });
    }

    /**
     * 注册积分更新广播.
     */
    private void registerUpdateReceiver() {
        // Requires mGameAct; the receiver is registered on the activity and must be unregistered
        // in onDestroy on the same activity.
        if (updateReceiver == null && mGameAct != null) {
            updateReceiver = new IntegralUpdateReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            // Only this action is listened for; onReceive checks it again before acting.
            intentFilter.addAction("com.integral.update");
            mGameAct.registerReceiver(updateReceiver, intentFilter);
        }
    }

    /**
     * Static nested class, so it reaches the layout only through the host field passed to its
     * constructor.
     */
    private static class IntegralUpdateReceiver extends BroadcastReceiver {
        private FloatBallIntegralLayout host = null;

        public IntegralUpdateReceiver(FloatBallIntegralLayout host) {
            this.host = host;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match and a host must be set before any points are deducted.
            if (intent.getAction().equals("com.integral.update") && host != null) {
                int spentPoints = 0;
                // A missing "update_point" extra falls back to 0, so the deduction changes nothing
                // but still triggers a refresh.
                spentPoints = intent.getIntExtra("update_point", spentPoints);
                host.deductPoints(spentPoints);
            }
        }
    }

    /**
     * 当前浮标显示的item数量.
     */
    private int countVisibleItem() {
        // Used inside the visibility ternaries, so the counter goes up only on the branch that
        // actually shows an item.
        visibleItemCount = visibleItemCount + 1;
        return View.VISIBLE;
    }

    /**
     * 根据排序列表设置菜单显示.
     */
    private void layoutMenuItems() {
        // Rebuilds both menu rows from FloatBallInfo's sort list; a null or empty list leaves the
        // rows as they were.
        ArrayList<String> sortData = FloatBallInfo.getInstance().getSortList();
        if (sortData != null && sortData.size() > 0) {
            // Both rows are emptied first so a view placed by an earlier pass has no parent and
            // can be added again.
            menuLlTwo.removeAllViews();
            menuLlFirst.removeAllViews();
            for (int i = 0; i < sortData.size(); i++) {
                // Keys with no matching view and items hidden by refreshMenuState are left out, so
                // the rows follow sort order among visible items.
                View view = findMenuView(sortData.get(i));
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    // 上限数量为6个或8个，其余的在下一行显示
                    if (menuLlFirst.getChildCount() < maxFirstRowCount) {
                        // Fills the first row up to maxFirstRowCount and overflows into the
                        // second, e.g. with a limit of 6 and 8 visible items the first row gets 6
                        // and the second gets 2.
                        menuLlFirst.addView(view);
                    } else {
                        menuLlTwo.addView(view);
                    }
                }
            }
        }
    }

    /**
     * 请求每日签到
     */
    private void requestSign() {
        // Sends the daily sign-in; the response supplies the new balance and the next cooldown.
        IntegralEntity.SignRequest signRequest = new IntegralEntity.SignRequest(mGameAct);
        RequestControl.getInstance().doPost(signRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                IntegralEntity.SignResponse signResponse = new IntegralEntity.SignResponse(result);
                // State 2 is handled the same way as success, including the success toast.
                if (signResponse.isSuccess() || signResponse.getState() == 2) {
                    try {
                        //获取积分
                        BlackLog.showLogW(logTag, "point:" + signResponse.getPoint());
                        BlackLog.showLogW(logTag, "signTime:" + signResponse.getSignTime());
                        String nowTime = signResponse.getCurTime();
                        String signTime = signResponse.getSignTime();
                        //判断是否可以签到，不可已签到倒计时
                        Integer[] signCountdown = DateUtil.getSignDownTime(nowTime, signTime);
                        // Cooldown is recomputed from the server's current time and sign time, as
                        // in requestIntegralInfo.
                        signCoolingDown = signCountdown[1] > 0;
                        // Qualified because the local array hides the field of the same name.
                        FloatBallIntegralLayout.this.signCountdown = signCountdown;

                        // The balance is taken straight from the response rather than added to the
                        // old value.
                        userPoint = signResponse.getPoint();
                        Message msg = new Message();
                        msg.what = signMessageWhat;
                        handler.sendMessage(msg);
                        // Shown after the message is queued, so the toast can appear slightly
                        // before the labels change.
                        Toast.makeText(mGameAct, mGameAct.getResources().getString(R.string.vsdk_integral_sign_success), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Re-enabled for every outcome; a later tap during cooldown only shows the
                // remaining time.
                integralSignInLl.setEnabled(true);
            }

            @Override
            public void onCancel() {
                integralSignInLl.setEnabled(true);
            }

            @Override
            public void onError(ErrorInfo error) {
                integralSignInLl.setEnabled(true);
            }
        });
    }


    /**
     * 隐藏以供弹窗使用.
     */
    private void hideForDialog() {
        // Acts only when a popup was just created; the host dialog is hidden, not dismissed, so it
        // can be shown again unchanged.
        if (popupDialog != null) {
            dialogHost.hide();
            // The listener is attached after the popup's show call; closing the popup brings this
            // panel back.
            popupDialog.setOnDismissListener((DialogInterface dialog) -> onDialogDismissed(dialog));
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Reshows the panel and clears the popup reference so hideForDialog does not reuse a
        // closed popup.
        dialogHost.show();
        popupDialog = null;
    }

    /**
     * 刷新菜单显示
     */
    public void refreshMenuState() {
        // Reset so the count reflects only items shown in this pass.
        visibleItemCount = 0;
        // Each item is shown when its FloatBallInfo state is above _STATE_HIDE and its own extra
        // check passes; its red dot is shown when the state equals _STATE_SHOW_RED_DOT,
        // independently of the item's own visibility.
        if (userCenterLl != null) {
            // 用户中心
            userCenterLl.setVisibility(FloatBallInfo.getInstance().getUserCenterState() > FloatBallEntity._STATE_HIDE
                    && !TextUtils.isEmpty(SdkUserInfo.getInstance().getUserToken()) ? countVisibleItem() : View.GONE);
            // The red-dot views are looked up in the same initView pass as their items, so only
            // the item views are null-checked.
            userCenterRedDot.setVisibility(FloatBallInfo.getInstance().getUserCenterState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Needs a URL that CheckUtil.checkLink accepts as well as a visible state.
        if (websiteLl != null) {
            // 游戏官网
            websiteLl.setVisibility(FloatBallInfo.getInstance().getGameWebsiteState() > FloatBallEntity._STATE_HIDE
                    && CheckUtil.checkLink(FloatBallInfo.getInstance().getGameWebsiteUrl()) ? countVisibleItem() : View.GONE);
            websiteRedDot.setVisibility(FloatBallInfo.getInstance().getGameWebsiteState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Like the user center item, shown only while the SDK user has a non-empty token.
        if (ugCoinLl != null) {
            // UGcoin
            ugCoinLl.setVisibility(FloatBallInfo.getInstance().getUGCoinState() > FloatBallEntity._STATE_HIDE
                    && !TextUtils.isEmpty(SdkUserInfo.getInstance().getUserToken()) ? countVisibleItem() : View.GONE);
            ugCoinRedDot.setVisibility(FloatBallInfo.getInstance().getUGCoinState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Needs a link accepted by CheckUtil.checkLink as well as a visible state.
        if (facebookLl != null) {
            // Facebook粉丝页
            facebookLl.setVisibility(FloatBallInfo.getInstance().getFacebookPageState() > FloatBallEntity._STATE_HIDE
                    && CheckUtil.checkLink(FloatBallInfo.getInstance().getFacebookPageUrl()) ? countVisibleItem() : View.GONE);
            facebookRedDot.setVisibility(FloatBallInfo.getInstance().getFacebookPageState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        if (praiseLl != null) {
            // 五星好评，仅google渠道显示

            switch (TempState.defaultLoginChannel) {
                // Only the "google" login channel uses the praise state; every other channel,
                // listed or not, hides the item without counting it.
                case "google":
                    praiseLl.setVisibility(FloatBallInfo.getInstance().getFiveStarPraiseState() > FloatBallEntity._STATE_HIDE ? countVisibleItem() : View.GONE);
                    praiseRedDot.setVisibility(FloatBallInfo.getInstance().getFiveStarPraiseState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
                    break;
                case "amazon":
                case "onestore":
                case "web":
                default:
                    praiseLl.setVisibility(View.GONE);
                    break;
            }
        }
        // Also requires GamInfo to report that it is not empty.
        if (gamGiftLl != null) {
            // GAM礼包
            gamGiftLl.setVisibility(FloatBallInfo.getInstance().getGamGiftState() > FloatBallEntity._STATE_HIDE && !GamInfo.getInstance().isEmpty() ? countVisibleItem() : View.GONE);
            gamGiftRedDot.setVisibility(FloatBallInfo.getInstance().getGamGiftState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Shown only when CustomerServiceControl returns a non-empty page URL for this activity.
        if (customerServiceLl != null) {
            // 客服
            customerServiceLl.setVisibility(FloatBallInfo.getInstance().getCustomerServiceState() > FloatBallEntity._STATE_HIDE
                    && !TextUtils.isEmpty(CustomerServiceControl.getPageUrl(mGameAct)) ? countVisibleItem() : View.GONE);
            customerServiceRedDot.setVisibility(FloatBallInfo.getInstance().getCustomerServiceState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Depends only on its state; no extra condition applies.
        if (hideLl != null) {
            // 临时隐藏
            hideLl.setVisibility(FloatBallInfo.getInstance().getHideFloatBallState() > FloatBallEntity._STATE_HIDE ? countVisibleItem() : View.GONE);
            hideRedDot.setVisibility(FloatBallInfo.getInstance().getHideFloatBallState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Depends only on its state, like the hide item.
        if (bulletinLl != null) {
            // 公告
            bulletinLl.setVisibility(FloatBallInfo.getInstance().getBulletinState() > FloatBallEntity._STATE_HIDE ? countVisibleItem() : View.GONE);
            bulletinRedDot.setVisibility(FloatBallInfo.getInstance().getBulletinState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Needs a link accepted by CheckUtil.checkLink as well as a visible state.
        if (eventLl != null) {
            // 活动
            eventLl.setVisibility(FloatBallInfo.getInstance().getEventState() > FloatBallEntity._STATE_HIDE
                    && CheckUtil.checkLink(FloatBallInfo.getInstance().getEventPageUrl()) ? countVisibleItem() : View.GONE);
            eventRedDot.setVisibility(FloatBallInfo.getInstance().getEventState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }
        // Needs a link accepted by CheckUtil.checkLink as well as a visible state.
        if (earningsLl != null) {
            // 赚钱
            earningsLl.setVisibility(FloatBallInfo.getInstance().getRedBagState() > FloatBallEntity._STATE_HIDE
                    && CheckUtil.checkLink(FloatBallInfo.getInstance().getRedBagPageUrl()) ? countVisibleItem() : View.GONE);
            earningsRedDot.setVisibility(FloatBallInfo.getInstance().getRedBagState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        // The second row is shown only when more than six items are visible, e.g. 7 visible items
        // make it visible and 6 keep it gone.
        if (visibleItemCount <= 6) {
            menuLlTwo.setVisibility(View.GONE);
        } else {
            menuLlTwo.setVisibility(View.VISIBLE);
        }
        // Runs after every visibility is set, because layoutMenuItems skips items that are not
        // VISIBLE.
        layoutMenuItems();
    }

    /**
     * Created in initHandlers; it decrements the countdown arrays, posts a tick message and
     * reschedules itself.
     */
    private Runnable countdownRunnable;

    /**
     * 查找菜单对应的布局.
     */
    private View findMenuView(String key) {
        View view = null;
        // Maps a sort-list key to the menu view it controls; each of the eleven keys maps to one
        // view.
        switch (key) {
            case GAME_EVENT_KEY:
                view = eventLl;
                break;
            case FACEBOOK_PAGE_KEY:
                view = facebookLl;
                break;
            case FIVESTAR_PRAISE_KEY:
                view = praiseLl;
                break;
            case USER_CENTER_KEY:
                view = userCenterLl;
                break;
            case UG_COIN_KEY:
                view = ugCoinLl;
                break;
            case NOTICE_KEY:
                view = bulletinLl;
                break;
            case GAM_GIFT_KEY:
                view = gamGiftLl;
                break;
            case GAME_WEBSITE_KEY:
                view = websiteLl;
                break;
            case RED_BAG_KEY:
                view = earningsLl;
                break;
            case HIDE_FLOATBALL_KEY:
                view = hideLl;
                break;
            case CUSTOMER_SERVICE_KEY:
                view = customerServiceLl;
                break;
            // Unknown keys return null, which layoutMenuItems skips.
            default:
                break;
        }
        return view;
    }

    /**
     * 扣除用户积分
     */
    protected void deductPoints(int spentPoints) {
        // Does nothing once onDestroy has nulled the handler; otherwise the balance is reduced and
        // redrawn through a full update message.
        if (handler != null) {
            // Plain subtraction from the current balance, e.g. a balance of 120 and a broadcast of
            // 30 shows 90.
            userPoint = userPoint - spentPoints;
            Message msg = new Message();
            msg.what = updateMessageWhat;
            handler.sendMessage(msg);
        }
    }

    /**
     * Both presenter callbacks are empty; all server results here arrive through the
     * RequestControl callbacks.
     */
    @Override
    public void onPresentError(int type, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int type, BaseEntity.Response result) {

    }
}
