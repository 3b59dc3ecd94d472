package com.android.billingclient.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test-only store behind the billing stand-in (not Google Play): the user owns nothing and no
 * product is known until a test's own call says otherwise. Its state is static, so each test
 * calls reset() first.
 */
public final class TestStore {

    static final Map<String, String> prices = new HashMap<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static boolean nextPurchaseGoesThrough;

    private TestStore() {
    }

    /** Makes the store know a one-time product at the given price, e.g. "4,99 €". */
    public static void addProduct(String productId, String formattedPrice) {
        prices.put(productId, formattedPrice);
    }

    /** Makes the user own the product, bought and acknowledged earlier. */
    public static void own(String productId) {
        owned.put(productId, new Purchase(productId, true));
    }

    /** Makes the next purchase flow end in a purchase instead of a cancel. */
    public static void letNextPurchaseThrough() {
        nextPurchaseGoesThrough = true;
    }

    public static void reset() {
        prices.clear();
        owned.clear();
        nextPurchaseGoesThrough = false;
    }
}
