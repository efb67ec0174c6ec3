/*
 * Hosts one browser tab's WebView, tracks what the page loads, and collects the resources that
 * turn out to be videos. initWebView installs PageClient and PageChromeClient, which drive
 * everything after that. onPageStarted resets the per-page state (pageUrl, foundVideos,
 * checkedLinks). Each loaded resource goes to checkResource, which filters it on the main thread
 * and probes it with a HEAD request on a ThreadManager thread. A hit is posted back through
 * mainHandler into foundVideos, and the download button's count is updated. The chrome client also
 * reports progress and title to the host, shows fullscreen video in a Dialog, and starts the
 * activity-level file chooser whose result the activity hands back through the public getters.
 */
package videodownload.player.free.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import videodownload.player.free.R;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadVideo;
import videodownload.player.free.download.database.FileHelper;
import videodownload.player.free.entity.History;
import videodownload.player.free.safe.ssl.SSLDialog;
import videodownload.player.free.safe.ssl.SslErrorRegistry;
import videodownload.player.free.service.HistoryService;
import videodownload.player.free.util.BrowserUtil;
import videodownload.player.free.util.PreferenceStore;
import videodownload.player.free.util.toast.ToastUtil;
import videodownload.player.free.utils.ThreadManager;
import videodownload.player.free.view.CustomWebView;

/**
 * One web page in one browser tab. WindowFragment keeps one per tab slot and hears progress, URL,
 * title and title-bar changes through {@link HostCallbacks}; the activity hears about videos added
 * for download through {@link WebFragmentListener}. Every resource the page loads that is a video
 * by its file name or by its content type is collected, and the page's download button lists them.
 */
