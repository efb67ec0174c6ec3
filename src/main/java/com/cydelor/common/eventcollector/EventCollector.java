/*
 * Static hub that fans analytics calls out to up to four StatProvider instances held in static
 * fields. initProviders, or init, which selects all four and then applies the debug flag, must run
 * first. Until then each field is null and every forwarding method skips it. Activity lifecycle
 * calls arrive from CommonActivity and events from trackEvent, which first writes a JSON summary
 * of the event to the debug log.
 */
package com.cydelor.common.eventcollector;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.eventcollector.stat.FacebookStat;
import com.cydelor.common.eventcollector.stat.FirebaseStat;
import com.cydelor.common.eventcollector.stat.FlurryStat;
import com.cydelor.common.eventcollector.stat.StatProvider;
import com.cydelor.common.eventcollector.stat.UmengStat;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件采集器
 */
public class EventCollector {
    /**
     * Each provider field stays null until initProviders creates it; a later initProviders call
     * replaces a selected provider with a fresh instance and leaves unselected ones as they were.
     * A provider is stored even when its init returned false.
     */
    private static StatProvider umeng;
    private static StatProvider flurry;
    private static StatProvider firebase;
    private static StatProvider facebook;

    /**
     * setDebugMode runs after initProviders because it only reaches providers that already exist.
     */
    public static void init(Context app) {
        initProviders(app, true, true, true, true);
        setDebugMode(DebugUtil.isDebug());
    }

    /**
     * A null context creates nothing. The flags pick providers, and if all four are false Umeng
     * alone is created: (false, false, false, false) yields only umeng. The boolean result of each
     * init is ignored.
     */
    public static void initProviders(Context app,
                                     boolean initUmeng,
                                     boolean initFirebase,
                                     boolean initFlurry,
                                     boolean initFacebook) {
        if (app == null) {
            return;
        }

        // Umeng is used when no provider is selected
        if (initUmeng || (!initUmeng && !initFirebase && !initFlurry && !initFacebook)) {
            umeng = new UmengStat();
            umeng.init(app);
        }
        if (initFirebase) {
            firebase = new FirebaseStat();
            firebase.init(app);
        }
        if (initFlurry) {
            flurry = new FlurryStat();
            flurry.init(app);
        }
        if (initFacebook) {
            facebook = new FacebookStat();
            facebook.init(app);
        }
    }

    /**
     * Passes the flag to each created provider; what it changes is up to the provider, e.g. Umeng
     * ties encryption to it and Firebase ignores it.
     */
    public static void setDebugMode(Boolean debug_mode) {
        if (umeng != null) {
            umeng.setDebugMode(debug_mode);
        }
        if (firebase != null) {
            firebase.setDebugMode(debug_mode);
        }
        if (flurry != null) {
            flurry.setDebugMode(debug_mode);
        }
        if (facebook != null) {
            facebook.setDebugMode(debug_mode);
        }
    }

    /**
     * All three activity hooks follow one pattern: forward to each non-null provider in the order
     * Umeng, Firebase, Flurry, Facebook.
     */
    public static void activityCreated(Activity activity) {
        if (umeng != null) {
            umeng.onActivityCreated(activity);
        }
        if (firebase != null) {
            firebase.onActivityCreated(activity);
        }
        if (flurry != null) {
            flurry.onActivityCreated(activity);
        }
        if (facebook != null) {
            facebook.onActivityCreated(activity);
        }
    }

    public static void activityPaused(Activity activity) {
        if (umeng != null) {
            umeng.onActivityPaused(activity);
        }
        if (firebase != null) {
            firebase.onActivityPaused(activity);
        }
        if (flurry != null) {
            flurry.onActivityPaused(activity);
        }
        if (facebook != null) {
            facebook.onActivityPaused(activity);
        }
    }

    public static void activityResumed(Activity activity) {
        if (umeng != null) {
            umeng.onActivityResumed(activity);
        }
        if (firebase != null) {
            firebase.onActivityResumed(activity);
        }
        if (flurry != null) {
            flurry.onActivityResumed(activity);
        }
        if (facebook != null) {
            facebook.onActivityResumed(activity);
        }
    }

    /**
     * The flags let a caller send an event to a subset; a provider is reached only if it exists
     * and its flag is true. When id is empty the JSON log line is skipped, but the event is still
     * forwarded.
     */
    public static void trackEvent(Context context, String id, boolean umengTrack, boolean firebaseTrack, boolean flurryTrack, boolean facebookTrack) {
        String eventJson = buildEventJson(id, null);
        if (eventJson != null) {
            LogUtil.debug("StatOnEvent", eventJson);
        }
        if (umeng != null && umengTrack) {
            umeng.logEvent(context, id);
        }
        if (firebase != null && firebaseTrack) {
            firebase.logEvent(context, id);
        }
        if (flurry != null && flurryTrack) {
            flurry.logEvent(context, id);
        }
        if (facebook != null && facebookTrack) {
            facebook.logEvent(context, id);
        }
    }

    public static void trackEvent(Context context, String id) {
        trackEvent(context, id, true, true, true, true);
    }

    /**
     * Same routing as the id-only overload, with params passed unchanged to each selected
     * provider.
     */
    public static void trackEvent(Context context, String id, Map<String, String> params, boolean umengTrack, boolean firebaseTrack, boolean flurryTrack, boolean facebookTrack) {
        String eventJson = buildEventJson(id, params);
        if (eventJson != null) {
            LogUtil.debug("StatOnEvent", eventJson);
        }

        if (umeng != null && umengTrack) {
            umeng.logEvent(context, id, params);
        }
        if (firebase != null && firebaseTrack) {
            firebase.logEvent(context, id, params);
        }
        if (flurry != null && flurryTrack) {
            flurry.logEvent(context, id, params);
        }
        if (facebook != null && facebookTrack) {
            facebook.logEvent(context, id, params);
        }
    }

    public static void trackEvent(Context context, String id, Map<String, String> params) {
        trackEvent(context, id, params, true, true, true, true);
    }

    /**
     * Returns null for a null or empty id, otherwise a JSON string: id "share" with params
     * {from=menu} gives {"EventId":"share","Params":{"from":"menu"}}, and a null or empty map
     * leaves out Params. A JSONException is printed and also yields null, which callers treat as
     * nothing to log.
     */
    private static String buildEventJson(String id, Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            jsonObject.put("EventId", id);
            if (params != null && params.size() != 0) {
                jsonObject.put("Params", new JSONObject(params));
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
