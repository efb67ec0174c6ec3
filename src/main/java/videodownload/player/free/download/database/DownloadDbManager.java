/*
 * Persists download progress and finished downloads in two separate SQLite databases, one reached
 * through DownloadDbHelper and one through CompleteVideoDbHelper, both helpers created in the
 * constructor. Every public method opens a writable handle from its helper, runs its query,
 * insert, update or delete, and closes that handle before returning, so no connection stays open
 * between calls. The two save methods act as upserts, updating a matching row if a lookup finds
 * one and inserting otherwise, and retry themselves on failure through a shared counter. Readers
 * copy each cursor row into SQLDownLoadInfo or VideoEntity objects.
 */
package videodownload.player.free.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import videodownload.player.free.entity.SQLDownLoadInfo;
import videodownload.player.free.entity.VideoEntity;

/**
 * 下载信息数据库管理
 */
public class DownloadDbManager {

    /**
     * These handle fields hold only the most recently opened database; each method reassigns and
     * closes them, so between calls they refer to a closed database.
     */
    private DownloadDbHelper downloadHelper;
    private SQLiteDatabase downloadDb;
    private CompleteVideoDbHelper completeHelper;
    private SQLiteDatabase completeDb;
    /**
     * Shared by saveDownLoadInfo and saveCompleteInfo to count failed attempts of the current
     * save; both methods set it back to zero when they finish.
     */
    private int retryCount = 0; //失败时最多尝试五次

    public DownloadDbManager(Context context) {
        downloadHelper = new DownloadDbHelper(context);
        completeHelper = new CompleteVideoDbHelper(context);
    }

