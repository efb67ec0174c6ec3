// Stand-in for the maker's ad SDK (com.cydelor.ad.c.e): its size helper.
package com.cydelor.ad.c;

import android.content.Context;

public class e {
    /** Converts dp to whole pixels, rounded. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
