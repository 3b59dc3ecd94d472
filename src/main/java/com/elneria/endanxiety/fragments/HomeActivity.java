/*
 * Hosts four tab fragments in one container and swaps which one is visible on each tab tap. It
 * also binds to a playback service and hands that service the listen-tab controller once it
 * connects. onCreate seeds and migrates values in one private preferences file, counts the run,
 * and registers a receiver for purchase and restore broadcasts. It also schedules the badge
 * animations and a pro restore check five seconds out. A remote-config fetch copies server flags,
 * badge versions and nine link rows into the same preferences, which the badges, tabs and unlock
 * and rating popups read later. Purchase and restore results set the pro flag and call
 * refreshAfterPurchase to rebuild each fragment's buttons.
 */
package com.elneria.endanxiety.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.security.MessageDigest;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import util.EventLogger;

import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class HomeActivity extends FragmentActivity {

    /**
     * Created once in onCreate and reused on every settings tap; refreshAfterPurchase also reaches
     * through it to its settings fragment, which may still be null if the dialog was never shown.
     */
    public SettingsDialogFragment settingsDialog;

    /**
     * Fragment behind the listen tab: the default one left visible in onCreate, passed to the
     * playback service on connect, and asked to refresh after a purchase.
     */
    public ShopController shopController;

    /**
     * The file is opened through the getPreferences override below. Every method that writes uses
     * the single shared editor and calls apply, so puts from one method stay pending until that
     * method's apply.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageView listenTab;
    ImageView instructionsTab;
    ImageView interactTab;
    ImageView moreTab;
    ImageView settingsTab;
    /**
     * Found only when the show-shop flag was true during onCreate and null otherwise;
     * updateTabIcons uses that null to decide whether the shop or the instructions tab is on
     * screen.
     */
    ImageView shopTab;
    /**
     * Both badges are created only by the delayed animation methods, so they stay null until then
     * or when their flags are off; the hide methods check for null first.
     */
    ImageView moreBadge;
    ImageView shopBadge;

    /**
     * Created on the first restore request and reused after that.
     */
    BillingManager billingManager;

    /**
     * Loaded once in onCreate from asset fonts; package-visible so other code in the package can
     * read them.
     */
    Typeface typefaceLight;
    Typeface typefaceMedium;
    Typeface typefaceBold;
    Typeface typefaceRoman;
    Typeface typefaceLightCondensed;
    Typeface typefaceThin;
    private InstructionsFragment instructionsFragment;
    private InteractFragment interactFragment;
    private MoreFragment moreFragment;
    private FirebaseRemoteConfig remoteConfig;
    private ServicePlayer servicePlayer;
    private BroadcastReceiver iapReceiver;
    /**
     * The handler and runnable of the delayed unlock check are kept so onDestroy can remove the
     * pending post.
     */
    private Handler handler;
    private Runnable delayedRunnable;
    /**
     * A result with this request code and RESULT_OK runs performRestoreActions in
     * onActivityResult.
     */
    private final int restoreRequestCode = 123;
    /**
     * Stops a second unlock check from being scheduled while one is pending; it is cleared when
     * the check runs or is cancelled in onDestroy.
     */
    private boolean unlockCheckScheduled = false;

    /**
     * Runs only when both the show-shop flag and the shop new-badge flag are set. It floats a
     * "new" badge over the shop tab in an overlay layer and grows it from 10% to full size in 100
     * ms. It reads the tab's position and size, which are only meaningful once the tab has been
     * laid out; this method is reached through the five-second post in onCreate.
     */
    private void showShopBadgeAnimation() {
        if (!prefs.getBoolean(SettingsConstants.showShopKey, false)) {
            return;
        }
        if (!prefs.getBoolean(SettingsConstants.showShopNewBadgeKey, false)) {
            return;
        }
        int badge_height = getResources().getDimensionPixelSize(R.dimen.badge_height);
        int badge_width = getResources().getDimensionPixelSize(R.dimen.badge_width);
        ImageView tab = findViewById(R.id.shopTab);
        RelativeLayout rl = new RelativeLayout(this);
        Log.d("Test: Tab Height ", "" + tab.getHeight());
        Log.d("Test: Badge Height ", "" + badge_height);

        shopBadge = new ImageView(this);
        shopBadge.setImageResource(R.drawable.badge_new);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(badge_width, badge_height);
        // Centers the badge over the tab horizontally. For example, a tab at left 200 px and 100
        // px wide with a 40 px badge gives 200 + 50 - 20 = 230.
        int calculatedLeftMargin = tab.getLeft() + tab.getWidth() / 2 - lp.width/2;
        lp.leftMargin = calculatedLeftMargin;

        // With bottom gravity, this padding lifts the badge so its middle sits one tab height
        // above the overlay's bottom edge. A 120 px tab and a 30 px badge give padding 105, so the
        // badge spans 105 to 135 px.
        rl.setPadding(0, 0, 0, tab.getHeight() - badge_height / 2);
        rl.setGravity(Gravity.BOTTOM);
        rl.addView(shopBadge, lp);

        shopBadge.setScaleX(0.1f);
        shopBadge.setScaleY(0.1f);

        // Adds the overlay layer on top of the existing content view instead of changing the tab
        // layout itself.
        addContentView(rl, new WindowManager.LayoutParams(0, 0));

        // Animating Badge

        ObjectAnimator animX = ObjectAnimator.ofFloat(shopBadge, "scaleX", 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(shopBadge, "scaleY", 1f);
        animX.setDuration(100);
        animY.setDuration(100);
        AnimatorSet animSetXY = new AnimatorSet();
        // Plays both axes together so the badge scales evenly.
        animSetXY.play(animX).with(animY);
        animSetXY.start();
    }

    /**
     * Resets every tab to its unselected icon. Each tab click handler calls this first and then
     * sets its own selected icon. Any failure, such as a tab view not yet looked up, is only
     * printed.
     */
    private void updateTabIcons() {
        try {
            listenTab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_listen));
            settingsTab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_settings));
            interactTab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_interact));
            moreTab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_more));
            // Only one of the shop and instructions tabs is in use, and shopTab is non-null
            // exactly when the shop tab replaced the instructions tab in onCreate.
            if (shopTab != null)
                shopTab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_shop));
            else
                instructionsTab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_instructions));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Tries the app link for the page first. If no installed activity resolves it with
     * MATCH_DEFAULT_ONLY, it switches the same intent to the web page URL. Launch failures are
     * only printed.
     */
    public void openFacebookLike() {
        AppStrings.logWarning("facebook like button click");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = "fb://page/YOUR_PAGE_ID";
        intent.setData(Uri.parse(facebookUrl));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (activities.size() == 0) {
            intent.setData(Uri.parse("https://www.facebook.com/exampleapps"));
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate. From API 28 it uses signingInfo's
     * current signers; below that it uses the older signatures array. Flag 0 is Base64.DEFAULT,
     * which ends each string with a newline. Any exception, including a missing algorithm or
     * package, is swallowed.
     */
    private void logKeyHashes() {
        try {
            PackageInfo packageInfo;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // For Android 9 (API 28) and above
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                
                // Both null checks guard the loop; if either is null, nothing is logged on this
                // path.
                if (packageInfo.signingInfo != null && packageInfo.signingInfo.getApkContentsSigners() != null) {
                    Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
                    for (Signature signature : signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        String key = new String(Base64.encode(md.digest(), 0));
                        Log.d("KeyHash:", key);
                    }
                }
            } else {
                // For older Android versions
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                for (Signature signature : signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String key = new String(Base64.encode(md.digest(), 0));
                    AppStrings.logWarning(key);
                }
            }
        } catch (Exception e) {
            // Ignore any errors
        }
    }

    /**
     * Acts only while the badge is showing. It clears both the sale and new flags, so
     * showMoreBadgeAnimation skips the badge on later starts until a higher more_version in remote
     * config sets them again.
     */
    private void hideMoreBadge() {
        if (moreBadge == null || moreBadge.getVisibility() != View.VISIBLE) {
            return;
        }
        moreBadge.setVisibility(View.INVISIBLE);
        prefsEditor.putBoolean(SettingsConstants.showMoreSaleBadgeKey, false);
        prefsEditor.putBoolean(SettingsConstants.showMoreNewBadgeKey, false);
        prefsEditor.apply();
    }

    /**
     * Acts only while the badge is showing. It clears the shop new-badge flag, so the badge
     * returns only when a higher shop badge version arrives in remote config.
     */
    private void hideShopBadge() {
        if (shopBadge == null || shopBadge.getVisibility() != View.VISIBLE) {
            return;
        }
        shopBadge.setVisibility(View.INVISIBLE);
        prefsEditor.putBoolean(SettingsConstants.showShopNewBadgeKey, false);
        prefsEditor.apply();
    }

    /**
     * Each createFromAsset call throws if its font file is missing from assets; that would end
     * onCreate, which calls this before the tabs are set up.
     */
    private void loadTypefaces() {
        typefaceLight = Typeface.createFromAsset(getAssets(),  "HelveticaNeueLTStd-Lt.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(),  "HelveticaNeueLTStd-Md.otf");
        typefaceBold = Typeface.createFromAsset(getAssets(),  "HelveticaNeueLTStd-Bd.otf");
        typefaceRoman = Typeface.createFromAsset(getAssets(),  "HelveticaNeueLTStd-Roman.otf");
        typefaceLightCondensed = Typeface.createFromAsset(getAssets(),  "HelveticaNeueLTStd-LtCn.otf");
        typefaceThin = Typeface.createFromAsset(getAssets(),  "HelveticaNeueLTStd-Th.otf");
    }

    /**
     * Posted with a five-second delay from onCreate, so the tab views have been measured by the
     * time the badges are positioned.
     */
    private void showBadgeAnimations() {
        showMoreBadgeAnimation();
        showShopBadgeAnimation();
    }

    /**
     * Runs from the delayed post in onCreate. If the pro flag is still false, it asks billing to
     * restore an earlier purchase. It always clears the scheduled flag so a later onCreate can
     * schedule the check again.
     */
    private void showUnlockIfNotPaid() {
        // Not unlocked yet: ask billing to restore an earlier purchase
        if (!prefs.getBoolean(SettingsConstants.purchasedProKey, false)) {
            startBillingRestore();
        }
        unlockCheckScheduled = false;
    }


    /**
     * Shows the listen fragment and marks its tab as selected. If the fragment's overlay view is
     * currently visible, it also closes the overlay.
     */
    private void onListenClick(View screenView) {
        EventLogger.logEvent(HomeActivity.this, "screen_opened_listen");
        EventLogger.logEvent(HomeActivity.this, "tab_click_listen");
        updateTabIcons();
        showFragment(shopController);
        listenTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, R.drawable.tab_listen_selected));
        if (shopController.overlayView != null && shopController.overlayView.getVisibility() == View.VISIBLE) {
            shopController.showOverlay(false, 0);
        }
    }

    /**
     * The two events are logged on every tap, even while the tab is disabled. The dialog opens
     * only when the tab is enabled.
     */
    private void onSettingsClick(View screenView) {
        EventLogger.logEvent(HomeActivity.this, "screen_opened_settings");
        EventLogger.logEvent(HomeActivity.this, "tab_click_settings");
        if (settingsTab.isEnabled()) {
            // Disabling the tab for three seconds keeps rapid taps from showing the same dialog
            // instance again while it is still added.
            settingsTab.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(this::enableSettingsButton, 3000);

            settingsDialog.show(HomeActivity.this.getSupportFragmentManager(), "settingsbase");
        }
    }

    private void enableSettingsButton() {
        settingsTab.setEnabled(true);
    }

    /**
     * Opens the shop as its own activity, so no tab changes its selection or its fragment.
     */
    private void onShopClick(View screenView) {
        EventLogger.logEvent(HomeActivity.this, "screen_opened_shop");
        EventLogger.logEvent(HomeActivity.this, "tab_click_shop");
        openShop();
    }

    /**
     * The instructions tab also clears the shop badge flag through hideShopBadge.
     */
    private void onInstructionsClick(View screenView) {
        EventLogger.logEvent(HomeActivity.this, "screen_opened_instructions");
        EventLogger.logEvent(HomeActivity.this, "tab_click_instructions");
        updateTabIcons();
        showFragment(instructionsFragment);
        instructionsTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, R.drawable.tab_instructions_selected));
        hideShopBadge();
    }

    /**
     * Rebuilds the interact fragment's view on every tap, then shows it like the other tabs.
     */
    private void onInteractClick(View screenView) {
        EventLogger.logEvent(HomeActivity.this, "screen_opened_interact");
        EventLogger.logEvent(HomeActivity.this, "tab_click_interact");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //Detach your fragment here
        transaction.detach(interactFragment);
        // The fragment library runs a detach and attach of one transaction as nothing: two, run
        // now, rebuild the view
        transaction.commitNow();
        transaction = getSupportFragmentManager().beginTransaction();
        //Attach your fragment here
        transaction.attach(interactFragment);
        transaction.commitNow();

        // After the attach, the fragment is no longer detached, so showFragment only hides the
        // others and shows this one.
        updateTabIcons();
        showFragment(interactFragment);
        interactTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, R.drawable.tab_interact_selected));
    }

    /**
     * Showing the more tab clears its sale and new badge flags through hideMoreBadge.
     */
    private void onMoreClick(View screenView) {
        EventLogger.logEvent(HomeActivity.this, "screen_opened_more");
        EventLogger.logEvent(HomeActivity.this, "tab_click_more");
        updateTabIcons();
        showFragment(moreFragment);
        moreTab.setImageDrawable(ContextCompat.getDrawable(HomeActivity.this, R.drawable.tab_more_selected));
        hideMoreBadge();
    }

    /**
     * Runs when fetchAndActivate completes, whether the fetch succeeded or not. On failure, the
     * getters below return the last activated values or the XML defaults set in setupRemoteConfig.
     * Every value is copied into preferences so other screens can read it there.
     */
    private void onRemoteConfigFetched(Task<Boolean> task) {
        if (task.isSuccessful()) {
            boolean updated = task.getResult();
            Log.d("Config1", "Config params updated: " + updated);
        } else {
            Log.d("Config1", "Fetch failed");
        }
        prefsEditor.putBoolean(SettingsConstants.showInstructionLinkKey, remoteConfig.getBoolean("instructionlink_show"));
        // Remote Config numbers are longs; they are narrowed to int because these preference keys
        // hold ints.
        prefsEditor.putInt(SettingsConstants.askInAppReviewAfterKey, (int) remoteConfig.getLong("ask_inapp_review_after"));
        prefsEditor.putBoolean(SettingsConstants.inAppReviewEnableKey, remoteConfig.getBoolean("inapp_review_enable"));
        prefsEditor.putBoolean(SettingsConstants.showColoredIconsKey, remoteConfig.getBoolean("sharestrip_showcoloredicons"));

        prefsEditor.putInt(SettingsConstants.showSharingStripEveryKey, (int) remoteConfig.getLong("sharestrip_showevery"));
        prefsEditor.putBoolean(SettingsConstants.toShowShareSwitchKey, remoteConfig.getBoolean("showshareswitch"));
        prefsEditor.putInt(SettingsConstants.showSharingStarAfterKey, (int) remoteConfig.getLong("shareheart_showafter"));
        prefsEditor.putBoolean(SettingsConstants.unlockShowOnStartupKey, remoteConfig.getBoolean("unlock_showonstartup"));

        // Show rating popup from config
        prefsEditor.putBoolean(SettingsConstants.ratingPopupEnableKey, remoteConfig.getBoolean("rating_popup_enable"));
        prefsEditor.putString(SettingsConstants.ratingPopupShowOnKey, remoteConfig.getString("rating_popup_show_on"));

        // Show facebook, twitter and whatsapp buttons on sharing strip
        prefsEditor.putBoolean(SettingsConstants.enableFbKey, remoteConfig.getBoolean("enable_fb"));
        prefsEditor.putBoolean(SettingsConstants.enableTwitterKey, remoteConfig.getBoolean("enable_twitter"));
        prefsEditor.putBoolean(SettingsConstants.enableWhatsappKey, remoteConfig.getBoolean("enable_whatsapp"));

        prefsEditor.putBoolean(SettingsConstants.showShopKey, remoteConfig.getBoolean("show_shop"));
        prefsEditor.putString(SettingsConstants.moreShowReviewUrlInKey, remoteConfig.getString("more_show_review_url_in"));

        // Show badge when new more version available
        int moreVersion = (int) remoteConfig.getLong("more_version");
        prefsEditor.putInt(SettingsConstants.moreVersionKey, moreVersion);
        if (moreVersion > prefs.getInt(SettingsConstants.lastMoreVersionKey, 0)) {
            prefsEditor.putInt(SettingsConstants.lastMoreVersionKey, moreVersion);
            prefsEditor.putBoolean(SettingsConstants.showMoreNewBadgeKey, remoteConfig.getBoolean("more_shownewbadge"));
            prefsEditor.putBoolean(SettingsConstants.showMoreSaleBadgeKey, remoteConfig.getBoolean("more_showsalebadge"));

            // When the exclude list matches this app, both badges are forced off even for a new
            // version.
            if (EventLogger.matchesCurrentApp(remoteConfig.getString("more_excludebadges"))) {
                prefsEditor.putBoolean(SettingsConstants.showMoreNewBadgeKey, false);
                prefsEditor.putBoolean(SettingsConstants.showMoreSaleBadgeKey, false);
            }
        }
        // discount config.
        prefsEditor.putString(SettingsConstants.discountShowOnKey, remoteConfig.getString("discount_show_on"));
        // The exclude list wins over discount_enable: a matching app always gets the discount
        // popup turned off.
        if (EventLogger.matchesCurrentApp(remoteConfig.getString("discount_exclude_ids"))) {
            prefsEditor.putBoolean(SettingsConstants.discountPopupEnableKey, false);
        } else {
            prefsEditor.putBoolean(SettingsConstants.discountPopupEnableKey, remoteConfig.getBoolean("discount_enable"));
        }

        // When the share switch is not offered, the strip is forced on so a user cannot be left
        // with it switched off.
        if (!remoteConfig.getBoolean("showshareswitch")) {
            prefsEditor.putBoolean(SettingsConstants.shareStripEnabledKey, true);
        }
        // interact tab value
        try {
            // Each of nine rows is a JSON string copied into five keys per row. A bad or missing
            // field makes the JSON calls throw, which jumps to the catch. That skips the remaining
            // rows and the shop settings, but keeps values already put in the editor.
            for (int i = 1; i <= 9; i++) {
                String rowJson = remoteConfig.getString("interact_row" + i);
                JSONObject row = new JSONObject(rowJson);

                prefsEditor.putString("interactlink" + i + "_appids", row.getString("appids"));
                prefsEditor.putBoolean("interactlink" + i + "_showbadge", row.getBoolean("showbadge"));
                prefsEditor.putInt("interactlink" + i + "_badgeversion", row.getInt("badgeversion"));
                prefsEditor.putString("interactlink" + i + "_text", row.getString("text"));
                prefsEditor.putString("interactlink" + i + "_url", row.getString("url"));
            }
            // shop value
            String shopJson = remoteConfig.getString("shop_settings_" + AppStrings.anxietyKey);
            JSONObject shopSettings = new JSONObject(shopJson);

            prefsEditor.putBoolean(SettingsConstants.shopUrlOverrideKey, shopSettings.getBoolean("use_defaulturl"));
            int shopVersion = shopSettings.getInt("badgeversion");
            // Same version rule as the more badge: a larger badgeversion is stored and the
            // showbadge value is copied, and an equal or smaller one leaves both untouched.
            if (shopVersion > prefs.getInt(SettingsConstants.lastShopVersionKey, 0)) {
                // show badge
                prefsEditor.putInt(SettingsConstants.lastShopVersionKey, shopVersion);
                prefsEditor.putBoolean(SettingsConstants.showShopNewBadgeKey, shopSettings.getBoolean("showbadge"));

                if (EventLogger.matchesCurrentApp(remoteConfig.getString("shop_excludebadges"))) {
                    prefsEditor.putBoolean(SettingsConstants.showShopNewBadgeKey, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A single apply writes everything above, including values put before any JSON failure.
        prefsEditor.apply();
    }

    /**
     * Hides all four tab fragments and shows the target in one transaction, so only one is visible
     * after it runs. A detached target is added to the container first. commitAllowingStateLoss
     * lets this commit even after state is saved, in which case the change can be lost if the
     * activity is recreated.
     */
    private void showFragment(Fragment fragmentToShow) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(shopController);
        transaction.hide(instructionsFragment);
        transaction.hide(interactFragment);
        transaction.hide(moreFragment);
        if (fragmentToShow.isDetached()) {
            transaction.add(R.id.fragmentContainer, fragmentToShow);
        }
        transaction.show(fragmentToShow);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs when either the sale or new flag is set; sale takes priority over new when both are
     * true. Positioning and animation follow the same steps as showShopBadgeAnimation, but over
     * the more tab.
     */
    private void showMoreBadgeAnimation() {
        if (!prefs.getBoolean(SettingsConstants.showMoreSaleBadgeKey, false) && !prefs.getBoolean(SettingsConstants.showMoreNewBadgeKey, false)) {
            return;
        }
        int badge_height = getResources().getDimensionPixelSize(R.dimen.badge_height);
        int badge_width = getResources().getDimensionPixelSize(R.dimen.badge_width);
        ImageView tab = findViewById(R.id.moreTab);
        RelativeLayout rl = new RelativeLayout(this);
        Log.d("Test: Tab Height ", "" + tab.getHeight());
        Log.d("Test: Badge Height ", "" + badge_height);

        moreBadge = new ImageView(this);
        if (prefs.getBoolean(SettingsConstants.showMoreSaleBadgeKey, false)) {
            moreBadge.setImageResource(R.drawable.badge_sale);
        } else {
            moreBadge.setImageResource(R.drawable.badge_new);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(badge_width, badge_height);
        int calculatedLeftMargin = tab.getLeft() + tab.getWidth() / 2 - lp.width/2;
        lp.leftMargin = calculatedLeftMargin;

        rl.setPadding(0, 0, 0, tab.getHeight() - badge_height / 2);
        rl.setGravity(Gravity.BOTTOM);
        rl.addView(moreBadge, lp);

        moreBadge.setScaleX(0.1f);
        moreBadge.setScaleY(0.1f);

        addContentView(rl, new WindowManager.LayoutParams(0, 0));

        ObjectAnimator animX = ObjectAnimator.ofFloat(moreBadge, "scaleX", 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(moreBadge, "scaleY", 1f);
        animX.setDuration(100);
        animY.setDuration(100);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(animX).with(animY);
        animSetXY.start();
    }

    /**
     * Opens the review popup with the popup enter and exit animations and logs the event.
     */
    public void openReview() {
        Intent viewIntent = new Intent(this, ReviewActivity.class);
        startActivity(viewIntent);
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
        EventLogger.logEvent(HomeActivity.this, "screen_opened_review_poup");
    }

    /**
     * Opens the share popup with the popup enter and exit animations and logs the event.
     */
    public void openShare() {
        Intent viewIntent = new Intent(this, ShareActivity.class);
        startActivity(viewIntent);
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
        EventLogger.logEvent(HomeActivity.this, "screen_opened_share_popup");
    }

    /**
     * Clears the shop badge flag before opening, so the badge does not return on the next start.
     */
    public void openShop() {
        hideShopBadge();
        Intent viewIntent = new Intent(this, ShopActivity.class);
        this.startActivity(viewIntent);
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
    }

    /**
     * Any failure to launch the support URL, such as no app that can view it, shows the error
     * toast instead.
     */
    public void openSupportPage() {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppStrings.supportUrl));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the unlock popup and decides through UnlockActivity.discountActive whether it shows
     * the discount. The discount needs the popup enabled, a non-null show-on list, a run count
     * above 0, the current run count in the list, and no deal already shown in this run. For
     * example, list "3,7,12" with run 7 shows the deal and stores 7, and a second open in run 7
     * shows the regular popup.
     */
    public void openUnlock() {
        String dealshowingon = prefs.getString(SettingsConstants.discountShowOnKey, null);
        int runcount = prefs.getInt(SettingsConstants.sessionCountKey, 0);
        // by default in beginning set the value to 0, so it will test exclude condition and it will pass;
        int dealLastShownAt = prefs.getInt("dealLastShownAt", 0);
        boolean to_show_deal = prefs.getBoolean(SettingsConstants.discountPopupEnableKey, false);
        // check that we will show discount based on remote config string
        if (to_show_deal && dealshowingon != null && runcount > 0) {
            // Items are parsed as they are. One that does not parse, such as " 7" with a space,
            // throws and turns the deal off, unless an earlier item already matched and ended the
            // loop.
            String[] items = dealshowingon.split(",");
            to_show_deal = false;
            try {
                for (String item : items) {
                    if (Integer.parseInt(item) == runcount) {
                        to_show_deal = true;
                        break;
                    } else {
                        to_show_deal = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                to_show_deal = false;
            }
        } else {
            to_show_deal = false;
        }

        // discount deal shouldn't be shown if deal is shown in same startup count
        if (dealLastShownAt != 0 && dealLastShownAt == runcount) {
            to_show_deal = false;
        }
        if (to_show_deal) {
            EventLogger.logEvent(HomeActivity.this, "screen_opened_deal_unlock_popup");
            // Set before the activity starts, so UnlockActivity can read the choice when it opens.
            UnlockActivity.discountActive = true;

            prefsEditor.putInt("dealLastShownAt", runcount);
            prefsEditor.apply();
        } else {
            EventLogger.logEvent(HomeActivity.this, "screen_opened_unlock_popup");
            UnlockActivity.discountActive = false;
        }

        Intent viewIntent = new Intent(this, UnlockActivity.class);
        startActivity(viewIntent);
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
    }

    /**
     * Rebuilds the purchase-dependent buttons of all four tab fragments, then the settings screen
     * and the listen tab. It needs each fragment to have a view: requireNonNull throws if any
     * getView is null, which is why this is reached only after a purchase or restore.
     */
    public void refreshAfterPurchase() {
        // update ui to refresh elements 
        // refresh shop fragment
        shopController.setupButtons(Objects.requireNonNull(shopController.getView()));

        // refresh more fragment
        moreFragment.setupButtons(Objects.requireNonNull(moreFragment.getView()));

        // refresh interact fragment
        interactFragment.bindUnlockButtons(Objects.requireNonNull(interactFragment.getView()));

        // refresh instruction fragment
        instructionsFragment.setupButtons(Objects.requireNonNull(instructionsFragment.getView()));
        // Settings Dialog fragment update
        if (settingsDialog != null && settingsDialog.settingsFragment != null) {
            settingsDialog.settingsFragment.onUserPurchased();
        }
        // shop listen Tab
        shopController.refreshListenTab();
    }

    /**
     * Null until the service connects after bindService in onStart.
     */
    public ServicePlayer getServicePlayer() {
        return servicePlayer;
    }

    /**
     * Bound in onStart and unbound in onDestroy. The binder is cast to the service's local binder,
     * which works only for a service in this process. Once connected, it links the listen
     * controller and the service both ways and drops any foreground notification because the
     * activity is visible.
     */
    final private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServicePlayer.LocalBinder binder = (ServicePlayer.LocalBinder) service;
            servicePlayer = binder.getService();

            shopController.onPlayerConnected();
            servicePlayer.setShopController(shopController);

            servicePlayer.stopForegroundNotification();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Handles two request codes. For a purchase, it reads the purchase JSON extra and accepts only
     * the regular or deal product id, compared without case. For a restore, it runs the full
     * restore only when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IAP1", "onActivityResult(): Request Code: " + requestCode + " | Result Code: " + resultCode);
        
        if (requestCode == SettingsConstants.purchaseRequestCode) {  
            if (resultCode == RESULT_OK) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                Log.d("IAP1", "Purchase data received: " + (purchaseData != null ? "present" : "null"));

                try {
                    JSONObject jsonResponse;
                    jsonResponse = new JSONObject(purchaseData);
                    String productID = jsonResponse.getString("productId");
                    Log.d("IAP1", "Product ID from purchase: " + productID);

                    // Any other product id only logs, so the pro flag stays unchanged.
                    if (productID.equalsIgnoreCase(AppStrings.iapPackageName) || productID.equalsIgnoreCase(AppStrings.dealPackageName)) {
                        Log.d("IAP1", "Valid product ID confirmed, setting PAID_IAP to true");

                        prefsEditor.putBoolean(SettingsConstants.purchasedProKey, true);
                        prefsEditor.apply();

                        Toast.makeText(this, AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
                        // Turns instructions off only when the apply-instructions flag is false.
                        if (!prefs.getBoolean(SettingsConstants.applyInstructionsKey, false)) {
                            shopController.applyInstructionsOff();
                        }
                        refreshAfterPurchase();

                        AppStrings.logWarning("iap_success");

                        EventLogger.logEvent(HomeActivity.this, "iap_purchased");
                        // Besides the common purchased event, it logs a separate event for the
                        // regular or discounted product.
                        if (productID.equalsIgnoreCase(AppStrings.iapPackageName)) {
                            EventLogger.logEvent(HomeActivity.this, "iap_regular_purchased");
                        } else {
                            EventLogger.logEvent(HomeActivity.this, "iap_discount_purchased");
                        }
                    } else {
                        Log.d("IAP1", "Invalid product ID, not our IAP: " + productID);
                    }
                } catch (JSONException e) {
                    Log.e("IAP1", "Error parsing purchase data", e);
                    e.printStackTrace();
                }
            } else {
                Log.d("IAP1", "Purchase result not OK: " + resultCode);
            }
            // check for restore IAP request from Unlock Pro Feature
        } else if (requestCode == restoreRequestCode && resultCode == RESULT_OK) {
            Log.d("IAP1", "Restore IAP triggered from UnlockActivity");
            performRestoreActions();
        }
    }

    /**
     * Instead of finishing, it sends the user to the home screen, so the activity and its bound
     * player stay alive in the background.
     */
    @Override
    public void onBackPressed() {
        AppStrings.logWarning("Send app to background via Back button");
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    // The other screens and App.getHomePreferences read this file as "HomeActivity"; the default
    // name would be the full class name, the class lying outside the app's package
    @Override
    public SharedPreferences getPreferences(int mode) {
        return getSharedPreferences("HomeActivity", mode);
    }

    /**
     * Preferences come first because nearly every later step reads or writes them. setContentView
     * must precede every findViewById, and the fragments must be added before
     * listenTab.performClick shows one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getPreferences(Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        setContentView(R.layout.activity_main);
        EventLogger.setupRootLayout(findViewById(R.id.rootLayout));

        // Firebase Analytics setup
        FirebaseAnalytics.getInstance(this);
        EventLogger.initialize(this);

        // Log KeyHashes on onCreate
        logKeyHashes();

        loadTypefaces();

        // Reading a key with its default and writing it back stores the default on first run, so
        // later readers get the same value even without their own default.
        boolean instructionsOn = prefs.getBoolean(SettingsConstants.instructionsOnKey, true);
        AppStrings.logWarning("instructions On == " + instructionsOn);
        prefsEditor.putBoolean(SettingsConstants.instructionsOnKey, instructionsOn);

        boolean awakenOn = prefs.getBoolean(SettingsConstants.awakenOnKey, true);
        AppStrings.logWarning("awaken end == " + awakenOn);
        prefsEditor.putBoolean(SettingsConstants.awakenOnKey, awakenOn);

        // get saved background sound & key from preferences
        String savedbackgroundSound = prefs.getString(SettingsConstants.backgroundMusicKey, AppStrings.whoEmbracesYou);
        AppStrings.logWarning("background sound == " + savedbackgroundSound);

        prefsEditor.putString(SettingsConstants.backgroundMusicKey, savedbackgroundSound);

        boolean hypnoticenabled = prefs.getBoolean(SettingsConstants.hypnoticEnabledKey, false);
        AppStrings.logWarning("hypnotic enabled == " + hypnoticenabled);
        prefsEditor.putBoolean(SettingsConstants.hypnoticEnabledKey, hypnoticenabled);

        // Runs only on the very first launch, marked by the absence of justInstalled. Its awaken
        // put comes after the earlier one, and the later put on the same key wins when apply runs.
        if (prefs.getInt("justInstalled", -1) == -1) {
            prefsEditor.putInt("justInstalled", 1);
            prefsEditor.putInt(SettingsConstants.showSharingStarAfterKey, 4);
            prefsEditor.putInt(SettingsConstants.showSharingStripEveryKey, 2);
            if (AppStrings.counter == 0) {
                prefsEditor.putBoolean(SettingsConstants.awakenOnKey, false);
            }
        }
        // One-time seeding of flags so screens have sensible values before any remote-config fetch
        // has completed.
        if (!prefs.getBoolean("b4firebaseconfig1", false)) {
            prefsEditor.putBoolean("b4firebaseconfig1", true);
            prefsEditor.putBoolean(SettingsConstants.showInstructionLinkKey, true);
            prefsEditor.putBoolean(SettingsConstants.inAppReviewEnableKey, true);
            prefsEditor.putBoolean(SettingsConstants.toShowShareSwitchKey, false);
            prefsEditor.putBoolean(SettingsConstants.showColoredIconsKey, true);
            prefsEditor.putBoolean(SettingsConstants.unlockShowOnStartupKey, true);
            prefsEditor.putBoolean(SettingsConstants.showMoreNewBadgeKey, true);
            prefsEditor.putBoolean(SettingsConstants.showMoreSaleBadgeKey, false);
            prefsEditor.putBoolean(SettingsConstants.shopUrlOverrideKey, false);
            prefsEditor.putBoolean(SettingsConstants.showShopNewBadgeKey, false);
            prefsEditor.putBoolean(SettingsConstants.discountPopupEnableKey, false);
            prefsEditor.putBoolean(SettingsConstants.shareStripEnabledKey, true);
            for (int i = 1; i <= 9; i++) {
                prefsEditor.putBoolean("interactlink" + i + "_showbadge", false);
            }
        }
        // Each start counts as one run (read by openUnlock, the rating popup and the star buttons)
        prefsEditor.putInt(SettingsConstants.sessionCountKey, prefs.getInt(SettingsConstants.sessionCountKey, 0) + 1);
        // apply updates the in-memory preferences at once, so the later reads in this method and
        // in showRatingPopupIfDue already see the incremented run count.
        prefsEditor.apply();

        // Handles the four purchase and restore actions, but returns at once once the pro flag is
        // true, including for the "no restore" action.
        iapReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean hasIAP = prefs.getBoolean(SettingsConstants.purchasedProKey, false);
                Log.d("IAP1", "Broadcast received: " + intent.getAction() + " | Current IAP Status: " + hasIAP);
                
                // If user already has IAP, ignore all broadcasts
                if (hasIAP) {
                    Log.d("IAP1", "User already has IAP, ignoring broadcast: " + intent.getAction());
                    return;
                }
                
                // A successful purchase sets the pro flag, may turn instructions off, shows a
                // toast and refreshes all fragments.
                if ("b_purchase_iap_success".equals(intent.getAction())) {
                    Log.d("IAP1", "b_purchase_iap_success received - setting PAID_IAP to true");
                    prefsEditor.putBoolean(SettingsConstants.purchasedProKey, true);
                    prefsEditor.apply();
                    Toast.makeText(HomeActivity.this, AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
                    if (!prefs.getBoolean(SettingsConstants.applyInstructionsKey, false)) {
                        shopController.applyInstructionsOff();
                    }
                    // update ui to refresh elements
                    refreshAfterPurchase();
                    AppStrings.logWarning("iap_success");
                    EventLogger.logEvent(HomeActivity.this, "iap_purchased");
                } else if ("b_restore_iap".equals(intent.getAction())) {
                    Log.d("IAP1", "b_restore_iap received - valid purchase found, restoring IAP");
                    EventLogger.logEvent(HomeActivity.this, "iap_restored");
                    if (!prefs.getBoolean(SettingsConstants.purchasedProKey, false)) {
                        Log.d("IAP1", "Performing restore actions");
                        performRestoreActions();
                    } else {
                        Log.d("IAP1", "PAID_IAP already true, skipping restore");
                    }
                } else if ("b_restore_already_owned_iap".equals(intent.getAction())) {
                    // Handle the "already owned" response from Play Store popup
                    Log.d("IAP1", "b_restore_already_owned_iap received - item already owned, restoring IAP");
                    EventLogger.logEvent(HomeActivity.this, "already_owned_iap_restored");
                    if (!prefs.getBoolean(SettingsConstants.purchasedProKey, false)) {
                        Log.d("IAP1", "Performing restore actions for already owned item");
                        performRestoreActions();
                    } else {
                        Log.d("IAP1", "PAID_IAP already true, skipping restore");
                    }
                } else if ("b_no_restore_iap".equals(intent.getAction())) {
                    Log.d("IAP1", "b_no_restore_iap received - no valid purchases found");
                    // The toast flag is read and then reset, so at most one "not purchased" toast
                    // appears per request that set it.
                    boolean showRestoreToast = prefs.getBoolean("showRestoreToast", false);
                    // Reset the flag
                    prefsEditor.putBoolean("showRestoreToast", false);
                    prefsEditor.apply();
                    if (showRestoreToast) {
                        Log.d("IAP1", "Showing 'no restore' toast to user");
                        Toast.makeText(HomeActivity.this, AppStrings.notPurchasedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // From API 33, the receiver is registered as not exported, so broadcasts from other apps
        // do not reach it. Each of the four actions is registered separately on the same receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(iapReceiver, new IntentFilter("b_restore_iap"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(iapReceiver, new IntentFilter("b_restore_already_owned_iap"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(iapReceiver, new IntentFilter("b_no_restore_iap"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(iapReceiver, new IntentFilter("b_purchase_iap_success"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(iapReceiver, new IntentFilter("b_restore_iap"));
            registerReceiver(iapReceiver, new IntentFilter("b_restore_already_owned_iap"));
            registerReceiver(iapReceiver, new IntentFilter("b_no_restore_iap"));
            registerReceiver(iapReceiver, new IntentFilter("b_purchase_iap_success"));
        }

        // New fragment instances are created on every onCreate.
        shopController = new ShopController();
        settingsDialog = new SettingsDialogFragment();
        instructionsFragment = new InstructionsFragment();
        interactFragment = new InteractFragment();
        moreFragment = new MoreFragment();

        // All four fragments are added and three are hidden, leaving the listen controller
        // visible. commit is asynchronous, so the fragments get their views only after this
        // transaction runs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Add the fragments to the transaction
        transaction.add(R.id.fragmentContainer, shopController);
        transaction.add(R.id.fragmentContainer, instructionsFragment);
        transaction.add(R.id.fragmentContainer, interactFragment);
        transaction.add(R.id.fragmentContainer, moreFragment);
        // Hide all fragments except the listen one
        transaction.hide(instructionsFragment);
        transaction.hide(interactFragment);
        transaction.hide(moreFragment);
        // Commit the transaction
        transaction.commit();

        // Remote Config Setup
        setupRemoteConfig();

        // The badges depend on measured tab positions, so they wait five seconds.
        new Handler(Looper.getMainLooper()).postDelayed(this::showBadgeAnimations, 5000);

        // Schedule the unlock check with a 5 second delay
        if (!prefs.getBoolean(SettingsConstants.purchasedProKey, false) && !unlockCheckScheduled) {
            handler = new Handler(Looper.getMainLooper());
            delayedRunnable = this::showUnlockIfNotPaid;
            handler.postDelayed(delayedRunnable, 5000); // 5 seconds delay
            unlockCheckScheduled = true;
        }

        // After the view has been created and layout inflated
        listenTab = findViewById(R.id.listenTab);
        listenTab.setOnClickListener(this::onListenClick);

        settingsTab = findViewById(R.id.settingsTab);
        settingsTab.setOnClickListener(this::onSettingsClick);

        // The shop tab replaces the instructions tab when the stored flag is set. That flag comes
        // from the previous remote-config apply, since this run's fetch completes later.
        if (prefs.getBoolean(SettingsConstants.showShopKey, false)) {
            shopTab = findViewById(R.id.shopTab);
            instructionsTab = findViewById(R.id.instructionsTab);

            shopTab.setVisibility(View.VISIBLE);
            instructionsTab.setVisibility(View.GONE);

            shopTab.setOnClickListener(this::onShopClick);
        } else {
            instructionsTab = findViewById(R.id.instructionsTab);
            instructionsTab.setOnClickListener(this::onInstructionsClick);
        }

        interactTab = findViewById(R.id.interactTab);
        interactTab.setOnClickListener(this::onInteractClick);

        moreTab = findViewById(R.id.moreTab);
        moreTab.setOnClickListener(this::onMoreClick);

        updateTabIcons();

        // One-time migration of the background delay. For example, a stored 60 becomes 300 with
        // the five-minute label, and 7200 becomes -1 with the hours label and picker value 2.
        // Other values stay unchanged, but the marker is still written.
        if (prefs.getInt("resetDelayEnding", -1) == -1) {
            prefsEditor.putInt("resetDelayEnding", 1);
            int delaySeconds = prefs.getInt(SettingsConstants.backgroundDelayKey, 0);
            if (delaySeconds == 60) { // The user wanted 1 minutes
                prefsEditor.putInt(SettingsConstants.backgroundDelayKey, 300); // We default to 5 minutes rather than chunky 1 minute
                prefsEditor.putString(SettingsConstants.backgroundDelayNameKey, AppStrings.fiveMinutesLabel);
            } else if (delaySeconds >= 3600) { // The user wanted some number of hours
                prefsEditor.putInt(SettingsConstants.backgroundDelayKey, -1);
                prefsEditor.putString(SettingsConstants.backgroundDelayNameKey, AppStrings.hoursLabel);
                prefsEditor.putInt(SettingsConstants.backgroundDelayPickerKey, delaySeconds / 3600);
            }
            prefsEditor.apply();
        }

        // Switch a free user off the B induction track back to the A track
        if (AppStrings.counter == 1 && !prefs.getBoolean(SettingsConstants.purchasedProKey, false)) {
            String inductionTrack = prefs.getString(SettingsConstants.inductionValueKey, "");
            if (inductionTrack.equals(SettingsConstants.inductionBTrackFile)) {
                Log.d("IAP1", "Fixed Induction Sound");
                prefsEditor.putString(SettingsConstants.inductionMusicKey, AppStrings.muscleRelaxLabel);
                prefsEditor.putString(SettingsConstants.inductionValueKey, SettingsConstants.inductionATrackFile);
                prefsEditor.apply();
            }
        }
        
        // Runs onListenClick, which selects the listen icon and shows the listen controller after
        // the transaction that added it.
        listenTab.performClick();
        EventLogger.logEvent(HomeActivity.this, "screen_opened_listen");
        showRatingPopupIfDue();
    }

    // The rating popup shows on the runs listed in rating_popup_show_on, until the user has rated
    // or said no
    private void showRatingPopupIfDue() {
        // For example, show-on "2,5" with run count 5 opens the rate popup. A disabled popup, a
        // null list, or an earlier rating or "no" answer returns first. An item that fails to
        // parse ends the loop through the catch.
        String showOn = prefs.getString(SettingsConstants.ratingPopupShowOnKey, null);
        int runcount = prefs.getInt(SettingsConstants.sessionCountKey, 0);
        if (!prefs.getBoolean(SettingsConstants.ratingPopupEnableKey, false) || showOn == null
                || prefs.getBoolean("ratingdone", false) || prefs.getBoolean(SettingsConstants.enjoyAppNoKey, false)) {
            return;
        }
        try {
            for (String item : showOn.split(",")) {
                if (Integer.parseInt(item) == runcount) {
                    startActivity(new Intent(this, RateActivity.class));
                    overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the pending unlock check and clears the scheduled flag. It then cancels the player
     * notification by its id and unbinds the service before the base class runs. Any exception is
     * only printed.
     */
    @Override
    protected void onDestroy() {
        AppStrings.logWarning("activity destroy");
        try {
            // Cancel the delayed unlock check if it's scheduled
            if (handler != null && delayedRunnable != null) {
                handler.removeCallbacks(delayedRunnable);
                delayedRunnable = null;
                unlockCheckScheduled = false;
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(SettingsConstants.notificationId);
            unbindService(serviceConnection);

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs volume key presses. Returning false marks them as not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AppStrings.logWarning("user increased volume");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AppStrings.logWarning("user decreased volume");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Back is caught on key up, routed to onBackPressed and consumed, so the activity is not
     * finished.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stores the newest intent so later getIntent calls return it instead of the one that first
     * started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * When the activity leaves the foreground, it asks the connected player to start a foreground
     * notification if playback is running.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppStrings.logWarning("pausing activity.. app going in background");
        if (getServicePlayer() != null) {
            Log.d("NOTIF1", "Start Notif");
            getServicePlayer().startForegroundIfPlaying();
        }
    }

    /**
     * When the activity returns, the foreground notification is removed; nothing happens if the
     * service is not yet connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppStrings.logWarning("activity resume..app coming to front");
        if (getServicePlayer() != null) {
            getServicePlayer().stopForegroundNotification();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected then fills in
     * servicePlayer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.w("+++", "" + getLocalClassName());
        bindService(new Intent(this, ServicePlayer.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppStrings.logWarning("on stop activity");
    }

    /**
     * Converts the HTML share text to plain text and builds a mailto URI with no recipient and an
     * encoded subject and body, so a space becomes %20. ACTION_SENDTO with that URI limits the
     * chooser to email apps; if none can handle it, the error toast is shown.
     */
    public void shareByEmail() {
        String body = "";
        AppStrings.logWarning("sharing email");
        body = Html.fromHtml(AppStrings.shareMessageHtml, Html.FROM_HTML_MODE_LEGACY).toString();
        String uriText = "mailto:" + "?subject=" + Uri.encode(AppStrings.tryAppMessage) + "&body=" + Uri.encode(body);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        try {
            startActivity(Intent.createChooser(intent, AppStrings.shareEmailThirdLabel));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the restore paths: it sets the pro flag, turns instructions off unless already
     * applied, refreshes every fragment and shows the toast. It does not check the current flag;
     * callers decide whether to run it.
     */
    public void performRestoreActions() {
        Log.d("IAP1", "performRestoreActions() - Starting restoration process");
        Log.d("IAP1", "PAID_IAP before restoration: " + prefs.getBoolean(SettingsConstants.purchasedProKey, false));
        
        prefsEditor.putBoolean(SettingsConstants.purchasedProKey, true);
        prefsEditor.apply();
        Log.d("IAP1", "PAID_IAP set to true");

        if (!prefs.getBoolean(SettingsConstants.applyInstructionsKey, false)) {
            Log.d("IAP1", "Applying instructions off");
            shopController.applyInstructionsOff();
        } else {
            Log.d("IAP1", "Instructions already disabled");
        }
        
        Log.d("IAP1", "Updating purchase status across fragments");
        refreshAfterPurchase();

        Toast.makeText(this, AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
        Log.d("IAP1", "Restoration complete - PAID_IAP now: " + prefs.getBoolean(SettingsConstants.purchasedProKey, false));
    }

    // Starts the billing restore process
    public void startBillingRestore() {
        if (billingManager == null) {
            billingManager = new BillingManager(this);
        }
        billingManager.restoreIap();
    }

    // Remote Config
    void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 1)// minimum fetch interval in seconds
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config values
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, this::onRemoteConfigFetched);
    }


}
