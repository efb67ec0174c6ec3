/*
 * Keeps the in-memory list of download tasks, each a Downloader, and offers add, remove, start,
 * stop and query operations keyed by task id. On construction it builds a five-thread pool that
 * all tasks share and reads the current user id from preferences. It then loads that user's saved
 * tasks from the database on a background thread and adds them to the list on the main thread. New
 * tasks and recovered tasks get the same pool, wifi-only flag, completion listener and public
 * status listener. Most operations scan the list and act on the first task whose id matches.
 */
package videodownload.player.free.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import videodownload.player.free.R;
import videodownload.player.free.download.database.DownloadDbManager;
import videodownload.player.free.download.database.FileHelper;
import videodownload.player.free.entity.SQLDownLoadInfo;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.util.toast.ToastUtil;

public class DownloadManager {
    private String tag = "DownLoadMangage";
    private String userId = "download";
    /**
     * recoverData replaces this list with a new one; every other method reads or edits it in
     * place.
     */
    private ArrayList<Downloader> tasks;
    private final int maxThreads = 5;
    private ThreadPoolExecutor executor;
    private DownloadListener listener;
    /**
     * Shared by every task; it removes a task from the list when that task reports success.
     */
    private Downloader.DownloadCountListener taskListener = null;
    /**
     * The default given to tasks created later; see setWifiOnly for how existing tasks are
     * updated.
     */
    private boolean wifiOnly = false;
    private SharedPreferences prefs;
    private Context context;

    public DownloadManager(Context context) {
        this.tasks = new ArrayList<>();
        this.context = context;
        initExecutor(context);
    }

