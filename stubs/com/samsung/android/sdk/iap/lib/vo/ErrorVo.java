// Stand-in for Samsung In-App Purchase (com.samsung.android.sdk.iap.lib.vo): a result code (0 is success).
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getExtraString() {
        return "";
    }

    @Override
    public String toString() {
        return "ErrorVo{errorCode=" + errorCode + ", errorString=" + errorString + "}";
    }
}
