/*
 * Singleton for native ad id 564 that works through AdCache. preload starts a load only when
 * AdCache reports one is needed, loadAd renders the cached ad into the given binder, and release
 * removes it from the cache.
 */
package videodownload.player.free.ad.exit;

import android.content.Context;

import com.cydelor.ad.nativead.NativeViewBinder;

import videodownload.player.free.ad.AdCache;

public class ExitAdManager {

    private final int adId = 564;

    private static class InstanceHolder {
        static ExitAdManager INSTANCE = new ExitAdManager();
    }

    private ExitAdManager() {

    }

    public static ExitAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 预加载
     */
    public void preload(Context context) {
        if (AdCache.needsReload(adId)) {
            AdCache.loadAd(context, adId);
        }
    }

    public void loadAd(NativeViewBinder nativeAdView, AdCache.ShowListener listener) {
        AdCache.showAd(adId, nativeAdView, listener);
    }

    public void release() {
        AdCache.removeAd(adId);
    }

    /**
     * Check whether the ad is ready
     */
    public boolean isReady() {
        // Ready only when the ad is loaded, not yet rendered and still within the cache time
        // limit.
        return AdCache.isLoaded(adId) && !AdCache.isRendered(adId) && !AdCache.isCacheTimedOut(adId);
    }

}
