package com.sohu.inputmethod.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the hot words; HotDictStore makes and refills its table.
 */
public class HotDictOpenHelper extends SQLiteOpenHelper {

    /**
     * Version 1 of hotdict.db. Both callbacks are left empty because HotDictStore makes and
     * refills the table.
     */
    public HotDictOpenHelper(Context context) {
        super(context, "hotdict.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
