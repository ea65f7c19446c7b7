/*
 * Sends a batch of texts to the configured translation endpoint in one POST and hands back the
 * translated texts in input order. loadRequestFormat reads the header name and the three JSON
 * field names into static fields that translate then uses, so it has to run first for the request
 * to carry the expected names. The call itself runs on OkHttp's enqueue thread. Success and each
 * handled failure are posted back to the main looper.
 */
package com.welnemex.sdk.core.service.translate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Translates texts through the translation API that TranslateControl's config request names
 * (TranslateControl keeps its URL in TempState.translateApiUrl and its key in
 * TempState.translateSubscriptionKey).
 * The request format comes from the app settings sdk_translate_*; the answer arrives on the main
 * thread, in the order of the input.
 */
public class Translator {
    private static final String TAG = "Translator";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Empty until loadRequestFormat runs; translate uses whatever these hold at the time of the
     * call.
     */
    private static String keyHeader = "";
    private static String textsKey = "";
    private static String languageKey = "";
    private static String resultKey = "";

    public static void loadRequestFormat(Context context) {
        keyHeader = IConfig.getSettingString(context, "sdk_translate_key_header");
        textsKey = IConfig.getSettingString(context, "sdk_translate_texts_key");
        languageKey = IConfig.getSettingString(context, "sdk_translate_language_key");
        resultKey = IConfig.getSettingString(context, "sdk_translate_result_key");
    }

    /**
     * 翻译接口未初始化时抛出 IllegalStateException
     */
    public static void translate(String[] texts, String languageCode, final ISDK.Callback<String[]> callback) throws JSONException {
        // Only the URL is checked; a missing subscription key is sent as an empty header value
        // instead of failing.
        String apiUrl = TempState.translateApiUrl;
        if (TextUtils.isEmpty(apiUrl)) {
            throw new IllegalStateException("translate api is not initialized");
        }
        JSONObject body = new JSONObject();
        body.put(textsKey, new JSONArray(Arrays.asList(texts)));
        body.put(languageKey, languageCode);
        Request request = new Request.Builder().url(apiUrl)
                .header(keyHeader, TempState.translateSubscriptionKey == null ? "" : TempState.translateSubscriptionKey)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Kept for the response handler so the result has one slot per input text.
        final int count = texts.length;
        RequestControl.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check; on an error status it is not used,
                    // and only the code is reported.
                    String raw = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        fail(callback, "HTTP " + response.code());
                        return;
                    }
                    // A missing result field raises JSONException, which ends in the error
                    // callback.
                    JSONArray array = new JSONObject(raw).getJSONArray(resultKey);
                    final String[] result = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Entries missing from the answer become empty text; for example, two
                        // inputs with a one-item result array give the first translation followed
                        // by "".
                        result[i] = array.optString(i, "");
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(callback, e.toString());
                } finally {
                    // Closes the response on every path, including the early return for an HTTP
                    // error.
                    response.close();
                }
            }
        });
    }

    /**
     * Logs the message and posts onError with the translate-failed state to the main thread, so
     * errors arrive on the same thread as results.
     */
    private static void fail(final ISDK.Callback<String[]> callback, final String msg) {
        BlackLog.showLogE(TAG, "translate -> " + msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new ErrorInfo(SdkError.ERR_TRANSLATE_FAILED.getState(), msg));
            }
        });
    }
}
