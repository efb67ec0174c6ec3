// Stand-in for the maker's ad SDK (com.cydelor.ad.c.d): its debug log.
package com.cydelor.ad.c;

import android.util.Log;

public class d {
    private static final String TAG = "AdSdk";

    /** Logs the message formatted with args, as String.format does. */
    public static void b(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
