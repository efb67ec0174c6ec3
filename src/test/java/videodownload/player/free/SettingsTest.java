/*
 * Robolectric tests that drive the settings screen the way a user would and then check the effect
 * somewhere else in the app: a real download landing in the folder picked, a switch value that
 * persists, cookies that get cleared, a new locale on recreated screens, a changed search URL, the
 * help screen, and certificate-error prompts. Each test starts the app through
 * HistoryBookmarkTest's helpers, opens SeetingActivity from the main menu via settings(), and acts
 * on its views and dialogs. settle() is called after actions, before results are checked. setUp
 * runs HistoryBookmarkTest.freshProcess before every test, and tearDown undoes RxJava hooks
 * afterwards. pick() and sslError() are helpers shared by several tests.
 */
package videodownload.player.free;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Locale;

import videodownload.player.free.activity.FileDirActivity;
import videodownload.player.free.activity.HelpActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.activity.SeetingActivity;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.database.FileHelper;
import videodownload.player.free.safe.ssl.SSLDialog;
import videodownload.player.free.view.CustomWebView;
import videodownload.player.free.view.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videodownload.player.free.HistoryBookmarkTest.menu;
import static videodownload.player.free.HistoryBookmarkTest.settle;
import static videodownload.player.free.HistoryBookmarkTest.startApp;
import static videodownload.player.free.HistoryBookmarkTest.type;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        HistoryBookmarkTest.freshProcess();
    }

    @After
    public void tearDown() {
        // Resets every RxJava plugin hook set during the test, so none carries into later tests
        // run in the same JVM.
        RxJavaPlugins.reset();
    }

    /**
     * Opens settings as a user would: menu entry 7 of the main screen must start SeetingActivity,
     * and the intent it sent is replayed into a fully set-up activity, so any extras the main
     * screen passes still arrive. Calling it again yields a fresh instance that reads stored
     * values anew, which the tests use to prove persistence.
     */
    static ActivityController<SeetingActivity> settings(MainActivity a) {
        menu(a, 7);
        // Takes the oldest pending started intent off the shadow's queue; a null here means entry
        // 7 started nothing, and the next line fails.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SeetingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SeetingActivity.class, intent).setup();
    }

    /**
     * Taps a row of a list dialog with a real row view built from the adapter, with position and
     * id both set to the row index, then lets queued work run.
     */
    static void pick(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        settle();
    }

    @Test
    public void downloadFolderPickedInFileDirIsWhereTheNextDownloadGoes() throws Exception {
        // The screen must first show the default save path; a sibling folder Picked with a child
        // Inner is then created, so the chooser has a folder to enter and Inner proves it was
        // entered.
        SeetingActivity s = settings(startApp().get()).get();
        TextView path = s.findViewById(R.id.download_path);
        assertEquals(FileHelper.getSavePath(), path.getText().toString());
        File parent = new File(path.getText().toString()).getParentFile();
        File picked = new File(parent, "Picked");
        // mkdirs gives false when the folders already exist, so the isDirectory check keeps a
        // rerun passing.
        assertTrue(new File(picked, "Inner").mkdirs() || picked.isDirectory());

        s.findViewById(R.id.download_dir_layout).performClick();
        // The chooser is started for a result; the same intent is handed back to receiveResult
        // below so the request code matches.
        Intent pickIntent = shadowOf(s).getNextStartedActivityForResult().intent;
        FileDirActivity dirs = Robolectric.buildActivity(FileDirActivity.class, pickIntent).setup().get();
        // Going up from the save path must land on its parent, where Picked lives.
        dirs.findViewById(R.id.dir_up).performClick();
        assertEquals(parent.getAbsolutePath(), ((TextView) dirs.findViewById(R.id.dir_path)).getText().toString());
        ListView list = dirs.findViewById(R.id.dir_list);
        // Scans the adapter for the row labelled Picked; the last match wins, and at stays -1 when
        // none matches.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Picked".equals(list.getAdapter().getItem(i))) {
                at = i;
            }
        }
        // The click carries only a position and no view; entering Picked is proved by Inner
        // becoming the first row.
        list.performItemClick(null, at, at);
        assertEquals("Inner", list.getAdapter().getItem(0));
        // Confirm must finish the chooser with RESULT_OK and the chosen path in the filedir extra.
        dirs.findViewById(R.id.dir_confirm).performClick();
        assertTrue(dirs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dirs).getResultCode());
        Intent result = shadowOf(dirs).getResultIntent();
        assertEquals(picked.getAbsolutePath(), result.getStringExtra("filedir"));
        // Delivers the chooser's result to the settings screen, which must then show the picked
        // folder.
        shadowOf(s).receiveResult(pickIntent, Activity.RESULT_OK, result);
        assertEquals(picked.getAbsolutePath(), path.getText().toString());

        // Serves 3000 zero bytes from a local HTTP server bound to port 0, so the OS picks a free
        // port and the download needs no network.
        byte[] body = new byte[3000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            // The file is expected at Picked/clip.mp4, so the folder chosen above must be the one
            // the download manager writes to.
            DownLoadService.getDownloadManager().addTask(url, url, "http://127.0.0.1/", "clip.mp4");
            File file = new File(picked, "clip.mp4");
            // Polls for at most 100 settle() rounds and stops early once the file reaches full
            // length; the assert fails if it never does.
            for (int i = 0; i < 100 && file.length() < body.length; i++) {
                settle();
            }
            assertEquals(body.length, file.length());
        } finally {
            // stop(0) closes the server at once, even when an assert above has failed.
            server.stop(0);
        }
    }

    @Test
    public void wifiOnlySwitchAndRowKeepTheirValue() {
        MainActivity a = startApp().get();
        SeetingActivity s = settings(a).get();
        SwitchButton wifi = s.findViewById(R.id.wifi_switch);
        assertFalse(wifi.isChecked());
        wifi.performClick();
        assertTrue(settings(a).get().<SwitchButton>findViewById(R.id.wifi_switch).isChecked());
        s.findViewById(R.id.wifi_mode).performClick();
        assertFalse(wifi.isChecked());
        assertFalse(settings(a).get().<SwitchButton>findViewById(R.id.wifi_switch).isChecked());
        s.findViewById(R.id.wifi_mode).performClick();
        assertTrue(wifi.isChecked());
        assertTrue(settings(a).get().<SwitchButton>findViewById(R.id.wifi_switch).isChecked());
    }

    @Test
    public void clearCacheAndCookiesAskFirst() {
        SeetingActivity s = settings(startApp().get()).get();
        s.findViewById(R.id.clear_cache).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.sp_clear_cache_hint), ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.dialog_agree).performClick();
        assertFalse(ask.isShowing());
        assertEquals(s.getString(R.string.sp_clear_cache_success), ShadowToast.getTextOfLatestToast());

        CookieManager cookies = CookieManager.getInstance();
        // A cookie is set first so the disagree path can be seen to keep it and the agree path to
        // remove it; getCookie gives null once none is left for the URL.
        cookies.setCookie("https://example.com", "k=v");
        s.findViewById(R.id.clear_cookies).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.sp_clear_cookie_hint), ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.dialog_disagree).performClick();
        assertEquals("k=v", cookies.getCookie("https://example.com"));
        // The second click opens another confirm dialog, which is fetched again as the latest one.
        s.findViewById(R.id.clear_cookies).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_agree).performClick();
        assertNull(cookies.getCookie("https://example.com"));
        assertEquals(s.getString(R.string.sp_clear_cookie_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageListAppliesTheLocaleAndRecreatesTheScreens() {
        ActivityController<MainActivity> main = startApp();
        // Visits page A first through HistoryBookmarkTest's helpers, so there is one history entry
        // that must survive the locale change.
        HistoryBookmarkTest.finished(type(main.get(), HistoryBookmarkTest.A), HistoryBookmarkTest.A);
        ActivityController<SeetingActivity> controller = settings(main.get());
        SeetingActivity before = controller.get();
        before.findViewById(R.id.lang_choose).performClick();
        // Row 2 of the language list is expected to be Hindi (India), as the locale assert below
        // confirms.
        pick(ShadowAlertDialog.getLatestAlertDialog(), 2);
        // Applying the language recreates settings, so the controller now holds a different
        // activity instance whose label is in the new locale.
        assertTrue(controller.get() != before);
        assertEquals(new Locale("hi", "IN"), controller.get().getResources().getConfiguration().locale);
        assertEquals("भाषा", ((TextView) controller.get().findViewById(R.id.lang_choose)).getText().toString());

        MainActivity oldMain = main.get();
        // The main screen is only paused and resumed; on resume it must recreate itself in the new
        // locale, keeping its single tab and the history entry.
        main.pause().resume();
        settle();
        assertTrue(main.get() != oldMain);
        assertEquals(new Locale("hi", "IN"), main.get().getResources().getConfiguration().locale);
        assertEquals(1, HistoryBookmarkTest.window(main.get()).tabCount);
        // Menu entry 4 must show the history list, still holding the one visit made before.
        menu(main.get(), 4);
        assertEquals(1, HistoryBookmarkTest.count(main.get(), R.id.history_list));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.history_list).getVisibility());
    }

    @Test
    public void searchEngineChangesWhatATypedSearchOpens() {
        MainActivity a = startApp().get();
        SeetingActivity s = settings(a).get();
        // The engine dialog preselects row 2; picking row 1 must make a typed search open a Bing
        // query with the words form-encoded, the space becoming a plus sign.
        s.findViewById(R.id.search_engine).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        pick(dialog, 1);
        CustomWebView web = type(a, "funny cats");
        assertEquals("https://www.bing.com/search?q=funny+cats", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void helpOpensFromTheMenuAndFromTheFirstRunTipOnce() {
        // The first-run tip download_fb shows on first start and opens help when tapped. After
        // coming back from help it is hidden, also on a later start, while menu entry 8 still
        // opens help.
        MainActivity a = startApp().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.download_fb).getVisibility());
        a.findViewById(R.id.download_fb).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        screen.findViewById(R.id.back_arrow).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.download_fb).getVisibility());

        // A new main activity is built in the same process, so the tip stays hidden only if the
        // choice was stored.
        MainActivity again = startApp().get();
        assertEquals(View.GONE, again.findViewById(R.id.download_fb).getVisibility());
        menu(again, 8);
        assertEquals(HelpActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Records which of proceed or cancel the app called, without a real handler; answer stays null
     * when neither was called.
     */
    static class Answer extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /** Raises a certificate error on the page; returns the SSLDialog started for it, or null. */
    static ActivityController<SSLDialog> sslError(MainActivity a, CustomWebView web, Answer handler) {
        // A certificate for example.com, issued by a separate self-signed CA and valid from the
        // epoch for 365 days, reported as SSL_UNTRUSTED for the page URL.
        SslCertificate cert = new SslCertificate("CN=example.com, O=Example Org", "CN=Self CA, O=Self",
                new Date(0), new Date(86400000L * 365));
        // Uses the client the app installed on the web view, so the app's own certificate-error
        // handling runs.
        WebViewClient client = shadowOf(web).getWebViewClient();
        while (shadowOf(a).getNextStartedActivity() != null) {
            // Drops the screens started before, such as the permission request.
        }
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, cert, "https://example.com/"));
        // A null intent means the app answered the handler by itself without asking; the last part
        // of the certificate test relies on that.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(SSLDialog.class, intent).setup();
    }

    @Test
    public void certificateErrorAsksThroughSslDialog() {
        MainActivity a = startApp().get();
        CustomWebView web = type(a, "https://example.com/");

        Answer first = new Answer();
        ActivityController<SSLDialog> dialog = sslError(a, web, first);
        assertEquals(a.getString(R.string.ssl_wrong_hint), ((TextView) dialog.get().findViewById(R.id.error_info)).getText().toString());
        // Continue on the first prompt must pass proceed to the handler and leave the dialog
        // finishing.
        dialog.get().findViewById(R.id.btn_continue).performClick();
        dialog.pause();
        assertEquals("proceed", first.answer);
        assertTrue(dialog.get().isFinishing());

        Answer second = new Answer();
        dialog = sslError(a, web, second);
        SSLDialog d = dialog.get();
        // Tapping the continue tip switches the dialog to certificate details: the second row of
        // the issued-to block shows example.com in its second view, and the continue button is no
        // longer in the layout.
        d.findViewById(R.id.text_continue_tip).performClick();
        LinearLayout issuedTo = d.findViewById(R.id.layout_issued_to);
        assertEquals("example.com", ((TextView) ((LinearLayout) issuedTo.getChildAt(1)).getChildAt(1)).getText().toString());
        assertTrue(d.findViewById(R.id.btn_continue) == null);
        // Back must not close the dialog while it waits for an answer; only cancel answers, with
        // cancel.
        d.onBackPressed();
        assertFalse(d.isFinishing());
        d.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel", second.answer);

        Answer third = new Answer();
        d = sslError(a, web, third).get();
        // Ticking never-remind before continuing stores the choice: the next certificate error is
        // proceeded at once, without starting SSLDialog, so sslError returns null.
        d.findViewById(R.id.cb_never_remind).performClick();
        d.findViewById(R.id.btn_continue).performClick();
        assertEquals("proceed", third.answer);

        Answer later = new Answer();
        assertNull(sslError(a, web, later));
        assertEquals("proceed", later.answer);
    }
}
