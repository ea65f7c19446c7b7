/*
 * Plain holder for one points-history entry, filled through its setters; until they run, the name
 * is null and type and points are 0, which the type rule reads as consumed.
 */
package com.welnemex.sdk.core.data.info;

/**
 * 积分明细项。giftType 为1表示获得，其他表示消耗。
 */
public class IntegralDetailInfo {
    private String giftName;
    private int giftType;
    private int giftPoint;

    public String getGiftName() {
        return giftName;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getGiftPoint() {
        return giftPoint;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public void setGiftPoint(int giftPoint) {
        this.giftPoint = giftPoint;
    }
}
