package com.elneria.endanxiety.fragments;

import CustomComponents.PlayerController;
import CustomComponents.TrackPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import util.EventLogger;

/**
 * The Listen tab and the session it plays. A session is the voice tracks in order (trackFiles),
 * with the chosen background music looping under them and, while enabled, the hypnotic
 * accelerator. After the voice the music goes on for the chosen delay, then fades out; the awaken
 * track comes before or after that delay. The players live in ServicePlayer, handed over by
 * HomeActivity once bound; every player call is made on the main thread.
 */
public class ShopController extends Fragment {
    /**
     * The overlay kind that warns of a device volume too low to hear the session.
     */
    static final int lowVolumeOverlay = 1;

    public View overlayView;
    /**
     * Set once the awaken track has started in this session, so it plays once.
     */
    public boolean awakenPlayed;
    /**
     * Set once an endless session (Voice_Loop -1) has started repeating: trackFiles then hold the
     * repeated part only, without the instructions.
     */
    public boolean repeatStarted;
    public String[] trackFiles = new String[0];
    /**
     * One-based index in trackFiles of the voice track playing.
     */
    public int trackIndex = 1;

    /**
     * Fade steps posted from Timer threads and the delay callback both run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServicePlayer servicePlayer;
    private boolean sessionStarted;
    private boolean playing;
    /**
     * Set once the delay has ended, so resumeBackgroundMusic no longer brings the music back.
     */
    private boolean musicEnded;
    /**
     * Uptime at which the running delay ends; 0 while no delay runs.
     */
    private long delayEndsAt;
    /**
     * Delay still to run; kept across a pause.
     */
    private long delayLeftMillis;
    private ImageButton playButton;
    private TextView trackLabel;
    private TextView positionLabel;

    /**
     * One instance, so removeCallbacks can find it.
     */
    private final Runnable delayEnd = this::onDelayEnded;

    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            refreshListenTab();
            // Reposts itself every second while playing; a pause ends the loop.
            if (playing) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final PlayerController.Listener voiceListener = new PlayerController.Listener() {
        @Override
        public void onTrackStarted(PlayerController controller, int index) {
            trackIndex = index;
            if (SettingsConstants.awakenTrackFile.equals(trackFiles[index - 1])) {
                awakenPlayed = true;
            }
            refreshListenTab();
        }

        @Override
        public void onFinished(PlayerController controller) {
            // -1 repeats the voice endlessly, starting over at the first track.
            if (prefs().getInt(SettingsConstants.voiceLoopKey, 1) == -1) {
                repeatStarted = true;
                // repeatStarted is set first, so the rebuilt list leaves out the instructions.
                trackFiles = buildTrackFiles();
                // The controller has already stopped before onFinished, so this starts a fresh
                // sequence.
                controller.play(trackFiles, 1);
            } else {
                onVoiceEnded();
            }
        }
    };

    private final PlayerController.Listener awakenListener = new PlayerController.Listener() {
        @Override
        public void onTrackStarted(PlayerController controller, int index) {
            awakenPlayed = true;
        }

        @Override
        public void onFinished(PlayerController controller) {
            endSession();
        }
    };

    private static SharedPreferences prefs() {
        return App.getHomePreferences();
    }

    private void onRateOrLockClick(boolean isUnlocked, HomeActivity hostActivity, View button) {
        if (isUnlocked) {
            EventLogger.logEvent(getActivity(), "listen_rate_btn_click");
            hostActivity.openReview();
        } else {
            EventLogger.logEvent(getActivity(), "listen_lock_btn_click");
            hostActivity.openUnlock();
        }
    }

    private void onShareClick(HomeActivity hostActivity, View button) {
        EventLogger.logEvent(getActivity(), "listen_share_btn_click");
        hostActivity.openShare();
    }

