/*
 * Runs blocking HTTP work on the calling thread through the OkHttp client held by RequestControl.
 * doRequest returns a whole response body as a String, or null after logging any failure.
 * downloadFile streams a GET body into a file and reports the result to a DownloadFileCallback on
 * the same thread. On a stream error it first deletes any partly written file.
 * downloadMissingFiles starts one background thread that calls downloadFile in turn for each
 * target file that does not exist yet.
 */
package com.welnemex.sdk.core.util;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.component.callback.DownloadFileCallback;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking network calls for worker threads. They share RequestControl's client and encoding.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * 同步请求, 返回原始响应; 失败时返回 null
     */
    public static String doRequest(BaseEntity.Request request) {
        RequestControl control = RequestControl.getInstance();
        // execute() blocks until the response arrives. Try-with-resources closes the Response on
        // every path, including the early return, which releases the connection.
        try (Response response = control.getClient().newCall(control.buildHttpRequest(request)).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                BlackLog.showLogE(TAG, "doRequest -> " + request.getRequestUrl() + " HTTP " + response.code());
                return null;
            }
            // string() reads the whole body into memory. An IOException while reading still
            // reaches the catch below and yields null, while an empty body yields "" rather than
            // null.
            return response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            BlackLog.showLogE(TAG, "doRequest -> " + request.getRequestUrl() + " " + e);
            return null;
        }
    }

    /**
     * 同步下载到 target, 父目录不存在时先创建
     */
    public static void downloadFile(String url, File target, DownloadFileCallback cb) {
        // HttpUrl.parse returns null for text that is not an http or https URL. A null or
        // malformed url therefore fails here with ERR_INTERFACE_PARAMETER_ERROR, before any
        // request is sent.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            cb.onError(new ErrorInfo(SdkError.ERR_INTERFACE_PARAMETER_ERROR.getState(), "bad url: " + url));
            return;
        }
        Request request = new Request.Builder().url(httpUrl).get().build();
        File parent = target.getParentFile();
        // The result of mkdirs is not checked. If the directory still does not exist, opening the
        // FileOutputStream throws an IOException, and that exception ends in onError through the
        // outer catch.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Response response = RequestControl.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // HTTP failures and I/O failures both report ERR_RESPONSE_NULL, so only the
                // message tells them apart.
                cb.onError(new ErrorInfo(SdkError.ERR_RESPONSE_NULL.getState(), "HTTP " + response.code() + " " + url));
                return;
            }
            long size = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    // size sums the bytes each read actually returned. For example, a 20000-byte
                    // body read as 8192 + 8192 + 3616 passes 20000 to onSuccess.
                    size += len;
                }
            } catch (IOException e) {
                // Deleting the partial file means a later existence check, as in
                // downloadMissingFiles, will not mistake it for a finished download. The rethrow
                // sends the error on to the outer catch for logging and onError.
                target.delete();
                throw e;
            }
            // This runs only after both streams are closed, so the file is complete on disk when
            // the callback sees it.
            cb.onSuccess(target, size);
        } catch (IOException e) {
            BlackLog.showLogE(TAG, "downloadFile -> " + url + " " + e);
            cb.onError(new ErrorInfo(SdkError.ERR_RESPONSE_NULL.getState(), e.toString()));
        }
    }

    /**
     * 在后台线程依次下载 url -> 文件, 已存在的文件跳过, 失败只记日志
     */
    public static void downloadMissingFiles(final Map<String, File> targets) {
        // Each call starts one new thread, and the downloads run one after another on it. The map
        // is read on that thread after this method returns, so the caller must not change it
        // meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, File> target : targets.entrySet()) {
                    // Only existence is checked, so any existing file is kept as it is. With an
                    // empty map, the thread starts and ends at once.
                    if (target.getValue().exists()) {
                        continue;
                    }
                    downloadFile(target.getKey(), target.getValue(), new DownloadFileCallback() {
                        @Override
                        public void onSuccess(File downFile, long fileSize) {
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            BlackLog.showLogW(TAG, "downloadMissingFiles -> " + error);
                        }
                    });
                }
            }
        }).start();
    }
}
