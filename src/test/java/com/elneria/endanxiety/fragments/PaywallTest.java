/*
 * Robolectric tests of the paywall and purchase flow. HomeActivity is started through AppHost, and
 * the lock on the instructions tab leads to UnlockActivity. TestStore supplies products, ownership
 * and purchase outcomes, and TestServer supplies remote config values. The tests check the button
 * price, purchases that are cancelled, completed or already owned, the automatic restore about 5 s
 * after start, the manual restore in settings, the one-time discount offer, and how remote config
 * values reach the preferences the assertions read.
 */
package com.elneria.endanxiety.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.TestStore;
import com.google.firebase.remoteconfig.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /**
     * Runs before each test, clearing the store and server set-ups, the cached product details and
     * the discount flag.
     */
    @Before
    public void resetStaticState() {
        // Robolectric keeps static fields from one test to the next.
        TestStore.reset();
        TestServer.reset();
        BillingManager.productDetails = null;
        UnlockActivity.discountActive = false;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    }

    private static boolean purchased() {
        return prefs().getBoolean(SettingsConstants.purchasedProKey, false);
    }

    /**
     * Returns the root view of the first attached fragment of the given class; a missing tab fails
     * with an AssertionError that names it.
     */
    private static View tabView(HomeActivity home, Class<? extends Fragment> tab) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Taps the lock on the instructions tab and opens the screen that HomeActivity asked for. */
    private static UnlockActivity openPaywall(HomeActivity home) {
        home.findViewById(R.id.instructionsTab).performClick();
        AppHost.runFor(0);
        tabView(home, InstructionsFragment.class).findViewById(ViewIds.rateButton).performClick();
        // Robolectric does not launch started activities, so the Intent is read back from the
        // shadow and, after its target is checked, used to build and set up UnlockActivity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), started.getComponent().getClassName());
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, started).setup().get();
        AppHost.runFor(0);
        return unlock;
    }

    private static String buttonText(UnlockActivity unlock) {
        return ((Button) unlock.findViewById(ViewIds.purchaseButton)).getText().toString();
    }

    private static int imageOf(View button) {
        // The drawable resource the image button was created from, compared below with DrawableIds
        // values.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockOpensTheRegularPaywallWhoseCrossClosesIt() {
        UnlockActivity unlock = openPaywall(AppHost.start().get());

        assertFalse(UnlockActivity.discountActive);
        assertEquals(View.VISIBLE, unlock.findViewById(ViewIds.modeOneIcon).getVisibility());
        assertNotNull(unlock.findViewById(ViewIds.modeInactiveIcon));
        // The store knows no product, so no price replaces the plain label.
        assertEquals(AppStrings.unlimitedAccessLabel, buttonText(unlock));
        // The image starts scaled below 1 and reaches full size within 2 s of simulated time.
        View image = unlock.findViewById(ViewIds.scaleImage);
        assertTrue(image.getScaleX() < 1f);
        AppHost.runFor(2000);
        assertEquals(1f, image.getScaleX(), 0.001f);

        unlock.findViewById(ViewIds.crossButton).performClick();
        // Without a discount, the cross finishes the screen at once.
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void priceOfTheStoreProductShowsOnTheButton() {
        TestStore.addProduct(AppStrings.iapPackageName, "4,99 €");
        UnlockActivity unlock = openPaywall(AppHost.start().get());

        // The label joins the fixed text with the price the store reports for the product.
        assertEquals("Accès illimité pour 4,99 €", buttonText(unlock));
    }

    @Test
    public void purchaseUnlocksTheAppOnlyWhenItGoesThrough() {
        TestServer.put("shareheart_showafter", "1");
        TestStore.addProduct(AppStrings.iapPackageName, "4,99 €");
        HomeActivity home = AppHost.start().get();
        UnlockActivity unlock = openPaywall(home);

        // Play's purchase screen: the user cancels.
        unlock.findViewById(ViewIds.purchaseButton).performClick();
        AppHost.runFor(0);
        // Without letNextPurchaseThrough the purchase does not complete: nothing is stored, the
        // screen stays open and no toast appears.
        assertFalse(purchased());
        assertFalse(unlock.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        TestStore.letNextPurchaseThrough();
        unlock.findViewById(ViewIds.purchaseButton).performClick();
        AppHost.runFor(0);

        // A completed purchase stores the flag, closes the paywall, shows the toast, swaps the
        // lock images on three tabs for the rate icon and turns the instructions setting off.
        assertTrue(purchased());
        assertTrue(unlock.isFinishing());
        assertTrue(ShadowToast.showedToast(AppStrings.advancedAvailableMessage));
        assertEquals(DrawableIds.rateIcon, imageOf(tabView(home, InstructionsFragment.class).findViewById(ViewIds.rateButton)));
        assertEquals(DrawableIds.rateIcon, imageOf(tabView(home, MoreFragment.class).findViewById(ViewIds.rateButton)));
        assertEquals(DrawableIds.rateIcon, imageOf(tabView(home, InteractFragment.class).findViewById(ViewIds.unlockButton)));
        assertFalse(prefs().getBoolean(SettingsConstants.instructionsOnKey, true));
    }

    @Test
    public void purchaseOfAProductAlreadyOwnedRestoresIt() {
        TestStore.addProduct(AppStrings.iapPackageName, "4,99 €");
        TestStore.own(AppStrings.iapPackageName);
        UnlockActivity unlock = openPaywall(AppHost.start().get());

        unlock.findViewById(ViewIds.purchaseButton).performClick();
        AppHost.runFor(0);

        // Buying a product that is already owned unlocks the app in the same way as a completed
        // purchase.
        assertTrue(purchased());
        assertTrue(unlock.isFinishing());
        assertTrue(ShadowToast.showedToast(AppStrings.advancedAvailableMessage));
    }

    @Test
    public void restoreAfterStartUnlocksAnEarlierPurchaseOfEitherProduct() {
        TestStore.own(AppStrings.dealPackageName);
        AppHost.start();
        // Owning only the deal product is enough; the restore has not run at 4 s but has by 5 s.
        AppHost.runFor(4000);
        assertFalse(purchased());

        AppHost.runFor(1000);
        assertTrue(purchased());
        assertTrue(ShadowToast.showedToast(AppStrings.advancedAvailableMessage));
    }

    @Test
    public void restoreFromSettingsSaysOupsWhenNothingIsOwnedAndUnlocksWhatIs() {
        HomeActivity home = AppHost.start().get();
        // The restore after start finds nothing and, unasked, says nothing.
        AppHost.runFor(6000);
        assertFalse(ShadowToast.showedToast(AppStrings.notPurchasedMessage));
        home.findViewById(R.id.settingsTab).performClick();
        AppHost.runFor(100);
        // The restore button lives in the settings fragment of the dialog that the settings tab
        // opens.
        View restore = home.settingsDialog.settingsFragment.getView().findViewById(ViewIds.restore_button);

        // A restore asked for from settings reports an empty result with notPurchasedMessage; once
        // the product is owned, the same button unlocks the app and sets applyInstructionsKey.
        restore.performClick();
        AppHost.runFor(0);
        assertTrue(ShadowToast.showedToast(AppStrings.notPurchasedMessage));
        assertFalse(purchased());

        TestStore.own(AppStrings.iapPackageName);
        restore.performClick();
        AppHost.runFor(0);
        assertTrue(purchased());
        assertTrue(ShadowToast.showedToast(AppStrings.advancedAvailableMessage));
        assertTrue(prefs().getBoolean(SettingsConstants.applyInstructionsKey, false));
    }

    @Test
    public void discountOfferOnItsRunAsksBeforeTheCrossCloses() {
        // With the discount enabled and scheduled for this run and a deal price set, the paywall
        // opens in discount mode, without the inactive-mode icon and showing the deal price.
        TestServer.put("discount_enable", "true");
        TestServer.put("discount_show_on", "1,4");
        TestStore.addProduct(AppStrings.dealPackageName, "2,99 €");
        HomeActivity home = AppHost.start().get();
        UnlockActivity unlock = openPaywall(home);

        assertTrue(UnlockActivity.discountActive);
        assertNull(unlock.findViewById(ViewIds.modeInactiveIcon));
        assertEquals("Accès illimité pour 2,99 €", buttonText(unlock));

        // In discount mode the cross first opens a confirmation dialog; its negative button keeps
        // the paywall open and its positive button closes it.
        unlock.findViewById(ViewIds.crossButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(unlock.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runFor(0);
        assertFalse(unlock.isFinishing());

        unlock.findViewById(ViewIds.crossButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runFor(0);
        assertTrue(unlock.isFinishing());

        // Once per run: the next paywall of this run is the regular one.
        openPaywall(home);
        assertFalse(UnlockActivity.discountActive);
    }

    @Test
    public void remoteConfigDefaultsLandInThePreferences() {
        AppHost.start();

        // With nothing fetched, the remote config defaults are copied into the preferences under
        // their keys, including interact link texts and URLs and an empty app-id list for link 9.
        assertFalse(prefs().getBoolean(SettingsConstants.showShopKey, true));
        assertTrue(prefs().getBoolean(SettingsConstants.enableFbKey, false));
        assertFalse(prefs().getBoolean(SettingsConstants.discountPopupEnableKey, true));
        assertEquals("*", prefs().getString("interactlink1_appids", null));
        assertEquals("Découvrez l’application sur notre site", prefs().getString("interactlink1_text", null));
        assertEquals(AppStrings.appUrl, prefs().getString("interactlink1_url", null));
        assertEquals(AppStrings.appPageUrl, prefs().getString("interactlink2_url", null));
        assertEquals("", prefs().getString("interactlink9_appids", null));
        assertFalse(purchased());
    }

    @Test
    public void fetchedValuesWinAndExclusionsMatchThisAppId() {
        TestServer.put("show_shop", "true");
        TestServer.put("discount_enable", "true");
        // Because the comma-separated exclusion list names this app's package, the discount stays
        // off even though discount_enable is true.
        TestServer.put("discount_exclude_ids", "com.example.other, " + AppStrings.packageName);
        TestServer.put("interact_row1", "{\"appids\":\"*\",\"showbadge\":true,\"badgeversion\":2,\"text\":\"Nouveau\",\"url\":\"" + AppStrings.shopUrl + "\"}");
        AppHost.start();

        // The fetched JSON row for interact_row1 is spread over the interactlink1_ keys, so the
        // text, badge flag and badge version replace the defaults.
        assertTrue(prefs().getBoolean(SettingsConstants.showShopKey, false));
        assertFalse(prefs().getBoolean(SettingsConstants.discountPopupEnableKey, true));
        assertEquals("Nouveau", prefs().getString("interactlink1_text", null));
        assertTrue(prefs().getBoolean("interactlink1_showbadge", false));
        assertEquals(2, prefs().getInt("interactlink1_badgeversion", 0));
        // A key the fetch did not bring keeps its default.
        assertEquals(AppStrings.appPageUrl, prefs().getString("interactlink2_url", null));
    }
}
