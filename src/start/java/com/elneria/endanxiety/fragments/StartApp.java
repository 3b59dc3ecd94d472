package com.elneria.endanxiety.fragments;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the app on Robolectric as Android would, lets it run through its first
 * seconds (badges and the unlock check come at 5 s), and saves a picture of the window.
 * Usage: StartApp OUT.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Used when no path is given on the command line.
     */
    private static File screenshot = new File("target/start.png");

    public static void main(String[] args) {
        if (args.length > 0) {
            screenshot = new File(args[0]);
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A non-zero exit code lets a calling script see that the start failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HomeActivity activity = AppHost.start().get();
        // Six seconds of simulated time, so the badges and the unlock check at 5 s have run before
        // the picture is taken.
        AppHost.runFor(6000);
        AppHost.saveScreenshot(activity, screenshot);
        System.out.println("Started " + activity.getLocalClassName() + "; window saved to " + screenshot.getAbsolutePath());
    }
}
