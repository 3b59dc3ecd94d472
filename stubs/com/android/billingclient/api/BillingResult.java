package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's BillingResult (not the real service). */
public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty in this stub.
     */
    public String getDebugMessage() {
        return "";
    }
}
