/*
 * Opens the tj.db SQLite file at version 1 and creates the chatMsg table the first time the file
 * is opened.
 */
package com.tj.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "tj.db";
	private static DBHelper mInstance = null;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized lazy singleton; the first context passed is kept, and later ones are ignored.
	 */
	public static synchronized DBHelper getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new DBHelper(ctx);
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns type and lenght are never written by DBManager's inserts and stay null.
		db.execSQL("CREATE TABLE  IF NOT EXISTS chatMsg( _id INTEGER PRIMARY KEY AUTOINCREMENT,memberId VARCHAR,friend VARCHAR,JidFrom VARCHAR,FromName VARCHAR,JidTo VARCHAR,type integer,lenght integer,body text,fileName VARCHAR, sendtime VARCHAR,IsRead VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
