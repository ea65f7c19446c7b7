/*
 * Receives the outcome of a file download: the saved file and its size, or an error.
 */
package com.welnemex.sdk.core.component.callback;

import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

/**
 * 文件下载结果
 */
public interface DownloadFileCallback {

    void onSuccess(File downFile, long fileSize);

    void onError(ErrorInfo error);
}
