/*
 * Reads go straight to the default SharedPreferences, while writes go through PrefsWriter with a
 * file name built from the package. That name is the one Android uses for the default file, so
 * reads and writes reach the same file.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import videodownload.player.free.utils.AppConfig;
import videodownload.player.free.utils.PrefsWriter;

/**
 * Keeps the application context from MyApp and reads and writes simple values in the app's
 * default preferences, the same file the settings keys such as "onlywifi" live in. init must run
 * first.
 */
public class PrefsUtil {

    private static Context context;

    public static void init(Context appContext) {
        // The application context is kept rather than the one given, so no activity is held for
        // the life of the process. AppConfig receives the same context.
        context = appContext.getApplicationContext();
        AppConfig.getInstance().context = context;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // Routed through put, which stores an Integer in the same file getInt reads.
        put(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /**
     * Stores a String, Integer, Boolean, Float or Long under its own type, through PrefsWriter
     * into the default preferences file.
     */
    public static void put(String key, Object value) {
        // The file name is the package name plus "_preferences", the name PreferenceManager gives
        // the default file.
        PrefsWriter.saveValue(context, context.getPackageName() + "_preferences", key, value);
    }
}
