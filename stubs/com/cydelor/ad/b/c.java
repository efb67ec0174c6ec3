// Stand-in for the maker's ad SDK (com.cydelor.ad.b.c): the listener of an interstitial (b.d).
package com.cydelor.ad.b;

import com.cydelor.ad.BaseAdError;

public interface c {
    /** The ad loaded. */
    void a();

    /** The load failed, with a message. */
    void a(String message);

    /** The load failed, with an error. */
    void a(BaseAdError error);

    /** The ad was shown. */
    void b();

    /** The ad was clicked. */
    void c();

    /** The ad was closed. */
    void d();

    /** The ad counted an impression. */
    void e();
}
