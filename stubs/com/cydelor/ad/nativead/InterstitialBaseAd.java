// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.InterstitialBaseAd): an ad of the
// interstitial kind.
package com.cydelor.ad.nativead;

import com.cydelor.ad.BaseAd;

public class InterstitialBaseAd extends BaseAd {
    public InterstitialBaseAd(int adId) {
        super(adId);
    }
}
