// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.c): an ad of the interstitial kind.
package com.cydelor.ad.nativead;

import com.cydelor.ad.BaseAd;

public class c extends BaseAd {
    public c(int adId) {
        super(adId);
    }
}
