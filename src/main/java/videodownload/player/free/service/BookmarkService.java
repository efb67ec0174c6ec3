/*
 * Reads and writes rows of the bookmark table in the "browser" database and keeps a static
 * in-memory copy of them in bookmarks. Each method returns an Observable whose work runs on the io
 * scheduler when subscribed and emits one value without a completion signal. getBookmarks emits
 * the list; the other calls emit an empty string on success or an error text. The list is filled
 * once by getBookmarks; after that only addBookmark and removeBookmark change it, and
 * updateBookmark writes only the table. Every call initialises DatabaseManager with DBHelper
 * first, since DatabaseManager.getInstance throws otherwise.
 */
package videodownload.player.free.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import videodownload.player.free.R;
import videodownload.player.free.entity.Bookmark;

public class BookmarkService {
    /**
     * null until the first getBookmarks subscribe; later subscribes emit this same list object
     * without rereading the table.
     */
    public static ArrayList<Bookmark> bookmarks;

    public static Observable<ArrayList<Bookmark>> getBookmarks(final Context context) {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Bookmark>>() {
            public void subscribe(ObservableEmitter<ArrayList<Bookmark>> emitter) throws Exception {
                if (BookmarkService.bookmarks == null) {
                    BookmarkService.bookmarks = new ArrayList<>();
                    DatabaseManager.initializeInstance(DBHelper.getInstance(context));
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(context, "browser");
                    // All columns of every row are read; the column indexes are looked up once,
                    // before the loop.
                    Cursor c = db.query("bookmark", null, null, null, null, null, null);
                    int idColumn = c.getColumnIndex("id");
                    int nameColumn = c.getColumnIndex("name");
                    int linkColumn = c.getColumnIndex("link");
                    int iconResIdColumn = c.getColumnIndex("iconResId");

                    while (c.moveToNext()) {
                        Bookmark bookmark = new Bookmark(c.getInt(idColumn), c.getInt(iconResIdColumn), c.getString(nameColumn), c.getString(linkColumn));
                        BookmarkService.bookmarks.add(bookmark);
                    }
                    c.close();
                    DatabaseManager.getInstance().closeDatabase();
                }

                emitter.onNext(BookmarkService.bookmarks);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<String> addBookmark(final Context context, final Bookmark bookmark) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The table is read first, so the list holds the stored bookmarks too.
                if (BookmarkService.bookmarks == null) {
                    // blockingFirst waits on this thread for the single emission, so the list is
                    // loaded before hasBookMark iterates it.
                    getBookmarks(context).blockingFirst();
                }

                // A bookmark whose link is already stored is not inserted again, and the caller
                // still receives an empty string, the same as on success.
                if (BookmarkService.hasBookMark(bookmark.getLink())) {
                    emitter.onNext("");
                } else {
                    DatabaseManager.initializeInstance(DBHelper.getInstance(context));
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(context, "browser");
                    ContentValues values = new ContentValues();
                    values.put("name", bookmark.getName());
                    values.put("link", bookmark.getLink());
                    values.put("iconResId", bookmark.getIconResId());
                    db.insert("bookmark", null, values);
                    int insertId = 0;
                    // last_insert_rowid gives the rowid of the latest insert on this connection.
                    // insertId stays 0 if the query returns no row, and that case is reported with
                    // the error text.
                    Cursor c = db.rawQuery("select last_insert_rowid() from bookmark", null);
                    if (c.moveToFirst()) {
                        insertId = c.getInt(0);
                    }

                    c.close();
                    DatabaseManager.getInstance().closeDatabase();
                    if (insertId == 0) {
                        emitter.onNext(context.getResources().getString(R.string.addbookmark_err));
                    } else {
                        // The new row's id is copied onto the bookmark before it joins the cached
                        // list, so removeBookmark can later delete it by id.
                        bookmark.setId(insertId);
                        BookmarkService.bookmarks.add(bookmark);
                        emitter.onNext("");
                    }
                }

            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Exact, case-sensitive link comparison over the cached list. The list must already be loaded,
     * which addBookmark ensures.
     */
    public static boolean hasBookMark(String url) {
        for (Bookmark book : BookmarkService.bookmarks) {
            if (book.getLink().equals(url)) {
                return true;
            }
        }
        return false;
    }

    public static Observable<String> removeBookmark(final Context context, final Bookmark bookmark) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                DatabaseManager.initializeInstance(DBHelper.getInstance(context));
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(context, "browser");
                // The row is deleted by the bookmark's id; the cached list, if loaded, drops the
                // same object afterwards.
                db.delete("bookmark", "id=?", new String[]{String.valueOf(bookmark.getId())});
                if (BookmarkService.bookmarks != null) {
                    BookmarkService.bookmarks.remove(bookmark);
                }

                DatabaseManager.getInstance().closeDatabase();
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<String> updateBookmark(final Context context, final String oldname, final Bookmark bookmark) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                DatabaseManager.initializeInstance(DBHelper.getInstance(context));
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(context, "browser");
                ContentValues values = new ContentValues();
                values.put("name", bookmark.getName());
                values.put("link", bookmark.getLink());
                values.put("iconResId", bookmark.getIconResId());
                // Rows are matched by the old name, so every row with that name gets the new
                // values; the cached list is not updated here.
                db.update("bookmark", values, "name = ?", new String[]{oldname});
                DatabaseManager.getInstance().closeDatabase();
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io());
    }
}
