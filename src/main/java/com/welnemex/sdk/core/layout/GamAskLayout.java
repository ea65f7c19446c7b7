/*
 * Builds and drives a dialog that shows either event rules or an invite-code panel, chosen by
 * whether an invite code was set before initView runs. Callers configure it with the chained
 * setEventDesc and setInviteCode, then initView inflates the views, wires the clicks and calls
 * restoreState. The action button follows a three-step state kept in the GamInfo singleton: 0
 * binds a typed code, 1 claims the reward, and 2 shows the claimed look with the button disabled.
 * Each successful server response moves that shared state forward and repaints the button through
 * showClaimState or showBoundState.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.ui.dialog.GamDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class GamAskLayout extends BaseLayout{

    /**
     * Supplies the content view and every view lookup below; the close icon dismisses it.
     */
    private GamDialog dialog;

    private ImageView closeIv;
    private Button bindingBtn;
    private Button copyBtn;
    private ScrollView eventDescSv;
    private TextView eventDescTv;
    private EditText inviteCodeEt;
    private TextView inviteCodeTv;
    private LinearLayout inviteLl;

    /**
     * Read only in initView, so both values must be set before the dialog builds its views;
     * inviteCode also becomes the text the copy button puts on the clipboard.
     */
    private String inviteCode;
    private String eventDesc;

    public GamAskLayout(GamDialog dialog, Activity gameActivity) {
        super(gameActivity);
        this.dialog = dialog;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // Must run first, because every findViewById below searches this layout.
        dialog.setContentView(R.layout.vsdk_layout_gam_ask);

        eventDescSv = dialog.findViewById(R.id.layout_gam_ask_event_desc_sv);
        inviteLl = dialog.findViewById(R.id.layout_gam_ask_invite_ll);

        final TextView titleText = dialog.findViewById(R.id.layout_gam_ask_title_tv);

        // A null or empty code shows only the rules panel, e.g. setInviteCode(null) leaves the
        // scroll view with eventDesc visible; any other value shows the invite panel and its title
        // instead.
        if (TextUtils.isEmpty(inviteCode)) {
            eventDescSv.setVisibility(View.VISIBLE);
            inviteLl.setVisibility(View.GONE);
            titleText.setText(R.string.vsdk_gam_event_rules);
        } else {
            eventDescSv.setVisibility(View.GONE);
            inviteLl.setVisibility(View.VISIBLE);
            titleText.setText(R.string.vsdk_gam_invite_code);
        }

        eventDescTv = dialog.findViewById(R.id.layout_gam_ask_event_desc_tv);
        eventDescTv.setText(eventDesc);

        inviteCodeEt = dialog.findViewById(R.id.layout_gam_ask_invite_code_et);
        bindingBtn = dialog.findViewById(R.id.layout_gam_ask_binding_btn);
        // Starts in the bindable look; restoreState at the end replaces it from the stored invite
        // state.
        bindingBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
        bindingBtn.setEnabled(true);
        bindingBtn.setOnClickListener(this);
        bindingBtn.setOnTouchListener(this);

        inviteCodeTv = dialog.findViewById(R.id.layout_gam_ask_invite_code_tv);
        inviteCodeTv.setText(this.inviteCode);
        copyBtn = dialog.findViewById(R.id.layout_gam_ask_copy_btn);
        copyBtn.setOnClickListener(this);
        copyBtn.setOnTouchListener(this);

        closeIv = dialog.findViewById(R.id.layout_gam_ask_close_iv);
        closeIv.setOnClickListener(this);
        closeIv.setOnTouchListener(this);

        // Called last, since the state helpers it reaches use bindingBtn and inviteCodeEt, which
        // are only found above.
        restoreState();

    }


    @Override
    protected void restoreState() {
        // A stored code is put back in the field; in state 0 showUnboundState clears it again, so
        // it stays only once a code is bound.
        final String invitedCode = GamInfo.getInstance().getInvitedCode();
        if (inviteCodeEt != null && !TextUtils.isEmpty(invitedCode)) {
            inviteCodeEt.setText(invitedCode);
        }
        // A value other than 0, 1 or 2 leaves the button as initView set it.
        final int inviteState = GamInfo.getInstance().getInviteState();
        if (2 == inviteState){// 已领取
            showBoundState();
        } else if (1 == inviteState){// 去领取
            showClaimState();
        } else if (inviteState == 0){// 绑定邀请码
            showUnboundState();
        }
    }

    @Override
    public void onPresentError(int reqCode, ErrorInfo info) {

    }

    @Override
    public void onPresentSuccess(int reqCode, final BaseEntity.Response response) {

    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(View v) {
        if (closeIv == v) {
            dialog.dismiss();
        } else if (bindingBtn == v){
            // The state is read from GamInfo on each click, so the action follows the stored
            // state, not the button label.
            final int inviteState = GamInfo.getInstance().getInviteState();
            if (inviteState == 0) {// 绑定邀请码
                final String invitedCode = inviteCodeEt.getText().toString();
                // The code is checked locally first; a rejected format shows a toast and sends no
                // request.
                if (!CheckUtil.checkInviteCode(invitedCode)) {
                    CustomLog.Toast(mGameAct, R.string.vsdk_gam_invite_code_format_error);
                    return;
                }
                GamControl.doInviteCodeBinding(mGameAct, invitedCode, new ISDK.Callback<String>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CustomLog.Toast(mGameAct, errorInfo.toString(), true);
                    }

                    @Override
                    public void onSuccess(String res) {
                        // The raw string is parsed into a Response; only isSuccess moves the state
                        // to 1 and stores the code, so a failed bind keeps state 0 and the field
                        // editable.
                        final BaseEntity.Response response = new BaseEntity.Response(res);
                        if (response.isSuccess()) {
                            GamInfo.getInstance().refreshInviteState(1);
                            GamInfo.getInstance().refreshInvitedCode(invitedCode);
                            showClaimState();
                            CustomLog.Toast(mGameAct, R.string.vsdk_gam_bind_successfully);
                        } else {
                            CustomLog.Toast(mGameAct, response.getError().toString(), true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else if (1 == inviteState) {// 领取邀请码奖励
                // The claim request carries no code; on success the state moves to 2 and
                // showBoundState disables the button so it is not pressed again.
                GamControl.doBindInvitePrize(mGameAct, new ISDK.Callback<String>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CustomLog.Toast(mGameAct, errorInfo.toString(), true);
                    }

                    @Override
                    public void onSuccess(String res) {
                        final BaseEntity.Response response = new BaseEntity.Response(res);
                        if (response.isSuccess()) {
                            GamInfo.getInstance().refreshInviteState(2);
                            showBoundState();
                            CustomLog.Toast(mGameAct, R.string.vsdk_gam_claim_successfully);
                        } else {
                            CustomLog.Toast(mGameAct, response.getError().toString(), true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        } else if (copyBtn == v) {
            // Copies whatever inviteCodeTv shows, which is the inviteCode set before initView; the
            // toast follows the boolean the clipboard helper returns.
            CharSequence clipText = inviteCodeTv.getText();
            if (ClipBoardUtils.setSysClipboardText(mGameAct, clipText.toString())) {
                CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_success);
            } else {
                CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_fail);
            }
        }
    }

    /**
     * State 0: enabled bind button and an empty, editable field.
     */
    private void showUnboundState(){
        bindingBtn.setText(R.string.vsdk_gam_bind);
        bindingBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
        bindingBtn.setEnabled(true);

        inviteCodeEt.setEnabled(true);
        inviteCodeEt.setText("");
    }

    /**
     * State 1: the field locks with the bound code and the same button now claims the reward.
     */
    private void showClaimState(){
        bindingBtn.setText(R.string.vsdk_gam_claim);
        bindingBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
        bindingBtn.setEnabled(true);
        inviteCodeEt.setEnabled(false);
    }

    /**
     * State 2: the received background, with both the button and the field disabled; no branch in
     * onClick leaves this state.
     */
    private void showBoundState(){
        bindingBtn.setText(R.string.vsdk_gam_bound);
        bindingBtn.setBackgroundResource(R.drawable.vsdk_gam_received_btn_bg);
        bindingBtn.setEnabled(false);
        inviteCodeEt.setEnabled(false);
    }

    /**
     * Returns this so it chains with setInviteCode; a value set after initView is not shown.
     */
    public GamAskLayout setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
        return this;
    }

    public GamAskLayout setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }
}
