/*
 * Follows the same load cycle as BannerAdController, but with a BANNER-size AdView for ad id 529
 * and calls that show or hide the container. The constructor builds the view and starts the load.
 * On success the listener sets adLoaded and sends empty message 36868 to the handler, and on any
 * failure it clears loading. attachAdView puts the loaded view into the container, and
 * showContainer and hideContainer toggle its visibility. destroy releases the view, clears both
 * flags and resets the top margin on the main thread.
 */
package videodownload.player.free.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.util.Util;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.BaseAdError;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.util.DensityUtil;

public class VisibleBannerAdController {

    protected Activity activity;
    protected Handler handler = null;
    protected AdView adView;
    protected RelativeLayout container = null;

    private boolean loading;
    /**
     * adLoaded stays true from the first success until destroy, even if a later load fails.
     */
    private boolean adLoaded;

    public VisibleBannerAdController(Activity activity, Handler handler, RelativeLayout container) {
        adView = null;
        this.activity = activity;
        this.handler = handler;
        this.container = container;

        createAdView();
    }

    protected void createAdView() {
        adView = new AdView(activity, 529, AdSize.BANNER);
        adView.setAdSize(AdSize.BANNER);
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
     * When adView is null after destroy, createAdView builds a new view and then calls loadAd
     * again itself.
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

        loading = false;
        adLoaded = false;

        // The layout change runs on the main thread; from any other thread it is posted through
        // the handler.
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

        // The cast requires the container's parent to be a RelativeLayout; the margin becomes 5 dp
        // converted to pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = DensityUtil.dpToPx(activity, 5.0F);
        container.setLayoutParams(params);

    }

    public void showContainer() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void hideContainer() {
        if (container != null) {
            // GONE also takes the container out of layout, and isShowing reports false until
            // showContainer is called.
            container.setVisibility(View.GONE);
        }
    }

    /**
     * True while the loaded banner sits in the container and the container is visible.
     */
    public boolean isShowing() {
        return adView != null && container != null && adView.getParent() == container
                && container.getVisibility() == View.VISIBLE;
    }

    public void attachAdView() {
        if (adView == null) return;
        if (isAdLoaded()) {
            // Detached first, because addView throws when the view already has a parent.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) parent.removeView(adView);
        }

        // removeAllViews clears whatever the container held before the banner is added.
        if (container != null && isAdLoaded()) {
            container.removeAllViews();
            container.addView(adView);
        }
    }
}
