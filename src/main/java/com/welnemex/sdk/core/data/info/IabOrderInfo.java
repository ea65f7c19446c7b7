/*
 * Extends the game's order with the SDK order number and the user who placed it. The user is read
 * once at construction, so a later account switch does not change an existing order. The order
 * number is added afterwards through setOrderId.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

import com.welnemex.sdk.frame.info.OrderInfo;

/**
 * 支付流程中的订单：游戏订单信息加上SDK订单号和下单时的用户ID。
 */
public class IabOrderInfo extends OrderInfo {

    // 下单用户，创建时取当前登录用户
    private final String userId;
    // SDK订单号，下单成功后写入
    private String orderId;

    public IabOrderInfo(String money, String currency, String gameName, String serverId, String serverName,
                        String roleId, String roleName, String roleLevel, String goodsId, String goodsName,
                        String goodsDesc, String productId, String productName, String cpTradeSn, String extData) {
        super(money, currency, gameName, serverId, serverName, roleId, roleName, roleLevel, goodsId, goodsName,
                goodsDesc, productId, productName, cpTradeSn, extData);
        this.userId = SdkUserInfo.getInstance().getUserId();
    }

    /**
     * Copies each order field through its getter into the main constructor, which also takes the
     * current user ID.
     */
    public IabOrderInfo(OrderInfo orderInfo) {
        this(orderInfo.getMoney(), orderInfo.getCurrency(), orderInfo.getGameName(), orderInfo.getServerId(),
                orderInfo.getServerName(), orderInfo.getRoleId(), orderInfo.getRoleName(), orderInfo.getRoleLevel(),
                orderInfo.getGoodsId(), orderInfo.getGoodsName(), orderInfo.getGoodsDesc(), orderInfo.getProductId(),
                orderInfo.getProductName(), orderInfo.getCpTradeSn(), orderInfo.getExtData());
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * False for both a null and an empty order number, so an order counts as placed only after
     * setOrderId is given non-empty text.
     */
    public boolean hasOrderId() {
        return !TextUtils.isEmpty(orderId);
    }

    @Override
    public String toString() {
        return "IabOrderInfo{orderId=" + orderId + ", userId=" + userId + ", " + super.toString() + "}";
    }
}
