/*
 * Builds the views for the tabs of an account-center dialog (a bare web view, event icons, contact
 * icons and a personal-center page) and handles every click on them through one onClick
 * dispatcher. The personal-center page swaps among three sections inside one inflated root: a task
 * list, a phone/email bind form and a password section. Each show method hides the other two,
 * looks its views up again from rootLayout and rebinds listeners, so createPersonCenterPage must
 * run first. Bind and password actions post requests through RequestControl and branch on numeric
 * response types, updating the SdkUserInfo and TempState values that refreshBindTexts reads back.
 * Three verification-code countdowns share one Handler and gate the send-code buttons.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.cache.CountryCodeHelper;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.CustomerServiceControl;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.AuthAccountEntity;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.MessageDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Serves as the click listener for every icon and button it wires up, and as the drop listener for
 * the phone input. The activity and dialog fields hold whatever the most recent create method
 * received, so all pages built by one instance should share one activity and dialog.
 */
public class AccountCenterPage implements View.OnClickListener, EditInputView.OnEtDropListener
{
    /**
     * Message codes for the three countdowns. Each code selects which counter the handler
     * decrements and reschedules, so the three values must stay distinct.
     */
    private final static int MSG_PHONE_COUNTDOWN      =   111;
    private final static int MSG_MAIL_COUNTDOWN       =   222;
    private final static int MSG_CHECK_EMAIL_COUNTDOWN        =   333;

    private Button sendCodeButton;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout updatePwdLayout;
    private LinearLayout changePwdInputLayout;
    private LinearLayout checkEmailLayout;
    private EditInputView newPwdInput;
    private EditInputView confirmPwdInput;
    private EditInputView checkEmailInput;
    private EditInputView checkEmailVercodeInput;
    private Button changePwdCancelButton;
    private Button changePwdConfirmButton;
    private Button checkEmailSendCodeButton;
    /**
     * False while the password section shows the email-check step, and true once the server has
     * accepted the emailed code. submitNewPassword branches on it to decide whether the confirm
     * button verifies a code or submits a password.
     */
    private boolean isChangePwdMode;
    /**
     * Address the password code was last sent to, recorded in sendVercode. verifyPwdCode refuses a
     * code if the email field no longer matches it.
     */
    private String pendingEmail;

    /**
     * 0 selects the phone bind form and 1 the email form. The code tests only for 1, so any other
     * value behaves as phone.
     */
    private int bindMode;

    /**
     * Must be a BaseDialog by the time the bind tab opens, because showBindTab casts it when
     * configuring the phone input.
     */
    private Dialog dialog;
    private Activity activity;


    private ImageView facebookIcon;
    private ImageView officialIcon;
    private ImageView serviceIcon;
    private ImageView fiveStarIcon;
    private ImageView redPackIcon;
    private ImageView otherEventIcon;

    private LinearLayout rootLayout;
    private LinearLayout taskLayout;
    private LinearLayout phoneTaskLayout;
    private LinearLayout emailTaskLayout;
    private LinearLayout uidTaskLayout;


    private Button bindPhoneButton;
    private Button bindEmailButton;
    private Button updatePwdButton;

    private TextView bindPhoneText;
    private TextView bindEmailText;
    private TextView updatePwdTitleText;
    private TextView updatePwdHintText;

    private LinearLayout bindInfoLayout;
    private TextView bindPhoneLabel;
    private TextView bindEmailLabel;
    private EditInputView bindPhoneInput;
    private EditInputView bindEmailInput;
    private EditInputView vercodeInput;

