// Stand-in for the maker's ad SDK (com.cydelor.ad.interstitial.InterstitialAdListener): the listener
// of an InterstitialAd.
package com.cydelor.ad.interstitial;

import com.cydelor.ad.BaseAdError;

public interface InterstitialAdListener {
    /** The ad loaded. */
    void onAdLoaded();

    /** The load failed, with a message. */
    void onAdFailed(String message);

    /** The load failed, with an error. */
    void onAdFailed(BaseAdError error);

    /** The ad was shown. */
    void onAdShown();

    /** The ad was clicked. */
    void onAdClicked();

    /** The ad was closed. */
    void onAdClosed();

    /** The ad counted an impression. */
    void onAdImpression();
}
