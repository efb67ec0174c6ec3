/*
 * Converts dp to pixels with the display density of the given context's resources.
 */
package com.cydelor.common.utils;

import android.content.Context;

/**
 * Unit conversion with the context's current display metrics.
 */
public class DensityUtils {

    /**
     * dp to whole pixels, rounded: 4.5 dp at density 2.0 gives 9.
     */
    public static int dpToPx(Context context, float dp) {
        // The added 0.5 makes the truncating cast round to nearest for non-negative values: 3.3 dp
        // at density 1.5 gives 4.95, plus 0.5 is 5.45, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
