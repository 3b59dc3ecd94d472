package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing Library's QueryProductDetailsResult (not the real service). */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
