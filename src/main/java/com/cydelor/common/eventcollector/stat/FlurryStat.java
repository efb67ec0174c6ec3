/*
 * Flurry provider: init reads a key from manifest meta-data and starts FlurryAgent, and events and
 * the log switch go straight to FlurryAgent; the lifecycle hooks do nothing.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.cydelor.common.utils.AppInfoUtil;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.StringUtil;

import java.util.Map;

public class FlurryStat implements StatProvider {
    @Override
    public boolean init(Context app) {
        // Debug builds read FLURRY_CHANNEL_DEV and other builds read FLURRY_CHANNEL, so the two
        // kinds of build can use different keys.
        String key = "FLURRY_CHANNEL";
        if (DebugUtil.isDebug()) {
            key = "FLURRY_CHANNEL_DEV";
        }
        String channel = AppInfoUtil.getMetaData(app, key, null);
        // An empty or missing value logs an error and returns false before FlurryAgent.init, so
        // Flurry is not started.
        if (StringUtil.isEmpty(channel)) {
            Log.e("FlurryStatApiImpl", "Flurry_channel" + key + " is empty !!!!!");
            return false;
        }
        FlurryAgent.init(app, AppInfoUtil.getMetaData(app, key, null));
        return true;
    }

    @Override
    public void logEvent(Context context, String id, Map<String, String> params) {
        // The params map is handed to Flurry as it is.
        FlurryAgent.logEvent(id, params);

        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void logEvent(Context context, String id) {
        FlurryAgent.logEvent(id);
    }

    @Override
    public void setDebugMode(Boolean debug_mode) {
        FlurryAgent.setLogEnabled(debug_mode);
    }

    @Override
    public void onActivityCreated(Context context) {

    }

    @Override
    public void onActivityResumed(Context context) {

    }

    @Override
    public void onActivityPaused(Context context) {

    }
}
