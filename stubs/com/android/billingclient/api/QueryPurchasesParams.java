package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's QueryPurchasesParams (not the real service). The
 * stand-in sells one-time products only, so the product type is not kept.
 */
public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        /**
         * The real build() throws without a product type.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
