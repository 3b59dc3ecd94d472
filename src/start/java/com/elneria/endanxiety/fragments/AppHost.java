package com.elneria.endanxiety.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the part of the Android host that Robolectric leaves out, so that the app starts as on a
 * device: the launcher intent, ServicePlayer's own binder handed to HomeActivity's bind, the
 * length of each asset track for Robolectric's media player, and the main looper's clock.
 */
public final class AppHost {

    /**
     * Length of each asset track in milliseconds. Robolectric's media player doubles its pending
     * completion events each time a looping track starts over, so the looping ones (the background
     * music and the accelerator) are long enough to loop only a few times in a test.
     */
    public static final Map<String, Integer> TRACK_MILLIS = new HashMap<>();

    static {
        // The player plays no sound, so these lengths only decide when each track reports
        // completion.
        TRACK_MILLIS.put(SettingsConstants.instructionsTrackFile, 60_000);
        TRACK_MILLIS.put(SettingsConstants.inductionATrackFile, 120_000);
        TRACK_MILLIS.put(SettingsConstants.inductionBTrackFile, 120_000);
        TRACK_MILLIS.put(SettingsConstants.hypnoticSessionTrackFile, 300_000);
        TRACK_MILLIS.put(SettingsConstants.awakenTrackFile, 30_000);
        TRACK_MILLIS.put(SettingsConstants.hypnoticBoosterTrackFile, 1_200_000);
        for (String music : new String[]{SettingsConstants.pureEmbraceTrackFile, SettingsConstants.lettingGoTrackFile,
                SettingsConstants.adriftTrackFile, SettingsConstants.floatingTrackFile, SettingsConstants.brookTrackFile,
                SettingsConstants.beachTrackFile, SettingsConstants.rainTrackFile}) {
            TRACK_MILLIS.put(music, 1_200_000);
        }
    }

    private AppHost() {
    }

    /**
     * Starts HomeActivity from the launcher, with the bound service and the track lengths in place,
     * and runs the main looper through the app's start.
     */
    public static ActivityController<HomeActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // The lengths must be in place before the activity starts, so each player finds its
        // track's info when it is given the data source.
        giveTrackLengths(app);
        Intent bind = new Intent(app, ServicePlayer.class);
        // create() runs onCreate. The binder of this same instance is the one that HomeActivity's
        // bind receives.
        ServicePlayer service = Robolectric.buildService(ServicePlayer.class, bind).create().get();
        // A bindService with an equal intent is then connected to this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ServicePlayer.class), service.onBind(bind));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class);
        // setup() takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // runFor(0) runs the tasks already due without moving the clock.
        runFor(0);
        return controller;
    }

    /** Runs the main looper for the given time, as the clock of a device would. */
    public static void runFor(long millis) {
        // The clock moves forward by the given time, and the tasks that come due along the way are
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The app hands its media players each asset's AssetFileDescriptor. Robolectric reads the assets
     * from the resource apk, where each track has its own offset; its media player knows a track by
     * that offset and length, so each length is filed under the descriptor of the same asset.
     */
    private static void giveTrackLengths(Application app) {
        for (Map.Entry<String, Integer> track : TRACK_MILLIS.entrySet()) {
            // openFd throws for an asset stored compressed. The error is rethrown with the asset
            // name so the failing track is shown.
            try (AssetFileDescriptor asset = app.getAssets().openFd(track.getKey())) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset),
                        new ShadowMediaPlayer.MediaInfo(track.getValue(), 0));
            } catch (IOException e) {
                throw new IllegalStateException(track.getKey(), e);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void saveScreenshot(HomeActivity activity, File file) throws IOException {
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window has zero width or height, as it does before layout.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The file must name a parent directory, or getParentFile returns null and this throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
