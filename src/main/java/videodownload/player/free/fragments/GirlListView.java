/*
 * Horizontal, snapping image carousel with left and right arrow buttons that each move one item.
 * Image urls come from 21 bundled asset files at construction, or later from a JSON array. Each
 * list is built in a task given to ThreadManager, then posted to handler, which hands it to
 * GirlAdapter and updates the arrows. currentPosition is the shared cursor: arrow clicks move it
 * and start a scroll, and each idle scroll state resets it to the first visible item, updates the
 * arrows and shows or requests an ad. pendingScroll carries an off-screen target across the end of
 * a smooth scroll.
 */
package videodownload.player.free.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import videodownload.player.free.R;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.adapter.GirlAdapter;
import videodownload.player.free.utils.ThreadManager;
import videodownload.player.free.util.DensityUtil;

public class GirlListView extends FrameLayout {
    private Context context;
    private RecyclerView recyclerView;
    private ImageView leftButton, rightButton;
    private GirlAdapter adapter;
    /**
     * The index the arrows step from. The click checks keep arrow moves between 0 and the last
     * index.
     */
    private int currentPosition = 0;
    /**
     * Created on the constructing thread, so posted runnables touch the adapter and buttons on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set when scrollToItem targets an item past the last visible one, and cleared on the next
     * idle state.
     */
    private boolean pendingScroll;

    public GirlListView(@NonNull Context context) {
        this(context, null);
    }

    public GirlListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GirlListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        // Inflated without a parent, so layout params on the layout root are not applied. The
        // inflated view is then added to this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_girl_layout, null);
        addView(view);

        recyclerView = view.findViewById(R.id.rv_girl_list);
        leftButton = view.findViewById(R.id.btn_rv_left);
        rightButton = view.findViewById(R.id.btn_rv_right);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GirlAdapter();
        // Puts 18dp on each side of every item, which leaves 36dp between neighbours and 18dp at
        // each end.
        recyclerView.addItemDecoration(new SpaceItemDecoration(18));
        recyclerView.setAdapter(adapter);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        // Settles the item nearest the centre into place when a drag or fling ends.
        linearSnapHelper.attachToRecyclerView(recyclerView);

        // 加载本地图片
        loadLocalGirls();

        // rv的滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // After any scroll stops, currentPosition is reset to the first visible
                    // item (an attached child may lie off screen after a smooth scroll). This
                    // replaces whatever the arrow clicks had set.
                    currentPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // Both arrows are re-evaluated against the new position.
                    updateArrowState();

                    // Runs on every idle state, including the ones that end arrow-driven scrolls.
                    refreshAd();
                }

                // 目标项原先在屏幕外时，滚动停止后再定位一次
                if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pendingScroll = false;
                    // currentPosition already holds the first visible item at this point.
                    // scrollToItem therefore takes its visible case and lines that item up with
                    // the left edge.
                    scrollToItem(recyclerView, currentPosition);
                }
            }
        });
        // 左右箭头按钮，每次移动一项
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at position 0 the check sees -1 and the click does nothing; at 3 the
                // position becomes 2 and the list scrolls to it.
                if((currentPosition - 1) >= 0 && (currentPosition - 1) < adapter.getItemCount()) {
                    scrollToItem(recyclerView, --currentPosition);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 21 items, position 19 steps to 20, while at 20 the check 21 < 21
                // fails and nothing happens.
                if((currentPosition + 1) > 0 && (currentPosition + 1) < adapter.getItemCount()) {
                    scrollToItem(recyclerView, ++currentPosition);
                }
            }
        });

        // Arrow state is recomputed here, on each idle scroll and when adapter data arrives.
        updateArrowState();
    }

    // 下面两个方法实现定位到具体项，左右移动一个
    public void updateArrowState() {
        // Left is disabled at the first item. Right is disabled at the last item, and also when
        // the adapter is empty, because -1 > 0 is false.
        leftButton.setEnabled(currentPosition > 0);
        rightButton.setEnabled(adapter.getItemCount() - 1 > currentPosition);
    }

    /**
     * Chooses a scroll method by whether index lies before, inside or after the visible items.
     */
    private void scrollToItem(RecyclerView recyclerView, int index) {
        // 第一条可见项和最后一条可见项下标
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (index < firstVisibleItem) {
            //如果跳转位置firstItem 之前(滑出屏幕的不可见item)
            //直接跳转
            recyclerView.smoothScrollToPosition(index);
        } else if (index <= lastVisibleItem) {
            //如果跳转位置 firstItem 之后,lastItem 之前(显示在当前屏幕中的item)
            //smoothScrollBy 滑动到指定位置
            int movePosition = index - firstVisibleItem;
            // Guards the child lookup, because child indexes only cover the attached views.
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()){
                // Scrolls by the target child's decorated left edge, so that child and its spacing
                // end at the left edge. Example: first visible 4, index 6, and child 2 with its
                // decorated left at 500px gives smoothScrollBy(500, 0).
                recyclerView.smoothScrollBy(recyclerView.getLayoutManager().getDecoratedLeft(recyclerView.getChildAt(movePosition)), 0);
            }
        } else {
            //如果要跳转的位置在lastItem 之后，先 smoothScrollToPosition，
            // 并标记 pendingScroll，在RecycleView 状态回调的代码中再次进行判断，然后滑动到对应位置。
            recyclerView.smoothScrollToPosition(index);
            // The idle callback checks this flag and then calls scrollToItem again.
            pendingScroll = true;
        }
    }

    private void loadLocalGirls() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                // Builds asset urls for 1.webp through 21.webp in the girls folder; the count is
                // fixed here.
                for(int i = 1; i <= 21; ++i) {
                    String url = "file:///android_asset/girls/" + i + ".webp";
                    Log.d("GirlListView", "----url--- " + url);
                    list.add(url);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread, so the adapter gets the full list at once
                        // and the arrows are updated right after.
                        adapter.setImageUrls(list);
                        updateArrowState();
                    }
                });
            }
        });
    }

    public void loadGirlsFromJson(String json) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed string throws here. Nothing is posted, so the adapter keeps its
                    // current urls.
                    final JSONArray jsonArray = new JSONArray(json);
                    final List<String> list = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        // Each element is read as a string url. An empty array hands the adapter
                        // an empty list.
                        list.add(jsonArray.optString(i));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setImageUrls(list);
                            updateArrowState();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void refreshAd() {
        // If the ad for id 592 is not loaded, it is requested with the application context;
        // otherwise it is shown.
        if(!AdManager.getInstance().isLoaded(592)) {
            AdManager.getInstance().requestAdWithContext(context.getApplicationContext(), 592, "home_presenter_channel", null);
        } else {
            AdManager.getInstance().showAd(592);
        }
    }


    /**
     * 条目间距的处理
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing; // 间隔px

        /**
         * 条目间距的设置
         * @param spacing dp
         */
        public SpaceItemDecoration(int spacing) {
            // The dp argument is converted once, with DensityUtil.dpToPx, and stored in pixels.
            this.spacing = DensityUtil.dpToPx(spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only horizontal offsets are set; top and bottom keep the values passed in.
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
