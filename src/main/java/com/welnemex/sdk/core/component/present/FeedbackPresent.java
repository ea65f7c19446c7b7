/*
 * Sends the feedback form and reports the outcome to the attached view. doProblemFeedback builds a
 * form request with role data, shows loading and runs it through a LoginModel, which calls
 * onModelSuccess or onModelFail here; both clear the busy flag, dismiss loading and answer the
 * view with type 1. cancelTask stops the model and reports a cancel error under the caller's type.
 * While a request is running, further submissions are dropped.
 */
package com.welnemex.sdk.core.component.present;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BasePresent;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.component.model.LoginModel;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Presenter of the feedback page: sends the problem report and answers the view with type 1. The
 * form field names are the app settings sdk_feedback_email_key and sdk_feedback_content_key.
 */
public class FeedbackPresent implements BasePresent {
    private static final String TAG = "FeedbackPresent";
    private static final String SETTING_EMAIL_KEY = "sdk_feedback_email_key";
    private static final String SETTING_CONTENT_KEY = "sdk_feedback_content_key";

    private final Context mCtx;
    private BaseView mBaseView;
    private LoginModel mModel;
    /**
     * True from sending until the model answers or the task is cancelled; it blocks duplicate
     * submissions.
     */
    private boolean perform;

    public FeedbackPresent(Context context) {
        this.mCtx = context;
    }

    @Override
    public void attachView(BaseView view) {
        mBaseView = view;
    }

    @Override
    public void detachView(BaseView view) {
        // The argument is ignored; any call detaches the current view.
        mBaseView = null;
    }

    @Override
    public boolean isViewAttached() {
        return mBaseView != null;
    }

    @Override
    public void onModelSuccess(BaseEntity.Response response) {
        perform = false;
        // A view detached while the request ran gets no callback, but the busy flag is still
        // cleared so a later submission can go out.
        if (isViewAttached()) {
            mBaseView.dismissLoading();
            mBaseView.onPresentSuccess(1, response);
        }
    }

    @Override
    public void onModelFail(BaseEntity.Request request, ErrorInfo error) {
        perform = false;
        if (isViewAttached()) {
            mBaseView.dismissLoading();
            mBaseView.onPresentError(1, error);
        }
    }

    @Override
    public void cancelTask(int type) {
        perform = false;
        // Once cancelled, the model no longer calls back, so the error below is the only answer
        // the view gets.
        if (mModel != null) {
            mModel.cancelTask();
        }
        if (isViewAttached()) {
            mBaseView.dismissLoading();
            mBaseView.onPresentError(type, SdkError.ERR_TASK_CANCEL);
        }
    }

    /**
     * email 可以为空; 上一次提交未结束或没有页面时忽略
     */
    public void doProblemFeedback(String email, String content) {
        BlackLog.showLogD(TAG, "doProblemFeedback");
        if (perform || !isViewAttached()) {
            return;
        }
        perform = true;
        // The field names are read from settings on each call; if sdk_feedback_email_key holds
        // "mail", the email is sent in the field "mail".
        RequestControl.FormRequest request = new RequestControl.FormRequest(mCtx, ApiUrls.getFeedbackUrl()).withRole()
                .put(IConfig.getSettingString(mCtx, SETTING_EMAIL_KEY), email)
                .put(IConfig.getSettingString(mCtx, SETTING_CONTENT_KEY), content);
        mBaseView.showLoading();
        mModel = new LoginModel(this, request);
        mModel.executeTask();
    }
}
