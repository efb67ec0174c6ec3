/*
 * Hosts the app's three main screens (a tabbed browser, the active download list and the completed
 * downloads list) in one container and switches among them with a bottom navigation bar whose two
 * badges count active and completed downloads. Both counts are written to preferences on each
 * change and read back when the bar is built, so they survive a restart. onCreate must create the
 * download observer, then the navigation bar, then the fragments, before the first switchFragment
 * call; the download manager is attached 1.5 seconds later and stays null until then. The back key
 * runs through an ordered chain of screen states in onKeyDown, most of them keyed on the browser's
 * 1-based current window index. Incoming links, file-chooser results and download events are all
 * routed to the matching fragment.
 */
package videodownload.player.free.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.AppInfoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSize;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.ad.exit.ExitAdManager;
import videodownload.player.free.ad.exit.ExitAppDialog;
import videodownload.player.free.adapter.BookmarkAdapter;
import videodownload.player.free.adapter.HistoryAdapter;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadObserver;
import videodownload.player.free.download.Downloader;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.History;
import videodownload.player.free.entity.LabelBean;
import videodownload.player.free.fragments.BaseFragment;
import videodownload.player.free.fragments.BookmarkFragment;
import videodownload.player.free.fragments.DownloadFragment;
import videodownload.player.free.fragments.DownloadsFragment;
import videodownload.player.free.fragments.HistoryFragment;
import videodownload.player.free.fragments.WebFragment;
import videodownload.player.free.fragments.WindowFragment;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.service.HistoryService;
import videodownload.player.free.service.Impl.RecommendListPresenterImpl;
import videodownload.player.free.service.PageViewInterface;
import videodownload.player.free.service.VideoDownloadService;
import videodownload.player.free.service.presenter.RecommendBean;
import videodownload.player.free.util.BrowserUtil;
import videodownload.player.free.util.DensityUtil;
import videodownload.player.free.util.PrefsUtil;
import videodownload.player.free.util.toast.ToastUtil;
import videodownload.player.free.view.BottomNavigationViewEx;

