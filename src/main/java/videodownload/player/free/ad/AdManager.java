/*
 * Loads and shows ads for numeric ids through the one AdManager.getInstance(). Both request
 * methods first check the network. requestAd then starts or reloads a native ad held by AdCache.
 * requestAdWithContext creates or refreshes an InterstitialAd whose listener writes adStatus. The
 * load time of each id is stored in AppConfig under key_app_load_ad_time_ plus the id, and an ad
 * more than one hour old counts as expired. showAd shows an interstitial only once a request has
 * loaded it.
 */
package videodownload.player.free.ad;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.cydelor.ad.BaseAdError;
import com.cydelor.ad.interstitial.InterstitialAd;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.common.utils.LogUtil;

import videodownload.player.free.MyApp;
import videodownload.player.free.utils.AppConfig;

/**
 * Two separate ad paths share this static state. requestAd goes through AdCache.
 * requestAdWithContext keeps its own InterstitialAd instances in adMap and tracks their state in adStatus.
 */
public class AdManager {

    private String TAG = "UfotoAdSdk";
    private String startAppChannel = "start_app_channel";

    /**
     * Static, so it is shared by every caller. It holds at most one InterstitialAd per id;
     * loadAdWithListener replaces it and destroyAd removes it.
     */
    private static ArrayMap<Integer, InterstitialAd> adMap = new ArrayMap<>();
    private static ArrayMap<Integer, String> adChannels = new ArrayMap<>();
    // 当前状态
    private static final int AD_LOADING = 0x02;
    private static final int AD_SUCCESS = 0x04;

