/*
 * Logs each order passed to forEach at info level, using OrderInfo.toString, which includes every
 * field.
 */
package com.welnemex.sdk.frame.monitor;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.info.OrderInfo;

/**
 * 订单提交监听: 服务器生成订单号后, 逐个通知 (目前只记录日志)
 */
public interface SubmitOrderMonitor {

    static void forEach(OrderInfo order) {
        BlackLog.showLogI("SubmitOrderMonitor -> order submitted: " + order);
    }
}
