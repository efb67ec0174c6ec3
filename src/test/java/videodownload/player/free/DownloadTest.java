/*
 * Robolectric tests that drive MainActivity against a local HttpServer serving one HTML page and
 * generated video bytes, and check finding videos, downloading them, and the Downloading and
 * Completed tabs. Each test starts the app through AppHost and opens a page through openPage,
 * whose WebViewClient callbacks the test fires by hand. It picks videos with choose, then watches
 * the DownloadManager held by DownLoadService, the database rows, the files on disk and the
 * request log that serve fills. The gate, drop and ignoreRange fields change how serve answers
 * video requests, so a download can be held at half, cut off, or resent whole. waitFor polls until
 * a condition holds, because downloads run on their own threads.
 */
package videodownload.player.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import q.rorbin.badgeview.QBadgeView;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.database.DownloadDbManager;
import videodownload.player.free.download.database.FileHelper;
import videodownload.player.free.fragments.WindowFragment;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.SQLDownLoadInfo;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.util.PrefsUtil;
import videodownload.player.free.view.BottomNavigationViewEx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding videos on a page and downloading them (issue 6), the Downloading and Completed tabs
 * (issue 7), against a page and video files served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * With SIZE at 200000, HALF is 100000, so a task whose first half has arrived reports progress
     * 100000 * 100 / 200000 = 50, the value the tests wait for.
     */
    private static final int SIZE = 200_000;
    private static final int HALF = SIZE / 2;

    /**
     * Body of every video the server sends, both the .mp4 paths and /stream; tests compare the
     * downloaded file with it byte for byte.
     */
    private final byte[] video = new byte[SIZE];
    /** "METHOD path Range" of every request. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** While set, a whole-file GET of an .mp4 sends the first half and waits for it. */
    private volatile CountDownLatch gate;
    /** A whole-file GET of an .mp4 ends after the first half; Range is ignored. */
    private volatile boolean drop, ignoreRange;
    /**
     * Bound in setUp and stopped in tearDown, so each test gets a new server on a new port.
     */
    private HttpServer server;
    private ExecutorService serverThreads;
    /**
     * Scheme, host and port of the running server; every page, resource and video URL is built on
     * it.
     */
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new process has no manager until its service is created; an earlier test's survives here.
        Field manager = DownLoadService.class.getDeclaredField("downloadManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // The bytes are computed from their index, so the content changes along the file instead
        // of being one repeated value.
        for (int i = 0; i < SIZE; i++) {
            video[i] = (byte) (i * 31 + i / 251);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a response held at the gate does
        // not hold up HEAD probes or other GETs.
        serverThreads = Executors.newCachedThreadPool();
        server.setExecutor(serverThreads);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Stops tasks first, then opens the gate so a server thread waiting in await returns at once
     * instead of after 30 seconds, then shuts the server down and interrupts any threads still
     * running.
     */
    @After
    public void tearDown() {
        if (DownLoadService.getDownloadManager() != null) {
            DownLoadService.getDownloadManager().stopAll();
        }
        if (gate != null) {
            gate.countDown();
        }
        server.stop(0);
        serverThreads.shutdownNow();
    }

    /**
     * Answers every path that is not an .mp4 and not /stream with the same small page holding one
     * video tag for clip.mp4, so /data and /style.css are answered without being videos. Only
     * .html paths are labelled text/html; the rest are text/plain. Every request is logged first
     * as method, path and Range, with "null" when no Range is sent.
     */
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean head = "HEAD".equals(ex.getRequestMethod());
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(ex.getRequestMethod() + " " + path + " " + range);
            if (!path.endsWith(".mp4") && !path.equals("/stream")) {
                byte[] body = "<html><body><video src=\"clip.mp4\"></video></body></html>".getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "text/plain");
                ex.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) {
                    ex.getResponseBody().write(body);
                }
                return;
            }
            // The "bytes=N-" header is read by skipping its six-letter prefix up to the dash:
            // "bytes=100000-" gives 100000. Without a Range, or with ignoreRange set, the whole
            // file is sent from 0.
            int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            // HEAD states the full length in Content-Length and sends no body (-1); this is how a
            // probe learns that a path is a video.
            if (head) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(SIZE));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            // A ranged request gets a 206 and a Content-Range. For from = 100000 that is "bytes
            // 100000-199999/200000" with a 100000-byte body.
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            }
            ex.sendResponseHeaders(from > 0 ? 206 : 200, SIZE - from);
            OutputStream out = ex.getResponseBody();
            // Only a whole-file GET of an .mp4 path is held or cut, and /stream never is, so
            // /stream can finish while clip.mp4 waits. With drop set, the response ends after HALF
            // bytes, fewer than the length promised. Otherwise it waits at the gate and then sends
            // the rest from HALF.
            if (from == 0 && path.endsWith(".mp4") && (gate != null || drop)) {
                out.write(video, 0, HALF);
                out.flush();
                if (drop) {
                    return;
                }
                // If the gate is never opened, the thread still goes on after 30 seconds. tearDown
                // opens it so this does not delay the next test.
                gate.await(30, TimeUnit.SECONDS);
                from = HALF;
            }
            out.write(video, from, SIZE - from);
        } catch (IOException | InterruptedException e) {
            // The client went away.
        } finally {
            try {
                ex.close();
            } catch (RuntimeException e) {
                // Fewer bytes than promised: the connection is dropped.
            }
        }
    }

    /**
     * Alternates AppHost.idle with a real sleep, so UI work and background download threads both
     * get time. That is 500 rounds of at least 30 ms before the test fails with the name of what
     * it waited for.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            AppHost.idle(10);
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Types the page's address, plays the page's load (it and each resource), waits for the videos. */
    private WebView openPage(MainActivity activity, int videos, String... resources) throws InterruptedException {
        // Robolectric's WebView loads nothing, so after typing the address and pressing Go, the
        // page's load is replayed through its WebViewClient: start, one onLoadResource per
        // resource, finish. The wait ends only when the download button's label shows exactly the
        // expected video count.
        TextView search = activity.findViewById(R.id.rl_search);
        search.setText(base + "/page.html");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppHost.idle(500);
        WebView web = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, base + "/page.html", null);
        for (String resource : resources) {
            client.onLoadResource(web, base + resource);
        }
        client.onPageFinished(web, base + "/page.html");
        String label = activity.getString(R.string.page_download_count, videos);
        TextView button = activity.findViewById(R.id.page_download);
        waitFor("the page's videos", () -> label.equals(button.getText().toString()));
        return web;
    }

    /** Presses the page's download button and chooses the listed video whose name starts so. */
    private static void choose(MainActivity activity, String name) {
        // Opens the list of the page's videos and clicks the first entry starting with name. If
        // there is none, the failure lists every entry.
        activity.findViewById(R.id.page_download).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().startsWith(name)) {
                shadowOf(dialog).clickOnItem(i);
                AppHost.idle(100);
                return;
            }
        }
        fail(name + " not in " + Arrays.toString(items));
    }

    private static BottomNavigationViewEx tabs(MainActivity activity) {
        return activity.findViewById(R.id.bnve);
    }

    private static void tab(MainActivity activity, int index) {
        tabs(activity).getItemView(index).performClick();
        AppHost.idle(200);
    }

    /**
     * Reads the badge from the tab's last child, where the QBadgeView sits, so this depends on
     * that child order.
     */
    private static int badge(MainActivity activity, int index) {
        ViewGroup item = (ViewGroup) tabs(activity).getItemView(index);
        return ((QBadgeView) item.getChildAt(item.getChildCount() - 1)).getBadgeNumber();
    }

    /**
     * Idles first so the list lays out its rows, then turns an adapter position into a child index
     * by subtracting the first visible position. The result is null if that row is not on screen.
     */
    private static View row(MainActivity activity, int listId, int position) {
        AppHost.idle(50);
        ListView list = activity.findViewById(listId);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean checked(View row, int id) {
        return ((CheckBox) row.findViewById(id)).isChecked();
    }

    /**
     * Download size of the first saved task row, or -1 when there is none, so waits such as
     * savedSize() > HALF stay false until a row is written.
     */
    private long savedSize() {
        ArrayList<SQLDownLoadInfo> rows = new DownloadDbManager(app).getAllDownLoadInfo();
        return rows.isEmpty() ? -1 : rows.get(0).getDownloadSize();
    }

    private static String clipPath() {
        return FileHelper.getSavePath() + "/clip.mp4";
    }

    /**
     * Iterating a synchronizedList needs its own lock, because server threads keep adding. Returns
     * only the Range part of each clip.mp4 GET, "null" meaning a whole-file request.
     */
    private List<String> clipGets() {
        List<String> gets = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith("GET /clip.mp4 ")) {
                    gets.add(request.substring("GET /clip.mp4 ".length()));
                }
            }
        }
        return gets;
    }

    /**
     * Makes a connected network of the given type the active one, which is what the wifi-only
     * check reads.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Adds /clip.mp4 from the page and waits until its first half is in. */
    private DownloadManager addClipHalfway(MainActivity activity) throws InterruptedException {
        // The task's path serves as its id. Callers set gate first, so the server holds the clip
        // at HALF and progress stops at 50 instead of running on to 100.
        openPage(activity, 1, "/clip.mp4");
        choose(activity, "clip.mp4");
        DownloadManager manager = DownLoadService.getDownloadManager();
        String id = manager.getTaskInfos().get(0).getPath();
        waitFor("half the clip", () -> manager.getTaskInfo(id).getProgress() == 50);
        return manager;
    }

    // ---- issue 6 ----

    @Test
    public void foundVideoIsAddedDownloadedResumedAndCompleted() throws Exception {
        // The gate holds clip.mp4 at half. The page lists two videos: clip.mp4 by its extension
        // and /stream by the video type its HEAD returns.
        gate = new CountDownLatch(1);
        MainActivity activity = AppHost.start();
        openPage(activity, 2, "/clip.mp4", "/stream", "/style.css", "/data");
        // /data (text/plain) and /style.css are no videos: still two once every probe is answered.
        waitFor("the probes", () -> requests.contains("HEAD /data null"));
        AppHost.idle(300);
        assertEquals(activity.getString(R.string.page_download_count, 2), text(activity.findViewById(android.R.id.content), R.id.page_download));
        assertFalse(requests.contains("HEAD /style.css null"));

        choose(activity, "clip.mp4");
        assertEquals(1, badge(activity, 1));
        // Choosing the same video again adds no task: a toast says it is already listed, and the
        // badge and the task count stay at 1.
        choose(activity, "clip.mp4");
        assertEquals(activity.getString(R.string.toast_already_in_tasklist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, badge(activity, 1));
        DownloadManager manager = DownLoadService.getDownloadManager();
        assertEquals(1, manager.getTaskInfos().size());
        String id = manager.getTaskInfos().get(0).getPath();
        waitFor("half the file", () -> manager.getTaskInfo(id).getProgress() == 50);

        tab(activity, 1);
        View row = row(activity, R.id.download_list, 0);
        assertEquals("clip.mp4", text(row, R.id.file_name));
        assertEquals(activity.getString(R.string.downloading), text(row, R.id.file_state));
        // The checkbox pauses the task. The row then shows 50% and a Pause state, and the
        // Downloading badge drops to 0.
        row.findViewById(R.id.checkbox).performClick();
        row = row(activity, R.id.download_list, 0);
        assertEquals(activity.getString(R.string.pause), text(row, R.id.file_state));
        assertEquals("50%", text(row, R.id.file_size));
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.progressbar)).getProgress());
        assertEquals(0, badge(activity, 1));
        // Opening the gate lets the held response send its second half to the stopped run. The
        // wait shows that this run stores what still arrives, with the saved size equal to the
        // file length.
        gate.countDown();
        waitFor("the stopped run's progress", () -> savedSize() > HALF && savedSize() == new File(clipPath()).length());
        long saved = savedSize();

        // Resuming brings the badge back to 1. The log must hold exactly one whole-file GET and
        // one ranged GET starting at the saved size, and the joined file must match the source.
        row.findViewById(R.id.checkbox).performClick();
        assertEquals(1, badge(activity, 1));
        waitFor("completion", () -> manager.getTaskInfos().isEmpty());
        AppHost.idle(100);
        assertEquals(Arrays.asList("null", "bytes=" + saved + "-"), clipGets());
        assertArrayEquals(video, Files.readAllBytes(Paths.get(clipPath())));
        // A finished task moves to the completed records and leaves the task table. The
        // Downloading list shows its empty view, and the Completed badge counts one new video.
        assertNotNull(new CompletedVideos(app).getCompleteVideo(clipPath()));
        assertTrue(new DownloadDbManager(app).getAllDownLoadInfo().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty_view).getVisibility());
        assertEquals(0, badge(activity, 1));
        assertEquals(1, badge(activity, 2));

        // Opening the Completed tab clears its badge.
        tab(activity, 2);
        assertEquals(0, badge(activity, 2));
        assertEquals("clip.mp4", text(row(activity, R.id.completed_list, 0), R.id.completed_name));
    }

    /** A dropped connection pauses the task by itself; a server that ignores Range sends it all again. */
    @Test
    public void droppedDownloadPausesAndRestartsWholeWithoutRange() throws Exception {
        // Dropping after half makes the task stop by itself with exactly 100000 bytes saved and
        // shown as 50%.
        drop = true;
        MainActivity activity = AppHost.start();
        openPage(activity, 1, "/clip.mp4");
        choose(activity, "clip.mp4");
        DownloadManager manager = DownLoadService.getDownloadManager();
        waitFor("the self-stop", () -> manager.countActive() == 0);
        AppHost.idle(100);
        assertEquals(HALF, savedSize());
        tab(activity, 1);
        View row = row(activity, R.id.download_list, 0);
        assertEquals(activity.getString(R.string.pause), text(row, R.id.file_state));
        assertEquals("50%", text(row, R.id.file_size));

        // The resume still asks for "bytes=100000-", but the server answers 200 from byte 0. The
        // file matches the source only if the client takes that body as the whole file and does
        // not append it at HALF.
        drop = false;
        ignoreRange = true;
        row.findViewById(R.id.checkbox).performClick();
        waitFor("completion", () -> manager.getTaskInfos().isEmpty());
        assertEquals(Arrays.asList("null", "bytes=" + HALF + "-"), clipGets());
        assertArrayEquals(video, Files.readAllBytes(Paths.get(clipPath())));
    }

    /** A video found by its type only is named after the page; tasks and badges survive a restart. */
    @Test
    public void savedTasksAndBadgesComeBackAfterRestart() throws Exception {
        // The /stream entry is chosen by the name made from the page's address. It is never held,
        // so it completes while clip.mp4 later waits at the gate.
        gate = new CountDownLatch(1);
        ActivityController<MainActivity> first = AppHost.launch(null);
        MainActivity activity = first.get();
        openPage(activity, 2, "/stream", "/clip.mp4");
        // A page without a title is titled by its address.
        choose(activity, "http___127.0.0.1_");
        DownloadManager manager = DownLoadService.getDownloadManager();
        waitFor("the typed video", () -> manager.getTaskInfos().isEmpty());
        AppHost.idle(100);
        File stream = new File(new CompletedVideos(app).getAllCompleteVideo(app).get(0).getFileName());
        assertEquals(FileHelper.getSavePath(), stream.getParent());
        // The type-only video is saved in the save folder under a name ending in "page.html.mp4",
        // with all 200000 bytes.
        assertTrue(stream.getName().endsWith("page.html.mp4"));
        assertEquals(SIZE, stream.length());
        choose(activity, "clip.mp4");
        String id = manager.getTaskInfos().get(0).getPath();
        waitFor("half the clip", () -> manager.getTaskInfo(id).getProgress() == 50);
        assertEquals(1, badge(activity, 1));
        assertEquals(1, badge(activity, 2));

        // The app stops: its service stops the tasks, unheard by the closing screen.
        manager.setListener(null);
        manager.stopAll();
        gate.countDown();
        waitFor("the saved progress", () -> savedSize() > HALF);
        first.pause().stop().destroy();
        // A new service and activity are built over the same database. Both badges and the paused
        // clip task must come back from what was saved.
        Robolectric.buildService(DownLoadService.class).create().startCommand(0, 1);
        MainActivity again = AppHost.start();
        assertEquals(1, badge(again, 1));
        assertEquals(1, badge(again, 2));
        waitFor("the recovered task", () -> DownLoadService.getDownloadManager().getTaskInfos().size() == 1);

        tab(again, 1);
        View row = row(again, R.id.download_list, 0);
        assertEquals("clip.mp4", text(row, R.id.file_name));
        assertEquals(again.getString(R.string.pause), text(row, R.id.file_state));
        // The percentage uses integer division of the saved size: 150000 saved gives 150000 * 100
        // / 200000 = 75, shown as "75%".
        assertEquals(savedSize() * 100 / SIZE + "%", text(row, R.id.file_size));
        tab(again, 2);
        assertEquals(stream.getName(), text(row(again, R.id.completed_list, 0), R.id.completed_name));
        assertEquals(0, badge(again, 2));
    }

    /**
     * The static receiver field is cleared before register, presumably so NetworkReceiver.register
     * adds a receiver again when none is found among the application's receivers. With onlywifi
     * set, the clip is added on wifi and held at half.
     */
    @Test
    public void wifiOnlyStopsDownloadsOnMobileData() throws Exception {
        // MyApp registers the receiver once per process; a JVM running several tests has one.
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof NetworkReceiver;
        }
        if (!registered) {
            Field receiver = NetworkReceiver.class.getDeclaredField("receiver");
            receiver.setAccessible(true);
            receiver.set(null, null);
            NetworkReceiver.register(app);
        }
        gate = new CountDownLatch(1);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        PrefsUtil.put("onlywifi", true);
        MainActivity activity = AppHost.start();
        DownloadManager manager = addClipHalfway(activity);

        // Switching to mobile data and sending the connectivity broadcast stops every task and
        // shows the wifi hint toast.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(100);
        assertEquals(0, manager.countActive());
        assertEquals(activity.getString(R.string.wifi_hint), ShadowToast.getTextOfLatestToast());
        gate.countDown();
        waitFor("the saved progress", () -> savedSize() > HALF);

        // Started again on mobile data, the task stops by itself without a request.
        tab(activity, 1);
        // A resume on mobile data stops again before any request, so the log still holds only the
        // first GET and the row's checkbox is unchecked.
        row(activity, R.id.download_list, 0).findViewById(R.id.checkbox).performClick();
        waitFor("the self-stop", () -> manager.countActive() == 0);
        assertEquals(1, clipGets().size());
        assertFalse(checked(row(activity, R.id.download_list, 0), R.id.checkbox));
    }

    /**
     * The service must already be queued to start before any activity is launched. After launch it
     * posts notification 1 with the foreground flag and holds the manager.
     */
    @Test
    public void downloadServiceRunsInForegroundAndOwnsTheManager() {
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        AppHost.start();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        assertNotNull(DownLoadService.getDownloadManager());
    }

    // ---- issue 7 ----

    @Test
    public void downloadingTabPausesOpensPageGuardsStorageAndDeletes() throws Exception {
        // The Downloading tab shows its empty view before any task exists. The WebView then moves
        // to another page, so the row's web button must load the task's own page back.
        gate = new CountDownLatch(1);
        MainActivity activity = AppHost.start();
        tab(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty_view).getVisibility());
        tab(activity, 0);
        DownloadManager manager = addClipHalfway(activity);
        WebView web = activity.findViewById(R.id.web_view);
        web.loadUrl(base + "/other.html");

        tab(activity, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.download_empty_view).getVisibility());
        row(activity, R.id.download_list, 0).findViewById(R.id.checkbox).performClick();
        gate.countDown();
        waitFor("the saved progress", () -> savedSize() > HALF);

        // The row's web button loads the task's page address into the WebView and shows
        // WindowFragment.
        row(activity, R.id.download_list, 0).findViewById(R.id.web_tab).performClick();
        AppHost.idle(200);
        assertEquals(base + "/page.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag(WindowFragment.class.getName()).isHidden());

        File partial = new File(clipPath());
        tab(activity, 1);
        // Pointing external storage at a path that does not exist makes a resume fail the storage
        // check. There is a toast, the checkbox stays unchecked and nothing runs.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent-download-test"));
        row(activity, R.id.download_list, 0).findViewById(R.id.checkbox).performClick();
        AppHost.idle(100);
        assertEquals(activity.getString(R.string.storage_notenough_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(row(activity, R.id.download_list, 0), R.id.checkbox));
        assertEquals(0, manager.countActive());

        assertTrue(partial.exists());
        // Delete only opens a confirmation: the task stays until dialog_agree is clicked. Then the
        // task, its partial file and its row are gone, and the log still shows one GET, so the
        // storage check never sent a request.
        row(activity, R.id.download_list, 0).findViewById(R.id.video_delete).performClick();
        assertEquals(1, manager.getTaskInfos().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
        AppHost.idle(100);
        assertTrue(manager.getTaskInfos().isEmpty());
        assertFalse(partial.exists());
        assertTrue(new DownloadDbManager(app).getAllDownLoadInfo().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty_view).getVisibility());
        assertEquals(1, clipGets().size());
    }

    @Test
    public void rowDeleteTakesATouchAndTheRemainingRowsStayInStep() throws Exception {
        // With drop set, all three .mp4 videos stop by themselves at half, giving three paused
        // rows.
        drop = true;
        MainActivity activity = AppHost.start();
        openPage(activity, 3, "/one.mp4", "/two.mp4", "/three.mp4");
        for (String name : new String[]{"one.mp4", "two.mp4", "three.mp4"}) {
            choose(activity, name);
        }
        DownloadManager manager = DownLoadService.getDownloadManager();
        waitFor("the self-stops", () -> manager.getTaskInfos().size() == 3 && manager.countActive() == 0);
        tab(activity, 1);
        // A real down and up touch is sent through the window at the center of the delete button,
        // not performClick. This checks that the button has a size and receives touches inside its
        // row.
        View delete = row(activity, R.id.download_list, 0).findViewById(R.id.video_delete);
        assertTrue(delete.getHeight() > 0);
        int[] at = new int[2];
        delete.getLocationInWindow(at);
        float x = at[0] + delete.getWidth() / 2f;
        float y = at[1] + delete.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_confirm), text(dialog.getWindow().getDecorView(), R.id.dialog_content));
        dialog.findViewById(R.id.dialog_agree).performClick();
        AppHost.idle(100);

        // After the first row is deleted, two rows are left, and each must show the name of the
        // task at the same position in the manager.
        assertEquals(2, ((ListView) activity.findViewById(R.id.download_list)).getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(manager.getTaskInfos().get(i).getName(), text(row(activity, R.id.download_list, i), R.id.file_name));
        }
        String last = manager.getTaskInfos().get(1).getName();
        // ignoreRange plus a new gate make the resumed ranged request a whole-file response that
        // waits at HALF. The second remaining task therefore stays active, and the wait matches
        // its exact Range line.
        drop = false;
        ignoreRange = true;
        gate = new CountDownLatch(1);
        row(activity, R.id.download_list, 1).findViewById(R.id.checkbox).performClick();
        waitFor("the resumed task", () -> requests.contains("GET /" + last + " bytes=" + HALF + "-"));
        // A paused row's view that binds the downloading task in scrolling starts or redraws nothing.
        ListView list = activity.findViewById(R.id.download_list);
        View paused = row(activity, R.id.download_list, 0);
        int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                redraws[0]++;
            }
        });
        // Row 0's paused view is passed as the recycled view for position 1, as scrolling would
        // do. Binding it must cause no data-set change and must not start or stop any task, so one
        // task stays active.
        list.getAdapter().getView(1, paused, list);
        assertEquals(0, redraws[0]);
        assertEquals(1, manager.countActive());
    }

    @Test
    public void completedTabListsOpensSelectsAndDeletes() throws IOException {
        MainActivity activity = AppHost.start();
        File dir = new File(FileHelper.getSavePath());
        dir.mkdirs();
        CompletedVideos completed = new CompletedVideos(app);
        // Three 1000-byte files are recorded as completed, then b.mp4 is deleted from disk. The
        // tab must list only the files that still exist, newest first, and drop b's record.
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), new byte[1000]);
            completed.addVideo(app, file.getPath(), "1000", base + "/page.html", base + "/" + name);
        }
        new File(dir, "b.mp4").delete();

        tab(activity, 2);
        ListView list = activity.findViewById(R.id.completed_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("c.mp4", text(row(activity, R.id.completed_list, 0), R.id.completed_name));
        assertEquals("a.mp4", text(row(activity, R.id.completed_list, 1), R.id.completed_name));
        assertNull(completed.getCompleteVideo(new File(dir, "b.mp4").getPath()));

        shadowOf(list).performItemClick(0);
        Intent play;
        do {
            play = shadowOf(activity).getNextStartedActivity();
            assertNotNull("no player started", play);
        } while (!Intent.ACTION_VIEW.equals(play.getAction()));
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().getPath().endsWith("/c.mp4"));

        View bottom = activity.findViewById(R.id.bnve);
        // Edit mode hides the bottom tabs and makes rows selectable. Back leaves edit mode, hides
        // the edit bar, clears the selection and deletes nothing.
        activity.findViewById(R.id.completed_edit).performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        shadowOf(list).performItemClick(1);
        assertTrue(checked(row(activity, R.id.completed_list, 1), R.id.completed_check));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle(100);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.completed_edit_bar).getVisibility());
        assertFalse(checked(row(activity, R.id.completed_list, 1), R.id.completed_check));
        assertTrue(new File(dir, "a.mp4").exists());

        // Select all, delete and the dialog's positive button remove both files and every
        // completed record, then show the empty text and bring back the tabs.
        activity.findViewById(R.id.completed_edit).performClick();
        activity.findViewById(R.id.completed_select_all).performClick();
        activity.findViewById(R.id.completed_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertFalse(new File(dir, "a.mp4").exists());
        assertFalse(new File(dir, "c.mp4").exists());
        assertTrue(new DownloadDbManager(app).getAllCompleteInfo().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.completed_empty_text).getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }
}
