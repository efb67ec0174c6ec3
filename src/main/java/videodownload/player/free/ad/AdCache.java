/*
 * Static cache of ads keyed by an integer ad id. loadAd creates an AdHolder that starts a NativeAd
 * load at once, and the holder's listener updates its flags and passes results to any LoadListener
 * registered for that id. showAd gives a NativeViewBinder and ShowListener to the holder, which
 * renders right away if the ad has loaded, or else when the load finishes. needsReload combines
 * the loading, loaded, rendered and one-hour age checks so callers know when to call reloadAd,
 * which destroys the old holder before loading a new one.
 */
package videodownload.player.free.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.cydelor.ad.AdListener;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.BaseAdError;
import com.cydelor.ad.nativead.InterstitialBaseAd;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.ad.nativead.NativeBaseAd;
import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.ad.nativead.VideoBaseAd;
import com.cydelor.ad.util.AdLog;

import java.util.HashMap;
import java.util.Map;

import videodownload.player.free.utils.AppConfig;

public class AdCache {

	/**
	 * All of this state is static, so every caller in the process shares it.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, AdHolder> adHolders = new HashMap<>();
	private static Map<Integer, String> adTags = new HashMap<>();
	/**
	 * Listeners are looked up by id only when a load finishes, so replacing one here redirects
	 * later results.
	 */
	private static SparseArray<LoadListener> loadListeners = new SparseArray<>();

	public static void loadAd(Context context, int adId, LoadListener listener) {
		// Replaces any holder already stored for this id; reloadAd is the path that destroys the
		// old holder first.
		adHolders.put(adId, new AdHolder(context, adId));
		// A null listener leaves the previously registered listener in place.
		if (listener != null) {
			loadListeners.remove(adId);
			loadListeners.put(adId, listener);
		}
	}
	/**
	 * Starts a load without changing the registered listener.
	 */
	public static void loadAd(Context context,int adId){
		adHolders.put(adId,new AdHolder(context,adId));
	}

	public static void reloadAd(Context context, int adId, LoadListener listener) {
		// removeAd also unregisters the listener, so after this the new listener is the only one.
		removeAd(adId);
		loadAd(context, adId, listener);
	}

	public static void showAd(int adId, NativeViewBinder request, ShowListener callback) {
		// For an unknown id nothing happens, and the callback is never called.
		if (hasAd(adId)) {
			adHolders.get(adId).bind(request, callback);
		}
	}

	public static void releaseAd(int adId) {
		if (hasAd(adId)) {
			adHolders.get(adId).unbind();
		}
	}

	public static boolean needsReload(int adId) {
		// Example: a holder that is not loading, loaded 30 minutes ago and not yet rendered gives
		// false; once it is rendered, or after an hour, it gives true. An unknown id makes
		// !isLoaded true, so the result is true.
		boolean needReload = !isLoading(adId) && (!isLoaded(adId) || isRendered(adId) || isCacheTimedOut(adId));
		AdLog.debug("Ad %d is need reload ? " + needReload, adId);
		return needReload;
	}

	public static boolean hasAd(int adId) {
		boolean containsKey = adHolders.containsKey(adId);
		AdLog.debug("Ad %d is contains ? " + containsKey, adId);
		return containsKey;
	}

	public static boolean isRendered(int adId) {
		boolean isReady = hasAd(adId) && adHolders.get(adId).rendered;
		AdLog.debug("Ad %d is rendered ? " + isReady, adId);
		return isReady;
	}

	public static boolean isLoading(int adId) {
		// Reads active, not the holder's loading field: active is true from construction until the
		// load succeeds, fails or the holder is destroyed.
		boolean isLoading = hasAd(adId) && adHolders.get(adId).active;
		AdLog.debug("Ad %d is loading ? " + isLoading, adId);
		return isLoading;
	}

