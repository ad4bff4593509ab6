/*
 * Reads and writes the contacts table of the per-user chat database, keyed by username. Only
 * username, nick, header and img are stored; type, sortLetters and the unread count are not
 * persisted.
 */
package com.renlera.yinwan.thirdpart.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlera.yinwan.thirdpart.chat.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天联系人的本地存储
 */
public class UserDao {

	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";
	public static final String COLUMN_NAME_IMG = "img";

	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存好友列表：用这份列表替换本地的全部联系人
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				// Clearing and reinserting inside one transaction means that if any step throws,
				// endTransaction rolls back and the old list stays.
				db.delete(TABLE_NAME, null, null);
				for (User user : contactList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_NAME_ID, user.getUsername());
					values.put(COLUMN_NAME_NICK, user.getNick());
					values.put(COLUMN_NAME_HEADER, user.getHeader());
					values.put(COLUMN_NAME_IMG, user.getImg());
					// replace is used instead of insert, so a username that appears twice keeps
					// its last entry rather than failing on the primary key.
					db.replace(TABLE_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 好友列表，以用户名为键
	 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			try {
				while (cursor.moveToNext()) {
					String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
					User user = new User();
					user.setUsername(username);
					user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
					user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
					user.setImg(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMG)));
					// Users come back with only the four stored columns set; the other fields keep
					// their defaults.
					users.put(username, user);
				}
			} finally {
				// The cursor is closed even if reading a row throws.
				cursor.close();
			}
		}
		// A database that is not open gives an empty map, not null.
		return users;
	}

	/**
	 * 删除一个联系人
	 */
	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
		}
	}
}
