// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.NativeAd): a native ad loader. A load
// finishes on the main looper with a placeholder native ad (no network); rendering fills the
// binder's views with plain words.
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.ad.AdListener;

public class NativeAd {
    private static final String TAG = "AdSdk";

    private final int adId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private NativeBaseAd ad;
    private boolean destroyed;

    public NativeAd(Context context, int adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the placeholder ad; the listener hears of it on the main looper.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ad = new NativeBaseAd(adId);
                Log.i(TAG, "native ad " + adId + " loaded");
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * Shows the loaded ad in the binder's views; does nothing before a load finishes.
     */
    public void showAd(NativeViewBinder binder) {
        if (ad != null && !destroyed) {
            ad.fill(binder);
            Log.i(TAG, "native ad " + adId + " shown");
        }
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
