/*
 * Vertical list of video items, plus a flow of tappable keyword tags. At construction the items
 * come from an embedded JSON array; loadVideoListFromJson can replace them later. Keywords come
 * from string resources, or later from a JSON array. Parsing runs in tasks given to ThreadManager,
 * and the results are posted to handler, so both adapters change on the thread that built the
 * view. Video clicks and tag clicks both go to one VideoListListener. It may be set after
 * construction, because it is read at click time.
 */
package videodownload.player.free.fragments;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import videodownload.player.free.R;
import videodownload.player.free.adapter.VideoListAdapter;
import videodownload.player.free.entity.VideoItem;
import videodownload.player.free.remoteconfig.RemoteConfigManager;
import videodownload.player.free.utils.ThreadManager;

public class VideoListView extends FrameLayout {
    private Context context;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;

    private TagFlowLayout tagLayout;// 默认搜索词
    /**
     * Backs the tag flow. Tag clicks read it by position, and loadKeywordsFromJson replaces its
     * contents in place.
     */
    private List<String> keywords = new ArrayList<>();
    /**
     * May be null; each forwarding path checks it before calling.
     */
    private VideoListListener clickListener;

    /**
     * Bound to the looper of the constructing thread; every adapter update is posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Connects adapter clicks to clickListener. It is attached to the adapter once initView has
     * created that adapter.
     */
    private VideoListAdapter.OnVideoClickListener itemListener;

    public VideoListView(@NonNull Context context) {
        this(context, null);
    }

