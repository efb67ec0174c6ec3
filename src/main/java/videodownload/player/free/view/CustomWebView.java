package videodownload.player.free.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URISyntaxException;

import videodownload.player.free.R;
import videodownload.player.free.util.BrowserUtil;
import videodownload.player.free.util.MailIntents;
import videodownload.player.free.util.WebViewConfig;
import videodownload.player.free.util.toast.ToastUtil;

public class CustomWebView extends WebView {

    /**
     * Used to start activities, show toasts and build the gesture detector.
     */
    private Context context;
    /**
     * The user agent the settings held at construction, restored when desktop mode is turned off.
     */
    private String userAgent;
    /**
     * Set only when loadUrl hands a URL to the WebView itself, and null until then.
     */
    private String currentUrl;

    /**
     * Set in onCreateActionMode and cleared on destroy below KitKat. The tap listener finishes it.
     */
    private ActionMode actionMode;
    private ActionMode.Callback actionCallback;
    private GestureDetector gestureDetector;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        userAgent = getSettings().getUserAgentString();

        initialize(context);
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable throwable) {
            String stackTrace = Log.getStackTraceString(throwable);
            // Missing or broken WebView providers are tolerated; anything else is rethrown
            if ((stackTrace.contains("android.content.pm.PackageManager$NameNotFoundException"))
                    || (stackTrace.contains("java.lang.RuntimeException: Cannot load WebView"))
                    || (stackTrace.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed"))) {
                throwable.printStackTrace();
            } else {
                // The try body throws only unchecked types, so Java's precise rethrow lets the
                // caught Throwable pass without a throws clause.
                throw throwable;
            }
        }
    }



    /**
     * Turns the shared WebViewConfig on and initializes it with this view's context. It runs once
     * from the constructor, after the default user agent is saved.
     */
    private void initialize(Context context) {
        WebViewConfig.setEnabled(true);
        WebViewConfig.init(context);
    }

    /**
     * true installs a fixed desktop user-agent string, and false restores the one captured in the
     * constructor.
     */
    public void setPCWeb(boolean enable){
        WebSettings settings = getSettings();
        if (enable) {
            settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
        } else {
            settings.setUserAgentString(userAgent);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // With no parent there is nothing to host the mode, so no action mode starts and null is
        // returned.
        ViewParent parent = getParent();
        if (parent == null)
            return null;

        // Below KitKat the platform's selection callback is recognized by its class name. It is
        // saved so onDestroyActionMode can forward to it, and a gesture detector is created so a
        // tap can dismiss the mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && callback.getClass().toString().contains("SelectActionModeCallback")) {
            actionCallback = callback;
            gestureDetector = new GestureDetector(context,new TapFinishListener());
        }

        // The parent always hosts this view's own callback, never the one passed in, so the custom
        // menu replaces the default selection menu.
        return parent.startActionModeForChild(this, new ActionModeCallbackImpl());
    }

    private class TapFinishListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e){
            // Returns true only when a mode was open and this tap finished it.
            if (actionMode != null) {
                actionMode.finish();
                return true;
            }
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector exists only after a pre-KitKat selection mode has started. The event still
        // goes on to the WebView either way.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    private class ActionModeCallbackImpl implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            // Inflates menu_main into the selection bar. Returning true lets the mode start.
            mode.getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing changes on prepare, so false reports that the menu was not updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item ends the mode, and returning false reports the click as not handled.
            mode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // KitKat and later only drop focus. Below KitKat the saved platform callback receives
            // the destroy event and the stored mode is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                clearFocus();
            else {
                if (actionCallback != null)
                    actionCallback.onDestroyActionMode(mode);

                actionMode = null;
            }
        }
    }

    /**
     * Logs each history entry from newest to oldest, then returns the entry count rather than an
     * index.
     */
    public int getBackIndex(){
        WebBackForwardList webBackForwardList = copyBackForwardList();
        for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
            final WebHistoryItem item = webBackForwardList.getItemAtIndex(i);

            if (item != null) {
                Log.e("CustomWebView" ,  "getBackIndex: " + item.getUrl());
            }

        }

        return webBackForwardList.getSize();
    }

    @Override
    public synchronized void loadUrl(String url) {
        // Null, blank, or any URL containing "youtube" is not loaded and shows the load-error
        // toast instead.
        if (url != null && !url.trim().isEmpty() && !url.contains("youtube")) {
            // Text with no "://", no javascript: and no mailto: prefix is passed trimmed to
            // BrowserUtil.toUrl. For example "news search" goes through the helper, while anything
            // with a scheme separator skips it.
            if (!url.contains("javascript:") && !url.contains("://") && !url.startsWith("mailto:")) {
                url = BrowserUtil.toUrl(context, url.trim());
            }

            if (url.startsWith("mailto:")) {
                Intent mailer = MailIntents.newEmailIntent(MailTo.parse(url));
                try {
                    context.startActivity(mailer);
                } catch (ActivityNotFoundException ex) {
                    Log.w("Browser", "No app for " + url);
                }
                // The page reloads after the mail hand-off, whether or not an app was found.
                reload();
            } else if (url.startsWith("intent://")) {
                Intent intent = null;

                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Only browsable activities can match. The component and selector named by the
                    // link are cleared, so resolution goes by action, data and category.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    // setSelector exists only from API 15, hence the level check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    context.startActivity(intent);
                } catch (URISyntaxException ex) {
                    Log.w("Browser", "Error parsing URL");
                } catch (ActivityNotFoundException ex) {
                    Log.w("Browser", "No app for " + url);
                }

            } else {
                Log.e("customwebview" ,  "loadUrl: " + url );
                // Stored before loading so getLastUrl returns it. The mailto and intent branches
                // never update it.
                currentUrl = url;
                super.loadUrl(url);
            }
        } else {
            ToastUtil.show(context, R.string.toast_load_error);
        }

    }

    public String getLastUrl(){return currentUrl;}
}
