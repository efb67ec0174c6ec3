/*
 * Lists the download manager's tasks with live progress and shows an empty view when there are
 * none. Every refresh fetches the manager again from DownLoadService, because it is null until
 * that service has created it. The first refresh with a manager builds the adapter; later ones
 * hand the adapter a new task list. Progress and completion arrive through onTaskChanged and
 * onTaskCompleted, which match rows by task path. Start, stop and delete actions push the running
 * count to the badge listener through refreshState.
 */
package videodownload.player.free.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import videodownload.player.free.R;
import videodownload.player.free.adapter.DownloadListAdapter;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadObserver;
import videodownload.player.free.download.DownloadTask;
import videodownload.player.free.entity.SQLDownLoadInfo;

/**
 * The Downloading tab: the download manager's tasks with their progress, kept current through the
 * DownloadObserver, and an empty view while there is no task.
 * Use the {@link DownloadFragment#newInstance} factory method to create an instance of this
 * fragment.
 */
public class DownloadFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String param1Value;
    private String param2Value;

    /**
     * Shown with emptyText while the list is empty; DownloadListAdapter also shows them when it
     * deletes the last row.
     */
    public View emptyView;
    public TextView emptyText;
    /**
     * Its background is white while the list is empty and the list colour otherwise; see
     * updateEmptyState.
     */
    public View listLayout;
    /**
     * Back in MainActivity asks this tab to leave fullscreen before anything else.
     */
    public boolean isFullscreen = false;

    private View rootView;
    private ListView listView;
    private DownloadListAdapter adapter;
    /**
     * Replaced on every refreshList from DownLoadService. It is null until the service has made
     * the manager, and while it is null no adapter is created and the badge is not updated.
     */
    private DownloadManager downloadManager;
    /**
     * Given through setDownloadObserver, which also hands the observer this fragment.
     */
    private DownloadObserver downloadObserver;
    private DownloadingCountListener downloadingCountListener;
    private OnFragmentInteractionListener interactionListener;

    /**
     * Told the number of running tasks, for the Downloading badge.
     */
    public interface DownloadingCountListener {
        void onDownloadingCountChanged(int size);
    }

    /**
     * Opens a page in the browser tab (the web button of a row) or shows the bottom bar again.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Packs both values into the arguments bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static DownloadFragment newInstance(String param1, String param2) {
        DownloadFragment fragment = new DownloadFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        listView = rootView.findViewById(R.id.download_list);
        emptyView = rootView.findViewById(R.id.download_empty_view);
        emptyText = rootView.findViewById(R.id.download_empty_text);
        listLayout = rootView.findViewById(R.id.download_list_layout);
        // A retained fragment gets a new view: the adapter is set on the new list.
        adapter = null;
        // Builds a new adapter on the new list, or leaves the list empty if no manager exists yet.
        refreshList();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Optional: without this listener, openWebPage and exitFullscreen change nothing outside
        // the fragment.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    /**
     * Called when the tab is shown: the list is read again, since the manager may have come up or
     * recovered its saved tasks meanwhile.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        refreshList();
    }

    public void setDownloadingCountListener(DownloadingCountListener listener) {
        this.downloadingCountListener = listener;
    }

    public void setDownloadObserver(DownloadObserver observer) {
        // Links both ways: the fragment keeps the observer and the observer is given this
        // fragment. Passing null throws a NullPointerException here.
        this.downloadObserver = observer;
        observer.setFragment(this);
    }

    /**
     * A row's web button: the page the video was found on opens in the browser tab.
     */
    public void openWebPage(Uri uri) {
        // A null or empty address is ignored, so the browser tab is never asked to open nothing.
        if (interactionListener != null && uri != null && !TextUtils.isEmpty(uri.toString())) {
            interactionListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A task was started or paused from the list: the badge counts the running tasks again.
     */
    public void refreshState() {
        if (downloadManager != null && downloadingCountListener != null) {
            // Sends the manager's count of active tasks; if the manager or the listener is
            // missing, the badge is left as it was.
            downloadingCountListener.onDownloadingCountChanged(downloadManager.countActive());
        }
    }

    /**
     * DownloadListAdapter has removed a task: the rows are read again from the manager.
     */
    public void onTaskDeleted() {
        refreshList();
        refreshState();
    }

    /**
     * A video was added to the manager from a page.
     */
    public void addVideo() {
        refreshList();
    }

    /**
     * A task was stopped outside the list: the rows and the badge follow.
     */
    public void stopVideo() {
        refreshList();
        refreshState();
    }

    public void exitFullscreen() {
        isFullscreen = false;
        if (interactionListener != null) {
            // The command travels as a Uri so it fits the listener's single method; the activity
            // reads this fixed string, not a web address.
            interactionListener.onFragmentInteraction(Uri.parse("showbottom"));
        }
    }

    /**
     * A task's state or progress changed. The row takes the manager's current values, so a late
     * progress event cannot show a paused task as running.
     */
    public void onTaskChanged(SQLDownLoadInfo info) {
        // Before a list exists there is no row to update, so a full read is done instead; that
        // read also fetches the manager.
        if (adapter == null || downloadManager == null) {
            refreshList();
            return;
        }
        DownloadTask current = downloadManager.getTaskInfo(info.getTaskID());
        // The manager no longer holds this task, for example after it finished, so no row is
        // touched.
        if (current == null) {
            return;
        }
        ArrayList<DownloadTask> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            DownloadTask item = items.get(i);
            // Rows are matched by path, which carries the same value as the event's task id.
            if (item.getPath() != null && item.getPath().equals(info.getTaskID())) {
                // Running state comes from the manager and sizes from the event. For example, an
                // event of 40 of 100 bytes for a task the manager has paused moves the bar to 40%
                // but still shows the row paused.
                item.setDownloading(current.isDownloading());
                item.setFileSize(info.getFileSize());
                item.setDownloadSize(info.getDownloadSize());
                // Only the first matching row is updated; each task has one row.
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // Not listed yet, for example a task recovered after the list was read.
        refreshList();
    }

    /**
     * A task finished and left the manager: its row goes.
     */
    public void onTaskCompleted(SQLDownLoadInfo info) {
        if (adapter == null) {
            return;
        }
        ArrayList<DownloadTask> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            // The row is removed straight from the adapter's own list, and the search stops at the
            // first match.
            if (items.get(i).getPath() != null && items.get(i).getPath().equals(info.getTaskID())) {
                items.remove(i);
                break;
            }
        }
        // Runs even when no row matched, so the list and the empty view are redrawn either way.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Reads the tasks from the manager into the list. Before DownLoadService has made the manager
     * the list stays empty.
     */
    private void refreshList() {
        // Fetched before the view check, so onTaskChanged and refreshState use the latest manager
        // even when no view exists.
        downloadManager = DownLoadService.getDownloadManager();
        if (listView == null) {
            return;
        }
        if (downloadManager != null) {
            if (adapter == null) {
                // A new adapter reads the manager's tasks itself; later refreshes hand it a fresh
                // list from getTaskInfos.
                adapter = new DownloadListAdapter(getActivity(), downloadManager);
                adapter.setFragment(this);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(downloadManager.getTaskInfos());
                adapter.notifyDataSetChanged();
            }
        }
        // Runs even without a manager, so the empty view shows while DownLoadService has not
        // started.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (emptyView == null) {
            return;
        }
        // A missing adapter counts as empty, so the empty view also shows before the manager
        // exists.
        boolean empty = adapter == null || adapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        listLayout.setBackgroundResource(empty ? R.color.white : R.color.download_list_background);
    }
}
