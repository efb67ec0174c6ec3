/*
 * Answers whether the app is debuggable without needing a Context, by reaching the current
 * Application through reflection on the framework's ActivityThread.
 */
package com.cydelor.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether the running app is a debug build.
 */
public class DebugUtil {

    /**
     * True when the current application's manifest is debuggable. The application is taken from
     * the process's ActivityThread, so this answers from Application.onCreate on; before that, or
     * when it cannot be read, it is false.
     */
    public static boolean isDebug() {
        try {
            // The static currentApplication is invoked with a null receiver; a missing class or
            // method, or a result that is not an Application, lands in the catch and reads as not
            // debug.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
