/*
 * Facebook provider that sends events through an AppEventsLogger. init needs the
 * com.facebook.sdk.ApplicationId manifest meta-data; without it the SDK is not started, logger
 * stays null, and both logEvent methods do nothing. The lifecycle hooks have no work here.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.cydelor.common.utils.AppInfoUtil;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.StringUtil;

import java.util.Map;

public class FacebookStat implements StatProvider {
    /**
     * Null until init succeeds; the null checks in both logEvent methods depend on this.
     */
    AppEventsLogger logger;

    @Override
    public boolean init(Context app) {
        String application_id = AppInfoUtil.getMetaData(app, "com.facebook.sdk.ApplicationId", "");
        if (StringUtil.isEmpty(application_id)) {
            LogUtil.error("FacebookStatImpl", "ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!");
            return false;
        }
        // The SDK's own start-up provider is not merged into this build's manifest: it starts here.
        FacebookSdk.sdkInitialize(app);
        logger = AppEventsLogger.newLogger(app);
        return true;
    }

    @Override
    public void logEvent(Context context, String id, Map<String, String> params) {
        if (logger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Each map entry becomes a string value in the Bundle handed to the logger.
        for (String key : params.keySet()) {
            bundle.putString(key, params.get(key));
        }
        logger.logEvent(id, bundle);
    }

    @Override
    public void logEvent(Context context, String id) {
        if (logger == null) {
            return;
        }
        logger.logEvent(id);
    }

    @Override
    public void setDebugMode(Boolean debug_mode) {
        FacebookSdk.setIsDebugEnabled(debug_mode);
        if (debug_mode) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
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
