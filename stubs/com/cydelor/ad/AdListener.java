// Stand-in for the maker's ad SDK (com.cydelor.ad.AdListener): the listener of native and banner
// ads.
package com.cydelor.ad;

public interface AdListener {
    /** The ad loaded. */
    void onAdLoaded(BaseAd ad);

    /** The load failed. */
    void onAdFailed(BaseAdError error);

    /** The ad could not be shown. */
    void onAdShowFailed(BaseAdError error);

    /** The ad was closed. */
    void onAdClosed(BaseAd ad);

    /** The ad was clicked. */
    void onAdClicked(BaseAd ad);
}
