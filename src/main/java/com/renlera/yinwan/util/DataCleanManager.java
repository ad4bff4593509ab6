/*
 * Deletes every row of one table in an existing app database, never creating the database file;
 * errors such as a missing table are logged and swallowed.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 本地数据清除
 */
public class DataCleanManager {

	/**
	 * 清空某个数据库中的一张表，如 ("yinwan.db", "t_categories")。数据库不存在时什么也不做。
	 */
	public static void deleteTableByDBName(Context context, String dbName, String tableName) {
		File dbFile = context.getDatabasePath(dbName);
		if (dbFile == null || !dbFile.exists()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			// OPEN_READWRITE without the create flag opens only an existing file; a null where
			// clause removes all rows but keeps the table itself.
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			// 表名不能作为参数绑定，这里只用调用方写死的表名
			db.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
