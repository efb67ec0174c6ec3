// Stand-in for the maker's ad SDK (com.cydelor.ad.interstitial.InterstitialAd): an interstitial ad.
// A load finishes on the main looper with a placeholder ad (no network); show reports it shown and
// then closed.
package com.cydelor.ad.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "AdSdk";

    private final int adId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, int adId) {
        this.adId = adId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the placeholder interstitial; the listener hears of it on the main looper.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                Log.i(TAG, "interstitial " + adId + " loaded");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    /**
     * Shows the loaded ad once: the listener hears that it was shown and then closed.
     *
     * @throws IllegalStateException when no ad is loaded
     */
    public void show() {
        if (!isLoaded()) {
            throw new IllegalStateException("Interstitial " + adId + " is not loaded");
        }
        loaded = false;
        Log.i(TAG, "interstitial " + adId + " shown");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onAdShown();
                listener.onAdClosed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
