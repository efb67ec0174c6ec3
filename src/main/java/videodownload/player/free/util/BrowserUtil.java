/*
 * Static browser helpers. toUrl decides in three steps whether input is already a URL, a bare
 * address or a search phrase. copyLink and shareLink hand a link to the clipboard or to other
 * apps. clearCache and clearCookies wipe WebView data for the whole app, and the PC mode flag
 * lives in the default preferences under its own key.
 */
package videodownload.player.free.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import videodownload.player.free.R;

/**
 * Browser helpers: turning typed text into a URL, copying and sharing links, clearing the
 * WebView cache and cookies, and the stored PC mode flag.
 */
public class BrowserUtil {

    private static final String KEY_PC_MODE = "pc_mode";

    /**
     * Text that reads as a web address gets "http://" when it has no scheme; any other text
     * becomes a search on the engine chosen in settings ("search_engine": "2" Baidu, "3" Bing,
     * anything else Google). Example: "example.com" gives "http://example.com", "funny cats"
     * gives a search for "funny cats".
     */
    public static String toUrl(Context context, String text) {
        // Trimmed first, so leading or trailing spaces neither stop the address match nor end up
        // encoded in a search.
        String input = text.trim();
        // Any explicit scheme is passed on as typed, and so are the about: and javascript: forms,
        // which have no "://".
        if (input.contains("://") || input.startsWith("about:") || input.startsWith("javascript:")) {
            return input;
        }
        // The space check comes first, so a phrase with spaces is always searched even when part
        // of it looks like a host. For example, "news.com today" becomes a search.
        if (!input.contains(" ") && Patterns.WEB_URL.matcher(input).matches()) {
            return "http://" + input;
        }
        String query;
        try {
            // Encoding turns "funny cats" into "funny+cats". Java always supports UTF-8, so the
            // fallback to the raw text is not expected to run.
            query = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = input;
        }
        // The default "5" matches neither checked value, so an unset preference reaches the final
        // return.
        String engine = PreferenceManager.getDefaultSharedPreferences(context).getString("search_engine", "5");
        if ("2".equals(engine)) {
            return "https://www.baidu.com/s?wd=" + query;
        } else if ("3".equals(engine)) {
            return "https://www.bing.com/search?q=" + query;
        }
        return "https://www.google.com/search?q=" + query;
    }

    public static void copyLink(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without the clipboard service the link is not copied, and no error is reported.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
        }
    }

    /**
     * Offers the link as plain text to any app that takes it, through the system chooser.
     */
    public static void shareLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.share));
        // Starting an activity from a non-activity context such as the application needs the
        // new-task flag, or startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The WebView cache is shared by all WebViews of the app, so a short-lived one clears it,
     * disk files included.
     */
    public static void clearCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        // Destroyed at once, since the view exists only to reach the shared cache.
        webView.destroy();
    }

    public static void clearCookies(Context context) {
        // From API 21 removal runs asynchronously with no callback, and flush writes the cleared
        // store to disk. Older versions need a CookieSyncManager created before CookieManager is
        // used, then synced afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context.getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    public static boolean isPcMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PC_MODE, false);
    }

    public static void setPcMode(boolean pcMode, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PC_MODE, pcMode).apply();
    }
}
