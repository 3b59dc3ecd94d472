package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's ProductDetailsResponseListener (not the real service). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
