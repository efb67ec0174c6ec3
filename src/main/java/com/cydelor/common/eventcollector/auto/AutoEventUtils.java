/*
 * Switch and bridge for automatic click tracking; each click name is logged, then sent to all
 * created providers.
 */
package com.cydelor.common.eventcollector.auto;

import android.content.Context;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.LogUtil;

public class AutoEventUtils {
    /**
     * True, so every AutoEventCollectorActivity handles its touches and tracks its clicks.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The id reaches EventCollector unchanged, so the click_ prefix appears only in the log.
     */
    public static void trackClick(Context context, String id) {
        LogUtil.debug("AutoEventCollectorUtils", "click_" + id);
        EventCollector.trackEvent(context, id);
    }
}