public class WebFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes that MainActivity.onActivityResult answers: 0x101 through filePathCallback
     * (API 21 and up), 0x107 through uploadMessage (older WebViews).
     */
    public static final int REQUEST_FILE_CHOOSER = 0x101;
    public static final int REQUEST_UPLOAD_MESSAGE = 0x107;
    /**
     * eventType passed to onDownloadCountUpdate when a found video became a task.
     */
    public static final int EVENT_VIDEO_ADDED = 1;

    /**
     * Tag for this class's own log lines.
     */
    private String logTag = "WebFragment";
    /**
     * Read from the arguments in onCreate and loaded once, when the view is created.
     */
    private String link;
    /**
     * May stay null; isShownPage checks it, so a fragment without callbacks just reports nothing
     * to a host.
     */
    private HostCallbacks callbacks;
    /**
     * Only set when the host implements the interface; addDownload skips the notifications
     * otherwise.
     */
    private WebFragmentListener listener;

    public CustomWebView webView;
    /**
     * The page's root view, holding the WebView and the views drawn over it.
     */
    public View webContainer;
    /**
     * The page's own slim title bar, shown while the page is scrolled down and the host's title bar
     * is hidden. titleBarShown follows it.
     */
    public View titleBar;
    /**
     * Changed only in setTitleBarShown, so the flag, the bar's visibility and the host's
     * notification always move together.
     */
    public boolean titleBarShown;
    /**
     * The loading strip, shown from the start of a page load until it finishes.
     */
    public View placeholder;
    /**
     * The download button drawn over the page; hidden while a video plays fullscreen.
     */
    public View overlayView;
    /**
     * fullscreenDialog and fullscreenContainer are created on each showFullscreen call;
     * inFullscreen stops a second custom view from replacing the first.
     */
    public Dialog fullscreenDialog;
    public FrameLayout fullscreenContainer;
    public boolean inFullscreen;
    /**
     * The WebView's handle for ending fullscreen; exitFullscreen answers it once and clears it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * At most one upload request waits at a time; the activity reads it through the getter and
     * answers it after the picker returns.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by createCameraIntent, so it refers to the most recent picker that offered a camera.
     */
    private String cameraPath;

    /**
     * The page being shown; videos found are kept only while it stays the same.
     */
    private String pageUrl;
    /**
     * Touched only on the main thread: cleared in onPageStarted and added to through mainHandler.
     */
    private final List<DownloadVideo> foundVideos = new ArrayList<>();
    /**
     * Resource links already looked at on this page, so each one is checked once.
     */
    private final Set<String> checkedLinks = new HashSet<>();
    /**
     * Carries probe results from the worker thread back to the main thread, where foundVideos and
     * the button live.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pixel threshold derived from 48 dp; at density 3.0 it is 144 px.
     */
    private int titleBarScrollY;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public interface HostCallbacks {
        void onProgressChanged(int newProgress);

        void onUrlChanged(String url);

        void onTitleChanged(String title);

        /**
         * hide is true when the host's title bar should make room for the page.
         */
        void onTitleBarVisibilityChanged(boolean hide);
    }

    public interface WebFragmentListener {
        /**
         * count -1 means one task more than the badge shows.
         */
        void onDownloadCountUpdate(int eventType, int count);

        void onVideoAdded();

        /**
         * A download task was stopped outside the Downloading tab.
         */
        void onVideoStopped();
    }

    public static WebFragment newInstance(String link, String param2) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, link);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Until this is called, page events are not passed on to the host.
     */
    public void setCallbacks(HostCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the history page, a host without the interface is accepted; it just hears nothing
        // about added videos.
        if (context instanceof WebFragmentListener) {
            listener = (WebFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            link = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_host, container, false);
        webContainer = rootView;
        webView = rootView.findViewById(R.id.web_view);
        titleBar = rootView.findViewById(R.id.page_title_bar);
        placeholder = rootView.findViewById(R.id.page_placeholder);
        overlayView = rootView.findViewById(R.id.page_download);
        // The button opens the picker over the videos collected for the current page.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFoundVideos();
            }
        });
        // The page's bar takes over once the page is scrolled past about a title bar's height.
        titleBarScrollY = (int) (48 * getResources().getDisplayMetrics().density);
        initWebView();
        // An empty link leaves the WebView blank until something else loads a page into it.
        if (!TextUtils.isEmpty(link)) {
            webView.loadUrl(link);
        }
        return rootView;
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are on so pages run as in a browser; wide viewport with overview
        // mode fits the page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A new tab follows the PC mode kept from the right menu.
        webView.setPCWeb(BrowserUtil.isPcMode(getActivity()));
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new PageChromeClient());
        // Kept in a field so onDestroyView removes the same instance it added.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                onPageScrolled();
            }
        };
        webView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * True while this page is the one on screen; a page in another tab reports nothing to the host.
     */
    private boolean isShownPage() {
        // All four must hold, for example the fragment is not hidden and the WebView is VISIBLE,
        // before progress, URL, title or bar changes reach the host.
        return callbacks != null && !isHidden() && webView != null && webView.getVisibility() == View.VISIBLE;
    }

    /**
     * Scrolling down hides the host's title bar and shows the page's own; back at the top the
     * host's bar returns.
     */
    private void onPageScrolled() {
        if (!isShownPage()) {
            return;
        }
        int scrollY = webView.getScrollY();
        // Shown and hidden at different points so the bar does not flicker: with a 144 px
        // threshold, scrolling to 200 shows it, going back to 50 keeps it, and only 0 hides it.
        if (scrollY > titleBarScrollY && !titleBarShown) {
            setTitleBarShown(true);
        } else if (scrollY == 0 && titleBarShown) {
            setTitleBarShown(false);
        }
    }

    private void setTitleBarShown(boolean shown) {
        titleBarShown = shown;
        titleBar.setVisibility(shown ? View.VISIBLE : View.GONE);
        callbacks.onTitleBarVisibilityChanged(shown);
    }

    /**
     * Calls the page's JavaScript function name with url as its one string argument.
     */
    public void runScript(String name, String url) {
        if (webView == null) {
            return;
        }
        // quote turns url into a valid JS string literal with quotes and backslashes escaped, for
        // example name play and url a"b give play("a\"b").
        String script = name + "(" + JSONObject.quote(url) + ")";
        // evaluateJavascript exists from API 19; older WebViews run the same script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    /**
     * The content Uri, as a string, that the camera writes a photo taken for an upload to.
     */
    public String getCameraPath() {
        return cameraPath;
    }

    /**
     * Looks at one resource of the page. A name FileHelper accepts is a video at once; a name that
     * tells no type, or a video type, is asked for its content type with a HEAD request off the
     * main thread. Found videos join the list on the main thread.
     */
    private void checkResource(final String url) {
        // add returns false for a link already seen, so one call both checks for and records it;
        // only http and https links go on, so schemes such as data: or blob: stop here.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")) || !checkedLinks.add(url)) {
            return;
        }
        final String fileName = Uri.parse(url).getLastPathSegment();
        final boolean videoName = fileName != null && FileHelper.isVideoFile(fileName);
        // Null when the name has no known extension, which counts as possibly a video.
        String guessedType = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
        // Stops only a name FileHelper rejects that still has a known non-video type, such as
        // logo.png giving image/png; a name with no known type goes on to be probed.
        if (!videoName && guessedType != null && !guessedType.startsWith("video/")) {
            return;
        }
        // WebView methods must be called on its own thread, so the values the worker needs are
        // read here and handed over as copies; page also ties the result to this page load.
        final String page = pageUrl;
        final String title = webView.getTitle();
        final String userAgent = webView.getSettings().getUserAgentString();
        final Context appContext = webView.getContext().getApplicationContext();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final DownloadVideo video = probeVideo(appContext, url, page, title, userAgent, fileName, videoName);
                if (video != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addFoundVideo(video);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the resource's content type and length with a HEAD request. Returns null when it is
     * neither named nor typed as a video. A failed request leaves a named video with no size.
     */
    private static DownloadVideo probeVideo(Context context, String url, String page, String title, String userAgent, String fileName, boolean videoName) {
        // Defaults mean unknown: no type, length -1 and not chunked, and they stay so if the
        // request fails.
        String type = null;
        long length = -1;
        boolean chunked = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD returns the headers without the body, so a large video is not downloaded just
            // to learn its type.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The request carries the page's user agent and, when known, the page as referer, like
            // the WebView's own request.
            connection.setRequestProperty("User-Agent", userAgent);
            if (page != null) {
                connection.setRequestProperty("Referer", page);
            }
            // Sends the request; the status itself is not checked, so the headers of any response
            // are read.
            connection.getResponseCode();
            type = connection.getContentType();
            String contentLength = connection.getHeaderField("Content-Length");
            if (contentLength != null) {
                // A malformed number throws NumberFormatException, which is caught below; the type
                // read above is kept and chunked stays false.
                length = Long.parseLong(contentLength.trim());
            }
            chunked = "chunked".equalsIgnoreCase(connection.getHeaderField("Transfer-Encoding"));
        } catch (IOException | NumberFormatException e) {
            Log.e("WebFragment", "probeVideo: " + url + " " + e);
        } finally {
            // The connection is released whether or not the request worked.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Compared in lower case, so Video/MP4 also counts.
        boolean videoType = type != null && type.toLowerCase(Locale.US).startsWith("video/");
        if (!videoName && !videoType) {
            return null;
        }
        DownloadVideo video = new DownloadVideo();
        video.page = page;
        video.link = url;
        // An empty size is what showFoundVideos takes to mean unknown and leaves off the label.
        video.size = length >= 0 ? Formatter.formatFileSize(context, length) : "";
        video.type = type;
        video.chunked = chunked;
        // The host name of the page, used below as a fallback file name.
        video.website = page == null ? null : Uri.parse(page).getHost();
        if (videoName) {
            video.name = fileName;
        } else {
            // A link without a video file name is saved under the page title, with the extension
            // its type gives (mp4 when unknown).
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type.split(";")[0].trim().toLowerCase(Locale.US));
            // Falls back from the title to the page host and then to the word video.
            String baseName = !TextUtils.isEmpty(title) ? title : (video.website != null ? video.website : "video");
            // Characters not allowed in file names become underscores, so the title A/B: C gives
            // A_B_ C.mp4.
            video.name = baseName.replaceAll("[\\\\/:*?\"<>|]", "_") + "." + (TextUtils.isEmpty(extension) ? "mp4" : extension);
        }
        return video;
    }

    private void addFoundVideo(DownloadVideo video) {
        // A result that arrives after the page changed belongs to the old page.
        if (!TextUtils.equals(video.page, pageUrl)) {
            return;
        }
        // No duplicate check is needed here because checkedLinks already lets each link through
        // once per page.
        foundVideos.add(video);
        updateDownloadButton();
    }

    private void updateDownloadButton() {
        // Null before the view exists.
        if (overlayView == null) {
            return;
        }
        ((Button) overlayView).setText(foundVideos.isEmpty()
                ? overlayView.getResources().getString(R.string.page_download)
                : overlayView.getResources().getString(R.string.page_download_count, foundVideos.size()));
    }

    /**
     * Lists the videos found on this page; choosing one adds it to the downloads.
     */
    private void showFoundVideos() {
        // With nothing found the user gets a toast and no dialog.
        Context context = overlayView.getContext();
        if (foundVideos.isEmpty()) {
            ToastUtil.show(context, R.string.toast_no_video_found);
            return;
        }
        // A copy, so videos added or cleared while the dialog is open cannot shift the index that
        // which refers to.
        final List<DownloadVideo> videos = new ArrayList<>(foundVideos);
        String[] items = new String[videos.size()];
        for (int i = 0; i < videos.size(); i++) {
            DownloadVideo video = videos.get(i);
            // Each row shows the file name, followed by the size in brackets when it is known.
            items[i] = TextUtils.isEmpty(video.size) ? video.name : video.name + " (" + video.size + ")";
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.found_videos_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addDownload(videos.get(which));
                    }
                })
                .show();
    }

    /**
     * The video's link is its task id, so the same video twice gets the manager's already-in-list
     * toast and is not counted again.
     */
    private void addDownload(DownloadVideo video) {
        // The manager comes from the download service; when it is null the video is only logged
        // and not added.
        DownloadManager downloadManager = DownLoadService.getDownloadManager();
        if (downloadManager == null) {
            Log.e(logTag, "addDownload: manager=null");
            return;
        }
        // The link is passed as both task id and download URL; only a result of 1 counts as a new
        // task and is reported.
        if (downloadManager.addTask(video.link, video.link, video.page, video.name) == 1 && listener != null) {
            listener.onDownloadCountUpdate(EVENT_VIDEO_ADDED, -1);
            listener.onVideoAdded();
        }
    }

    private void showFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        // A second custom view while one is showing is refused at once, so the WebView gets its
        // view back.
        if (inFullscreen) {
            callback.onCustomViewHidden();
            return;
        }
        customViewCallback = callback;
        fullscreenContainer = new FrameLayout(webView.getContext());
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        // The video view fills a black container, and the container is the content of a fullscreen
        // Dialog above the activity.
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenDialog = new Dialog(webView.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        fullscreenDialog.setContentView(fullscreenContainer);
        // Back closes the dialog, which ends the fullscreen video.
        fullscreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                exitFullscreen();
            }
        });
        // The download button is hidden during playback and restored in exitFullscreen.
        inFullscreen = true;
        overlayView.setVisibility(View.GONE);
        fullscreenDialog.show();
    }

    private void exitFullscreen() {
        // The video view is taken out of the container so the WebView can take it back.
        if (fullscreenContainer != null) {
            fullscreenContainer.removeAllViews();
        }
        inFullscreen = false;
        overlayView.setVisibility(View.VISIBLE);
        if (customViewCallback != null) {
            // The callback is cleared before it is called, so a second pass through here does not
            // call it again.
            WebChromeClient.CustomViewCallback callback = customViewCallback;
            customViewCallback = null;
            callback.onCustomViewHidden();
        }
    }

    /**
     * Offers a camera photo next to the picker when the camera may be used; the photo goes to a
     * new MediaStore entry kept in cameraPath. Returns null when no camera intent can be offered.
     */
    private Intent createCameraIntent(Activity activity) {
        // Nothing is requested here; without the permissions the picker simply comes without a
        // camera choice.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Before API 29 a MediaStore insert needs the storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app on the device can take the photo.
        if (captureIntent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "upload_" + System.currentTimeMillis());
        // Creates an empty image entry for the camera to write into; a failed insert means no
        // camera choice.
        Uri output = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (output == null) {
            return null;
        }
        cameraPath = output.toString();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return captureIntent;
    }

    /**
     * Started from the activity, so MainActivity.onActivityResult gets the request code as given.
     */
    private void startChooser(Activity activity, Intent contentIntent, Intent cameraIntent, int requestCode) {
        // The picker is built from the content intent; the camera intent, when there is one,
        // becomes an extra choice in the same chooser.
        Intent chooser = Intent.createChooser(contentIntent, activity.getString(R.string.file_chooser_title));
        if (cameraIntent != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }
        activity.startActivityForResult(chooser, requestCode);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in initWebView before the view goes away.
        if (webView != null && scrollListener != null) {
            webView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDestroyView();
    }

    /**
     * WindowFragment also calls this directly when it unloads the last tab's page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing runs the dismiss listener, so exitFullscreen answers the WebView's fullscreen
        // callback before the WebView is destroyed.
        if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
            fullscreenDialog.dismiss();
        }
        if (webView != null) {
            // Loading is stopped before destroy.
            webView.stopLoading();
            webView.destroy();
        }
    }

    private class PageClient extends WebViewClient {

        /**
         * mailto: and intent:// links go through CustomWebView.loadUrl, which hands them to other
         * apps; everything else loads in the page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading these links itself.
            if (url != null && (url.startsWith("mailto:") || url.startsWith("intent://"))) {
                webView.loadUrl(url);
                return true;
            }
            return false;
        }

        /**
         * A new page starts with no found videos; its own link is checked too, as a direct video
         * link is a page of its own.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The per-page state is reset before checkResource, so the page's own link is not
            // treated as already checked and results for the previous page are dropped in
            // addFoundVideo.
            pageUrl = url;
            foundVideos.clear();
            checkedLinks.clear();
            updateDownloadButton();
            placeholder.setVisibility(View.VISIBLE);
            // Only the tab on screen reports its URL to the host.
            if (isShownPage()) {
                callbacks.onUrlChanged(url);
            }
            checkResource(url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            checkResource(url);
        }

        /**
         * The finished page is added to the history under its title (its link when it has none).
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            placeholder.setVisibility(View.GONE);
            // Only http and https pages are recorded, so pages such as about:blank stay out of the
            // history.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                String title = TextUtils.isEmpty(view.getTitle()) ? url : view.getTitle();
                HistoryService.addHistory(view.getContext(), new History(-1, "", title, url));
            }
        }

        /**
         * Asks through SSLDialog, which finds the error in SslErrorRegistry by the id it is
         * given, unless the user chose never to be reminded.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With reminders off, every certificate error is let through without asking.
            if (!PreferenceStore.getInstance().isSslRemindEnabled()) {
                handler.proceed();
                return;
            }
            // The handler waits in the registry, and only its long id goes into the Intent extra
            // for SSLDialog to find it by.
            long errorId = SslErrorRegistry.getInstance().addPendingError(handler, error);
            Intent intent = new Intent(view.getContext(), SSLDialog.class);
            intent.putExtra("SafeSslErrorContext", errorId);
            view.getContext().startActivity(intent);
        }
    }

    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The strip is hidden at 100 percent or in onPageFinished, whichever comes first.
            if (newProgress == 100) {
                placeholder.setVisibility(View.GONE);
            }
            if (isShownPage()) {
                callbacks.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ((TextView) titleBar).setText(title);
            if (isShownPage()) {
                callbacks.onTitleChanged(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showFullscreen(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Dismissing runs exitFullscreen through the dismiss listener set in showFullscreen.
            if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
                fullscreenDialog.dismiss();
            }
        }

        /**
         * API 21 and up: the page's file input, answered under request 0x101.
         */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            // An earlier request still waiting is answered with null first, so only one request is
            // ever open.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            // createIntent builds the picker from the page's file input, and the camera choice is
            // added when createCameraIntent allows it.
            startChooser(activity, params.createIntent(), createCameraIntent(activity), REQUEST_FILE_CHOOSER);
            // True tells the WebView this class will answer the callback.
            return true;
        }

        /**
         * Older WebViews call this (not part of the public API) for a file input, answered under
         * request 0x107.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Activity activity = getActivity();
            if (activity == null) {
                // Answered with null at once so the page is not left waiting with no activity to
                // show a picker.
                uploadMsg.onReceiveValue(null);
                return;
            }
            uploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty accept type lets any file be picked.
            intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            startChooser(activity, intent, null, REQUEST_UPLOAD_MESSAGE);
        }
    }
}
