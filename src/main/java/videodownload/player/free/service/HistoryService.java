/*
 * Keeps browsing history in a static list backed by the "history" table of the "browser" database.
 * The first method that needs the list fills it through loadHistories. addHistory changes only the
 * list, and saveHistory rewrites the whole table from it in one transaction, so visits made since
 * the last save are lost if the process ends first. The mutating methods synchronize on the class,
 * so list edits and saves don't interleave, while getHistories hands the live list to its
 * subscriber.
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
import java.util.List;

import videodownload.player.free.entity.History;

/**
 * Static list mirroring the history table, newest page first. It is loaded once per process;
 * visits change only the list, and saveHistory writes the list back to the table.
 */
public class HistoryService {
    /**
     * Public and shared: it is null until the first load, then stays one list object for the
     * process, with the newest entry at index 0.
     */
    public static List<History> histories;

    /**
     * Reads the table into histories on the first call; later calls keep the list in memory.
     */
    private static synchronized void loadHistories(Context context) {
        if (histories != null) {
            return;
        }
        histories = new ArrayList<>();
        // Every method initializes DatabaseManager before opening the database, so any of them may
        // be called first.
        DatabaseManager.initializeInstance(DBHelper.getInstance(context));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(context, "browser");
        // Ordered by id descending, so the row saveHistory inserted last comes first and lines up
        // with index 0 of the list.
        Cursor c = db.query("history", null, null, null, null, null, "id DESC");
        int idColumn = c.getColumnIndex("id");
        int urlColumn = c.getColumnIndex("url");
        int nameColumn = c.getColumnIndex("name");
        int iconResIdColumn = c.getColumnIndex("iconResId");
        while (c.moveToNext()) {
            // The column indexes are looked up once before the loop. The History constructor takes
            // id, iconResId, name, url in that order.
            histories.add(new History(c.getInt(idColumn), c.getString(iconResIdColumn), c.getString(nameColumn), c.getString(urlColumn)));
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Emits the same list object that addHistory and removeAllHistory change. No onComplete
     * follows.
     */
    public static Observable<List<History>> getHistories(final Context context) {
        return Observable.create(new ObservableOnSubscribe<List<History>>() {
            public void subscribe(ObservableEmitter<List<History>> emitter) throws Exception {
                // subscribeOn moves this to an io thread, so the first database read never blocks
                // the subscribing thread.
                loadHistories(context);
                emitter.onNext(histories);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Records a visited page at the top of the list. An entry with the same url (History.equals)
     * is replaced, so each url is listed once. Written to the table only by saveHistory.
     */
    public static synchronized void addHistory(Context context, History history) {
        loadHistories(context);
        // remove goes through History.equals. When no entry matches it does nothing and the visit
        // is simply prepended, and a repeated url moves to the top.
        histories.remove(history);
        histories.add(0, history);
    }

    /**
     * Replaces the table's rows with the list, oldest first so that ids keep the visit order.
     * Nothing is written when the list was never loaded, since then nothing changed.
     */
    public static synchronized void saveHistory(Context context) {
        if (histories == null) {
            return;
        }
        DatabaseManager.initializeInstance(DBHelper.getInstance(context));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(context, "browser");
        db.beginTransaction();
        try {
            // The delete and the reinserts share one transaction, so a failure partway through
            // rolls back and the old rows stay.
            db.delete("history", null, null);
            // For a list [c, b, a] with c newest, a is inserted first and gets the lowest new id,
            // and c gets the highest. The next load's id DESC order then yields c, b, a again.
            for (int i = histories.size() - 1; i >= 0; i--) {
                History history = histories.get(i);
                ContentValues values = new ContentValues();
                values.put("url", history.getUrl());
                values.put("name", history.getName());
                values.put("iconResId", history.getIconResId());
                // The id the database assigns is written back, so list entries match their new
                // rows.
                history.setId((int) db.insert("history", null, values));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Empties the list (the same object the history page shows) and the table.
     */
    public static synchronized void removeAllHistory(Context context) {
        // When the list was never loaded there is nothing in memory to clear; the table is still
        // emptied, so a later load reads no rows.
        if (histories != null) {
            histories.clear();
        }
        DatabaseManager.initializeInstance(DBHelper.getInstance(context));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(context, "browser");
        db.delete("history", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }
}
