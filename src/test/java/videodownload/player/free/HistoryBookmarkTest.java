/*
 * Drives MainActivity under Robolectric to check the history and bookmark pages end to end. Pages
 * reach history when the web view client reports them finished. Rows open, share and copy their
 * links through popup menus. Both lists survive a simulated restart and can empty out to the
 * window's empty view. Each test starts from freshProcess, which clears the service caches and
 * singleton instances, then reaches screens only through the right menu, whose positions 1, 4, 5
 * and 7 add a bookmark, open history, open bookmarks and open settings.
 */
package videodownload.player.free;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.activity.SeetingActivity;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.fragments.WindowFragment;
import videodownload.player.free.service.BookmarkService;
import videodownload.player.free.service.DBHelper;
import videodownload.player.free.service.DatabaseManager;
import videodownload.player.free.service.HistoryService;
import videodownload.player.free.util.PreferenceStore;
import videodownload.player.free.view.CustomWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryBookmarkTest {

    /**
     * Two distinct URLs; A is finished twice in the history test so that its duplicate can be
     * checked.
     */
    static final String A = "https://example.com/a";
    static final String B = "https://example.com/b";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no cache or singleton carries over from the previous one.
        freshProcess();
    }

    @After
    public void tearDown() {
        // Undoes the trampoline io scheduler set in freshProcess, so later tests start from
        // RxJava's normal schedulers.
        RxJavaPlugins.reset();
    }

    /** Drops what a process keeps in statics, as a new start of the app would. */
    static void freshProcess() throws Exception {
        // RxJava's io work runs on the calling thread, so the main looper gets its results at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Nulling the static caches makes the services read from storage on their next use, which
        // is how tests imitate a restart partway through.
        HistoryService.histories = null;
        BookmarkService.bookmarks = null;
        // Each singleton keeps itself in a private static field named instance; reflection clears
        // it so the next access creates a new object instead of reusing one from an earlier test.
        for (Class<?> c : new Class<?>[]{DBHelper.class, DatabaseManager.class, PreferenceStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * If the ad skip button is showing, it is tapped and the looper is advanced one second so the
     * home screen is in front before the test acts.
     */
    static ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> controller = AppHost.launch(null);
        View skip = controller.get().findViewById(R.id.tv_ad_skip);
        if (skip != null && skip.isShown()) {
            skip.performClick();
            AppHost.idle(1000);
        }
        return controller;
    }

    static WindowFragment window(MainActivity a) {
        return (WindowFragment) a.getSupportFragmentManager().findFragmentByTag(WindowFragment.class.getName());
    }

    /** Runs the main looper while the database work of RxJava's io threads comes back. */
    static void settle() {
        // Eight rounds of 100 ms looper time plus 25 ms real sleep give about 800 ms simulated and
        // 200 ms wall clock for posted work to deliver.
        for (int i = 0; i < 8; i++) {
            AppHost.idle(100);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the right menu and picks its entry at position item. */
    static void menu(MainActivity a, int item) {
        // The item is clicked with a view built by the adapter, and position doubles as id, so
        // item must match the menu adapter's order.
        a.findViewById(R.id.iv_right).performClick();
        ListView list = a.findViewById(R.id.rightMenu_listview);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        settle();
    }

    /** Types into the address bar and presses Go; returns the current tab's page. */
    static CustomWebView type(MainActivity a, String text) {
        TextView bar = a.findViewById(R.id.rl_search);
        bar.setText(text);
        // IME_ACTION_GO submits the text as the keyboard's Go key would, and the returned web view
        // is the tab the URL went to.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        return window(a).getCurrentWebView();
    }

    static void finished(CustomWebView web, String url) {
        // History entries come from the client's onPageFinished callback, so tests call it
        // directly instead of waiting for a real load.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    static String loaded(MainActivity a) {
        // The last URL passed to the current tab's loadUrl is how row taps and menu entries are
        // checked.
        return shadowOf(window(a).getCurrentWebView()).getLastLoadedUrl();
    }

    static View row(MainActivity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // The list is measured and laid out at 720 by 1200 px so its view holders exist. A
        // position outside that area has no holder, and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(MainActivity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Opens a row's menu and taps its entry. */
    static void rowMenu(MainActivity a, int listId, int menuId, int position, int entryId) {
        row(a, listId, position).findViewById(menuId).performClick();
        // The row menu is a PopupWindow; the latest popup Robolectric saw is the one just opened,
        // and the entry is tapped inside its content view.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(entryId).performClick();
        settle();
    }

    static String clip(MainActivity a) {
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String shared(MainActivity a) {
        // Share entries must start a chooser, and the shared URL is the EXTRA_TEXT of the intent
        // wrapped in EXTRA_INTENT. Each call consumes the next started activity.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void visitedPagesAreListedOncePerUrlAndRowsAct() {
        MainActivity a = startApp().get();
        CustomWebView web = type(a, A);
        // Finishing A, B, then A again gives two rows, not three, with A at position 0, so a
        // revisit moves the URL to the top instead of adding a row.
        finished(web, A);
        finished(web, B);
        finished(web, A);
        menu(a, 4);
        assertEquals(2, count(a, R.id.history_list));
        assertEquals(A, ((TextView) row(a, R.id.history_list, 0).findViewById(R.id.history_url)).getText().toString());
        assertFalse(a.findViewById(R.id.window_empty_view).isShown());

        // Row 1 is B, and tapping a row loads its URL in the current tab.
        row(a, R.id.history_list, 1).performClick();
        settle();
        assertEquals(B, loaded(a));

        menu(a, 4);
        int tabs = window(a).tabCount;
        rowMenu(a, R.id.history_list, R.id.history_menu, 0, R.id.history_open_newlabel);
        // The popup is still the latest one after the tap, so its label can be read back.
        assertEquals("Open in new tab", ((TextView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.history_open_newlabel)).getText().toString());
        assertEquals(tabs + 1, window(a).tabCount);
        assertEquals(A, loaded(a));

        menu(a, 4);
        rowMenu(a, R.id.history_list, R.id.history_menu, 1, R.id.history_share);
        assertEquals(B, shared(a));
        // The history page is still showing after the share, so row 1 is still B here.
        rowMenu(a, R.id.history_list, R.id.history_menu, 1, R.id.history_copylink);
        assertEquals(B, clip(a));
    }

    @Test
    public void historyIsSavedAtTheEndAndClearedFromSettings() throws Exception {
        ActivityController<MainActivity> first = startApp();
        finished(type(first.get(), A), A);
        // History is written when the first activity is torn down; nulling the cache afterwards
        // forces the second start to read it back from storage.
        first.pause().stop().destroy();
        HistoryService.histories = null;

        ActivityController<MainActivity> main = startApp();
        MainActivity a = main.get();
        menu(a, 4);
        assertEquals(1, count(a, R.id.history_list));

        // Entry 7 starts settings, and the captured intent is replayed into a SeetingActivity
        // built by Robolectric.
        menu(a, 7);
        Intent intent = shadowOf(a).getNextStartedActivity();
        SeetingActivity settings = Robolectric.buildActivity(SeetingActivity.class, intent).setup().get();
        settings.findViewById(R.id.clear_history).performClick();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.sp_clear_history_hint), ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        // Disagreeing keeps the one entry; only the agree button clears it and shows the success
        // toast.
        ask.findViewById(R.id.dialog_disagree).performClick();
        assertEquals(1, HistoryService.histories.size());
        settings.findViewById(R.id.clear_history).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_agree).performClick();
        assertEquals(a.getString(R.string.sp_clear_history_success), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.back_arrow).performClick();

        // Pausing and resuming makes the history page reload after settings changed the data.
        main.pause().resume();
        settle();
        assertEquals(0, count(a, R.id.history_list));
        // One icon and one message: the window's, over a page that holds only its list.
        assertTrue(a.findViewById(R.id.window_empty_view).isShown());
        assertTrue(a.findViewById(R.id.empty_hint).isShown());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.history_list).getParent()).getChildCount());
        // Dropping the cache and reading again shows that the clear reached storage, not only
        // memory.
        HistoryService.histories = null;
        HistoryService.getHistories(a).blockingFirst();
        assertTrue(HistoryService.histories.isEmpty());
    }

    @Test
    public void addBookmarkSavesTheCurrentPageOnceAndRowsOpen() {
        MainActivity a = startApp().get();
        type(a, A);
        // Entry 1 bookmarks the current page; a second try for the same URL shows the
        // already-exists toast and adds nothing.
        menu(a, 1);
        assertEquals(a.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
        menu(a, 1);
        assertEquals(a.getString(R.string.bookmark_already_exit), ShadowToast.getTextOfLatestToast());

        menu(a, 5);
        // Six built-in bookmarks in the order below come first, then the added page at position 6,
        // whose domain line shows the full URL.
        assertEquals(7, count(a, R.id.bookmark_list));
        String[] names = {"Facebook", "Instagram", "vimeo", "Dailymotion", "Liveleak", "Tubidy"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(a, R.id.bookmark_list, i).findViewById(R.id.webName)).getText().toString());
        }
        assertEquals(A, ((TextView) row(a, R.id.bookmark_list, 6).findViewById(R.id.webDomain)).getText().toString());

        row(a, R.id.bookmark_list, 0).performClick();
        settle();
        assertEquals("https://m.facebook.com", loaded(a));

        // A bookmark added first in a new process joins the stored ones.
        BookmarkService.bookmarks = null;
        // blockingFirst returns at once because io runs on the trampoline scheduler; eight is the
        // seven stored plus this one.
        BookmarkService.addBookmark(a, new Bookmark(-1, 0, "B", B)).blockingFirst();
        assertEquals(8, BookmarkService.getBookmarks(a).blockingFirst().size());
    }

    @Test
    public void bookmarkMenuActsRenamesAndDeletesToTheEmptyView() throws Exception {
        MainActivity a = startApp().get();
        menu(a, 5);
        int tabs = window(a).tabCount;
        // Position 1 is the Instagram built-in; its new-tab entry adds a tab and loads the page
        // there.
        rowMenu(a, R.id.bookmark_list, R.id.bookmark_menu, 1, R.id.open_in_newlabel);
        assertEquals(tabs + 1, window(a).tabCount);
        assertEquals("https://www.instagram.com", loaded(a));

        menu(a, 5);
        rowMenu(a, R.id.bookmark_list, R.id.bookmark_menu, 2, R.id.bookmark_share);
        assertEquals("https://vimeo.com", shared(a));
        rowMenu(a, R.id.bookmark_list, R.id.bookmark_menu, 2, R.id.bookmark_copylink);
        assertEquals("https://vimeo.com", clip(a));

        // A blank name is rejected with a toast, and row 0 keeps Facebook.
        rename(a, "  ");
        assertEquals(a.getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Facebook", ((TextView) row(a, R.id.bookmark_list, 0).findViewById(R.id.webName)).getText().toString());
        rename(a, "FB");
        assertEquals("FB", ((TextView) row(a, R.id.bookmark_list, 0).findViewById(R.id.webName)).getText().toString());
        // The rename must reach the bookmark table of the browser database, looked up by the row's
        // link.
        android.database.Cursor c = DatabaseManager.getInstance().openDatabase(a, "browser")
                .rawQuery("select name from bookmark where link=?", new String[]{"https://m.facebook.com"});
        assertTrue(c.moveToFirst());
        assertEquals("FB", c.getString(0));
        c.close();
        // Renaming to the name the bookmark already has emits an empty string.
        BookmarkService.updateBookmark(a, "FB", BookmarkService.bookmarks.get(0)).test().assertValue("");

        // Six deletes of row 0 empty the list, and the empty view stays hidden until the last one.
        for (int i = 0; i < 6; i++) {
            assertFalse(a.findViewById(R.id.window_empty_view).isShown());
            rowMenu(a, R.id.bookmark_list, R.id.bookmark_menu, 0, R.id.bookmark_delete);
        }
        assertTrue(a.findViewById(R.id.window_empty_view).isShown());
        assertTrue(a.findViewById(R.id.empty_hint).isShown());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.bookmark_list).getParent()).getChildCount());
        // Both the cache and the table must be empty, so deletes reach storage.
        assertTrue(BookmarkService.bookmarks.isEmpty());
        c = DatabaseManager.getInstance().openDatabase(a, "browser").rawQuery("select count(*) from bookmark", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        c.close();
    }

    private static void rename(MainActivity a, String name) {
        rowMenu(a, R.id.bookmark_list, R.id.bookmark_menu, 0, R.id.bookmark_edit);
        // The edit dialog is a support AlertDialog; its EditText takes the name and the positive
        // button commits it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
