/*
 * Lazy singleton holding one SharedPreferences for MyApp's default preferences file, with a typed
 * getter and setter per key; the only key here is the certificate-warning switch.
 */
package videodownload.player.free.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import videodownload.player.free.MyApp;

/**
 * Wrapper over the app's default preferences for the choices made outside the settings screen.
 * getInstance needs MyApp to be created.
 */
public class PreferenceStore {

    private static final String KEY_SSL_REMIND = "ssl_remind";

    private static PreferenceStore instance;

    private final SharedPreferences prefs;

    private PreferenceStore() {
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
    }

    /**
     * Checked again inside the lock, so two threads racing on the first call build only one
     * instance.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    /**
     * True until the user picks "never remind" in SSLDialog. While false, certificate errors are
     * passed without asking.
     */
    public boolean isSslRemindEnabled() {
        // The default of true means a fresh install asks on its first certificate error.
        return prefs.getBoolean(KEY_SSL_REMIND, true);
    }

    public void setSslRemindEnabled(boolean enabled) {
        // apply writes to disk in the background, while later reads see the new value at once.
        prefs.edit().putBoolean(KEY_SSL_REMIND, enabled).apply();
    }
}
