/*
 * Forwards debug and error messages under a tag straight to android.util.Log, with no filtering of
 * its own.
 */
package com.cydelor.common.utils;

import android.util.Log;

/**
 * The library's log calls, written to android.util.Log.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
