/*
 * Wraps a Play Billing client for one-time in-app products and reports results to the rest of the
 * app as package-scoped broadcasts rather than return values. The public fetch, purchase and
 * restore entry points all go through performAction. It runs the request at once when the client
 * is ready, or connects first and replays the request from the setup callback. A fetch stores the
 * first returned product in the static productDetails, which a later purchase needs. Purchase
 * results arrive in onPurchasesUpdated, which acknowledges new purchases, while restores query
 * owned purchases and check them against the two known product ids.
 */
package com.elneria.endanxiety.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class BillingManager implements PurchasesUpdatedListener {


    /**
     * Held for the life of this object and used for the billing client, the purchase flow, every
     * broadcast and the error toast.
     */
    Activity activity;
    public final BillingClient billingClient;
    /**
     * Static, so the product fetched by any instance is what every instance's startPurchase buys.
     * It stays null until a fetch returns a non-empty list and is replaced by each later such
     * fetch.
     */
    public static ProductDetails productDetails;
    /**
     * Product ids that count when restoring: a purchased item listing either id makes
     * containsEligible return true.
     */
    private static final List skus = ImmutableList.of(
            AppStrings.iapPackageName,
            AppStrings.dealPackageName
    );

    public BillingManager(Activity activity) {
        this.activity = activity;
        // This object is registered as the purchase listener, so every launchBillingFlow result
        // lands in onPurchasesUpdated. Enabling pending one-time purchases is what lets the
        // PENDING state handled there be delivered.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        Log.d("IAP1", "SCABilling Constructor created");

    }


    /**
     * Tells the unlock screen to close; setPackage limits delivery to receivers inside this app's
     * own package.
     */
    private void broadcastDismiss() {
        Intent dismissIntent = new Intent("b_dismiss_unlock_activity");
        dismissIntent.setPackage(activity.getPackageName());
        activity.getApplicationContext().sendBroadcast(dismissIntent);
    }

    /**
     * Returns true as soon as one purchase in the purchased state lists a product id from skus. A
     * null or empty list, pending purchases and unrelated products all give false.
     */
    private boolean containsEligible(List purchases) {
        if (purchases == null) return false;
        for (Purchase p : (List<Purchase>) purchases) {
            if (p.getPurchaseState() == 1) { // Purchased
                List productIds = p.getProducts();
                for (String productId : (List<String>) productIds) {
                    if (skus.contains(productId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs when an acknowledgement request completes and sends the purchase-success broadcast
     * followed by the dismiss broadcast for every completed acknowledgement.
     */
    private void onAcknowledgeResult(BillingResult acknowledgeResult) {
        Log.d("IAP1", "IAP Purchase Acknowledged successfully");
        Intent purchaseSuccessIntent = new Intent("b_purchase_iap_success");
        purchaseSuccessIntent.setPackage(activity.getPackageName());
        activity.getApplicationContext().sendBroadcast(purchaseSuccessIntent);
        broadcastDismiss();
    }

    /**
     * Turns a purchases query into exactly one broadcast. It sends actionOnSuccess when the query
     * succeeded and containsEligible finds an owned product; otherwise, including any failed
     * query, it sends the no-restore action. For example, a successful result holding one
     * purchased item with the deal id broadcasts actionOnSuccess, while a successful empty result
     * broadcasts b_no_restore_iap.
     */
    private void onRestoreQueried(String actionOnSuccess, BillingResult result, List purchases) {
        if (result.getResponseCode() == 0) {
            boolean eligible = containsEligible(purchases);
            Log.d("IAP1", "queryPurchasesAsync results: count=" + (purchases == null ? 0 : purchases.size()) + " | eligible=" + eligible);
            String action = eligible ? actionOnSuccess : "b_no_restore_iap";
            Intent restoreIntent = new Intent(action);
            restoreIntent.setPackage(activity.getPackageName());
            activity.getApplicationContext().sendBroadcast(restoreIntent);
        } else {
            Log.d("IAP1", "queryPurchasesAsync failed with response code: " + result.getResponseCode());
            Intent restoreFailIntent = new Intent("b_no_restore_iap");
            restoreFailIntent.setPackage(activity.getPackageName());
            activity.getApplicationContext().sendBroadcast(restoreFailIntent);
        }
    }

    /**
     * Keeps only the first product of a successful details query and announces it with the
     * b_sku_fetched broadcast. An empty list or a failed query leaves productDetails as it was and
     * broadcasts nothing.
     */
    private void onProductQueried(BillingResult result, QueryProductDetailsResult details) {
        if (result.getResponseCode() == 0) {
            List productDetailsList = details.getProductDetailsList();
            Log.d("IAP1", "queryProductDetailsAsync Results Received with Count: " + productDetailsList.size());
            if (!productDetailsList.isEmpty()) {
                productDetails = (ProductDetails) productDetailsList.get(0);
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                // The stored product must carry a one-time offer. A product without one makes this
                // throw after productDetails has already been replaced, so no fetched broadcast is
                // sent.
                Objects.requireNonNull(offerDetails);
                Log.d("IAP1", "Sku: " + offerDetails.getFormattedPrice());
                Intent fetchSuccessIntent = new Intent("b_sku_fetched");
                fetchSuccessIntent.setPackage(activity.getPackageName());
                activity.getApplicationContext().sendBroadcast(fetchSuccessIntent);
            }
        } else {
            Log.d("IAP1", "queryProductDetailsAsync failed with response code: " + result.getResponseCode());
        }
    }

    /**
     * Runs a request by name, and an action string other than the three cases is ignored. The
     * boolean matters only for fetchIAP, where it picks which product id startFetch queries.
     */
    private void performAction(String action, boolean value) {
        Log.d("IAP1", "performBillingAction(" + action + ")");
        if (billingClient.isReady()) {
            Log.d("IAP1", "billingClient ready");
            switch (action) {
                case "restoreIAP":
                    startRestoreIap();
                    break;
                case "purchaseIAP":
                    startPurchase();
                    break;
                case "fetchIAP":
                    startFetch(value);
                    break;
            }

        } else {
            Log.d("IAP1", "billingClient not ready");
            // When the client is not ready, the connection is started and the same action is
            // replayed once setup reports OK. A failed setup only logs, so no broadcast follows
            // and callers waiting on one receive nothing for that request.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d("IAP1", "onBillingSetupFinished(" + billingResult.getResponseCode() + ")");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        switch (action) {
                            case "restoreIAP":
                                restoreFromCallback(BillingManager.this);
                                break;
                            case "purchaseIAP":
                                purchaseFromCallback(BillingManager.this);
                                break;
                            case "fetchIAP":
                                fetchFromCallback(BillingManager.this, value);
                                break;
                        }
                    } else {
                        Log.d("IAP1", "Billing setup failed - Response code: " + billingResult.getResponseCode() +
                                ", Debug message: " + billingResult.getDebugMessage());
                    }
                }

                // A disconnect only logs; the next performAction call finds the client not ready
                // and starts a new connection.
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("IAP1", "onBillingServiceDisconnected()");
                }
            });
        }
    }


    /**
     * Does nothing while productDetails is null, so a fetch must have succeeded first. The
     * purchase outcome is delivered later to onPurchasesUpdated, not returned here.
     */
    private void startPurchase() {
        Log.d("IAP1", "startPurchase()");
        // Launching Google Play's billing screen when user makes a purchase
        if (productDetails != null) {
            List productDetailsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsList)
                    .build();

            billingClient.launchBillingFlow(activity, flowParams);
        }
    }

    /**
     * A user-started restore reports success as b_restore_iap; the already-owned path in
     * onPurchasesUpdated reuses startRestoreQuery with its own success action.
     */
    private void startRestoreIap() {
        String actionOnSuccess = "b_restore_iap";
        startRestoreQuery(actionOnSuccess);
    }

    private void startRestoreQuery(String actionOnSuccess) {
        Log.d("IAP1", "startRestore()");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        // Only one-time in-app purchases are queried, and the outcome is reported solely through
        // the broadcast sent by onRestoreQueried.
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            onRestoreQueried(actionOnSuccess, billingResult, purchases);
        });
    }

    private void startFetch(boolean forFree) {
        Log.d("IAP1", "startfetchIAP()");
        // true queries the deal product id and false the regular product id. Only that one product
        // is requested, so onProductQueried sees at most that product.
        String skuToFetch = forFree ? AppStrings.dealPackageName : AppStrings.iapPackageName;
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(skuToFetch)
                                                .setProductType("inapp")
                                                .build()
                                )
                        ).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            onProductQueried(billingResult, productDetailsList);
        });
    }

    /**
     * Handles the outcome of a launched purchase flow. On OK only the first purchase is examined:
     * an unacknowledged purchased item is acknowledged, a pending one only dismisses the unlock
     * screen, and any other state does nothing. ITEM_ALREADY_OWNED re-checks ownership with a
     * restore query. Every other code shows the error toast, except a user cancel or a developer
     * error.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        Log.d("IAP1", "called onPurchasesUpdated(" + billingResult.getResponseCode() + ")");

        if (purchases != null) {
            Log.d("IAP1", "onPurchasesUpdated(): Purchase Count: " + purchases.size());
            for (Purchase purchase : (List<Purchase>) purchases) {
                Log.d("IAP1", "Purchase products: " + purchase.getProducts() + ", state: " + purchase.getPurchaseState());
            }
        } else {
            Log.d("IAP1", "onPurchasesUpdated(): purchases list is null");
        }

        int responseCode = billingResult.getResponseCode();
        // An OK code that arrives with a null list fails this test and falls through to the final
        // else branch, where it shows the error toast like an interrupted purchase.
        if (purchases != null && responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the first purchase of the update is processed
            Iterator iterator = purchases.iterator();
            if (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                Log.d("IAP1", "onPurchasesUpdated(): Processing purchase - State: " + purchase.getPurchaseState() +
                        ", Products: " + purchase.getProducts() + ", Acknowledged: " + purchase.isAcknowledged());

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Success is broadcast only from the acknowledgement callback, so a purchase
                    // that is already acknowledged produces no broadcast here.
                    if (!purchase.isAcknowledged()) {
                        Log.d("IAP1", "Purchase not yet acknowledged, acknowledging now");
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        AcknowledgePurchaseResponseListener acknowledgeResultListener = acknowledgeResult -> {
                            onAcknowledgeResult(acknowledgeResult);
                        };
                        billingClient.acknowledgePurchase(params, acknowledgeResultListener);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Log.d("IAP1", "Purchase is pending");
                    broadcastDismiss();
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d("IAP1", "ITEM_ALREADY_OWNED returned; verifying existing purchases");
            // The restore query reports its result later by broadcast, while the dismiss below is
            // sent straight away without waiting for that result.
            startRestoreQuery("b_restore_already_owned_iap");
            broadcastDismiss();
        } else {
            Log.d("IAP1: ", "IAP Purchase Interrupted with Status: " + responseCode);
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED &&
                    responseCode != BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                // Handle any other error codes.
                Toast.makeText(activity, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each public entry point only forwards to performAction, so every outcome arrives later as a
     * broadcast rather than as a return value.
     */
    public void fetchIap(boolean forPro) {
        performAction("fetchIAP", forPro);
    }

    public void purchaseIap() {
        performAction("purchaseIAP", false);
    }

    public void restoreIap() {
        performAction("restoreIAP", false);
    }

    /**
     * Static helpers the setup callback uses to reach the private start methods of the instance
     * that began the connection.
     */
    static void purchaseFromCallback(BillingManager self) {
        self.startPurchase();
    }

    static void restoreFromCallback(BillingManager self) {
        self.startRestoreIap();
    }

    static void fetchFromCallback(BillingManager self, boolean forPro) {
        self.startFetch(forPro);
    }


}
