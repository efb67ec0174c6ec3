/*
 * Robolectric tests of the in-app browser: the address bar and search engines, page progress and
 * titles, the tabs kept by WindowFragment, the left tab drawer and navigation buttons, the Back
 * key, the right menu, view intents, fullscreen video and file upload. Each test begins on the
 * home page with the launch ad skipped, and reads WindowFragment fields such as labels,
 * webFragments and drawerLayout to check state. No page is ever fetched: ShadowWebView records
 * loads, history and navigation calls, and the tests call the web clients' callbacks by hand.
 * Every helper runs the looper after it acts, so changes have taken effect before the next check.
 */
package videodownload.player.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import videodownload.player.free.activity.HelpActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.activity.SeetingActivity;
import videodownload.player.free.fragments.WebFragment;
import videodownload.player.free.fragments.WindowFragment;
import videodownload.player.free.view.BottomNavigationViewEx;
import videodownload.player.free.view.CustomWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * activity and window are set together by use, which must be called again whenever a new
     * MainActivity is started.
     */
    private MainActivity activity;
    private WindowFragment window;

    @Before
    public void setUp() {
        use(AppHost.start());
    }

    /**
     * WindowFragment is found under a tag equal to its class name.
     */
    private void use(MainActivity main) {
        activity = main;
        window = (WindowFragment) activity.getSupportFragmentManager().findFragmentByTag(WindowFragment.class.getName());
    }

    @Test
    public void startShowsBrowserHome() {
        // The second start is the app opened again after leaving, while its process lives on.
        // Remote config then already holds the keywords, so loadKeywordsFromJson sets the tags.
        for (int start = 1; start <= 2; start++) {
            // rl_search is the address bar, and the iv_left button shows the tab count, which is
            // "1" at start.
            assertTrue(activity.findViewById(R.id.rl_search).isShown());
            assertEquals("1", counter());
            assertTrue(activity.findViewById(R.id.iv_right).isShown());
            assertTrue(activity.findViewById(R.id.video_list_view).isShown());
            TagFlowLayout tags = activity.findViewById(R.id.tf_key_word);
            assertTrue(tags.isShown());
            assertEquals(4, tags.getChildCount());
            assertEquals(activity.getString(R.string.str_Tiktok), textIn(tags.getChildAt(1)));
            BottomNavigationView bar = activity.findViewById(R.id.bnve);
            assertTrue(bar.isShown());
            assertEquals(3, bar.getMenu().size());
            assertEquals(R.id.window, bar.getSelectedItemId());
            // leave ends this activity with Back, so the next start creates a new MainActivity in
            // the same process.
            leave();
            use(AppHost.start());
        }
    }

    @Test
    public void addressBarLoadsUrlsAndSearchesOnTheChosenEngine() {
        go("example.com/a");
        CustomWebView web = window.getCurrentWebView();
        assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.findViewById(R.id.video_list_view).isShown());

        // Each row holds a search_engine preference value and the URL its search must load; the
        // space in the query becomes a plus sign.
        String[][] engines = {{"2", "https://www.baidu.com/s?wd=funny+cats"},
                {"3", "https://www.bing.com/search?q=funny+cats"},
                {"1", "https://www.google.com/search?q=funny+cats"}};
        for (String[] engine : engines) {
            // The preference is read at each search, so changing it between searches changes the
            // target while the same web view stays current.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("search_engine", engine[0]).commit();
            go("funny cats");
            assertEquals(web, window.getCurrentWebView());
            assertEquals(engine[1], shadowOf(web).getLastLoadedUrl());
        }

        ShadowToast.reset();
        // A query made only of spaces shows the load-error toast instead of loading anything.
        go("   ");
        assertEquals(activity.getString(R.string.toast_load_error), ShadowToast.getTextOfLatestToast());

        // Tapped links for apps this device lacks open nothing and leave the page as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.none;end"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:someone@example.com"));
        assertEquals(web, window.getCurrentWebView());
        assertEquals(engines[2][1], shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageProgressUrlAndTitleShowInBarAndTabList() {
        go("https://a.test/");
        CustomWebView web = window.getCurrentWebView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // Progress below 100 shows the bar with that value, and 100 sets it to GONE.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // onPageStarted copies the new URL into the address bar. After the looper runs, a received
        // title replaces the URL as the text of the tab's row.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://a.test/next", null);
        assertEquals("https://a.test/next", address().getText().toString());
        chrome.onReceivedTitle(web, "Page A");
        AppHost.idle(500);
        assertEquals("Page A", textIn(row(0)));
    }

    @Test
    public void tabsAddSwitchCloseAndLimit() {
        go("https://a.test/");
        CustomWebView first = window.getCurrentWebView();
        tabList();
        // The new tab starts on the home list with no page, until go loads one.
        activity.findViewById(R.id.iv_add_tab).performClick();
        frames();
        assertEquals("2", counter());
        assertTrue(activity.findViewById(R.id.video_list_view).isShown());
        go("https://b.test/");
        CustomWebView second = window.getCurrentWebView();
        assertNotSame(first, second);

        // Row 0 is the first tab, listed by its URL. Choosing it swaps which web view is shown and
        // puts its URL back in the address bar.
        tabList();
        assertEquals("https://a.test/", textIn(row(0)));
        clickRow(R.id.tab_listview, 0);
        assertSame(first, window.getCurrentWebView());
        assertTrue(first.isShown());
        assertFalse(second.isShown());
        assertEquals("https://a.test/", address().getText().toString());
        // A page in a tab not shown leaves the address bar alone.
        shadowOf(second).getWebViewClient().onPageStarted(second, "https://b.test/next", null);
        assertEquals("https://a.test/", address().getText().toString());

        // Closing row 1 removes the second tab and leaves the first tab current and shown. Back
        // then closes the drawer, and frames lets it slide shut.
        tabList();
        row(1).findViewById(R.id.label_close).performClick();
        AppHost.idle(500);
        assertEquals("1", counter());
        assertEquals(1, window.labels.size());
        assertSame(first, window.getCurrentWebView());
        assertTrue(first.isShown());
        back();
        frames();
        assertFalse(window.drawerLayout.isDrawerVisible(window.leftDrawerLayout));

        // menu(0) is the right menu's new-tab row. Tabs 2 to 10 open, and an eleventh attempt
        // keeps the counter at 10 and shows the limit toast.
        for (int i = 2; i <= 10; i++) {
            menu(0);
        }
        assertEquals("10", counter());
        assertEquals(10, ((ListView) activity.findViewById(R.id.tab_listview)).getCount());
        ShadowToast.reset();
        menu(0);
        assertEquals("10", counter());
        assertEquals(activity.getString(R.string.label_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTabsBackAndHomeActOnTheCurrentTab() {
        // Closing the only tab leaves one blank tab.
        window.removeCurrentWindow();
        assertEquals("1", counter());
        assertEquals(1, window.labels.size());

        // Back on a blank second tab closes it and shows the first tab's page.
        go("https://alpha.test/");
        CustomWebView alpha = window.getCurrentWebView();
        activity.findViewById(R.id.iv_add_tab).performClick();
        back();
        assertEquals("1", counter());
        assertTrue(alpha.isShown());
        assertEquals("https://alpha.test/", address().getText().toString());

        // Closing a tab before the current one keeps the current one.
        activity.findViewById(R.id.iv_add_tab).performClick();
        go("https://beta.test/");
        CustomWebView beta = window.getCurrentWebView();
        activity.findViewById(R.id.iv_add_tab).performClick();
        go("https://gamma.test/");
        CustomWebView gamma = window.getCurrentWebView();
        // With tabs alpha, beta and gamma, row 1 (beta) is chosen and then row 0 (alpha) is
        // closed. The current index must move down by one, so that beta stays current.
        tabList();
        clickRow(R.id.tab_listview, 1);
        tabList();
        row(0).findViewById(R.id.label_close).performClick();
        AppHost.idle(500);
        assertEquals("2", counter());
        assertSame(beta, window.getCurrentWebView());
        assertTrue(beta.isShown());
        assertFalse(gamma.isShown());
        assertEquals("https://beta.test/", address().getText().toString());

        // Home unloads the current tab's page, not the page opened last in another tab.
        activity.findViewById(R.id.iv_nav_home).performClick();
        AppHost.idle(500);
        assertNull(window.getCurrentWebView());
        assertFalse(beta.isShown());
        // Once alpha is gone, row 1 of the list is gamma.
        tabList();
        clickRow(R.id.tab_listview, 1);
        assertSame(gamma, window.getCurrentWebView());
        assertTrue(gamma.isShown());

        // Home on a middle tab blanks that tab's label; the last tab keeps its own.
        activity.findViewById(R.id.iv_add_tab).performClick();
        // Tabs are now beta, gamma and delta. Row 1 is gamma, and pressing home there blanks
        // gamma's label, while delta's row keeps its URL.
        go("https://delta.test/");
        CustomWebView delta = window.getCurrentWebView();
        tabList();
        clickRow(R.id.tab_listview, 1);
        activity.findViewById(R.id.iv_nav_home).performClick();
        AppHost.idle(500);
        tabList();
        assertEquals(activity.getString(R.string.addlabel), textIn(row(1)));
        assertEquals("https://delta.test/", textIn(row(2)));

        // Back at the start of a middle tab's history blanks it and keeps the next tab's page hidden.
        go("https://epsilon.test/");
        // The tab count stays 3 because the middle tab is blanked, not closed.
        activity.findViewById(R.id.iv_nav_back).performClick();
        AppHost.idle(500);
        assertEquals("3", counter());
        assertNull(window.getCurrentWebView());
        assertFalse(delta.isShown());
        assertTrue(activity.findViewById(R.id.video_list_view).isShown());
    }

    @Test
    public void leftDrawerNavigatesBackForwardHomeAndRefresh() {
        go("https://a.test/");
        CustomWebView web = window.getCurrentWebView();
        ShadowWebView shadow = shadowOf(web);
        // Two pushed history entries allow one step back, and after that one step forward.
        shadow.pushEntryToHistory("https://a.test/");
        shadow.pushEntryToHistory("https://a.test/2");
        activity.findViewById(R.id.iv_nav_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(web.canGoForward());
        activity.findViewById(R.id.iv_nav_next).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        assertFalse(web.canGoForward());

        activity.findViewById(R.id.rl_refresh).performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // Home on the only tab unloads its page but keeps the tab, so the counter stays 1.
        activity.findViewById(R.id.iv_nav_home).performClick();
        AppHost.idle(500);
        assertNull(window.getCurrentWebView());
        assertTrue(activity.findViewById(R.id.video_list_view).isShown());
        assertEquals("1", counter());
    }

    @Test
    public void backKeyWalksHistoryThenClosesTabThenLeaves() {
        go("https://a.test/");
        CustomWebView web = window.getCurrentWebView();
        // With setCanGoBack(true), Back steps back in the page and onKeyDown returns true. With
        // false, Back unloads the only tab's page instead.
        shadowOf(web).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        back();
        AppHost.idle(500);
        assertNull(window.getCurrentWebView());
        assertTrue(activity.findViewById(R.id.video_list_view).isShown());

        // A blank second tab is closed by Back, and the activity keeps running until leave presses
        // Back on the home page.
        activity.findViewById(R.id.iv_add_tab).performClick();
        assertEquals("2", counter());
        back();
        assertEquals("1", counter());
        assertFalse(activity.isFinishing());

        leave();
    }

    /** Back on the home page leaves the app, through the exit ad's dialog when one is ready. */
    private void leave() {
        // Comparing against the dialog that existed before Back tells a new exit dialog apart from
        // an older one. Dismissing the new dialog must leave the activity finishing.
        Dialog before = ShadowDialog.getLatestDialog();
        back();
        Dialog exit = ShadowDialog.getLatestDialog();
        if (exit != before && exit.isShowing()) {
            exit.dismiss();
            AppHost.idle(100);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightMenuActsOnTheCurrentPage() {
        go("https://a.test/page");
        CustomWebView web = window.getCurrentWebView();
        // The mobile user agent is kept so the test can check that turning PC mode off restores it
        // exactly.
        String mobileAgent = web.getSettings().getUserAgentString();

        // Row 2 copies the current URL to the clipboard. Row 3 starts a chooser whose wrapped
        // intent carries the URL as EXTRA_TEXT.
        menu(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://a.test/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(3);
        Intent share = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://a.test/page", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Row 6 switches to a desktop user agent, recognised here by "Windows" in the string. The
        // setting carries over to pages loaded in a new tab until row 6 is pressed again.
        menu(6);
        assertTrue(web.getSettings().getUserAgentString().contains("Windows"));
        // Only the PC row shows the checkbox, also when another row reuses its view.
        ListView rows = activity.findViewById(R.id.rightMenu_listview);
        // getView with a null convertView builds the PC row fresh. Passing that view back as the
        // convertView for row 2 checks that the adapter hides the checkbox when it reuses a view.
        View pcRow = rows.getAdapter().getView(6, null, rows);
        assertEquals(View.VISIBLE, pcRow.findViewById(R.id.label_pc).getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(2, pcRow, rows).findViewById(R.id.label_pc).getVisibility());
        menu(0);
        assertEquals("2", counter());
        go("https://b.test/");
        assertTrue(window.getCurrentWebView().getSettings().getUserAgentString().contains("Windows"));
        menu(6);
        assertEquals(mobileAgent, window.getCurrentWebView().getSettings().getUserAgentString());

        // Rows 7 and 8 start the settings and help activities, checked by their component class
        // names.
        menu(7);
        assertEquals(SeetingActivity.class.getName(), lastStarted().getComponent().getClassName());
        menu(8);
        assertEquals(HelpActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void viewIntentOpensHttpsLinkAndAsksFirstForFileLink() {
        // A launch with a VIEW intent loads its https URL in the current tab.
        ActivityController<MainActivity> controller = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://c.test/v")));
        use(controller.get());
        assertEquals("https://c.test/v", shadowOf(window.getCurrentWebView()).getLastLoadedUrl());
        // Each link that arrives opens once; coming back to the app opens none.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://d.test/w")));
        AppHost.idle(500);
        controller.pause().stop().restart().resume();
        AppHost.idle(500);
        assertEquals("https://d.test/w", shadowOf(window.getCurrentWebView()).getLastLoadedUrl());

        BottomNavigationViewEx bar = activity.findViewById(R.id.bnve);
        // Bottom item 2 moves away from the browser and hides WindowFragment. A file link then
        // brings the window item back and asks for confirmation in a dialog before loading.
        bar.getItemView(2).performClick();
        AppHost.idle(500);
        assertTrue(window.isHidden());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.html")));
        AppHost.idle(500);
        assertFalse(window.isHidden());
        assertEquals(R.id.window, bar.getSelectedItemId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.filewarning), ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals("Open", ((TextView) dialog.findViewById(R.id.dialog_agree)).getText().toString());
        dialog.findViewById(R.id.dialog_agree).performClick();
        AppHost.idle(500);
        assertFalse(dialog.isShowing());
        assertEquals("file:///sdcard/a.html", shadowOf(window.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void fullscreenVideoShowsAndHides() {
        go("https://a.test/");
        // webFragments index 0 is the only tab's page, and its fields are read directly.
        WebFragment page = window.webFragments.get(0);
        final boolean[] hidden = {false};
        View video = new View(activity);
        // onShowCustomView puts the video view into the container of a fullscreen dialog and hides
        // the overlay. The lambda records when the page runs the callback on hide.
        shadowOf(page.webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(page.fullscreenDialog.isShowing());
        assertTrue(page.inFullscreen);
        assertEquals(page.fullscreenContainer, video.getParent());
        assertEquals(View.GONE, page.overlayView.getVisibility());

        // Hiding must dismiss the dialog, clear inFullscreen, run the callback and show the
        // overlay again.
        shadowOf(page.webView).getWebChromeClient().onHideCustomView();
        AppHost.idle(100);
        assertFalse(page.fullscreenDialog.isShowing());
        assertFalse(page.inFullscreen);
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, page.overlayView.getVisibility());
    }

    @Test
    public void fileUploadIsAnsweredThroughActivityResult() throws Exception {
        go("https://a.test/");
        CustomWebView web = window.getCurrentWebView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ShadowActivity shadowActivity = shadowOf(activity);
        Uri file = Uri.parse("content://files/1");

        // The "none" sentinel tells a callback that was never answered apart from one answered
        // with null.
        final Object[] picked = {"none"};
        // The chooser starts an activity for result with request code 0x101. Delivering RESULT_OK
        // with a data URI answers the callback with a one-element Uri array and clears the stored
        // callback.
        chrome.onShowFileChooser(web, value -> picked[0] = value, new Params());
        ShadowActivity.IntentForResult request = shadowActivity.getNextStartedActivityForResult();
        assertEquals(0x101, request.requestCode);
        shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, ((Uri[]) picked[0])[0]);
        assertNull(window.webFragments.get(0).getFilePathCallback());

        // Looked up by name on the client's runtime class. This older entry point answers a single
        // Uri rather than an array, and its request uses code 0x107.
        Method old = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        old.setAccessible(true);
        old.invoke(chrome, (ValueCallback<Uri>) value -> picked[0] = value, "image/*", "");
        request = shadowActivity.getNextStartedActivityForResult();
        assertEquals(0x107, request.requestCode);
        shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0]);
        assertNull(window.webFragments.get(0).getUploadMessage());
    }

    /**
     * Minimal FileChooserParams for onShowFileChooser: open a single file of any type, no capture,
     * and an ACTION_GET_CONTENT intent.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{"*/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        }
    }

    private AutoCompleteTextView address() {
        return activity.findViewById(R.id.rl_search);
    }

    /**
     * Types into the address bar and fires the GO editor action, as the keyboard would, then runs
     * the looper for 500 ms so the load takes effect.
     */
    private void go(String text) {
        address().setText(text);
        address().onEditorAction(EditorInfo.IME_ACTION_GO);
        AppHost.idle(500);
    }

    /**
     * The tab count is the text of the iv_left button, so it is compared as a string.
     */
    private String counter() {
        return ((Button) activity.findViewById(R.id.iv_left)).getText().toString();
    }

    /**
     * Calls onKeyDown directly, unlike the dispatchKeyEvent path in AdsAnalyticsTest, and returns
     * whether the activity handled Back.
     */
    private boolean back() {
        boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle(500);
        return handled;
    }

    /**
     * Opens the left drawer and asserts that it is fully open before any row is read.
     */
    private void tabList() {
        activity.findViewById(R.id.left_menu_tab).performClick();
        frames();
        assertTrue(window.drawerLayout.isDrawerOpen(window.leftDrawerLayout));
    }

    private void menu(int position) {
        activity.findViewById(R.id.iv_right).performClick();
        frames();
        assertTrue(window.drawerLayout.isDrawerOpen(window.rightDrawerLayout));
        clickRow(R.id.rightMenu_listview, position);
        frames();
        assertFalse(window.drawerLayout.isDrawerVisible(window.rightDrawerLayout));
    }

    /** Runs the looper and draws the screen, frame by frame, so that drawers slide as on a device. */
    private void frames() {
        View decor = activity.getWindow().getDecorView();
        // Drawing each frame lets the drawer's slide animation advance; 20 frames of 50 ms each
        // give 1000 ms of looper time.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            AppHost.idle(50);
            decor.draw(new Canvas(bitmap));
        }
    }

    private View row(int position) {
        return row(R.id.tab_listview, position);
    }

    /**
     * A ListView has child views only for visible rows, so the position is shifted by the first
     * visible position: row 3 with row 2 first visible is child 1. A row that is off screen fails
     * assertNotNull.
     */
    private View row(int listId, int position) {
        ListView list = activity.findViewById(listId);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    /**
     * performItemClick with the row view, its position and an id equal to the position runs the
     * list's item click listener as a tap would, and then the looper runs.
     */
    private void clickRow(int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(row(listId, position), position, position);
        AppHost.idle(500);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees the next activity started
     * after the previous check.
     */
    private Intent lastStarted() {
        Intent last = shadowOf(activity).getNextStartedActivity();
        assertNotNull(last);
        return last;
    }

    /**
     * A view that is itself a TextView is read directly; any other view is read through its
     * label_title child.
     */
    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return ((TextView) view.findViewById(R.id.label_title)).getText().toString();
    }
}
