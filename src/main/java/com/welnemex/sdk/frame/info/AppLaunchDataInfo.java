/*
 * Immutable holder for four launch-jump strings, set once in the constructor and read through
 * getters.
 */
package com.welnemex.sdk.frame.info;

/**
 * 应用被拉起时携带的跳转数据
 */
public class AppLaunchDataInfo {

    private final String jumpLoadingDesc;
    private final String jumpType;
    private final String jumpValue;
    private final String jumpDetails;

    /**
     * No argument is checked, so any field may be null, and toString then prints null for it.
     */
    public AppLaunchDataInfo(String jumpLoadingDesc, String jumpType, String jumpValue, String jumpDetails) {
        this.jumpLoadingDesc = jumpLoadingDesc;
        this.jumpType = jumpType;
        this.jumpValue = jumpValue;
        this.jumpDetails = jumpDetails;
    }

    public String getJumpLoadingDesc() {
        return jumpLoadingDesc;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getJumpDetails() {
        return jumpDetails;
    }

    @Override
    public String toString() {
        // Lists all four fields in order; for example, jumpType a and jumpValue b appear as
        // jumpType=a, jumpValue=b.
        return "AppLaunchDataInfo{jumpLoadingDesc=" + jumpLoadingDesc + ", jumpType=" + jumpType
                + ", jumpValue=" + jumpValue + ", jumpDetails=" + jumpDetails + "}";
    }
}
