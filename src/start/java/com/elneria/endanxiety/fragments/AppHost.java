package com.elneria.endanxiety.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the part of the Android host that Robolectric leaves out, so that the app starts as on a
 * device: the launcher intent, ServicePlayer's own binder handed to HomeActivity's bind, the
 * length of each asset track for Robolectric's media player, and the main looper's clock.
 */
public final class AppHost {

    /** Length of each asset track in milliseconds. */
    public static final Map<String, Integer> TRACK_MILLIS = new HashMap<>();

    static {
        TRACK_MILLIS.put(SettingsConstants.instructionsTrackFile, 60_000);
        TRACK_MILLIS.put(SettingsConstants.inductionATrackFile, 120_000);
        TRACK_MILLIS.put(SettingsConstants.inductionBTrackFile, 120_000);
        TRACK_MILLIS.put(SettingsConstants.hypnoticSessionTrackFile, 300_000);
        TRACK_MILLIS.put(SettingsConstants.awakenTrackFile, 30_000);
        TRACK_MILLIS.put(SettingsConstants.hypnoticBoosterTrackFile, 60_000);
        for (String music : new String[]{SettingsConstants.pureEmbraceTrackFile, SettingsConstants.lettingGoTrackFile,
                SettingsConstants.adriftTrackFile, SettingsConstants.floatingTrackFile, SettingsConstants.brookTrackFile,
                SettingsConstants.beachTrackFile, SettingsConstants.rainTrackFile}) {
            TRACK_MILLIS.put(music, 90_000);
        }
    }

    private AppHost() {
    }

    /**
     * Starts HomeActivity from the launcher, with the bound service and the track lengths in place,
     * and runs the main looper through the app's start.
     */
    public static ActivityController<HomeActivity> start() {
        giveTrackLengths();
        Application app = ApplicationProvider.getApplicationContext();
        Intent bind = new Intent(app, ServicePlayer.class);
        ServicePlayer service = Robolectric.buildService(ServicePlayer.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ServicePlayer.class), service.onBind(bind));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        runFor(0);
        return controller;
    }

    /** Runs the main looper for the given time, as the clock of a device would. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * An asset's file descriptor names the file it was opened from; Robolectric's media player is
     * told the length of the track by that file's name.
     */
    private static void giveTrackLengths() {
        DataSource.setFileDescriptorTransform((fd, offset) -> fileName(fd));
        for (Map.Entry<String, Integer> track : TRACK_MILLIS.entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getKey()),
                    new ShadowMediaPlayer.MediaInfo(track.getValue(), 0));
        }
    }

    private static String fileName(FileDescriptor fd) {
        int number = ReflectionHelpers.getField(fd, "fd");
        try {
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)).getFileName().toString();
        } catch (IOException e) {
            return fd.toString();
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void saveScreenshot(HomeActivity activity, File file) throws IOException {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
