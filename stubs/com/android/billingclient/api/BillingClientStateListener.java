package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's BillingClientStateListener (not the real service). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