	public static boolean isLoaded(int adId) {
		boolean isLoaded = hasAd(adId) && adHolders.get(adId).loaded;
		AdLog.debug("Ad %d is loaded ? " + isLoaded, adId);
		return isLoaded;
	}
	public static boolean isCacheTimedOut(int adId) {
		// Compares the current time with the time stored on success; 60 * 60 * 1000 = 3,600,000
		// ms, which is one hour. If no time was ever stored, the default 0 makes any stored ad
		// count as timed out.
		boolean isTimeOut = hasAd(adId) && System.currentTimeMillis() - AppConfig
                .getInstance()
				.getLong("key_app_load_ad_time_" + adId, 0) > 60 * 60 * 1000;
		AdLog.debug("Ad %d is cache time out ? " + isTimeOut, adId);
		return isTimeOut;
	}

	public static void removeAd(int adId) {
		// unbind runs before destroy, so the holder drops its binder and callback along with the
		// native ad.
		if (adHolders.containsKey(adId)) {
			adHolders.get(adId).unbind();
			adHolders.get(adId).destroy();
			adHolders.remove(adId);
		}
		loadListeners.remove(adId);
	}

	public static void setAdTag(int adId, String tag) {
		adTags.put(adId, tag);
	}

	public interface ShowListener {
		void onShown();

		void onClosed();
	}

	public interface LoadListener {
		void onLoaded();

		void onFailed();
	}

	private static class AdHolder {
		/**
		 * Ad
		 */
		NativeAd nativeAd;
		boolean active;
		boolean loaded = false;
		boolean loading = false;
		boolean interstitialFlag = false;
		boolean nativeFlag = false;
		boolean rendered = false;
		boolean videoFlag = false;
		/**
		 * Callback
		 */
		NativeViewBinder request;
		ShowListener callback;

		AdHolder(final Context context, final int adId) {
			nativeAd = new NativeAd(context, adId);
			nativeAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded(BaseAd ad) {
					if(ad instanceof InterstitialBaseAd){
						interstitialFlag = true;
					}
					if(ad instanceof NativeBaseAd){
						nativeFlag = true;
					}
					if(ad instanceof VideoBaseAd){
						videoFlag = true;
					}
					loading = false;
					loaded = true;
					active = false;
					LoadListener loadListener = loadListeners.get(adId);
					if (loadListener != null) {
						loadListener.onLoaded();
					}
					// The load time is stored per id for isCacheTimedOut, before render, so the
					// ad's age counts from the load.
					AppConfig.getInstance().putLong("key_app_load_ad_time_" + adId, System.currentTimeMillis());
					// This renders only if showAd has already bound a request; otherwise bind()
					// renders later.
					render();
				}

				@Override
				public void onAdFailed(BaseAdError error) {
					loading = true;
					active = false;
					LoadListener loadListener = loadListeners.get(adId);
					if (loadListener != null) {
						loadListener.onFailed();
					}
				}

				@Override
				public void onAdShowFailed(BaseAdError error) {
					loading = true;
					active = false;
					LoadListener loadListener = loadListeners.get(adId);
					if (loadListener != null) {
						loadListener.onFailed();
					}
				}

				@Override
				public void onAdClosed(BaseAd ad) {
					if (callback != null) {
						callback.onClosed();
					}
				}

				@Override
				public void onAdClicked(BaseAd ad) {

				}
			});
			// Set after the listener is attached and before loadAd, so isLoading reports true
			// while the request is running.
			active = true;
			nativeAd.loadAd();
		}

		public void destroy(){
			if(nativeAd!=null){
				nativeAd.destroy();
				// With nativeAd null, render does nothing from then on.
				nativeAd = null;
			}
			active = false;
		}

		void bind(NativeViewBinder request, ShowListener callback) {
			this.request = request;
			this.callback = callback;
			// If the ad is not yet loaded, onAdLoaded renders later with the request stored here.
			if (loaded) {
				render();
			}
		}

		void unbind() {
			this.request = null;
			this.callback = null;
		}

		private void render() {
			if (nativeAd != null && request != null) {
				// rendered stays true, so needsReload asks for a fresh ad after one display;
				// onShown fires before showAd is called.
				rendered = true;
				if (callback != null) {
					callback.onShown();
				}
				nativeAd.showAd(request);
			}
		}
	}
}
