/*
 * Runs the browser home screen as a set of up to ten tabs, each tab being one entry in labels plus
 * the slot at the same index in webFragments. A null slot means the tab has no page yet and shows
 * home content instead: the video and picture lists, the banner and the home tab bar. The left
 * drawer lists the tabs and routes clicks to switchWebFragment or removeWebFragment. The right
 * drawer's rows are dispatched by position in onRightMenuItemSelected. History and bookmark pages
 * are child fragments shown under appBarTabLayout in replaceLayout, and a tab showing one of them
 * is recognised later by its label title. currentWebFrameIndex (1-based), tabCount and backPending
 * are shared by every tab method, and onViewCreated must finish first, since it builds the
 * adapters and opens the first tab.
 */
package videodownload.player.free.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.common.eventcollector.EventCollector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.activity.HelpActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.activity.SeetingActivity;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.ad.GiftBoxController;
import videodownload.player.free.ad.banner.VisibleBannerAdController;
import videodownload.player.free.ad.launch.LaunchAd;
import videodownload.player.free.adapter.LabelAdapter;
import videodownload.player.free.adapter.RightMenuAdapter;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.entity.History;
import videodownload.player.free.entity.LabelBean;
import videodownload.player.free.entity.RightMenuItem;
import videodownload.player.free.entity.VideoItem;
import videodownload.player.free.remoteconfig.RemoteConfigManager;
import videodownload.player.free.service.BookmarkService;
import videodownload.player.free.service.HistoryService;
import videodownload.player.free.util.BrowserUtil;
import videodownload.player.free.util.DensityUtil;
import videodownload.player.free.util.LanguageUtil;
import videodownload.player.free.util.PermissionHelper;
import videodownload.player.free.util.PrefsUtil;
import videodownload.player.free.util.toast.ToastUtil;
import videodownload.player.free.view.CustomLinearLayoutManger;
import videodownload.player.free.view.CustomWebView;
import videodownload.player.free.view.MyRelativeLayout;
import videodownload.player.free.view.ScalingImageView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WindowFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WindowFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LabelAdapter.OnLabelCloseListener, VideoListView.VideoListListener, WebFragment.HostCallbacks {
    /**
     * Keys that newInstance writes into the arguments Bundle and onCreate reads back into
     * param1Value and param2Value.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String logTag = "WindowFragment";
    /**
     * Fixed order: index 0 is the history page (cast to HistoryFragment) and index 1 is the
     * bookmark page (cast to BookmarkFragment). Both are added in onViewCreated, and every cast
     * elsewhere depends on that order.
     */
    List<Fragment> pageFragments = new ArrayList<>();
    private String param1Value;
    private String param2Value;
    private OnFragmentInteractionListener listener;
    /**
     * Kept for the fragment's lifetime: onCreateView hands back this same view once it is set, so
     * inflation and the ten-slot setup of webFragments happen only once per instance.
     */
    public View rootView;
    /**
     * One entry per open tab in tab order, shared with labelAdapter, so each change needs
     * notifyDataSetChanged to show. Index i matches webFragments slot i. A blank title marks a
     * home tab, and a title equal to the localized history or bookmark string is how
     * removeWebFragment and onItemClick tell that the tab shows that page.
     */
    public List<LabelBean> labels = new ArrayList<>(10);
    /**
     * Filled by initRightMenu; a row's position is the id that onRightMenuItemSelected switches
     * on.
     */
    public List<RightMenuItem> rightMenuItems = new ArrayList<>();
    public DrawerLayout drawerLayout;
    private ListView tabListView;
    private LabelAdapter labelAdapter;
    private ListView rightMenuListView;
    private RightMenuAdapter rightMenuAdapter;
    /**
     * Shows tabCount as its text. Its click listener is only attached by onDrawerClosed when the
     * right drawer closes, and menuClickListener takes it away again when the right drawer opens.
     */
    public Button typeButton;
    public AutoCompleteTextView titleEditText;
    public ProgressBar progressBar;
    public RelativeLayout leftDrawerLayout;
    public RelativeLayout rightDrawerLayout;
    private RelativeLayout rightMenuButton;
    public FrameLayout replaceLayout;
    /**
     * True when the current tab has no page or was just opened. In that state the back button in
     * onClick closes or resets the tab instead of navigating the WebView. addNewTab, addLabel and
     * deleteWindow set it; openWindow and switching to a tab with a page clear it.
     */
    public boolean backPending;
    private boolean languageChanged = false;
    public TabLayout appBarTabLayout;
    private View.OnClickListener menuClickListener;
    //显示客户端或者pc端网页
    private boolean pcMode;
    private ImageView refreshButton;
    private LinearLayout titleBarLayout;
    private RelativeLayout placeholderLayout;
    /**
     * Captured in onAttach and used for the WebFragment transactions. The history and bookmark
     * page helpers call getChildFragmentManager() directly instead.
     */
    private FragmentManager childFragmentManager;

    /**
     * Standard factory: the two strings travel in the arguments Bundle, so they survive recreation
     * and reach onCreate.
     */
    public static WindowFragment newInstance(String param1, String param2) {
        WindowFragment fragment = new WindowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Re-applies AutoSize density conversion for this activity with 640 and the width flag
        // false. onConfigurationChanged repeats the same call.
        AutoSize.autoConvertDensity(getActivity(), 640f, false);
        Log.e(logTag, "onCreateView: ");
        // A second onCreateView returns the existing view unchanged, so the slots filled below are
        // not added again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_window, container, false);
        // Ten null slots, one per possible tab, matching the limit of 10 checked in addNewTab and
        // addLabel. A slot only gets a WebFragment when openWindow loads a URL into it.
        for (int i = 0; i < 10; i++) {
            webFragments.add(i, null);
        }
        return rootView;
    }

    public List<WebFragment> webFragments = new ArrayList<>(10);

    /**
     * While the history/bookmark bar is up, resets the current tab's label to the selected page's
     * title, then reloads the data that decides the empty view: history when the bar is hidden or
     * its history tab is selected, bookmarks otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(logTag, "onResume: ");
        EventCollector.trackEvent(getActivity(), "homePage_onresume");
        if (appBarTabLayout != null && appBarTabLayout.getVisibility() == View.VISIBLE) {
            if (appBarTabLayout.getSelectedTabPosition() == 0) {
                labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                labelAdapter.notifyDataSetChanged();
            } else {
                labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                labelAdapter.notifyDataSetChanged();
            }
        }

        if (appBarTabLayout != null && appBarTabLayout.getVisibility() == View.GONE) {
            loadHistories();

        } else if (appBarTabLayout != null && appBarTabLayout.getSelectedTabPosition() == 0) {
            loadHistories();

        } else {
            loadBookmarks();
        }
    }

    /**
     * Same label update and reload as onResume, run only once BaseFragment reports activityCreated
     * and the tab bar exists.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        if (activityCreated && appBarTabLayout != null) {
            Log.e(logTag, "notifyChange: ");
            EventCollector.trackEvent(getActivity(), "homePage_onresume");
            if (appBarTabLayout != null && appBarTabLayout.getVisibility() == View.VISIBLE) {
                if (appBarTabLayout.getSelectedTabPosition() == 0) {
                    labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                    labelAdapter.notifyDataSetChanged();
                } else {
                    labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                    labelAdapter.notifyDataSetChanged();
                }
            }

            if (appBarTabLayout != null && appBarTabLayout.getVisibility() == View.GONE) {
                loadHistories();

            } else if (appBarTabLayout != null && appBarTabLayout.getSelectedTabPosition() == 0) {
                loadHistories();

            } else {
                loadBookmarks();
            }
        }
    }

    /**
     * The bookmark query's result is observed on the main thread because the consumer touches
     * views. It toggles the empty view by whether any bookmarks exist, then tells the bookmark
     * page (pageFragments index 1) to refresh its list.
     */
    private void loadBookmarks() {
        BookmarkService.getBookmarks(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Bookmark>>() {
            @Override
            public void accept(ArrayList<Bookmark> bookmarks) throws Exception {
                if (bookmarks.size() == 0) {
                    updateEmptyView();
                } else {
                    hideEmptyView();
                }
                ((BookmarkFragment) pageFragments.get(1)).refresh();
            }
        });
    }
    @SuppressLint("CheckResult")
    private void loadHistories() {
        HistoryService.getHistories(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
            @Override
            public void accept(List<History> histories) throws Exception {
                if (histories.size() == 0 && getCurrentWebView() == null) {
                    showEmptyState();
                } else {
                    if (appBarTabLayout != null && appBarTabLayout.getVisibility() == View.VISIBLE) {
                        if (histories.size() == 0) {
                            showEmptyState();
                        } else {
                            hideEmptyView();
                        }
                    } else {
                        hideEmptyView();
                    }
                }

            }
        });
    }

    private void showEmptyState() {
        updateEmptyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (bannerAd != null && bannerAd.isIdle()) {
                bannerAd.loadAd();
            }
            if (!AdManager.getInstance().isLoaded(532)) {
                AdManager.getInstance().requestAdWithContext(getActivity(), 532, "home_presenter_channel", null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (launchAd != null) {
            launchAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(logTag, "onDestroy: ");
        if (launchAd != null) {
            launchAd.onDestroy();
        }
        if (adHelper != null) {
            adHelper.reset();
            adHelper = null;
        }
    }

    /**
     * The home tab bar that switches between the video list (tab 0) and the picture list (tab 1).
     */
    private TabLayout homeTabLayout;
    /**
     * Remembers which home list to bring back. hideContentViews hides both lists, and
     * showContentViews uses this flag to show only the one the user had selected.
     */
    private boolean forYouSelected = true;

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(logTag, "onViewCreated: ");
        pageFragments.add(HistoryFragment.newInstance("", ""));
        pageFragments.add(BookmarkFragment.newInstance("", ""));
        // initVideoTabs has to run before loadVideoData, because the remote-config callback fills
        // videoListView and girlListView, which initVideoTabs looks up.
        initVideoTabs();
        loadVideoData();
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        leftDrawerLayout = rootView.findViewById(R.id.main_left_drawer_layout);
        replaceLayout = rootView.findViewById(R.id.replace);
        titleBarLayout = rootView.findViewById(R.id.title_bar);
        titleBarReplace = rootView.findViewById(R.id.title_bar_replace);
        downloadFbLayout = rootView.findViewById(R.id.download_fb);
        View shadowView = rootView.findViewById(R.id.shadow_view);
        // From Lollipop on, the title bar gets a 3 dp elevation. Older versions have no elevation,
        // so a separate shadow view is given the shadow colour instead. Both drawers below repeat
        // the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DensityUtil.initStatusBar(getActivity());
            rootView.findViewById(R.id.title_bar).setElevation(DensityUtil.dpToPx(3.0f));
        } else {
            shadowView.setBackgroundResource(R.color.shadow);
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // firstInit is absent or true only until the tip is tapped or menu item 8 runs. Until then
        // the download layout shows a tip icon and text. On Marshmallow and later, write access to
        // storage is requested with request code 4444, and the callback does nothing with the
        // result.
        if (prefs.getBoolean("firstInit", true)) {

            ImageView imageView = rootView.findViewById(R.id.download_rl_img);
            imageView.setImageResource(R.drawable.dengpao_icon);

            rootView.findViewById(R.id.download_rl_text).setVisibility(View.VISIBLE);

            downloadFbLayout.setBackGround(R.drawable.shape_tip_solid_normal);
            downloadFbLayout.setVisibility(View.VISIBLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionHelper permissionHelper = new PermissionHelper(getActivity()) {
                    @Override
                    public void onPermissionCallback() {
                    }
                };

                permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4444);
            }
        } else {

            downloadFbLayout.setVisibility(View.GONE);
        }

        // The first tap clears firstInit, opens HelpActivity, hides the tip and posts "hide_tips"
        // on the default EventBus. Once the flag is false, later taps do nothing.
        downloadFbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("firstInit", true)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("firstInit", false);
                    editor.apply();
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    activity.startActivity(intent);
                    downloadFbLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post("hide_tips");

                }
            }
        });
        // Inflated with no parent and then given match-parent params by hand, because inflating
        // with a null root drops the layout's own layout parameters. The right drawer is built the
        // same way.
        View leftView = getLayoutInflater().inflate(R.layout.menu_left_layout, null);
        ImageView back = leftView.findViewById(R.id.iv_nav_back);
        ImageView next = leftView.findViewById(R.id.iv_nav_next);
        ImageView home = leftView.findViewById(R.id.iv_nav_home);
        ImageView addTab = leftView.findViewById(R.id.iv_add_tab);

        tabListView = leftView.findViewById(R.id.tab_listview);
        View leftShadowView = leftView.findViewById(R.id.leftmenu_shadow);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DensityUtil.initStatusBar(getActivity());
            leftView.findViewById(R.id.title_bar).setElevation(DensityUtil.dpToPx(3.0f));
        } else {
            leftShadowView.setBackgroundResource(R.color.shadow);
        }
        // The adapter holds the same labels list. Row clicks reach onItemClick, and each row's
        // close button reaches onLabelCloseClick with that row's position.
        labelAdapter = new LabelAdapter(activity, labels, R.layout.label_item);
        tabListView.setAdapter(labelAdapter);
        tabListView.setOnItemClickListener(this);

        labelAdapter.setOnLabelCloseListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        home.setOnClickListener(this);
        addTab.setOnClickListener(this);
        leftView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        leftDrawerLayout.addView(leftView);
        initRightMenu();
        rightDrawerLayout = rootView.findViewById(R.id.main_right_drawer_layout);
        // Receives the fragment's handler. dispatchMessage's case 36871 reads this adapter's
        // pcChecked back into pcMode.
        rightMenuAdapter = new RightMenuAdapter(activity, rightMenuItems, R.layout.rightmenu_item, handler);
        pcMode = BrowserUtil.isPcMode(activity);

        rightMenuAdapter.setCheckedPc(pcMode);
        View rightView = getLayoutInflater().inflate(R.layout.menu_right_layout, null);
        rightMenuListView = rightView.findViewById(R.id.rightMenu_listview);
        rightMenuListView.setAdapter(rightMenuAdapter);
        rightMenuListView.setOnItemClickListener(this);
        View rightShadowView = rightView.findViewById(R.id.rightmenu_shadow);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DensityUtil.initStatusBar(getActivity());
            rightView.findViewById(R.id.title_bar).setElevation(DensityUtil.dpToPx(3.0f));
        } else {
            rightShadowView.setBackgroundResource(R.color.shadow);
        }
        rightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rightDrawerLayout.addView(rightView);

        typeButton = rootView.findViewById(R.id.iv_left);
        titleEditText = rootView.findViewById(R.id.rl_search);
        refreshButton = rootView.findViewById(R.id.rl_refresh);
        progressBar = rootView.findViewById(R.id.progressBar);
        refreshButton.setOnClickListener(this);
        // Search or Go on the keyboard hides the soft keyboard and submits the field's text. Any
        // other action returns false so default handling goes on. Once onDetach has nulled
        // activity, even Search and Go fall through unhandled.
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO) {

                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                        submitSearch(titleEditText.getText().toString());

                        return true;
                    }
                }
                return false;
            }
        });
        // While the address bar has focus its hint is moved into the view's tag and the hint is
        // cleared, so the field is blank while typing. On losing focus the tag goes back into the
        // hint.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView textView = (AutoCompleteTextView) v;

                if (!hasFocus) {
                    String hint = textView.getTag().toString();
                    textView.setHint(hint);
                } else {
                    textView.setTag(textView.getHint().toString());
                    textView.setHint("");
                }
            }
        });

        rightMenuButton = rootView.findViewById(R.id.iv_right);
        // Shared by the tab area, the counter button and the menu button. Opening the left drawer
        // detaches the menu button's listener and opening the right drawer detaches the counter
        // button's, so the other drawer cannot be opened on top. onDrawerClosed reattaches it.
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_menu_tab:
                    // The counter button gets this listener back when the right drawer closes.
                    case R.id.iv_left:
                        // The tab list is refreshed before the drawer opens, so titles changed by
                        // page loads show up.
                        labelAdapter.notifyDataSetChanged();
                        rightMenuButton.setOnClickListener(null);
                        drawerLayout.openDrawer(leftDrawerLayout);
                        EventCollector.trackEvent(getActivity(), "homePage_label_button_click");
                        WindowFragment.hideKeyboard(activity, drawerLayout);

                        break;


                    case R.id.iv_right:
                        typeButton.setOnClickListener(null);
                        drawerLayout.openDrawer(rightDrawerLayout);
                        EventCollector.trackEvent(getActivity(), "homePage_menu_button_click");
                        WindowFragment.hideKeyboard(activity, drawerLayout);
                        break;
                }

            }
        };
        rootView.findViewById(R.id.left_menu_tab).setOnClickListener(menuClickListener);
        rightMenuButton.setOnClickListener(menuClickListener);

        // On opening, either drawer refreshes the tab list and hides the keyboard. On closing, the
        // listener removed when that drawer opened is put back, chosen by the drawer view's id.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (labelAdapter != null) {
                    labelAdapter.notifyDataSetChanged();
                }
                WindowFragment.hideKeyboard(activity, drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                switch (drawerView.getId()) {
                    case R.id.main_left_drawer_layout:
                        rightMenuButton.setOnClickListener(menuClickListener);
                        break;
                    case R.id.main_right_drawer_layout:
                        typeButton.setOnClickListener(menuClickListener);
                        break;
                }
            }

        };
        toggle.syncState();
        drawerLayout.addDrawerListener(toggle);

        appBarTabLayout = rootView.findViewById(R.id.app_bar_tl);

        // Tab texts are set from resources here and again on each tab switch via labels. The null
        // checks skip a tab the layout does not define.
        if (appBarTabLayout.getTabAt(0) != null) {
            appBarTabLayout.getTabAt(0).setText(activity.getResources().getString(R.string.history));
        }

        if (appBarTabLayout.getTabAt(1) != null) {
            appBarTabLayout.getTabAt(1).setText(activity.getResources().getString(R.string.bookmarklist));
        }

        emptyView = rootView.findViewById(R.id.window_empty_view);
        emptyHint = rootView.findViewById(R.id.empty_hint);
        // Starts with the no-history text. The same emptyView and emptyHint are toggled for both
        // the history and the bookmark pages.
        emptyHint.setText(activity.getResources().getString(R.string.str_no_history));
        LinearLayoutManager layoutManager = new CustomLinearLayoutManger(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Run through post so the tab views have been laid out before setTabIndicatorPadding
        // replaces their layout params.
        appBarTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabIndicatorPadding(appBarTabLayout, 35, 35);
            }
        });
        // First empty-view check against the stored history. hideEmptyView at the end of
        // onViewCreated may run before this result arrives on the main thread.
        HistoryService.getHistories(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {

            @Override
            public void accept(List<History> histories) throws Exception {
                if (histories.size() == 0) {
                    updateEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        });
        // Switches between the history page (tab 0) and the bookmark page (tab 1). The first time
        // a page is picked, it is added to replaceLayout. The empty view then follows that page's
        // adapter: shown only when the adapter exists and has zero items, so a page not yet built
        // hides it. The other page is hidden, and the current label is renamed so the tab is
        // recognised as that page later.
        appBarTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                switch (tab.getPosition()) {
                    case 0:
                        appBarTabLayout.getTabAt(0).select();
                        if (!shownFragments.contains(pageFragments.get(0))) {
                            addChildFragment(pageFragments.get(0));
                        }

                        if (((HistoryFragment) pageFragments.get(0)).adapter != null
                                && ((HistoryFragment) pageFragments.get(0)).adapter.getItemCount() == 0) {
                            updateEmptyView();
                        } else {
                            hideEmptyView();
                        }
                        showChildFragment(pageFragments.get(0));
                        hideChildFragment(pageFragments.get(1));
                        labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                        labelAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        appBarTabLayout.getTabAt(1).select();
                        if (!shownFragments.contains(pageFragments.get(1))) {
                            addChildFragment(pageFragments.get(1));
                        }

                        if (((BookmarkFragment) pageFragments.get(1)).adapter != null
                                && ((BookmarkFragment) pageFragments.get(1)).adapter.getItemCount() == 0) {
                            updateEmptyView();
                        } else {
                            hideEmptyView();
                        }
                        showChildFragment(pageFragments.get(1));
                        hideChildFragment(pageFragments.get(0));

                        labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                        labelAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After MyApp reports a language change, no tab is added. Instead the left list checks the
        // row stored under lastselectindex in PrefsUtil, the same key menu item 7 passes as an
        // extra. The flag is cleared right away, so the next view creation adds a first tab again.
        languageChanged = MyApp.getInstance().isLanguageChange();
        if (!languageChanged) {
            addNewTab();
        } else {
            Log.e(logTag, "lastselectindex=: " + PrefsUtil.getInt("lastselectindex", 0));
            tabListView.setItemChecked(PrefsUtil.getInt("lastselectindex", 0), true);
        }
        MyApp.getInstance().setLanguageChange(false);
        languageChanged = false;
        // Ads are set up after the first tab exists. The empty view is hidden unconditionally, and
        // the video list is told to load its keywords.
        initBannerAd();
        hideEmptyView();
        if (videoListView != null) {
            videoListView.loadKeywords();
        }

    }

    /**
     * Number of open tabs, at most 10, shown on typeButton. Most methods step it by one;
     * removeWebFragment resets it to labels.size().
     */
    public int tabCount = 0;
    /**
     * 1-based position of the current tab in labels and webFragments, with 0 meaning no tab yet.
     * That is why most accesses test it before using currentWebFrameIndex - 1. Example: the second
     * tab is current at 2 and its page is webFragments.get(1).
     */
    public int currentWebFrameIndex = 0;
    private VideoListView videoListView;
    private GirlListView girlListView;
    private TextView emptyHint;

    /**
     * Wires the home content. Clicks from the video list come back through VideoListListener
     * (onKeywordClick and onVideoItemClick). Choosing a home tab records forYouSelected, swaps
     * which list is visible, and updates the picture list's arrows.
     */
    private void initVideoTabs() {
        homeTabLayout = rootView.findViewById(R.id.tl_home);
        videoListView = rootView.findViewById(R.id.video_list_view);
        videoListView.setClickListener(this);
        girlListView = rootView.findViewById(R.id.girl_list_view);
        homeTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabIndicatorPadding(homeTabLayout, 35, 35);
            }
        });
        homeTabLayout.getTabAt(0).setText(R.string.str_for_you);
        homeTabLayout.getTabAt(1).setText(R.string.str_hot_pictures);
        homeTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                forYouSelected = tab.getPosition() == 0;
                videoListView.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                girlListView.setVisibility(tab.getPosition() == 0 ? View.GONE : View.VISIBLE);
                girlListView.updateArrowState();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The banner is created once per fragment instance. When a handler exists and no gift box
     * controller is present, a new launch ad and gift box controller (ad 532) are built together,
     * so after onDestroy nulls adHelper both are replaced.
     */
    private void initBannerAd() {
        if (bannerAd == null && getActivity() != null) {
            bannerAd = new VisibleBannerAdController(getActivity(), handler, rootView.findViewById(R.id.top_banner_50));
        }

        if (handler != null && adHelper == null) {
            launchAd = new LaunchAd.Builder().withActivity(getActivity(), true).withHandler(handler).build();
            adHelper = new GiftBoxController(getActivity(), handler, 532, rootView.findViewById(R.id.iv_gift_box));
        }

    }


    private GiftBoxController adHelper;
    private VisibleBannerAdController bannerAd;
    /**
     * Handed this fragment's onPause and onDestroy, which close it.
     */
    private LaunchAd launchAd;

    /**
     * Appends a blank label, selects that last row, and advances both tabCount and
     * currentWebFrameIndex by one. The previous tab's WebView is paused and hidden, but its
     * fragment stays in its slot. No WebFragment is made here; openWindow makes one when a URL is
     * loaded. Example: 2 tabs with current 2 becomes 3 tabs, current 3, selected row 2. At 10 tabs
     * only the limit toast shows.
     */
    public void addNewTab() {
        if (tabCount >= 10) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.label_limit));
            return;
        }
        titleEditText.setText("");
        // Only the WebView is hidden; the fragment stays added, so switchWebFragment can show it
        // again without reloading.
        if (currentWebFrameIndex > 0 && webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null  && webFragments.get(currentWebFrameIndex - 1).webView != null) {
            webFragments.get(currentWebFrameIndex - 1).webView.onPause();
            webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.GONE);
        }
        backPending = true;
        tabCount++;
        currentWebFrameIndex++;
        labels.add(new LabelBean("", ""));

        labelAdapter.selectedPosition = labels.size() - 1;
        labelAdapter.notifyDataSetChanged();
        typeButton.setText(tabCount + "");

        showContentViews();
        Log.e(logTag, "addWebFrament: " + currentWebFrameIndex);

    }

    /**
     * Closes the current tab using the lists alone: its label and slot go, and the index steps
     * back only when the closed tab was the last one and not the first. The new current tab then
     * shows home content if its slot is empty, or its page and URL otherwise. Example: 3 tabs,
     * current 3, leaves 2 labels; 3 equals 2 + 1, so current becomes 2.
     */
    public void removeCurrentWindow() {
        Log.e(logTag, "removeEmptyWindow: " + currentWebFrameIndex);
        if (tabCount == 1) {
            // clearAllWindows comes back here with tabCount 0, which removes the label and slot.
            tabCount = 0;
            clearAllWindows(false);
            return;
        }
        tabCount--;
        if (labels.size() > 0) {
            labels.remove(currentWebFrameIndex - 1);
        }
        if (webFragments.size() > currentWebFrameIndex - 1) {
            webFragments.remove(currentWebFrameIndex - 1);
            // Removing a slot and then adding a null at index 9 keeps webFragments at its length,
            // so the slots after the closed one shift down by one.
            webFragments.add(9, null);
        }
        if (currentWebFrameIndex == labels.size() + 1 && currentWebFrameIndex != 1) {
            currentWebFrameIndex = currentWebFrameIndex - 1;
        }
        Log.e(logTag, "removeEmptyWindow: " + currentWebFrameIndex);
        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) == null) {
            showContentViews();
        } else if (getCurrentWebView() != null) {
            // The page that addNewTab hid shows again, with its URL in the address bar.
            getCurrentWebView().setVisibility(View.VISIBLE);
            titleEditText.setText(getCurrentWebView().getUrl());
        }
        labelAdapter.selectedPosition = currentWebFrameIndex - 1;
        labelAdapter.notifyDataSetChanged();
        typeButton.setText(tabCount + "");

    }

    /**
     * Creates a WebFragment for the link in the current slot and registers this fragment for its
     * progress, URL and title callbacks. It is added to the web_window container with a back-stack
     * entry named after the class plus the 0-based slot, e.g. slot 0 gives the class name followed
     * by "0". Home content and the history/bookmark bar are hidden. The label shows the link until
     * onTitleChanged replaces it. commitAllowingStateLoss lets this run even after state is saved.
     */
    @SuppressLint("RestrictedApi")
    public void openWindow(String link) {
        hideEmptyView();
        backPending = false;
        WebFragment webFragment = WebFragment.newInstance(link, "");
        Log.e(logTag, "newWindow: " + currentWebFrameIndex);
        if (webFragments.size() > currentWebFrameIndex - 1) {
            webFragments.set(currentWebFrameIndex - 1, webFragment);
            webFragment.setCallbacks(this);
        }
        if (childFragmentManager != null && currentWebFrameIndex > 0) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(R.id.web_window, webFragment, WebFragment.class.getName() + (currentWebFrameIndex - 1));
            transaction.addToBackStack(WebFragment.class.getName() + (currentWebFrameIndex - 1));
            transaction.commitAllowingStateLoss();
        }
        hideContentViews();
        if (labels.size() > currentWebFrameIndex - 1) {
            labels.get(currentWebFrameIndex - 1).setTitle(link);
        }
        appBarTabLayout.setVisibility(View.GONE);
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.GONE);
        }
        if (pageFragments.get(1) != null) {
            showOrAddChildFragment(pageFragments.get(1));
        }


        replaceLayout.setVisibility(View.GONE);
        labelAdapter.notifyDataSetChanged();

    }

    /**
     * Unloads the current tab's page but keeps the tab. The tab's page fragment is removed, the
     * slot becomes null, and a blank label stands in for the page. tabCount is unchanged.
     */
    public void deleteWindow() {
        titleEditText.setText("");
        Log.e(logTag, "deleteWindow: " + currentWebFrameIndex);
        backPending = true;
        childFragmentManager.beginTransaction().remove(webFragments.get(currentWebFrameIndex - 1)).commitAllowingStateLoss();
        if (labels.size() == 1) {
            webFragments.get(0).onDestroy();
        }
        webFragments.set(currentWebFrameIndex - 1, null);
        if (currentWebFrameIndex == 1 && webFragments.get(0) == null) {
            Log.e(logTag, "deleteWindow: ");
            if (labels.size() > 0) {
                labels.set(0, new LabelBean("", ""));
            }
        } else {
            if (labels.size() > 0) {
                labels.set(currentWebFrameIndex - 1, new LabelBean("", ""));
            }
        }
        labelAdapter.selectedPosition = currentWebFrameIndex - 1;
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Brings the screen back to one blank tab. It first runs deleteWindow (unload the current
     * page, keep the tab) or removeCurrentWindow, then clears labels and both counters and calls
     * addNewTab. Because currentWebFrameIndex is 0 at that point, the new tab becomes index 1.
     */
    private void clearAllWindows(boolean deleteCurrent) {
        if (deleteCurrent) {
            deleteWindow();
        } else {
            removeCurrentWindow();
        }

        currentWebFrameIndex = 0;
        tabCount = 0;
        labels.clear();
        labelAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        drawerLayout.closeDrawer(leftDrawerLayout);
        addNewTab();
    }

    /**
     * Closes the tab at the 0-based removePosition. A lone tab whose page cannot go back is reset
     * through clearAllWindows(true) instead. Otherwise a single transaction removes the closed
     * fragment and, when the new current slot holds an added fragment with a WebView, shows it.
     * Both lists shrink, tabCount resyncs to labels.size(), and the new current label's title
     * decides between bookmarks, history and web content.
     */
    public void removeWebFragment(final int removePosition) {
        if (currentWebFrameIndex == 1 && labels.size() == 1 && webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null && !webFragments.get(currentWebFrameIndex - 1).webView.canGoBack()) {
            clearAllWindows(true);
            return;
        }
        // Compared before the removal: closing while on the last tab, or closing a tab before the
        // current one, moves the index back one. Example: 3 labels with current 3 gives current 2.
        final boolean closesCurrent = removePosition == currentWebFrameIndex - 1;
        if ((currentWebFrameIndex == labels.size() && currentWebFrameIndex != 1) || removePosition < currentWebFrameIndex - 1) {
            currentWebFrameIndex = currentWebFrameIndex - 1;
        }
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // The removal is only queued here; the same transaction may also show the new current
        // page, and both are committed together below.
        if (webFragments.size() > removePosition) {
            WebFragment webFragment = webFragments.get(removePosition);
            if (webFragment != null) {
                transaction.remove(webFragment);
            }
        }
        if (webFragments.size() > removePosition) {
            webFragments.remove(removePosition);
            webFragments.add(9, null);
        }
        if (labels.size() > removePosition) {
            labels.remove(removePosition);
            labelAdapter.notifyDataSetChanged();
        }
        showContentViews();
        Log.e(logTag, "removeWebFragment: " + currentWebFrameIndex);
        // If the new current tab has a live page, it is shown and home content goes away again.
        // Otherwise home content stays as showContentViews left it.
        if (webFragments.size() > currentWebFrameIndex - 1 ) {
            WebFragment f = webFragments.get(currentWebFrameIndex - 1);
            if (f != null && f.isAdded() && f.webView!=null) {
                Log.e(logTag, "removeWebFragment: show last");
                transaction.show(f);
                f.webView.setVisibility(View.VISIBLE);
                backPending = false;
                hideContentViews();
            }
        }
        transaction.commitAllowingStateLoss();
        tabCount = labels.size();
        Log.e(logTag, "removeWebFragment: " + currentWebFrameIndex);
        typeButton.setText(tabCount + "");
        labelAdapter.selectedPosition = currentWebFrameIndex - 1;
        labelAdapter.notifyDataSetChanged();
        // Closing the last remaining label rebuilds one blank tab through clearAllWindows and then
        // leaves any history/bookmark view.
        if (labels.size() == 0) {
            clearAllWindows(false);
            showWebContent();
            return;

        }
        // The address bar keeps the current page's URL unless the current tab itself was closed.
        if (closesCurrent) {
            titleEditText.setText("");
        }
        if (labels != null && labels.size() > currentWebFrameIndex - 1 && labels.get(currentWebFrameIndex - 1).getTitle().equals(getResources().getString(R.string.bookmarklist))) {
            showBookmarkTab();
        } else if (labels != null && labels.size() > currentWebFrameIndex - 1 && labels.get(currentWebFrameIndex - 1).getTitle().equals(getResources().getString(R.string.history))) {
            showHistoryTab();
        } else {
            // A plain tab whose page has history keeps its page on screen, so home content is
            // hidden.
            if(currentWebFrameIndex>0 && webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null && webFragments.get(currentWebFrameIndex - 1).webView.canGoBack()){
                hideContentViews();
            }
        }
        Log.e(logTag, "removeWebFragment: " + currentWebFrameIndex + labels.size());
        // A blank label means a home tab; showWebContent falls back to home content when that tab
        // has no WebView.
        if (currentWebFrameIndex > 0 && labels.size() > currentWebFrameIndex - 1 && labels.get(currentWebFrameIndex - 1).getTitle().equals("")) {
            showWebContent();
        }
    }


    /**
     * Moves to the 0-based tab newIndex chosen in the left drawer; currentWebFrameIndex becomes
     * newIndex + 1 before any branch runs. There are four cases. With both slots empty, only the
     * address bar is cleared. With a page only in the new tab, it is shown and resumed and its URL
     * fills the bar. With a page only in the old tab, that page is paused and hidden and home
     * content shows. With pages in both, the old one is hidden and the new one shown in one
     * transaction. The left drawer closes in every case.
     */
    public void switchWebFragment(final int newIndex) {

        WebFragment currentFrament = null;
        if (webFragments.size() > currentWebFrameIndex - 1) {
            currentFrament = webFragments.get(currentWebFrameIndex - 1);
        }
        WebFragment newFragment = null;
        if (webFragments.size() > newIndex) {
            newFragment = webFragments.get(newIndex);
        }
        currentWebFrameIndex = newIndex + 1;

        if (currentFrament == null && newFragment == null) {
            titleEditText.setText("");
            backPending = true;

        } else if (currentFrament == null && newFragment != null) {
            backPending = false;
            Log.e(logTag, "switchWebFragment: 1");
            showChildFragment(newFragment);

            if (newFragment.webView != null) {
                newFragment.webView.setVisibility(View.VISIBLE);

                Log.e(logTag, "switchWebFragment: hide empty view");
                hideEmptyView();
                newFragment.webView.onResume();
                if (newFragment.webView.getUrl() != null) {
                    titleEditText.setText(newFragment.webView.getUrl());

                }
                // Puts the cursor at the end of the URL so the address bar shows its tail.
                titleEditText.setSelection(titleEditText.getText().toString().length());
            }
            hideContentViews();
        } else if (newFragment == null && currentFrament != null) {
            Log.e(logTag, "switchWebFragment: 2");
            currentFrament.webView.onPause();
            hideChildFragment(currentFrament);
            showContentViews();
            backPending = true;

            titleEditText.setText("");
            hideEmptyView();

        } else {
            backPending = false;
            Log.e(logTag, "switchWebFragment: 3");
            if (newFragment.webView != null) {

                hideEmptyView();
                newFragment.webView.onResume();
                if (newFragment.webView.getUrl() != null) {
                    titleEditText.setText(newFragment.webView.getUrl());
                }
                titleEditText.setSelection(titleEditText.getText().toString().length());
            }
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            currentFrament.webView.onPause();
            // Picking the tab that is already current gives the same fragment on both sides, which
            // must not be hidden.
            if (currentFrament.isAdded() && currentFrament != newFragment) {
                transaction.hide(currentFrament);
            }
            if (newFragment.isAdded() && newFragment.webView != null) {
                Log.e(logTag, "switchWebFragment: 4");
                newFragment.webView.setVisibility(View.VISIBLE);
                hideContentViews();
                transaction.show(newFragment);
            } else {
                // A fragment not yet added is attached to fl_content here, whereas openWindow uses
                // web_window.
                transaction.add(R.id.fl_content, newFragment, WindowFragment.class.getName());
            }
            transaction.commitAllowingStateLoss();
        }
        drawerLayout.closeDrawer(leftDrawerLayout);


    }

    /**
     * addNewTab leaves the new slot empty, so loadUrl goes through openWindow. At the 10-tab limit
     * addNewTab only shows its toast, and the link then loads into the current tab.
     */
    public void loadInNewTab(String link) {
        Log.e(logTag, "loadInNewTab: ");
        addNewTab();
        loadUrl(link);
        hideContentViews();
        replaceLayout.setVisibility(View.GONE);
    }

    /**
     * An index of 0 is raised to 1 so the first slot is used. An empty slot gets a new page
     * through openWindow. Otherwise the existing WebView loads the link, leaving the
     * history/bookmark view first if it is up, and the label shows the link until the page title
     * arrives.
     */
    public void loadUrl(String link) {
        hideEmptyView();
        if (currentWebFrameIndex < 1) {
            currentWebFrameIndex = 1;
        }
        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) == null) {
            openWindow(link);

        } else {
            Log.e(logTag, "loadweb: " + link);
            if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
                if (appBarTabLayout != null && appBarTabLayout.getVisibility() == View.VISIBLE) {
                    showWebContent();
                }

                webFragments.get(currentWebFrameIndex - 1).webView.loadUrl(link);
                if (labels.size() > currentWebFrameIndex - 1) {
                    labels.get(currentWebFrameIndex - 1).setTitle(link);

                    labelAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    public void submitSearch(String keyword) {

        // The typed text is passed unchanged; CustomWebView.loadUrl adds the scheme or builds the
        // search URL. Empty input opens nothing and only shows the load-error toast.
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastUtil.show(activity, R.string.toast_load_error);
            return;
        }
        loadUrl(keyword);
    }

    /**
     * Logs the click together with the link, then saves the bookmark. The toast says
     * collection_success when the emitted string is empty and collection_fail for any other
     * string.
     */
    private void addBookmark(Bookmark bookmark) {
        Map<String, String> params = new HashMap<>();
        params.put("bookmark_address", bookmark.getLink());
        EventCollector.trackEvent(getActivity(), "homePage_menu_addBookmark_click", params);

        BookmarkService.addBookmark(activity, bookmark).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String bId) throws Exception {
                ToastUtil.show(activity, "".equals(bId) ? activity.getResources().getString(R.string.collection_success) : activity.getResources().getString(R.string.collection_fail));
            }
        });
    }

    @SuppressLint("RestrictedApi")
    public boolean onRightMenuItemSelected(int id) {
        switch (id) {
            case 0:
                addNewTab();
                showWebContent();
                break;
            case 1:
                if (currentWebFrameIndex > 0
                        && webFragments.size() > currentWebFrameIndex - 1
                        && webFragments.get(currentWebFrameIndex - 1) != null
                        && getCurrentWebView() != null) {

                    if (webFragments.get(currentWebFrameIndex - 1).webView.getUrl() != null) {
                        // Checks the page URL against saved bookmarks first. A match only shows
                        // bookmark_already_exit; otherwise a Bookmark is built from the page title
                        // and URL and saved.
                        final boolean hasDup = BookmarkService.hasBookMark(webFragments.get(currentWebFrameIndex - 1).webView.getUrl());
                        if (hasDup) {
                            ToastUtil.show(activity, activity.getResources().getString(R.string.bookmark_already_exit));
                        } else {
                            if (webFragments.size() > currentWebFrameIndex - 1 && getCurrentWebView() != null) {
                                if (webFragments.get(currentWebFrameIndex - 1).webView.getUrl() != null) {
                                    Bookmark bookmark = new Bookmark(-1, 0, webFragments.get(currentWebFrameIndex - 1).webView.getTitle(), webFragments.get(currentWebFrameIndex - 1).webView.getUrl());
                                    addBookmark(bookmark);
                                }
                            }
                        }
                    }

                }

                break;
            case 2:
                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
                    if (webFragments.get(currentWebFrameIndex - 1).webView.getUrl() != null) {
                        BrowserUtil.copyLink(activity, webFragments.get(currentWebFrameIndex - 1).webView.getUrl());
                    }
                }

                break;
            case 3:
                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
                    if (webFragments.get(currentWebFrameIndex - 1).webView.getUrl() != null)
                        BrowserUtil.shareLink(activity, webFragments.get(currentWebFrameIndex - 1).webView.getUrl());
                }
                break;
            case 4:
                // Opens history over the current tab. Selecting page tab 0 fires the tab listener,
                // which adds or shows the page. The bar and container are then shown, home content
                // hidden, the WebView paused and hidden, and the label renamed so choosing this
                // tab again returns to history.
                appBarTabLayout.getTabAt(0).select();
                replaceLayout.setVisibility(View.VISIBLE);
                appBarTabLayout.setVisibility(View.VISIBLE);
                if (placeholderLayout != null) {
                    placeholderLayout.setVisibility(View.GONE);
                }
                hideContentViews();

                HistoryService.getHistories(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {

                    @Override
                    public void accept(List<History> histories) throws Exception {
                        if (histories.size() == 0) {
                            updateEmptyView();
                        } else {
                            hideEmptyView();
                        }
                        ((HistoryFragment) pageFragments.get(0)).refresh();
                    }
                });

                showOrAddChildFragment(pageFragments.get(0));

                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
                    webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.GONE);
                    webFragments.get(currentWebFrameIndex - 1).webView.onPause();
                }
                labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                labelAdapter.notifyDataSetChanged();
                break;
            case 5:
                // Same steps as case 4 for the bookmark page, using tab 1 and loadBookmarks for
                // the empty check and refresh.
                appBarTabLayout.getTabAt(1).select();
                replaceLayout.setVisibility(View.VISIBLE);
                appBarTabLayout.setVisibility(View.VISIBLE);
                if (placeholderLayout != null) {
                    placeholderLayout.setVisibility(View.GONE);
                }
                hideContentViews();
                loadBookmarks();
                showOrAddChildFragment(pageFragments.get(1));

                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
                    webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.GONE);
                    webFragments.get(currentWebFrameIndex - 1).webView.onPause();
                }

                labels.set(currentWebFrameIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                labelAdapter.notifyDataSetChanged();

                break;

            case 6:
                Log.e(logTag, "onRightMenuItemSelected: Pc");
                // Flips PC mode, applies it to the current page and saves it, then invalidates the
                // menu list so the row's check mark redraws.
                pcMode = !pcMode;
                updatePcMode();

                rightMenuAdapter.setCheckedPc(pcMode);
                rightMenuAdapter.notifyDataSetInvalidated();

                break;

            case 7:
                Intent i = new Intent(getActivity(), SeetingActivity.class);
                // Passes the 0-based current tab index under the key lastselectindex.
                i.putExtra("lastselectindex", currentWebFrameIndex - 1);
                startActivity(i);
                break;

            case 8:
                // Clears the same firstInit flag as tapping the tip, hides the tip if it is
                // showing, and opens the help screen.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firstInit", false);
                editor.apply();
                if (downloadFbLayout != null && downloadFbLayout.getVisibility() == View.VISIBLE) {
                    downloadFbLayout.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);

                break;

            default:

                break;
        }

        drawerLayout.closeDrawer(leftDrawerLayout);
        drawerLayout.closeDrawer(rightDrawerLayout);
        hideKeyboard(activity, rightDrawerLayout);
        return true;
    }

    /**
     * Applies PC mode to the current page's WebView when there is one, and stores the setting
     * through BrowserUtil in either case.
     */
    private void updatePcMode() {
        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
            webFragments.get(currentWebFrameIndex - 1).webView.setPCWeb(pcMode);
        }
        BrowserUtil.setPcMode(pcMode, activity);
    }

    /**
     * Clears focus first, so the address bar's focus listener restores its hint, then hides the
     * soft keyboard using the given view's window token.
     */
    public static void hideKeyboard(Context activity, View view) {

        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the current slot's WebView, or null when the index is 0 or the slot is empty. A
     * fragment whose webView has not been created also gives null. Each call logs the index and
     * tab count.
     */
    public CustomWebView getCurrentWebView() {

        Log.e(logTag, "currentWebFrameIndex: " + currentWebFrameIndex);
        Log.e(logTag, "tabIndex: " + tabCount);
        if (currentWebFrameIndex > 0 && webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {
            return webFragments.get(currentWebFrameIndex - 1).webView;
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    public void showWebContent() {
        appBarTabLayout.setVisibility(View.GONE);
        replaceLayout.setVisibility(View.GONE);
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.GONE);
        }
        if (webFragments.size() >= currentWebFrameIndex && currentWebFrameIndex != 0 && webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
            webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.VISIBLE);
            webFragments.get(currentWebFrameIndex - 1).webView.onResume();

        }
        // Only a non-empty page title replaces the label. A tab with an untitled page therefore
        // keeps a history or bookmark title and is still treated as that page.
        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null && !TextUtils.isEmpty(webFragments.get(currentWebFrameIndex - 1).webView.getTitle())) {
            labels.set(currentWebFrameIndex - 1, new LabelBean(webFragments.get(currentWebFrameIndex - 1).webView.getTitle(), ""));
        }
        labelAdapter.notifyDataSetChanged();
        for (int i = 0; i < shownFragments.size(); i++) {

            hideChildFragment(shownFragments.get(i));
        }
        if (getCurrentWebView() == null) {
            showContentViews();

        }
        hideEmptyView();
    }

    /**
     * Each hide or show commits its own transaction.
     */
    private void hideChildFragment(Fragment page) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(page);
        transaction.commitAllowingStateLoss();
    }

    public void showChildFragment(Fragment page) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(page);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pages already added to replaceLayout, so each is added once and only shown afterwards.
     * Entries are never removed, and hiding a page does not take it out.
     */
    List<Fragment> shownFragments = new ArrayList<>();

    private void addChildFragment(Fragment page) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.replace, page);
        shownFragments.add(page);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the page the first time and records it in shownFragments; on later calls it only shows
     * the page.
     */
    private void showOrAddChildFragment(Fragment page) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (!shownFragments.contains(page)) {
            transaction.add(R.id.replace, page);
            shownFragments.add(page);

        } else {
            Log.i(logTag, "show: ");
            transaction.show(page);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(logTag, "onConfigurationChanged: ");
        AutoSize.autoConvertDensity(getActivity(), 640f, false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        childFragmentManager = getChildFragmentManager();
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            activity = (MainActivity) context;
            Log.d("WindowFragment", "---mainActivity----" + " " + activity.toString());
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(logTag, "onDetach: ");
        listener = null;
        activity = null;
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With the history/bookmark view on screen, back only returns to web content.
            case R.id.iv_nav_back:
                if (appBarTabLayout.isShown()) {
                    showWebContent();
                    drawerLayout.closeDrawer(leftDrawerLayout);
                    return;
                }
                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {
                    hideContentViews();
                }
                // backPending means the tab has no page or was just opened. On the only tab, back
                // unloads any page and shows home content. On another tab, the tab is closed and
                // the neighbour's page comes back with backPending cleared.
                if (backPending) {
                    if (currentWebFrameIndex == 1 && tabCount == 1) {
                        Log.e(logTag, "onClick: finish");
                        progressBar.setVisibility(View.GONE);
                        showWebContent();
                        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {

                            deleteWindow();

                        }
                        showContentViews();
                    } else {
                        removeCurrentWindow();
                        if (webFragments.size() > currentWebFrameIndex - 1 && currentWebFrameIndex == labels.size() && webFragments.get(currentWebFrameIndex - 1) != null) {
                            hideContentViews();
                        }
                        Log.e(logTag, "onClick: " + currentWebFrameIndex);
                        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && webFragments.get(currentWebFrameIndex - 1).webView != null) {
                            Log.e(logTag, "onClick:null != webfragmentList.get(currentWebFrameIndex - 1)  ");
                            webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.VISIBLE);
                            showChildFragment(webFragments.get(currentWebFrameIndex - 1));
                            backPending = false;
                        }
                    }
                } else {
                    // Without backPending, back navigates the WebView. At the start of its
                    // history, the last tab's page is unloaded while the tab stays, and a middle
                    // tab is replaced in place by a blank tab.
                    if (getCurrentWebView() != null) {

                        if (getCurrentWebView().canGoBack()) {
                            Log.e(logTag, "onClick: goBack");
                            getCurrentWebView().goBack();

                        } else {

                            // currentWebFrameIndex equal to tabCount means the current tab is the
                            // last one.
                            if (currentWebFrameIndex == tabCount) {
                                Log.e(logTag, "onClick:deleteWindow ");
                                deleteWindow();
                                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {
                                    backPending = false;
                                }

                            } else {
                                Log.e(logTag, "onClick://当前中间标签第一页 ");
                                // Removing the tab and inserting a blank label at the same index
                                // swaps the page tab for a home tab without moving the selection.
                                // Example: 3 tabs with current 2 drop to 2 tabs, and then
                                // addLabel(1) brings back 3 with a blank tab at index 1 and
                                // current still 2.
                                removeWebFragment(currentWebFrameIndex - 1);
                                addLabel(currentWebFrameIndex - 1);
                                backPending = true;
                                if (currentWebFrameIndex == labels.size() && webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
                                    webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.GONE);
                                } else {
                                    if (webFragments.get(currentWebFrameIndex) != null && webFragments.get(currentWebFrameIndex).webView != null) {
                                        webFragments.get(currentWebFrameIndex).webView.setVisibility(View.GONE);
                                    }
                                }
                            }
                            showContentViews();
                        }

                    }
                }

                break;
            // Home unloads the current page but keeps the tab, or only blanks the label when there
            // is no page, then shows home content.
            case R.id.iv_nav_home:
                showWebContent();
                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {

                    deleteWindow();

                } else {

                    if (labels.size() > currentWebFrameIndex - 1) {
                        labels.set(currentWebFrameIndex - 1, new LabelBean("", ""));
                        labelAdapter.notifyDataSetChanged();
                    }
                }
                showContentViews();

                break;
            case R.id.iv_nav_next:
                // Forward returns to web content first and goes forward only when the WebView has
                // a forward entry.
                showWebContent();
                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {

                    hideContentViews();

                }
                if (getCurrentWebView() != null && getCurrentWebView().canGoForward()) {
                    getCurrentWebView().goForward();
                }

                break;
            // Ignored while the history/bookmark bar is on screen. Otherwise the page's own title
            // bar is hidden and its placeholder shown. A tab without a page then opens whatever
            // non-blank text the address bar holds, and a tab with a page reloads it.
            case R.id.rl_refresh:
                if (appBarTabLayout.isShown()) {
                    break;
                }
                if (currentWebFrameIndex > 0 && webFragments != null && webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && webFragments.get(currentWebFrameIndex - 1).titleBar != null) {
                    webFragments.get(currentWebFrameIndex - 1).titleBar.setVisibility(View.GONE);
                    webFragments.get(currentWebFrameIndex - 1).titleBarShown = false;
                    webFragments.get(currentWebFrameIndex - 1).placeholder.setVisibility(View.VISIBLE);
                }
                if (replaceLayout.getVisibility() == View.VISIBLE) {
                    showWebContent();
                }
                if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) == null && !TextUtils.isEmpty(titleEditText.getText().toString().trim())) {

                    openWindow(titleEditText.getText().toString().trim());
                } else if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null && getCurrentWebView() != null) {
                    webFragments.get(currentWebFrameIndex - 1).webView.reload();
                }
                break;
            case R.id.iv_add_tab:
                // Leaves the history/bookmark view before appending the new tab, so the new tab
                // starts on home content.
                showWebContent();
                addNewTab();


                break;

        }
        drawerLayout.closeDrawer(leftDrawerLayout);

    }

    /**
     * A visible banner always hides the empty view. Otherwise the empty view shows only when
     * neither home list is visible. A loaded banner is attached in every case.
     */
    public void updateEmptyView() {
        if (bannerAd != null && bannerAd.isShowing()) {
            hideEmptyView();
        } else {
            if ((girlListView != null && girlListView.getVisibility() == View.VISIBLE) || (videoListView != null && videoListView.getVisibility() == View.VISIBLE)) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (emptyHint != null) {
                    emptyHint.setVisibility(View.GONE);
                }

            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (emptyHint != null) {
                    emptyHint.setVisibility(View.VISIBLE);
                }
            }
        }

        if (bannerAd != null) {
            bannerAd.attachAdView();
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (emptyHint != null) {
            emptyHint.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the bookmark page for a tab whose label already carries the bookmark title, which both
     * callers check first, so the label is not renamed here. Only emptyView, not emptyHint,
     * follows the bookmark count. The current page is paused and hidden behind the page.
     */
    public void showBookmarkTab() {
        Log.e(logTag, "showBookmarkTab: ");

        appBarTabLayout.getTabAt(1).select();
        replaceLayout.setVisibility(View.VISIBLE);
        appBarTabLayout.setVisibility(View.VISIBLE);
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.VISIBLE);
        }
        hideContentViews();

        BookmarkService.getBookmarks(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Bookmark>>() {

            @Override
            public void accept(ArrayList<Bookmark> bookmarks) throws Exception {
                if (bookmarks.size() == 0) {
                    Log.e("WindowDebug", "bookmark>>>>>>>>>>>>");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                ((BookmarkFragment) pageFragments.get(1)).refresh();
            }
        });

        showOrAddChildFragment(pageFragments.get(1));

        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {
            webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.GONE);
            webFragments.get(currentWebFrameIndex - 1).webView.onPause();
        }
    }

    private ScalingImageView emptyView;

    /**
     * Hides everything belonging to home content. forYouSelected is left alone, so
     * showContentViews brings back the same list.
     */
    public void hideContentViews() {
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.GONE);
        }
        if (bannerAd != null) {
            bannerAd.hideContainer();
        }
        if (girlListView != null) {
            girlListView.setVisibility(View.GONE);
        }
        if (videoListView != null) {
            videoListView.setVisibility(View.GONE);
        }
        if (homeTabLayout != null) {
            homeTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows home content again, including the banner container with its ad view reattached. Only
     * the list matching forYouSelected is shown.
     */
    public void showContentViews() {

        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            hideEmptyView();
        }
        if (bannerAd != null) {
            bannerAd.showContainer();
            bannerAd.attachAdView();
        }
        if (girlListView != null && !forYouSelected) {
            girlListView.setVisibility(View.VISIBLE);
        }
        if (videoListView != null && forYouSelected) {
            videoListView.setVisibility(View.VISIBLE);
        }
        if (homeTabLayout != null) {
            homeTabLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * History counterpart of showBookmarkTab: it selects page tab 0, shows emptyView from the
     * history count, and refreshes the history page.
     */
    @SuppressLint("RestrictedApi")
    public void showHistoryTab() {
        Log.e(logTag, "showHistoryTab: ");
        appBarTabLayout.getTabAt(0).select();
        replaceLayout.setVisibility(View.VISIBLE);
        appBarTabLayout.setVisibility(View.VISIBLE);
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.VISIBLE);
        }
        hideContentViews();
        HistoryService.getHistories(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {

            @Override
            public void accept(List<History> histories) throws Exception {
                if (histories.size() == 0) {
                    Log.e("WindowDebug", "showHistoryTab>>>>>>>>>>>>");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                ((HistoryFragment) pageFragments.get(0)).refresh();
            }
        });

        showOrAddChildFragment(pageFragments.get(0));

        if (webFragments.size() > currentWebFrameIndex - 1 && webFragments.get(currentWebFrameIndex - 1) != null) {
            webFragments.get(currentWebFrameIndex - 1).webView.setVisibility(View.GONE);
            webFragments.get(currentWebFrameIndex - 1).webView.onPause();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            int id = adapterView.getId();
            switch (id) {
                case R.id.rightMenu_listview:
                    onRightMenuItemSelected(i);
                    break;
                case R.id.tab_listview:
                    switchWebFragment(i);
                    if (labels != null && labels.size() > i && labels.get(i).getTitle().equals(activity.getResources().getString(R.string.bookmarklist))) {
                        Log.e(logTag, "onItemClick: bookmark");
                        showBookmarkTab();


                    } else if (labels != null && labels.size() > i && labels.get(i).getTitle().equals(activity.getResources().getString(R.string.history))) {
                        Log.e(logTag, "onItemClick: history");
                        showHistoryTab();


                    } else {
                        Log.e(logTag, "onItemClick: " + currentWebFrameIndex);
                        showWebContent();
                    }
                    if (labelAdapter != null) {
                        labelAdapter.selectedPosition = i;
                        labelAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onLabelCloseClick(int removePosition) {
        removeWebFragment(removePosition);
    }


    @Override
    public void onProgressChanged(int newProgress) {
        if (newProgress == 100) {

            progressBar.setVisibility(View.GONE);
        } else {

            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);

            progressBar.setProgress(newProgress);

        }
    }

    @Override
    public void onUrlChanged(String url) {
        titleEditText.setText(url);

        titleEditText.setSelection(titleEditText.getText().toString().length());


    }

    @Override
    public void onTitleChanged(String title) {

        if (getCurrentWebView() != null && labels != null && labels.size() > currentWebFrameIndex - 1) {
            labels.get(currentWebFrameIndex - 1).setTitle(title);
            labelAdapter.notifyDataSetChanged();
        }
    }

    //控制title bar显示隐藏
    @Override
    public void onTitleBarVisibilityChanged(boolean hide) {
        if (hide) {
            titleBarLayout.setVisibility(View.GONE);
            titleBarReplace.setVisibility(View.GONE);
        } else {
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarReplace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The window's fullscreen flag and the address bar follow the choice: true hides both bars,
     * false brings them back.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        onTitleBarVisibilityChanged(fullscreen);
    }

    /**
     * Inserts a blank tab at showIndex in both labels and webFragments, so webFragments grows by
     * one here, without moving currentWebFrameIndex. The selected row is set from the current
     * index, not from showIndex. At 10 tabs only the limit toast shows.
     */
    public void addLabel(int showIndex) {

        if (tabCount >= 10) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.label_limit));
            return;
        }
        backPending = true;
        tabCount++;

        labels.add(showIndex, new LabelBean("", ""));

        webFragments.add(showIndex, null);
        labelAdapter.selectedPosition = currentWebFrameIndex - 1;
        labelAdapter.notifyDataSetChanged();
        typeButton.setText(tabCount + "");
        showContentViews();

    }

    /**
     * The host activity must implement this, as onAttach requires.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Set in onAttach and cleared in onDetach.
     */
    private MainActivity activity;
    private TextView titleBarReplace;
    /**
     * The first-run tip layout, shown while firstInit is true.
     */
    private MyRelativeLayout downloadFbLayout;

    @Override
    public void onKeywordClick(String keyword) {
        Log.d("WindowFragment", "----click key word--- " + keyword);
        searchGoogle(keyword);
        showAdForKeyword();
    }

    /**
     * Ad 531 is either shown or requested, never both. The first keyword or video click after
     * start only sends the request, and a later click shows the ad once it has loaded.
     */
    public void showAdForKeyword() {
        if (!AdManager.getInstance().isLoaded(531)) {
            AdManager.getInstance().requestAdWithContext(getActivity(), 531, "home_presenter_channel", null);
        } else {
            AdManager.getInstance().showAd(531);
        }
    }

    @Override
    public void onVideoItemClick(VideoItem item) {
        openWindow(item.getUrl());
        showAdForKeyword();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 36868:
                hideEmptyView();
                if (bannerAd != null) {
                    bannerAd.attachAdView();
                }
                break;
            case 36870:
                openWindow((String) msg.obj);
                break;
            case 36871:
                pcMode = rightMenuAdapter.pcChecked;
                updatePcMode();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.e(logTag, "onSaveInstanceState: ");
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e(logTag, "onViewStateRestored: " + webFragments.size());
        int size = webFragments.size();
        for (int i = 0; i < size; i++) {
            if (null != webFragments.get(i) && null != webFragments.get(i).webView) {
                Log.e(logTag, "onViewStateRestored: " + webFragments.get(i).webView.getUrl());
                webFragments.get(i).webView.restoreState(savedInstanceState);
            }
        }
    }

    /**
     * Builds the nine right-menu rows from two parallel arrays, title and icon paired by position.
     * The position is the id onRightMenuItemSelected switches on, so reordering either array
     * changes what each row does. The list is cleared first so repeated calls do not duplicate
     * rows.
     */
    private void initRightMenu() {
        rightMenuItems.clear();
        int titles[] = {R.string.addlabel, R.string.addbookmark, R.string.copylink,
                R.string.share, R.string.history, R.string.bookmarklist, R.string.pcwebpage,
                R.string.seeting, R.string.howtodownload};

        int ids[] = {R.drawable.menu_addtab, R.drawable.left_menu_bookmark, R.drawable.menu_copy,
                R.drawable.share, R.drawable.menu_history, R.drawable.menu_bookmark, R.drawable.pc,
                R.drawable.menu_setting, R.drawable.menu_help};

        int i;
        for (i = 0; i < titles.length; i++) {
            RightMenuItem item = new RightMenuItem(ids[i], titles[i]);
            rightMenuItems.add(item);
        }
    }

    /**
     * Reaches the private "slidingTabIndicator" field (the tab strip) of the support TabLayout 28 by reflection. Each tab gets
     * width 0 and weight 1, so all tabs share the width equally, with left and right margins in
     * dp. Example: 35 dp on a density-3 screen is 105 px. System display metrics are used, not the
     * density set by AutoSize.
     */
    public void setTabIndicatorPadding(TabLayout tabLayout, int left, int right) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        int leftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
        int rightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            // Padding is cleared so the margins alone set the space around each tab.
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = leftPx;
            params.rightMargin = rightPx;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * The listener is registered before fetch is called, so a result delivered right away still
     * finds it. Each list is loaded only when its remote string is non-null and non-empty.
     */
    private void loadVideoData() {
        RemoteConfigManager.getInstance().setListener(new RemoteConfigManager.RemoteConfigListener() {
            @Override
            public void onConfigReady() {
                String videoData = RemoteConfigManager.getInstance().getVideoList();
                if (videoData != null && !"".equals(videoData))
                    videoListView.loadVideoListFromJson(videoData);

                String keywordData = RemoteConfigManager.getInstance().getKeyWords();
                if (keywordData != null && !"".equals(keywordData))
                    videoListView.loadKeywordsFromJson(keywordData);

                String girlData = RemoteConfigManager.getInstance().getGirlsList();
                if (girlData != null && !"".equals(girlData))
                    girlListView.loadGirlsFromJson(RemoteConfigManager.getInstance().getGirlsList());

            }
        });
        RemoteConfigManager.getInstance().fetch(activity);
        hideEmptyView();
    }

    /**
     * Builds a video search URL with the app language as hl and the keyword as both q and oq, and
     * opens it in the current slot.
     */
    private void searchGoogle(String keyword) {
        openWindow("https://www.google.com/search?tbm=vid&hl=" + LanguageUtil.getLanguage(activity) + "&q=" + keyword + "&oq=" + keyword);
    }

}
