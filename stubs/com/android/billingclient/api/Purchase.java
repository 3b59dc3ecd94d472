package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Play Billing Library's Purchase (not the real service): one bought product. */
public class Purchase {

    /** The purchase states that BillingManager compares, with the real library's values. */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    boolean acknowledged;

    Purchase(String productId, boolean acknowledged) {
        this.productId = productId;
        this.acknowledged = acknowledged;
    }

    /**
     * Never PENDING here, unlike a real pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return "token-" + productId;
    }
}
