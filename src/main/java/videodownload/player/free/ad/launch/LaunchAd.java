/*
 * Base for a launch-screen ad tied to an activity and a handler. Its hooks are empty here, except
 * that onPause and onStop set flags and isClosed reports false. The nested Builder is the entry
 * point: it creates a NativeLaunchAd and runs its setup.
 */
package videodownload.player.free.ad.launch;

import android.app.Activity;
import android.os.Handler;

import videodownload.player.free.ad.AdCache;

public class LaunchAd {
    protected Activity activity;
    protected Handler handler;
    protected AdCache.LoadListener loadListener;
    protected boolean paused = false;
    protected boolean stopped = false;
    /**
     * Taken at construction; the subclass measures from it how long the ad has existed before
     * showing it.
     */
    protected final long createdAt = System.currentTimeMillis();

    public LaunchAd(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public static class Builder {
        Activity activity;
        Handler handler;
        boolean enabled;
        AdCache.LoadListener listener;

        public Builder() {
            activity = null;
            handler = null;
            enabled = true;
        }

        public Builder withActivity(Activity activity, boolean enabled) {
            this.activity = activity;
            this.enabled = enabled;
            return this;
        }

        public Builder withHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder withListener(AdCache.LoadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns null when disabled through withActivity. Otherwise the listener is set before
         * setupViews and loadAd run, since loadAd passes it to the ad request. setupViews runs
         * first because loadAd uses the views it finds.
         */
        public LaunchAd build() {
            LaunchAd launchAd = null;
            if (enabled) {
                launchAd = new NativeLaunchAd(activity, handler);
            }
            if (launchAd != null) {
                launchAd.loadListener = listener;
                launchAd.setupViews();
                launchAd.loadAd();
            }
            return launchAd;
        }
    }

    public void setupViews() {

    }

    public void loadAd() {

    }

    public void onResume() {

    }

    public void onPause() {
        paused = true;
    }

    public void onStop() {
        stopped = true;
    }

    public void onDestroy() {

    }

    public boolean isClosed() {
        return false;
    }
}
