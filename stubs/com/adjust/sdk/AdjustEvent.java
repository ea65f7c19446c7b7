// Stand-in for the Adjust SDK (com.adjust.sdk): an event to track.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;
    private String orderId;

    /**
     * Keeps any token as given; Adjust rejects a missing or malformed one.
     */
    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getEventToken() {
        return eventToken;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "AdjustEvent{eventToken=" + eventToken + ", orderId=" + orderId + "}";
    }
}
