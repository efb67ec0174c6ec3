// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves.
// Keeps every call it receives in memory and writes it to the log; sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    public enum EScenarioType {
        E_UM_NORMAL
    }

    /**
     * What startWithConfigure needs: the app key and the channel (either may be null).
     */
    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        keep("start appKey=" + config.appKey + " channel=" + config.channel);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        keep("scenarioType " + type);
    }

    public static void setCheckDevice(boolean check) {
        keep("checkDevice " + check);
    }

    public static void setDebugMode(boolean debug) {
        keep("debugMode " + debug);
    }

    public static void enableEncrypt(boolean encrypt) {
        keep("encrypt " + encrypt);
    }

    public static void onEvent(Context context, String id) {
        keep("event " + id);
    }

    public static void onEvent(Context context, String id, Map<String, String> params) {
        keep("event " + id + " " + params);
    }

    public static void onResume(Context context) {
        // The call is only recorded, while Umeng pairs onResume and onPause into session
        // durations.
        keep("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        keep("pause " + context.getClass().getSimpleName());
    }

    /**
     * A copy of what was received so far, one line each, oldest first, e.g.
     * "event Homepage_Back {network_status=on}".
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
