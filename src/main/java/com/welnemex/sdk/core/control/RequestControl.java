/*
 * Sends the SDK's HTTP requests through one shared OkHttp client built with the configured
 * timeouts. buildHttpRequest turns a request entity into a GET, with the encoded parameters in the
 * query, or into a form-encoded POST. doPost enqueues that request and moves OkHttp's background
 * callbacks to the main thread. doPostAndLoadingView wraps doPost in a progress dialog. The Call
 * that doPost returns is what cancelRequest takes. FormRequest sends to an arbitrary URL, adding
 * role fields and caller fields to its parent's parameters.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.runtime.ThreadUtils;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.ReportLogEntity;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's requests. Each request gets exactly one callback, always on the main thread:
 * onSuccess with the raw body for any answered request (the caller reads the envelope),
 * onError(-1001) for a transport failure or a non-2xx status, onCancel once the call was cancelled.
 */
public class RequestControl {
    private static final String TAG = "RequestControl";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RequestControl instance;

    private final OkHttpClient client;
    /**
     * Bound to the main looper, so runnables posted from OkHttp's threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestControl() {
        client = new OkHttpClient.Builder()
                .connectTimeout(StorageConfig.TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(StorageConfig.TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(StorageConfig.TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
    }

    public static RequestControl getInstance() {
        if (instance == null) {
            synchronized (RequestControl.class) {
                if (instance == null) {
                    instance = new RequestControl();
                }
            }
        }
        return instance;
    }

    /**
     * 与 NetworkUtil 共用
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * getEncodedRequestParams 每次都会重建参数, 所以每次发送只调用一次
     */
    public Request buildHttpRequest(BaseEntity.Request request) {
        String params = request.getEncodedRequestParams();
        String url = request.getRequestUrl();
        BlackLog.showLogD(TAG, "request -> " + url + " params:" + params);
        if ("GET".equalsIgnoreCase(request.getRequestMethod())) {
            return new Request.Builder().url(url + (url.contains("?") ? "&" : "?") + params).get().build();
        }
        // Any method other than GET, including null, is sent as a POST with the form body.
        return new Request.Builder().url(url).post(RequestBody.create(FORM, params)).build();
    }

    /**
     * 地址无效(例如未配置服务器地址)也按网络错误回调, 此时返回 null
     */
    public Call doPost(BaseEntity.Request request, final ISDK.Callback<String> callback) {
        Request httpRequest;
        try {
            httpRequest = buildHttpRequest(request);
        } catch (IllegalArgumentException e) {
            BlackLog.showLogE(TAG, "doPost -> " + e);
            final ErrorInfo errorInfo = new ErrorInfo(SdkError.ERR_RESPONSE_NULL.getState(), e.toString());
            if (callback != null) {
                // 仍然异步回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorInfo);
                    }
                });
            }
            return null;
        }
        Call call = client.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                BlackLog.showLogE(TAG, "onFailure -> " + c.request().url() + " " + e);
                // Cancelling a Call through cancelRequest makes OkHttp fail it with an
                // IOException; isCanceled tells that apart from a network failure.
                if (c.isCanceled()) {
                    deliverCancel(callback);
                } else {
                    deliverError(callback, new ErrorInfo(SdkError.ERR_RESPONSE_NULL.getState(), e.toString()));
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                String body;
                try {
                    // string() reads the whole body into memory. The finally block closes the
                    // response on every path, including the read failure that is passed on to
                    // onFailure.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // Routed through onFailure, so a read failure after cancellation still arrives
                    // as onCancel.
                    onFailure(c, e);
                    return;
                } finally {
                    response.close();
                }
                BlackLog.showLogD(TAG, "onResponse -> " + c.request().url() + " " + response.code() + " " + body);
                // A non-2xx status gives the message "HTTP 503" for a 503, under the same error
                // state used for transport failures.
                if (!response.isSuccessful()) {
                    deliverError(callback, new ErrorInfo(SdkError.ERR_RESPONSE_NULL.getState(), "HTTP " + response.code()));
                    return;
                }
                deliverSuccess(callback, body);
            }
        });
        return call;
    }

    /**
     * 请求期间显示不可取消的加载框, 回调前关闭
     */
    public void doPostAndLoadingView(final Activity act, final BaseEntity.Request request, final ISDK.Callback<String> callback) {
        // The dialog must be created on the main thread, so the whole send moves there when this
        // is called from a background thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // showLoading returns null when the activity is missing or finishing.
                // dismissLoading accepts null, so the request is still sent, just without a
                // dialog.
                final Dialog loading = showLoading(act);
                doPost(request, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading(loading);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        dismissLoading(loading);
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoading(loading);
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * 已结束的请求取消时不做任何事; 未结束的请求回调 onCancel
     */
    public void cancelRequest(Call call) {
        // The isCanceled check skips a second cancel of the same call. A null call, as doPost
        // returns for a bad URL, is ignored.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    private Dialog showLoading(Activity act) {
        if (act == null || act.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(act));
        // Neither back nor an outside tap closes the dialog; only the request's answer does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the spinner visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return dialog;
    }

    private void dismissLoading(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void deliverSuccess(final ISDK.Callback<String> callback, final String body) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(body);
            }
        });
    }

    private void deliverError(final ISDK.Callback<String> callback, final ErrorInfo errorInfo) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorInfo);
            }
        });
    }

    private void deliverCancel(final ISDK.Callback<String> callback) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs immediately; from any other thread it is queued on
        // the main looper.
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * A request to a URL given at run time (a route from the app settings or from this area's
     * controls) with the current user, optionally the current role, and the fields put into it.
     */
    public static class FormRequest extends ReportLogEntity.LogRequest {
        private final String url;
        /**
         * The TreeMap hands the fields over in key order, and a key put twice keeps its last
         * value.
         */
        private final Map<String, String> fields = new TreeMap<>();
        private boolean withRole;

        public FormRequest(Context context, String url) {
            super(context);
            this.url = url;
        }

        public FormRequest put(String key, String value) {
            fields.put(key, value);
            return this;
        }

        /**
         * 加上当前角色: game_name, server_id, server_name, role_id, role_name, role_level, open_server_time
         */
        public FormRequest withRole() {
            withRole = true;
            return this;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // The parent's parameters come first, then the role fields, then the caller's fields.
            RequestParamsMap params = super.buildRequestParams();
            if (withRole) {
                // Read from the GameRoleInfo singleton each time the parameters are built, so a
                // role change made before sending is included.
                GameRoleInfo role = GameRoleInfo.getInstance();
                params.put(_GAME_NAME, role.getGameName());
                params.put(_SERVER_ID, role.getServerId());
                params.put(_SERVER_NAME, role.getServerName());
                params.put(_ROLE_ID, role.getRoleId());
                params.put(_ROLE_NAME, role.getRoleName());
                params.put(_ROLE_LEVEL, role.getRoleLevel());
                params.put(_OPEN_SERVER_TIME, role.getServerOpenTime());
            }
            for (Map.Entry<String, String> field : fields.entrySet()) {
                params.put(field.getKey(), field.getValue());
            }
            return params;
        }

        @Override
        public String getRequestUrl() {
            return url;
        }
    }
}
