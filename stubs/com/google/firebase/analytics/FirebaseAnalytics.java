// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which no
// registry serves. Keeps every event and user property it receives in memory and writes it to the
// log; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseAnalytics() {
    }

    /**
     * One instance per process.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // The context is ignored here, while Firebase Analytics uses it to reach the app.
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        keep("userProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        // Any event name and any parameters are kept here, while Firebase Analytics drops events
        // whose names or parameters break its naming and length rules.
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        keep("event " + name + " " + values);
    }

    /**
     * A copy of what was received so far, one line each, oldest first, e.g.
     * "event Homepage_Back {network_status=on}" or "userProperty language=en".
     */
    public static List<String> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private static void keep(String record) {
        records.add(record);
        Log.i(TAG, record);
    }
}
