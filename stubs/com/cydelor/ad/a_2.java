// Stand-in for the maker's ad SDK (com.cydelor.ad.a_2): the base of every loaded ad the SDK hands
// to its listeners.
package com.cydelor.ad;

public class a_2 {
    /** The ad id this ad was loaded for. */
    protected final int adId;

    public a_2(int adId) {
        this.adId = adId;
    }
}
