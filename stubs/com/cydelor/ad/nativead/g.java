// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.g): an ad of the video kind.
package com.cydelor.ad.nativead;

import com.cydelor.ad.a_2;

public class g extends a_2 {
    public g(int adId) {
        super(adId);
    }
}
