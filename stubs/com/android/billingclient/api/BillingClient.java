package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Play Billing Library's BillingClient, with the members BillingManager
 * calls. It is not the real service and reaches no store: it answers from TestStore, where the
 * user owns nothing and no product is known until a test's own call adds one. Like the real
 * client it answers on the main thread, after the call has returned.
 */
public class BillingClient {

    /** The response codes that BillingManager compares, with the real library's values. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is not kept here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * This accepts a null listener and a builder that never had enablePendingPurchases; the
         * real build() throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** The stand-in's store is always there, so setup answers OK. */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers with the purchases the store holds for this user. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(TestStore.owned.values());
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** Answers with the details of each asked product that the store knows. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String price = TestStore.prices.get(product.productId);
            if (price != null) {
                found.add(new ProductDetails(product.productId, price));
            }
        }
        QueryProductDetailsResult result = new QueryProductDetailsResult(found);
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), result));
    }

    /**
     * The user cancels, unless a test's call let the next purchase through; a product the user
     * already owns is not sold again. The outcome goes to onPurchasesUpdated, as from Play's
     * purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        List<Purchase> purchases = null;
        BillingResult result;
        if (TestStore.owned.containsKey(productId)) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (TestStore.nextPurchaseGoesThrough) {
            TestStore.nextPurchaseGoesThrough = false;
            Purchase purchase = new Purchase(productId, false);
            TestStore.owned.put(productId, purchase);
            purchases = Collections.singletonList(purchase);
            result = new BillingResult(BillingResponseCode.OK);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
        }
        List<Purchase> updated = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(result, updated));
        // The real call returns OK once the purchase screen opens; this one returns the final
        // outcome as well.
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : TestStore.owned.values()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
