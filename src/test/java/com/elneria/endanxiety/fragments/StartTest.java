/*
 * Robolectric tests of what HomeActivity does on start and on teardown: which page is shown, how a
 * stored end delay is rewritten into the current units, and that the player service binding is
 * released. Tests preset the private "HomeActivity" preferences before AppHost.start and read them
 * back afterwards.
 */
package com.elneria.endanxiety.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsTheListenTab() {
        HomeActivity activity = AppHost.start().get();
        // Runs 6000 ms so that the startup work finishes before the visible fragments are checked.
        AppHost.runFor(6000);

        assertTrue(activity.shopController.isVisible());
        // Only the listen page is visible, and every other fragment is hidden.
        assertFalse(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f != activity.shopController && f.isVisible()));
        assertTrue(activity.getServicePlayer() != null);
    }

    @Test
    public void startMovesOneMinuteDelayToFive() {
        // A stored delay of 60 seconds.
        prefs().edit().putInt(SettingsConstants.backgroundDelayKey, 60).commit();
        AppHost.start();

        // Start rewrites 60 seconds as 300 seconds and stores the matching five-minute name.
        assertEquals(300, prefs().getInt(SettingsConstants.backgroundDelayKey, 0));
        assertEquals(AppStrings.fiveMinutesLabel, prefs().getString(SettingsConstants.backgroundDelayNameKey, null));
    }

    @Test
    public void startMovesADelayInSecondsToThePickerHours() {
        // 3 × 3600 = 10800 seconds.
        prefs().edit().putInt(SettingsConstants.backgroundDelayKey, 3 * 3600).commit();
        AppHost.start();

        // The delay becomes -1 with the hours name, and the picker value is 10800 / 3600 = 3.
        assertEquals(-1, prefs().getInt(SettingsConstants.backgroundDelayKey, 0));
        assertEquals(AppStrings.hoursLabel, prefs().getString(SettingsConstants.backgroundDelayNameKey, null));
        assertEquals(3, prefs().getInt(SettingsConstants.backgroundDelayPickerKey, 0));
    }

    @Test
    public void closingTheAppUnbindsThePlayerService() {
        // Takes the activity through its whole lifecycle to destroy.
        AppHost.start().pause().stop().destroy();

        // No service connection is still bound after destroy.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
