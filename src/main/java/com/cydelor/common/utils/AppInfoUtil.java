/*
 * Thin static readers over PackageManager and Settings.Secure that turn a missing package or value
 * into a fallback instead of an exception or null. Nothing is cached, so every call asks the
 * system again and sees the current package state.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Reads facts about the running app: its manifest meta-data, version name and the device id.
 */
public class AppInfoUtil {

    /**
     * Returns the application's meta-data value for key as a string, or defaultValue when the key
     * is absent or the package cannot be read. Numeric values (aapt stores "123" as an int) are
     * returned in their decimal form.
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        // GET_META_DATA is needed here; without that flag info.metaData is left null and every key
        // would fall back to defaultValue.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return defaultValue;
            }
            Object value = metaData.get(key);
            // String.valueOf turns an int value 123 into "123" and a boolean into "true"; a key
            // stored with a null value counts as absent.
            return value == null ? defaultValue : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * The manifest's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Only a failed lookup becomes ""; a manifest without versionName still yields null
            // here.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID, or "" when the system has none, so callers can compare it safely.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