/**
 * Acts as the single listener for its fragments and adapters, so history, bookmark, download and
 * web callbacks all land here and are forwarded to the fragment that owns the matching view.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, BookmarkAdapter.OnBookmarkActionListener, HistoryAdapter.ItemActionListener, Downloader.DownloadCountListener, BookmarkFragment.WindowRefreshListener, DownloadsFragment.DownloadsListener, DownloadsFragment.DownloadsSelectionListener, DownloadFragment.DownloadingCountListener, DownloadFragment.OnFragmentInteractionListener, HistoryFragment.WindowRefreshListener, WebFragment.WebFragmentListener, WindowFragment.OnFragmentInteractionListener {

    /**
     * Tag for every log line written by this activity.
     */
    private String logTag = "MainActivity";

    /**
     * Created in onCreate and shared: the downloading fragment gets it in initFragments and the
     * download manager gets it as its listener in the delayed task.
     */
    DownloadObserver downloadObserver;
    private FragmentManager fragmentManager;

    private WindowFragment browserFragment;
    private DownloadFragment downloadingFragment;
    private DownloadsFragment downloadsFragment;
    /**
     * Last fragment passed to switchFragment, compared by identity in the navigation click handler
     * and in back-key handling; null only before the first switch.
     */
    private Fragment currentFragment = null;
    BottomNavigationViewEx bottomNavigation;

    /**
     * Device id captured once in onCreate; onResume compares it with a fresh read to detect a
     * change.
     */
    private String deviceId;
    /**
     * Badges bound to navigation items 1 (downloading) and 2 (completed); their numbers mirror the
     * preference keys "downloadingNumber" and "completeNumber".
     */
    private Badge downloadingBadge, completeBadge;
    /**
     * At most one callback is held; setPermissionCallback replaces any earlier one.
     */
    private ActivityCompat.OnRequestPermissionsResultCallback permissionCallback;
    /**
     * Kept so a later home back press can dismiss a dialog that is still showing and release the
     * exit ad.
     */
    private ExitAppDialog exitAdDialog;
    /**
     * Set true in initFragments when a restored browser fragment already has a current window with
     * a web container.
     */
    boolean hasRestoredPage;
    CompletedVideos completedVideos;
    /**
     * Stays null until the delayed task in onCreate finds a manager, so each use below checks for
     * null first.
     */
    DownloadManager downloadManager;
    /**
     * Limits the exit dialog to one showing per activity instance; once true, the next home back
     * press finishes directly.
     */
    private boolean exitAdShown = false;
    /**
     * Time of the previous home back press in milliseconds; 0 means there has been none, so the
     * first interval counts as 0.
     */
    private long lastBackTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset explicitly so a recreated activity can show the exit dialog again.
        exitAdShown = false;
        setContentView(R.layout.activity_main);

        setStatusBarColor(R.color.colorPrimary);

        // Must exist before initFragments, which hands it to the downloading fragment.
        downloadObserver = new DownloadObserver(this);

        initBottomNavigation();
        initFragments(savedInstanceState);

        // The browser is always the first visible tab, including after a restore.
        switchFragment(browserFragment);
        deviceId = AppInfoUtil.getDeviceId(this);


        // The manager is fetched after 1.5 seconds on the main thread's handler; if it is still
        // null then, it stays null for the life of this activity and badge updates that need it
        // are skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadManager = DownLoadService.getDownloadManager();

                if (downloadManager != null) {
                    // Wi-Fi-only is set to true each time a manager is found, before the observer
                    // is attached.
                    downloadManager.setWifiOnly(true);

                    downloadManager.setListener(downloadObserver);

                } else {
                    Log.e(logTag, "onCreate:manager=null ");

                }
            }
        }, 1500);
        loadAds();
        // The recommend list is asked for at start. A list that arrives is kept; null (no answer
        // or a refused one) keeps the list saved before.
        new RecommendListPresenterImpl(new PageViewInterface.IRecommendCardList() {
            @Override
            public void onRecommendList(List<RecommendBean> recommendBeans) {
                if (recommendBeans != null) {
                    VideoDownloadService.getInstance().saveHomeRecommendList(getApplicationContext(), recommendBeans);
                }
            }
        }).getRecommendCardList();
    }

    /**
     * Starts loading three ad slots by numeric id and channel name, and preloads the exit ad so
     * handleHomeBack can check isReady later. Slot 531 is the one shown on navigation clicks.
     */
    private void loadAds() {
        AdManager adManager = AdManager.getInstance();
        adManager.requestAdWithContext(getApplicationContext(), 532, "home_presenter_channel", null);
        adManager.requestAdWithContext(getApplicationContext(), 531, "start_app_channel", null);
        adManager.requestAdWithContext(getApplicationContext(), 592, "start_app_channel", null);
        ExitAdManager.getInstance().preload(getApplicationContext());
    }

    /**
     * Shown before a file link is opened. Agreeing dismisses the dialog and submits the link to
     * the browser fragment; declining only dismisses it.
     */
    private void showFileWarning(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.google_dialog, null);

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_content = view.findViewById(R.id.dialog_content);
        TextView dialog_agree = view.findViewById(R.id.dialog_agree);
        TextView dialog_disagree = view.findViewById(R.id.dialog_disagree);
        // The agree button is relabelled with the "open" text from the history menu.
        dialog_agree.setText(getResources().getString(R.string.history_menu_open));

        dialog_title.setVisibility(View.GONE);
        dialog_content.setText(getResources().getString(R.string.filewarning));
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom layout is set on the window after show(), since an AlertDialog builds its own
        // content while it is first shown and would replace a view set earlier.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                browserFragment.submitSearch(url);


            }
        });
        dialog_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });
    }

    /**
     * Builds the bottom bar, its selection and click handlers and the two count badges. It runs
     * before initFragments, so the fragment fields may still be null when a handler first fires.
     */
    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.bnve);
        bottomNavigation.setIconSize(28, 28);
        bottomNavigation.setTextSize(10);
        bottomNavigation.setShiftingEnabled(false);
        bottomNavigation.setItemTextEnabled(false);
        bottomNavigation.setLabelVisibility(false);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Leaving the browser pauses its current web view and returning resumes it, so
                // page media does not keep playing behind the download tabs.
                switch (item.getItemId()) {
                    case R.id.downloading:
                        if (browserFragment != null && browserFragment.getCurrentWebView() != null) {
                            browserFragment.getCurrentWebView().onPause();
                        }
                        switchFragment(downloadingFragment);
                        return true;

                    case R.id.downloadsuccess:
                        if (browserFragment != null && browserFragment.getCurrentWebView() != null) {
                            browserFragment.getCurrentWebView().onPause();
                        }
                        switchFragment(downloadsFragment);
                        // Opening the completed tab clears its badge and the saved count together,
                        // keeping both at 0.
                        completeBadge.setBadgeNumber(0);
                        PrefsUtil.putInt("completeNumber", 0);
                        return true;

                    case R.id.window:
                        if (browserFragment != null && browserFragment.getCurrentWebView() != null) {
                            browserFragment.getCurrentWebView().onResume();
                        }
                        switchFragment(browserFragment);
                        // Returning to the browser also closes the left drawer if it was left
                        // open.
                        if (browserFragment != null) {
                            if (browserFragment.drawerLayout != null && browserFragment.leftDrawerLayout != null && browserFragment.drawerLayout.isDrawerOpen(browserFragment.leftDrawerLayout)) {

                                browserFragment.drawerLayout.closeDrawer(browserFragment.leftDrawerLayout);

                            }
                        }

                        return true;

                }
                // Any other item id returns false, so the bar does not mark it selected.
                return false;
            }
        });
        // Runs on each tab click, alongside the selection listener. The view's R.id.position tag
        // holds the tab index 0, 1 or 2; clicking the tab that is already shown returns early, and
        // any other click shows ad slot 531 if it is loaded or starts loading it if no load is
        // running. A missing tag throws when unboxed and is caught below.
        bottomNavigation.setNavigationOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    switch ((int) v.getTag(R.id.position)) {
                        case 0:
                            if (currentFragment != null) {
                                if (currentFragment == browserFragment) {
                                    return;
                                }
                            }
                            break;
                        case 1:
                            if (currentFragment != null) {
                                if (currentFragment == downloadingFragment) {
                                    return;
                                }
                            }
                            break;
                        case 2:
                            if (currentFragment != null) {
                                if (currentFragment == downloadsFragment) {
                                    return;
                                }
                            }
                            break;
                    }
                    if (AdManager.getInstance().isLoaded(531)) {
                        AdManager.getInstance().showAd(531);
                    } else {
                        if (!AdManager.getInstance().isLoading(531)) {
                            AdManager.getInstance().requestAdWithContext(getApplicationContext(), 531, "start_app_channel", null);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both badges share the same red background and have no shadow.
        downloadingBadge = new QBadgeView(this);
        completeBadge = new QBadgeView(this);
        downloadingBadge.setBadgeBackgroundColor(Color.rgb(0xff, 0x53, 0x53));
        completeBadge.setBadgeBackgroundColor(Color.rgb(0xff, 0x53, 0x53));
        downloadingBadge.setShowShadow(false);
        completeBadge.setShowShadow(false);

        // DensityUtil must be initialised before dpToPx is used for the badge offsets.
        DensityUtil.init(this);
        downloadingBadge.setGravityOffset(DensityUtil.dpToPx(11), -2f, true);
        completeBadge.setGravityOffset(DensityUtil.dpToPx(11), -2f, true);
        downloadingBadge.bindTarget(bottomNavigation.getItemView(1));
        completeBadge.bindTarget(bottomNavigation.getItemView(2));
        // Counts saved by the download callbacks are restored here, so badges show the last known
        // numbers before any download event arrives.
        downloadingBadge.setBadgeNumber(PrefsUtil.getInt("downloadingNumber", 0));
        completeBadge.setBadgeNumber(PrefsUtil.getInt("completeNumber", 0));

    }

    /**
     * Fresh start: the three fragments are created and added under their class names as tags.
     * Restore: each is looked up by that same tag and only missing ones are created and added. All
     * additions go into one transaction committed at the end.
     */
    private void initFragments(Bundle savedInstanceState) {
        Log.e(logTag, "initFragment: ");

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            Log.e(logTag, "initFragment: savedInstanceState == null");

            browserFragment = WindowFragment.newInstance("", "");
            downloadingFragment = DownloadFragment.newInstance("", "");
            downloadsFragment = DownloadsFragment.newInstance("", "");
            transaction.add(R.id.fl_content, browserFragment, WindowFragment.class.getName());
            transaction.add(R.id.fl_content, downloadingFragment, DownloadFragment.class.getName());
            transaction.add(R.id.fl_content, downloadsFragment, DownloadsFragment.class.getName());
        } else {

            browserFragment = (WindowFragment) fragmentManager.findFragmentByTag(WindowFragment.class.getName());
            if (browserFragment == null) {
                browserFragment = WindowFragment.newInstance("", "");

                transaction.add(R.id.fl_content, browserFragment, WindowFragment.class.getName());
            }
            // currentWebFrameIndex is 1-based, so the current window is webFragments entry
            // currentWebFrameIndex - 1. For example, index 2 reads entry 1, and index 0 means there
            // is no current window.
            if (browserFragment.webFragments != null && browserFragment.currentWebFrameIndex > 0 && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1) != null && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).webContainer != null) {
                // Records that the restored browser already has a live page for its current
                // window.
                hasRestoredPage = true;
            }

            downloadingFragment = (DownloadFragment) fragmentManager.findFragmentByTag(DownloadFragment.class.getName());
            if (downloadingFragment == null) {
                downloadingFragment = DownloadFragment.newInstance("", "");

                transaction.add(R.id.fl_content, downloadingFragment, DownloadFragment.class.getName());
            }

            downloadsFragment = (DownloadsFragment) fragmentManager.findFragmentByTag(DownloadsFragment.class.getName());
            if (downloadsFragment == null) {
                downloadsFragment = DownloadsFragment.newInstance("", "");

                transaction.add(R.id.fl_content, downloadsFragment, DownloadsFragment.class.getName());
            }
        }

        // Listeners and the observer are wired after both branches, so created and restored
        // fragments alike receive them.
        downloadingFragment.setDownloadingCountListener(this);
        downloadingFragment.setDownloadObserver(downloadObserver);
        downloadsFragment.setDownloadsListener(this);

        completedVideos = new CompletedVideos(this);

        // Allows the commit even if instance state has already been saved, at the cost of losing
        // this change if state is restored from that earlier save.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the target and hides the other two of the three hosted fragments. For example, passing
     * the downloads fragment hides the browser and downloading fragments. A BaseFragment of
     * another type is shown without hiding anything.
     */
    private void switchFragment(BaseFragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(to);
        if (to instanceof WindowFragment) {
            transaction.hide(downloadingFragment);
            transaction.hide(downloadsFragment);
        } else if (to instanceof DownloadFragment) {
            transaction.hide(browserFragment);
            transaction.hide(downloadsFragment);
        } else if (to instanceof DownloadsFragment) {
            transaction.hide(browserFragment);
            transaction.hide(downloadingFragment);
        }

        if (to != null) {
            // onLoadData runs on every switch, not just the first, so a tab reloads its data each
            // time it is shown.
            to.onLoadData();
        }
        transaction.commitAllowingStateLoss();
        // Updated after the commit; navigation clicks and the back key read it to learn which tab
        // is visible.
        currentFragment = to;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, event)) {
                if (hideKeyboard(this, view)) {
                    if (browserFragment != null && browserFragment.rootView != null) {
                        browserFragment.rootView.setFocusable(true);
                        browserFragment.rootView.setFocusableInTouchMode(true);
                        browserFragment.rootView.requestFocus();

                    }
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the input manager's result, which is true only when a visible keyboard was hidden.
     * The view must be non-null; dispatchTouchEvent only calls this after isTouchOutsideEditText
     * returned true, which requires a non-null view.
     */
    public static Boolean hideKeyboard(final Context context, final View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        return false;
    }

    // True when the focused view is an EditText and the touch lies outside of it
    public static boolean isTouchOutsideEditText(View view, MotionEvent event) {
        // Bounds are strict, so a touch exactly on an edge counts as outside. For example, a field
        // at (20, 100) that is 300 wide and 50 tall counts a touch as inside only for 20 < x < 320
        // and 100 < y < 150.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(logTag, "onKeyDown: ");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Log.d("MainActivity", "----KEYCODE_BACK---- ");
                // The page progress bar is hidden on every back press, whatever the branch.
                browserFragment.progressBar.setVisibility(View.GONE);


                // The downloading tab's fullscreen player is left first, before any tab change.
                if (downloadingFragment != null && currentFragment != null && currentFragment == downloadingFragment && downloadingFragment.isFullscreen) {

                    downloadingFragment.exitFullscreen();

                    return false;
                } else if (downloadsFragment != null && currentFragment != null && currentFragment == downloadsFragment && downloadsFragment.editMode) {
                    downloadsFragment.exitEditMode();
                    return false;
                } else if (currentFragment != null && currentFragment != browserFragment) {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                    return false;
                } else if (browserFragment != null && browserFragment.drawerLayout.isDrawerOpen(browserFragment.leftDrawerLayout)) {


                    browserFragment.drawerLayout.closeDrawer(browserFragment.leftDrawerLayout);
                    Log.e(logTag, "onBackPressed:closeDrawer ");
                    return false;
                } else if (browserFragment != null && browserFragment.drawerLayout.isDrawerOpen(browserFragment.rightDrawerLayout)) {
                    browserFragment.drawerLayout.closeDrawer(browserFragment.rightDrawerLayout);
                    return false;
                } else if (downloadsFragment != null && downloadsFragment.selectAll && currentFragment == downloadsFragment) {
                    Log.e(logTag, "onKeyDown: selectAll");
                    downloadsFragment.selectAll = false;
                    if (downloadsFragment.adapter != null) {
                        downloadsFragment.adapter.notifyDataSetChanged();
                    }
                } else if (browserFragment != null && browserFragment.appBarTabLayout.isShown()) {
                    browserFragment.showWebContent();
                    if (browserFragment.getCurrentWebView() != null) {

                        browserFragment.hideContentViews();
                        if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).webContainer != null) {
                            browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).webContainer.setVisibility(View.VISIBLE);
                        }
                        browserFragment.showChildFragment(browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1));
                    }
                    if (browserFragment.labels != null && browserFragment.labels.size() > browserFragment.currentWebFrameIndex - 1) {
                        if (browserFragment.getCurrentWebView() != null && browserFragment.getCurrentWebView().getTitle() != null) {
                            browserFragment.labels.set(browserFragment.currentWebFrameIndex - 1, new LabelBean(browserFragment.getCurrentWebView().getTitle(), ""));
                        } else {
                            browserFragment.labels.set(browserFragment.currentWebFrameIndex - 1, new LabelBean("", ""));

                        }
                    }
                } else if (browserFragment.getCurrentWebView() != null) {

                    // Landscape means the page was in video fullscreen, so portrait, the bottom
                    // bar, non-fullscreen mode and density scaling are restored before the
                    // navigation steps below.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        bottomNavigation.setVisibility(View.VISIBLE);

                        browserFragment.setFullscreen(false);
                        AutoSize.autoConvertDensity(this, 640, false);
                    }


                    // A page video in its fullscreen dialog is left first: the fullscreen
                    // container is hidden, its flag cleared and the overlay shown again.
                    if (browserFragment != null && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).fullscreenDialog != null && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).fullscreenDialog.isShowing()) {
                        browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).fullscreenContainer.setVisibility(View.GONE);
                        browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).inFullscreen = false;
                        if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).overlayView != null) {
                            browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).overlayView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With page history, back steps one page back in the web view; this is the
                        // only branch that returns true.
                        if (browserFragment.getCurrentWebView().canGoBack()) {
                            browserFragment.getCurrentWebView().goBack();
                            return true;
                        } else {

                            if (browserFragment != null) {
                                Log.e(logTag, "onKeyDown: ");
                                // With no page history, a window that is the last one (index
                                // equals tabCount) is deleted. Otherwise its web fragment is
                                // replaced by a label in the same slot. For example, with 3
                                // windows, index 3 deletes the window and index 2 removes web
                                // fragment 1 and adds label 1.
                                if (browserFragment.currentWebFrameIndex == browserFragment.tabCount) {
                                    browserFragment.deleteWindow();
                                    browserFragment.showContentViews();

                                } else {
                                    browserFragment.removeWebFragment(browserFragment.currentWebFrameIndex - 1);
                                    browserFragment.addLabel(browserFragment.currentWebFrameIndex - 1);
                                    // Flags the browser fragment that a back-driven removal is
                                    // pending.
                                    browserFragment.backPending = true;
                                    if (browserFragment.currentWebFrameIndex == browserFragment.labels.size() && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1) != null && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).webContainer != null) {
                                        browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).webContainer.setVisibility(View.GONE);
                                    } else {
                                        if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex) != null && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex).webContainer != null) {
                                            browserFragment.webFragments.get(browserFragment.currentWebFrameIndex).webContainer.setVisibility(View.GONE);
                                        }

                                    }
                                }
                                // Both paths end on the content views instead of a page.
                                browserFragment.showContentViews();
                            }
                        }
                    }
                    return false;

                } else if (browserFragment.tabCount > 1) {
                    Log.e(logTag, "onKeyDown: windowFragment.tabIndex > 1");
                    browserFragment.removeCurrentWindow();
                    if (browserFragment.currentWebFrameIndex == 1 && browserFragment.labels != null && browserFragment.labels.size() == 1 && browserFragment.labels.get(0).getTitle().equals(getResources().getString(R.string.history))) {
                        browserFragment.showHistoryTab();
                    } else if (browserFragment.currentWebFrameIndex == 1 && browserFragment.labels != null && browserFragment.labels.size() == 1 && browserFragment.labels.get(0).getTitle().equals(getResources().getString(R.string.bookmarklist))) {
                        browserFragment.showBookmarkTab();
                    } else if (browserFragment.labels != null && browserFragment.labels.size() > browserFragment.currentWebFrameIndex - 1 && browserFragment.labels.get(browserFragment.currentWebFrameIndex - 1).getTitle().equals(getResources().getString(R.string.history))) {
                        browserFragment.showHistoryTab();
                    } else if (browserFragment.labels != null && browserFragment.labels.size() > browserFragment.currentWebFrameIndex - 1 && browserFragment.labels.get(browserFragment.currentWebFrameIndex - 1).getTitle().equals(getResources().getString(R.string.bookmarklist))) {
                        browserFragment.showBookmarkTab();
                    } else {
                        if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1) != null) {
                            browserFragment.hideContentViews();
                            if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).webContainer != null) {
                                browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).webContainer.setVisibility(View.VISIBLE);
                                browserFragment.showChildFragment(browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1));
                            }
                        } else {
                            Log.e(logTag, "onKeyDown: " + browserFragment.currentWebFrameIndex);
                            browserFragment.showContentViews();
                        }
                    }

                    return false;
                } else if (browserFragment.tabCount == 1) {
                    handleHomeBack();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return false;

    }

    /**
     * Exit flow for back on the last browser window. The first time the exit ad is ready, it shows
     * a dialog whose dismissal finishes the activity and logs how long passed since the previous
     * home back press. A later press, or one while no exit ad is ready, dismisses any showing
     * dialog, releases the exit ad and finishes at once.
     */
    private void handleHomeBack() {
        Log.e(logTag, "onKeyDown: windowFragment.tabIndex == 1");
        // Holds "network_status" now and "Interval_time" when the dialog is dismissed.
        final Map<String, String> params = new HashMap<>(2);
        params.put("network_status", MyApp.getInstance().isNetworkAvailable() ? "on" : "off");
        // The back event is tracked only until the exit dialog has been shown once.
        if (!exitAdShown) {
            EventCollector.trackEvent(getApplicationContext(), "Homepage_Back", params);
        }
        long intervalTime = 0;
        // The interval is measured only from an earlier press; the first press keeps 0 and only
        // records the time.
        if (0 != lastBackTime) {
            intervalTime = System.currentTimeMillis() - lastBackTime;
            lastBackTime = System.currentTimeMillis();
        } else {
            lastBackTime = System.currentTimeMillis();
        }

        final long finalIntervalTime = intervalTime;

        // Both conditions are needed: one showing per instance, and only an exit ad that has
        // finished loading.
        if (!exitAdShown && ExitAdManager.getInstance().isReady()) {
            exitAdDialog = new ExitAppDialog(this);
            // The dialog is not shown on an activity that is already finishing, since its window
            // would be gone.
            if (!(MainActivity.this).isFinishing()) {
                if (!exitAdDialog.isShowing()) {
                    exitAdDialog.show();
                    exitAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                            // Interval buckets: under 1 second gives "1", under 10 seconds gives
                            // "2", anything longer gives "3". For example, 4500 ms divides to 4
                            // and gives "2"; the first press, with interval 0, gives "1".
                            if (finalIntervalTime / 1000L < 1) {
                                params.put("Interval_time", "1");
                            } else if (finalIntervalTime / 1000L < 10) {
                                params.put("Interval_time", "2");
                            } else {
                                params.put("Interval_time", "3");
                            }
                            EventCollector.trackEvent(getApplicationContext(), "Homepage_BackInterval", params);
                        }
                    });
                    // Set right after showing, so the next back press takes the direct-finish
                    // branch.
                    exitAdShown = true;
                } else {
                    finish();
                }
            }
        } else {
            // A dialog still showing on a repeat press is dismissed and the exit ad released
            // before finishing.
            if (exitAdDialog != null && exitAdDialog.isShowing()) {
                exitAdDialog.dismiss();
                ExitAdManager.getInstance().release();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(logTag, "onBackPressed: ");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        AutoSize.autoConvertDensity(this, 640, false);
    }


    @Override
    protected void onDestroy() {
        // Browsing history is saved when the activity is destroyed, after super has run.
        super.onDestroy();

        Log.e(logTag, "onDestroy: ");
        HistoryService.saveHistory(this);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

        Log.e(logTag, "onFragmentInteraction: ");

        if (uri == null) {
            Log.e(logTag, "onFragmentInteraction: 1");
            onBackPressed();
        } else if (uri.toString().equals("finish")) {
            Log.e(logTag, "onFragmentInteraction: 2");
            finish();

        } else if (uri.toString().equals("showbottom")) {

            bottomNavigation.setVisibility(View.VISIBLE);

            // Density scaling is re-applied after the bar returns, matching the other places that
            // restore layout.
            AutoSize.autoConvertDensity(this, 640, false);
        } else if (uri.toString().equals("hidebottom")) {
            bottomNavigation.setVisibility(View.GONE);
        } else {
            switchFragment(browserFragment);
            bottomNavigation.setCurrentItem(0);
            browserFragment.hideContentViews();
            if (browserFragment.getCurrentWebView() != null) {

                browserFragment.getCurrentWebView().loadUrl(uri.toString());
            } else {
                browserFragment.openWindow(uri.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && requestCode == WebFragment.REQUEST_FILE_CHOOSER) {
            if (browserFragment != null) {
                // The size check keeps index currentWebFrameIndex - 1 inside webFragments before
                // it is read.
                if (browserFragment.webFragments.size() > browserFragment.currentWebFrameIndex - 1) {    // return if nothing to do
                    if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getUploadMessage() == null) {
                        return;
                    }
                    // Get a Uri from the intent.
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getUploadMessage() != null) {
                        browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getUploadMessage().onReceiveValue(result);
                    }
                    browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).setUploadMessage(null);
                }
            }
        }
        // Handled and returned here, so this request never reaches the later branch or super.
        if (browserFragment != null && requestCode == WebFragment.REQUEST_UPLOAD_MESSAGE &&
                browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getUploadMessage() != null) {

            if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getUploadMessage() == null) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getUploadMessage().onReceiveValue(result);
            browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).setUploadMessage(null);
            return;
        }
        if ((browserFragment == null || requestCode == WebFragment.REQUEST_FILE_CHOOSER)
                && (browserFragment.webFragments.size() <= browserFragment.currentWebFrameIndex - 1
                || browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1) == null || browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getFilePathCallback() != null)
        ) {

            // Stays null when the user cancels or nothing usable comes back; passing null tells
            // the web view the choice was cancelled.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent == null) {
                    // if there is not data, then we may have taken a photo
                    if (browserFragment != null && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getCameraPath() != null) {
                        // A result without an intent is taken as a camera capture, read from the
                        // path the web fragment stored for it.
                        Uri uri = Uri.parse(browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getCameraPath());
                        results = new Uri[]{uri};
                    }
                } else {
                    String str = intent.getDataString();
                    if (str != null) {
                        results = new Uri[]{
                                Uri.parse(str)
                        };
                    }
                }
            }
            // The result is delivered only if the current slot exists and still holds a callback.
            if (browserFragment != null) {
                if (browserFragment.webFragments.size() > browserFragment.currentWebFrameIndex - 1 && browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1) != null) {
                    if (browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getFilePathCallback() != null) {
                        browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).getFilePathCallback().onReceiveValue(results);
                    }
                }
            }
            // The callback is cleared whether or not a result was delivered.
            if (browserFragment != null) {
                if (browserFragment.webFragments.size() > browserFragment.currentWebFrameIndex - 1) {
                    browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).setFilePathCallback(null);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.e(logTag, "onNewIntent: ");
        if (intent != null) {
            Log.e(logTag, "onResume: intent!=null");

            final String scheme = intent.getScheme();
            if (intent.getData() != null) {
                final String dataString = intent.getDataString();

                // Links without a scheme, or arriving before the browser fragment exists, are
                // dropped.
                if (browserFragment != null && scheme != null) {
                    switchFragment(browserFragment);
                    bottomNavigation.setCurrentItem(0);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scheme.equals("http") || scheme.equals("https")) {
                                browserFragment.submitSearch(dataString);
                            } else if (scheme.equals("file")) {
                                Log.e(logTag, "run: loadfile warning");
                                showFileWarning(dataString);
                            } else if (scheme.equals("inline")) {
                            } else if (scheme.equals("about")) {
                            } else if (scheme.equals("javascript") ) {
                            }

                        }
                    }, 100);


                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(logTag, "onResume: ");
        final Intent intent = getIntent();
        if (intent != null) {
            Log.e(logTag, "onResume: intent!=null");

            final String scheme = intent.getScheme();
            if (intent.getData() != null) {
                final String dataString = intent.getDataString();
                // This follows the same rules as onNewIntent, applied to the intent returned by
                // getIntent(). Its data is cleared, so a later resume does not open the link again.
                intent.setData(null);
                if (browserFragment != null && scheme != null) {
                    switchFragment(browserFragment);
                    bottomNavigation.setCurrentItem(0);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scheme.equals("http") || scheme.equals("https")) {
                                browserFragment.submitSearch(dataString);
                            } else if (scheme.equals("file")) {
                                Log.e(logTag, "run: loadfile warning");
                                showFileWarning(dataString);
                            } else if (scheme.equals("inline")) {
                            } else if (scheme.equals("about")) {
                            } else if (scheme.equals("javascript") ) {
                            }

                        }
                    }, 100);


                }
            }
        }
        if (!deviceId.equals(AppInfoUtil.getDeviceId(this))) {
            onDeviceIdChanged();
        }


    }

    @Override
    public void recreate() {
        super.recreate();


    }

    @Override
    protected void onSaveInstanceState(Bundle instanceState) {
        Log.e(logTag, "onSaveInstanceState: ");

        if (browserFragment.getCurrentWebView() != null) {
            Log.e(logTag, "onSaveInstanceState: " + browserFragment.getCurrentWebView().getUrl());


        }

        super.onSaveInstanceState(instanceState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.e(logTag, "onRestoreInstanceState: ");

        final Intent intent = getIntent();
        if (intent != null) {
            Log.e(logTag, "onResume: intent!=null" + intent.getDataString());

        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }


    @Override
    public void onHistoryOpen(int position, History item) {


        if (browserFragment != null) {
            browserFragment.loadUrl(item.getUrl());
        }

    }


    @Override
    public void onHistoryOpenInNewTab(int position, History item) {
        if (browserFragment != null) {
            browserFragment.loadInNewTab(item.getUrl());
        }
    }

    @Override
    public void onHistoryShare(int position, History item) {
        BrowserUtil.shareLink(this, item.getUrl());
    }

    @Override
    public void onHistoryCopy(int position, History item) {
        BrowserUtil.copyLink(this, item.getUrl());
    }

    @Override
    public boolean onHistoryLongClick(int position, History item) {
        return false;
    }

    @Override
    public void onWindowRefresh() {
        if (browserFragment != null) {
            browserFragment.updateEmptyView();
        }
    }

    @Override
    public void onOpen(int position, Bookmark bookmark) {
        if (browserFragment != null) {
            browserFragment.openWindow(bookmark.getLink());
        }
    }

    @Override
    public void onOpenInNewTab(final int position, Bookmark bookmark) {
        if (browserFragment != null) {
            browserFragment.loadInNewTab(bookmark.getLink());
        }
    }

    @Override
    public void onShare(int position, Bookmark bookmark) {
        BrowserUtil.shareLink(this, bookmark.getLink());
    }

    @Override
    public void onCopyLink(int position, Bookmark bookmark) {

        BrowserUtil.copyLink(this, bookmark.getLink());
    }

    @Override
    public boolean onItemLongClick(int position, Bookmark bookmark) {
        return false;
    }

    @Override
    public void onBookmarksEmpty() {
        if (browserFragment != null) {
            browserFragment.updateEmptyView();
        }
    }

    @Override
    public void onDialogDismissed() {
        AutoSize.autoConvertDensity(this, 640, false);
    }


    @Override
    public void onDownloadingCountChanged(int size) {
        Log.e(logTag, "showBadge() called with: size = [" + size + "]");

        downloadingBadge.setBadgeNumber(size);
        PrefsUtil.putInt("downloadingNumber", size);
    }

    @Override
    public void onCompleteCountChanged(int size) {
        completeBadge.setBadgeNumber(size);
        if (downloadManager != null) {
            downloadingBadge.setBadgeNumber(downloadManager.countActive());
        }
        PrefsUtil.putInt("completeNumber", size);

    }

    @Override
    public void onNetworkChanged(NetworkReceiver.NetworkType networkType) {
        if (networkType == NetworkReceiver.NetworkType.Mobile) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("onlywifi", false)) {
                if (downloadManager != null) {
                    downloadManager.stopAll();
                    ToastUtil.show(this, getResources().getString(R.string.wifi_hint));
                }
            }
        }
        super.onNetworkChanged(networkType);
    }

    @Override
    public void onDownloadCountUpdate(int eventType, int count) {
        if (count == -1) {
            downloadingBadge.setBadgeNumber(downloadingBadge.getBadgeNumber() + 1);
            PrefsUtil.putInt("downloadingNumber", downloadingBadge.getBadgeNumber());
        } else {
            downloadingBadge.setBadgeNumber(count);
            PrefsUtil.putInt("downloadingNumber", count);
        }

    }

    @Override
    public void onDownloadCompleted(int taskId) {
        super.onDownloadCompleted(taskId);

        if (downloadManager != null) {
            if (downloadingBadge != null) {
                downloadingBadge.setBadgeNumber(downloadManager.countActive());
            }
        }

        PrefsUtil.putInt("downloadingNumber", downloadingBadge.getBadgeNumber());


        if (currentFragment != downloadsFragment) {
            completeBadge.setBadgeNumber(completeBadge.getBadgeNumber() + 1);
            PrefsUtil.putInt("completeNumber", completeBadge.getBadgeNumber());

        }
        if (downloadsFragment != null) {
            downloadsFragment.refresh();
        }

    }

    @Override
    public void onVideoStopped() {
        Log.e(logTag, "onStopVideo: ");

        if (downloadingFragment != null) {
            downloadingFragment.stopVideo();
        }

    }

    @Override
    public void onVideoAdded() {
        Log.e(logTag, "onAddVideo: ");
        if (downloadingFragment != null) {
            downloadingFragment.addVideo();
        }
    }

    public void sendToCurrentPage(String name, String url) {
        // Runs the named script with the address in the current window's web fragment, and only
        // when a current web view exists.
        if (browserFragment != null && browserFragment.getCurrentWebView() != null) {
            browserFragment.webFragments.get(browserFragment.currentWebFrameIndex - 1).runScript(name, url);
        }

    }

    @Override
    public void onTaskSuccess(String url) {
        Log.e(logTag, "onTaskSeccess: " + url);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces any earlier callback, so only the latest caller hears later permission results.
     */
    public void setPermissionCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        permissionCallback = callback;
    }

}