    /**
     * Stores a download's progress keyed by the pair of user ID and task ID: a matching row is
     * updated in place, otherwise a new row is inserted, so repeated saves for one task reuse its
     * row. Errors are swallowed after at most five attempts.
     */
    public void saveDownLoadInfo(SQLDownLoadInfo info) {

        ContentValues cv = new ContentValues();
        cv.put("userID", info.getUserID());
        cv.put("taskID", info.getTaskID());
        cv.put("downLoadSize", info.getDownloadSize());
        // Only logs the current on-disk length; the stored downLoadSize comes from info, not from
        // the file.
        if (new File(info.getFileName()).exists()) {
            Log.e("tag", "saveDownLoadInfo: size=" + new File(info.getFileName()).length());
        }

        cv.put("fileName", info.getFileName());
        cv.put("filePath", info.getFilePath());
        cv.put("fileSize", info.getFileSize());
        cv.put("url", info.getUrl());
        cv.put("domain", info.getDomain());

        Cursor cursor = null;
        try {
            downloadDb = downloadHelper.getWritableDatabase();

            // This lookup only decides between update and insert; its columns are never read.
            cursor = downloadDb.rawQuery("SELECT * from downloadinfo" + " WHERE userID = ? AND taskID = ? ",
                    new String[]{info.getUserID(), info.getTaskID()});
            if (cursor.moveToNext()) {
                downloadDb.update(DownloadDbHelper.TABLE_NAME, cv,
                        "userID = ? AND taskID = ? ",
                        new String[]{info.getUserID(), info.getTaskID()});
            } else {
                downloadDb.insert(DownloadDbHelper.TABLE_NAME, null, cv); // 插入数据
            }

            cursor.close();
            downloadDb.close();
        } catch (Exception e) {
            retryCount++;
            if (retryCount < 5) {
                saveDownLoadInfo(info);
            } else {
                retryCount = 0;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (downloadDb != null) {
                downloadDb.close();
            }
        }
        // Also reached after a successful recursive retry returns, so the next save starts
        // counting from zero.
        retryCount = 0;
    }


    //保存下载完成的文件信息
    public void saveCompleteInfo(String fileName, String domain, String fileUrl, String fileSize) {

        ContentValues cv = new ContentValues();
        cv.put("fileName", fileName);
        cv.put("fileSize", fileSize);
        cv.put("url", fileUrl);
        cv.put("domain", domain);

        Cursor cursor = null;
        try {
            completeDb = completeHelper.getWritableDatabase();

            cursor = completeDb.rawQuery("SELECT * from " + CompleteVideoDbHelper.TABLE_NAME
                            + " WHERE fileName = ? ",
                    new String[]{fileName});
            if (cursor.moveToNext()) { // 查找数据库中是否存在符合条件的 Info
                completeDb.update(CompleteVideoDbHelper.TABLE_NAME, cv,
                        CompleteVideoDbHelper.FILE_NAME + " = ?",
                        new String[]{fileName});
            } else {
                completeDb.insert(CompleteVideoDbHelper.TABLE_NAME, null, cv);
            }

            cursor.close();
            completeDb.close();
        } catch (Exception e) {
            // Same recursive retry as in saveDownLoadInfo: at most five attempts, then the error
            // is dropped.
            retryCount++;
            if (retryCount < 5) {
                saveCompleteInfo(fileName, domain, fileUrl, fileSize);
            } else {
                retryCount = 0;
            }

            if (cursor != null) {
                cursor.close();
            }
            if (completeDb != null) {
                completeDb.close();
            }
        }
        retryCount = 0;
    }

    /**
     * Returns the first row whose fileName matches exactly, or null when none does; only the four
     * stored text fields are filled in.
     */
    public VideoEntity getCompleteInfo(String fileName) {

        completeDb = completeHelper.getWritableDatabase();
        Cursor cursor = completeDb.rawQuery(
                "SELECT * from " + CompleteVideoDbHelper.TABLE_NAME
                        + " WHERE fileName = ?", new String[]{fileName});

        VideoEntity info = null;

        if (cursor.moveToNext()) { // 查找数据库中是否存在符合条件的 Info
            info = new VideoEntity();

            info.setFileName(
                    cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.FILE_NAME)));
            info.setFileSize(
                    cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.FILE_SIZE)));
            info.setUrl(cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.URL)));
            info.setDomain(cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.DOMAIN)));
        }

        cursor.close();
        completeDb.close();
        return info;
    }


    /**
     * 获取全部下载 info
     */
    public ArrayList<SQLDownLoadInfo> getAllDownLoadInfo() {

        ArrayList<SQLDownLoadInfo> list = new ArrayList<>();

        downloadDb = downloadHelper.getWritableDatabase();
        // Reads every row with no filter or ORDER BY, so list order is whatever SQLite returns; an
        // empty table gives an empty list.
        Cursor cursor = downloadDb.rawQuery("SELECT * from " + DownloadDbHelper.TABLE_NAME, null);

        while (cursor.moveToNext()) {

            SQLDownLoadInfo info = new SQLDownLoadInfo();
            // Sizes sit in VARCHAR columns and are read with getLong, which converts the stored
            // text to a number.
            info.setDownloadSize(
                    cursor.getLong(cursor.getColumnIndex(DownloadDbHelper.DOWNLOAD_SIZE)));
            info.setFileName(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.FILE_NAME)));
            info.setFilePath(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.FILE_PATH)));
            info.setFileSize(cursor.getLong(cursor.getColumnIndex(DownloadDbHelper.FILE_SIZE)));
            info.setUrl(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.URL)));
            info.setDomain(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.DOMAIN)));
            info.setTaskID(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.TASK_ID)));
            info.setUserID(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.USER_ID)));

            list.add(info);
        }

        cursor.close();
        downloadDb.close();
        return list;
    }


    /**
     * 获取全部完成 info
     */
    public ArrayList<VideoEntity> getAllCompleteInfo() {

        ArrayList<VideoEntity> list = new ArrayList<>();

        completeDb = completeHelper.getWritableDatabase();
        Cursor cursor = completeDb.rawQuery(
                "SELECT * from " + CompleteVideoDbHelper.TABLE_NAME, null);

        VideoEntity info;
        while (cursor.moveToNext()) {
            info = new VideoEntity();

            info.setFileName(
                    cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.FILE_NAME)));
            info.setFileSize(
                    cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.FILE_SIZE)));
            info.setUrl(cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.URL)));
            info.setDomain(cursor.getString(cursor.getColumnIndex(CompleteVideoDbHelper.DOMAIN)));
            list.add(info);
        }
        cursor.close();
        completeDb.close();
        return list;
    }

    /**
     * Same row mapping as getAllDownLoadInfo, limited to one user; if reading throws, the stack
     * trace is printed, the rows copied so far are returned and the database is still closed.
     */
    public ArrayList<SQLDownLoadInfo> getDownLoadInfoByUser(String userID) {
        ArrayList<SQLDownLoadInfo> infos = new ArrayList<>();

        downloadDb = downloadHelper.getWritableDatabase();

        try {
            Cursor cursor = downloadDb.rawQuery(
                    "SELECT * from " + DownloadDbHelper.TABLE_NAME + " WHERE userID = ?",
                    new String[]{userID});
            while (cursor.moveToNext()) {
                SQLDownLoadInfo info = new SQLDownLoadInfo();
                info.setDownloadSize(
                        cursor.getLong(cursor.getColumnIndex(DownloadDbHelper.DOWNLOAD_SIZE)));
                info.setFileName(
                        cursor.getString(cursor.getColumnIndex(DownloadDbHelper.FILE_NAME)));
                info.setFilePath(
                        cursor.getString(cursor.getColumnIndex(DownloadDbHelper.FILE_PATH)));
                info.setFileSize(
                        cursor.getLong(cursor.getColumnIndex(DownloadDbHelper.FILE_SIZE)));
                info.setUrl(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.URL)));
                info.setDomain(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.DOMAIN)));
                info.setTaskID(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.TASK_ID)));
                info.setUserID(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.USER_ID)));
                infos.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloadDb.close();
        return infos;
    }

    /**
     * Removes the progress row for one user and task pair; a pair with no row deletes nothing and
     * raises no error.
     */
    public void deleteDownLoadInfo(String userID, String taskID) {
        downloadDb = downloadHelper.getWritableDatabase();
        downloadDb.delete(DownloadDbHelper.TABLE_NAME,
                "userID = ? AND taskID = ? ", new String[]{userID, taskID});
        downloadDb.close();
    }

    /**
     * Returns how many rows with this exact file name were removed, 0 when none matched.
     */
    public int deleteCompleteInfo(String fileName) {
        completeDb = completeHelper.getWritableDatabase();
        int delete = completeDb.delete(CompleteVideoDbHelper.TABLE_NAME,
                CompleteVideoDbHelper.FILE_NAME + " = ?", new String[]{fileName});
        completeDb.close();
        return delete;
    }
}
