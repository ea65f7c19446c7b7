/*
 * Shows a dialog that asks the player to rate the game on Google Play and then claims a reward for
 * it, tracking progress in the reviewState field. initView builds the dialog and sets the starting
 * state from the first five-star event held by GamInfo. The confirm button opens the in-app review
 * flow, or copies the gift code once the reward is received. onResume runs when the player comes
 * back, or after the review flow reports success, and it moves the state forward and posts the
 * reward claim. A successful claim refreshes the event list, moves the state to RECEIVE_GIFT_CODE
 * and rewrites the title and button through updateContent.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.GamEntity;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.ui.dialog.MessageDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AskFiveStarReviewsLayout extends BaseLayout {

    private static final String TAG = "AskFiveStarReviewsLayout";
    /**
     * Hosts the content view; every view field is looked up through it in initView, so initView
     * must run before any click or updateContent call.
     */
    private final MessageDialog dialog;
    private TextView titleText;
    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView closeIcon;

    /**
     * Current step of the flow, holding one of the ReviewState values; it starts at NOT_CLICK_JUMP
     * until initView reads the server event state.
     */
    private int reviewState = ReviewState.NOT_CLICK_JUMP;
    /**
     * uptimeMillis of the last onResume that got past the 2000 ms filter; it starts at 0, so the
     * first call passes once the device has been up for more than two seconds.
     */
    long lastResumeTime;

    public AskFiveStarReviewsLayout(MessageDialog dialog, Activity gameAct) {
        super(gameAct);
        this.dialog = dialog;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    protected void initView() {
        // JudgeScreenOrientation picks between the two layout files; the second one carries the _p
        // suffix.
        dialog.setContentView(JudgeScreenOrientation() ? R.layout.vsdk_layout_ask_fivestar_reviews :
                R.layout.vsdk_layout_ask_fivestar_reviews_p);
        titleText = (TextView) dialog.findViewById(R.id.layout_ask_fivestar_content);
        cancelButton = (TextView) dialog.findViewById(R.id.layout_ask_fivestar_cancel_btn);
        confirmButton = (TextView) dialog.findViewById(R.id.layout_ask_fivestar_confirm_btn);
        closeIcon = (ImageView) dialog.findViewById(R.id.layout_ask_fivestar_close_iv);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // Server event state is mapped onto the local steps: 0 gives NOT_CLICK_JUMP (0), 1 gives
        // RETURN_APP_AFTER_JUMP (2) and 2 gives RECEIVE_GIFT_CODE (4); any other value keeps
        // NOT_CLICK_JUMP, and a null event leaves the default texts in place.
        GamInfo.EventItem firstFiveStarEvent = GamInfo.getInstance().getFirstFiveStarEvent();
        if (null != firstFiveStarEvent) {
            switch (firstFiveStarEvent.eventState){
                case 0: reviewState = ReviewState.NOT_CLICK_JUMP; break;
                case 1: reviewState = ReviewState.RETURN_APP_AFTER_JUMP; break;
                case 2: reviewState = ReviewState.RECEIVE_GIFT_CODE; break;
            }
            BlackLog.showLogI(TAG, "firstFiveStarEvent -> eventState:" + firstFiveStarEvent.eventState +
                    " eventGiftCode:" + firstFiveStarEvent.eventGiftCode + " GoogleStoreReviewsState:" + reviewState);
            updateContent(firstFiveStarEvent);
        }
    }

    @Override
    public void onClick(View v) {
        if (cancelButton == v) {
            onCancelClick();
        } else if (confirmButton == v) {
            onConfirmClick();
        } else if (closeIcon == v) {
            onCancelClick();
        }
    }

    /**
     * Steps of the review flow in the order they are reached; CLICKED_JUMP and
     * NOTICE_JUMP_COMPLETE only exist locally and are never read from the server event.
     */
    interface ReviewState {
        int NOT_CLICK_JUMP = 0;     //未点击 去评分
        int CLICKED_JUMP = 1;       //已点击 去评分
        int RETURN_APP_AFTER_JUMP = 2;  //评分后 返回应用
        int NOTICE_JUMP_COMPLETE = 3;   //通知后台信息 步骤结束
        int RECEIVE_GIFT_CODE = 4;      //已领取礼品码
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo errorInfo) {
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void restoreState() {
    }


    @Override
    public void onResume() {
        super.onResume();
        long curentTime = SystemClock.uptimeMillis();
        // Calls that come less than 2000 ms after the last accepted one are dropped; for example,
        // with lastResumeTime 10000, a call at 11500 is skipped (10000 >= 9500) and a call at
        // 12500 passes.
        if (lastResumeTime >= (curentTime - 2000)) {
            BlackLog.showLogW(TAG, "onResume -> 过滤多次调用的情况 相差:" + (curentTime - lastResumeTime));
            return;
        }
        lastResumeTime = curentTime;
        // The player has not tapped confirm yet, so there is nothing to report.
        if (reviewState == ReviewState.NOT_CLICK_JUMP) {
            BlackLog.showLogW(TAG, "GoogleStoreReviewsState -> " + reviewState);
            return;
        } else if (reviewState == ReviewState.CLICKED_JUMP) {
            reviewState = ReviewState.RETURN_APP_AFTER_JUMP;
            FloatBallControl.closeAutoFiveStarReviewsPopup(mGameAct);
        }

        GamInfo.EventItem firstFiveStarEventItem = GamInfo.getInstance().getFirstFiveStarEvent();
        if (firstFiveStarEventItem == null) {
            BlackLog.showLogE(TAG, "firstFiveStarEventItem == null");
            return;
        }
        GamEntity.RewardReceiveRequest request = new GamEntity.RewardReceiveRequest(mGameAct, "fivestar", firstFiveStarEventItem);

        // RETURN_APP_AFTER_JUMP moves straight on to NOTICE_JUMP_COMPLETE, so the claim is posted
        // in this same call.
        if (reviewState == ReviewState.RETURN_APP_AFTER_JUMP) {
            reviewState = ReviewState.NOTICE_JUMP_COMPLETE;
        }

        // NOTICE_JUMP_COMPLETE stays set until the claim succeeds, so each later resume that
        // passes the filter posts again; in RECEIVE_GIFT_CODE nothing is posted.
        if (reviewState == ReviewState.NOTICE_JUMP_COMPLETE) {
            RequestControl.getInstance().doPostAndLoadingView(mGameAct, request, new ISDK.Callback<String>() {

                @Override
                public void onError(ErrorInfo msg) {
                    CustomLog.Toast(mGameAct, msg == null ? "Error" : msg.toString(), true);
                    // On failure the texts are redrawn from the event already cached, and the
                    // state stays NOTICE_JUMP_COMPLETE.
                    updateContent(GamInfo.getInstance().getFirstFiveStarEvent());
                }

                @Override
                public void onSuccess(String msg) {
                    GamEntity.RewardReceiveResponse response =
                            new GamEntity.RewardReceiveResponse(msg);
                    if (response.isSuccess()) {
                        // The event list is refreshed before updateContent reads the first
                        // five-star event, so the new gift code can be shown.
                        response.refreshEventList();
                        reviewState = ReviewState.RECEIVE_GIFT_CODE;
                        updateContent(GamInfo.getInstance().getFirstFiveStarEvent());
                        if (GamControl.isPrizeCodeGamRewardGiveType(mGameAct)) {
                            CustomLog.Toast(mGameAct, R.string.vsdk_ask_fivestar_click_copy_button_receive_gift_code);
                        } else {
                            CustomLog.Toast(mGameAct, R.string.vsdk_gam_claim_successfully);
                        }
                    } else {
                        CustomLog.Toast(mGameAct, response.getErrorMsg(), true);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void onConfirmClick() {
        // NOT_CLICK_JUMP records the click and then falls through to open the review, as the
        // comment below notes; the three middle steps reopen the review flow without changing
        // state.
        switch (reviewState) {
            case ReviewState.NOT_CLICK_JUMP:
                reviewState = ReviewState.CLICKED_JUMP;
                // 继续执行：打开应用内评分
            case ReviewState.CLICKED_JUMP:
            case ReviewState.RETURN_APP_AFTER_JUMP:
            case ReviewState.NOTICE_JUMP_COMPLETE:
                OpenUrlControl.openInAppGooglePlayReviews(mGameAct, new ISDK.Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        // A successful review flow runs the same claim path as coming back to the
                        // app, but it is still subject to the 2000 ms filter in onResume.
                        onResume();
                    }
                    @Override
                    public void onCancel() {

                    }
                    @Override
                    public void onError(ErrorInfo msg) {

                    }
                });
                break;
            case ReviewState.RECEIVE_GIFT_CODE:
                // If there is no event cached by the time the reward is received, the Play Store
                // page is opened instead.
                GamInfo.EventItem firstFiveStarEventItem = GamInfo.getInstance().getFirstFiveStarEvent();
                if (firstFiveStarEventItem == null) {
                    OpenUrlControl.openGooglePlayStore(mGameAct);
                    return;
                }
                // 只有礼品码奖励类型的情况才复制兑换码。
                if (GamControl.isPrizeCodeGamRewardGiveType(mGameAct)) {
                    if (!TextUtils.isEmpty(firstFiveStarEventItem.eventGiftCode)) {
                        // The dialog closes only when the copy succeeds; after a failure it stays
                        // open so the player can tap again.
                        boolean success = ClipBoardUtils.setSysClipboardText(mGameAct, firstFiveStarEventItem.eventGiftCode);
                        if (success) {
                            CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_success);
                            dialog.dismissIfShowing();
                        } else {
                            CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_fail);
                        }
                    } else {
                        CustomLog.Toast(mGameAct, R.string.vsdk_ask_fivestar_notice_response_error);
                    }
                } else {
                    dialog.dismissIfShowing();
                }
                break;
        }
    }

    private void onCancelClick() {
        dialog.dismissIfShowing();
    }

    /**
     * For prize-code rewards, the gift code is shown and the button becomes "copy" as soon as the
     * event carries a code, whatever the state; for other reward types, the texts change only in
     * RECEIVE_GIFT_CODE. A null item or a missing code leaves the current texts unchanged.
     */
    private void updateContent(GamInfo.EventItem firstFiveStarEventItem) {
        if (firstFiveStarEventItem == null) {
            return;
        }
        if (GamControl.isPrizeCodeGamRewardGiveType(mGameAct)) {
            if (!TextUtils.isEmpty(firstFiveStarEventItem.eventGiftCode)) {
                titleText.setText(String.format(mGameAct.getResources().
                                getString(R.string.vsdk_ask_fivestar_content_show_gift_code),
                        firstFiveStarEventItem.eventGiftCode));
                confirmButton.setText(R.string.vsdk_ask_fivestar_btn_confirm_copy);
            }
        } else {
            if (reviewState == ReviewState.RECEIVE_GIFT_CODE) {
                titleText.setText(R.string.vsdk_gam_claim_successfully);
                confirmButton.setText(R.string.vsdk_btn_confirm);
            }
        }
    }
}
