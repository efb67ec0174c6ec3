// Stand-in for the maker's ad SDK (com.cydelor.ad.util.AdLog): its debug log.
package com.cydelor.ad.util;

import android.util.Log;

public class AdLog {
    private static final String TAG = "AdSdk";

    /** Logs the message formatted with args, as String.format does. */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
