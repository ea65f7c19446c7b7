package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Presenter between a layout and its model; the model reports back through onModelSuccess and
 * onModelFail.
 */
public interface BasePresent {
    /**
     * Called by the layout when it takes this presenter; results are only delivered while a view
     * is attached.
     */
    void attachView(BaseView view);

    void detachView(BaseView view);

    boolean isViewAttached();

    void onModelSuccess(BaseEntity.Response response);

    void onModelFail(BaseEntity.Request request, ErrorInfo error);

    /**
     * FeedbackPresent hands this type back to the view's onPresentError together with the cancel
     * error.
     */
    void cancelTask(int type);
}
