/*
 * Wraps AppInfoUtil.getMetaData for one fixed meta-data key, so that key name lives in one place.
 */
package com.cydelor.common.utils;

import android.content.Context;

public class UmengUtil {

    /**
     * The Umeng app key from the manifest meta-data UMENG_APPKEY, or null when it is missing.
     */
    public static String getAppKey(Context context) {
        return AppInfoUtil.getMetaData(context, "UMENG_APPKEY", null);
    }
}
