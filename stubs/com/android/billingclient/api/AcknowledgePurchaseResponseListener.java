package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's AcknowledgePurchaseResponseListener (not the real service). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
