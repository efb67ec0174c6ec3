// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.VideoBaseAd): an ad of the video kind.
package com.cydelor.ad.nativead;

import com.cydelor.ad.BaseAd;

public class VideoBaseAd extends BaseAd {
    public VideoBaseAd(int adId) {
        super(adId);
    }
}
