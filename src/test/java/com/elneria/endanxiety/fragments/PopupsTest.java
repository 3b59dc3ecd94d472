/*
 * Robolectric tests for the popup screens that the home screen launches: share, ReviewActivity,
 * rate and the shop browser. Each test starts HomeActivity through AppHost and clicks a control.
 * It then takes the matching intent from the application's started-activity queue and builds that
 * screen from it to drive the screen's buttons. The lookups consume the queue: startedScreen and
 * TabsTest.started drop every intent they pass over, so the order of lookups matters. Preferences
 * come from TabsTest.prefs, and TestServer is reset before each test so one test's served values
 * do not reach the next.
 */
package com.elneria.endanxiety.fragments;

import static com.elneria.endanxiety.fragments.TabsTest.fragment;
import static com.elneria.endanxiety.fragments.TabsTest.prefs;
import static com.elneria.endanxiety.fragments.TabsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.remoteconfig.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    @Before
    public void reset() {
        // Clears the values the previous test put, so each test sees only its own.
        TestServer.reset();
    }

    /** The intent that started the given screen, skipping other starts; null if it was not started. */
    private static Intent startedScreen(Class<? extends Activity> type) {
        // Pops started intents until one names the wanted class, and returns null once the queue
        // is empty. Intents for other screens are consumed on the way and cannot be found by a
        // later lookup.
        for (Intent i; (i = shadowOf(TabsTest.app()).getNextStartedActivity()) != null; ) {
            // Implicit intents, such as ACTION_VIEW or the chooser, have no component, so they are
            // skipped rather than dereferenced.
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = startedScreen(type);
        // Fails with the screen's simple name as the message when no such start was queued.
        assertNotNull(type.getSimpleName(), intent);
        // The screen is built from the captured intent so its extras reach onCreate; setup() runs
        // it through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(View view) {
        // performClick returns true only when a click listener is attached, so this also checks
        // that the view is wired.
        assertTrue(view.performClick());
        // Gives work posted by the click a chance to run before the test looks at its effects.
        AppHost.runFor(0);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException when the id belongs to something other than a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sharePopupEmailOpensAMailChooser() {
        HomeActivity home = AppHost.start().get();
        click(home.findViewById(R.id.instructionsTab));
        click(fragment(home, InstructionsFragment.class).getView().findViewById(R.id.share_button));

        ShareActivity share = open(ShareActivity.class);
        // No social app is installed in this test, and the share popup is expected to hide this
        // button.
        assertEquals(View.GONE, share.findViewById(R.id.shareFacebookButton).getVisibility());
        click(share.findViewById(R.id.shareEmailButton));
        // The email action goes through a chooser, and the real SENDTO intent is carried in the
        // chooser's EXTRA_INTENT.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI has an empty recipient and starts with the subject parameter.
        assertTrue(mail.getDataString().startsWith("mailto:?subject="));
        click(share.findViewById(R.id.closeButton));
        assertTrue(share.isFinishing());
    }

    @Test
    public void reviewPopupRateOpensTheStorePage() {
        // the star replaces the lock for a buyer once the run count reaches 4
        prefs().edit().putBoolean(SettingsConstants.purchasedProKey, true)
                .putInt(SettingsConstants.sessionCountKey, 3).commit();
        HomeActivity home = AppHost.start().get();
        // Starting adds one to the stored run count, so the preset 3 becomes 4.
        assertEquals(4, prefs().getInt(SettingsConstants.sessionCountKey, 0));
        click(home.findViewById(R.id.instructionsTab));
        View star = fragment(home, InstructionsFragment.class).getView().findViewById(R.id.rate_button);
        assertEquals(View.VISIBLE, star.getVisibility());
        click(star);

        ReviewActivity review = open(ReviewActivity.class);
        assertEquals(AppStrings.rateNowLabel, text(review, R.id.reviewRateButton));
        click(review.findViewById(R.id.reviewRateButton));
        // The store link is the market scheme followed by the app's package name.
        assertEquals("market://details?id=" + AppStrings.packageName, started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void ratePopupShowsOnItsRunsUntilAnswered() {
        // The served value lists the run numbers on which the popup shows. The first start is run
        // 1, so nothing shows; the second start is run 2, so it shows.
        TestServer.put("rating_popup_show_on", "2,3");
        AppHost.start();
        assertNull(startedScreen(RateActivity.class));
        AppHost.start();
        assertNotNull(startedScreen(RateActivity.class));
        // A stored "no" answer keeps the popup away even on listed run 3.
        prefs().edit().putBoolean(SettingsConstants.enjoyAppNoKey, true).commit();
        AppHost.start();
        assertNull(startedScreen(RateActivity.class));
    }

    @Test
    public void ratePopupNoApologisesAndYesRates() {
        // Sets enable and show-on directly in preferences instead of through TestServer, so the
        // popup opens on the first run.
        prefs().edit().putBoolean(SettingsConstants.ratingPopupEnableKey, true)
                .putString(SettingsConstants.ratingPopupShowOnKey, "1").commit();
        AppHost.start();
        Intent intent = startedScreen(RateActivity.class);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
        assertEquals(AppStrings.likeAppQuestion, text(rate, R.id.rateTitleText));
        // Answering no replaces the prompt with an apology message, hides the Yes button and
        // stores the answer at once.
        assertTrue(rate.findViewById(R.id.rateNoButton).performClick());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rateMessageText).getVisibility());
        assertTrue(text(rate, R.id.rateMessageText).startsWith("Nous sommes désolés"));
        assertEquals(View.GONE, rate.findViewById(R.id.rateYesButton).getVisibility());
        assertTrue(prefs().getBoolean(SettingsConstants.enjoyAppNoKey, false));
        assertFalse(rate.isFinishing());
        // The popup is still open right after the answer and is expected to have closed itself
        // within 3000 ms.
        AppHost.runFor(3000);
        assertTrue(rate.isFinishing());

        // A fresh instance from the same intent tests the Yes path, since the first instance is
        // finishing.
        rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
        click(rate.findViewById(R.id.rateYesButton));
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rateNowButton).getVisibility());
        assertEquals("Bien sûr", text(rate, R.id.rateNowButton));
        click(rate.findViewById(R.id.rateNowButton));
        // The rating-done flag is read by its raw key, "ratingdone".
        assertTrue(prefs().getBoolean("ratingdone", false));
        assertEquals("market://details?id=" + AppStrings.packageName, started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void shopBrowserOfflinePageFlagsAndOutsideLinks() {
        prefs().edit().putBoolean(SettingsConstants.showShopKey, true).commit();
        HomeActivity home = AppHost.start().get();
        click(home.findViewById(R.id.shopTab));
        // Going offline before the shop screen is built makes its web view load the bundled page
        // instead of the online shop.
        TabsTest.goOffline();
        ShopActivity shop = open(ShopActivity.class);
        assertEquals(AppStrings.shopLabel, text(shop, R.id.shopTitleText));
        WebView web = shop.findViewById(R.id.shopWebView);
        assertEquals("file:///android_asset/default_FR.html", shadowOf(web).getLastLoadedUrl());

        // The shadow WebView loads nothing, so the client's callbacks are called by hand to
        // simulate page events.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://shop.example/", null);
        // The progress view is visible between page start and page finish.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shopProgress).getVisibility());
        client.onPageFinished(web, "https://shop.example/");
        assertEquals(View.GONE, shop.findViewById(R.id.shopProgress).getVisibility());
        // With no history, back shows its disabled image and forward is hidden.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shopBackDisabled).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.shopForwardButton).getVisibility());

        // A formsubmit link stays in the web view (false) and stores the opt-in flag.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.example/?formsubmit=1"));
        assertTrue(prefs().getBoolean(SettingsConstants.optInKey, false));
        // A nothanks link also stays in the web view and stores the no-thanks flag.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.example/?nothanks=1"));
        assertTrue(prefs().getBoolean(SettingsConstants.noThanksKey, false));
        // An ext link is handed to an outside ACTION_VIEW, and true tells the web view not to load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/page?ext=1"));
        assertEquals("https://shop.example/page?ext=1", started(Intent.ACTION_VIEW).getDataString());

        click(shop.findViewById(R.id.shopCloseButton));
        assertTrue(shop.isFinishing());
    }
}
