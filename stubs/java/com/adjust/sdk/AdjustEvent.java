// Stand-in for Adjust's AdjustEvent.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    String orderId;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Stored unchecked, unlike Adjust, which validates revenue and currency.
     */
    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
