/*
 * Singleton SQLiteOpenHelper for the database file "browser" at version 10031. When the helper has
 * to create the database, it makes the bookmark, download and history tables and seeds the
 * bookmark table with six default sites. DatabaseManager falls back to getWritableDatabase on this
 * helper when the file is missing.
 */
package videodownload.player.free.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.Bookmark;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME1 = "bookmark";
    private static final String TABLE_NAME2 = "download";
    private static final String TABLE_NAME3 = "history";
    private static DBHelper instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The first call fixes the name and version; the context passed on later calls is ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context, "browser", null, 10031);
        }

        return instance;
    }

    /**
     * SQLiteOpenHelper calls this when the database has no version yet. IF NOT EXISTS lets it run
     * over tables that are already present.
     */
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so in a new table the six seed rows get ids 1 to 6 in list order,
        // and ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` varchar(100), `link` varchar(500), `iconResId` int(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS download(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` varchar(200), `fileName` varchar(100), `fileSize` int(50), `downloadedSize` int(50), `status` int(2))");
        db.execSQL("CREATE TABLE IF NOT EXISTS history(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` varchar(200), `name` varchar(100),`iconResId` varchar(100))");
        List<Bookmark> defaultBookmarks = new ArrayList<>();
        // The -1 id given to each Bookmark is not written: only name, link and iconResId are
        // inserted, and iconResId stores the drawable resource id as a number.
        defaultBookmarks.add(new Bookmark(-1, R.drawable.fb_nor, "Facebook", "https://m.facebook.com"));
        defaultBookmarks.add(new Bookmark(-1, R.drawable.ins_nor, "Instagram", "https://www.instagram.com"));
        defaultBookmarks.add(new Bookmark(-1, R.drawable.vimeo_nor, "vimeo", "https://vimeo.com"));
        defaultBookmarks.add(new Bookmark(-1, R.drawable.dmotion_nor, "Dailymotion", "https://www.msn.com"));
        defaultBookmarks.add(new Bookmark(-1, R.drawable.liveleak_nor, "Liveleak", "https://www.liveleak.com"));
        defaultBookmarks.add(new Bookmark(-1, R.drawable.tubidy_nor, "Tubidy", "https://tubidy.mobi/"));

        for (int i = 0; i < defaultBookmarks.size(); ++i) {
            Bookmark bookmark = defaultBookmarks.get(i);
            ContentValues values = new ContentValues();
            values.put("name", bookmark.getName());
            values.put("link", bookmark.getLink());
            values.put("iconResId", bookmark.getIconResId());
            db.insert("bookmark", null, values);
        }

    }

    private void updateUpgradeToNesVersion(SQLiteDatabase db, int newVersion) {
        try {
            db.beginTransaction();
            String backupBookMarkTableHisName = "bookmark_temp";
            String backupDownloadTableHisName = "download_temp";
            String backupHistoryTableHisName = "history_temp";

            String backupBookMarkTableHis = "ALTER TABLE bookmark RENAME TO " + backupBookMarkTableHisName;
            String backupDownloadTableHis = "ALTER TABLE download RENAME TO " + backupDownloadTableHisName;
            String backupHistoryTableHis = "ALTER TABLE history RENAME TO " + backupHistoryTableHisName;

            db.execSQL(backupBookMarkTableHis);
            db.execSQL(backupDownloadTableHis);
            db.execSQL(backupHistoryTableHis);


            String copyBookMarkTableHis = "INSERT INTO bookmark (`id`,`name`,`link`,`iconResId`) " +
                    " SELECT `id`,`name`,`link`,`iconResId` FROM " + backupBookMarkTableHisName;

            String copyDownLoadTableHis = "INSERT INTO bookmark (`id`,`url`,`fileName`,`fileSize`,`downloadedSize`,`status`) " +
                    " SELECT id`,`url`,`fileName`,`fileSize`,`downloadedSize`,`status` FROM " + backupDownloadTableHisName;

            String copyHistory = "INSERT INTO bookmark (`id`,`url`,`name`,`iconResId`) " +
                    " SELECT `id`,`name`,`link`,`iconResId` FROM " + backupHistoryTableHisName;

            db.execSQL(copyBookMarkTableHis);
            db.execSQL(copyDownLoadTableHis);
            db.execSQL(copyHistory);
            db.execSQL("DROP TABLE IF EXISTS " + backupBookMarkTableHisName);
            db.execSQL("DROP TABLE IF EXISTS " + backupDownloadTableHisName);
            db.execSQL("DROP TABLE IF EXISTS " + backupHistoryTableHisName);
            db.setTransactionSuccessful();
            db.setVersion(newVersion);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