    /**
     * Configures star/share button(s), as on the other tabs.
     */
    public void setupButtons(View rootView) {
        HomeActivity hostActivity = ((HomeActivity) getActivity());
        // These are the activity's own preferences, not those from prefs().
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        boolean isUnlocked = prefs.getBoolean(SettingsConstants.purchasedProKey, false);
        ImageButton rateOrLockButton = rootView.findViewById(ViewIds.rateButton);

        // Locked, the button keeps the layout's lock image and opens the unlock screen.
        if (isUnlocked) {
            int sessionsRequiredBeforeShowingStar = prefs.getInt(SettingsConstants.showSharingStarAfterKey, 0);
            // 0 or less hides the star.
            if (sessionsRequiredBeforeShowingStar > 0) {
                int sessionsRecorded = prefs.getInt(SettingsConstants.sessionCountKey, 0);
                if (sessionsRecorded >= sessionsRequiredBeforeShowingStar) {
                    rateOrLockButton.setImageResource(DrawableIds.rateIcon);
                    rateOrLockButton.setVisibility(View.VISIBLE);
                } else {
                    rateOrLockButton.setVisibility(View.GONE);
                }
            } else {
                rateOrLockButton.setVisibility(View.GONE);
            }
        }

        rateOrLockButton.setOnClickListener(v -> onRateOrLockClick(isUnlocked, hostActivity, v));

        View shareButton = rootView.findViewById(ViewIds.shareButton);
        shareButton.setOnClickListener(v -> onShareClick(hostActivity, v));

        if (rateOrLockButton.getVisibility() == View.VISIBLE)
            EventLogger.adjustForStatusBar(rateOrLockButton);

        EventLogger.adjustForStatusBar(shareButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listen, container, false);

        TextView titleLabel = rootView.findViewById(ViewIds.titleLabel);
        titleLabel.setTypeface(((HomeActivity) getActivity()).typefaceMedium);
        titleLabel.setText(AppStrings.appTitle);

        playButton = rootView.findViewById(R.id.listen_play_button);
        playButton.setOnClickListener(this::onPlayClick);
        trackLabel = rootView.findViewById(R.id.listen_track_label);
        positionLabel = rootView.findViewById(R.id.listen_position_label);
        overlayView = rootView.findViewById(R.id.listen_overlay);
        overlayView.setOnClickListener(v -> showOverlay(false, 0));

        setupButtons(rootView);

        // A session under way keeps its list when the view is made again.
        if (!sessionStarted) {
            trackFiles = buildTrackFiles();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListenTab();
    }

    private void onPlayClick(View button) {
        togglePlayback();
        refreshPlayState(true);
    }

    /**
     * Called by HomeActivity once ServicePlayer is bound, before it is handed this fragment. The
     * voice and awaken controllers are made once and kept by the service.
     */
    public void onPlayerConnected() {
        servicePlayer = ((HomeActivity) getActivity()).getServicePlayer();
        if (servicePlayer.getPrimaryController() == null) {
            servicePlayer.setPrimaryController(new PlayerController(App.getContext()));
        }
        if (servicePlayer.getSecondaryController() == null) {
            servicePlayer.setSecondaryController(new PlayerController(App.getContext()));
        }
        // Set on every connection, so the service's kept controllers call back into this fragment.
        servicePlayer.getPrimaryController().setListener(voiceListener);
        servicePlayer.getSecondaryController().setListener(awakenListener);
        updateSettings();
    }

    /**
     * The voice tracks of a session from the stored settings. The awaken track is among them when
     * it comes before the delay ending; after it, ServicePlayer's awaken controller plays it.
     */
    private String[] buildTrackFiles() {
        SharedPreferences prefs = prefs();
        String induction = prefs.getString(SettingsConstants.inductionValueKey, SettingsConstants.inductionATrackFile);
        boolean repeatInduction = prefs.getBoolean(SettingsConstants.repeatInductionKey, true);
        int loops = prefs.getInt(SettingsConstants.voiceLoopKey, 1);
        List<String> tracks = new ArrayList<>();
        if (!repeatStarted) {
            if (prefs.getBoolean(SettingsConstants.instructionsOnKey, true)) {
                tracks.add(SettingsConstants.instructionsTrackFile);
            }
            tracks.add(induction);
        } else if (repeatInduction) {
            tracks.add(induction);
        }
        tracks.add(SettingsConstants.hypnoticSessionTrackFile);
        // Example: instructions on, induction repeated, Voice_Loop 2 and awaken before the ending
        // give instructions, induction, session, induction, session, awaken. A loop count of 1 or
        // less gives one session track.
        for (int i = 1; i < loops; i++) {
            if (repeatInduction) {
                tracks.add(induction);
            }
            tracks.add(SettingsConstants.hypnoticSessionTrackFile);
        }
        // The awaken track is listed only when it is on and not set to come after the ending.
        if (prefs.getBoolean(SettingsConstants.awakenOnKey, true) && !prefs.getBoolean(SettingsConstants.awakenAfterEndingKey, false)) {
            tracks.add(SettingsConstants.awakenTrackFile);
        }
        return tracks.toArray(new String[0]);
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public boolean isPlaying() {
        return playing;
    }

    public PlayerController getWidgetPlayer() {
        return servicePlayer.getPrimaryController();
    }

    /**
     * Play/pause of the tab and of the notification: starts a session, pauses it or resumes it
     * where it was.
     */
    public void togglePlayback() {
        if (playing) {
            pauseSession();
        } else if (sessionStarted) {
            resumeSession();
        } else {
            startSession();
        }
    }

    private void startSession() {
        // repeatStarted is cleared before the list is built, so a new session starts with the
        // instructions.
        sessionStarted = true;
        playing = true;
        awakenPlayed = false;
        repeatStarted = false;
        musicEnded = false;
        delayLeftMillis = 0;
        trackFiles = buildTrackFiles();
        servicePlayer.getPrimaryController().play(trackFiles, 1);
        // The music is loaded only when the service has none; resetBackgroundMusic clears it so a
        // new choice gets loaded.
        if (servicePlayer.getPrimaryTrack() == null) {
            prepareBackgroundMusic();
        }
        resumeUnderVoice();
    }

    private void resumeSession() {
        playing = true;
        servicePlayer.getPrimaryController().resume();
        servicePlayer.getSecondaryController().resume();
        // A delay paused part way resumes with the time it had left.
        if (delayLeftMillis > 0) {
            startDelay();
        }
        resumeUnderVoice();
    }

    // The music, the accelerator (under the voice only) and the shown position.
    private void resumeUnderVoice() {
        resumeBackgroundMusic();
        // The accelerator runs only while the voice controller has a track; after the voice ends
        // it stays stopped through the delay.
        if (prefs().getBoolean(SettingsConstants.hypnoticEnabledKey, false) && servicePlayer.getPrimaryController().getCurrentTrack() != null) {
            prepareBooster();
            startBooster();
        }
        handler.removeCallbacks(positionUpdate);
        handler.post(positionUpdate);
    }

    private void pauseSession() {
        playing = false;
        // Cancelled first, so no fade step changes the volume of a paused track.
        servicePlayer.cancelFades();
        servicePlayer.getPrimaryController().pause();
        servicePlayer.getSecondaryController().pause();
        if (servicePlayer.getPrimaryTrack() != null) {
            servicePlayer.getPrimaryTrack().pause();
        }
        if (servicePlayer.getSecondaryTrack() != null) {
            servicePlayer.getSecondaryTrack().pause();
        }
        if (delayEndsAt != 0) {
            // Example: a delay ending at uptime 100000 and paused at 40000 keeps 60000 ms. Uptime
            // is also the clock postDelayed uses.
            delayLeftMillis = delayEndsAt - SystemClock.uptimeMillis();
            delayEndsAt = 0;
            handler.removeCallbacks(delayEnd);
        }
    }

    private void onVoiceEnded() {
        if (servicePlayer.getSecondaryTrack() != null) {
            // The accelerator plays under the voice only.
            servicePlayer.getSecondaryTrack().stop();
        }
        // Background_Delay is in seconds; -1 stands for the hours picked under
        // Background_Delay_Picker.
        int delay = prefs().getInt(SettingsConstants.backgroundDelayKey, 0);
        // Example: 30 gives 30000 ms; -1 with 2 picked gives 7200000 ms. The long multiply keeps
        // large hour counts from overflowing int.
        delayLeftMillis = delay == -1 ? prefs().getInt(SettingsConstants.backgroundDelayPickerKey, 0) * 3600000L : delay * 1000L;
        if (delayLeftMillis > 0) {
            startDelay();
        } else {
            // Any value giving 0 or less ends the delay at once.
            onDelayEnded();
        }
        refreshListenTab();
    }

    private void startDelay() {
        delayEndsAt = SystemClock.uptimeMillis() + delayLeftMillis;
        handler.postDelayed(delayEnd, delayLeftMillis);
    }

    private void onDelayEnded() {
        delayEndsAt = 0;
        delayLeftMillis = 0;
        // Set before the fade, so a later resume does not restart the music.
        musicEnded = true;
        fadeOutBackgroundMusic();
        SharedPreferences prefs = prefs();
        // The awaken track plays here at most once per session.
        if (prefs.getBoolean(SettingsConstants.awakenOnKey, true) && prefs.getBoolean(SettingsConstants.awakenAfterEndingKey, false) && !awakenPlayed) {
            servicePlayer.getSecondaryController().play(new String[]{SettingsConstants.awakenTrackFile}, 1);
        } else {
            endSession();
        }
    }

    private void endSession() {
        sessionStarted = false;
        playing = false;
        repeatStarted = false;
        trackIndex = 1;
        // Rebuilt after repeatStarted is cleared, so the next session's list has the instructions.
        trackFiles = buildTrackFiles();
        refreshPlayState(false);
    }

    /**
     * Back to the start of the session with the stored settings; play starts it anew.
     */
    public void applySettings() {
        // Pausing first cancels the fades and the pending delay; clearing delayLeftMillis then
        // keeps the delay from coming back.
        pauseSession();
        sessionStarted = false;
        delayLeftMillis = 0;
        awakenPlayed = false;
        repeatStarted = false;
        trackIndex = 1;
        servicePlayer.getPrimaryController().stop();
        servicePlayer.getSecondaryController().stop();
        if (servicePlayer.getPrimaryTrack() != null) {
            servicePlayer.getPrimaryTrack().stop();
        }
        if (servicePlayer.getSecondaryTrack() != null) {
            servicePlayer.getSecondaryTrack().stop();
        }
        // sessionStarted is already false, so this rebuilds trackFiles.
        updateSettings();
        refreshPlayState(false);
    }

    /**
     * Takes the stored settings without a restart: a session under way keeps its tracks.
     */
    public void updateSettings() {
        if (!sessionStarted) {
            trackFiles = buildTrackFiles();
        }
        restorePrimaryVolume();
        float voiceVolume = voiceVolume();
        // Only the awaken controller is set here; restorePrimaryVolume sets the voice controller.
        servicePlayer.getSecondaryController().setVolume(voiceVolume, voiceVolume);
        updateBooster();
        refreshListenTab();
    }

    /**
     * After a purchase, once: the instructions are switched off.
     */
    public void applyInstructionsOff() {
        // apply() updates the in-memory values at once, so updateSettings reads the new flag.
        prefs().edit()
                .putBoolean(SettingsConstants.instructionsOnKey, false)
                .putBoolean(SettingsConstants.applyInstructionsKey, true)
                .apply();
        updateSettings();
    }

    private float voiceVolume() {
        return prefs().getFloat(SettingsConstants.voiceVolumeKey, 1.0f);
    }

    public float getBackgroundVolume() {
        return prefs().getFloat(SettingsConstants.backgroundVolumeKey, 1.0f);
    }

    public void restorePrimaryVolume() {
        float volume = voiceVolume();
        servicePlayer.getPrimaryController().setVolume(volume, volume);
    }

    public void prepareBooster() {
        // Made once and kept by the service; later calls only set its volume.
        if (servicePlayer.getSecondaryTrack() == null) {
            TrackPlayer booster = new TrackPlayer(App.getContext());
            booster.load(App.getContext(), SettingsConstants.hypnoticBoosterTrackFile);
            booster.prepare();
            booster.setLooping(true);
            servicePlayer.setSecondaryTrack(booster);
        }
        updateBooster();
    }

    public void startBooster() {
        // Needs prepareBooster first; there is no booster before it.
        servicePlayer.getSecondaryTrack().play();
    }

    public void updateBooster() {
        if (servicePlayer.getSecondaryTrack() != null) {
            float volume = prefs().getFloat(SettingsConstants.hypnoticVolumeKey, 1.0f);
            servicePlayer.getSecondaryTrack().setVolume(volume, volume);
        }
    }

    public void resetBackgroundMusic() {
        servicePlayer.cancelFades();
        if (servicePlayer.getPrimaryTrack() != null) {
            // Cleared so the next session start loads the stored music anew.
            servicePlayer.getPrimaryTrack().release();
            servicePlayer.setPrimaryTrack(null);
        }
    }

    /**
     * Loads the stored Background_Music; "Aucun" leaves the service without one.
     */
    public void prepareBackgroundMusic() {
        String track = EventLogger.getTrackPath(prefs().getString(SettingsConstants.backgroundMusicKey, AppStrings.whoEmbracesYou));
        // A null path leaves no music. Every later use checks getPrimaryTrack() for null.
        if (track != null) {
            TrackPlayer music = new TrackPlayer(App.getContext());
            music.load(App.getContext(), track);
            music.prepare();
            music.setLooping(true);
            servicePlayer.setPrimaryTrack(music);
        }
    }

    /**
     * Fades the music in while the session plays and its music has not ended yet.
     */
    public void resumeBackgroundMusic() {
        TrackPlayer music = servicePlayer.getPrimaryTrack();
        if (playing && !musicEnded && music != null) {
            // Any running fade is cancelled, and the track starts silent before fading in.
            servicePlayer.cancelFades();
            music.setVolume(0, 0);
            music.play();
            Timer timer = new Timer();
            FadeInTask task = new FadeInTask(timer, music, getBackgroundVolume());
            servicePlayer.setFadeInTimer(timer);
            servicePlayer.setFadeInTask(task);
            timer.schedule(task, 0, SettingsConstants.fadeStepMillis);
        }
    }

    private void fadeOutBackgroundMusic() {
        TrackPlayer music = servicePlayer.getPrimaryTrack();
        // Only music that is playing fades out.
        if (music != null && music.isPlaying()) {
            servicePlayer.cancelFades();
            Timer timer = new Timer();
            FadeOutTask task = new FadeOutTask(timer, music, getBackgroundVolume());
            servicePlayer.setFadeOutTimer(timer);
            servicePlayer.setFadeOutTask(task);
            timer.schedule(task, 0, SettingsConstants.fadeStepMillis);
        }
    }

    /**
     * The play/pause control, the track and its position, and the notification when one is
     * shown. warnLowVolume shows the overlay if the device volume is too low to hear the session.
     */
    public void refreshPlayState(boolean warnLowVolume) {
        refreshListenTab();
        if (servicePlayer != null) {
            ServicePlayer.refreshNotification(servicePlayer);
        }
        AudioManager audio = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (warnLowVolume && playing && getView() != null
                && audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4) {
            showOverlay(true, lowVolumeOverlay);
        }
    }

    public void refreshListenTab() {
        // The views exist only while the fragment has a view; before onCreateView there is nothing
        // to refresh.
        if (getView() == null) {
            return;
        }
        playButton.setImageResource(playing ? DrawableIds.iconPlaying : DrawableIds.iconPaused);
        trackLabel.setText(AppStrings.voiceLabel + " " + trackIndex + " / " + trackFiles.length);
        PlayerController voice = servicePlayer == null ? null : servicePlayer.getPrimaryController();
        if (voice != null && voice.getCurrentTrack() != null) {
            positionLabel.setText(formatTime(voice.getCurrentPosition()) + " / " + formatTime(voice.getDuration()));
        } else {
            positionLabel.setText("");
        }
    }

    private static String formatTime(int millis) {
        // Example: 125000 ms gives "2:05".
        return String.format(Locale.FRANCE, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }

    public void showOverlay(boolean show, int kind) {
        if (kind == lowVolumeOverlay) {
            ((TextView) overlayView).setText(AppStrings.volumeTooLowTitle + "\n\n" + AppStrings.increaseVolumeMessage);
        }
        overlayView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A music fade on a ServicePlayer timer: every fadeStepMillis the next volume is handed to the
     * main thread, where, once cancelled, none is applied. The last step also cancels the timer.
     */
    abstract class FadeTask extends TimerTask {
        private final Timer timer;
        final TrackPlayer player;
        final float fullVolume;
        private long elapsedMillis;
        /**
         * Checked by the step posted to the main thread, so a step already posted when cancel()
         * runs is dropped.
         */
        private volatile boolean cancelled;

        FadeTask(Timer timer, TrackPlayer player, float fullVolume) {
            this.timer = timer;
            this.player = player;
            this.fullVolume = fullVolume;
        }

        /** The volume fullVolume is scaled to after elapsedMillis. */
        abstract float volumeAt(long elapsedMillis);

        abstract boolean isLast(float volume);

        /** Runs on the main thread. */
        abstract void apply(float volume, boolean last);

        @Override
        public void run() {
            // The volume is computed on the timer thread and applied on the main thread.
            float volume = volumeAt(elapsedMillis);
            boolean last = isLast(volume);
            handler.post(() -> {
                if (!cancelled) {
                    apply(volume, last);
                }
            });
            // The first step uses 0 ms; each later run is one step further.
            elapsedMillis += SettingsConstants.fadeStepMillis;
            if (last) {
                // The task cancels its own timer after the last step, so the timer's thread ends.
                timer.cancel();
            }
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }
    }

    /**
     * Raises the music's volume from 0 to its setting over fadeInSeconds, with the curve of the
     * settings menu's preview.
     */
    public class FadeInTask extends FadeTask {
        FadeInTask(Timer timer, TrackPlayer player, float targetVolume) {
            super(timer, player, targetVolume);
        }

        @Override
        float volumeAt(long elapsedMillis) {
            float x = elapsedMillis / (SettingsConstants.fadeInSeconds * 1000.0f);
            // x runs from 0 to 1 over the fade. The factor is 0 at x = 0 and 1 at x = 1; at x =
            // 0.5 it is 0.5·e^(−curve/2).
            return (float) (x * Math.exp(SettingsConstants.fadeInCurve * (x - 1.0f))) * fullVolume;
        }

        @Override
        boolean isLast(float volume) {
            // A full volume of 0 makes the first step the last.
            return volume >= fullVolume;
        }

        @Override
        void apply(float volume, boolean last) {
            // The last step can pass the setting, so it is set to the setting exactly.
            float step = last ? fullVolume : volume;
            player.setVolume(step, step);
        }
    }

    /**
     * Lowers the music from its setting to 0 over fadeOutSeconds, then stops it and has the
     * service refresh its notification.
     */
    public class FadeOutTask extends FadeTask {
        FadeOutTask(Timer timer, TrackPlayer player, float startVolume) {
            super(timer, player, startVolume);
        }

        @Override
        float volumeAt(long elapsedMillis) {
            float x = elapsedMillis / (SettingsConstants.fadeOutSeconds * 1000.0f);
            // The factor is 1 at x = 0 and 0 at x = 1, and below 0 after that, so the last step
            // comes at or after the full time.
            return (float) ((1.0f - x) * Math.exp(-SettingsConstants.fadeOutCurve * x)) * fullVolume;
        }

        @Override
        boolean isLast(float volume) {
            // A start volume of 0 makes the first step the last, stopping the music at once.
            return volume <= 0;
        }

        @Override
        void apply(float volume, boolean last) {
            if (last) {
                player.stop();
                player.setVolume(0, 0);
                App.getContext().sendBroadcast(new Intent(ServicePlayer.getUpdateAction()));
            } else {
                player.setVolume(volume, volume);
            }
        }
    }
}
