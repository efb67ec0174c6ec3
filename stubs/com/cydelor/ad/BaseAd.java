// Stand-in for the maker's ad SDK (com.cydelor.ad.BaseAd): the base of every loaded ad the SDK hands
// to its listeners.
package com.cydelor.ad;

public class BaseAd {
    /** The ad id this ad was loaded for. */
    protected final int adId;

    public BaseAd(int adId) {
        this.adId = adId;
    }
}
