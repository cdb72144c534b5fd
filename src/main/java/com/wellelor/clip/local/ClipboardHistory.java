/*
 * Keeps clipboard text in a SQLite table, one row per distinct text, with an auto-increment id and
 * the time it was saved. Every database call is posted to one HandlerThread, so the calls run one
 * at a time in the order they were posted. Loads and change results are posted back to the main
 * looper. release posts the closing of the database and then quits the thread safely, so work
 * queued before release still runs, and anything posted after it is dropped.
 */
package com.wellelor.clip.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.wellelor.clip.beans.LocalClipBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地剪贴板历史：SQLite 中的剪贴记录。读写在后台线程进行，结果回到主线程。
 */
public class ClipboardHistory {
    private static final String TABLE = "clips";

    private final SQLiteOpenHelper helper;
    /**
     * Started in the constructor before the worker handler is built on its looper; getLooper waits
     * until the thread is ready.
     */
    private final HandlerThread thread = new HandlerThread("ClipboardHistory");
    private final Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ClipboardHistory(Context context) {
        helper = new SQLiteOpenHelper(context, "clip_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE clips (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL, timestamp INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /** 记录一条新剪贴；相同文字的旧记录移到最前。 */
    public void addText(final String text) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Deleting first and then inserting gives a repeated text a new, larger _id, which
                // moves it to the front of the _id DESC order. For example, rows "a"(1) and "b"(2)
                // become "b"(2) and "a"(3) after "a" is added again.
                db.delete(TABLE, "text = ?", new String[]{text});
                ContentValues values = new ContentValues();
                values.put("text", text);
                // Stored with each row, but the order of loadRecords uses _id, not this time.
                values.put("timestamp", System.currentTimeMillis());
                db.insert(TABLE, null, values);
            }
        });
    }

    /** 最新的 limit 条记录，新的在前。 */
    public void loadRecords(final int limit, final ClipStoreQuery.ListCallback callback) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                final List<LocalClipBean> result = new ArrayList<>();
                Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_id", "text", "timestamp"},
                        null, null, null, null, "_id DESC", String.valueOf(limit));
                while (cursor.moveToNext()) {
                    // The column indexes follow the order of the projection above.
                    result.add(new LocalClipBean(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
                }
                cursor.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result);
                    }
                });
            }
        });
    }

    public void deleteRecords(final List<Long> ids, ClipStoreChange.ResultListener listener) {
        change(new Runnable() {
            @Override
            public void run() {
                // One delete per id, all inside the transaction opened by change; an id that is no
                // longer present deletes nothing.
                for (Long id : ids) {
                    helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
                }
            }
        }, listener);
    }

    public void clearAll(ClipStoreChange.ResultListener listener) {
        change(new Runnable() {
            @Override
            public void run() {
                helper.getWritableDatabase().delete(TABLE, null, null);
            }
        }, listener);
    }

    /** Runs a change in one transaction and tells the listener on the main thread. */
    private void change(final Runnable work, final ClipStoreChange.ResultListener listener) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // SQLiteOpenHelper returns the same open database, so the deletes inside the work
                // join this transaction.
                SQLiteDatabase db = helper.getWritableDatabase();
                boolean ok = false;
                db.beginTransaction();
                try {
                    work.run();
                    // A RuntimeException from the work skips this line, so endTransaction rolls
                    // the changes back and the listener gets onError.
                    db.setTransactionSuccessful();
                    ok = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess(new ClipOperationResult());
                        } else {
                            listener.onError(new ClipOperationResult());
                        }
                    }
                });
            }
        });
    }

    public void release() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker after any work queued before it.
                helper.close();
            }
        });
        // quitSafely first runs the messages already queued, including the close above.
        thread.quitSafely();
    }
}
