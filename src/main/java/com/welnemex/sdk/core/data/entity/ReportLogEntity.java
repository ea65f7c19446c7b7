/*
 * Defines a base for report requests and a plain response wrapper for them. LogRequest takes the
 * parent's parameter map and adds the current user's id and token. Each subclass only has to
 * supply the request address.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * 上报类请求的基类与返回
 */
public class ReportLogEntity {

    /**
     * 带上当前用户的上报请求，地址由子类给出
     */
    public abstract static class LogRequest extends BaseEntity.Request {

        public LogRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // The user id and token are read from SdkUserInfo each time parameters are built, not
            // when the request is constructed, so a rebuilt request carries the user current at
            // that moment.
            RequestParamsMap params = super.buildRequestParams();
            params.put(_USER_ID, SdkUserInfo.getInstance().getUserId());
            params.put(_TOKEN, SdkUserInfo.getInstance().getUserToken());
            return params;
        }
    }

    public static class LogResponse extends BaseEntity.Response {

        public LogResponse(String rawResponse) {
            super(rawResponse);
        }
    }
}
