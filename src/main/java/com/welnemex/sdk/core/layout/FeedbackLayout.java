/*
 * Shows the feedback form inside a BaseDialog and hands submission to a FeedbackPresent, which
 * reports back through onPresentSuccess and onPresentError. submitFeedback accepts an optional
 * email, requires non-empty content and allows a new request only after a minute has passed since
 * the last success, using a timestamp kept in SharedPreferences under "Feedback_Problem_Time". The
 * presenter is attached in initPresenter and detached through closeDialog. The back button saves
 * the typed text into fields that restoreState writes back when initView runs again.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.component.present.FeedbackPresent;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Feedback interface
 */
public class FeedbackLayout extends BaseLayout {

    private BaseDialog dialog;
    /**
     * Created once in initPresenter and reused across later attach and detach cycles.
     */
    private FeedbackPresent presenter;
    // View components
    private ImageView backIcon;
    private EditInputView emailInput;
    private TextView contentInput;
    private Button submitButton;
    /**
     * Copies of the inputs taken by saveState; restoreState writes each one back only when it is
     * non-empty.
     */
    private String savedEmail;
    private String savedContent;

    public FeedbackLayout(BaseDialog baseDialog, Activity context) {
        super(context);
        this.dialog = baseDialog;
    }

    @Override
    protected void initPresenter() {
        // attachView runs on every call, so the layout receives results again after closeDialog
        // has detached it.
        if (null == presenter) {
            presenter = new FeedbackPresent(mCtx);
        }
        presenter.attachView(this);
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_feedback);
        backIcon = dialog.findViewById(R.id.layout_feedback_back_iv);
        emailInput = dialog.findViewById(R.id.layout_feedback_email_eiv);
        contentInput = dialog.findViewById(R.id.layout_feedback_content_et);
        submitButton = dialog.findViewById(R.id.layout_feedback_submit_btn);

        backIcon.setOnClickListener(this);
        backIcon.setOnTouchListener(this);
        emailInput.setBaseDialog(dialog);
        emailInput.setInputHint(mGameAct.getString(R.string.vsdk_user_mail_et_hint));
        submitButton.setText(R.string.vsdk_btn_submit);
        submitButton.setOnClickListener(this);
        submitButton.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        submitButton.setOnTouchListener(this);

        restoreState();
    }

    @Override
    public void onClick(View view) {
        if (backIcon == view) {
            // State is saved before closing so that reopening this layout restores the typed email
            // and content.
            saveState();
            closeDialog(false);
        } else if (submitButton == view) {
            submitFeedback();
        }
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Cancelling the loading dialog cancels presenter task 1.
        presenter.cancelTask(1);
    }

    @Override
    public void onPresentError(int type, ErrorInfo errorInfo) {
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
    public void onPresentSuccess(int type, BaseEntity.Response result) {
        BlackLog.showLogD("login successfully, so dismiss the dialog");
        // Detaching first stops further callbacks to this layout; closeDialog below detaches
        // again.
        presenter.detachView(this);
        // This timestamp drives the one-minute limit checked in submitFeedback.
        SharedPreferencesControl.putLong(mCtx, "Feedback_Problem_Time",
                System.currentTimeMillis());
        CustomLog.Toast(mCtx, R.string.vsdk_submit_successfully, true);
        closeDialog(true);
    }

    /**
     * Submit feedback request
     */
    private void submitFeedback() {
        String email = emailInput.getInputText().trim();
        // An empty email passes; a non-empty one must pass CheckUtil.checkEmail, checked after
        // trimming.
        if (!TextUtils.isEmpty(email) && !CheckUtil.checkEmail(email)) {
            CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
            return;
        }
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            CustomLog.Toast(mCtx, R.string.vsdk_feedback_problem_empty);
            return;
        }
        // The default 0 lets the first submission through. With a stored time T, a retry at
        // T+59000 ms fails the strict greater-than test and toasts "too fast", exactly T+60000 ms
        // is also refused, and T+60001 ms is sent.
        long preTime = SharedPreferencesControl.getLong(mCtx, "Feedback_Problem_Time", 0L);
        if (System.currentTimeMillis() > (preTime + 60 * 1000)) {
            presenter.doProblemFeedback(email, content);
        } else {
            CustomLog.Toast(mCtx, R.string.vsdk_feedback_problem_too_fast, true);
        }
    }

    @Override
    protected void restoreState() {
        if (!TextUtils.isEmpty(this.savedContent)) {
            contentInput.setText(this.savedContent);
        }
        if (!TextUtils.isEmpty(this.savedEmail)) {
            emailInput.setInputText(this.savedEmail);
        }
        emailInput.requestEtFocus();
    }

    @Override
    protected void saveState() {
        savedEmail = emailInput.getInputText();
        savedContent = contentInput.getText().toString();
    }

    private void closeDialog(boolean result) {
        presenter.detachView(this);
        // The flag tells the dialog how feedback ended: true after a successful submit, false from
        // the back button.
        dialog.onFeedbackBack(result);
    }
}
