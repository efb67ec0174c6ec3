/*
 * Opens the SQLite database named "completevideo" and creates its single completeinfo table, one
 * row per finished download holding URL, page domain, file name and file size as text;
 * DownloadDbManager reads and writes it through the public column-name constants.
 */
package videodownload.player.free.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CompleteVideoDbHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it calls onUpgrade, which changes nothing, so a new
     * column would reach only databases built afresh by onCreate.
     */
    private final static int DB_VERSION = 10031;

    private static final String TABLE_CREATE_DOWNLOAD =
            "CREATE TABLE IF NOT EXISTS completeinfo (id INTEGER PRIMARY KEY  AUTOINCREMENT  "
                    + "NOT NULL , url VARCHAR, domain VARCHAR, fileName VARCHAR, fileSize VARCHAR"
                    + " )";

    public static final String TABLE_NAME = "completeinfo";

    public static final String FILE_NAME = "fileName";

    public static final String FILE_SIZE = "fileSize";

    public static final String URL = "url";

    public static final String DOMAIN = "domain";

    /**
     * Used by DownloadDbManager; cursorFactory is never assigned anything but null, so the
     * framework's default cursor is used.
     */
    CompleteVideoDbHelper(Context context) {
        this(context, "completevideo", cursorFactory, DB_VERSION);
    }

    public CompleteVideoDbHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    //数据库第一次被创建时onCreate会被调用
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE_DOWNLOAD);
    }

    @Override
    //数据库更新，用此方法
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    //每次打开数据时候，首先被执行
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    private static SQLiteDatabase.CursorFactory cursorFactory = null;
}
