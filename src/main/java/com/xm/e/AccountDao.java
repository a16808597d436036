/*
 * Stores saved login accounts in the Account table of a SQLite database and reads the most recent
 * ones back. getInstance opens the database once and keeps it in a static field that every method,
 * static or not, uses, so it must run before any other call. saveUser inserts or updates a row
 * keyed by uid and encrypts the token with CryptoUtil. loadRecentUsers and findByUsername decrypt
 * it again with the same key string. Each public method wraps its work in a transaction that
 * commits only when setTransactionSuccessful was reached before endTransaction.
 */
package com.xm.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xm.codec.CryptoUtil;
import com.xm.f.UserInfo;

import java.util.ArrayList;

public final class AccountDao {

	private static AccountDao sInstance;
	private static SQLiteDatabase db;
	private static String Table_Name = "Account";
	private static String USERNAME = "username";
	private static String UID = "uid";
	private static String TOKEN = "token";
	private static String TIMESTAMP = "timestamp";
	private static String ORDERBY_TIMESTAMP = TIMESTAMP + " DESC";
	/**
	 * loadRecentUsers keeps only cursor positions below this value, so with 2 only the two newest
	 * rows by timestamp survive each load.
	 */
	private static int RECORD_SIZE = 2;//设置最大历史记录
	
	private AccountDao() {
	}
	
	/**
	 * The first call builds the helper from its context and opens a writable database. Later calls
	 * return the same instance and ignore their context.
	 */
	public static AccountDao getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AccountDao();
			AccountDbHelper helper = new AccountDbHelper(context);
			db = helper.getWritableDatabase();
		}
		
		return sInstance;
	}
	
	/**
	 * 保存用户名和密码
	 */
	public final void saveUser(UserInfo u) {
		// If the lookup by uid finds a row, that row is updated.
		db.beginTransaction();

		// The uid lookup runs inside the open transaction and returns the token as stored, not
		// decrypted. Only whether a row exists matters here.
		UserInfo save = findByUid(u.uid);
		if (save == null) {
			// 新增
			try {
				ContentValues values = new ContentValues();
				
				// 设置password
				// 密码加密
				String token = CryptoUtil.encrypt(u.token, "xm___pwd");
				
				values.put(USERNAME, u.username);
				values.put(TOKEN, token);
				// Stored as whole seconds, and loadRecentUsers orders by this column to decide
				// which rows to keep.
				values.put(TIMESTAMP, System.currentTimeMillis() / 1000);
				values.put(UID, u.uid);
				db.insert(Table_Name, "", values);

				// Reached only if nothing above threw; otherwise the endTransaction at the end
				// rolls the insert back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// 修改
			try {
				ContentValues values = new ContentValues();
				
				// 设置password
				// 密码加密
				String token = CryptoUtil.encrypt(u.token, "xm___pwd");
				
				values.put(TOKEN, token);
				values.put(TIMESTAMP, System.currentTimeMillis() / 1000);
				String whereClause = UID + "=?";
				String[] whereArgs = { u.uid };
				// Only the token and timestamp change, so the stored username stays as first
				// saved.
				db.update(Table_Name, values, whereClause, whereArgs);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs after both branches because every exception inside them is caught.
		db.endTransaction();
	}
	
	public final ArrayList<UserInfo> loadRecentUsers() {
		db.beginTransaction();

		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		
		try {
			// Fetches all rows, newest timestamp first, so a row's cursor position equals its
			// recency rank.
			Cursor cursor = db.query(Table_Name, null, null, null, null, null, ORDERBY_TIMESTAMP);
			// Marked successful before the loop, so the deletions made while iterating are
			// committed by endTransaction in the finally block.
			db.setTransactionSuccessful();
			while (cursor.moveToNext()) {
				// 超出记录上限的旧记录直接删除
				if(cursor.getPosition() >= RECORD_SIZE){
					
					// With timestamps 300, 200 and 100, the rows at positions 0 and 1 are returned
					// and the row at position 2 is deleted. Deletion matches by username, so every
					// row with that name goes.
					String username = cursor.getString(cursor.getColumnIndex(USERNAME));
					try {
						
						String whereClause = USERNAME + "=?";
						String[] whereArgs = { username };
						db.delete(Table_Name, whereClause, whereArgs);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					UserInfo ui = new UserInfo();
					ui.username = cursor.getString(cursor.getColumnIndex(USERNAME));
					
					// 解密
					String token = cursor.getString(cursor.getColumnIndex(TOKEN));
					token = CryptoUtil.decrypt(token, "xm___pwd");
					ui.token = token;
					ui.uid = cursor.getString(cursor.getColumnIndex(UID));
					
					users.add(ui);
				}
			}
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query or decryption returns null rather than a partial list, so callers
			// must check for it.
			return null;
		} finally {
			db.endTransaction();
		}
		
		return users;
	}

	/**
	 * Returns the first row with this uid, or null when none matches or the query throws. It opens
	 * no transaction of its own and leaves the token encrypted.
	 */
	private static UserInfo findByUid(String uid) {
		UserInfo u = null;
		try {
			// 动态创建查询条件
			String whereClause = UID + "=?";
			String[] whereArgs = { uid };
			Cursor cursor = db.query(Table_Name, null, whereClause, whereArgs, null, null, null);
			if (cursor.moveToNext()) {
				u = new UserInfo();
				u.username = cursor.getString(cursor.getColumnIndex(USERNAME));
				u.token = cursor.getString(cursor.getColumnIndex(TOKEN));
				u.uid = cursor.getString(cursor.getColumnIndex(UID));
			} 
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return u;
	}
	
	/**
	 * 根据用户名查询用户
	 */
	public static UserInfo findByUsername(String username) {
		// Returns the first row with this username, with its token decrypted, or null when no row
		// matches or any step throws.
		UserInfo u;
		// Requires a prior getInstance call, which is the only place db is set.
		db.beginTransaction();

		try {
			
			// 动态创建查询条件
			String whereClause = USERNAME + "=?";
			String[] whereArgs = { username };
			Cursor cursor = db.query(Table_Name, null, whereClause, whereArgs, null, null, null);
			if (cursor.moveToNext()) {
				u = new UserInfo();
				u.username = cursor.getString(cursor.getColumnIndex(USERNAME));
				
				// 解密
				String token = cursor.getString(cursor.getColumnIndex(TOKEN));
				token = CryptoUtil.decrypt(token, "xm___pwd");
				u.token = token;
				u.uid = cursor.getString(cursor.getColumnIndex(UID));
				
				db.setTransactionSuccessful();
			} else {
				db.setTransactionSuccessful();
				u = null;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.endTransaction();
		}
		
		return u;
	}
	
	/**
	 * 删除该名称的用户
	 */
	public static void deleteByUsername(String username) {
		// Removes every row with this username. A name with no row deletes nothing and still
		// commits.
		db.beginTransaction();

		try {
			// 动态创建查询条件
			String whereClause = USERNAME + "=?";
			String[] whereArgs = { username };
			db.delete(Table_Name, whereClause, whereArgs);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
