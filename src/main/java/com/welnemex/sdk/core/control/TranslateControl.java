/*
 * Fetches translation API settings from the server, keeps them in TempState and tells one stored
 * init listener whether translation is available. init must run first: it stores the listener and
 * starts the request, and every outcome of that request (success, error or cancel) ends in
 * onAvailable. translateText hands the work to Translator and turns any exception thrown during
 * that call into ERR_TRANSLATE_FAILED on the callback.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.core.service.translate.Translator;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class TranslateControl {

    public static final String TAG = "TranslateControl";

    /**
     * Static, so a later init replaces the listener from an earlier one, and a response reaches
     * whichever listener is stored when it arrives.
     */
    private static ISDK.InitListener mListener;

    public static void getTranslateApiInfo(Context context) {
        BlackLog.showLogD(TAG, "TranslateControl.getTranslateApiInfo() start do");
        ConfigInfoEntity.TranslateApiInfoRequest request = new ConfigInfoEntity.TranslateApiInfoRequest(context);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onAvailable(false);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                CustomLog.showLogE(TAG, "Translate Init Fail , onAvailable = false");
                if (mListener != null) {
                    mListener.onAvailable(false);
                }
            }

            @Override
            public void onSuccess(String response) {
                ConfigInfoEntity.TranslateApiInfoResponse res = new ConfigInfoEntity.TranslateApiInfoResponse(response);
                // This one flag decides both what is kept in TempState and the value passed to
                // onAvailable.
                boolean isAvailable = res.isSuccess();
                if (isAvailable) {
                    //如果翻译信息获取正常，就暂存信息到TempState
                    TempState.translateApiUrl = res.getApiUrl();
                    TempState.translateSubscriptionKey = res.getSubscriptionKey();
                    CustomLog.showLogI(TAG, "Translate Init Success , onAvailable = true");
                } else {
                    //如果翻译信息获取异常，就清空原本的TempState
                    TempState.translateApiUrl = "";
                    TempState.translateSubscriptionKey = "";
                    BlackLog.showLogI(TAG, "TranslateApiInfo -> ApiUrl:" + TempState.translateApiUrl + " SubscriptionKey:" + TempState.translateSubscriptionKey);
                    CustomLog.showLogE(TAG, "Translate Init Fail , onAvailable = false");
                }
                if (mListener != null) {
                    mListener.onAvailable(isAvailable);
                }
            }
        });
    }

    public static void init(Context context, ISDK.InitListener listener) {
        BlackLog.showLogD(TAG, "TranslateControl.init() start do");
        // A null listener stops init before any request is made, so TempState keeps whatever
        // values it held before.
        if (listener == null) {
            CustomLog.showLogE(TAG, "InitListener parameter is abnormal/NULL");
            return;
        }
        mListener = listener;
        getTranslateApiInfo(context);

    }

    public static void translateText(Context context, String[] texts, String languageCode, ISDK.Callback<String[]> callback) {
        BlackLog.showLogD(TAG, "TranslateControl.translateText() start do");
        // Only exceptions raised while translate runs on this thread are caught here; the callback
        // must be non-null because it receives that error.
        try {
            Translator.translate(texts, languageCode, callback);
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "translateText Error -> " + e.toString());
            callback.onError(SdkError.ERR_TRANSLATE_FAILED);
        }
    }

}
