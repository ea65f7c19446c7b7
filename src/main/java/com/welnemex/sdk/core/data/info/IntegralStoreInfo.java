/*
 * Holds one gift entry as plain mutable fields: identifiers and text as strings, point values and
 * counters as ints, and every time value as an unparsed string. Callers fill it through the
 * setters and read it back through the getters, and no field is checked against or computed from
 * another. Three setters, for the discount start, the discount end and the remaining number, store
 * "0" when given null or an empty string. A field whose setter is never called keeps the Java
 * default of null or 0, so those three can still read as null.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

public class IntegralStoreInfo {
    private String giftId;
    private String giftName;
    private String giftContent;
    /**
     * giftPoint and realPoint are stored side by side as separate values, and nothing in this
     * class relates one to the other.
     */
    private int giftPoint;
    private int realPoint;
    private String curTime;
    private String giftUseTime;
    private String discountStartTime;
    private String discountEndTime;
    /**
     * Held as a string rather than an int, so a caller that needs a count must parse it; once its
     * setter has run, the value is at least "0" and never empty.
     */
    private String remainNumber;
    private int exchange;
    private int giftExchangeType;
    private int redeemNum;

    public String getCurTime() {
        return curTime;
    }

    public String getDiscountEndTime() {
        return discountEndTime;
    }

    public String getDiscountStartTime() {
        return discountStartTime;
    }

    public int getExchange() {
        return exchange;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public int getGiftExchangeType() {
        return giftExchangeType;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftPoint() {
        return giftPoint;
    }

    public String getGiftUseTime() {
        return giftUseTime;
    }

    public int getRealPoint() {
        return realPoint;
    }

    public int getRedeemNum() {
        return redeemNum;
    }

    public String getRemainNumber() {
        return remainNumber;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    public void setDiscountEndTime(String discountEndTime) {
        // TextUtils.isEmpty is true for both null and "", so either input stores "0"; for example,
        // setDiscountEndTime("") makes getDiscountEndTime() return "0".
        if (TextUtils.isEmpty(discountEndTime)) {
            this.discountEndTime = "0";
        } else {
            this.discountEndTime = discountEndTime;
        }

    }

    public void setDiscountStartTime(String discountStartTime) {
        if (TextUtils.isEmpty(discountStartTime)) {
            this.discountStartTime = "0";
        } else {
            this.discountStartTime = discountStartTime;
        }
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public void setGiftExchangeType(int giftExchangeType) {
        this.giftExchangeType = giftExchangeType;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftPoint(int giftPoint) {
        this.giftPoint = giftPoint;
    }

    public void setGiftUseTime(String giftUseTime) {
        this.giftUseTime = giftUseTime;
    }

    public void setRealPoint(int realPoint) {
        this.realPoint = realPoint;
    }

    public void setRedeemNum(int redeemNum) {
        this.redeemNum = redeemNum;
    }

    public void setRemainNumber(String remainNumber) {
        // Uses the same null-or-empty fallback as the discount times: setRemainNumber(null) stores
        // "0", while "5" is stored unchanged.
        if (TextUtils.isEmpty(remainNumber)) {
            this.remainNumber = "0";
        } else {
            this.remainNumber = remainNumber;
        }

    }

    @Override
    public String toString() {
        // Prints every field and wraps string fields in quotes, so a null string field appears as
        // 'null'.
        return "IntegralStoreInfo{" +
                "giftId='" + giftId + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftContent='" + giftContent + '\'' +
                ", giftPoint=" + giftPoint +
                ", realPoint=" + realPoint +
                ", curTime='" + curTime + '\'' +
                ", giftUseTime='" + giftUseTime + '\'' +
                ", discountStartTime='" + discountStartTime + '\'' +
                ", discountEndTime='" + discountEndTime + '\'' +
                ", remainNumber='" + remainNumber + '\'' +
                ", exchange=" + exchange +
                ", giftExchangeType=" + giftExchangeType +
                ", redeemNum=" + redeemNum +
                '}';
    }
}
