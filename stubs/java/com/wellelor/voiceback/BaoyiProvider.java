// Stand-in for the companion screen reader's content providers (another app, not this one's
// manifest): content://com.wellelor.voiceback.BaoyiProvider/settings (rows name, value) and
// content://com.wellelor.voiceback.wellelor_user/wellelor_user.db (column user_info_json).
// Tests register it under both authorities with Robolectric.setupContentProvider.
package com.wellelor.voiceback;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** Stores rows in an in-memory database, one table per path: settings, and the user table. */
public class BaoyiProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, user_info_json TEXT)");
        return true;
    }

    private String table(Uri uri) {
        return "settings".equals(uri.getLastPathSegment()) ? "settings" : "user";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Nothing updates or deletes the companion's rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
