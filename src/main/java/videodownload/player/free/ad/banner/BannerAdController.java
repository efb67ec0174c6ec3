/*
 * Holds one medium-rectangle AdView for ad id 533 in an Activity and starts loading it from the
 * constructor. On success the listener sets adLoaded, clears loading and sends empty message 36868
 * to the handler; on failure it only clears loading. attachToContainer moves the loaded view into
 * the container. destroy releases the view, clears both flags and resets the container's top
 * margin on the main thread.
 */
package videodownload.player.free.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.util.Util;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.BaseAdError;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.util.DensityUtil;

public class BannerAdController {

    protected Activity activity;
    protected Handler handler;
    protected AdView adView;
    protected RelativeLayout container;

    private boolean loading;
    /**
     * Set only by onAdLoaded and cleared only by destroy, so after one success isIdle stays false
     * until destroy.
     */
    private boolean adLoaded;

    public BannerAdController(Activity activity, Handler handler, RelativeLayout container) {
        adView = null;
        this.activity = activity;
        this.handler = handler;
        this.container = container;

        createAdView();
    }

    protected void createAdView() {
        adView = new AdView(activity, 533, AdSize.MEDIUM_RECTANGLE);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(BaseAd baseAd) {
                adLoaded = true;
                loading = false;
                handler.sendEmptyMessage(36868);
            }

            @Override
            public void onAdFailed(BaseAdError baseAdError) {
                loading = false;
            }

            @Override
            public void onAdShowFailed(BaseAdError baseAdError) {
                loading = false;
            }

            @Override
            public void onAdClosed(BaseAd baseAd) {
            }

            @Override
            public void onAdClicked(BaseAd baseAd) {
            }
        });
        loadAd();
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean isIdle() {
        return !adLoaded && !loading;
    }

    /**
     * After destroy adView is null, so this branch rebuilds the view, and createAdView calls
     * loadAd again to start the load.
     */
    public void loadAd() {
        if (adView != null) {
            loading = true;
            adView.loadAd();
        } else {
            createAdView();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        adLoaded = false;
        loading = false;

        // Layout params are changed on the main thread; from any other thread the update is posted
        // through the handler.
        if (Util.isOnMainThread()) {
            updateTopMargin();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateTopMargin();
                }
            });
        }
    }

    protected void updateTopMargin() {
        if (container == null) {
            return;
        }

        // The cast requires the container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = DensityUtil.dpToPx(activity, 5.0F);
        container.setLayoutParams(params);

    }

    public AdView getAdView() {
        return adLoaded ? adView : null;
    }

    public void attachToContainer() {
        if (adView == null) return;
        if (isAdLoaded()) {
            // A View can have only one parent, so it is detached from any earlier container before
            // addView.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) parent.removeView(adView);
        }

        if (container != null && isAdLoaded()) {
            container.removeAllViews();
            container.addView(adView);
        }
    }
}
