/*
 * Opens one SQLite database per logged-in user, holding the contacts table and the invite-message
 * table, whose names and columns come from UserDao and InviteMessgeDao. A single shared instance
 * is created lazily. closeDB drops it, so the next getInstance reads the database name again from
 * the current login.
 */
package com.renlera.yinwan.thirdpart.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlera.yinwan.util.base.CommonApplication;

/**
 * 聊天本地数据库：每个登录用户一个库（&lt;用户名&gt;_chat.db），退出登录时 closeDB
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT, "
			+ UserDao.COLUMN_NAME_IMG + " TEXT);";

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_Name + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " TEXT);";

	private DbOpenHelper(Context context) {
		// The file name is fixed when the instance is built, so switching users needs closeDB
		// first.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Holds the application context so the singleton does not keep an Activity alive.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		CommonApplication app = CommonApplication.getInstance();
		String userName = app == null ? null : app.getUserName();
		// User "alice" opens "alice_chat.db"; with no app instance or no user name the file is
		// "chat.db".
		return (userName == null ? "" : userName + "_") + "chat.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 关闭数据库；下次 getInstance 时按当前登录用户重新打开
	 */
	public synchronized void closeDB() {
		synchronized (DbOpenHelper.class) {
			if (instance != null) {
				try {
					instance.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared even if close threw, so the next getInstance always builds a fresh
				// helper.
				instance = null;
			}
		}
	}
}
