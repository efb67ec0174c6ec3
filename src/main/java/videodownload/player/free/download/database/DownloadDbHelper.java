/*
 * Opens the SQLite database named "filedownloader" and creates the downloadinfo table that tracks
 * downloads in progress, one row per user ID and task ID pair with the remote URL, page domain,
 * local file path and name, total size and bytes downloaded so far. Every column except the
 * autoincrement id is declared VARCHAR, so sizes are kept as text. DownloadDbManager builds its
 * queries from the public column-name constants declared here.
 */
package videodownload.player.free.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this calls onUpgrade, which does nothing, so an existing table keeps its old
     * columns; only a fresh database runs onCreate.
     */
    private final static int DB_VERSION = 10031;

    //创建下载信息表
    private static final String TABLE_CREATE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS downloadinfo ("
            + "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , userID VARCHAR, taskID VARCHAR, url VARCHAR,"
            + " domain VARCHAR, filePath VARCHAR, fileName VARCHAR, fileSize VARCHAR, downLoadSize VARCHAR"
            + " )";

    public static final String TABLE_NAME = "downloadinfo"; // 表名

    public static final String USER_ID = "userID";// 任务所属 UserID

    public static final String TASK_ID = "taskID"; // 任务 taskID

    public static final String FILE_NAME = "fileName";// 文件名

    public static final String FILE_PATH = "filePath"; // 文件路径

    public static final String FILE_SIZE = "fileSize"; // 文件大小

    public static final String DOWNLOAD_SIZE = "downLoadSize"; // 已下载的 size

    public static final String URL = "url"; // 下载地址

    public static final String DOMAIN = "domain"; // 下载时所在页面的域

    /**
     * The static cursorFactory is only ever null, so SQLiteOpenHelper uses its default cursor
     * factory.
     */
    public DownloadDbHelper(Context context) {
        this(context, "filedownloader", cursorFactory, DB_VERSION);
    }

    public DownloadDbHelper(Context context, String name,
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
