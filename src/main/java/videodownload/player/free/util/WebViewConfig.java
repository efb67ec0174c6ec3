/*
 * Keeps one static cookie flag, true by default, and pushes it to the process-wide CookieManager.
 * Changing the flag has no effect until init runs again.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Process-wide WebView cookie setting. setEnabled chooses whether pages may keep cookies, and init
 * applies that choice; every CustomWebView runs both when it is created.
 */
public class WebViewConfig {

    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Below API 21 cookies are synced through a CookieSyncManager, which must exist before the
     * CookieManager is used.
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context.getApplicationContext());
        }
        // The CookieManager is shared by every WebView, so the last init call decides cookie
        // handling for all pages.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }
}
