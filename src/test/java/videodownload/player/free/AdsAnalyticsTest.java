/*
 * Robolectric tests of ads and analytics as a user meets them: interstitials, the home banner, the
 * exit-ad dialog, the launch ad, the gift box ad and the recommend list fetched over HTTP. Each
 * test starts MainActivity through AppHost, acts with clicks and key events, and advances the main
 * looper by fixed times so that delayed work runs. It then checks views, dialogs and the records
 * kept by the analytics classes. Interstitial shows are counted from AdSdk log lines, and
 * analytics events from getRecords lists, whose entries look like "event Name {params}".
 */
package videodownload.player.free;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.ad.bannerad.AdView;
import com.cydelor.common.eventcollector.EventCollector;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.ad.exit.ExitAdManager;
import videodownload.player.free.ad.exit.ExitAppDialog;
import videodownload.player.free.service.VideoDownloadService;
import videodownload.player.free.service.Impl.RecommendListPresenterImpl;
import videodownload.player.free.service.presenter.RecommendBean;
import videodownload.player.free.view.BottomNavigationViewEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videodownload.player.free.HomeTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    @Test
    public void interstitialsLoadAtStartAndShowOnTabSwitchPictureStripAndKeyword() {
        // AppHost.start has already skipped the launch ad, so every check begins from the home
        // page.
        MainActivity activity = AppHost.start();
        AdManager ads = AdManager.getInstance();
        // All three interstitial ids are checked as loaded before any trigger, so the show counts
        // below measure only the triggers.
        assertTrue(ads.isLoaded(531) && ads.isLoaded(532) && ads.isLoaded(592));

        BottomNavigationViewEx bar = activity.findViewById(R.id.bnve);
        // Tapping the second bottom item and then the first each shows interstitial 531 once, so
        // its count goes from 1 to 2.
        bar.getItemView(1).performClick();
        AppHost.idle(500);
        assertEquals(1, shown(531));
        bar.getItemView(0).performClick();
        AppHost.idle(500);
        assertEquals(2, shown(531));

        ((TabLayout) activity.findViewById(R.id.tl_home)).getTabAt(1).select();
        AppHost.idle(200);
        // Tab 1 of the home TabLayout holds the picture strip. The strip fills later, so waitFor
        // polls until it holds more than one item before the right arrow is pressed and
        // interstitial 592 is counted.
        RecyclerView strip = activity.findViewById(R.id.rv_girl_list);
        waitFor(() -> strip.getAdapter().getItemCount() > 1);
        activity.findViewById(R.id.btn_rv_right).performClick();
        AppHost.idle(1000);
        assertEquals(1, shown(592));

        ((TabLayout) activity.findViewById(R.id.tl_home)).getTabAt(0).select();
        // After switching back to tab 0, a keyword tag tap is the third trigger of 531 in this
        // test, after the two bottom bar taps.
        TagFlowLayout tags = activity.findViewById(R.id.tf_key_word);
        waitFor(() -> tags.getChildCount() > 0);
        tags.getChildAt(0).performClick();
        AppHost.idle(500);
        assertEquals(3, shown(531));
    }

    @Test
    public void homeBannerShowsWithHomeContentAndHidesUnderAPage() {
        MainActivity activity = AppHost.start();
        // top_banner_50 is only the container; its first child being an AdView shows that the
        // banner ad was placed.
        ViewGroup banner = activity.findViewById(R.id.top_banner_50);
        assertTrue(banner.isShown());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        RecyclerView list = activity.findViewById(R.id.rv_home_one);
        waitFor(() -> list.getChildCount() > 0);
        // Opening the first home list entry covers the home content with a page, and the banner
        // must be hidden while that page is up.
        list.getChildAt(0).performClick();
        AppHost.idle(500);
        assertFalse(banner.isShown());

        // Back returns to the video list, and the same container must be shown again, still
        // holding an AdView.
        back(activity);
        assertTrue(activity.findViewById(R.id.video_list_view).isShown());
        assertTrue(banner.isShown());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void homeBackShowsTheExitAdOnceAndItsDismissalClosesTheApp() {
        MainActivity activity = AppHost.start();
        // The exit ad must be ready, because this test checks the dialog path; the direct finish
        // without a ready exit ad is checked at the end of
        // everyProviderStartsAndGetsEventsWithParamsAndTheActivityLifecycle.
        assertTrue(ExitAdManager.getInstance().isReady());
        back(activity);
        // getLatestDialog gives the last dialog created in this test. It must be the exit dialog,
        // showing, with a filled-in ad title, while the activity is not yet finishing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitAppDialog && dialog.isShowing());
        assertFalse(((TextView) dialog.findViewById(R.id.tv_ad_title)).getText().toString().isEmpty());
        assertFalse(activity.isFinishing());

        // Back inside the dialog closes it and finishes the activity. The last recorded event must
        // then be Homepage_BackInterval with Interval_time=1 among its params.
        dialog.onBackPressed();
        AppHost.idle(500);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        String interval = MobclickAgent.getRecords().get(MobclickAgent.getRecords().size() - 1);
        assertTrue(interval, interval.startsWith("event Homepage_BackInterval {") && interval.contains("Interval_time=1"));

        // Homepage_Back records are counted before a second Back. The count must not change, and
        // no new dialog may appear, once the activity is finishing.
        int backs = count(MobclickAgent.getRecords(), "event Homepage_Back {network_status=on}");
        back(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(backs, count(MobclickAgent.getRecords(), "event Homepage_Back {network_status=on}"));
    }

    @Test
    public void launchAdShowsOverHomeUntilSkippedOrTheAppIsLeft() {
        // launch, unlike start, leaves the launch ad up, with its skip button, its layout and a
        // filled-in title.
        MainActivity activity = AppHost.launch(null).get();
        View skip = activity.findViewById(R.id.tv_ad_skip);
        assertTrue(skip.isShown());
        assertTrue(activity.findViewById(R.id.cl_ad_layout).isShown());
        assertFalse(((TextView) activity.findViewById(R.id.tv_ad_title)).getText().toString().isEmpty());

        skip.performClick();
        AppHost.idle(500);
        assertFalse(skip.isShown());
        assertTrue(activity.findViewById(R.id.video_list_view).isShown());

        // A second launch shows the ad again. Leaving the app and coming back (pause, stop,
        // restart, resume) must remove it without any skip tap.
        ActivityController<MainActivity> again = AppHost.launch(null);
        assertTrue(again.get().findViewById(R.id.tv_ad_skip).isShown());
        again.pause().stop().restart().resume();
        AppHost.idle(500);
        assertFalse(again.get().findViewById(R.id.tv_ad_skip).isShown());
        assertFalse(again.get().findViewById(R.id.cl_ad_layout).isShown());
    }

    @Test
    public void giftBoxLoadsAnAdBehindItsAnimationAndOfflineOnlyToasts() {
        MainActivity activity = AppHost.start();
        View giftBox = activity.findViewById(R.id.iv_gift_box);
        // A gift box tap opens a dialog with its loading view and records giftbox_button_click
        // with empty params.
        giftBox.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.giftbox_loading).isShown());
        assertTrue(MobclickAgent.getRecords().contains("event giftbox_button_click {}"));

        // After 2000 ms of looper time, interstitial 532 has been shown once and the dialog has
        // closed itself.
        AppHost.idle(2000);
        assertEquals(1, shown(532));
        assertFalse(dialog.isShowing());
        // Closed at once, the gift box's gas puffs stop with it.
        giftBox.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Back closes the second dialog before its ad time runs out, so 532 is still counted once
        // at the end of the test.
        dialog.onBackPressed();
        AppHost.idle(2000);
        assertEquals(0f, dialog.findViewById(R.id.gas_first_iv).getTranslationX(), 0f);

        // With every network removed and no active network info, the app sees no connection. A tap
        // must then only show the network toast: no new dialog and no further 532 show.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        giftBox.performClick();
        AppHost.idle(500);
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, shown(532));
    }

    @Test
    public void everyProviderStartsAndGetsEventsWithParamsAndTheActivityLifecycle() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch(null);
        // Reads each provider as a static field of EventCollector by reflection; each must be set
        // once the activity has launched.
        for (String provider : new String[]{"umeng", "firebase", "flurry", "facebook"}) {
            Field field = EventCollector.class.getDeclaredField(provider);
            field.setAccessible(true);
            assertNotNull(provider, field.get(null));
        }
        // Facebook's logger takes the events; debug mode, as a debug build has it, logs each.
        EventCollector.setDebugMode(true);
        // Any single log line under the FacebookSDK.AppEvents tag that starts with "Created app
        // event" and names Facebook_Check is enough, because logged ORs the result over all lines.
        EventCollector.trackEvent(controller.get(), "Facebook_Check");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            logged |= item.msg.startsWith("Created app event") && item.msg.contains("Facebook_Check");
        }
        assertTrue(logged);
        // A tap on any view is tracked under the view's text and id.
        View skip = controller.get().findViewById(R.id.tv_ad_skip);
        // The touch lands five pixels inside the skip view's top-left corner in screen
        // coordinates. A full down and up pair through the activity's dispatchTouchEvent then
        // reaches the view as a tap.
        int[] at = new int[2];
        skip.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
        }
        // The record joins the view's text and its id with an underscore, so a view with text Skip
        // and id 12 gives "event Skip_12".
        String tap = MobclickAgent.getRecords().get(MobclickAgent.getRecords().size() - 1);
        assertEquals("event " + ((TextView) skip).getText() + "_" + skip.getId(), tap);
        // Pause must be the last record, "pause MainActivity", and resume must add "resume
        // MainActivity" somewhere after that point.
        controller.pause();
        int umeng = MobclickAgent.getRecords().size();
        assertEquals("pause MainActivity", MobclickAgent.getRecords().get(umeng - 1));
        controller.resume();
        assertTrue(MobclickAgent.getRecords().subList(umeng, MobclickAgent.getRecords().size()).contains("resume MainActivity"));

        // After the exit ad manager is released, Back finishes the activity at once, without an
        // exit dialog. The Homepage_Back event must then reach the MobclickAgent,
        // FirebaseAnalytics and FlurryAgent records, each checked only past the size it had before
        // Back.
        ExitAdManager.getInstance().release();
        umeng = MobclickAgent.getRecords().size();
        int firebase = FirebaseAnalytics.getRecords().size();
        int flurry = FlurryAgent.getRecords().size();
        back(controller.get());
        assertTrue(controller.get().isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitAppDialog);
        String event = "event Homepage_Back {network_status=on}";
        assertTrue(MobclickAgent.getRecords().subList(umeng, MobclickAgent.getRecords().size()).contains(event));
        assertTrue(FirebaseAnalytics.getRecords().subList(firebase, FirebaseAnalytics.getRecords().size()).contains(event));
        assertTrue(FlurryAgent.getRecords().subList(flurry, FlurryAgent.getRecords().size()).contains(event));
    }

    @Test
    public void recommendListComesFromTheHostOrNullAndIsKeptInPreferences() throws Exception {
        // One-element arrays let the server's handler lambda read the reply body and the status
        // that the test changes between requests.
        String[] reply = new String[1];
        int[] status = {200};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/videodl/ncrnau/video/getVdLink", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count of the body, not the string length.
            exchange.sendResponseHeaders(status[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String bean = "{\"url\":\"https://v.test/1\",\"img\":\"https://v.test/1.jpg\",\"title\":\"One\"}";
            // replace('1', '2') turns the url into .../2 and the img into .../2.jpg, and leaves
            // the title One as it is, so the list holds two entries that differ.
            String list = "[" + bean + "," + bean.replace('1', '2') + "]";
            reply[0] = "{\"code\":200,\"data\":" + list + "}";
            AppHost.start();
            Context context = RuntimeEnvironment.getApplication();
            VideoDownloadService service = VideoDownloadService.getInstance();
            // At start the app fetches the list and saves it. The saved copy must serialize back
            // to exactly the JSON the server sent.
            waitFor(() -> service.getSavedHomeRecommendList(context) != null);
            assertEquals(list, new Gson().toJson(service.getSavedHomeRecommendList(context)));

            // An empty data array, a body code other than 200, and an HTTP 500 status each make
            // the presenter deliver null.
            reply[0] = "{\"code\":200,\"data\":[]}";
            assertNull(fetchRecommendList());
            reply[0] = "{\"code\":500,\"data\":[" + bean + "]}";
            assertNull(fetchRecommendList());
            status[0] = 500;
            assertNull(fetchRecommendList());
            // Started again against a refused answer, the app keeps the list it saved.
            AppHost.launch(null);
            // The app is launched again against an HTTP 500 answer, and the saved list must stay
            // exactly as before.
            assertNull(fetchRecommendList());
            assertEquals(list, new Gson().toJson(service.getSavedHomeRecommendList(context)));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails, so a
            // later test can bind it again.
            server.stop(0);
        }
    }

    /**
     * The "none" sentinel tells an answer that has not arrived yet apart from a delivered null,
     * which is an expected result here. waitFor polls until the presenter's callback has stored
     * something.
     */
    @SuppressWarnings("unchecked")
    private static List<RecommendBean> fetchRecommendList() {
        Object[] result = {"none"};
        new RecommendListPresenterImpl(list -> result[0] = list).getRecommendCardList();
        waitFor(() -> !"none".equals(result[0]));
        return (List<RecommendBean>) result[0];
    }

    /**
     * Sends only the key-down event, straight to dispatchKeyEvent, then gives the looper 500 ms to
     * react.
     */
    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle(500);
    }

    /** How many times the ad stand-in showed the interstitial of this id in this test. */
    private static int shown(int adId) {
        return count(ShadowLog.getLogsForTag("AdSdk"), "interstitial " + adId + " shown");
    }

    /**
     * Accepts log items or plain strings. It compares a LogItem's msg field, or any other item
     * itself, with the text by exact equality.
     */
    private static int count(List<?> items, String text) {
        int count = 0;
        for (Object item : items) {
            if (text.equals(item instanceof ShadowLog.LogItem ? ((ShadowLog.LogItem) item).msg : item)) {
                count++;
            }
        }
        return count;
    }
}
