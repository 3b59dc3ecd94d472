/*
 * Builds the ongoing media-style notification for playback. Each build makes sure a silent channel
 * exists and lazily creates one media session that later builds reuse. It attaches a single
 * play/pause action that broadcasts the player's action string, and a content tap that opens
 * HomeActivity. The last notification and the session live in static fields, so all callers share
 * them. After releaseMediaSession clears the session, the next build creates a new one.
 */
package com.elneria.endanxiety.fragments;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

public abstract class PlaybackNotification {

    public static Notification notification;
    private static MediaSessionCompat mediaSession;
    /**
     * createChannel runs on every call. iconId is the play/pause icon, and compact-view index 0
     * refers to that single action, whose title is empty.
     */
    public static Notification buildNotification(Context context, int iconId) {
        String channelId = createChannel(context);
        MediaSessionCompat mediaSession = getMediaSession(context);

        Intent homeIntent = new Intent(context, HomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent actionIntent = new Intent(ServicePlayer.getPlayPauseAction());
        // Request code 0 makes repeated builds match the same PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, channelId);
        notification = notBuilder.setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(AppStrings.appTitle)
                .setContentText("Harbor Apps")
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .addAction(iconId,
                        "",
                        playPauseIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0).setMediaSession(mediaSession.getSessionToken()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .build();

        return notification;
    }

    private static String createChannel(Context context) {
        String playerChannelId = AppStrings.packageName;
        String playerChannelName = AppStrings.audioStatusTitle;
        try {
            // Built with high importance and then lowered, so the channel is created at default
            // importance. Once a channel exists, Android ignores importance changes sent this way;
            // the null sound keeps the channel silent.
            NotificationChannel notificationChannel = new NotificationChannel(playerChannelId, playerChannelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return playerChannelId;
    }
    private static MediaSessionCompat getMediaSession(Context context) {
        if (mediaSession == null) {
            // The application context keeps the static session from holding an activity; the
            // session starts with empty metadata and is marked active.
            mediaSession = new MediaSessionCompat(context.getApplicationContext(), "SCAPlayer");

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            mediaSession.setMetadata(builder.build());
            mediaSession.setActive(true);
        }
        return mediaSession;
    }
    /**
     * Does nothing when no session exists.
     */
    public static void releaseMediaSession() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
    }
}
