/*
 * Hosts the audio players in a bound service. Clients get the instance through LocalBinder and
 * read or replace its two TrackPlayer fields, its two PlayerController fields, its ShopController
 * and its timers through public getters and setters. While audio plays, the service keeps a
 * foreground notification, rebuilt with a playing or paused icon. A receiver registered in
 * onCreate handles two package-scoped actions: one toggles playback through the ShopController,
 * the other refreshes the notification. onDestroy cancels every timer and fade, releases the
 * players and the media session, leaves the foreground and unregisters the receiver.
 */
package com.elneria.endanxiety.fragments;

import CustomComponents.PlayerController;
import CustomComponents.TrackPlayer;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

public class ServicePlayer extends Service {
    /**
     * Every onBind returns this binder, and its getService hands the caller this instance
     * directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Static, so one notification is shared process-wide. null means the service is not shown in
     * the foreground; stopForegroundNotification and onDestroy set it back to null.
     */
    private static Notification foregroundNotification;

    public ShopController shopController;
    public TrackPlayer primaryTrack;
    public TrackPlayer secondaryTrack;
    public PlayerController primaryController;
    private PlayerReceiver playerReceiver;

    /**
     * Each cancel method below cancels its Timer and sets the field to null, so null means nothing
     * is scheduled. The setters only assign, so replacing a Timer through one does not cancel the
     * old one.
     */
    private Timer progressTimer;
    private Timer positionTimer;

    public PlayerController secondaryController;
    private Timer fadeInTimer;
    public Timer fadeOutTimer;

    private ShopController.FadeOutTask fadeOutTask;
    private ShopController.FadeInTask fadeInTask;
    private Timer stopTimer;

    private Timer delayTimer;

    private Timer pauseTimer;
    private Timer resumeTimer;


    /**
     * Does nothing while no notification exists, so an update broadcast alone never starts the
     * foreground; only startForegroundIfPlaying does that. When one exists, it is rebuilt with the
     * playing or paused icon according to isPlaying and posted again with startForeground under
     * the same id, which replaces the one on screen.
     */
    private void updateNotification() {
        Log.d("NOTIF1", "Update Notif");
        if (ServicePlayer.foregroundNotification != null) {
            if (this.isPlaying()) {
                ServicePlayer.foregroundNotification = PlaybackNotification.buildNotification(this, DrawableIds.iconPlaying);
            } else {
                ServicePlayer.foregroundNotification = PlaybackNotification.buildNotification(this, DrawableIds.iconPaused);
            }
            // From Android Q the three-argument overload also declares the media-playback
            // foreground type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Q_VERSION: call to startForegroundMethod is now with 3 parameters
                this.startForeground(SettingsConstants.notificationId, ServicePlayer.foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                this.startForeground(SettingsConstants.notificationId, ServicePlayer.foregroundNotification);
            }
        }
    }

    /**
     * Static bridge so code holding an instance can reach the private updateNotification;
     * PlayerReceiver uses it for the update action.
     */
    static void refreshNotification(ServicePlayer instance) {
        instance.updateNotification();
    }

    /**
     * Both action strings are prefixed with the package name from App.getContext(), so that
     * context must be available before onCreate builds the filter.
     */
    public static String getPlayPauseAction() {
        return App.getContext().getPackageName() + ".ACTION_PLAY_PAUSE";
    }
    public static String getUpdateAction() { return App.getContext().getPackageName() + ".ACTION_UPDATE"; }

    public static Notification getForegroundNotification() { return ServicePlayer.foregroundNotification; }

    public Timer getProgressTimer() {
        return this.progressTimer;
    }

    /**
     * True if either the primary controller or the primary track reports playing. A null member
     * counts as not playing, and the secondary players are not checked.
     */
    public boolean isPlaying() {
        return (this.getPrimaryController() != null && this.getPrimaryController().isPlaying()) ||
                (this.getPrimaryTrack() != null && this.getPrimaryTrack().isPlaying());
    }

    /**
     * The Timer is cancelled, which drops its scheduled tasks, and then purged; the task is
     * cancelled too, and both fields are nulled. A second call with both already null does
     * nothing.
     */
    public void cancelFadeOut() {
        if (this.fadeOutTimer != null) {
            this.fadeOutTimer.cancel();
            this.fadeOutTimer.purge();
        }
        this.fadeOutTimer = null;
        if (this.fadeOutTask != null) {
            this.fadeOutTask.cancel();
        }
        this.fadeOutTask = null;
    }

