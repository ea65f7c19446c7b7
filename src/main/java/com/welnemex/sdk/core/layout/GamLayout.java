/*
 * Runs a three-tab reward dialog (like, share, invite) inside a GamDialog, drawing every tab from
 * the GamInfo singleton. initView binds the views and calls restoreState, which picks the first
 * non-empty tab and hands it to selectTab; selectTab rebuilds the headers, red dots, list or image
 * and action buttons each time it runs. Clicks on the page and on EventAdapter rows go to
 * GamControl, ShareControl or OpenUrlControl, and successful claims call selectTab(tabIndex) again
 * to redraw. The like task depends on call order: the like click stamps clickLikeTime, onPause
 * sets isPause, and onResume completes the task only if at least LIKE_WAIT_MILLIS has passed. The
 * TempState.ClickToggles flags gate each "click" operate log until one log call succeeds.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.ShareControl;
import com.welnemex.sdk.core.data.entity.GamEntity;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.ui.dialog.GamDialog;
import com.welnemex.sdk.core.util.ReboundUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the click and touch listener for the close icons, tab headers, action
 * buttons and text links, so onClick and onTouch tell sources apart by comparing view identity.
 */
public class GamLayout extends BaseLayout {

    private static final String TAG = "GamLayout";

    /**
     * Used only to post the delayed dismiss from the close icons.
     */
    private RelativeLayout rootLayout;

    /**
     * Landscape close icon; restoreState shows exactly one of this and closeIvPortrait, based on
     * the current orientation.
     */
    private ImageView closeIv;
    private ImageView closeIvPortrait;
    /**
     * Each tab has a clickable header container, a red dot shown when any of its events has
     * eventState 1, and a label that carries the selected styling and the touch animation.
     */
    private LinearLayout likeHead;
    private ImageView likeRedDot;
    private TextView likeLabel;
    private LinearLayout shareHead;
    private ImageView shareRedDot;
    private TextView shareLabel;
    private LinearLayout inviteHead;
    private ImageView inviteRedDot;
    private TextView inviteLabel;
    /**
     * The like and invite tabs show contentList, while the share tab hides it and shows contentIv
     * instead.
     */
    private ListView contentList;
    private ImageView contentIv;
    private Button likeBtn;
    private Button shareBtn;
    private Button inviteBtn;
    private TextView inviteCodeTv;
    private TextView descTv;

    /**
     * These values double as the labelStateCode passed to EventAdapter, which uses it to choose
     * the fallback icons and the button behaviour for a row.
     */
    private static final int TAB_LIKE = 0;
    private static final int TAB_SHARE = 1;
    private static final int TAB_INVITE = 2;
    /**
     * Starts at TAB_LIKE, and restoreState leaves it unchanged when all three event lists are
     * empty.
     */
    private int tabIndex = 0;

    /**
     * 要求Facebook点赞后等待5秒,就可以发送奖励
     */
    private static final long LIKE_WAIT_MILLIS = 5000;
    /**
     * 最后一次跳转Facebook点赞后的时刻
     */
    private long clickLikeTime;

    /**
     * 页面暂停状态标记
     */
    private boolean isPause = false;
    /**
     * All view lookups and the content view go through this dialog, and the close icons dismiss
     * it.
     */
    private final GamDialog dialog;

    /**
     * Only stores the host dialog; the views are bound later, in initView.
     */
    public GamLayout(GamDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        // The content view must be set before any findViewById call, or every lookup below returns
        // null.
        dialog.setContentView(R.layout.vsdk_layout_gam);
        this.rootLayout = dialog.findViewById(R.id.layout_gam_rl);
        this.closeIv = dialog.findViewById(R.id.layout_gam_close_iv);
        this.closeIvPortrait = dialog.findViewById(R.id.layout_gam_close_iv_por);
        this.closeIv.setOnClickListener(this);
        this.closeIv.setOnTouchListener(this);
        this.closeIvPortrait.setOnClickListener(this);
        this.closeIvPortrait.setOnTouchListener(this);
        this.likeHead = dialog.findViewById(R.id.layout_gam_head_like_ll);
        this.likeRedDot = dialog.findViewById(R.id.layout_gam_red_dot_like_iv);
        this.likeLabel = dialog.findViewById(R.id.layout_gam_label_like_tv);
        this.likeHead.setOnClickListener(this);
        this.likeHead.setOnTouchListener(this);
        this.shareHead = dialog.findViewById(R.id.layout_gam_head_share_ll);
        this.shareRedDot = dialog.findViewById(R.id.layout_gam_red_dot_share_iv);
        this.shareLabel = dialog.findViewById(R.id.layout_gam_label_share_tv);
        this.shareHead.setOnClickListener(this);
        this.shareHead.setOnTouchListener(this);
        this.inviteHead = dialog.findViewById(R.id.layout_gam_head_invite_ll);
        this.inviteRedDot = dialog.findViewById(R.id.layout_gam_red_dot_invite_iv);
        this.inviteLabel = dialog.findViewById(R.id.layout_gam_label_invite_tv);
        this.inviteHead.setOnClickListener(this);
        this.inviteHead.setOnTouchListener(this);
        this.contentList = dialog.findViewById(R.id.layout_gam_content_lv);
        this.contentIv = dialog.findViewById(R.id.layout_gam_content_iv);
        this.contentIv.setOnClickListener(this);
        this.likeBtn = dialog.findViewById(R.id.layout_gam_like_ibtn);
        this.shareBtn = dialog.findViewById(R.id.layout_gam_share_btn);
        this.inviteBtn = dialog.findViewById(R.id.layout_gam_invite_btn);
        this.inviteCodeTv = dialog.findViewById(R.id.layout_gam_invite_code_tv);
        // Paint.setFlags replaces the whole flag set with underline alone, so anti-aliasing is
        // switched back on in the next line.
        this.inviteCodeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.inviteCodeTv.getPaint().setAntiAlias(true);
        this.likeBtn.setOnClickListener(this);
        this.likeBtn.setOnTouchListener(this);
        this.shareBtn.setOnClickListener(this);
        this.shareBtn.setOnTouchListener(this);
        this.inviteBtn.setOnClickListener(this);
        this.inviteBtn.setOnTouchListener(this);
        this.inviteCodeTv.setOnClickListener(this);
        this.inviteCodeTv.setOnTouchListener(this);
        this.descTv = dialog.findViewById(R.id.layout_gam_desc_tv);
        // Same flag replacement as on the invite code text; the underline makes the description
        // look like a link that opens showDetails.
        this.descTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.descTv.getPaint().setAntiAlias(true);
        this.descTv.setOnClickListener(this);
        this.descTv.setOnTouchListener(this);
        // Must run last because restoreState and selectTab use every field bound above.
        restoreState();
    }

