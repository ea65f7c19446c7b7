/*
 * Delivers exactly one of three outcomes: a typed result, an ErrorInfo, or cancellation.
 */
package com.welnemex.sdk.frame.callback;

import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 通用结果回调
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onError(ErrorInfo errorInfo);

    void onCancel();
}
