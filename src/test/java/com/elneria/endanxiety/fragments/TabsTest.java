/*
 * Robolectric tests of the home screen's tabs and the pages behind them, with static helpers (app,
 * prefs, fragment, started, goOffline) that PopupsTest also uses. Tests start HomeActivity through
 * AppHost, switch tabs with click, and check the result through fragments, tab icon resource ids,
 * web view URLs or the started-activity queue. Values put on TestServer before start decide what
 * the pages show, and packages added with install decide which share rows appear. started consumes
 * the queue, so its order of calls matters.
 */
package com.elneria.endanxiety.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private HomeActivity activity;

    @Before
    public void reset() {
        // Clears values served in the previous test.
        TestServer.reset();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    }

    private View click(int id) {
        View view = activity.findViewById(id);
        // A hidden control fails here, rather than being clicked without effect.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.performClick());
        AppHost.runFor(0);
        return view;
    }

    static <T extends Fragment> T fragment(HomeActivity activity, Class<T> type) {
        // Returns the first added fragment of the type, or fails with the type's simple name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static int icon(View tab) {
        // Robolectric's drawable shadow records the resource id the drawable was made from, so
        // icons are compared by id.
        return shadowOf(((ImageView) tab).getDrawable()).getCreatedFromResId();
    }

    /** The next started activity's intent of the given action, skipping others (unlock popups). */
    static Intent started(String action) {
        // Pops intents until one has the action and throws once the queue is empty; intents with
        // other actions, such as unlock popups, are dropped along the way.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    static void goOffline() {
        // A null active network is what the app's connectivity check sees as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void install(String... packages) {
        for (String name : packages) {
            // Only the package name is filled in, and the package manager then reports the package
            // as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void eachTabShowsItsPageAndMarksItsIcon() {
        activity = AppHost.start().get();
        // The fragment held in shopController is the page shown for the listen tab.
        assertTrue(activity.shopController.isVisible());
        assertEquals(R.drawable.tab_listen_selected, icon(activity.findViewById(R.id.listenTab)));

        View tab = click(R.id.instructionsTab);
        InstructionsFragment instructions = fragment(activity, InstructionsFragment.class);
        assertTrue(instructions.isVisible());
        assertEquals(AppStrings.instructionsAltLabel,
                ((TextView) instructions.getView().findViewById(R.id.title_label)).getText().toString());
        assertEquals(R.drawable.tab_instructions_selected, icon(tab));
        // Selecting another tab restores the plain icon of the previous one.
        assertEquals(R.drawable.tab_listen, icon(activity.findViewById(R.id.listenTab)));

        tab = click(R.id.interactTab);
        InteractFragment interact = fragment(activity, InteractFragment.class);
        assertTrue(interact.isVisible() && !instructions.isVisible());
        assertEquals(AppStrings.interactLabel,
                ((TextView) interact.getView().findViewById(R.id.interactTitle)).getText().toString());
        assertEquals(R.drawable.tab_interact_selected, icon(tab));
        assertEquals(R.drawable.tab_instructions, icon(activity.findViewById(R.id.instructionsTab)));

        tab = click(R.id.moreTab);
        MoreFragment more = fragment(activity, MoreFragment.class);
        assertTrue(more.isVisible() && !interact.isVisible());
        assertEquals(AppStrings.moreLabel, ((TextView) more.getView().findViewById(R.id.titleText)).getText().toString());
        assertEquals(R.drawable.tab_more_selected, icon(tab));

        click(R.id.listenTab);
        assertTrue(activity.shopController.isVisible() && !more.isVisible());
    }

    @Test
    public void instructionsPageLoadsFromAssets() throws Exception {
        activity = AppHost.start().get();
        click(R.id.instructionsTab);
        WebView web = fragment(activity, InstructionsFragment.class).getView().findViewById(R.id.instructions_web_view);
        assertEquals("file:///android_asset/hypnoticInstruction.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset fails the test if the file is not packaged.
        app().getAssets().open("hypnoticInstruction.html").close();
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreensGetTheTabletInstructions() throws Exception {
        activity = AppHost.start().get();
        WebView web = fragment(activity, InstructionsFragment.class).getView().findViewById(R.id.instructions_web_view);
        assertEquals("file:///android_asset/hypnoticInstruction-ipad.html", shadowOf(web).getLastLoadedUrl());
        app().getAssets().open("hypnoticInstruction-ipad.html").close();
    }

    @Test
    public void morePageIsOnlineOrFromAssetsEachTimeShown() throws Exception {
        TestServer.put("more_show_review_url_in", "com.other.app");
        activity = AppHost.start().get();
        click(R.id.moreTab);
        WebView web = fragment(activity, MoreFragment.class).getView().findViewById(R.id.webView);
        // While online, the page loads the app page URL.
        assertEquals(AppStrings.appPageUrl, shadowOf(web).getLastLoadedUrl());

        goOffline();
        click(R.id.listenTab);
        click(R.id.moreTab);
        // The URL is chosen each time the tab is shown, so after going offline the next showing
        // loads the bundled page.
        assertEquals("file:///android_asset/default_FR.html", shadowOf(web).getLastLoadedUrl());
        app().getAssets().open("default_FR.html").close();

        // a link on the page leaves for the outside
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/app"));
        assertEquals("https://example.org/app", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void interactRowsStartTheirIntents() {
        // With these packages installed, the three share rows are shown.
        install("com.facebook.katana", "com.twitter.android", "com.whatsapp");
        TestServer.put("more_show_review_url_in", "com.other.app");
        activity = AppHost.start().get();
        click(R.id.interactTab);

        click(R.id.faqButton);
        assertEquals(AppStrings.supportUrl, started(Intent.ACTION_VIEW).getDataString());
        click(R.id.shareEmailButton);
        // Email goes through a chooser that wraps the SENDTO intent.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:"));
        String[][] shares = {{"shareFacebookButton", "com.facebook.katana"},
                {"shareWhatsappButton", "com.whatsapp"}, {"shareTwitterButton", "com.twitter.android"}};
        for (String[] share : shares) {
            // Button ids are resolved by name at run time.
            click(activity.getResources().getIdentifier(share[0], "id", AppStrings.packageName));
            Intent send = started(Intent.ACTION_SEND);
            // Each share intent is targeted at its app's package.
            assertEquals(share[1], send.getPackage());
            // The shared text contains the app's link.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://go.harborapps.example/1b2S"));
        }
        click(R.id.likeFacebookButton);
        assertTrue(started(Intent.ACTION_VIEW).getDataString().contains("facebook.com"));
        click(R.id.twitterFollowButton);
        assertTrue(started(Intent.ACTION_VIEW).getDataString().startsWith("https://twitter.com/"));
        click(R.id.instructionsButton);
        assertEquals(AppStrings.instructionsUrl, started(Intent.ACTION_VIEW).getDataString());
        click(R.id.termsButton);
        assertEquals(AppStrings.termsUrl, started(Intent.ACTION_VIEW).getDataString());
        click(R.id.privacyButton);
        assertEquals(AppStrings.privacyPolicyUrl, started(Intent.ACTION_VIEW).getDataString());
        click(R.id.moreButton);
        assertEquals(AppStrings.marketSearchUri, started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void interactRowsHiddenByTheirRules() {
        // enabled by config, but no social app is installed
        TestServer.put("instructionlink_show", "false");
        activity = AppHost.start().get();
        click(R.id.interactTab);
        for (int id : new int[]{R.id.shareFacebookButton, R.id.likeFacebookButton, R.id.shareTwitterButton,
                R.id.twitterFollowButton, R.id.shareWhatsappButton, R.id.instructionsButton, R.id.moreButton}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // The FAQ row has no such rule and stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.faqButton).getVisibility());
    }

    @Test
    public void remoteRowShowsItsTextAndOpensItsUrl() {
        // Row 1 matches any app (appids "*") and has a badge at version 3; row 2 is limited to
        // another package and is expected to be hidden.
        TestServer.put("interact_row1", "{\"appids\": \"*\", \"showbadge\": true, \"badgeversion\": 3,"
                + " \"text\": \"Nouvelle appli\", \"url\": \"https://example.org/new\"}");
        TestServer.put("interact_row2", "{\"appids\": \"com.other.app\", \"showbadge\": false, \"badgeversion\": 0,"
                + " \"text\": \"Autre\", \"url\": \"https://example.org/other\"}");
        activity = AppHost.start().get();
        click(R.id.interactTab);
        assertEquals(View.GONE, activity.findViewById(id("interact_screen_dynamic2_RelativeLayout")).getVisibility());
        assertEquals("Nouvelle appli", ((TextView) activity.findViewById(id("interact_screen_dynamic1TextView"))).getText().toString());
        View badge = activity.findViewById(id("interact_screen_dynamic1Badge"));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Opening the row starts its URL and hides its badge.
        click(id("interact_screen_dynamic1_RelativeLayout"));
        assertEquals("https://example.org/new", started(Intent.ACTION_VIEW).getDataString());
        assertEquals(View.GONE, badge.getVisibility());
        // Rebuilding the page three times checks that badge version 3 stays marked as seen.
        for (int build = 0; build < 3; build++) {
            click(R.id.listenTab);
            click(R.id.interactTab);
            assertEquals(View.GONE, activity.findViewById(id("interact_screen_dynamic1Badge")).getVisibility());
        }

        // A higher badgeversion brings the badge back on the next start.
        TestServer.put("interact_row1", "{\"appids\": \"*\", \"showbadge\": true, \"badgeversion\": 4,"
                + " \"text\": \"Nouvelle appli\", \"url\": \"https://example.org/new\"}");
        activity = AppHost.start().get();
        click(R.id.interactTab);
        assertEquals(View.VISIBLE, activity.findViewById(id("interact_screen_dynamic1Badge")).getVisibility());
    }

    private int id(String name) {
        // Looks up a view id by its resource name in the app's package.
        return activity.getResources().getIdentifier(name, "id", AppStrings.packageName);
    }

    @Test
    public void shopTabReplacesInstructionsAndOpensTheShop() {
        // The shop is enabled both in preferences and by the served value; its settings ask for
        // the default URL and a badge at version 1.
        prefs().edit().putBoolean(SettingsConstants.showShopKey, true).commit();
        TestServer.put("show_shop", "true");
        TestServer.put("shop_settings_anxiety", "{\"use_defaulturl\": true, \"badgeversion\": 1, \"showbadge\": true}");
        activity = AppHost.start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.instructionsTab).getVisibility());
        assertEquals(R.drawable.tab_shop, icon(activity.findViewById(R.id.shopTab)));
        // The badge field stays null until the served shop settings are applied, and both badges
        // are shown after 5000 ms.
        assertNull(activity.shopBadge);
        AppHost.runFor(5000);
        assertEquals(View.VISIBLE, activity.shopBadge.getVisibility());
        assertEquals(View.VISIBLE, activity.moreBadge.getVisibility());

        click(R.id.shopTab);
        Intent shop = shadowOf(app()).getNextStartedActivity();
        // Skips the other starts until the shop screen's intent is found.
        while (!shop.getComponent().getClassName().equals(ShopActivity.class.getName())) {
            shop = shadowOf(app()).getNextStartedActivity();
        }
        ShopActivity browser = Robolectric.buildActivity(ShopActivity.class, shop).setup().get();
        // use_defaulturl, stored by HomeActivity, is read by the shop
        WebView web = browser.findViewById(R.id.shopWebView);
        assertEquals(AppStrings.shopUrl, shadowOf(web).getLastLoadedUrl());
        // Opening the shop hides its badge, and visiting More hides the More badge and stores
        // false for showing it.
        assertEquals(View.INVISIBLE, activity.shopBadge.getVisibility());
        click(R.id.moreTab);
        assertEquals(View.INVISIBLE, activity.moreBadge.getVisibility());
        assertTrue(!prefs().getBoolean(SettingsConstants.showMoreNewBadgeKey, true));
    }

    @Test
    public void backSendsTheAppHome() {
        activity = AppHost.start().get();
        // Releasing the back key on the home screen starts the launcher (ACTION_MAIN with
        // CATEGORY_HOME) instead of finishing the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(started(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
    }
}
