// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.g): an ad of the video kind.
package com.cydelor.ad.nativead;

import com.cydelor.ad.BaseAd;

public class g extends BaseAd {
    public g(int adId) {
        super(adId);
    }
}
