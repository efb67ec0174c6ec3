/*
 * A WebView built in code that configures its own settings: JavaScript with pop-up windows, a wide
 * viewport with pinch zoom but no on-screen zoom buttons, single-column layout, fixed font sizes,
 * and a cache mode chosen from network availability. Long presses are consumed. The back key walks
 * the page history before falling through to the default handling.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import videodownload.player.free.MyApp;

public class SWebView extends WebView {

    private Context context;

    public SWebView(Context context) {
        super(context);
        this.context = context;
        setupWebView();
    }

    private void setupWebView() {
        requestFocusFromTouch();
        // The listener always returns true, so a long press counts as handled and the default
        // long-press behavior does not run. The hit-test result is read, but no type is acted on.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = getThis().getHitTestResult();
                switch (result.getType()) {

                    default:
                        break;
                }

                return true;
            }
        });

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportMultipleWindows(true);
        // Provisional only: configureCache below replaces this mode based on connectivity.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setStandardFontFamily("");
        webSettings.setDefaultFontSize(20);
        webSettings.setMinimumFontSize(12);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        configureCache(webSettings);

        // On Lollipop and later, HTTP resources on HTTPS pages are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    /**
     * Online, the normal cache policy applies. Offline, cached copies are used even when stale,
     * with the network as fallback. DOM storage, databases and the app cache are turned on only
     * when the app's cache directory is available, and the app cache is stored there.
     */
    private void configureCache(WebSettings webSettings){
        // Enabling Cache
        if (MyApp.getInstance().isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else {
            // Offline: prefer cached content
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        File dir = context.getCacheDir();
        if (dir != null) {
            String cachePath = dir.getAbsolutePath();
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(cachePath);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history remains. With no history left, or for any
        // other key, the base handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private SWebView getThis() {
        return this;
    }
}
