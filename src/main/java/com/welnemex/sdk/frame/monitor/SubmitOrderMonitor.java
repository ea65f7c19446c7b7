package com.welnemex.sdk.frame.monitor;

/**
 * 订单提交监听
 */
public interface SubmitOrderMonitor {
}
