/*
 * A plain value holder that DownloadManager fills for the list rows, with progress derived from
 * the downloaded and total byte counts.
 */
package videodownload.player.free.download;

/**
 * A snapshot of one task that DownloadManager builds for the list: the path of a row is the task
 * id and its web url is the page the video was found on.
 */
public class DownloadTask {
    private String fileName;
    private boolean downloading;
    private String taskID;
    private long fileSize;
    private long downloadSize;
    private String domain;

    public String getName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * The task id, which DownloadManager's startTask, stopTask and removeTask take.
     */
    public String getPath() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getWebUrl() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Downloaded share in percent, 0 while the size is unknown.
     */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        // Multiplies before dividing so integer division keeps the percent: 512 of 2048 bytes
        // gives 51200 / 2048 = 25.
        return (int) (downloadSize * 100 / fileSize);
    }
}
