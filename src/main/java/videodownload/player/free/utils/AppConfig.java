/*
 * Process-wide settings holder that records the default locale's language and country once. It
 * also reads and writes long values in the "config_pref" preferences file. The public context must
 * be assigned before any preference call.
 */
package videodownload.player.free.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class AppConfig {
    public Context context = null;
    private SharedPreferences prefs = null;

    private static AppConfig instance = null;

    public static AppConfig getInstance(){
        if(instance == null){
            instance = new AppConfig();
        }
        return instance;
    }

    public String country = null;
    public final String language;

    private AppConfig(){
        // Recorded once when the instance is built, so later locale changes are not seen.
        language = Locale.getDefault().getLanguage();  //当前语言
        country = Locale.getDefault().getCountry();
    }

    public void putLong(String key,long value){
        if(prefs == null){
            prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        // The write goes through PrefsWriter, which opens the same file itself; the cached prefs
        // here only serve getLong.
        PrefsWriter.saveValue(context, "config_pref", key, value);
    }

    public long getLong(String key, long defaultValue){
        if(prefs == null){
            prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getLong(key, defaultValue);
    }
}
