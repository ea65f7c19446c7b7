/*
 * Plain holder for one points redemption record, filled field by field through its setters and
 * read back unchanged through its getters.
 */
package com.welnemex.sdk.core.data.info;

/**
 * 积分兑换记录项。giftTime 为秒级时间戳文本；giftStatus 为1表示处理中，其他表示已兑换。
 */
public class IntegralInspectInfo {
    private String giftName;
    private String giftContent;
    private int giftPoint;
    /**
     * Kept as received text; to build a java.util.Date a reader must parse it and multiply by
     * 1000, since Date counts milliseconds.
     */
    private String giftTime;
    private String giftCode;
    /**
     * Starts at 0, so a record whose status was never set reads as already redeemed under the rule
     * above.
     */
    private int giftStatus;

    public String getGiftName() {
        return giftName;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public int getGiftPoint() {
        return giftPoint;
    }

    public String getGiftTime() {
        return giftTime;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public int getGiftStatus() {
        return giftStatus;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public void setGiftPoint(int giftPoint) {
        this.giftPoint = giftPoint;
    }

    public void setGiftTime(String giftTime) {
        this.giftTime = giftTime;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }
}
