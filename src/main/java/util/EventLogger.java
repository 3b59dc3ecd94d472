package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elneria.endanxiety.fragments.AppStrings;
import com.elneria.endanxiety.fragments.SettingsConstants;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's helper: analytics events, window and status-bar layout, sharing, app and network
 * checks, labels and track names, and the flags kept in the "HomeActivity" preferences.
 */
public final class EventLogger {

    private EventLogger() {
    }

    /**
     * Must run before the remote config is used: its stand-in takes the Context from FirebaseApp.
     */
    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }

    public static void logEvent(Context context, String name) {
        // The event carries its name only, with an empty parameter bundle.
        FirebaseAnalytics.getInstance(context).logEvent(name, new Bundle());
    }

    /**
     * True when the comma separated list holds this app's id; blanks around an id are ignored.
     */
    public static boolean matchesCurrentApp(String commaList) {
        // A null list throws here. The match is exact and case-sensitive once blanks are trimmed.
        for (String id : commaList.split(",")) {
            if (id.trim().equals(AppStrings.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the layout run under the status bar; the top-bar views are then moved below it by
     * adjustForStatusBar.
     */
    public static void setupRootLayout(View root) {
        // LAYOUT_STABLE keeps the insets steady as the system bars show and hide.
        // LAYOUT_FULLSCREEN draws the content under the status bar.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Popup windows: a transparent status bar over a layout that runs under it.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        setupRootLayout(activity.getWindow().getDecorView());
    }

    /**
     * Moves a top-bar view below the status bar. A translation, so a second call on the same view
     * (the buttons are set up again after a purchase) does not move it further.
     */
    public static void adjustForStatusBar(View view) {
        // The status bar height is looked up by name in the platform's resources. An id of 0 means
        // it was not found, and the view is then left where it is.
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            // This sets the translation rather than adding to it, so repeated calls give the same
            // position.
            view.setTranslationY(view.getResources().getDimensionPixelSize(id));
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // With no flags this only checks that the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The hours picker value 1..8 as its label; any other value gives the plain hours label.
     */
    public static String formatHours(int hours) {
        // Any value outside 1 to 8 gets the general hours label, not a number.
        switch (hours) {
            case 1: return AppStrings.oneHourLabel;
            case 2: return AppStrings.twoHoursLabel;
            case 3: return AppStrings.threeHoursLabel;
            case 4: return AppStrings.fourHoursLabel;
            case 5: return AppStrings.fiveHoursLabel;
            case 6: return AppStrings.sixHoursLabel;
            case 7: return AppStrings.sevenHoursLabel;
            case 8: return AppStrings.eightHoursLabel;
            default: return AppStrings.hoursLabel;
        }
    }

    public static void shareOnWhatsApp(Context context) {
        share(context, "com.whatsapp", AppStrings.shareMessageLong);
    }

    public static void shareOnFacebook(Context context) {
        share(context, "com.facebook.katana", AppStrings.shareMessageLong);
    }

    public static void shareOnTwitter(Context context) {
        // The short message carries the @ handle meant for Twitter.
        share(context, "com.twitter.android", AppStrings.shareMessage);
    }

    private static void share(Context context, String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Sharing is limited to the one app. If it is not installed, startActivity throws and a
        // toast is shown instead.
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The asset file of a background sound title; null for "none" or a title it does not know.
     */
    public static String getTrackPath(String musicTitle) {
        // Titles are compared exactly, case included.
        if (AppStrings.whoEmbracesYou.equals(musicTitle)) {
            return SettingsConstants.pureEmbraceTrackFile;
        } else if (AppStrings.letGoLabel.equals(musicTitle)) {
            return SettingsConstants.lettingGoTrackFile;
        } else if (AppStrings.driftLabel.equals(musicTitle)) {
            return SettingsConstants.adriftTrackFile;
        } else if (AppStrings.floatLabel.equals(musicTitle)) {
            return SettingsConstants.floatingTrackFile;
        } else if (AppStrings.streamLabel.equals(musicTitle)) {
            return SettingsConstants.brookTrackFile;
        } else if (AppStrings.beachLabel.equals(musicTitle)) {
            return SettingsConstants.beachTrackFile;
        } else if (AppStrings.rainLabel.equals(musicTitle)) {
            return SettingsConstants.rainTrackFile;
        }
        return null;
    }

    /**
     * Stores true under the key in the "HomeActivity" preferences.
     */
    public static void setFlag(Context context, String key) {
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        context.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }

    /**
     * Once the shop's form was sent or declined (the flags setFlag stores), the shop opens its
     * alternate page.
     */
    public static boolean useAlternateShopUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
        // A flag that was never stored reads as false.
        return prefs.getBoolean(SettingsConstants.optInKey, false) || prefs.getBoolean(SettingsConstants.noThanksKey, false);
    }
}