    /**
     * Routes each click by comparing the view with the stored fields; any view that matches none
     * of them does nothing.
     */
    @Override
    public void onClick(View view) {
        if (this.closeIv == view || this.closeIvPortrait == view) {
            // The dismiss is posted onto the root layout's message queue and runs 200 ms later,
            // not at once.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 200);
        } else if (this.likeHead == view) {
            // Tapping the tab that is already selected is ignored, so the adapter and header
            // styling are not rebuilt for nothing.
            if (tabIndex != TAB_LIKE) {
                selectTab(TAB_LIKE);
            }
        } else if (this.shareHead == view) {
            if (tabIndex != TAB_SHARE) {
                selectTab(TAB_SHARE);
            }
        } else if (this.inviteHead == view) {
            if (tabIndex != TAB_INVITE) {
                selectTab(TAB_INVITE);
            }
        } else if (this.descTv == view) {
            showDetails();
        } else if (this.likeBtn == view) {
            // Opens the like page and records the time; onResume later compares this stamp with
            // the return time to decide whether the like task counts as done.
            OpenUrlControl.openFacebookPage(mGameAct, GamInfo.getInstance().getFacebookLikeUrl());
            clickLikeTime = System.currentTimeMillis();
            BlackLog.showLogI(TAG, "点赞跳转Facebook主页 当前时间：" + clickLikeTime);
            // The click log is sent only while the toggle is set, and a successful log clears it,
            // so each toggle produces at most one successful click report.
            if (TempState.ClickToggles.Click_Like) {
                GamControl.doOperateLog(mGameAct, "like", "click", new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String o) {
                        TempState.ClickToggles.Click_Like = false;
                    }

                    @Override
                    public void onError(ErrorInfo info) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else if (this.shareBtn == view) {
            // selectTab's share branch stores the first share event as this tag; it stays null
            // until the share tab has been drawn once, and then the click is ignored.
            final GamInfo.EventItem eventItem = (GamInfo.EventItem) view.getTag();
            if (eventItem == null) {
                return;
            }
            // The eventState values are 0 not done, 1 claimable and 2 claimed, which picks share,
            // claim or copy here.
            if (eventItem.eventState == 0) {
                String shareUrl = GamInfo.getInstance().getShareUrl();
                // Without a share URL the user only sees the upgrading toast, and neither the
                // share dialog nor the click log happens.
                if (TextUtils.isEmpty(shareUrl)) {
                    CustomLog.Toast(mGameAct, R.string.vsdk_gam_function_upgrading);
                    return;
                }
                String shareTitle = GamInfo.getInstance().getShareTitle();
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = GameRoleInfo.getInstance().getGameName();
                }
                String shareDesc = GamInfo.getInstance().getShareDesc();
                if (TextUtils.isEmpty(shareDesc)) {
                    // Fallback description: the resource string is used as a format with the game
                    // name as its argument.
                    String format = mGameAct.getResources().getString(R.string.vsdk_gam_share_url_desc);
                    shareDesc = String.format(format, GameRoleInfo.getInstance().getGameName());
                }
                // The blank trailing strings and null argument are passed through as they are;
                // only the URL, title and description come from this page.
                ShareControl.shareLinkDialogPopUp(mGameAct, shareUrl, null,
                        shareTitle, shareDesc, "", "",
                        new ISDK.Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // Re-checked because the item may have changed while the share
                                // dialog was open; only a still-unfinished event is moved to state
                                // 1 and then redrawn so the button reads Claim.
                                if (eventItem.eventState == 0) {
                                    GamInfo.getInstance().refreshShareEventListForEventId(eventItem.eventId, 1);
                                    selectTab(tabIndex);
                                }
                                CustomLog.Toast(mGameAct, R.string.vsdk_gam_share_successfully);
                                GamControl.doOperateLog(mGameAct, "share", "complete", null);
                            }

                            @Override
                            public void onError(ErrorInfo info) {
                                CustomLog.Toast(mGameAct, info.toString(), true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                // Sent as soon as the share dialog opens, whatever the share's later outcome.
                if (TempState.ClickToggles.Click_Share) {
                    GamControl.doOperateLog(mGameAct, "share", "click", new ISDK.Callback<String>() {
                        @Override
                        public void onSuccess(String o) {
                            TempState.ClickToggles.Click_Share = false;
                        }

                        @Override
                        public void onError(ErrorInfo info) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            } else if (eventItem.eventState == 1) {
                // The tag here is the same event item as eventItem; "share" selects which event
                // type is claimed.
                GamControl.doRewardReceive(mGameAct, "share", (GamInfo.EventItem) view.getTag(), new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        GamEntity.RewardReceiveResponse response = new GamEntity.RewardReceiveResponse(data);
                        if (response.isSuccess()) {
                            // The response updates the event lists in GamInfo, and redrawing the
                            // current tab then shows the new state and red dots.
                            response.refreshEventList();
                            selectTab(tabIndex);
                            // When rewards are given as prize codes, the toast tells the user to
                            // use the gift-code button; otherwise it shows a plain claim success
                            // message.
                            CustomLog.Toast(mGameAct, GamControl.isPrizeCodeGamRewardGiveType(mGameAct) ? R.string.vsdk_ask_fivestar_click_button_receive_gift_code : R.string.vsdk_gam_claim_successfully);
                        } else {
                            CustomLog.Toast(mGameAct, response.getErrorMsg(), true);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        CustomLog.Toast(mGameAct, info.toString(), true);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (eventItem.eventState == 2) {
                // Copies whatever text the button shows; selectTab sets that text to the gift code
                // when prize-code rewards are on and the event has a code.
                CharSequence text = this.shareBtn.getText();
                if (ClipBoardUtils.setSysClipboardText(mGameAct, text.toString())) {
                    CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_success);
                } else {
                    CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_fail);
                }
            }
        } else if (this.inviteCodeTv == view) {
            // The invite code link opens a second GamDialog that shows the code; without a code
            // only the upgrading toast appears.
            String inviteCode = GamInfo.getInstance().getInviteCode();
            if (TextUtils.isEmpty(inviteCode)) {
                CustomLog.Toast(mGameAct, R.string.vsdk_gam_function_upgrading);
            } else {
                GamDialog.create(mGameAct).withInviteCode(inviteCode).show();
            }
        } else if (this.inviteBtn == view) {
            shareInvite();
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onPresentSuccess(int presentCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int presentCode, ErrorInfo error) {

    }

    /**
     * Marks the page as left; onResume only checks the like timer when this flag was set.
     */
    @Override
    public void onPause() {
        BlackLog.showLogI(TAG, "onPause start -> isPause:" + isPause);
        isPause = true;
        BlackLog.showLogI(TAG, "onPause over -> isPause:" + isPause);
    }

    /**
     * Completes the like task only when both the pause and a like click came first. Example: a
     * click at 1000 ms and a resume at 7000 ms gives 6000 ≥ 5000, so the task completes; a resume
     * at 4000 ms gives 3000, so it does not.
     */
    @Override
    public void onResume() {
        BlackLog.showLogI(TAG, "onResume start -> isPause:" + this.isPause + " clickLikeBtnTime:" + clickLikeTime);
        if (isPause && clickLikeTime > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            long elapsedTime = currentTimeMillis - clickLikeTime;
            if (elapsedTime >= LIKE_WAIT_MILLIS) {
                completeLikeEvent();
                BlackLog.showLogD(TAG, "点赞跳转Facebook主页，返回后超过5秒延迟，即可上报发送奖励 -> " +
                        currentTimeMillis + " - " + clickLikeTime + " = " + elapsedTime);
            } else {
                BlackLog.showLogE(TAG, "点赞跳转Facebook主页，返回后未超过5秒延迟，不可发送奖励 -> " +
                        currentTimeMillis + " - " + clickLikeTime + " = " + elapsedTime);
            }
            // The stamp is cleared either way, so a return that came too early needs a new like
            // click before another check.
            clickLikeTime = 0;
        } else {
            BlackLog.showLogW(TAG, "未满足点赞跳转Facebook主页的监听条件");
        }
        // Cleared on every resume, so a later resume without a new pause skips the like check.
        isPause = false;
        BlackLog.showLogI(TAG, "onResume over -> isPause:" + this.isPause + " clickLikeBtnTime:" + clickLikeTime);
    }

    /**
     * Tab headers animate their label instead of the container, and return false so the click
     * listener still gets the event; other views go to the base handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.likeHead == view) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ReboundUtil.onTouchDownByView(this.likeLabel);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ReboundUtil.onTouchUpByView(this.likeLabel);
                    break;
            }
            return false;
        } else if (this.shareHead == view) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ReboundUtil.onTouchDownByView(this.shareLabel);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ReboundUtil.onTouchUpByView(this.shareLabel);
                    break;
            }
            return false;
        } else if (this.inviteHead == view) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ReboundUtil.onTouchDownByView(this.inviteLabel);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ReboundUtil.onTouchUpByView(this.inviteLabel);
                    break;
            }
            return false;
        } else {
            return super.onTouch(view, event);
        }
    }

    /**
     * Runs at the end of initView; besides choosing the close icon for the orientation, it picks
     * the first tab in the order like, share, invite that has events.
     */
    @Override
    protected void restoreState() {
        // In portrait the portrait close icon is shown; in every other orientation the landscape
        // icon is shown.
        Configuration configuration = this.mGameAct.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.closeIv.setVisibility(View.GONE);
            this.closeIvPortrait.setVisibility(View.VISIBLE);
        } else {
            this.closeIv.setVisibility(View.VISIBLE);
            this.closeIvPortrait.setVisibility(View.GONE);
        }

        if (!GamInfo.getInstance().isEmptyForLike()) {
            tabIndex = TAB_LIKE;
        } else if (!GamInfo.getInstance().isEmptyForShare()) {
            tabIndex = TAB_SHARE;
        } else if (!GamInfo.getInstance().isEmptyForInvite()) {
            tabIndex = TAB_INVITE;
        }
        // If every list is empty, tabIndex keeps its current value and that tab is still drawn.
        selectTab(tabIndex);
    }

    /**
     * Inner, not static, so rows can reach mGameAct, tabIndex, selectTab and shareInvite on the
     * enclosing layout; a new adapter is built on every selectTab call.
     */
    public class EventAdapter extends BaseAdapter {

        List<GamInfo.EventItem> list;
        /**
         * Tab constant of the list shown; it picks the fallback icon and what a row button does in
         * each state.
         */
        int labelStateCode;

        public EventAdapter(List<GamInfo.EventItem> list, int labelStateCode) {
            this.list = list;
            this.labelStateCode = labelStateCode;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list rather than failing.
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns null for a null or empty list; otherwise it indexes straight into the list.
            if (list != null && list.size() > 0) {
                return list.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Builds a new row and its listeners only when there is no convertView; a recycled row is
         * refilled below with the data for this position.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            GamInfo.EventItem item = list.get(i);
            EventViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new EventViewHolder(mGameAct);
                // The icon is chosen only when a row is first inflated, so a recycled row keeps
                // the icon it was created with.
                Bitmap bitmap = loadEventBitmap(item.eventImageUrl);
                if (bitmap == null) {
                    // Only the invite and like tabs have a fallback drawable; in other cases the
                    // icon keeps the layout's default.
                    if (this.labelStateCode == TAB_INVITE) {
                        viewHolder.iconIv.setImageResource(R.drawable.vsdk_gam_icon_invite);
                    } else if (this.labelStateCode == TAB_LIKE) {
                        viewHolder.iconIv.setImageResource(R.drawable.vsdk_gam_icon_like);
                    }
                } else {
                    viewHolder.iconIv.setImageBitmap(bitmap);
                }
                // Long task and prize texts scroll sideways within one line instead of wrapping,
                // and the vertical scroll bar is hidden.
                viewHolder.taskTv.setHorizontallyScrolling(true);
                viewHolder.taskTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                viewHolder.taskTv.setVerticalScrollBarEnabled(false);
                viewHolder.prizeTv.setHorizontallyScrolling(true);
                viewHolder.prizeTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                viewHolder.prizeTv.setVerticalScrollBarEnabled(false);
                // The listener reads the event from the button's tag, not from the outer item,
                // because recycled rows get a new tag on each bind.
                viewHolder.stateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final GamInfo.EventItem btnItem = (GamInfo.EventItem) view.getTag();
                        if (btnItem == null) {
                            return;
                        }
                        BlackLog.showLogD(TAG, "viewHolder.onClick -> btnItem.eventState:" +
                                btnItem.eventState + " labelStateCode:" + labelStateCode);
                        // Unfinished invite rows start an invite share; unfinished like rows are
                        // disabled, so only the invite case is handled.
                        if (btnItem.eventState == 0) {
                            if (labelStateCode == TAB_INVITE) {
                                outerLayout().shareInvite();
                            }
                        } else if (btnItem.eventState == 1) {
                            if (labelStateCode == TAB_INVITE) {
                                // Claims the invite reward for this row; on success the lists are
                                // refreshed and the current tab redrawn, as in the share claim.
                                GamControl.doRewardReceive(outerLayout().mGameAct, "invite", btnItem, new ISDK.Callback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        GamEntity.RewardReceiveResponse response = new GamEntity.RewardReceiveResponse(data);
                                        if (response.isSuccess()) {
                                            response.refreshEventList();
                                            selectTab(tabIndex);
                                            CustomLog.Toast(mGameAct, GamControl.isPrizeCodeGamRewardGiveType(mGameAct) ? R.string.vsdk_ask_fivestar_click_button_receive_gift_code : R.string.vsdk_gam_claim_successfully);
                                        } else {
                                            CustomLog.Toast(mGameAct, response.getErrorMsg(), true);
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo info) {
                                        CustomLog.Toast(mGameAct, info.toString(), true);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else if (labelStateCode == TAB_LIKE) {
                                // Same claim flow with the "like" event type.
                                GamControl.doRewardReceive(outerLayout().mGameAct, "like", btnItem, new ISDK.Callback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        GamEntity.RewardReceiveResponse response = new GamEntity.RewardReceiveResponse(data);
                                        if (response.isSuccess()) {
                                            response.refreshEventList();
                                            selectTab(tabIndex);
                                            CustomLog.Toast(mGameAct, GamControl.isPrizeCodeGamRewardGiveType(mGameAct) ? R.string.vsdk_ask_fivestar_click_button_receive_gift_code : R.string.vsdk_gam_claim_successfully);
                                        } else {
                                            CustomLog.Toast(mGameAct, response.getErrorMsg(), true);
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo info) {
                                        CustomLog.Toast(mGameAct, info.toString(), true);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        } else if (btnItem.eventState == 2) {
                            // Claimed rows copy their gift code only in prize-code mode and only
                            // when the item has a non-empty code; otherwise the click does
                            // nothing.
                            if (GamControl.isPrizeCodeGamRewardGiveType(mGameAct)) {
                                //当前item完成任务并已领取,用户可点击该按钮复制礼品码
                                if (!TextUtils.isEmpty(btnItem.eventGiftCode)) {
                                    if (ClipBoardUtils.setSysClipboardText(mGameAct, btnItem.eventGiftCode)) {
                                        CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_success);
                                    } else {
                                        CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_fail);
                                    }
                                }
                            }
                        }
                    }
                });
                // Routes the row button's touches to the layout's onTouch, which hands them to the
                // base handling.
                viewHolder.stateBtn.setOnTouchListener(GamLayout.this);
            } else {
                // The holder was stored as the row's tag by the EventViewHolder constructor.
                viewHolder = (EventViewHolder) convertView.getTag();
            }
            // 完善数据
            if (item != null) {
                viewHolder.taskTv.setText(item.eventTask);
                viewHolder.prizeTv.setText(item.eventPrize);
                // The tag must be refreshed on every bind so the click listener above acts on the
                // item shown now.
                viewHolder.stateBtn.setTag(item);
                //eventState事件状态码, 0表示未完成, 1表示已达成（可领状态）, 2表示已领取（上报过）
                if (item.eventState == 0) {
                    // Unfinished invite rows show progress. Example: eventValue 3 and eventTarget
                    // 10 give "(3/10)", 6 characters, joined with a space; 10 of 100 gives
                    // "(10/100)", 8 characters, so it moves to a new line.
                    if (this.labelStateCode == TAB_INVITE) {
                        viewHolder.stateBtn.setEnabled(true);
                        CharSequence btnText = GamLayout.this.mGameAct.getText(R.string.vsdk_gam_invited);
                        String eventProgress = "(" + item.eventValue + "/" + item.eventTarget + ")";
                        String eventSplitText = " ";
                        if (eventProgress.length() >= 8) {
                            eventSplitText = "\n";
                        }
                        viewHolder.stateBtn.setText(new StringBuilder().append(btnText).append(eventSplitText).append(eventProgress).toString());
                        viewHolder.stateBtn.setTextSize(10);
                        viewHolder.stateBtn.setTextColor(GamLayout.this.mGameAct.getResources().
                                getColor(R.color.vsdk_white));
                        viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_main_btn_bg);
                    } else if (this.labelStateCode == TAB_LIKE) {
                        // Unfinished like rows stay disabled because the like task is completed
                        // through the like button and the onResume timer, not from the row.
                        viewHolder.stateBtn.setEnabled(false);
                        viewHolder.stateBtn.setText(R.string.vsdk_gam_undone);
                        viewHolder.stateBtn.setTextSize(12);
                        viewHolder.stateBtn.setTextColor(GamLayout.this.mGameAct.getResources().
                                getColor(R.color.vsdk_title_unfocus_text_color));
                        viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_unconform_btn_bg);
                    }
                } else if (item.eventState == 1) {
                    // Claimable rows look the same on every tab; the click listener then sends a
                    // claim for invite or like rows.
                    viewHolder.stateBtn.setEnabled(true);
                    viewHolder.stateBtn.setText(R.string.vsdk_gam_claim);
                    viewHolder.stateBtn.setTextSize(12);
                    viewHolder.stateBtn.setTextColor(GamLayout.this.mGameAct.getResources().
                            getColor(R.color.vsdk_white));
                    viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_main_btn_bg);
                } else if (item.eventState == 2) {
                    // A claimed row becomes a copy button only in prize-code mode with a non-empty
                    // gift code; otherwise it shows the disabled claimed label.
                    if (GamControl.isPrizeCodeGamRewardGiveType(mGameAct) && !TextUtils.isEmpty(item.eventGiftCode)) {
                        //当前item完成任务并已领取,用户可点击该按钮复制礼品码
                        viewHolder.stateBtn.setEnabled(true);
                        viewHolder.stateBtn.setText(item.eventGiftCode);
                        viewHolder.stateBtn.setTextSize(10);
                        viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_main_btn_bg);
                    } else {
                        //当前item完成任务并已领取
                        viewHolder.stateBtn.setEnabled(false);
                        viewHolder.stateBtn.setText(R.string.vsdk_gam_claimed);
                        viewHolder.stateBtn.setTextSize(12);
                        viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_received_btn_bg);
                    }
                    // Applied to both claimed variants after the branch.
                    viewHolder.stateBtn.setTextColor(GamLayout.this.mGameAct.getResources().getColor(R.color.vsdk_white));
                }
            }
            return viewHolder.getView();
        }

        /**
         * Lets the anonymous row listener name the enclosing layout explicitly.
         */
        final GamLayout outerLayout() {
            return GamLayout.this;
        }

    }

    /**
     * Holds one inflated row and its child views, so a recycled row needs no new lookups.
     */
    private static class EventViewHolder {
        View itemView;
        ImageView iconIv;
        TextView taskTv;
        TextView prizeTv;
        Button stateBtn;

        public View getView() {
            return this.itemView;
        }

        /**
         * Inflates the row without a parent, then looks up its children once.
         */
        private EventViewHolder(Context context) {
            this.itemView = View.inflate(context, R.layout.vsdk_layout_gam_item_event, null);
            this.iconIv = itemView.findViewById(R.id.layout_gam_item_event_icon_iv);
            this.taskTv = itemView.findViewById(R.id.layout_gam_item_event_task_tv);
            this.prizeTv = itemView.findViewById(R.id.layout_gam_item_event_prize_tv);
            this.stateBtn = itemView.findViewById(R.id.layout_gam_item_event_state_btn);
            // Storing the holder on the row view is what allows getView to get it back from
            // convertView.
            this.itemView.setTag(this);
        }
    }

    /**
     * 将事件图片缩放绘制到固定尺寸的位图上并显示在内容图片控件中
     */
    private void showContentImage(String url) {
        // Returns silently when there is no content view or no cached image, leaving the previous
        // image in place.
        if (contentIv == null) {
            return;
        }
        Bitmap outBmp = loadEventBitmap(url);
        if (outBmp == null) {
            return;
        }

        Paint paint = new Paint();//定义画笔
        paint.setAntiAlias(true);//用来为图像绘图操作去除锯齿

        // The output is always a fixed 320 by 180 dp box, converted to pixels for this device.
        int width = DensityUtils.dip2px(mGameAct, 320);
        int height = DensityUtils.dip2px(mGameAct, 180);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建绘图
        Canvas canvas = new Canvas(output);//创建画布，将output对象传进去
        // The whole source bitmap is stretched into the target rectangle, so a source with another
        // aspect ratio, such as a square image, is distorted to 16:9.
        Rect srcRect = new Rect(0, 0, outBmp.getWidth(), outBmp.getHeight());
        RectF rect = new RectF(0, 0, width, height);
        Path roundPath = new Path();
        //各角半径均为0,按整个目标区域裁切
        roundPath.addRoundRect(rect, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, Path.Direction.CW);
        // With zero radii the clip equals the target rectangle, so the drawing fills the new
        // bitmap with square corners.
        canvas.clipPath(roundPath);
        canvas.drawBitmap(outBmp, srcRect, rect, paint);
        contentIv.setImageBitmap(output);
    }

    /**
     * Shows the description of the tab selected now; an empty description gives a toast instead of
     * a dialog.
     */
    private void showDetails() {
        String details = "";
        switch (tabIndex) {
            case TAB_LIKE:
                details = GamInfo.getInstance().getLikeEventDesc();
                break;
            case TAB_SHARE:
                details = GamInfo.getInstance().getShareEventDesc();
                break;
            case TAB_INVITE:
                details = GamInfo.getInstance().getInviteEventDesc();
                break;
        }
        if (TextUtils.isEmpty(details)) {
            CustomLog.Toast(mGameAct, R.string.vsdk_gam_no_details, true);
        } else {
            GamDialog.create(mGameAct).withEventDesc(details).show();
        }
    }

    /*动态设置Tab显示哪些选项卡及对应的内容*/
    private void selectTab(int i) {
        // Stored first, so callbacks that later call selectTab(tabIndex) redraw the same tab.
        this.tabIndex = i;
        // A background id of 0 means that header is hidden; the checks below show a header only
        // when its id is above 0.
        int likeHeadBg = 0, shareHeadBg = 0, inviteHeadBg = 0;
        float headTextSize = 14;
        boolean boldText = true;
        // Any unknown index falls into the like branch, while tabIndex keeps the unknown value.
        switch (i) {
            case TAB_LIKE:
            default:
                // Header layout for the like tab: with share and invite both present, share sits
                // in the centre, invite on the right, and the size is 14; with only one other,
                // that tab sits on the right at 16; alone, like is 18.
                if (GamInfo.getInstance().isEmptyForShare() && GamInfo.getInstance().isEmptyForInvite()) {
                    headTextSize = 18;
                } else if (GamInfo.getInstance().isEmptyForShare()) {
                    headTextSize = 16;
                    inviteHeadBg = R.drawable.vsdk_gam_label_topright_bg;
                } else if (!GamInfo.getInstance().isEmptyForInvite()) {
                    shareHeadBg = R.drawable.vsdk_gam_label_topcenter_bg;
                    inviteHeadBg = R.drawable.vsdk_gam_label_topright_bg;
                } else {
                    headTextSize = 16;
                    shareHeadBg = R.drawable.vsdk_gam_label_topright_bg;
                }

                if (shareHeadBg > 0) {
                    this.shareHead.setBackgroundResource(shareHeadBg);
                    this.shareHead.setVisibility(View.VISIBLE);
                    this.shareLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
                    this.shareLabel.setTextSize(headTextSize);
                } else {
                    this.shareHead.setVisibility(View.GONE);
                }

                if (inviteHeadBg > 0) {
                    this.inviteHead.setBackgroundResource(inviteHeadBg);
                    this.inviteHead.setVisibility(View.VISIBLE);
                    this.inviteLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
                    this.inviteLabel.setTextSize(headTextSize);
                } else {
                    this.inviteHead.setVisibility(View.GONE);
                }
                // The selected header gets a clear background and white label; the other headers
                // keep their tab-shaped backgrounds and the unfocused colour.
                this.likeHead.setBackgroundColor(Color.TRANSPARENT);
                this.likeLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_white));
                this.likeLabel.setTextSize(headTextSize);
                // The selected label is drawn bold only when its size is 18, which happens only
                // when it is the sole visible tab.
                this.likeLabel.getPaint().setFakeBoldText(headTextSize >= 18 ? boldText : !boldText);

                // The like tab shows the event list with the like button below it, and hides the
                // share and invite controls.
                this.contentList.setVisibility(View.VISIBLE);
                this.contentIv.setVisibility(View.GONE);
                this.likeBtn.setVisibility(View.VISIBLE);
                this.shareBtn.setVisibility(View.GONE);
                this.inviteBtn.setVisibility(View.GONE);
                this.inviteCodeTv.setVisibility(View.GONE);

                EventAdapter adapter = new EventAdapter(GamInfo.getInstance().getLikeEventList(), i);
                this.contentList.setAdapter(adapter);
                break;
            case TAB_INVITE:
                // The same header rules, mirrored for the invite tab: like goes to the left and
                // share to the centre, or share goes left when like is empty.
                if (GamInfo.getInstance().isEmptyForLike() && GamInfo.getInstance().isEmptyForShare()) {
                    headTextSize = 18;
                } else if (GamInfo.getInstance().isEmptyForLike()) {
                    headTextSize = 16;
                    shareHeadBg = R.drawable.vsdk_gam_label_topleft_bg;
                } else if (!GamInfo.getInstance().isEmptyForShare()) {
                    likeHeadBg = R.drawable.vsdk_gam_label_topleft_bg;
                    shareHeadBg = R.drawable.vsdk_gam_label_topcenter_bg;
                } else {
                    headTextSize = 16;
                    likeHeadBg = R.drawable.vsdk_gam_label_topleft_bg;
                }
                if (likeHeadBg > 0) {
                    this.likeHead.setBackgroundResource(likeHeadBg);
                    this.likeHead.setVisibility(View.VISIBLE);
                    this.likeLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
                    this.likeLabel.setTextSize(headTextSize);
                } else {
                    this.likeHead.setVisibility(View.GONE);
                }

                if (shareHeadBg > 0) {
                    this.shareHead.setBackgroundResource(shareHeadBg);
                    this.shareHead.setVisibility(View.VISIBLE);
                    this.shareLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
                    this.shareLabel.setTextSize(headTextSize);
                } else {
                    this.shareHead.setVisibility(View.GONE);
                }

                this.inviteHead.setBackgroundColor(Color.TRANSPARENT);
                this.inviteLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_white));
                this.inviteLabel.setTextSize(headTextSize);
                this.inviteLabel.getPaint().setFakeBoldText(headTextSize >= 18 ? boldText : !boldText);

                this.contentList.setVisibility(View.VISIBLE);
                this.contentIv.setVisibility(View.GONE);
                this.likeBtn.setVisibility(View.GONE);
                this.shareBtn.setVisibility(View.GONE);
                this.inviteBtn.setVisibility(View.VISIBLE);
                // The invite code link appears only when a code exists and the invite state is
                // zero or more.
                this.inviteCodeTv.setVisibility(TextUtils.isEmpty(GamInfo.getInstance().getInviteCode()) || GamInfo.getInstance().getInviteState() < 0 ? View.GONE : View.VISIBLE);

                EventAdapter adapterInvite = new EventAdapter(GamInfo.getInstance().getInviteEventList(), i);
                this.contentList.setAdapter(adapterInvite);
                break;
            case TAB_SHARE:
                // Mirrored rules for the share tab: like goes left and invite goes right, with the
                // same 14, 16 or 18 sizing.
                if (GamInfo.getInstance().isEmptyForLike() && GamInfo.getInstance().isEmptyForInvite()) {
                    headTextSize = 18;
                } else if (GamInfo.getInstance().isEmptyForLike()) {
                    headTextSize = 16;
                    inviteHeadBg = R.drawable.vsdk_gam_label_topright_bg;
                } else if (!GamInfo.getInstance().isEmptyForInvite()) {
                    likeHeadBg = R.drawable.vsdk_gam_label_topleft_bg;
                    inviteHeadBg = R.drawable.vsdk_gam_label_topright_bg;
                } else {
                    headTextSize = 16;
                    likeHeadBg = R.drawable.vsdk_gam_label_topleft_bg;
                }
                if (likeHeadBg > 0) {
                    this.likeHead.setBackgroundResource(likeHeadBg);
                    this.likeHead.setVisibility(View.VISIBLE);
                    this.likeLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
                    this.likeLabel.setTextSize(headTextSize);
                } else {
                    this.likeHead.setVisibility(View.GONE);
                }

                if (inviteHeadBg > 0) {
                    this.inviteHead.setBackgroundResource(inviteHeadBg);
                    this.inviteHead.setVisibility(View.VISIBLE);
                    this.inviteLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
                    this.inviteLabel.setTextSize(headTextSize);
                } else {
                    this.inviteHead.setVisibility(View.GONE);
                }

                this.shareHead.setBackgroundColor(Color.TRANSPARENT);
                this.shareLabel.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_white));
                this.shareLabel.setTextSize(headTextSize);
                this.shareLabel.getPaint().setFakeBoldText(headTextSize >= 18 ? boldText : !boldText);