    /**
     * AD_LOADING while a load runs, then AD_SUCCESS or 8 (logged as LOADFAIL) from the listener.
     * destroyAd sets AD_DESTROYED and showAd sets AD_SHOWED. An id that was never requested has no
     * entry, so get returns null.
     */
    private static SparseArray<Integer> adStatus = new SparseArray<>();


    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        static AdManager INSTANCE = new AdManager();
    }

    public interface AdCallback {
        /**
         * 广告加载成功
         */
        void onAdLoaded();


        /**
         * 广告加载失败
         */
        void onAdFailed();
    }

    /**
     * Forwards AdCache load results to the caller's listener and drops them when that listener is
     * null, so requestAd accepts a null callback.
     */
    private static class LoadCallbackWrapper implements AdCache.LoadListener {

        int adId;
        String channel;
        AdCache.LoadListener callback;

        public LoadCallbackWrapper(int adId, String channel, AdCache.LoadListener callback) {
            this.adId = adId;
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void onLoaded() {
            if (callback != null) {
                callback.onLoaded();
            }
        }

        @Override
        public void onFailed() {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * Null-tolerant forwarding for the interstitial path; onAdClosed depends on it because it
     * requests with a null callback.
     */
    private static class AdCallbackWrapper implements AdCallback {

        int adId;
        String channel;
        AdCallback callback;

        public AdCallbackWrapper(int adId, String channel, AdCallback callback) {
            this.adId = adId;
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void onAdLoaded() {
            if (callback != null) {
                callback.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed() {
            if (callback != null) {
                callback.onAdFailed();
            }
        }
    }

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does something only when AdCache.needsReload reports the cached ad is due. The old ad is
     * released before the new load, and unlike loadNativeAd this path leaves the load-time key
     * unchanged.
     */
    private void reloadAd(int adId, String channel, AdCache.LoadListener callback) {
        if (AdCache.needsReload(adId)) {
            AdCache.releaseAd(adId);
            AdCache.reloadAd(AppConfig.getInstance().context, adId, callback);
            AdCache.setAdTag(adId, channel);
        }
    }

    private void loadNativeAd(final int adId, String channel, @Nullable AdCache.LoadListener callback) {
        LogUtil.debug(TAG, "" + adId + " loadNativeAd");
        // A request made while AdCache is still loading this id returns here, so its callback is
        // never registered or called.
        if (AdCache.isLoading(adId)) {
            LogUtil.debug(TAG, "" + adId + " Native Ad Loading");
            return;
        }

        LogUtil.debug(TAG, "loadNativeAd:" + adId);
        // loadAdWithListener writes the same key, so an id used on both paths shares one load time
        // in isExpired.
        AppConfig.getInstance().putLong("key_app_load_ad_time_" + adId, System.currentTimeMillis());
        AdCache.loadAd(MyApp.getInstance(), adId, callback);
        AdCache.setAdTag(adId, channel);
    }

    public void setNativeAdView(int adId, NativeViewBinder nativeAdView, AdCache.ShowListener listener) {
        AdCache.showAd(adId, nativeAdView, listener);
    }

    public boolean isLoaded(int id) {
        Integer status = adStatus.get(id);
        // Example: AD_SUCCESS with a load 30 minutes old gives 1,800,000 ms, which is under the
        // hour, so the result is true. At 61 minutes it is false, even though the status has not
        // changed.
        return status != null && status == AD_SUCCESS && !isExpired(id);
    }

    public boolean isLoading(int id) {
        Integer status = adStatus.get(id);
        return status != null && status == AD_LOADING;
    }

    /**
     * Neither value satisfies isLoaded or isLoading, so refreshAd reloads any id in these states.
     */
    private static final int AD_DESTROYED = 0x01;
    private static final int AD_SHOWED = 0x10;

    private boolean hasAdInstance(int id) {
        return adMap.containsKey(id);
    }

    private void refreshAd(Context context, int adId, String channel, AdCallback callback) {
        boolean outTime = isExpired(adId);
        LogUtil.error("UfotoAdSdk", "LOADING:" + AD_LOADING +
                " LOADSUCCESS:" + AD_SUCCESS +
                " LOADFAIL:" + 8 +
                " SHOWED:" + AD_SHOWED +
                " outTime:" + outTime +
                " status:" + adStatus.get(adId) + " id:" + adId);

        // Reloads unless a load is already running. Example: status AD_SHOWED fails isLoaded and
        // is not AD_LOADING, so the old instance is destroyed and a new one loads. An AD_SUCCESS
        // that is over an hour old takes the same path.
        boolean notLoaded = !isLoaded(adId) || outTime;
        notLoaded = notLoaded && !isLoading(adId);
        if (notLoaded) {
            destroyAd(adId);
            loadAdWithListener(context, adId, channel, callback);
        }
    }

    /**
     * Status and time are written before loadAd() is called, so a status set later by the listener is
     * not overwritten.
     */
    private void loadAdWithListener(Context context, int adId, String channel, AdCallback callback) {
        adStatus.put(adId, AD_LOADING);

        // Overwrites any earlier instance without destroying it. requestAdWithContext comes here
        // only when no instance exists, and refreshAd destroys the old one first.
        adMap.put(adId, createAd(context, adId, channel, callback));

        AppConfig.getInstance().putLong("key_app_load_ad_time_" + adId, System.currentTimeMillis());
        adChannels.put(adId, channel);

        adMap.get(adId).loadAd();
    }

    /**
     * Does nothing for an id that has no instance, and its status stays as it was.
     */
    private void destroyAd(int adId) {
        if (adMap.containsKey(adId)) {
            adMap.get(adId).destroy();
            adMap.remove(adId);
            adStatus.put(adId, AD_DESTROYED);
        }
    }

    private InterstitialAd createAd(Context context,
                                          final int adId,
                                          final String channel,
                                          final AdCallback callback) {
        InterstitialAd interstitialAd = new InterstitialAd(context, adId);
        // The listener captures adId and callback, so each result updates this id's status and
        // reaches the wrapper that was given at creation.
        interstitialAd.setAdListener(
                new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded() {
                        adStatus.put(adId, AD_SUCCESS);
                        if (callback != null)
                            callback.onAdLoaded();
                    }

                    @Override
                    public void onAdFailed(String s) {
                        adStatus.put(adId, 8);
                        if (callback != null)
                            callback.onAdFailed();
                    }

                    @Override
                    public void onAdFailed(BaseAdError adError) {
                        adStatus.put(adId, 8);
                        if (callback != null)
                            callback.onAdFailed();
                    }

                    @Override
                    public void onAdShown() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClosed() {
                        // After a close, requests this id again with a null callback. If showAd
                        // has already set AD_SHOWED and time 0, refreshAd destroys this instance
                        // and loads a new one.
                        requestAdWithContext(context, adId, "destroy_ad_channel", null);
                    }

                    @Override
                    public void onAdImpression() {

                    }
                });
        return interstitialAd;
    }

    private boolean isExpired(int ad_id) {
        // A missing key reads as 0L, so an id that was never loaded, or was reset to 0 by showAd,
        // counts as expired. 3,600,000 ms is one hour.
        long time = AppConfig.getInstance().getLong("key_app_load_ad_time_" + ad_id, 0L);
        return (System.currentTimeMillis() - time) >= 3600000L;
    }

    /**
     * 检查是否需要请求广告，如果不需要请求广告则返回
     */
    public void requestAd(int id, String channel, AdCache.LoadListener callback) {
        // Returns with no load and no callback when there is no network.
        if (!MyApp.getInstance().isNetworkAvailable()) {
            return;
        }

        // With no AdCache entry a fresh load starts. Otherwise reloadAd acts only when AdCache
        // reports that a reload is needed; if not, the cached ad is kept and the callback is never
        // called.
        if (!AdCache.hasAd(id)) {
            AdManager.getInstance().loadNativeAd(id, channel,
                    new AdManager.LoadCallbackWrapper(id, channel, callback));
        } else {
            AdManager.getInstance().reloadAd(id, channel,
                    new AdManager.LoadCallbackWrapper(id, channel, callback));
        }
    }

    /**
     * 检查是否需要请求广告，如果不需要请求广告则返回
     */
    public void requestAdWithContext(Context context, int id, String channel, AdCallback callback) {
        // Uses the same network gate as requestAd, not the context passed in.
        if (!MyApp.getInstance().isNetworkAvailable()) {
            return;
        }

        // The first request creates and loads an instance. Later requests go through refreshAd,
        // which leaves an ad alone when it is still loading, or is loaded and less than an hour
        // old.
        if (!getInstance().hasAdInstance(id)) {
            getInstance().loadAdWithListener(context, id, channel,
                    new AdCallbackWrapper(id, channel, callback));
        } else {
            getInstance().refreshAd(context, id, channel,
                    new AdManager.AdCallbackWrapper(id, channel, callback));
        }
    }

    /**
     * 请求默认广告
     */
    public void requestDefaultAd(String channel) {
        // Requests ad id 528 on the AdCache path with no callback, so the result is not reported.
        requestAd(528, channel, null);
    }

    public void showAd(int adId) {
        if (adMap.containsKey(adId)) {
            InterstitialAd ad = adMap.get(adId);
            // Requires both the instance's own loaded flag and status AD_SUCCESS; the one-hour
            // expiry is not checked here.
            if (ad.isLoaded() && adStatus.get(adId) == AD_SUCCESS) {
                try {
                    adMap.get(adId).show();
                    // After showing, status AD_SHOWED and time 0 make the ad neither loaded nor
                    // fresh, so the next refresh loads a new one. If show() throws, status stays
                    // AD_SUCCESS.
                    adStatus.put(adId, AD_SHOWED);
                    AppConfig.getInstance().putLong("key_app_load_ad_time_" + adId, 0L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
