/*
 * Stores the chosen language code in the default preferences and turns it back into a Locale by
 * splitting on the "-r" region marker. getLanguage falls back to the device locale when nothing is
 * stored, while getLocale returns null then so callers can tell the two cases apart.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app language chosen in settings, stored as a resource-style code such as "en", "hi-rIN"
 * or "pt-rBR". Until one is chosen the device language is used.
 */
public class LanguageUtil {

    private static final String KEY_LANGUAGE = "app_language";

    public static void setLanguage(Context context, String code) {
        // An empty string can be stored here; getLocale treats it like no choice at all.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, code).apply();
    }

    /**
     * The language part of the chosen code ("hi" for "hi-rIN"), else the device language.
     */
    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        return locale != null ? locale.getLanguage() : Locale.getDefault().getLanguage();
    }

    /**
     * The chosen language as a Locale ("hi-rIN" gives hi_IN), or null when none was chosen.
     */
    public static Locale getLocale(Context context) {
        String code = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, null);
        if (code == null || code.isEmpty()) {
            return null;
        }
        // "pt-rBR" splits into ["pt", "BR"] and gives pt_BR. "en" has no marker and gives a Locale
        // with only a language.
        String[] parts = code.split("-r");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
