// Stand-in for the maker's ad SDK (com.cydelor.ad.bannerad.AdSize): a banner size in dp.
package com.cydelor.ad.bannerad;

public class AdSize {
    /** The standard 320 x 50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** The 300 x 250 medium rectangle. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
