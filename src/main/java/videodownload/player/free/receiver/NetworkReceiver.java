/*
 * Keeps one static receiver for connectivity changes, maps the active network to a NetworkType and
 * hands it to the front activity when that is a BaseActivity. register and unregister share the
 * static receiver, tracker and currentActivity fields, so both should be given the same context,
 * normally the Application. With any other context no activity is tracked and onReceive only logs.
 * The tracker sets currentActivity on resume and clears it when that same activity is destroyed.
 * The task count is set from outside, and this file reads it only in the log line.
 */
package videodownload.player.free.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import videodownload.player.free.activity.BaseActivity;

/**
 * Listens for connectivity changes for the whole app and tells the activity in front which kind of
 * network is now in use. Also keeps the number of download tasks that DownloadManager reports.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkReceiver";

    /**
     * Result of getNetworkType. None covers both having no active network and having one that is
     * not connected.
     */
    public enum NetworkType {
        Wifi, Mobile, Other, None
    }

    private static NetworkReceiver receiver;
    private static Application.ActivityLifecycleCallbacks activityTracker;
    /**
     * The activity resumed last, kept while it is in the background and cleared when it is
     * destroyed, so a change is still acted on while the app is not in front.
     */
    private static Activity currentActivity;
    private static int taskCount = 0;

    /**
     * Registers the receiver once, and follows which activity is in front through the application
     * when context is one.
     */
    public static void register(Context context) {
        // A second call does nothing, so only the first context passed here ever holds the
        // receiver, and unregister must reach that same registration.
        if (receiver != null) {
            return;
        }
        receiver = new NetworkReceiver();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (context instanceof Application) {
            activityTracker = new ActivityTracker();
            ((Application) context).registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    public static void unregister(Context context) {
        if (receiver == null) {
            return;
        }
        // Cleared after unregistering so that a later register builds and registers a fresh
        // receiver.
        context.unregisterReceiver(receiver);
        receiver = null;
        // The tracker is removed only when an Application is given, but the field is nulled either
        // way. currentActivity is also dropped so that no destroyed activity stays referenced.
        if (activityTracker != null && context instanceof Application) {
            ((Application) context).unregisterActivityLifecycleCallbacks(activityTracker);
        }
        activityTracker = null;
        currentActivity = null;
    }

    /**
     * The task count as DownloadManager reports it when a task succeeds.
     */
    public static void updateTaskCount(Context context, int count) {
        taskCount = count;
    }

    public static void onTaskAdded(Context context) {
        // Counts up locally between DownloadManager reports; the next updateTaskCount overwrites
        // whatever was counted here.
        taskCount++;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both lead to None. A network that exists but is
        // still connecting also gives None, because isConnected is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.None;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.Wifi;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.Mobile;
            // Any type other than Wi-Fi and mobile, Ethernet for example, falls through to Other.
            default:
                return NetworkType.Other;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter adds only CONNECTIVITY_ACTION, but the action is checked again so that a
        // stray intent does nothing.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkType type = getNetworkType(context);
        Log.e(TAG, "onReceive: " + type + ", tasks=" + taskCount);
        // currentActivity is null before any resume and after the front activity is destroyed, and
        // other activity types are not BaseActivity. In both cases the change is only logged.
        if (currentActivity instanceof BaseActivity) {
            ((BaseActivity) currentActivity).onNetworkChanged(type);
        }
    }

    /**
     * Only resume and destroy matter here; the other callbacks are required by the interface and
     * left empty.
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Compared by identity, so destroying an older activity after a newer one has resumed
            // leaves the newer one current.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