    /**
     * Releases in this order: primary controller, secondary track, primary track, secondary
     * controller. Each listener is set to null before release, and each field is nulled afterward,
     * so isPlaying returns false once this has run.
     */
    public void releaseControllers() {
        if (this.getPrimaryController() != null) {
            this.getPrimaryController().setListener(null);
            this.getPrimaryController().release();
            this.setPrimaryController(null);
        }
        if (this.getSecondaryTrack() != null) {
            this.getSecondaryTrack().setListener(null);
            this.getSecondaryTrack().release();
            this.setSecondaryTrack(null);
        }
        if (this.getPrimaryTrack() != null) {
            this.getPrimaryTrack().setListener(null);
            this.getPrimaryTrack().release();
            this.setPrimaryTrack(null);
        }
        if (this.getSecondaryController() != null) {
            this.getSecondaryController().setListener(null);
            this.getSecondaryController().release();
            this.setSecondaryController(null);
        }
    }

    /**
     * Mirrors cancelFadeOut for the fade-in Timer and task.
     */
    public void cancelFadeIn() {
        if (this.fadeInTimer != null) {
            this.fadeInTimer.cancel();
            this.fadeInTimer.purge();
        }

        this.fadeInTimer = null;
        if (this.fadeInTask != null) {
            this.fadeInTask.cancel();
        }
        this.fadeInTask = null;
    }


    public PlayerController getSecondaryController() {
        return secondaryController;
    }

    public TrackPlayer getPrimaryTrack() {
        return this.primaryTrack;
    }

    public Timer getFadeOutTimer() {
        return fadeOutTimer;
    }

    public ShopController.FadeOutTask getFadeOutTask() {
        return this.fadeOutTask;
    }

    public ShopController.FadeInTask getFadeInTask() {
        return fadeInTask;
    }

    public Timer getStopTimer() {
        return stopTimer;
    }

    public Timer getDelayTimer() {
        return this.delayTimer;
    }

    public Timer getPauseTimer() {
        return pauseTimer;
    }

    public Timer getResumeTimer() {
        return resumeTimer;
    }

    public ShopController getShopController() {
        return shopController;
    }

    public TrackPlayer getSecondaryTrack() {
        return secondaryTrack;
    }

    public Timer getFadeInTimer() {
        return this.fadeInTimer;
    }

    public PlayerController getPrimaryController() {
        return this.primaryController;
    }

    public Timer getPositionTimer() {
        return this.positionTimer;
    }

    public void setSecondaryController(PlayerController controller) {
        this.secondaryController = controller;
    }

    public void setPrimaryTrack(TrackPlayer primaryTrack) {
        this.primaryTrack = primaryTrack;
    }

    public void setFadeOutTimer(Timer fadeOutTimer) {
        this.fadeOutTimer = fadeOutTimer;
    }

    public void setFadeOutTask(ShopController.FadeOutTask fadeOutTask) {
        this.fadeOutTask = fadeOutTask;
    }

    public void setFadeInTask(ShopController.FadeInTask fadeInTask) {
        this.fadeInTask = fadeInTask;
    }

    public void setStopTimer(Timer stopTimer) {
        this.stopTimer = stopTimer;
    }

    public void setDelayTimer(Timer delayTimer) {
        this.delayTimer = delayTimer;
    }

    public void setPauseTimer(Timer pauseTimer) {
        this.pauseTimer = pauseTimer;
    }

    public void setResumeTimer(Timer resumeTimer) {
        this.resumeTimer = resumeTimer;
    }

    public void setShopController(ShopController shopController) {
        this.shopController = shopController;
    }

    public void setSecondaryTrack(TrackPlayer secondaryTrack) {
        this.secondaryTrack = secondaryTrack;
    }

    public void setFadeInTimer(Timer fadeInTimer) {
        this.fadeInTimer = fadeInTimer;
    }

    public void setPrimaryController(PlayerController primaryController) {
        this.primaryController = primaryController;
    }

    public void setPositionTimer(Timer positionTimer) {
        this.positionTimer = positionTimer;
    }

    public void setProgressTimer(Timer timer) {
        this.progressTimer = timer;
    }

