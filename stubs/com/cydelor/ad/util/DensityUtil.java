// Stand-in for the maker's ad SDK (com.cydelor.ad.util.DensityUtil): its size helper.
package com.cydelor.ad.util;

import android.content.Context;

public class DensityUtil {
    /** Converts dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
