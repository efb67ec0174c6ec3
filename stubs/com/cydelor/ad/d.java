// Stand-in for the maker's ad SDK (com.cydelor.ad.d): the listener of native and banner ads.
package com.cydelor.ad;

public interface d {
    /** The ad loaded. */
    void a(a_2 ad);

    /** The load failed. */
    void a(c_2 error);

    /** The ad could not be shown. */
    void b(c_2 error);

    /** The ad was closed. */
    void b(a_2 ad);

    /** The ad was clicked. */
    void c(a_2 ad);
}
