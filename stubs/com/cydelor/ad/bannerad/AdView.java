// Stand-in for the maker's ad SDK (com.cydelor.ad.bannerad.AdView): a banner view. A load finishes
// on the main looper with a placeholder banner of plain words at the ad size (no network).
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.ad.AdListener;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.util.DensityUtil;

public class AdView extends FrameLayout {
    private static final String TAG = "AdSdk";

    private final int adId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, int adId, AdSize adSize) {
        super(context);
        this.adId = adId;
        this.adSize = adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the placeholder banner into this view; the listener hears of it on the main looper.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText("Sample banner ad");
                text.setTextColor(0xFF212121);
                text.setBackgroundColor(0xFFE0E0E0);
                text.setGravity(Gravity.CENTER);
                removeAllViews();
                addView(text, new LayoutParams(DensityUtil.dpToPx(getContext(), adSize.width),
                        DensityUtil.dpToPx(getContext(), adSize.height), Gravity.CENTER));
                Log.i(TAG, "banner " + adId + " loaded");
                if (listener != null) {
                    listener.onAdLoaded(new BaseAd(adId));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
