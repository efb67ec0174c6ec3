/*
 * Contract each analytics backend implements so that EventCollector can treat them alike: init
 * reports success, logEvent takes an event id with or without parameters, and three hooks mirror
 * activity callbacks.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;

import java.util.Map;

public interface StatProvider {
    boolean init(Context app);

    void logEvent(Context context, String id, Map<String, String> params);

    void logEvent(Context context, String id);

    void setDebugMode(Boolean debug_mode);

    void onActivityCreated(Context context);

    void onActivityResumed(Context context);

    void onActivityPaused(Context context);
}
