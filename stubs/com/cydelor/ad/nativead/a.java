// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.a): a native ad loader. A load finishes
// on the main looper with a placeholder native ad (no network); rendering fills the binder's views
// with plain words.
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.ad.AdListener;

public class a {
    private static final String TAG = "AdSdk";

    private final int adId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private e ad;
    private boolean destroyed;

    public a(Context context, int adId) {
        this.adId = adId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the placeholder ad; the listener hears of it on the main looper.
     */
    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ad = new e(adId);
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
    public void a(NativeViewBinder binder) {
        if (ad != null && !destroyed) {
            ad.fill(binder);
            Log.i(TAG, "native ad " + adId + " shown");
        }
    }

    public void c() {
        destroyed = true;
        ad = null;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
