package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's QueryProductDetailsParams (not the real service). The
 * stand-in sells one-time products only, so the product type is not kept.
 */
public final class QueryProductDetailsParams {

    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList;

        public Builder setProductList(List<Product> productList) {
            this.productList = productList;
            return this;
        }

        /**
         * There is no check for an empty product list, unlike the real build.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {
        final String productId;

        private Product(String productId) {
            this.productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            /**
             * Unlike the real build, a missing id or type is not rejected.
             */
            public Product build() {
                return new Product(productId);
            }
        }
    }
}
