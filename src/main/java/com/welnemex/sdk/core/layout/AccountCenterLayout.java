/*
 * Builds the account center inside an AccountDialog. It shows the user's ID and type, the bound
 * phone, mail and UID, a reward button for each binding, and task rows for the bindings still
 * missing. initView looks up every view, makes this layout the click and touch listener, then
 * calls restoreState, which reads the bindings from SdkUserInfo and the reward states from
 * TempState to decide what is visible. onClick sends each tapped view to a reward request, a
 * prompt on the dialog, the UID activation flow or the reward content page. A successful reward
 * request refreshes the reward buttons from TempState and then opens the reward content with
 * toasts enabled.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.AuthAccountEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.MessageDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AccountCenterLayout extends BaseLayout {

    //一、主要View视图及数据源
    private final AccountDialog dialog;
    private ImageView closeView;
    private TextView uidText;
    private TextView phoneText;
    private TextView emailText;
    private Button phoneRewardButton;
    private Button emailRewardButton;
    private Button uidRewardButton;
    private Button changePasswordButton;
    private TextView taskTitleText;
    private LinearLayout taskList;
    private RelativeLayout taskPhoneRow;
    private RelativeLayout taskEmailRow;
    private RelativeLayout taskUidRow;
    private View taskDivider1;
    private View taskDivider2;
    private TextView taskTipText;
    private ImageView phoneStatusIcon;
    private ImageView emailStatusIcon;
    private ImageView uidStatusIcon;

    //二、Constructor
    public AccountCenterLayout(AccountDialog dialog, Activity activity)
    {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void initPresenter()
    {
        // 关闭账号中心的自动弹出
        FloatBallControl.closeAutoUserAccountCenterPopup(mGameAct);
    }

    @Override
    protected void initView()
    {
        // Must come first, because all the findViewById calls below search this layout.
        dialog.setContentView(R.layout.vsdk_layout_user_accountcenter);

        // 关闭按钮
        closeView = (ImageView) dialog.findViewById(R.id.layout_user_accountcenter_close_iv);
        closeView.setOnClickListener(this);

        // 游戏账号
        TextView dafUidTv = (TextView)dialog.findViewById(R.id.layout_user_accountcenter_default_uid_tv);
        dafUidTv.setText(SdkUserInfo.getInstance().getUserId());

        // 游戏账号类型
        TextView usertypeTv = (TextView)dialog.findViewById(R.id.layout_user_accountcenter_usertype_tv);
        String   userType   = SdkUserInfo.getInstance().getUserTypeName();
        usertypeTv.setText(SdkUserInfo.getInstance().getUserTypeName());
        // The type name is compared case-insensitively, so "Account" or "ACCOUNT" is also shown as
        // "Email"; any other name is shown as returned.
        if(userType.equalsIgnoreCase("account"))
        {
            usertypeTv.setText("Email");
        }
        // 绑定绑定的手机号
        phoneText = (TextView) dialog.findViewById(R.id.layout_user_accountcenter_phone_tv);
        phoneText.setOnClickListener(this);
        // Each reward button gets its own white/pressed color selector, so its text color follows
        // the button's pressed state.
        ColorStateList phoneTextColor =SelectorUtils.getColorSelector(mGameAct,R.color.vsdk_white,R.color.vsdk_theme_main_pressed);
        phoneRewardButton = (Button) dialog.findViewById(R.id.layout_user_accountcenter_phone_receive_reward_btn);
        phoneRewardButton.setTextColor(phoneTextColor);
        phoneRewardButton.setOnClickListener(this);
        // This layout is also the touch listener; what it does with touches is handled in
        // BaseLayout.
        phoneRewardButton.setOnTouchListener(this);
        phoneStatusIcon = (ImageView) dialog.findViewById(R.id.layout_user_accountcenter_phone_status_iv);
        phoneStatusIcon.setOnClickListener(this);

        // 绑定邮箱
        emailText = (TextView) dialog.findViewById(R.id.layout_user_accountcenter_email_tv);
        emailText.setOnClickListener(this);
        ColorStateList emailTextColor =SelectorUtils.getColorSelector(mGameAct,R.color.vsdk_white,R.color.vsdk_theme_main_pressed);
        emailRewardButton = (Button) dialog.findViewById(R.id.layout_user_accountcenter_email_receive_reward_btn);
        emailRewardButton.setTextColor(emailTextColor);
        emailRewardButton.setOnClickListener(this);
        emailRewardButton.setOnTouchListener(this);
        emailStatusIcon = (ImageView) dialog.findViewById(R.id.layout_user_accountcenter_email_status_iv);
        emailStatusIcon.setOnClickListener(this);

        // 绑定UID
        uidText = (TextView) dialog.findViewById(R.id.layout_user_accountcenter_uid_tv);
        uidText.setOnClickListener(this);
        ColorStateList uidBtnTextColor =SelectorUtils.getColorSelector(mGameAct,R.color.vsdk_white,R.color.vsdk_theme_main_pressed);
        changePasswordButton = (Button) dialog.findViewById(R.id.layout_user_accountcenter_uid_change_password_btn);
        changePasswordButton.setTextColor(uidBtnTextColor);
        changePasswordButton.setOnClickListener(this);
        changePasswordButton.setOnTouchListener(this);
        ColorStateList uidRewardTextColor =SelectorUtils.getColorSelector(mGameAct,R.color.vsdk_white,R.color.vsdk_theme_main_pressed);
        uidRewardButton = (Button) dialog.findViewById(R.id.layout_user_accountcenter_uid_receive_reward_btn);
        uidRewardButton.setTextColor(uidRewardTextColor);
        uidRewardButton.setOnClickListener(this);
        uidRewardButton.setOnTouchListener(this);
        uidStatusIcon = (ImageView) dialog.findViewById(R.id.layout_user_accountcenter_uid_status_iv);
        uidStatusIcon.setOnClickListener(this);

        // 去完成任务
        taskTitleText = (TextView) dialog.findViewById(R.id.layout_user_accountcenter_task_title_tv);
        taskList = (LinearLayout) dialog.findViewById(R.id.layout_user_accountcenter_task_ll);
        taskPhoneRow = (RelativeLayout) dialog.findViewById(R.id.layout_user_accountcenter_task_phone_rl);
        taskPhoneRow.setOnClickListener(this);
        taskPhoneRow.setOnTouchListener(this);
        taskDivider1 = (View) dialog.findViewById(R.id.layout_user_accountcenter_task_divider1_v);
        taskEmailRow = (RelativeLayout) dialog.findViewById(R.id.layout_user_accountcenter_task_email_rl);
        taskEmailRow.setOnClickListener(this);
        taskEmailRow.setOnTouchListener(this);
        taskDivider2 = (View) dialog.findViewById(R.id.layout_user_accountcenter_task_divider2_v);
        taskUidRow = (RelativeLayout) dialog.findViewById(R.id.layout_user_accountcenter_task_uid_rl);
        taskUidRow.setOnClickListener(this);
        taskUidRow.setOnTouchListener(this);
        taskTipText = (TextView) dialog.findViewById(R.id.layout_user_accountcenter_task_tip_tv);

        // Runs last because it sets visibility on the fields assigned above; calling it earlier
        // would reach views that are not yet assigned.
        restoreState();
    }

    /**
     * Views are matched by identity in one if/else chain, so a tap triggers at most one action.
     * Reward buttons claim the reward, task rows start the flow for the missing binding, and the
     * texts of bound values open the reward content without toasts.
     */
    @Override
    public void onClick(View v)
    {
        // 关闭 Dialog
        if(closeView == v)
        {
            // Avoids dismissing a dialog that is no longer shown.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        // 领取奖励
        else if(phoneRewardButton == v)
        {
            receiveBindReward("bind_phone");
        }
        else if(emailRewardButton == v)
        {
            receiveBindReward("bind_mail");
        }
        else if(uidRewardButton == v)
        {
            receiveBindReward("bind_uid");
        }

        // UID页面
        else if(changePasswordButton == v)
        {
            // Change password opens the mail verification flow in its retrieve-password mode.
            dialog.showRetrievePrompt(MailVerifyLayout.MailVerifyMode.RETRIEVE_PWD);
        }

        // 去完成任务
        else if(taskPhoneRow == v)
        {
            dialog.showPromptFor("bind_phone");
        }
        else if(taskEmailRow == v)
        {
            dialog.showPromptFor("bind_mail");
        }
        else if(taskUidRow == v)
        {
            // The UID task does not use showPromptFor; it goes through openUidActivation, which
            // picks its flow from the change-password token and the bound mail.
            openUidActivation();
        }

        // 去绑定对应的内容
        else if(phoneText == v)
        {
            // Passing delay false means a missing page or disabled rewards do nothing here, with
            // no toast.
            openBindPage("bind_phone", false);
        }
        else if(emailText == v)
        {
            openBindPage("bind_mail", false);
        }
        else if(uidText == v)
        {
            openBindPage("bind_uid", false);
        }
    }

    @Override
    protected void saveState()
    {

    }

    /**
     * Rebuilds visibility from scratch on every call, so it can be run again after bindings
     * change; each branch sets both the shown and the hidden views.
     */
    @Override
    protected void restoreState()
    {
        String bindPhone = SdkUserInfo.getInstance().getBindPhone();
        String bindMail = SdkUserInfo.getInstance().getBindMail();
        String bindUid = SdkUserInfo.getInstance().getBindUid();

        // The task section is hidden and the tip switched to the grey completion text only when
        // all three bindings are non-empty; a single empty value keeps the task list and the
        // theme-colored caption.
        if (!TextUtils.isEmpty(bindPhone)
                && !TextUtils.isEmpty(bindMail)
                && !TextUtils.isEmpty(bindUid)) {

            taskTitleText.setVisibility(View.GONE);
            taskList.setVisibility(View.GONE);
            taskTipText.setTextColor(mCtx.getResources().getColor(R.color.vsdk_color_littledarkgrey));
            taskTipText.setText(R.string.vsdk_complete_all_bind_takes);
        } else {
            taskTitleText.setVisibility(View.VISIBLE);
            taskList.setVisibility(View.VISIBLE);
            taskTipText.setTextColor(mCtx.getResources().getColor(R.color.vsdk_theme_main));
            taskTipText.setText(R.string.vsdk_bind_caption);
        }


        // The phone line is toggled through its parent, so the label and the value hide together.
        if (TextUtils.isEmpty(bindPhone)) {
            ((View) phoneText.getParent()).setVisibility(View.GONE);
            taskPhoneRow.setVisibility(View.VISIBLE);
            taskDivider1.setVisibility(View.VISIBLE);
        } else {
            taskDivider1.setVisibility(View.GONE);
            taskPhoneRow.setVisibility(View.GONE);
            ((View) phoneText.getParent()).setVisibility(View.VISIBLE);
            try {
                // A stored value such as "86#13800000000" becomes "(+86) 13800000000". A value
                // without '#' splits into one element, so rpc[1] throws and the raw value is shown
                // instead.
                String[] rpc = bindPhone.split("#");
                phoneText.setText("(+" + rpc[0] + ") " + rpc[1]);
            } catch (Exception e) {
                phoneText.setText(bindPhone);
            }
        }

        // The UID binding is shown only once mail is bound. With no mail, the mail and UID task
        // rows are both visible and the UID line is hidden even if a UID is stored.
        if (TextUtils.isEmpty(bindMail)) {
            taskEmailRow.setVisibility(View.VISIBLE);
            taskDivider2.setVisibility(View.VISIBLE);
            taskUidRow.setVisibility(View.VISIBLE);
            ((View) emailText.getParent()).setVisibility(View.GONE);
            ((View) uidText.getParent()).setVisibility(View.GONE);
        } else {

            taskDivider2.setVisibility(View.GONE);
            taskEmailRow.setVisibility(View.GONE);
            ((View) emailText.getParent()).setVisibility(View.VISIBLE);
            emailText.setText(bindMail);

            // With mail bound, the UID task row and the UID line swap depending on whether a UID
            // is stored; for example "12345" is shown as "UID:12345".
            if (TextUtils.isEmpty(bindUid)) {
                taskUidRow.setVisibility(View.VISIBLE);
                ((View) uidText.getParent()).setVisibility(View.GONE);
            } else {
                taskUidRow.setVisibility(View.GONE);
                ((View) uidText.getParent()).setVisibility(View.VISIBLE);
                uidText.setText("UID:" + bindUid);
            }
        }

        // Reward buttons are refreshed on each restore so they match TempState at that moment.
        refreshRewardButtons();
    }

    private void refreshRewardButtons()
    {
        // A state of 2 means the reward was already received: the button is replaced by the status
        // icon. Phone, mail and UID read bindPhoneGiftState, bindMailGiftState and bindUidGiftState respectively.
        if (TempState.bindPhoneGiftState == 2) {
            phoneRewardButton.setVisibility(View.GONE);
            phoneStatusIcon.setVisibility(View.VISIBLE);
        } else {
            phoneRewardButton.setVisibility(View.VISIBLE);
            phoneStatusIcon.setVisibility(View.GONE);
        }

        if (TempState.bindMailGiftState == 2) {
            emailRewardButton.setVisibility(View.GONE);
            emailStatusIcon.setVisibility(View.VISIBLE);
        } else {
            emailRewardButton.setVisibility(View.VISIBLE);
            emailStatusIcon.setVisibility(View.GONE);
        }

        if (TempState.bindUidGiftState == 2) {
            uidRewardButton.setVisibility(View.GONE);
            uidStatusIcon.setVisibility(View.VISIBLE);
        } else {
            uidRewardButton.setVisibility(View.VISIBLE);
            uidStatusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * When rewards are enabled, looks up the reward content for the event in TempState and shows
     * it in a MessageDialog. delay only decides whether the failure cases toast, so taps on a
     * bound value stay silent while the call made after a claim reports them.
     */
    private void openBindPage(String event, boolean delay)
    {
        String url = null;
        if (AccountDialog.isRewardGiveEnabled(mCtx)) {//"bind_phone", "bind_mail", "bind_uid"
            // An event outside the three cases leaves url null, which the empty check below turns
            // into an early return.
            switch (event){
                case "bind_phone":
                    url = TempState.bindPhoneGiftContent;
                     break;
                case "bind_mail":
                    url = TempState.bindMailGiftContent;
                    break;
                case "bind_uid":
                    url = TempState.bindUidGiftContent;
                    break;
            }
            if (TextUtils.isEmpty(url)) {
                if (delay) {
                    CustomLog.Toast(mGameAct, R.string.vsdk_error);
                }
                return;
            }
            // The selected TempState content is passed in as the dialog's text.
            MessageDialog.create(mGameAct).withText(url).show();

        } else if (delay) {
            // When rewards are disabled, the toast says the gift was already received, and it
            // appears only when delay is true.
            CustomLog.Toast(mGameAct, R.string.vsdk_bind_gift_received);
        }
    }

    private void openBindPageWithToast(String event)
    {
        openBindPage(event, true);
    }

    /**
     * Without a change-password token, the user goes to mail verification: to bind a mail first
     * when none is bound, otherwise to reset the password. With a token, the dialog shows the user
     * ID or a tip instead.
     */
    private void openUidActivation()
    {
        String resetChangePwd = SdkUserInfo.getInstance().getChangePwdToken();
        if(TextUtils.isEmpty(resetChangePwd))
        {
            dialog.showRetrievePrompt(TextUtils.isEmpty(SdkUserInfo.getInstance().getBindMail()) ? MailVerifyLayout.MailVerifyMode.ACTIVATE_UID_BIND_MAIL : MailVerifyLayout.MailVerifyMode.ACTIVATE_UID_RESET_PWD);
        }
        else{
            dialog.showUserIdOrTip();
        }
    }

    /**
     * Checks the gift state for the event before sending the claim. State 2 toasts that the gift
     * was received and returns without a request; state 0 is only logged and, like every other
     * state, goes on to the request.
     */
    private void receiveBindReward(String event)
    {
        switch (event){
            //"bind_phone", "bind_mail", "bind_uid"
            case "bind_phone":
                if(TempState.bindPhoneGiftState == 0)
                {
                    BlackLog.showLogD("doRewardReceive called -> event:" + event + " state:" + TempState.bindPhoneGiftState);
                    break;
                }
                else if(TempState.bindPhoneGiftState == 2)
                {
                    CustomLog.Toast(mGameAct, R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
            case "bind_mail":
                if(TempState.bindMailGiftState == 0)
                {
                    BlackLog.showLogD("doRewardReceive called-> event:" + event + " state:" + TempState.bindMailGiftState);
                    break;
                }
                else if(TempState.bindMailGiftState == 2)
                {
                    CustomLog.Toast(mGameAct, R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
            case "bind_uid":
                if(TempState.bindUidGiftState == 0)
                {
                    BlackLog.showLogD("doRewardReceive called-> event:" + event + " state:" + TempState.bindUidGiftState);
                    break;
                }
                else if(TempState.bindUidGiftState == 2)
                {
                    CustomLog.Toast(mGameAct, R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
        }

        // The request carries the event name, so the claim names which binding's reward it is for.
        AuthAccountEntity.BindRewardReceiveRequest signRequest = new AuthAccountEntity.BindRewardReceiveRequest(mCtx, event);
        // doPostAndLoadingView shows a loading view while the request runs, and the callback
        // receives the raw response string.
        RequestControl.getInstance().doPostAndLoadingView(mGameAct, signRequest, new ISDK.Callback<String>()
        {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // An error with no ErrorInfo is dropped without a toast.
                if (errorInfo != null) {
                    CustomLog.Toast(mGameAct, errorInfo.toString());
                }
            }

            @Override
            public void onSuccess(String result)
            {
                // The result string is parsed as a gift state response, which isSuccess and
                // getState then read.
                BaseEntity.Response response = new AuthAccountEntity.BindGiftStateResponse(result);
                if (response.isSuccess())
                {
                    // Refreshes before opening the content, so the buttons show TempState as it
                    // stands after the response is handled.
                    refreshRewardButtons();
                    openBindPageWithToast(event);
                } else
                    {
                    // State 2006 gets its own tip toast; any other failure shows the generic error
                    // string followed by the server message.
                    if (response.getState() == 2006) {
                        CustomLog.Toast(mGameAct, R.string.vsdk_bind_reward_receive_tip, true);
                    }
                    else
                    {
                        CustomLog.Toast(mGameAct, mCtx.getString(R.string.vsdk_error) + response.getErrorMsg());
                    }
                }
            }
        });
    }

    // BaseLayout interface -------------------------------------------------------------------------------------------------
    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onPresentError(int code, ErrorInfo errorInfo) {

    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response) {

    }
}
