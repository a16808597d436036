/*
 * Creates the Account table in XMAccount.db at schema version 1 the first time the database is
 * opened. AccountDao reads and writes its uid, username, token and timestamp columns.
 */
package com.xm.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理 Account 表的创建。
 */
public final class AccountDbHelper extends SQLiteOpenHelper {

	private static String name = "XMAccount.db";
	private static String Table_Name = "Account";
	private String createTable = "CREATE TABLE IF NOT EXISTS " + Table_Name + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid VARCHAR(15), username VARCHAR(50), token VARCHAR(50), isHideFloat VARCHAR(5), isAutoLogin VARCHAR(5),timestamp VARCHAR(15))";

	public AccountDbHelper(Context context) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable);
	}

	/**
	 * Empty, so raising the version passed to super would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