    public VideoListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Must run before the listener is attached below, because it creates the adapter.
        initView();
        this.itemListener = new VideoListAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(VideoItem videoItem) {
                if(clickListener != null) {
                    clickListener.onVideoItemClick(videoItem);
                }
            }
        };
        adapter.setOnVideoClickListener(itemListener);
    }

    private void initView() {
        // Inflated without a parent, then added to this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_layout, null);
        addView(view);

        recyclerView = view.findViewById(R.id.rv_home_one);
        adapter = new VideoListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // 设置data
        loadVideoList();

        // Runs after the list is set up; default keywords are applied during this call.
        initTagLayout(view);
    }

    private void loadVideoList() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<VideoItem> videos = new ArrayList<>();
                try {
                    // Parses an embedded array of objects with url, img and title keys.
                    JSONArray jsonArray = new JSONArray("[\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x15eoty\",\n\t\t\"img\":\"https://s2-ssl.dmcdn.net/Chuts/x120-ODc.jpg\",\n\t\t\"title\":\"Dar Ghare Ozama Janna.....Sidra Noor Sexy Hot Dance.....Singer Salma Naz.....Pashto Song\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x17d5fu\",\n\t\t\"img\":\"https://s2-ssl.dmcdn.net/EeUyG/x120-61P.jpg\",\n\t\t\"title\":\"Zulfe Me Pa Zulfo Ke...Naghma Jan.....Pashto New Film Love Story Pashto Song\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x153lx5\",\n\t\t\"img\":\"https://s2-ssl.dmcdn.net/Ce0jy/x120-mC6.jpg\",\n\t\t\"title\":\"Pashto Funny Call Kasabgar Vrey Nice Calling Must Listing.\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x1ntmle\",\n\t\t\"img\":\"https://s1-ssl.dmcdn.net/EMgow/x120-xWS.jpg\",\n\t\t\"title\":\"Majboor a Hima.........Hot Sexy Dancer Muniba shah....Album Name Kamli Kamli\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x2hmp2q\",\n\t\t\"img\":\"https://s1-ssl.dmcdn.net/JE-zH/x120-Zal.jpg\",\n\t\t\"title\":\"Pashto New Action Film....Intizar...Pashto Songs And Action Part 5\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x13zu0d\",\n\t\t\"img\":\"https://s1-ssl.dmcdn.net/CUzG6/x120-enR.jpg\",\n\t\t\"title\":\"Sunny Leone Bollywood hot star\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x36qdil\",\n\t\t\"img\":\"https://s2-ssl.dmcdn.net/ONyjY/x120-MJh.jpg\",\n\t\t\"title\":\"Khat HD Video Song Guru Randhawa | Latest New Punjabi Songs 2015\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x1k7p8h\",\n\t\t\"img\":\"https://s2-ssl.dmcdn.net/EBjx7/x120-HEG.jpg\",\n\t\t\"title\":\"OMG! Sunny Leone's Husband Scared Of Her\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x3uvyg1\",\n\t\t\"img\":\"https://s2-ssl.dmcdn.net/T3Kjt/x120-4Vi.jpg\",\n\t\t\"title\":\"SANAM RE Title Song FULL VIDEO | Pulkit Samrat, Yami Gautam, Urvashi Rautela | Divya Khosla Kumar\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/x3lc3ae\",\n\t\t\"img\":\"https://s2-ssl.dmcdn.net/RyiLp/x120-Q8W.jpg\",\n\t\t\"title\":\"New Punjabi Songs 2016 | India To England | Sonu Gulmohar Ft. Simran Goraya | Latest Punjabi Songs\"\n\t},\n\t{\n\t\t\"url\":\"https://www.dailymotion.com/video/xqsdi0\",\n\t\t\"img\":\"https://www.dailymotion.com/video/x5luf40\",\n\t\t\"title\":\"Pakistani wedding Hot Mujra\"\n\t}\n]");
                    // Each item is posted as soon as it is parsed. With 11 items the adapter
                    // receives lists of length 1 through 11, and the last one is complete.
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        // getJSONObject throws if an element is not an object, which ends the
                        // loop. Lists already posted stay in the adapter.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VideoItem video = new VideoItem();
                        // optString returns an empty string for a missing key instead of throwing.
                        video.setImgUrl(jsonObject.optString("img"));
                        video.setTitle(jsonObject.optString("title"));
                        video.setUrl(jsonObject.optString("url"));
                        videos.add(video);
                        // The UI thread gets a copy, as the loop goes on adding to videos.
                        final List<VideoItem> shown = new ArrayList<>(videos);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setVideos(shown);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void loadVideoListFromJson(String json) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<VideoItem> videos = new ArrayList<>();
                try {
                    // A malformed string throws before anything is posted, so the current list
                    // stays.
                    JSONArray jsonArray = new JSONArray(json);
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VideoItem video = new VideoItem();
                        video.setImgUrl(jsonObject.optString("img"));
                        video.setTitle(jsonObject.optString("title"));
                        video.setUrl(jsonObject.optString("url"));
                        videos.add(video);
                        // Uses the same per-item copy and post as loadVideoList.
                        final List<VideoItem> shown = new ArrayList<>(videos);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setVideos(shown);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initTagLayout(View view) {
        tagLayout = view.findViewById(R.id.tf_key_word);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if(clickListener != null) {
                    // position indexes keywords directly, so keywords must match what the tag
                    // adapter shows.
                    clickListener.onKeywordClick(keywords.get(position));
                }
                return false;
            }
        });

        // Called last, so tagLayout has already been looked up when setTagAdapter checks it.
        loadKeywords();
    }
    public void loadKeywords() {
        // Defaults apply only when remote config has no keywords. Otherwise this method leaves
        // keywords and the tag flow unchanged.
        if(RemoteConfigManager.getInstance().getKeyWords() == null || "".equals(RemoteConfigManager.getInstance().getKeyWords())) {
            // Cleared first, so repeated calls do not duplicate the four defaults.
            keywords.clear();
            keywords.add(getResources().getString(R.string.str_for_you));
            keywords.add(getResources().getString(R.string.str_Tiktok));
            keywords.add(getResources().getString(R.string.str_hot_dance));
            keywords.add(getResources().getString(R.string.str_funny));
            setTagAdapter(keywords);
        }
    }

    private void setTagAdapter(List<String> list) {
        // This local adapter hides the video adapter field inside this method.
        TagAdapter<String> adapter  = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_textview_layout, parent, false);
                tv.setText(s);
                // Background colour cycles by position: 0, 3, 6 red; 1, 4, 7 blue; 2, 5, 8 purple.
                // Example: position 4 gives 4 % 3 = 1, so blue.
                if (position % 3 == 0) {
                    tv.setBackgroundResource(R.drawable.shape_key_words_red);
                } else if (1 == position % 3) {
                    tv.setBackgroundResource(R.drawable.shape_key_words_blue);
                } else {
                    tv.setBackgroundResource(R.drawable.shape_key_words_purple);
                }
                return tv;
            }
        };
        // tagLayout is null only when this runs before initTagLayout has looked it up.
        if (tagLayout != null) {
            tagLayout.setAdapter(adapter);
        }
    }

    public void loadKeywordsFromJson(String json) {
        // Created on the caller's thread, filled by the task, and read only inside the posted
        // runnable.
        final List<String> keywordList = new ArrayList<>();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        // Each element is read as a string. A malformed string throws before the
                        // post, leaving the tags as they were.
                        keywordList.add(jsonArray.optString(i));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty array leaves the current keywords and tags unchanged.
                            if(keywordList.size() > 0) {
                                keywords.clear();
                                keywords.addAll(keywordList);
                                // Refreshes an existing tag adapter, or sets one when loadKeywords
                                // set none (remote config already held keywords).
                                if(tagLayout != null && tagLayout.getAdapter() != null) {
                                    tagLayout.getAdapter().notifyDataChanged();
                                } else {
                                    setTagAdapter(keywords);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Can be set or replaced at any time; both click paths read the current value.
     */
    public void setClickListener(VideoListListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives video item clicks and keyword tag clicks.
     */
    public interface VideoListListener {
        void onVideoItemClick(VideoItem video);
        void onKeywordClick(String keyword);
    }
}
