/*
 * Immutable value object for one game order: amount, currency, server, role, goods, product, the
 * game's trade number and extra data, all held as strings. The constructor stores the fifteen
 * values as given with no checks, so any of them may be null or empty. isIncomplete is the only
 * place that tests them, and it tests only four. toString renders every field, and that text is
 * what SubmitOrderMonitor writes to the log.
 */
package com.welnemex.sdk.frame.info;

import android.text.TextUtils;

/**
 * 游戏订单信息, 由游戏的 ISDK.SubmitCpTradeSnListener 返回
 */
public class OrderInfo {

    /**
     * Kept as text rather than a number, so the amount reaches callers exactly as it was supplied,
     * e.g. "4.99".
     */
    private final String money;
    private final String currency;
    private final String gameName;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String goodsId;
    private final String goodsName;
    private final String goodsDesc;
    private final String productId;
    private final String productName;
    private final String cpTradeSn;
    private final String extData;

    /**
     * All fifteen parameters are positional Strings, so swapping two of them still compiles; every
     * caller must pass them in exactly this order.
     */
    public OrderInfo(String money, String currency, String gameName, String serverId, String serverName,
                     String roleId, String roleName, String roleLevel, String goodsId, String goodsName,
                     String goodsDesc, String productId, String productName, String cpTradeSn, String extData) {
        this.money = money;
        this.currency = currency;
        this.gameName = gameName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.productId = productId;
        this.productName = productName;
        this.cpTradeSn = cpTradeSn;
        this.extData = extData;
    }

    /**
     * 金额, 币种, 商品 id 或游戏订单号缺失时为 true
     */
    public boolean isIncomplete() {
        // TextUtils.isEmpty is true only for null and "", so money " " or currency "0" still count
        // as present. Example: money "4.99", currency "USD", productId "gem_100" and cpTradeSn
        // null give true. Names, server and role fields, goods fields and extData are never
        // checked, so a complete order may still have them empty.
        return TextUtils.isEmpty(money) || TextUtils.isEmpty(currency)
                || TextUtils.isEmpty(productId) || TextUtils.isEmpty(cpTradeSn);
    }

    public String getMoney() {
        return money;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGameName() {
        return gameName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getCpTradeSn() {
        return cpTradeSn;
    }

    public String getExtData() {
        return extData;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and the whole order, extData included, comes out on
        // one line.
        return "OrderInfo{money=" + money + ", currency=" + currency + ", gameName=" + gameName
                + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", goodsId=" + goodsId
                + ", goodsName=" + goodsName + ", goodsDesc=" + goodsDesc + ", productId=" + productId
                + ", productName=" + productName + ", cpTradeSn=" + cpTradeSn + ", extData=" + extData + "}";
    }
}
