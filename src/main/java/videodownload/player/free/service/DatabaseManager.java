/*
 * Holds one shared SQLiteDatabase connection, created lazily by openDatabase and reused by every
 * later call. initializeInstance must run before getInstance, which throws IllegalStateException
 * otherwise; only the first helper passed in is kept.
 */
package videodownload.player.free.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static DBHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase = null;

    public static synchronized void initializeInstance(DBHelper helper) {
        if (null == instance) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }

    }

    public static synchronized DatabaseManager getInstance() {
        if (null == instance) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        } else {
            return instance;
        }
    }

    /**
     * An existing file is opened directly by its path, so the helper's create step runs only when
     * the file is missing. Once a connection is cached, it is returned for any dbName.
     */
    public synchronized SQLiteDatabase openDatabase(Context context, String dbName) {
        if (this.mDatabase == null) {
            if (checkDataBase(context, dbName)) {
                this.mDatabase = SQLiteDatabase.openDatabase(getDBPath(context, dbName), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (this.mDatabase != null) {
                    return this.mDatabase;
                }
            }

            this.mDatabase = mDatabaseHelper.getWritableDatabase();
        }

        return this.mDatabase;
    }

    /**
     * Has no body, so the cached connection stays open for the next openDatabase.
     */
    public synchronized void closeDatabase() {
    }

    private static boolean checkDataBase(Context context, String dbName) {
        File dbFile = new File(getDBPath(context, dbName));
        return dbFile.exists();
    }

    private static String getDBPath(Context context, String dbName) {
        return context.getDatabasePath(dbName).getPath();
    }
}
