// Stand-in for the maker's ad SDK (com.cydelor.ad.bannerad.a): a banner size in dp.
package com.cydelor.ad.bannerad;

public class a {
    /** The standard 320 x 50 banner. */
    public static final a a = new a(320, 50);
    /** The 300 x 250 medium rectangle. */
    public static final a c = new a(300, 250);

    final int width;
    final int height;

    private a(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
