/*
 * Immutable pair of a numeric state and a message.
 */
package com.welnemex.sdk.frame.info;

/**
 * 错误信息: 状态码 + 描述
 */
public class ErrorInfo {

    private final int state;
    private final String msg;

    public ErrorInfo(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // For example, state 7 with msg "bad url" prints "bad url (7)".
        return msg + " (" + state + ")";
    }
}
