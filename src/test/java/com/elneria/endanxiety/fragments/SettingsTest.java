/*
 * Robolectric tests of the settings dialog that HomeActivity opens, on a fixed 360 by 900 dp
 * screen. openSettings starts the app, taps the settings tab and keeps the dialog's
 * SettingsFragment. The other helpers find rows, submenu entries, dialogs and the swipe menu
 * inside that fragment's view. Input is sent as real touch events to the window root through tap
 * and swipe, so the custom menus get the same down, move and up sequence a finger would make, and
 * each gesture waits with AppHost.runFor for animations. Paid-user tests own the product in
 * TestStore and restore it from settings first, which stores purchasedProKey; free-user tests
 * expect choices to open the unlock screen instead of being saved.
 */
package com.elneria.endanxiety.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import CustomComponents.BehindMenuView;
import CustomComponents.MySwitch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SettingsTest {

    private HomeActivity activity;
    private SettingsFragment settings;

    @Before
    public void reset() {
        // Clears products owned in the previous test, so a test is free unless it calls
        // TestStore.own.
        TestStore.reset();
    }

    private static SharedPreferences prefs() {
        // The private preference file named "HomeActivity", the same file that TabsTest.prefs and
        // StartTest read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    }

    private void openSettings() {
        activity = AppHost.start().get();
        activity.findViewById(R.id.settingsTab).performClick();
        // Waits 100 ms for the dialog to open before its fragment field is read.
        AppHost.runFor(100);
        // Reads package-visible fields of HomeActivity and its dialog, and is null if the dialog
        // has not created its fragment.
        settings = activity.settingsDialog.settingsFragment;
    }

    /** A paid user: the product owned in the store, then restored from the settings. */
    private void openSettingsAsPaidUser() {
        // The product must be owned before the app starts, so the restore button below finds it.
        TestStore.own(AppStrings.iapPackageName);
        openSettings();
        tap(view(R.id.restore_button));
        assertTrue(prefs().getBoolean(SettingsConstants.purchasedProKey, false));
    }

    private View view(int id) {
        return settings.getView().findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.settings_recycler_menu_text)).getText().toString();
    }

    /** The settings row of that title. */
    private View row(String title) {
        // Only children that are laid out are searched, so a row scrolled out of view is not found
        // and the method throws.
        ListView list = (ListView) view(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header children may have no titleText, hence the null check.
            TextView text = list.getChildAt(i).findViewById(R.id.titleText);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String value(String rowTitle) {
        return ((TextView) row(rowTitle).findViewById(R.id.valueText)).getText().toString();
    }

    /** The word a switch shows: its on text while checked, its off text otherwise. */
    private static String shown(MySwitch s) {
        return (s.isChecked() ? s.getTextOn() : s.getTextOff()).toString();
    }

    private void openSubmenu(String rowTitle) {
        tap(row(rowTitle));
        // 600 ms lets the submenu finish sliding in; after that the header shows the row's title
        // and the submenu list is on screen.
        AppHost.runFor(600);
        assertEquals(rowTitle, title());
        assertTrue(view(R.id.music_menu_list_view).isShown());
    }

    private View menuRow(int position) {
        ListView menu = (ListView) view(R.id.music_menu_list_view);
        // getChildAt counts from the first visible row, so the adapter position is shifted by it;
        // for example, position 7 with first visible position 2 is child 5.
        return menu.getChildAt(position - menu.getFirstVisiblePosition());
    }

    private BehindMenuView behind() {
        View v = view(R.id.music_menu_list_view);
        // Climbs the parent chain from the submenu list to the enclosing BehindMenuView, which
        // holds the preview player.
        while (!(v instanceof BehindMenuView)) {
            v = (View) v.getParent();
        }
        return (BehindMenuView) v;
    }

    private AlertDialog dialog(String tag) {
        // The dialog fragment is found by tag in the settings fragment's parent manager; tags such
        // as "100" and "time picker" are the ones the settings code uses.
        return (AlertDialog) ((DialogFragment) settings.getParentFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static float[] middle(View v) {
        // getLocationInWindow gives window coordinates, which match the events dispatched to the
        // root view below.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** A finger put down at (x, y) of the view's window, moved by dx and lifted. */
    private static void swipe(View inWindow, float x, float y, float dx) {
        View root = inWindow.getRootView();
        // Every event shares this down time, and the event times step forward from it.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dx of 0 no moves are sent, so down followed by up is a tap. Otherwise ten moves of
        // dx/10 each are sent; for dx -150 the finger is at -15, -30, and so on up to -150.
        for (int i = 1; dx != 0 && i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The finger lifts at the full offset 120 ms after touching down.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Taps wait 150 ms and drags 400 ms, so that settle animations finish before the test
        // looks.
        AppHost.runFor(dx == 0 ? 150 : 400);
    }

    private static void tap(View v) {
        float[] at = middle(v);
        // A tap is a zero-length swipe at the view's centre, so it reaches the view through the
        // same touch handling as a drag, not through performClick.
        swipe(v, at[0], at[1], 0);
    }

    @Test
    public void freeUserInstructionsSwitchOpensThePaywallAndStaysAsStored() {
        openSettings();
        MySwitch instructions = row(AppStrings.audioInstructionsLabel).findViewById(R.id.mainSwitch);
        // Audio instructions start switched on.
        assertTrue(instructions.isChecked());

        tap(instructions);
        // For a free user, touching the switch starts the unlock screen.
        assertEquals(UnlockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The switch first shows the touch's result, then snaps back to the stored value within
        // 400 ms.
        assertFalse(instructions.isChecked());
        AppHost.runFor(400);
        assertTrue(instructions.isChecked());
        assertTrue(prefs().getBoolean(SettingsConstants.instructionsOnKey, false));
        // Snapping back is a change from code: it opens nothing more.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidUserDelaysTheEndByTenMinutesThenByHours() {
        openSettingsAsPaidUser();
        openSubmenu(AppStrings.delayEndLabel);
        // Entry 2 stores a delay of 600 seconds and the row shows ten minutes.
        tap(menuRow(2));
        assertEquals(600, prefs().getInt(SettingsConstants.backgroundDelayKey, 0));
        assertEquals("10 MINUTES", value(AppStrings.delayEndLabel));

        // Entry 5 opens the hour picker dialog instead of storing a value.
        tap(menuRow(5));
        AlertDialog picker = dialog("time picker");
        ((NumberPicker) shadowOf(picker).getView()).setValue(3);
        // Confirming 3 hours updates the row's value text in the dialog's units.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runFor(100);
        assertEquals("3 HEURES", value(AppStrings.delayEndLabel));
    }

    @Test
    public void paidUserLoopConfirmedTurnsWakeAtEndOffAndTheDelayToNone() {
        // Presets the raw "justInstalled" key, wake at end switched on, and a ten-minute delay
        // together with its name.
        prefs().edit().putInt("justInstalled", 1).putBoolean(SettingsConstants.awakenOnKey, true)
                .putInt(SettingsConstants.backgroundDelayKey, 600)
                .putString(SettingsConstants.backgroundDelayNameKey, AppStrings.tenMinutesLabel).commit();
        openSettingsAsPaidUser();
        // Row values and switch texts are shown upper-cased.
        String on = AppStrings.onLabel.toUpperCase();
        assertEquals(on, value(AppStrings.wakeAtEndLabel));
        openSubmenu(AppStrings.wakeAtEndLabel);
        assertEquals(on, shown(menuRow(0).findViewById(R.id.music_menu_awaken_sw)));
        // The menu button leaves the submenu for the main settings list.
        tap(view(R.id.menu_button));
        AppHost.runFor(300);
        openSubmenu(AppStrings.listenCountLabel);
        // Repeat induction is on by default.
        assertEquals(on, shown((MySwitch) view(R.id.musicmenu_awaken_switch)));

        // Cancelled, the exclusion changes nothing.
        tap(menuRow(3));
        dialog("100").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runFor(100);
        // The read default is 1, so 1 means the loop setting was neither set to loop nor otherwise
        // changed.
        assertEquals(1, prefs().getInt(SettingsConstants.voiceLoopKey, 1));
        assertEquals(600, prefs().getInt(SettingsConstants.backgroundDelayKey, 0));

        // The same entry, this time confirmed with the positive button.
        tap(menuRow(3));
        dialog("100").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runFor(100);
        // Loop is stored as -1. Confirming it switches wake at end off and sets the delay to 0,
        // and the three rows then show loop, none and off.
        assertEquals(-1, prefs().getInt(SettingsConstants.voiceLoopKey, 1));
        assertFalse(prefs().getBoolean(SettingsConstants.awakenOnKey, true));
        assertEquals(0, prefs().getInt(SettingsConstants.backgroundDelayKey, 600));
        assertEquals(AppStrings.loopLabel.toUpperCase(), value(AppStrings.listenCountLabel));
        assertEquals(AppStrings.noneLabel.toUpperCase(), value(AppStrings.delayEndLabel));
        assertEquals(AppStrings.offLabel.toUpperCase(), value(AppStrings.wakeAtEndLabel));
    }

    @Test
    public void paidUserPicksRainThenGoesBackAndClosesTheSettings() {
        openSettingsAsPaidUser();
        openSubmenu(AppStrings.backgroundSoundLabel);
        // The tap lands on the row's front view, which selects the sound rather than previewing
        // it.
        tap(menuRow(7).findViewById(R.id.row_view));
        assertEquals(AppStrings.rainLabel, prefs().getString(SettingsConstants.backgroundMusicKey, null));

        tap(view(R.id.menu_button));
        AppHost.runFor(300);
        assertEquals(AppStrings.settingsLabel, title());
        // One press of the menu button returns to the main list and hides the submenu.
        assertFalse(view(R.id.music_menu_list_view).isShown());
        assertEquals(AppStrings.rainLabel.toUpperCase(), value(AppStrings.backgroundSoundLabel));

        // A second press on the main list closes the whole settings dialog.
        tap(view(R.id.menu_button));
        AppHost.runFor(300);
        assertFalse(activity.settingsDialog.isAdded());
    }

    @Test
    public void paidUserChangeDuringASessionAsksFirstAndRestartsItOnOk() {
        openSettingsAsPaidUser();
        activity.findViewById(R.id.listen_play_button).performClick();
        AppHost.runFor(100);
        // Play starts a session, which makes settings changes ask before they apply.
        assertTrue(activity.shopController.isSessionStarted());
        boolean instructions = prefs().getBoolean(SettingsConstants.instructionsOnKey, true);

        // During a session, toggling the switch does not store the new value straight away.
        tap(row(AppStrings.audioInstructionsLabel).findViewById(R.id.mainSwitch));
        assertEquals(instructions, prefs().getBoolean(SettingsConstants.instructionsOnKey, true));
        // The first item of the dialog agrees. It stores the toggled value and ends the running
        // session.
        shadowOf(dialog("100")).clickOnItem(0);
        AppHost.runFor(100);
        assertEquals(!instructions, prefs().getBoolean(SettingsConstants.instructionsOnKey, true));
        assertFalse(activity.shopController.isSessionStarted());
    }

    @Test
    public void backgroundSoundPreviewPlaysWithItsWheelAndFadesOut() {
        openSettingsAsPaidUser();
        openSubmenu(AppStrings.backgroundSoundLabel);
        // Waits a further second before the row is measured and dragged.
        AppHost.runFor(1000);
        View rain = menuRow(7);
        // A drag to the left reveals the play button beneath the row.
        float[] at = middle(rain);
        swipe(rain, at[0], at[1], -150);
        // The drag leaves the row's front view shifted left, uncovering the play button beneath
        // it.
        assertTrue(rain.findViewById(R.id.row_view).getLeft() < 0);
        tap(rain.findViewById(R.id.play_image_view));

        BehindMenuView menu = behind();
        assertTrue(menu.player.isPlaying());
        // The playing row shows its progress wheel.
        assertEquals(View.VISIBLE, menuRow(7).findViewById(R.id.progress_wheel).getVisibility());
        // The preview is still playing 88 seconds after it starts and is expected to have stopped
        // by 93 seconds.
        AppHost.runFor(88_000);
        assertTrue(menu.player.isPlaying());
        AppHost.runFor(5_000);
        assertFalse(menu.player.isPlaying());
    }

    @Test
    public void dragsOnTheContentCloseAndOpenTheSubmenu() {
        openSettings();
        openSubmenu(AppStrings.delayEndLabel);
        View frame = view(R.id.settings_recycler_menu);
        float[] at = middle(frame);
        // The strip of the settings list still in sight drags the menu closed.
        swipe(frame, at[0] - frame.getWidth() / 2f + 10, at[1], 250);
        assertFalse(view(R.id.music_menu_list_view).isShown());

        // A 250 px drag to the left from just right of the centre brings the submenu back.
        swipe(frame, at[0] + 50, at[1], -250);
        assertTrue(view(R.id.music_menu_list_view).isShown());
    }

    @Test
    public void freeUserSubmenuChoiceClosesTheMenuAndOpensThePaywall() {
        openSettings();
        openSubmenu(AppStrings.delayEndLabel);
        // Entry 2 would store ten minutes for a paid user.
        tap(menuRow(2));
        AppHost.runFor(400);
        assertEquals(AppStrings.settingsLabel, title());
        assertFalse(view(R.id.music_menu_list_view).isShown());
        assertEquals(UnlockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The free user's choice leaves the delay key absent.
        assertFalse(prefs().contains(SettingsConstants.backgroundDelayKey));
    }

    @Test
    public void paidUserWakeAtEndConfirmedWhileLoopingPlaysOnceWithTheWakeUp() {
        // Presets looping (-1) with wake at end switched off.
        prefs().edit().putInt("justInstalled", 1).putInt(SettingsConstants.voiceLoopKey, -1)
                .putBoolean(SettingsConstants.awakenOnKey, false).commit();
        openSettingsAsPaidUser();
        openSubmenu(AppStrings.wakeAtEndLabel);
        // Switching wake at end on while looping asks for confirmation in the "100" dialog.
        tap(menuRow(0).findViewById(R.id.music_menu_awaken_sw));
        dialog("100").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runFor(100);

        // Confirming sets one play instead of the loop and appends the wake-up track as the last
        // session track.
        assertEquals(1, prefs().getInt(SettingsConstants.voiceLoopKey, -1));
        assertTrue(prefs().getBoolean(SettingsConstants.awakenOnKey, false));
        String[] tracks = activity.shopController.trackFiles;
        assertEquals(SettingsConstants.awakenTrackFile, tracks[tracks.length - 1]);
    }

    @Test
    public void collapsedRowTakenForAnotherRowShowsIt() {
        openSettings();
        ListView list = (ListView) view(R.id.listView);
        // Child indexes include the header views, so headers + 1 is the second data row, which the
        // test expects to be collapsed.
        int headers = list.getHeaderViewsCount();
        View collapsed = list.getChildAt(headers + 1);
        assertEquals(View.GONE, collapsed.getVisibility());

        // Passing the collapsed row as the convertView for another position checks that the
        // adapter restores visibility and does not keep a collapsed height of 1.
        View row = list.getAdapter().getView(headers + 2, collapsed, list);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(row.getLayoutParams().height != 1);
    }
}
