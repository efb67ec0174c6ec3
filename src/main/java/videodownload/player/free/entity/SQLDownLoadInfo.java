/*
 * Mutable record passed between the download store and the screens. It has no constructor
 * arguments: every field is filled through its setter, so any field left unset stays null or 0.
 * DownloadFragment finds a task's row by comparing taskID with the task's path, and copies
 * fileSize and downloadSize into that row to show progress.
 */
package videodownload.player.free.entity;

/**
 * One row of the downloadinfo table: a download task as DownloadDbManager stores it. Sizes are in
 * bytes; fileSize stays 0 until the server has told the length.
 */
public class SQLDownLoadInfo {
    private String userID;
    /**
     * Compared with DownloadTask.getPath() in DownloadFragment, so it must carry the task's path
     * for progress events to reach the right row.
     */
    private String taskID;
    private String url;
    private String domain;
    private String filePath;
    private String fileName;
    private long fileSize;
    /**
     * Bytes received so far. With fileSize it gives the progress shown; for example, 25 of 100
     * bytes is a quarter done.
     */
    private long downloadSize;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The page the video was found on.
     */
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