    /**
     * A counter value of 120 means idle: the matching send button is enabled and sendVercode may
     * post. Any lower value means a countdown is running or was stopped part way.
     */
    private int phoneCountdown = 120;
    private int mailCountdown = 120;
    private int checkEmailCountdown = 120;

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the Looper of
     * the thread that constructs this page. Since handleMessage changes button views, that thread
     * needs a Looper and should be the UI thread.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick lowers the counter by one and schedules the next tick a second later.
            // Starting from 120, the first tick gives 119, so the button reads '119S' and is
            // disabled. After 120 ticks the counter reaches 0; that tick resets it to 120,
            // schedules nothing, and the refresh re-enables the button.
            if(msg.what == MSG_PHONE_COUNTDOWN){
                if(phoneCountdown > 0){
                    phoneCountdown --;
                    timerHandler.sendEmptyMessageDelayed(MSG_PHONE_COUNTDOWN, 1000);
                }else{
                    phoneCountdown = 120;
                }
                refreshCountdownButtons();
            }else if(msg.what == MSG_MAIL_COUNTDOWN){
                if(mailCountdown > 0){
                    mailCountdown --;
                    timerHandler.sendEmptyMessageDelayed(MSG_MAIL_COUNTDOWN, 1000);
                }else{
                    mailCountdown = 120;
                }
                refreshCountdownButtons();
            }else if(msg.what == MSG_CHECK_EMAIL_COUNTDOWN){
                if(checkEmailCountdown > 0){
                    checkEmailCountdown --;
                    timerHandler.sendEmptyMessageDelayed(MSG_CHECK_EMAIL_COUNTDOWN, 1000);
                }else{
                    checkEmailCountdown = 120;
                }
                refreshCountdownButtons();
            }
        }
    };

    /**
     * Dispatches by view identity. A field for a page that was never created stays null, and a
     * clicked view never equals null, so those branches are simply skipped.
     */
    @Override
    public void onClick(View v)
    {
        if(v == facebookIcon)
        {
            OpenUrlControl.openFacebookPage(activity, FloatBallInfo.getInstance().getFacebookPageUrl());

        }else if(v == officialIcon){

            OpenUrlControl.openLinks(activity, FloatBallInfo.getInstance().getGameWebsiteUrl());

        }else if(v == serviceIcon)
        {
            CustomerServiceControl.openPage(activity);
        }else if(v == fiveStarIcon){

            //fivestar check
            if("google".equals(TempState.defaultLoginChannel) &&
                    FloatBallInfo.getInstance().getFiveStarPraiseState() > 0)
            {
                // Reached only when the default login channel equals the literal above and the
                // five-star state is positive. Any other combination falls through to the fixed
                // toast below.
                OpenUrlControl.popUpGooglePlayPraiseDialog(activity);
            }else{
                CustomLog.Toast(activity, "敬请期待");
            }

        }else if(v == redPackIcon){

            //open red bag page
            if(FloatBallInfo.getInstance().getRedBagState() > 0 &&
                    CheckUtil.checkLink(FloatBallInfo.getInstance().getRedBagPageUrl())){
                // The red-bag page opens only when its state is positive and its URL passes
                // CheckUtil.checkLink. Both values are read from FloatBallInfo at click time, not
                // cached when the page was built.
                WebDialog.create(activity)
                        .showWithReaPacketLayout(FloatBallInfo.getInstance().getRedBagPageUrl(), null)
                        .show();

            }else{
                CustomLog.Toast(activity, "敬请期待");
            }

        }else if(v == otherEventIcon){

            CustomLog.Toast(activity, "敬请期待");

        }else if(v == bindPhoneButton)
        {
            onBindPhoneClicked();
        }else if(v == bindEmailButton)
        {
            onBindEmailClicked();
        }else if(v == updatePwdButton)
        {
            onUpdatePwdClicked();
        }else if(v == bindPhoneLabel)
        {
            // Label taps switch the bind form between phone (0) and email (1) without leaving the
            // bind section.
            showBindTab(0);
        }else if(v == bindEmailLabel)
        {
            showBindTab(1);
        }else if(v == sendCodeButton)
        {
            // One handler serves both sends. False targets the current channel of the bind form,
            // and true targets the email check in the password section.
            sendVercode(false);
        }else if(v == confirmButton)
        {
            sendBindVercode();
        }else if(v == cancelButton)
        {
            // Cancel returns to the task list, which also refreshes the row texts from the current
            // bound values.
            showTaskPage();
        }else if(v == changePwdCancelButton)
        {
            showTaskPage();
        }else if(v == changePwdConfirmButton)
        {
            // Confirm in the password section is two-step. submitNewPassword first verifies the
            // emailed code and only later submits the new password.
            submitNewPassword();
        }else if(v == checkEmailSendCodeButton)
        {
            sendVercode(true);
        }
    }

    /**
     * Checks the emailed code for the password flow. It demands a non-empty code and an email
     * field that still matches pendingEmail, so a code requested for one address can't be
     * submitted after the field is edited to another.
     */
    private void verifyPwdCode()
    {

        String vercode = checkEmailVercodeInput.getInputText().trim();

        if(TextUtils.isEmpty(vercode)){
            CustomLog.Toast(activity, R.string.vsdk_first_get_vercode);
            return;
        }else if(!checkEmailInput.getInputText().trim().equals(pendingEmail))
        {
            CustomLog.Toast(activity, R.string.vsdk_vercode_email_inconsistent);
            return;
        }

        AuthAccountEntity.CheckPwdCodeRequest request = new AuthAccountEntity.CheckPwdCodeRequest(activity, vercode);

        RequestControl.getInstance().doPostAndLoadingView(activity, request, new ISDK.Callback<String>()
        {
            @Override
            public void onSuccess(String data)
            {
                BlackLog.showLogD("changePwdCallback -> data:" + data);
                AuthAccountEntity.ChangePwdResponse response = new AuthAccountEntity.ChangePwdResponse(data);
                // Type 2002 means the code was accepted: the verification-code token is cleared
                // and the new-password inputs are shown. Type 2001 only reports a send, and any
                // other type shows the server's message.
                switch (response.getType())
                {
                    case 2001://验证码发送成功
                        CustomLog.Toast(activity, R.string.vsdk_vercode_send_success, true);
                        break;
                    case 2002: //验证码校验无误

                        SdkUserInfo.getInstance().setVerificationCodeToken(null);

                        // Posted through runOnUiThread so the section swap runs on the UI thread
                        // whichever thread delivers this callback.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showChangePwdPage(true);
                            }
                        });
                        break;
                    default:
                        CustomLog.Toast(activity, response.getErrorMsg());
                        break;
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo)
            {
                // A null ErrorInfo produces no toast.
                if(errorInfo != null) {
                    CustomLog.Toast(activity, errorInfo.toString());
                }
            }

            @Override
            public void onCancel()
            {

            }
        });
    }


    /**
     * Parses the area-code text of the phone input as an int. Integer.parseInt accepts a leading
     * plus sign, so '+44' yields 44. Any exception during the read or the parse leaves the result
     * at 0.
     */
    private int getAreaCode()
    {
        int code = 0;
        try{
            String areaCodeStr = bindPhoneInput.getEtAreaCodeValue().trim().replaceAll("/+", "");
            code = Integer.parseInt(areaCodeStr);
        }catch (Exception e){
        }
        return code;
    }
    /**
     * Shows the task list and refreshes its labels. The other two sections are hidden only if
     * their fields were already looked up by an earlier visit.
     */
    private void showTaskPage()
    {
        if(taskLayout != null){
            taskLayout.setVisibility(View.VISIBLE);
        }

        if(bindInfoLayout != null){
            bindInfoLayout.setVisibility(View.GONE);
        }

        if(updatePwdLayout != null){
            updatePwdLayout.setVisibility(View.GONE);
        }

        // These lookups run after the hide step. On the very first call taskLayout is still null,
        // so the inflated layout's own visibility applies.
        taskLayout  = (LinearLayout)rootLayout.findViewById(R.id.layout_user_accountcenter_task_ll);
        phoneTaskLayout = (LinearLayout)rootLayout.findViewById(R.id.layout_user_accountcenter_task_phone_rl);
        emailTaskLayout = (LinearLayout)rootLayout.findViewById(R.id.layout_user_accountcenter_task_email_rl);
        uidTaskLayout = (LinearLayout)rootLayout.findViewById(R.id.layout_user_accountcenter_task_uid_ll);

        bindPhoneText = (TextView)rootLayout.findViewById(R.id.layout_binding_phone_tv);
        bindEmailText = (TextView)rootLayout.findViewById(R.id.layout_persion_binding_email_tv);
        updatePwdTitleText = (TextView)rootLayout.findViewById(R.id.layout_persion_update_paw_title_tv);
        updatePwdHintText = (TextView)rootLayout.findViewById(R.id.layout_persion_update_paw_hint_tv);
        bindPhoneButton = (Button)rootLayout.findViewById(R.id.layout_persion_binding_phone_bt);
        bindEmailButton = (Button)rootLayout.findViewById(R.id.layout_persion_binding_email_bt);
        updatePwdButton = (Button)rootLayout.findViewById(R.id.layout_persion_update_paw_bt);

        bindPhoneButton.setOnClickListener(this);
        bindEmailButton.setOnClickListener(this);
        updatePwdButton.setOnClickListener(this);
        refreshBindTexts();

    }
    /**
     * Sets the text, background and enabled state of both send buttons from their counters. 120
     * shows the send label on the main background; anything lower shows the remaining seconds with
     * an 'S' on a grey background, disabled.
     */
    private void refreshCountdownButtons()
    {
        // The bind send button follows the counter of the selected channel. With bindMode 1 and
        // mailCountdown 57 it reads '57S' and is disabled, even if the phone counter is idle.
        int target = (bindMode == 1) ? mailCountdown : phoneCountdown;

        if(sendCodeButton != null){
            if(target >= 120){
                sendCodeButton.setText(R.string.vsdk_btn_sendcode);
                sendCodeButton.setBackgroundResource(R.drawable.vsdk_bg_main_corners5all);
                sendCodeButton.setEnabled(true);
            }else{
                sendCodeButton.setText(target + "S");
                sendCodeButton.setBackgroundResource(R.drawable.vsdk_bg_lightgrey_corners5all);
                sendCodeButton.setEnabled(false);
            }
        }

        // Until the password section has been shown once, this button is null, so the method stops
        // after updating the bind button.
        if(checkEmailSendCodeButton == null)
        {
            return;
        }

        if(checkEmailCountdown >= 120){
            checkEmailSendCodeButton.setText(R.string.vsdk_btn_sendcode);
            checkEmailSendCodeButton.setBackgroundResource(R.drawable.vsdk_bg_main_corners5all);
            checkEmailSendCodeButton.setEnabled(true);
        }else{
            checkEmailSendCodeButton.setText(checkEmailCountdown + "S");
            checkEmailSendCodeButton.setBackgroundResource(R.drawable.vsdk_bg_lightgrey_corners5all);
            checkEmailSendCodeButton.setEnabled(false);
        }
    }

    /**
     * Sets each task row from the bound values in SdkUserInfo and the gift states in TempState. A
     * gift state of 2 is handled as already claimed: the phone and email buttons are hidden, and
     * the password button becomes a change-password action instead of a claim.
     */
    private void refreshBindTexts(){

        String bindPhone = SdkUserInfo.getInstance().getBindPhone();
        String bindMail = SdkUserInfo.getInstance().getBindMail();
        String bindUid = SdkUserInfo.getInstance().getBindUid();

        if(TextUtils.isEmpty(bindPhone)){
            bindPhoneText.setText("绑定手机");
            bindPhoneButton.setText("礼包领取");

        }else{
            bindPhoneText.setText("已绑定手机:" + bindPhone);
            if(TempState.bindPhoneGiftState == 2)
            {
                // Nothing in this class sets these buttons visible again, so once hidden a button
                // stays gone for this inflated root.
                bindPhoneButton.setVisibility(View.GONE);
            }else
            {
                bindPhoneButton.setText("领取");
            }
        }

        if(TextUtils.isEmpty(bindMail)){
            bindEmailText.setText("绑定安全邮箱");
            bindEmailButton.setText("升级奖励");

        }else{
            bindEmailText.setText("已绑定安全邮箱:" + bindMail);
            if(TempState.bindMailGiftState  == 2)
            {
                bindEmailButton.setVisibility(View.GONE);
            }else {
                bindEmailButton.setText("领取");
            }
        }

        // The password row keys on a bound UID. With no bound UID it offers to set a password
        // rather than change one.
        if(TextUtils.isEmpty(bindUid)){
            updatePwdTitleText.setText("设置密码");
            updatePwdButton.setText("设置密码");

        }else{
            updatePwdTitleText.setText("修改密码");
            if(TempState.bindUidGiftState == 2)
            {
                updatePwdButton.setText("修改密码");
            }else {
            updatePwdButton.setText("领取");
            }
        }
    }



    /**
     * Submits the bind form for the selected channel. The email or phone is validated again here
     * because the field may have changed after the code was sent.
     */
    private void sendBindVercode()
    {
        String vercode = vercodeInput.getInputText().trim();
        if(TextUtils.isEmpty(vercode))
        {
            CustomLog.Toast(activity, R.string.vsdk_first_get_vercode);
            return;
        }

        BaseEntity.Request request;
        // mode is captured when the request is built, while bindMode is read again in the
        // callback. The bound value is stored either way, but the page returns to the task list
        // only if the user is still on the same tab.
        final int mode = bindMode;
        if(mode == 1){
            String bindEmail = bindEmailInput.getInputText().trim();
            if(!CheckUtil.checkEmail(bindEmail)){
                CustomLog.Toast(activity, R.string.vsdk_login_email_format_error);
                return;
            }

            request = new AuthAccountEntity.BindSafeMailRequest(activity, bindEmail, vercode);
        }else{

            String phoneNumber = bindPhoneInput.getInputText().trim();
            if(!CheckUtil.checkGlobalPhone(phoneNumber)){
                CustomLog.Toast(activity, R.string.vsdk_login_phone_format_error);
                return;
            }
            // The phone goes out as area code, '#', then number. Area code 44 and number 5551234
            // give '44#5551234'; an unreadable area code gives '0#5551234'.
            request = new AuthAccountEntity.BindPhoneRequest(activity,
                    getAreaCode() + "#"+phoneNumber, vercode);
        }


        RequestControl.getInstance().doPostAndLoadingView(activity, request, new ISDK.Callback<String>()
        {
            @Override
            public void onSuccess(String data)
            {
                AuthAccountEntity.AuthAccountResponse response = new AuthAccountEntity.AuthAccountResponse(data);
                // Success needs both isSuccess and type 2005; anything else shows the server's
                // message.
                if(response.isSuccess() && response.getType() == 2005)
                {
                    if(mode == 1)
                    {
                        // Locking the input and storing the address in SdkUserInfo lets
                        // refreshBindTexts, run by showTaskPage, show the email as bound.
                        bindEmailInput.setEnabled(false);
                        SdkUserInfo.getInstance().setBindMail(bindEmailInput.getInputText().trim());
                        if(bindMode == 1) {
                            sendCodeButton.setVisibility(View.INVISIBLE);
                            showTaskPage();
                        }
                    }else{

                        // The phone path also hides the area-code drop arrow, so neither the
                        // number nor the code can be edited once bound.
                        bindPhoneInput.setEnabled(false);
                        bindPhoneInput.setEtAreaCodeDropIvVisibility(View.INVISIBLE);
                        SdkUserInfo.getInstance().setBindPhone(bindPhoneInput.getInputText().trim());
                        if(bindMode != 1) {
                            sendCodeButton.setVisibility(View.INVISIBLE);
                            showTaskPage();
                        }
                    }
                }else{

                    CustomLog.Toast(activity, response.getErrorMsg());
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo)
            {

                if(errorInfo != null){
                    CustomLog.Toast(activity, errorInfo.toString());
                }
            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    /**
     * Handles the confirm button of the password section. Before the emailed code is accepted,
     * isChangePwdMode is false and the call goes to verifyPwdCode. After type 2002 reopens the
     * section with true, the same button validates and posts the new password.
     */
    private void submitNewPassword()
    {
        if(!isChangePwdMode)
        {
            verifyPwdCode();
            return;
        }

        String newPwd = newPwdInput.getInputText().trim();
        String confirmPwd = confirmPwdInput.getInputText().trim();

        // Matching is checked before format, so mismatched inputs get the mismatch toast even when
        // both are badly formatted.
        if(!newPwd.equals(confirmPwd))
        {
            CustomLog.Toast(activity, R.string.vsdk_password_notmatch_content);
            return;
        }
        if(!checkPwdFormat(newPwd))
        {
            return;
        }
        AuthAccountEntity.ChangePwdRequest request = new AuthAccountEntity.ChangePwdRequest(activity, newPwd);

        RequestControl.getInstance().doPostAndLoadingView(activity, request, new ISDK.Callback<String>()
        {
            @Override
            public void onSuccess(String data)
            {
                AuthAccountEntity.ChangePwdResponse response = new AuthAccountEntity.ChangePwdResponse(data);
                // uid is the account the response reports, compared below with the logged-in user.
                String uid = response.getUID();
                switch (response.getType())
                {
                    // Type 2003 means success. Any other type shows the server's error message.
                    case 2003:

                        SdkUserInfo.getInstance().setChangePwdToken(null);
                        CustomLog.Toast(activity, R.string.vsdk_account_change_pwd_success);
                        String currentUID = SdkUserInfo.getInstance().getUserId();

                        // With no logged-in user id, the login dialog is shown if DialogControl
                        // returns one. Otherwise the bind UID is stored only when it matches the
                        // current user, and the task list is rebuilt so the password row reads as
                        // bound.
                        if(TextUtils.isEmpty(currentUID))
                        {
                            LoginDialog dialog1 = DialogControl.getLoginDialog(activity);
                            if(dialog1 != null)
                            {
                                dialog1.show();
                            }
                        }else
                        {
                            if(currentUID.equals(uid))
                            {
                                SdkUserInfo.getInstance().setBindUid(uid);
                            }
                            showTaskPage();
                        }

                        break;
                    default:
                        CustomLog.Toast(activity, response.getErrorMsg());
                        break;
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo)
            {

                if(errorInfo != null)
                {
                    CustomLog.Toast(activity, errorInfo.toString());
                }
            }

            @Override
            public void onCancel()
            {

            }
        });
    }
    /**
     * Required by EditInputView.OnEtDropListener. Drop events from the phone input are ignored.
     */
    @Override
    public void onEtDrop(View v, boolean isDrop)
    {

    }

    /**
     * Returns a new WebView with no URL loaded. Like the other create methods, it records the
     * activity and dialog for later callbacks.
     */
    public View createWebPage(Activity activity, Dialog dialog)
    {
        this.dialog = dialog;
        this.activity = activity;

        return new WebView(activity);
    }

    /**
     * Inflates the event tab and sizes its three icons as squares from the screen width. Clicks on
     * them go to onClick.
     */
    public View createEventPage(final Activity activity, Dialog dialog)
    {
        this.dialog = dialog;
        this.activity = activity;
        LayoutInflater layoutInflater = LayoutInflater.from(dialog.getContext());
        View eventTabLayout = layoutInflater.inflate(R.layout.vsdk_layout_center_event, null, false);

        fiveStarIcon = (ImageView)eventTabLayout.findViewById(R.id.layout_center_event_fivestar);
        redPackIcon = (ImageView)eventTabLayout.findViewById(R.id.layout_center_event_red_pack);
        otherEventIcon = (ImageView)eventTabLayout.findViewById(R.id.layout_center_other_event);

        // The cast requires the icon's parent in the inflated layout to be a LinearLayout, or it
        // throws ClassCastException.
        ViewGroup.LayoutParams layoutParams = redPackIcon.getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
        // The width left after 120dp is split into 3 columns in portrait and 5 otherwise. For
        // example, a 1080px-wide portrait screen at density 3 gives (1080 - 360) / 3 = 240px per
        // side.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            params.width = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 3;
            params.height = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 3;
        }else{
            params.width = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 5;
            params.height = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 5;
        }

        // One LayoutParams object is assigned to all three icons, so they all take the size
        // computed from the red-pack icon's params.
        fiveStarIcon.setLayoutParams(params);
        redPackIcon.setLayoutParams(params);
        otherEventIcon.setLayoutParams(params);

        fiveStarIcon.setOnClickListener(this);
        redPackIcon.setOnClickListener(this);
        otherEventIcon.setOnClickListener(this);
        return eventTabLayout;
    }

    /**
     * Inflates the personal-center root that every later section lookup searches, then shows the
     * task list. It must be called before any bind or password flow, since those dereference
     * rootLayout.
     */
    public View createPersonCenterPage(Activity activity, Dialog dialog)
    {
        this.dialog = dialog;
        this.activity = activity;
        LayoutInflater layoutInflater = LayoutInflater.from(dialog.getContext());
        this.rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.vsdk_layout_persion_center, null, false);
        showTaskPage();
        return this.rootLayout;
    }

    /**
     * Inflates the contact tab with its three link icons and wires them to onClick.
     */
    public View createContactPage(final Activity activity, Dialog dialog)
    {
        this.dialog = dialog;
        this.activity = activity;
        LayoutInflater layoutInflater = LayoutInflater.from(dialog.getContext());
        View contactTabLayout = layoutInflater.inflate(R.layout.vsdk_layout_center_contact, null, false);

        facebookIcon = (ImageView)contactTabLayout.findViewById(R.id.layout_center_contact_facebook);
        officialIcon = (ImageView)contactTabLayout.findViewById(R.id.layout_center_contact_official);
        serviceIcon = (ImageView)contactTabLayout.findViewById(R.id.layout_center_contact_service);

        ViewGroup.LayoutParams layoutParams = officialIcon.getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
        // Same sizing rule as the event tab, with the official icon's params shared by all three
        // icons.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            params.width = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 3;
            params.height = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 3;
        }else{
            params.width = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 5;
            params.height = (ScreenUtil.getScreenWidth() - DensityUtils.dip2px(activity ,120)) / 5;
        }

        facebookIcon.setLayoutParams(params);
        officialIcon.setLayoutParams(params);
        serviceIcon.setLayoutParams(params);

        facebookIcon.setOnClickListener(this);
        officialIcon.setOnClickListener(this);
        serviceIcon.setOnClickListener(this);
        return contactTabLayout;
    }
    /**
     * With no bound phone, the button opens the phone bind form. Once a phone is bound, it claims
     * the reward unless the gift state is 2.
     */
    private void onBindPhoneClicked()
    {
        String bindPhone = SdkUserInfo.getInstance().getBindPhone();
        if(TextUtils.isEmpty(bindPhone)){
            showBindTab(0);
        }else{//电话已经绑定了
            if(TempState.bindPhoneGiftState == 2)
            {
               return;
            }
            bindPhoneButton.setText("领取");
            claimBindReward("bind_phone");
        }
    }

    /**
     * Mirrors onBindPhoneClicked for email: opens the email form when no email is bound, and
     * otherwise claims the reward unless its state is 2.
     */
    private void onBindEmailClicked()
    {
        String bindMail = SdkUserInfo.getInstance().getBindMail();
        if(TextUtils.isEmpty(bindMail)){
            showBindTab(1);
        }else{//邮箱已经绑定
            if(TempState.bindMailGiftState  == 2)
            {
                return;
            }
            bindEmailButton.setText("领取");
            claimBindReward("bind_mail");
        }
    }

    /**
     * Without a bound UID, the user is sent to the email bind tab if neither phone nor email is
     * bound, and to the set-password flow at the email-check step otherwise. With a bound UID, a
     * state value of 2 opens the change-password flow at the
     * email-check step; any other value claims the reward.
     */
    private void onUpdatePwdClicked()
    {
        String bindUid = SdkUserInfo.getInstance().getBindUid();
        String bindPhone = SdkUserInfo.getInstance().getBindPhone();
        String bindMail = SdkUserInfo.getInstance().getBindMail();

        if(TextUtils.isEmpty(bindUid))
        {
            if(TextUtils.isEmpty(bindPhone) && TextUtils.isEmpty(bindMail)){
                CustomLog.Toast(activity, "先绑定账号才能修改密码");
                showBindTab(1);
            }else{
                // showChangePwdPage itself redirects to the email bind tab when no email is bound,
                // so a user with only a phone bound ends up there with a toast.
                showChangePwdPage(false);
            }

        }else{//已经绑定过uid
            if(TempState.bindUidGiftState == 2)
            {
                updatePwdButton.setText("修改密码");
                showChangePwdPage(false);
            }else {
                updatePwdButton.setText("领取");
                claimBindReward("bind_uid");
            }
        }
    }
    /**
     * Opens the bind section on the phone (0) or email (1) tab and configures the inputs each
     * time.
     */
    private void showBindTab(int mode)
    {
        bindMode = mode;
        if(taskLayout != null){
            taskLayout.setVisibility(View.GONE);
        }

        if(bindInfoLayout != null)
        {
            bindInfoLayout.setVisibility(View.VISIBLE);
        }

        if(updatePwdLayout != null)
        {
            updatePwdLayout.setVisibility(View.GONE);
        }

        // Looked up after the hide step and then forced visible. The first call shows the form
        // even though the field was still null when the visibility checks above ran.
        bindInfoLayout  = (LinearLayout)rootLayout.findViewById(R.id.layout_center_binding_info_ll);
        bindInfoLayout.setVisibility(View.VISIBLE);

        bindPhoneLabel = (TextView)rootLayout.findViewById(R.id.layout_user_bindcenter_label_bindphone_tv);
        bindEmailLabel = (TextView)rootLayout.findViewById(R.id.layout_user_bindcenter_label_bindemail_tv);
        bindPhoneInput = (EditInputView)rootLayout.findViewById(R.id.layout_user_bindcenter_bindphone_eiv);
        bindEmailInput = (EditInputView)rootLayout.findViewById(R.id.layout_user_bindcenter_bindemail_eiv);
        vercodeInput = (EditInputView)rootLayout.findViewById(R.id.layout_user_bindcenter_vercode_eiv);

        sendCodeButton = (Button)rootLayout.findViewById(R.id.layout_user_bindcenter_sendcode_btn);
        sendCodeButton.setTextColor(SelectorUtils.getColorSelector(activity,R.color.vsdk_white,
                R.color.vsdk_theme_main_pressed));

        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setText(R.string.vsdk_btn_sendcode);
        sendCodeButton.setVisibility(View.VISIBLE);

        confirmButton = (Button)rootLayout.findViewById(R.id.layout_user_bindcenter_confirm_btn);
        cancelButton = (Button)rootLayout.findViewById(R.id.layout_user_bindcenter_cancel_btn);

        bindPhoneInput.setOnEtDropListener(this);
        // This cast is why the dialog passed to createPersonCenterPage must be a BaseDialog.
        bindPhoneInput.setBaseDialog((BaseDialog)dialog);
        bindPhoneInput.setInputHint(activity.getString(R.string.vsdk_phone_et_hint));
        bindPhoneInput.setEtAreaCodeVisibility(View.VISIBLE);
        bindPhoneInput.setEtAreaCodeDropIvVisibility(View.VISIBLE);
        // Tapping the area code opens a country-code picker tied to this input.
        bindPhoneInput.setEtAreaCodeOnClick(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PromptDialog.create(activity).showCountryCodePicker(bindPhoneInput).show();
            }});

        // When a country list is cached, its first entry sets the default area code. The text
        // shows '+' with that entry's dial code, and the entry itself goes in the tag.
        if(TempState.countryAreaCodeArray != null) {
            TextView areaCodeTv = bindPhoneInput.getEtAreaCodeTv();
            areaCodeTv.setText("+"+ CountryCodeHelper.getDialCode(TempState.countryAreaCodeArray[0]));
            areaCodeTv.setTag(TempState.countryAreaCodeArray[0]);
        }

        // Mode 1 shows only the email input and marks the email label selected. It disables the
        // phone label when a phone is already bound, so a bound channel can't be bound again from
        // here. The else branch mirrors this for phone.
        if(mode == 1)
        {
            bindPhoneInput.setVisibility(View.GONE);
            bindEmailInput.setVisibility(View.VISIBLE);


            if(!TextUtils.isEmpty(SdkUserInfo.getInstance().getBindPhone())){

                bindPhoneLabel.setEnabled(false);

            }
            bindEmailLabel.setBackgroundResource(R.drawable.vsdk_label_right_selected_bg);
            bindEmailLabel.setTextColor(SelectorUtils.getColorSelector(activity,R.color.vsdk_white,
                    R.color.vsdk_theme_main_pressed));
            bindPhoneLabel.setBackgroundResource(R.color.vsdk_transparent);
            bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity,R.color.vsdk_theme_main,
                    R.color.vsdk_theme_main_pressed));

        }else
        {

            bindPhoneInput.setVisibility(View.VISIBLE);
            bindEmailInput.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(SdkUserInfo.getInstance().getBindMail())){

                bindEmailLabel.setEnabled(false);
            }

            bindPhoneLabel.setBackgroundResource(R.drawable.vsdk_label_left_selected_bg);
            bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity,R.color.vsdk_white,
                    R.color.vsdk_theme_main_pressed));
            bindEmailLabel.setBackgroundResource(R.color.vsdk_transparent);
            bindEmailLabel.setTextColor(SelectorUtils.getColorSelector(activity,R.color.vsdk_theme_main,
                    R.color.vsdk_theme_main_pressed));
        }

        bindPhoneLabel.setOnClickListener(this);
        bindEmailLabel.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Refreshing last makes the send button show the selected channel's counter, so switching
        // tabs during a countdown shows the right state.
        refreshCountdownButtons();
    }
    /**
     * Requests a verification code either for the email check in the password section or for the
     * current bind channel. It validates the format first, then skips the post if that channel's
     * countdown is running.
     */
    private void sendVercode(final boolean isCheckEmail)
    {

        boolean canContinue = true;
        BaseEntity.Request request = null;

        if(isCheckEmail){
            canContinue = CheckUtil.checkEmail(checkEmailInput.getInputText().trim());
            if(!canContinue){
                CustomLog.Toast(activity, R.string.vsdk_login_email_format_error);
            }
        }
        else if(bindMode == 1){
            canContinue = CheckUtil.checkEmail(bindEmailInput.getInputText().trim());
            if(!canContinue){
                CustomLog.Toast(activity, R.string.vsdk_login_email_format_error);
            }
        }else{
            canContinue = CheckUtil.checkGlobalPhone(bindPhoneInput.getInputText().trim());
            if(!canContinue){
                CustomLog.Toast(activity, R.string.vsdk_login_phone_format_error);
            }
        }
        if(!canContinue)
        {
            return;
        }

        // A counter below 120 means a countdown is running, so a repeat tap is dropped without a
        // toast.
        if(isCheckEmail){
            if(checkEmailCountdown < 120){
                return;
            }
            // Recorded before posting so verifyPwdCode can compare the email field against the
            // address that received the code.
            pendingEmail = checkEmailInput.getInputText().trim();
            request = new AuthAccountEntity.SendPwdCodeRequest(activity, pendingEmail);
        }else if(bindMode == 1){
            if(mailCountdown < 120){
                return;
            }
            String bindEmail = bindEmailInput.getInputText().trim();
            request = new AuthAccountEntity.SendSafeMailCodeRequest(activity, bindEmail);
        }else{
            if(phoneCountdown < 120){
                return;
            }
            String phoneNumber = bindPhoneInput.getInputText().trim();
            // Uses the same 'areaCode#number' form as the bind request, so both carry the same
            // phone value.
            request = new AuthAccountEntity.SendPhoneCodeRequest(activity,
                    getAreaCode() + "#"+ phoneNumber);
        }

        RequestControl.getInstance().doPostAndLoadingView(activity, request, new ISDK.Callback<String>()
        {
            @Override
            public void onSuccess(String data)
            {
                // The two sends expect different responses: the email check wants type 2001, and
                // the bind sends want isSuccess plus type 2004. bindMode is read when the response
                // arrives to choose which counter starts.
                if(isCheckEmail){
                    BlackLog.showLogD("changePwdCallback -> data:" + data);
                    AuthAccountEntity.ChangePwdResponse response = new AuthAccountEntity.ChangePwdResponse(data);
                    if(response.getType() == 2001)
                    {
                        CustomLog.Toast(activity, R.string.vsdk_vercode_send_success, true);
                        // Queues the first tick. Once it runs, the counter drops to 119 and
                        // refreshCountdownButtons disables the button for the rest of the
                        // countdown.
                        timerHandler.sendEmptyMessage(MSG_CHECK_EMAIL_COUNTDOWN);
                        checkEmailSendCodeButton.setEnabled(true);
                    }else{
                        CustomLog.Toast(activity, response.getErrorMsg());
                    }
                }else{
                    AuthAccountEntity.AuthAccountResponse response = new AuthAccountEntity.AuthAccountResponse(data);
                    if(response.isSuccess() && response.getType() == 2004)
                    {
                        if(bindMode == 1){
                            timerHandler.sendEmptyMessage(MSG_MAIL_COUNTDOWN);
                        }else{
                            timerHandler.sendEmptyMessage(MSG_PHONE_COUNTDOWN);
                        }
                        sendCodeButton.setEnabled(true);
                        CustomLog.Toast(activity, "验证码已发送", true);
                    }else{
                        CustomLog.Toast(activity, response.getErrorMsg(), true);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo)
            {
                // short cooldown before the current send button can be used again
                if(isCheckEmail){
                    // A value of 10 instead of 120 makes the handler count 10, 9, and so on to 0,
                    // about ten seconds, before resetting to 120 and re-enabling the button.
                    checkEmailCountdown = 10;
                    timerHandler.sendEmptyMessage(MSG_CHECK_EMAIL_COUNTDOWN);
                }else{
                    if(bindMode == 1){
                        mailCountdown = 10;
                        timerHandler.sendEmptyMessage(MSG_MAIL_COUNTDOWN);
                    }else{
                        phoneCountdown = 10;
                        timerHandler.sendEmptyMessage(MSG_PHONE_COUNTDOWN);
                    }
                }
            }

            @Override
            public void onCancel()
            {

            }
        });

    }

    /**
     * Posts a reward claim for 'bind_phone', 'bind_mail' or 'bind_uid'. A gift state of 2 stops
     * with an already-received toast, and state 0 only logs. Any other state, or an event string
     * not listed, goes straight to the request.
     */
    private void claimBindReward(String event)
    {
        switch (event)
        {
            case "bind_phone":
                if(TempState.bindPhoneGiftState == 0)
                {
                    BlackLog.showLogD("doRewardReceive called -> event:" + event + " state:" + TempState.bindPhoneGiftState);
                }else if(TempState.bindPhoneGiftState == 2)
                {
                    CustomLog.Toast(activity,R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
            case "bind_mail":
                if(TempState.bindMailGiftState == 0)
                {
                    BlackLog.showLogD("doRewardReceive called-> event:" + event + " state:" + TempState.bindMailGiftState);
                }else if(TempState.bindMailGiftState == 2)
                {
                    CustomLog.Toast(activity,R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
            case "bind_uid":
                if(TempState.bindUidGiftState == 0)
                {
                    BlackLog.showLogD("doRewardReceive called-> event:" + event + " state:" + TempState.bindUidGiftState);
                }else if(TempState.bindUidGiftState == 2)
                {
                    CustomLog.Toast(activity,R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
        }

        AuthAccountEntity.BindRewardReceiveRequest request = new AuthAccountEntity.BindRewardReceiveRequest(activity, event);
        RequestControl.getInstance().doPostAndLoadingView(activity, request, new ISDK.Callback<String>(){

            @Override
            public void onSuccess(String data) {
                // On success the gift dialog appears and the task list is rebuilt. A failed
                // response with state 2006 shows a receive tip instead of the generic error prefix
                // plus server message.
                BaseEntity.Response response = new AuthAccountEntity.BindGiftStateResponse(data);
                if(response.isSuccess())
                {
                    showBindGiftDialog(event, true);
                    showTaskPage();
                }else{
                    if(response.getState() == 2006)
                    {
                        CustomLog.Toast(activity, R.string.vsdk_bind_reward_receive_tip, true);
                    }else {
                        CustomLog.Toast(activity, activity.getString(R.string.vsdk_error)+response.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if(errorInfo!= null)
                {
                    CustomLog.Toast(activity, errorInfo.toString());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows the password section at one of two steps: false shows the email-check form and true
     * the new-password inputs. The flag is stored for submitNewPassword.
     */
    private void showChangePwdPage(boolean confirmMod)
    {
        isChangePwdMode = confirmMod;

        if(taskLayout != null){
            taskLayout.setVisibility(View.GONE);
        }

        if(bindInfoLayout != null)
        {
            bindInfoLayout.setVisibility(View.GONE);
        }

        if(updatePwdLayout != null)
        {
            updatePwdLayout.setVisibility(View.VISIBLE);
        }


        // Looked up before the email check below so that showBindTab can find and hide it when it
        // redirects.
        updatePwdLayout  = (LinearLayout)rootLayout.findViewById(R.id.layout_center_update_paw_ll);
        updatePwdLayout.setVisibility(View.VISIBLE);

        changePwdInputLayout = (LinearLayout)rootLayout.findViewById(R.id.layout_user_changepwd_input_ll);
        newPwdInput = (EditInputView)rootLayout.findViewById(R.id.layout_user_changepwd_inputpwd_eiv);
        confirmPwdInput = (EditInputView)rootLayout.findViewById(R.id.layout_user_changepwd_confirmpwd_eiv);
        checkEmailLayout = (LinearLayout)rootLayout.findViewById(R.id.layout_user_changepwd_check_email_ll);
        checkEmailInput = (EditInputView)rootLayout.findViewById(R.id.layout_user_check_email_eiv);
        checkEmailVercodeInput = (EditInputView)rootLayout.findViewById(R.id.layout_user_check_email_vercode_eiv);
        checkEmailSendCodeButton = (Button)rootLayout.findViewById(R.id.layout_user_check_email_sendcode_btn);
        changePwdCancelButton = (Button)rootLayout.findViewById(R.id.layout_user_changepwd_cancel_btn);
        changePwdConfirmButton = (Button)rootLayout.findViewById(R.id.layout_user_changepwd_confirm_btn);

        if(confirmMod)
        {
            checkEmailLayout.setVisibility(View.GONE);
            changePwdInputLayout.setVisibility(View.VISIBLE);
            changePwdConfirmButton.setText("确认修改");
        }else{
            checkEmailLayout.setVisibility(View.VISIBLE);
            changePwdInputLayout.setVisibility(View.GONE);
            changePwdConfirmButton.setText("确定");
        }
        // Without a bound email the code can't be sent anywhere, so the email bind tab opens at
        // once. The listeners below are still attached for the next time this section is shown.
        String currentBindMail = SdkUserInfo.getInstance().getBindMail();
        if(TextUtils.isEmpty(currentBindMail))
        {
            showBindTab(1);
            CustomLog.Toast(activity, "修改密码需要先绑定安全邮箱");
        }

        changePwdCancelButton.setOnClickListener(this);
        changePwdConfirmButton.setOnClickListener(this);
        checkEmailSendCodeButton.setOnClickListener(this);
        refreshCountdownButtons();
    }
    /**
     * Returns the result of CheckUtil.checkLoginPwd on the trimmed password and shows the format
     * toast when it fails. The caller only stops, leaving the message to this method.
     */
    private boolean checkPwdFormat(String pwd)
    {
        boolean canContinue = true;
        canContinue = CheckUtil.checkLoginPwd(pwd.trim());
        if(!canContinue){
            CustomLog.Toast(activity, R.string.vsdk_login_password_format_error);
        }
        return canContinue;
    }
    /**
     * Shows the stored gift text for the claimed event in a message dialog when AccountDialog
     * allows reward display. Otherwise it optionally toasts that the gift was received.
     */
    private void showBindGiftDialog(String event, boolean toast){
        if(AccountDialog.isRewardGiveEnabled(activity)){
            String giftContent = "";
            switch (event) {
                case "bind_phone":
                    giftContent = TempState.bindPhoneGiftContent;
                    break;
                case "bind_mail":
                    giftContent = TempState.bindMailGiftContent;
                    break;
                case "bind_uid":
                    giftContent = TempState.bindUidGiftContent;
                    break;
            }
            // Empty gift text, including an event string that matches no case, counts as an error.
            // Every caller in this class passes toast as true.
            if(TextUtils.isEmpty(giftContent)){
                if(toast)
                    CustomLog.Toast(activity, R.string.vsdk_error);
            }else{
                MessageDialog.create(activity).withText(giftContent).show();
            }

        }else{
            if(toast)
                CustomLog.Toast(activity, R.string.vsdk_bind_gift_received);
        }
    }


    /**
     * Drops every pending tick, because a null token removes all callbacks and messages on the
     * handler. The counters keep the values they held; only the scheduled ticks are cleared.
     */
    public void cancelCountdown()
    {

        if(timerHandler != null)
        {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }
}
