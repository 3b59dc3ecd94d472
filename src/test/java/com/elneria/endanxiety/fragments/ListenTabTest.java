/*
 * Robolectric tests of the listening session. Each test writes settings to the shared preferences,
 * starts HomeActivity through AppHost and clicks play. It then advances time by exact track
 * lengths to check which voice track the service's primary controller holds, whether the music and
 * booster play, and how trackFiles and the 1-based trackIndex move. Further tests cover pause and
 * resume, loop counts, the delayed music stop and awaken track, the notification's play/pause
 * action, the low-volume overlay, applySettings and the service's teardown.
 */
package com.elneria.endanxiety.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CustomComponents.TrackPlayer;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListenTabTest {
    private static final String instructions = SettingsConstants.instructionsTrackFile;
    private static final String inductionA = SettingsConstants.inductionATrackFile;
    private static final String session = SettingsConstants.hypnoticSessionTrackFile;
    private static final String awaken = SettingsConstants.awakenTrackFile;

    private ActivityController<HomeActivity> app;
    private ShopController listen;
    private ServicePlayer service;

    /**
     * Tests write their settings here with commit() before start(), so the values are in place
     * when the app launches; commit() writes synchronously, unlike apply().
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    }

    /**
     * Unboxing the map's value throws NullPointerException for a track missing from TRACK_MILLIS.
     */
    private static long millis(String track) {
        return AppHost.TRACK_MILLIS.get(track);
    }

    /**
     * Must run before the helpers below, since they read app, listen or service.
     */
    private void start() {
        app = AppHost.start();
        listen = app.get().shopController;
        service = app.get().getServicePlayer();
    }

    /**
     * The same button toggles between play and pause; runFor(0) then lets the work queued by the
     * click run before the caller asserts.
     */
    private void clickPlay() {
        app.get().findViewById(R.id.listen_play_button).performClick();
        AppHost.runFor(0);
    }

    private String voiceTrack() {
        return service.getPrimaryController().getCurrentTrack();
    }

    private boolean voicePlaying() {
        return service.getPrimaryController().isPlaying();
    }

    private boolean musicPlaying() {
        return service.getPrimaryTrack() != null && service.getPrimaryTrack().isPlaying();
    }

    private boolean boosterPlaying() {
        return service.getSecondaryTrack() != null && service.getSecondaryTrack().isPlaying();
    }

    /** Whether the player's media player was given this asset. */
    private static boolean loaded(TrackPlayer player, String asset) throws Exception {
        // Reads the private mediaPlayer field by reflection and compares the data source
        // Robolectric recorded for it with one built from the asset's descriptor, which is closed
        // afterwards.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(asset)) {
            return shadowOf(mediaPlayer).getDataSource().equals(DataSource.toDataSource(fd));
        }
    }

    /** The fade-out runs on a real timer: waits (up to 10 s) for it to stop the music. */
    private void awaitMusicStopped() throws InterruptedException {
        // Each pass sleeps in real time so the timer thread can progress, then runFor(0) runs
        // whatever it posted; the loop exits early once the music stops.
        for (int i = 0; i < 200 && musicPlaying(); i++) {
            Thread.sleep(50);
            AppHost.runFor(0);
        }
        assertFalse(musicPlaying());
    }

    @Test
    public void playRunsInstructionsInductionSessionAndAwakenInTurnWithTheMusicUnder() throws Exception {
        // Not a first start, which would switch the awaken track off.
        prefs().edit().putInt("justInstalled", 1).putString(SettingsConstants.backgroundMusicKey, AppStrings.rainLabel).commit();
        start();
        assertFalse(listen.isSessionStarted());

        clickPlay();
        assertTrue(listen.isPlaying());
        assertTrue(listen.isSessionStarted());
        // The rain choice stored under backgroundMusicKey decides which asset the music player
        // loads.
        assertTrue(loaded(service.getPrimaryTrack(), SettingsConstants.rainTrackFile));
        int index = 1;
        // Each track must be the current voice track and sit at trackFiles[trackIndex - 1], with
        // trackIndex going 1, 2, 3, 4 and music under each; running exactly its length moves on to
        // the next.
        for (String track : new String[]{instructions, inductionA, session, awaken}) {
            assertEquals(track, voiceTrack());
            assertEquals(track, listen.trackFiles[listen.trackIndex - 1]);
            assertEquals(index++, listen.trackIndex);
            assertTrue(voicePlaying());
            assertTrue(musicPlaying());
            AppHost.runFor(millis(track));
        }

        // After the fourth track no voice track remains and the session ends, while the music is
        // left to fade.
        assertNull(voiceTrack());
        assertFalse(listen.isSessionStarted());
        assertFalse(listen.isPlaying());
        assertTrue(listen.awakenPlayed);
        awaitMusicStopped();
    }

    @Test
    public void pauseStopsVoiceAndMusicAndPlayResumesWhereItWas() {
        start();
        clickPlay();
        AppHost.runFor(30_000);

        // The second click pauses 30 s into the instructions; voice and music stop, but the
        // session stays started.
        clickPlay();
        assertFalse(listen.isPlaying());
        assertTrue(listen.isSessionStarted());
        assertFalse(voicePlaying());
        assertFalse(musicPlaying());
        int position = service.getPrimaryController().getCurrentPosition();
        assertTrue(position >= 30_000);
        // Ten minutes of paused time must leave both the track and its position unchanged.
        AppHost.runFor(600_000);
        assertEquals(instructions, voiceTrack());
        assertEquals(position, service.getPrimaryController().getCurrentPosition());

        clickPlay();
        assertTrue(voicePlaying());
        assertTrue(musicPlaying());
        // With position p already played and a track length L, the instructions run for L - p -
        // 1000 ms and stay current; for example, L = 60000 and p = 30000 give 29000 ms. One more
        // second then brings inductionA.
        AppHost.runFor(millis(instructions) - position - 1_000);
        assertEquals(instructions, voiceTrack());
        AppHost.runFor(1_000);
        assertEquals(inductionA, voiceTrack());
    }

    @Test
    public void voiceLoopTwoPlaysTheSessionTwice() {
        // With instructions, awaken and the repeated induction off, a loop count of 2 gives the
        // induction once and the session twice, so the second copy of the session sits at
        // trackIndex 3.
        prefs().edit().putInt(SettingsConstants.voiceLoopKey, 2).putBoolean(SettingsConstants.repeatInductionKey, false)
                .putBoolean(SettingsConstants.instructionsOnKey, false).putBoolean(SettingsConstants.awakenOnKey, false).commit();
        start();
        clickPlay();
        assertArrayEquals(new String[]{inductionA, session, session}, listen.trackFiles);

        AppHost.runFor(millis(inductionA));
        assertEquals(session, voiceTrack());
        AppHost.runFor(millis(session));
        assertEquals(session, voiceTrack());
        assertEquals(3, listen.trackIndex);
        AppHost.runFor(millis(session));
        assertNull(voiceTrack());
        assertFalse(listen.isSessionStarted());
    }

    @Test
    public void backgroundDelayKeepsTheMusicThatLongAfterTheVoiceThenTheNotificationShowsPaused() throws Exception {
        // A background delay of 300 keeps the music going for 300 s after the last voice track;
        // the activity is paused and stopped, so the session runs in the background.
        prefs().edit().putInt(SettingsConstants.backgroundDelayKey, 300)
                .putBoolean(SettingsConstants.instructionsOnKey, false).putBoolean(SettingsConstants.awakenOnKey, false).commit();
        start();
        clickPlay();
        app.pause().stop();
        AppHost.runFor(millis(inductionA) + millis(session));
        assertNull(voiceTrack());
        assertTrue(musicPlaying());
        assertTrue(listen.isSessionStarted());

        // At 299 s after the voice ended no fade has begun; the fade task appears at the 300 s
        // mark.
        AppHost.runFor(299_000);
        assertTrue(musicPlaying());
        assertNull(service.getFadeOutTask());
        AppHost.runFor(1_000);
        assertNotNull(service.getFadeOutTask());
        awaitMusicStopped();
        assertFalse(listen.isSessionStarted());
        Notification notification = ServicePlayer.getForegroundNotification();
        // Once the music has faded and the session has ended, the notification's first action
        // shows the paused icon; sending its intent plays again from inductionA.
        assertEquals(DrawableIds.iconPaused, notification.actions[0].getIcon().getResId());

        notification.actions[0].actionIntent.send();
        AppHost.runFor(0);
        assertTrue(listen.isPlaying());
        assertEquals(inductionA, voiceTrack());
    }

    @Test
    public void instructionsOffStartsAtTheStoredInduction() {
        prefs().edit().putBoolean(SettingsConstants.instructionsOnKey, false)
                .putString(SettingsConstants.inductionValueKey, SettingsConstants.inductionBTrackFile).commit();
        start();
        clickPlay();
        assertEquals(SettingsConstants.inductionBTrackFile, voiceTrack());
        assertEquals(1, listen.trackIndex);
    }

    @Test
    public void acceleratorPlaysOnlyWhileEnabled() {
        prefs().edit().putBoolean(SettingsConstants.instructionsOnKey, false).putBoolean(SettingsConstants.awakenOnKey, false).commit();
        start();
        clickPlay();
        // With the hypnotic setting off, the booster stays silent.
        assertFalse(boosterPlaying());

        clickPlay();
        // The setting is changed while paused; the next play picks it up, and each later pause and
        // play stops and restarts the booster.
        prefs().edit().putBoolean(SettingsConstants.hypnoticEnabledKey, true).commit();
        clickPlay();
        assertTrue(boosterPlaying());
        clickPlay();
        assertFalse(boosterPlaying());
        clickPlay();
        assertTrue(boosterPlaying());

        AppHost.runFor(millis(inductionA) + millis(session));
        assertNull(voiceTrack());
        // The booster stops together with the last voice track.
        assertFalse(boosterPlaying());
    }

    @Test
    public void notificationWhileHomeActivityIsPausedPausesTheSession() throws Exception {
        start();
        clickPlay();
        AppHost.runFor(10_000);

        // Pausing the activity leaves a foreground notification whose first action shows the
        // playing icon; sending that action pauses voice and music and swaps in the paused icon.
        app.pause();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(DrawableIds.iconPlaying, notification.actions[0].getIcon().getResId());

        notification.actions[0].actionIntent.send();
        AppHost.runFor(0);
        assertFalse(listen.isPlaying());
        assertFalse(voicePlaying());
        assertFalse(musicPlaying());
        assertEquals(DrawableIds.iconPaused, ServicePlayer.getForegroundNotification().actions[0].getIcon().getResId());

        // Resuming the activity removes the notification and ends the foreground state.
        app.resume();
        assertNull(ServicePlayer.getForegroundNotification());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void endlessLoopRepeatsInductionAndSessionWithoutTheInstructions() {
        // With a loop count of -1, the first pass includes the instructions. After it,
        // repeatStarted is set and trackFiles shrinks to inductionA and session, which then repeat
        // while the music keeps playing.
        prefs().edit().putInt(SettingsConstants.voiceLoopKey, -1).putBoolean(SettingsConstants.awakenOnKey, false).commit();
        start();
        clickPlay();
        assertArrayEquals(new String[]{instructions, inductionA, session}, listen.trackFiles);

        AppHost.runFor(millis(instructions) + millis(inductionA) + millis(session));
        assertTrue(listen.repeatStarted);
        assertArrayEquals(new String[]{inductionA, session}, listen.trackFiles);
        assertEquals(inductionA, voiceTrack());
        AppHost.runFor(millis(inductionA) + millis(session));
        assertEquals(inductionA, voiceTrack());
        assertTrue(musicPlaying());
    }

    @Test
    public void awakenAfterEndingPlaysAfterTheDelayOfPickedHours() throws Exception {
        // The awaken track is set to follow the ending, with background delay -1 and picker value
        // 1; with the instructions off, the list holds only inductionA and session.
        prefs().edit().putInt("justInstalled", 1).putBoolean(SettingsConstants.awakenAfterEndingKey, true).putInt(SettingsConstants.backgroundDelayKey, -1)
                .putInt(SettingsConstants.backgroundDelayPickerKey, 1)
                .putBoolean(SettingsConstants.instructionsOnKey, false).commit();
        start();
        clickPlay();
        assertArrayEquals(new String[]{inductionA, session}, listen.trackFiles);

        // The awaken track plays on the secondary controller one hour after the voice ends. At
        // 3,599,000 ms it is still silent with the music on, and 1,000 ms later it has started;
        // the music then fades, and once awaken ends the session is over.
        AppHost.runFor(millis(inductionA) + millis(session) + 3_599_000);
        assertTrue(musicPlaying());
        assertFalse(service.getSecondaryController().isPlaying());
        AppHost.runFor(1_000);
        assertEquals(awaken, service.getSecondaryController().getCurrentTrack());
        assertTrue(service.getSecondaryController().isPlaying());
        awaitMusicStopped();
        AppHost.runFor(millis(awaken));
        assertFalse(listen.isSessionStarted());
    }

    @Test
    public void applySettingsRewindsToTheStartWithTheStoredSettings() {
        start();
        clickPlay();
        AppHost.runFor(millis(instructions) + 10_000);
        assertEquals(inductionA, voiceTrack());

        prefs().edit().putBoolean(SettingsConstants.instructionsOnKey, false).commit();
        // applySettings stops everything, rebuilds the list from the stored settings (now without
        // instructions) and sets trackIndex back to 1, so the next play starts inductionA from its
        // beginning.
        listen.applySettings();
        assertFalse(listen.isSessionStarted());
        assertFalse(listen.isPlaying());
        assertNull(voiceTrack());
        assertFalse(musicPlaying());
        assertEquals(1, listen.trackIndex);
        assertArrayEquals(new String[]{inductionA, session}, listen.trackFiles);

        clickPlay();
        assertEquals(inductionA, voiceTrack());
        assertTrue(service.getPrimaryController().getCurrentPosition() < 1_000);
    }

    @Test
    public void playWithTheDeviceVolumeTooLowShowsTheOverlayUntilTheListenTab() {
        start();
        AudioManager audio = (AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE);
        // A stream volume of 1 makes the play click show the overlay; tapping the listen tab hides
        // it, with the session playing.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        clickPlay();
        assertEquals(View.VISIBLE, listen.overlayView.getVisibility());

        app.get().findViewById(R.id.listenTab).performClick();
        AppHost.runFor(0);
        assertEquals(View.GONE, listen.overlayView.getVisibility());
        assertTrue(listen.isPlaying());
    }

    @Test
    public void destroyedServiceCancelsItsTimersAndReleasesTheWakeUpPlayer() {
        start();
        clickPlay();
        // Play leaves the service holding a fade-in timer and a secondary controller; calling
        // onDestroy directly clears the timer, its task and the controller to null.
        assertNotNull(service.getFadeInTimer());
        assertNotNull(service.getSecondaryController());

        service.onDestroy();
        assertNull(service.getFadeInTimer());
        assertNull(service.getFadeInTask());
        assertNull(service.getSecondaryController());
    }
}
