// Stand-in for Flurry analytics (com.flurry.android.FlurryAgent), which no registry serves.
// Keeps every call it receives in memory and writes it to the log; sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String apiKey) {
        keep("init " + apiKey);
    }

    public static void setLogEnabled(boolean enabled) {
        keep("logEnabled " + enabled);
    }

    public static void logEvent(String id) {
        keep("event " + id);
    }

    public static void logEvent(String id, Map<String, String> params) {
        keep("event " + id + " " + params);
    }

    /**
     * A copy of what was received so far, one line each, oldest first, e.g.
     * "event Homepage_Back {network_status=on}".
     */
    public static List<String> getRecords() {
        // Flurry's own FlurryAgent offers no way to read back logged events; this read-back exists
        // only in the stub.
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private static void keep(String record) {
        records.add(record);
        Log.i(TAG, record);
    }
}
