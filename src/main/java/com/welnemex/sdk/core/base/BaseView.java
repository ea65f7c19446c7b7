package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The view side a presenter reports to; every layout is one.
 */
public interface BaseView {
    void showLoading();

    void dismissLoading();

    /**
     * type tells which presenter request finished; FeedbackPresent always answers with 1.
     */
    void onPresentSuccess(int type, BaseEntity.Response response);

    void onPresentError(int type, ErrorInfo error);
}
