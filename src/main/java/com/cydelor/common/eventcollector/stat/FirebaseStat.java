/*
 * Firebase Analytics provider: init fetches the shared FirebaseAnalytics instance and attaches
 * user properties, and both logEvent methods forward events with parameters copied into a Bundle.
 * Debug mode and the lifecycle hooks do nothing.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.utils.AppInfoUtil;

import java.util.Locale;
import java.util.Map;

public class FirebaseStat implements StatProvider {

    private FirebaseAnalytics analytics;

    @Override
    public boolean init(Context app) {
        analytics = FirebaseAnalytics.getInstance(app);

        // The country comes from a stored preference and is set only when non-empty; the channel
        // reuses the UMENG_CHANNEL meta-data and may be null. init returns true in every case.
        String cc = app.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE).getString("country_code_220", "");
        if (!TextUtils.isEmpty(cc)) {
            analytics.setUserProperty("country", cc);
        }
        analytics.setUserProperty("language", Locale.getDefault().getLanguage());
        analytics.setUserProperty("version", AppInfoUtil.getVersionName(app));
        analytics.setUserProperty("channel", AppInfoUtil.getMetaData(app, "UMENG_CHANNEL", null));
        analytics.setUserProperty("deviceId", AppInfoUtil.getDeviceId(app));
        return true;
    }

    @Override
    public void logEvent(Context context, String id, Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // Exceptions thrown while logging, including the one from a null analytics when init was
        // not run, are swallowed here.
        try {
            analytics.logEvent(id, bundle);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void logEvent(Context context, String id) {
        try {
            analytics.logEvent(id, new Bundle());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setDebugMode(Boolean debug_mode) {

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