    private void initExecutor(final Context context) {
        // Core and maximum size are both 5, so the pool never has more than five threads. Work
        // beyond five running and 2000 queued is refused by the default policy, which throws
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2000));
        taskListener = new Downloader.DownloadCountListener() {
            @Override
            public void onTaskSuccess(String taskId) {
                // The size is read before the removal below, so the count sent to NetworkReceiver
                // still includes the finished task.
                int size = tasks.size();
                Log.e(tag, "onTaskSeccess: " + size);
                NetworkReceiver.updateTaskCount(context, size);
                for (int i = 0; i < size; i++) {
                    Downloader task = tasks.get(i);
                    if (task.getTaskID().equals(taskId)) {
                        tasks.remove(task);
                        break;
                    }
                }
            }
        };
        // The "UserID" entry of the "UserInfo" preferences decides whose tasks are restored; if
        // the entry is missing the id falls back to "download".
        prefs = this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        userId = prefs.getString("UserID", "download");
        // Runs last because recovered tasks are built with the executor and taskListener assigned
        // above.
        recoverData(this.context, userId);
    }

    /**
     * 从数据库恢复下载任务（在后台线程中读取）
     */
    private void recoverData(final Context context, final String userId) {
        Log.e("tag", "recoverData: ");
        // Stops any tasks in the current list before the list is replaced; during construction the
        // list is still empty.
        stopAll();
        tasks = new ArrayList<>();
        final DownloadDbManager dbManager = new DownloadDbManager(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SQLDownLoadInfo> downloadInfos;
                // A null userId reads every stored task; any other value reads only that user's
                // tasks.
                if (userId == null) {
                    downloadInfos = dbManager.getAllDownLoadInfo();
                } else {
                    downloadInfos = dbManager.getDownLoadInfoByUser(userId);
                }
                // The tasks are built and listed on the main thread, the only one that uses the list.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadInfos.size() > 0) {
                            int count = downloadInfos.size();
                            for (int i = 0; i < count; i++) {
                                SQLDownLoadInfo info = downloadInfos.get(i);
                                // Recovered tasks are only built and listed here, not started,
                                // unlike tasks from addTaskWithPath. The listener may still be
                                // null at this point; setListener later passes its listener to
                                // every listed task.
                                Downloader task = new Downloader(context, info, executor, userId, wifiOnly, false);
                                task.setDownloadCountListener(taskListener);
                                task.setListener("public", listener);

                                tasks.add(task);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 设置是否是wifi下下载
     */
    public void setWifiOnly(boolean is) {
        // Existing tasks are updated only when the flag goes from off to on. Turning it off
        // changes only the default for tasks created afterwards.
        if (!this.wifiOnly && is) {
            int count = tasks.size();
            for (int i = 0; i < count; i++) {
                tasks.get(i).setWifiOnly(true);
            }
        }
        this.wifiOnly = is;
    }

    /**
     * 添加下载任务，文件保存在默认目录
     *
     * @param taskId   任务id，为null时使用fileName
     * @param url      下载地址
     * @param referer  来源域名
     * @param fileName 文件名
     */
    public int addTask(String taskId, String url, String referer, String fileName) {
        return addTaskWithPath(taskId, url, referer, fileName, null);
    }
    /**
     *  添加下载任务
     * @return  1：添加成功，0：已经在下载列表中
     *
     */
    public int addTaskWithPath(String taskId, String url, String referer, String fileName, String filePath) {
        Log.e("tag", "addTask() called with: TaskID = [" + taskId + "], url = [" + url + "], fileName = [" + fileName + "], filepath = [" + filePath + "]");
        // With a null id, the raw fileName becomes the id before any path is stripped from it,
        // e.g. "dir/a.mp4" gives id "dir/a.mp4".
        if(taskId == null){
            taskId = fileName;
        }
        int exist = checkTaskExists(taskId, fileName, filePath);
        // Any result other than 1 shows a toast and is returned, and nothing is added; a listed
        // task with the same id gives 0.
        if (exist != 1) {
            if (exist == 0) {
                ToastUtil.show(context, context.getResources().getString(R.string.toast_already_in_tasklist));
            } else {
                ToastUtil.show(context, context.getResources().getString(R.string.toast_file_exits));
            }
            return exist;
        }
        Log.e(tag, "addTask: ");
        // Keeps only the part after the last '/', so "dir/a.mp4" becomes "a.mp4". A name with no
        // '/' stays whole, because lastIndexOf returns -1 and the substring starts at 0.
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        SQLDownLoadInfo info = new SQLDownLoadInfo();
            info.setUserID(userId);
            info.setDownloadSize(0);
            info.setFileSize(0);
            info.setTaskID(taskId);
            info.setFileName(fileName);
        info.setUrl(url);
        info.setDomain(referer);
        if (filePath == null) {
            // Without an explicit path, the file goes to FileHelper's save directory under the
            // stripped name.
            info.setFilePath(FileHelper.getSavePath() + "/" + fileName);
        } else {
            info.setFilePath(filePath);
        }
        Downloader task = new Downloader(context, info, executor, userId, wifiOnly, true);
        task.setDownloadCountListener(taskListener);
        if (wifiOnly) {
            task.setWifiOnly(true);
        } else {
            task.setWifiOnly(false);
        }
        // Unlike recovered tasks, a new task starts at once, before the public listener is
        // attached and before it joins the list.
        task.start();
        task.setListener("public", listener);

        tasks.add(task);

        // NetworkReceiver is told only after the task is in the list; 1 is returned for every task
        // that is added.
        NetworkReceiver.onTaskAdded(context);
        return 1;
    }

    /**
     * 判断指定任务是否已经存在
     *
     * @param filePath 用户可指定文件存储路径（可选），不指定的话文件存储在默认路径
     * @return 0：已在下载列表中，否则为1
     */
    private int checkTaskExists(String taskId, String fileUrl, String filePath) {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            // Returns 0 as soon as a listed task has the same id.
            if (tasks.get(i).getTaskID().equals(taskId)) {
                return 0;
            }
        }
        if (filePath == null) {
            File file = new File(FileHelper.getSavePath() + "/" + fileUrl);
            if (file.exists()) {
                return 1;

            }
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * 删除指定taskId的下载任务
     *
     * @param taskId taskid
     */
    public void removeTask(String taskId) {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Downloader task = tasks.get(i);
            // On a match, the task's delete() runs before the task leaves the list; an unknown id
            // does nothing.
            if (task.getTaskID().equals(taskId)) {
                task.delete();
                tasks.remove(task);
                break;

            }
        }
    }

    /**
     * 获取全部下载任务详情
     */
    public ArrayList<DownloadTask> getTaskInfos() {
        // Builds a new DownloadTask for each listed task from its stored info and its
        // isDownloading state; the result is empty when there are no tasks.
        ArrayList<DownloadTask> infos = new ArrayList<>();
        int count = tasks.size();
        DownloadTask downloadTask;
        for (int i = 0; i < count; i++) {
            Downloader task = tasks.get(i);
            SQLDownLoadInfo info = task.getDownloadInfo();
            downloadTask = new DownloadTask();
            downloadTask.setFileName(info.getFileName());
            downloadTask.setDownloading(task.isDownloading());
            downloadTask.setTaskID(info.getTaskID());
            downloadTask.setFileSize(info.getFileSize());
            downloadTask.setDownloadSize(info.getDownloadSize());
            downloadTask.setDomain(info.getDomain());
            infos.add(downloadTask);
        }
        return infos;
    }

    public int countActive() {
        // Counts the snapshots whose downloading flag is set, e.g. three tasks with two of them
        // downloading gives 2.
        ArrayList<DownloadTask> infos = getTaskInfos();
        int active = 0;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).isDownloading()) {
                active++;
            }
        }
        return active;
    }

    /**
     * 启动单个下载任务
     */
    public void startTask(String taskId) {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Downloader task = tasks.get(i);
            // Only the first task with the id is started; an unknown id does nothing.
            if (task.getTaskID().equals(taskId)) {
                task.start();
                break;
            }
        }
    }

    /**
     * 停止单个下载任务
     */
    public void stopTask(String taskId) {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Log.e(tag, "stopTask: ");
            Downloader task = tasks.get(i);
            if (task.getTaskID().equals(taskId)) {
                task.stop();
                break;
            }
        }
    }

    /**
     * 启动全部下载任务
     */
    public void startAll() {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Downloader task = tasks.get(i);
                // Calls start on every listed task without checking isDownloading first.
                task.start();
        }
    }

    /**
     * 停止所有下载任务
     */
    public void stopAll() {
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Downloader task = tasks.get(i);
            // Used by recoverData and by the service on teardown, as well as by other callers.
            task.stop();
        }
    }

    /**
     * 设置下载状态回调函数
     */
    public void setListener(DownloadListener listener) {
        // Stored so that tasks created later get it, and passed now to every listed task under the
        // "public" key.
        this.listener = listener;
        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Downloader task = tasks.get(i);
            task.setListener("public", listener);
        }
    }

    /**
     * 查找指定任务
     */
    private Downloader findTask(String taskId) {
        Downloader downloadTask;
        for (int i = 0; i < tasks.size(); i++) {
            downloadTask = tasks.get(i);
            // A null taskId matches nothing and gives null; calling equals on the argument also
            // handles a task whose id is null.
            if (taskId != null && taskId.equals(downloadTask.getTaskID())) {
                return downloadTask;
            }
        }
        return null;
    }

    /**
     * 获取指定taskId的下载任务详情
     *
     * @param taskId taskid
     */
    public DownloadTask getTaskInfo(String taskId) {
        Downloader task = findTask(taskId);
        // Null when no task has the id or the task has no info; otherwise a new snapshot built the
        // same way as in getTaskInfos.
        if (task == null) {
            return null;
        } else {
            SQLDownLoadInfo info = task.getDownloadInfo();
            if (info == null) {
                return null;
            } else {
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.setFileName(info.getFileName());
                downloadTask.setDownloading(task.isDownloading());
                downloadTask.setTaskID(info.getTaskID());
                downloadTask.setDownloadSize(info.getDownloadSize());
                downloadTask.setFileSize(info.getFileSize());
                downloadTask.setDomain(info.getDomain());
                return downloadTask;
            }
        }
    }

}
