/*
 * Deletes invite messages from the per-user chat database, matching rows by sender username.
 */
package com.renlera.yinwan.thirdpart.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 好友邀请、入群申请等消息的本地存储
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_Name = "groupname";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";

	private final DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 删除某人发来的所有邀请消息
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Does nothing if the database is not open.
		if (db.isOpen()) {
			// Removes every row from that sender, not just one, and binds the value as a
			// parameter.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
		}
	}
}