    // Starts the foreground notification if either track is playing.
    public void startForegroundIfPlaying() {
        // The condition matches isPlaying, and the notification always gets the playing icon. If
        // nothing plays, neither the static field nor the foreground state changes. Any exception
        // from building or starting the notification is logged, not thrown.
        try {
            if ((this.getPrimaryController() != null && this.getPrimaryController().isPlaying()) ||
                    (this.getPrimaryTrack() != null && this.getPrimaryTrack().isPlaying())) {
                ServicePlayer.foregroundNotification = PlaybackNotification.buildNotification(this, DrawableIds.iconPlaying);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Q_VERSION: call to startForegroundMethod is now with 3 parameters
                    this.startForeground(SettingsConstants.notificationId, ServicePlayer.foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    this.startForeground(SettingsConstants.notificationId, ServicePlayer.foregroundNotification);
                }
            }
        } catch (Exception e) {
            Log.e("ServicePlayer", "Failed to start foreground notification", e);
        }
    }

    /**
     * TIRAMISU and later take the STOP_FOREGROUND_REMOVE flag; older releases take the boolean
     * form. Both remove the notification. Nulling the field then turns updateNotification into a
     * no-op until startForegroundIfPlaying runs again.
     */
    public void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            this.stopForeground(true);
        }
        foregroundNotification = null;
    }

    /**
     * cancelFades covers only the two fade timers and tasks; cancelAllTimers covers the other six
     * timers, which is why onDestroy calls both.
     */
    public void cancelFades() {
        this.cancelFadeOut();
        this.cancelFadeIn();
    }

    public void cancelPositionTimer() {
        if (this.positionTimer != null) {
            this.positionTimer.cancel();
            this.positionTimer = null;
        }
    }

    public void cancelProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
    }

    public void cancelStopTimer() {
        if (this.stopTimer != null) {
            this.stopTimer.cancel();
            this.stopTimer = null;
        }
    }

    public void cancelDelayTimer() {
        if (this.delayTimer != null) {
            this.delayTimer.cancel();
            this.delayTimer = null;
        }
    }

    public void cancelPauseTimer() {
        if (this.pauseTimer != null) {
            this.pauseTimer.cancel();
            this.pauseTimer = null;
        }
    }

    public void cancelResumeTimer() {
        if (this.resumeTimer != null) {
            this.resumeTimer.cancel();
            this.resumeTimer = null;
        }
    }

    public void cancelAllTimers() {
        this.cancelPositionTimer();
        this.cancelProgressTimer();
        this.cancelPauseTimer();
        this.cancelStopTimer();
        this.cancelResumeTimer();
        this.cancelDelayTimer();
    }

    class LocalBinder extends Binder {
        ServicePlayer getService() {
            return ServicePlayer.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.w("ServicePlayer", "onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        // create the receiver and make sure to unregister it later
        this.playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServicePlayer.getPlayPauseAction());
        filter.addAction(ServicePlayer.getUpdateAction());

        // From TIRAMISU the export flag can be passed explicitly; RECEIVER_EXPORTED lets
        // broadcasts from outside this app reach the receiver. Older releases use the overload
        // without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.playerReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.playerReceiver, filter);
        }

    }

    /**
     * Timers are cancelled first, then the players are released, then the media session, then the
     * foreground state is dropped. The receiver is unregistered last.
     */
    @Override
    public void onDestroy() {
        // Scheduled fades and timers are cancelled before the players they may act on are
        // released.
        this.cancelFades();
        this.cancelAllTimers();
        // Stop audio playback and release controllers when the service is destroyed
        this.releaseControllers();

        PlaybackNotification.releaseMediaSession();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            this.stopForeground(true);
        }
        foregroundNotification = null;
        this.unregisterReceiver(this.playerReceiver);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.w("ServicePlayer", "onUnbind");
        // Returning false means onRebind is not called when a client binds again; onBind runs
        // instead.
        return false;
    }

    /**
     * Actions are compared case-insensitively. If getShopController() is still null, the resulting
     * exception is caught and only printed.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NOTIF1", "Receive");
            try {
                // The receiver runs on the main thread. For play/pause, togglePlayback,
                // refreshPlayState(false) and restorePrimaryVolume are called in that order. The
                // notification is not refreshed directly on this path.
                String action = intent.getAction();
                if (action != null) {
                    if (action.equalsIgnoreCase(ServicePlayer.getPlayPauseAction())) {
                        ServicePlayer.this.getShopController().togglePlayback();

                        ServicePlayer.this.getShopController().refreshPlayState(false);

                        ServicePlayer.this.getShopController().restorePrimaryVolume();

                    } else if (action.equalsIgnoreCase(ServicePlayer.getUpdateAction())) {
                        ServicePlayer.refreshNotification(ServicePlayer.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