                // The share tab swaps the list for the large image and drives everything from a
                // single event.
                this.contentList.setVisibility(View.GONE);
                this.contentIv.setVisibility(View.VISIBLE);
                this.likeBtn.setVisibility(View.GONE);
                this.shareBtn.setVisibility(View.VISIBLE);
                this.inviteBtn.setVisibility(View.GONE);
                this.inviteCodeTv.setVisibility(View.GONE);

                // Only the first share event is shown; its image, button state and tag all come
                // from it.
                GamInfo.EventItem eventItem = GamInfo.getInstance().getFirstShareEvent();
                showContentImage(eventItem.eventImageUrl);
                //eventState事件状态码, 0表示未完成, 1表示已达成（可领状态）, 2表示已领取（上报过）
                if (eventItem.eventState == 0) {
                    this.shareBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
                    this.shareBtn.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_white));
                    this.shareBtn.setText(R.string.vsdk_gam_share_now);
                } else if (eventItem.eventState == 1) {
                    this.shareBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
                    this.shareBtn.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_white));
                    this.shareBtn.setText(R.string.vsdk_gam_claim);
                } else if (eventItem.eventState == 2) {
                    // Prize-code mode with a code turns the button into a copy button that shows
                    // the code; otherwise it shows the claimed label on the received background.
                    if (GamControl.isPrizeCodeGamRewardGiveType(mGameAct) && !TextUtils.isEmpty(eventItem.eventGiftCode)) {
                        this.shareBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
                        this.shareBtn.setText(eventItem.eventGiftCode);
                        this.shareBtn.setTextSize(10);
                    } else {
                        this.shareBtn.setBackgroundResource(R.drawable.vsdk_gam_received_btn_bg);
                        this.shareBtn.setText(R.string.vsdk_gam_claimed);
                        this.shareBtn.setTextSize(12);
                    }
                    this.shareBtn.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_white));
                }
                // onClick reads this tag to decide whether to share, claim or copy.
                this.shareBtn.setTag(eventItem);
                break;
        }
        // Red dots for all three tabs are recomputed after every selection, whichever tab was
        // drawn.
        if (GamInfo.getInstance().isEmptyForLike()) {
            this.likeRedDot.setVisibility(View.GONE);
        } else {
            this.likeRedDot.setVisibility(getClaimableVisibility(GamInfo.getInstance().getLikeEventList()));
        }
        if (GamInfo.getInstance().isEmptyForShare()) {
            this.shareRedDot.setVisibility(View.GONE);
        } else {
            this.shareRedDot.setVisibility(getClaimableVisibility(GamInfo.getInstance().getShareEventList()));
        }
        if (GamInfo.getInstance().isEmptyForInvite()) {
            this.inviteRedDot.setVisibility(View.GONE);
        } else {
            this.inviteRedDot.setVisibility(getClaimableVisibility(GamInfo.getInstance().getInviteEventList()));
        }
    }

    /**
     * 已点赞就完成任务,并上报完成动作
     */
    private void completeLikeEvent() {
        // Called from onResume once the like wait has passed; a null or empty list does nothing.
        List<GamInfo.EventItem> list = GamInfo.getInstance().getLikeEventList();
        if (list == null || list.size() <= 0) {
            return;
        }
        // Only the first unfinished item with target 1 is completed per call. Example: for items
        // with targets 3 and 1, both at state 0, only the second moves to state 1 with value 1.
        for (GamInfo.EventItem item : list) {
            if (item.eventTarget == 1 && item.eventState == 0) {
                item.eventState = 1;
                item.eventValue = 1;
                GamInfo.getInstance().refreshLikeEventList(item);
                // The redraw makes the row show Claim and the like red dot appear before the
                // completion log is sent.
                selectTab(tabIndex);
                GamControl.doOperateLog(mGameAct, "like", "complete", null);
                return;
            }
        }
    }

    /**
     * Returns VISIBLE as soon as any item has state 1; a null list, an empty list or one with
     * nothing to claim gives GONE.
     */
    private int getClaimableVisibility(List<GamInfo.EventItem> list) {
        if (list != null && list.size() > 0) {
            for (GamInfo.EventItem item : list) {
                if (item.eventState == 1) {
                    return View.VISIBLE;
                }
            }
        }
        return View.GONE;
    }

    /**
     * 按图片地址的MD5在本地图片路径表中查找并读取图片
     */
    private Bitmap loadEventBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        HashMap<String, String> eventBitmapMap = GamInfo.getInstance().getEventBitmapFilePathMap();
        // The map is keyed by the MD5 of the image URL and holds a local file path; an empty or
        // missing map means nothing is cached.
        if (eventBitmapMap != null && eventBitmapMap.size() > 0) {
            String filepath = eventBitmapMap.get(Encryption.encodeMD5(imageUrl));
            if (TextUtils.isEmpty(filepath)) {
                return null;
            }
            File file = new File(filepath);
            if (!file.exists()) {
                return null;
            }
            // Can still return null if the file does not decode, which callers treat the same as a
            // missing image.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * Used by the invite button and by unfinished invite rows; unlike the share flow, success only
     * toasts and logs and does not change any event state locally.
     */
    private void shareInvite() {
        String shareUrl = GamInfo.getInstance().getInviteUrl();
        // Without an invite URL only the upgrading toast shows, and neither the share dialog nor
        // the click log happens.
        if (TextUtils.isEmpty(shareUrl)) {
            CustomLog.Toast(mGameAct, R.string.vsdk_gam_function_upgrading);
            return;
        }
        String shareTitle = GamInfo.getInstance().getInviteTitle();
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = GameRoleInfo.getInstance().getGameName();
        }
        String shareDesc = GamInfo.getInstance().getInviteDesc();
        if (TextUtils.isEmpty(shareDesc)) {
            String format = mGameAct.getResources().getString(R.string.vsdk_gam_share_url_desc);
            shareDesc = String.format(format, GameRoleInfo.getInstance().getGameName());
        }
        ShareControl.shareLinkDialogPopUp(mGameAct, shareUrl, null,
                shareTitle, shareDesc, "", "",
                new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        CustomLog.Toast(mGameAct, R.string.vsdk_gam_invitation_sent_successfully);
                        GamControl.doOperateLog(mGameAct, "invite", "complete", null);
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        CustomLog.Toast(mGameAct, info.toString(), true);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        // As with like and share, the invite click is reported only while its toggle is set, and
        // it is cleared after the first successful report.
        if (TempState.ClickToggles.Click_Invite) {
            GamControl.doOperateLog(mGameAct, "invite", "click", new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String o) {
                    TempState.ClickToggles.Click_Invite = false;
                }

                @Override
                public void onError(ErrorInfo info) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

}
