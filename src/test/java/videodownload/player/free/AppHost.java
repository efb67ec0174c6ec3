/*
 * Drives the app the way the tests need it. launch builds and sets up MainActivity through
 * Robolectric, creates the download service from the start requests the app has queued, and then
 * runs the main looper for 2000 ms. start does the same and then taps the launch ad's skip button.
 * All timing goes through idle, which advances the paused main looper by a fixed span, so delayed
 * tasks due within that span run.
 */
package videodownload.player.free;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.download.DownLoadService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start: runs MyApp and MainActivity, creates the
 * download service that MyApp starts (Robolectric only records the start), and runs the main looper.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts MainActivity (with the given intent, or the launcher's when null) and its services. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // before any service is created.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        startServices();
        // MainActivity fetches the download manager 1500 ms after onCreate.
        idle(2000);
        return controller;
    }

    /** Starts the app as {@link #launch} does, then closes the launch ad with its skip button, as a user does. */
    public static MainActivity start() {
        MainActivity activity = launch(null).get();
        View skip = activity.findViewById(R.id.tv_ad_skip);
        // The null and isShown check lets start also work when no launch ad is on screen.
        if (skip != null && skip.isShown()) {
            skip.performClick();
            idle(1000);
        }
        return activity;
    }

    /** Creates each of the app's own services that it has asked to start. */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every queued start request; requests for any service other than DownLoadService
        // are consumed and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && DownLoadService.class.getName().equals(intent.getComponent().getClassName())) {
                // startCommand(0, 1) passes no flags and start id 1.
                Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Time passes only when this is called, so any task posted with a delay longer than the span
     * stays pending.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
