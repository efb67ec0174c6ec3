/*
 * Keeps every screen in the language chosen in settings. The LanguageUtil locale is written into
 * the Resources configuration before the base onCreate inflates anything, and its string form is
 * remembered so onResume can spot a change made on another screen and recreate. refreshLanguage
 * applies a new choice to the current screen at once, while rebuild raises MyApp's flag first.
 * Subclasses override the empty network and download callbacks.
 */
package videodownload.player.free.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.cydelor.common.eventcollector.auto.AutoEventCollectorActivity;

import java.util.Locale;

import videodownload.player.free.MyApp;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.util.DensityUtil;
import videodownload.player.free.util.LanguageUtil;
import videodownload.player.free.util.PrefsUtil;

/**
 * Base of the app's screens: shows them in the language chosen in settings, colours the status
 * bar, and gives the network and download hooks that subclasses override.
 */
public class BaseActivity extends AutoEventCollectorActivity {

    /**
     * The chosen language this screen was built in, to see on resume whether it changed since.
     */
    private String builtLanguage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate so any view inflated during creation already uses the
        // chosen locale.
        applyLanguage();
        super.onCreate(savedInstanceState);
        // String.valueOf turns a null locale into "null", so builtLanguage is never null and the
        // equals call in onResume never throws.
        builtLanguage = String.valueOf(LanguageUtil.getLocale(this));
    }

    /**
     * A screen built before the language was changed elsewhere (MainActivity behind the settings
     * screen) is rebuilt in the new one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Recreation runs onCreate again, which applies the new locale and records it, so this
        // check does not fire twice for one change.
        if (!builtLanguage.equals(String.valueOf(LanguageUtil.getLocale(this)))) {
            rebuild();
        }
    }

    /**
     * From API 21 paints the status bar with the given colour resource.
     */
    public void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DensityUtil.initStatusBar(this);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Applies the language just chosen with LanguageUtil.setLanguage and rebuilds this screen
     * in it. The browser tab the settings were opened from (the "lastselectindex" extra) is kept
     * for WindowFragment to check again when MainActivity is rebuilt.
     */
    public void refreshLanguage() {
        if (getIntent().hasExtra("lastselectindex")) {
            // Nothing is written when the extra is absent, so any index stored earlier stays as it
            // was.
            PrefsUtil.putInt("lastselectindex", getIntent().getIntExtra("lastselectindex", 0));
        }
        // Resources are updated before recreate; the recreated screen's onCreate applies the same
        // locale again before inflating.
        applyLanguage();
        recreate();
    }

    /**
     * Called by MainActivity when the device id it read at creation no longer matches.
     */
    protected void onDeviceIdChanged() {
        rebuild();
    }

    /**
     * Told by NetworkReceiver when the connection changes. Nothing by default.
     */
    public void onNetworkChanged(NetworkReceiver.NetworkType networkType) {
    }

    /**
     * Told when the download task with this id has finished. Nothing by default.
     */
    public void onDownloadCompleted(int taskId) {
    }

    /**
     * Recreates the screen. MyApp's language-change flag tells WindowFragment, which is kept
     * across the recreation, to keep its tabs instead of opening a new one.
     */
    private void rebuild() {
        MyApp.getInstance().setLanguageChange(true);
        recreate();
    }

    private void applyLanguage() {
        Locale locale = LanguageUtil.getLocale(this);
        // A null locale leaves the configuration as the system gave it.
        if (locale == null) {
            return;
        }
        Resources resources = getResources();
        // A copy is edited so the live Configuration is not changed in place before
        // updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        // setLocale exists from API 17; older releases only have the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Writes the locale into this activity's Resources, which later string lookups and
        // inflation read.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
