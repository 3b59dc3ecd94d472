/*
 * Shows a purchase screen for a one-time in-app product, choosing its layout, analytics event
 * names and close behaviour from the static discountActive flag. onCreate creates the
 * BillingManager, wires the purchase and close buttons, asks the manager to fetch product details,
 * and registers one receiver for two broadcast actions. "b_sku_fetched" rewrites the button label
 * with the formatted price read from BillingManager.productDetails, and
 * "b_dismiss_unlock_activity" finishes the screen. onDestroy unregisters that receiver and ends
 * the billing connection.
 */
package com.elneria.endanxiety.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import util.EventLogger;

public class UnlockActivity extends Activity {
    /**
     * Static, so it is shared by every instance and must be set before the activity starts,
     * because onCreate reads it once to pick the layout and the fetchIap argument. The click
     * handlers read it again later.
     */
    public static boolean discountActive;
    SharedPreferences prefs;
    Typeface typeface;
    BillingManager billingManager;
    Button purchaseButton;
    BroadcastReceiver unlockReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.setupWindow(this);
        billingManager = new BillingManager(this);
        prefs = getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
        typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Lt.otf");

        if (UnlockActivity.discountActive) {
            setContentView(LayoutIds.discountLayout);
        } else {
            setContentView(LayoutIds.unlockLayout);
        }

        purchaseButton = findViewById(ViewIds.purchaseButton);
        // Placeholder label shown until a price broadcast arrives and setPriceText replaces it.
        purchaseButton.setText(AppStrings.unlimitedAccessLabel);
        purchaseButton.setTypeface(typeface);
        purchaseButton.setOnClickListener(this::onPurchaseClick);

        ImageButton crossBtn = findViewById(ViewIds.crossButton);
        EventLogger.adjustForStatusBar(crossBtn);
        crossBtn.setOnClickListener(this::onCrossClick);
        Log.d("IAP1", "fetchIAP() called from UnlockActivity()");

        // Fetch IAP
        billingManager.fetchIap(UnlockActivity.discountActive);


        // The icon swap only happens in the non-discount layout, and only when AppStrings.modeOne
        // is 0.
        if (AppStrings.modeOne == 0 && !UnlockActivity.discountActive) {
            ImageView modeOneIcon = findViewById(ViewIds.modeOneIcon);
            modeOneIcon.setVisibility(View.GONE);

            ImageView modeInactiveIcon = findViewById(ViewIds.modeInactiveIcon);
            modeInactiveIcon.setVisibility(View.VISIBLE);
        }

        // Schedule animation to run after 1500 milliseconds
        new Handler(Looper.getMainLooper()).postDelayed(() -> animateScaleIn(), 1500);

        // Register BroadcastReceiver
        unlockReceiver = new BroadcastReceiver() {
            // A single receiver instance serves both actions, and onReceive branches on the action
            // string.
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("b_sku_fetched".equals(intent.getAction())) {
                    // Update the price once product details are available
                    if (BillingManager.productDetails != null) {
                        // The null check covers a broadcast that arrives before the billing
                        // manager has stored its product details. In that case the label is left
                        // unchanged.
                        setPriceText(BillingManager.productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                } else if ("b_dismiss_unlock_activity".equals(intent.getAction())) {
                    Log.d("IAP1", "b_dismiss_unlock_activity called");
                    closeScreen();
                }
            }
        };

        // Register the receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 (TIRAMISU), a receiver registered at runtime must declare an export
            // flag. Older versions use the two-argument overload instead.
            registerReceiver(unlockReceiver, new IntentFilter("b_sku_fetched"), Context.RECEIVER_EXPORTED);
            registerReceiver(unlockReceiver, new IntentFilter("b_dismiss_unlock_activity"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(unlockReceiver, new IntentFilter("b_sku_fetched"));
            registerReceiver(unlockReceiver, new IntentFilter("b_dismiss_unlock_activity"));
        }
    }

    private void onPurchaseClick(View v) {
        if (UnlockActivity.discountActive) {
            EventLogger.logEvent(this, "unlock_discount_purchase_btn_click");
        } else {
            EventLogger.logEvent(this, "unlock_purchase_btn_click");
        }

        Log.d("IAP1: ", "Send purchase request ");
        // Only the request is started here. Completion is reported elsewhere, for example through
        // the dismiss broadcast that calls closeScreen.
        billingManager.purchaseIap();
    }

    private void onCrossClick(View v) {
        if (UnlockActivity.discountActive) {
            String positiveText = AppStrings.declineSaveLabel;
            AlertDialog.Builder builder = new AlertDialog.Builder(UnlockActivity.this);
            builder.setTitle(AppStrings.appTitle);
            builder.setMessage(AppStrings.declineOfferQuestion);
            // A null listener means this button only dismisses the dialog, so the user stays on
            // the discount screen.
            builder.setNegativeButton(AppStrings.acceptOfferLabel, null);
            builder.setPositiveButton(positiveText, this::onDiscountCancel);
            builder.show();
        } else {
            EventLogger.logEvent(this, "unlock_cross_btn_click");
            // Tells a caller that started this screen for a result that no purchase was made.
            setResult(RESULT_CANCELED);
            closeScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unlockReceiver != null) {
            // Balances the two registerReceiver calls in onCreate. The null guard covers an
            // onCreate that failed before the receiver was assigned.
            unregisterReceiver(unlockReceiver);
        }
        if (billingManager != null && billingManager.billingClient != null) {
            // Releases the billing client's connection, so a later screen must build its own
            // BillingManager.
            billingManager.billingClient.endConnection();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs only from the confirmation dialog's positive button. It logs a discount-specific event
     * and then closes the screen with the same cancelled result as the non-discount path.
     */
    private void onDiscountCancel(DialogInterface dialog, int which) {
        EventLogger.logEvent(this, "unlock_discount_cross_btn_click");
        dialog.dismiss();
        setResult(RESULT_CANCELED);
        closeScreen();
    }

    public void closeScreen() {
        finish();
        // Must follow finish() so that the custom enter/exit animations replace the default
        // transition for this close.
        overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
    }

    public void setPriceText(String priceOfProduct) {
        // A null price would throw here. An empty price falls back to the plain label.
        // String.replace substitutes every "%@" in the format, so a price of "2,99" fills all such
        // placeholders.
        if (!priceOfProduct.isEmpty()) {
            purchaseButton.setText(AppStrings.unlimitedAccessFormat.replace("%@", priceOfProduct));
        } else {
            purchaseButton.setText(AppStrings.unlimitedAccessLabel);
        }
    }

    private void animateScaleIn() {
        ImageView imageView = findViewById(ViewIds.scaleImage);
        // findViewById returns null when the current layout has no such view, and the animation is
        // then skipped.
        if (imageView != null) {
            try {
                // Define animation for both X and Y scales simultaneously
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f);

                // Set the duration for the animation
                int duration = 100;
                scaleXAnimator.setDuration(duration);
                scaleYAnimator.setDuration(duration);

                // Create an AnimatorSet and play both animations together
                AnimatorSet animatorSet = new AnimatorSet();
                // Each animator has only an end value, so it runs from the image's current scale
                // to 1.0. The image therefore settles to its natural size over 100 ms, beginning
                // 1500 ms after onCreate posts this method.
                animatorSet.play(scaleXAnimator).with(scaleYAnimator);

                // Start the animation
                animatorSet.start();
            } catch (Exception e) {
                e.printStackTrace();  // Log the exception for debugging purposes
            }
        }
    }
}
