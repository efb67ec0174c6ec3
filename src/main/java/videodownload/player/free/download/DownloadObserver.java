/*
 * Bridges Downloader events, which can arrive on download threads, to the main thread: every
 * callback is posted to a main-looper Handler before it touches the DownloadFragment or
 * MainActivity. Start and pause events refresh the row and recount the running tasks from
 * DownLoadService's manager, and completion removes the row and tells the activity. The fragment
 * may be set after events have begun; until then only the activity hears them.
 */
package videodownload.player.free.download;

import android.os.Handler;
import android.os.Looper;

import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.entity.SQLDownLoadInfo;
import videodownload.player.free.fragments.DownloadFragment;

/**
 * The listener MainActivity gives the download manager. Task events arrive on download threads;
 * this relays them on the main thread to the Downloading tab and to the activity's badges.
 */
public class DownloadObserver implements DownloadListener {
    private MainActivity activity;
    private DownloadFragment fragment;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadObserver(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The Downloading tab whose rows follow the tasks; set by DownloadFragment.setDownloadObserver.
     */
    public void setFragment(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskStart(SQLDownLoadInfo task) {
        postStateChanged(task);
    }

    /**
     * Progress while the task runs: only the row changes.
     */
    @Override
    public void onTaskStart(final SQLDownLoadInfo task, boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment is checked inside the runnable, at delivery time, so a fragment set
                // between post and run is used.
                if (fragment != null) {
                    fragment.onTaskChanged(task);
                }
            }
        });
    }

    @Override
    public void onTaskPause(SQLDownLoadInfo task) {
        postStateChanged(task);
    }

    /**
     * A self-stop is handled like a user pause: the row shows the new state and the running count
     * is taken again.
     */
    @Override
    public void onTaskPause(SQLDownLoadInfo task, boolean flag) {
        postStateChanged(task);
    }

    /**
     * The task has left the manager's list: its row goes, and the activity recounts both badges.
     */
    @Override
    public void onTaskComplete(final SQLDownLoadInfo task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onTaskCompleted(task);
                }
                // The String task id becomes the int onDownloadCompleted takes through its
                // hashCode; the same id always gives the same number.
                activity.onDownloadCompleted(task.getTaskID().hashCode());
            }
        });
    }

    /**
     * A task started or paused: its row shows the new state and the Downloading badge counts the
     * running tasks.
     */
    private void postStateChanged(final SQLDownLoadInfo task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onTaskChanged(task);
                }
                // Looked up at delivery instead of held; when the manager is null the badge is
                // left as it was.
                DownloadManager manager = DownLoadService.getDownloadManager();
                if (manager != null) {
                    activity.onDownloadingCountChanged(manager.countActive());
                }
            }
        });
    }
}
