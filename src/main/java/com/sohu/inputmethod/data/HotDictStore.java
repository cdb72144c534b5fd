/*
 * Manages one SQLite table of hot-dictionary words through an open helper. open must run first,
 * since every other method except closeHelper uses the database it obtains.
 */
package com.sohu.inputmethod.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class HotDictStore {
	private HotDictOpenHelper helper;
	private Context context;
	private SQLiteDatabase database;

	public HotDictStore(Context context) {
		this.context = context;
		helper = new HotDictOpenHelper(this.context);
	}

	public void open() {
		database = helper.getWritableDatabase();
		database.setLockingEnabled(false);
	}

	public void dropTable() {
		database.execSQL("DROP TABLE IF EXISTS hotdict");
	}

	public void closeDatabase() {
		this.database.close();
	}

	public void closeHelper() {
		this.helper.close();
	}

	public void createTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS hotdict (id integer primary key autoincrement, "
				+ "text varchar(60))");
	}

	/**
	 * Inserts one row per word in list order with the word bound as a parameter; an empty list
	 * writes nothing.
	 */
	public void insertWords(ArrayList<String> words) {
		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			database.execSQL("insert into hotdict (text) values (?)",
					new Object[] { word });
		}
	}

}
