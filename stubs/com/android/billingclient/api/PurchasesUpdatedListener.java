package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing Library's PurchasesUpdatedListener (not the real service). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
