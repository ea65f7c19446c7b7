/*
 * Groups the callback and listener types a game implements to receive results from the SDK.
 */
package com.welnemex.sdk.frame;

import com.welnemex.sdk.frame.info.OrderInfo;

/**
 * SDK 对外接口: 游戏使用的回调与监听类型
 */
public interface ISDK {

    /**
     * Adds nothing to the shared Callback, so it has the same onSuccess, onError and onCancel
     * methods.
     */
    interface Callback<T> extends com.welnemex.sdk.frame.callback.Callback<T> {
    }

    interface ExitGameCallback {
        void onExitGame();

        void onReturnGame(boolean isExitGameBtn);

        void onCancel();
    }

    interface AdsListener {
        void onAdsStart();

        void onAdsReady(boolean isReady);

        void onAdsFinish(boolean isFinish);

        void onAdsError();
    }

    interface InitListener {
        void onAvailable(boolean isAvailable);
    }

    /**
     * 游戏同步提交订单, 返回游戏订单信息
     */
    interface SubmitCpTradeSnListener {
        OrderInfo submitRequestSync(String requestData);
    }

    /**
     * Has no methods, so an instance only serves as the object passed to recordScreenInit.
     */
    interface RecordListener {
    }

    interface SplashListener {
        void onSplashFinish();
    }

    interface CustomerRedPointListener {
        void onRedPointChanged(int unreadNum);
    }
}
