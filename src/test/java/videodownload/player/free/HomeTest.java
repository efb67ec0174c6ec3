/*
 * Drives the home screen of MainActivity under Robolectric: the built-in video list, the keyword
 * tags, the pictures strip with its arrow buttons, and the lists filled from the remote-config
 * defaults XML. The app fills these lists from worker threads, so each test polls with waitFor,
 * which alternates short real sleeps with looper time, before it reads views. Taps are checked
 * through the URL the current tab last loaded, read from the window fragment found in setUp.
 */
package videodownload.player.free;

import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zhy.view.flowlayout.TagFlowLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.fragments.GirlListView;
import videodownload.player.free.fragments.WindowFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;
    private WindowFragment window;

    @Before
    public void setUp() {
        activity = AppHost.start();
        // The window fragment is found by its class-name tag and gives access to the current tab.
        window = (WindowFragment) activity.getSupportFragmentManager().findFragmentByTag(WindowFragment.class.getName());
    }

    @Test
    public void videoListShowsBuiltInVideosAndTapOpensItsPageInTheTab() {
        RecyclerView list = activity.findViewById(R.id.rv_home_one);
        // Eleven rows is the built-in video count; the extra idle lets the list lay out its
        // children before the first one is read.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        AppHost.idle(200);
        View first = list.getChildAt(0);
        assertTrue(first.isShown());
        assertTrue(text(first.findViewById(R.id.tv_video_item)).startsWith("Dar Ghare Ozama Janna"));

        // Tapping a video loads its page in the tab and hides the video list.
        first.performClick();
        AppHost.idle(500);
        assertEquals("https://www.dailymotion.com/video/x15eoty", shadowOf(window.getCurrentWebView()).getLastLoadedUrl());
        assertFalse(activity.findViewById(R.id.video_list_view).isShown());
    }

    @Test
    @Config(qualifiers = "w160dp-h640dp")
    public void keywordTagsShowWrappedAndTapSearchesGoogleVideos() {
        // The w160dp qualifier makes the screen too narrow for four tags on one line. Each tag
        // must still fit inside the padding, and the fourth must start lower than the first.
        TagFlowLayout tags = activity.findViewById(R.id.tf_key_word);
        waitFor(() -> tags.getChildCount() == 4);
        AppHost.idle(200);
        int[] words = {R.string.str_for_you, R.string.str_Tiktok, R.string.str_hot_dance, R.string.str_funny};
        for (int i = 0; i < 4; i++) {
            View tag = tags.getChildAt(i);
            assertEquals(activity.getString(words[i]), text(tag));
            assertTrue(tag.isShown() && tag.getRight() <= tags.getWidth() - tags.getPaddingRight());
        }
        assertTrue(tags.getChildAt(3).getTop() > tags.getChildAt(0).getTop());

        // Tag 2 is the hot dance word; its text is sent as both q and oq of a Google video search,
        // with an hl value in between.
        tags.getChildAt(2).performClick();
        AppHost.idle(500);
        String url = shadowOf(window.getCurrentWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.google.com/search?tbm=vid&hl="));
        assertTrue(url, url.endsWith("&q=Hot dance&oq=Hot dance"));
    }

    @Test
    public void picturesTabShowsTheStripAndArrowsStopAtEitherEnd() throws Exception {
        ((TabLayout) activity.findViewById(R.id.tl_home)).getTabAt(1).select();
        AppHost.idle(200);
        assertTrue(activity.findViewById(R.id.girl_list_view).isShown());
        assertFalse(activity.findViewById(R.id.video_list_view).isShown());
        RecyclerView strip = activity.findViewById(R.id.rv_girl_list);
        // There are 21 pictures, indexes 0 to 20; at the start only the right arrow is enabled.
        waitFor(() -> strip.getAdapter().getItemCount() == 21);
        View left = activity.findViewById(R.id.btn_rv_left);
        View right = activity.findViewById(R.id.btn_rv_right);
        assertFalse(left.isEnabled());
        assertTrue(right.isEnabled());

        // Each right tap scrolls one picture, with a second of looper time for the animation, and
        // the right arrow turns off on reaching index 20.
        for (int i = 1; i <= 20; i++) {
            right.performClick();
            AppHost.idle(1000);
            assertEquals(i, shownPicture(strip));
            assertEquals(i < 20, right.isEnabled());
        }
        // A longer list arriving from remote config while the last picture shows frees the right arrow.
        JSONArray more = new JSONArray(defaults().get("vd_hot_picsList")).put("file:///android_asset/girls/1.webp");
        ((GirlListView) activity.findViewById(R.id.girl_list_view)).loadGirlsFromJson(more.toString());
        // The extra picture makes 22, so the end moves to index 21 and both arrows are enabled
        // while 20 shows.
        waitFor(() -> strip.getAdapter().getItemCount() == 22);
        assertTrue(right.isEnabled());
        assertTrue(left.isEnabled());
        // Walking back from 19 to 0, the left arrow turns off only at index 0.
        for (int i = 19; i >= 0; i--) {
            left.performClick();
            AppHost.idle(1000);
            assertEquals(i, shownPicture(strip));
            assertEquals(i > 0, left.isEnabled());
        }
        assertTrue(right.isEnabled());
        // A left click while the strip is still moving right turns it back.
        right.performClick();
        // Runs one looper task at a time until the first child has moved left of 0, so the right
        // scroll is under way but unfinished when left is tapped.
        while (strip.getChildAt(0).getLeft() >= 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        left.performClick();
        AppHost.idle(1000);
        assertEquals(0, shownPicture(strip));
    }

    private static int shownPicture(RecyclerView strip) {
        // The picture shown is the child under the strip's center point, reported by its layout
        // position.
        return strip.getChildLayoutPosition(strip.findChildViewUnder(strip.getWidth() / 2f, strip.getHeight() / 2f));
    }

    @Test
    public void remoteConfigDefaultsFillTheHomeListsWhenTheFetchEnds() throws Exception {
        // The expected words, videos and pictures are read from the same defaults XML, so the test
        // follows that file's contents.
        Map<String, String> defaults = defaults();
        JSONArray words = new JSONArray(defaults.get("vd_hot_wordList"));
        JSONArray videos = new JSONArray(defaults.get("vd_hot_videoList"));
        JSONArray pictures = new JSONArray(defaults.get("vd_hot_picsList"));
        TagFlowLayout tags = activity.findViewById(R.id.tf_key_word);
        RecyclerView list = activity.findViewById(R.id.rv_home_one);
        RecyclerView strip = activity.findViewById(R.id.rv_girl_list);
        waitFor(() -> tags.getChildCount() == words.length() && list.getAdapter().getItemCount() == videos.length()
                && strip.getAdapter().getItemCount() == pictures.length());

        for (int i = 0; i < words.length(); i++) {
            assertEquals(words.getString(i), text(tags.getChildAt(i)));
        }
        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Rows are created and bound by hand with view type 0 for every position, since only some
        // may be on screen; each bound title is compared with its JSON title.
        for (int i = 0; i < videos.length(); i++) {
            expected.add(videos.getJSONObject(i).getString("title"));
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            shown.add(text(holder.itemView.findViewById(R.id.tv_video_item)));
        }
        assertEquals(expected, shown);
    }

    private Map<String, String> defaults() throws Exception {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = activity.getResources().getXml(R.xml.remote_config_defaults);
        String key = null;
        // Reads the XML as key and value pairs: each key's text is held until the next value tag
        // stores it, so a key must come before its value.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                key = parser.nextText();
            } else if (type == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                values.put(key, parser.nextText());
            }
        }
        return values;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the app's worker threads have posted what the condition waits for. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds of real time; each round sleeps 20 ms for worker threads,
        // then advances the looper 50 ms to run what they posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            AppHost.idle(50);
        }
    }
}
