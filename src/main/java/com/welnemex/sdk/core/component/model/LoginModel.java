package com.welnemex.sdk.core.component.model;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BasePresent;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import okhttp3.Call;

/**
 * Runs one request for a presenter through LoginControl.LoginClient, which sends it and parses
 * the reply as a LoginUserResponse; the result goes to the presenter instead of the login flow.
 * After cancelTask the presenter hears nothing more.
 */
public class LoginModel {
    private static final String TAG = "LoginModel";

    private final BasePresent presenter;
    private final BaseEntity.Request request;
    private Call call;
    /**
     * Checked in both callbacks, so a reply that arrives after cancelTask never reaches the
     * presenter.
     */
    private boolean cancelled;

    public LoginModel(BasePresent presenter, BaseEntity.Request request) {
        this.presenter = presenter;
        this.request = request;
    }

    public void executeTask() {
        BlackLog.showLogD(TAG, "executeTask -> " + request.getRequestUrl());
        // The reply is parsed as a LoginUserResponse and handed on as a plain BaseEntity.Response.
        call = new LoginControl.LoginClient() {
            @Override
            public void onModelSuccess(LoginUserEntity.LoginUserResponse response) {
                if (!cancelled) {
                    presenter.onModelSuccess(response);
                }
            }

            @Override
            public void onModelFail(ErrorInfo info) {
                if (!cancelled) {
                    // The request goes back with the error so the presenter can tell which call
                    // failed.
                    presenter.onModelFail(request, info);
                }
            }
        }.executeLogin(request);
    }

    public void cancelTask() {
        // Set before cancelling the call, so a reply delivered during cancelRequest is already
        // dropped.
        cancelled = true;
        RequestControl.getInstance().cancelRequest(call);
    }
}
