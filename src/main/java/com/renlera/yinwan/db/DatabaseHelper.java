/*
 * Opens the SQLite file yw.db at schema version 2 through OrmLite and manages tables for the user,
 * topic, shop, advertisement, delivery, group and category beans. onCreate creates each table if
 * it is absent. onUpgrade first runs onCreate, then drops and recreates six of those tables, so
 * their rows are lost on upgrade. An SQL error in either path is logged and not rethrown, and the
 * calls after it are skipped.
 */
package com.renlera.yinwan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renlera.yinwan.bean.AdvertisementBean;
import com.renlera.yinwan.bean.CategorySimpleBean;
import com.renlera.yinwan.bean.DeliveryBean;
import com.renlera.yinwan.bean.GroupInf;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.UserBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private final String TAG = this.getClass().getName();
	public static final String DATABASE_NAME = "yw.db";
	/**
	 * Raising this number makes Android call onUpgrade on databases created with a lower version.
	 */
	public static final int DATABASE_VERSION = 2;

	private Context context;
	
	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
		Log.i(TAG, "-----创建表");
		try {
			// Order matters on failure: an exception stops the remaining create calls, and the
			// catch only logs it.
			TableUtils.createTableIfNotExists(connectionSource, UserBean.class);
			TableUtils.createTableIfNotExists(connectionSource, Topic.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopBean.class);
			TableUtils.createTableIfNotExists(connectionSource, AdvertisementBean.class);
			TableUtils.createTableIfNotExists(connectionSource, DeliveryBean.class);
			TableUtils.createTableIfNotExists(connectionSource, GroupInf.class);
			TableUtils.createTableIfNotExists(connectionSource, CategorySimpleBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i(TAG, "创建表失败", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Running onCreate first makes every table, including CategorySimpleBean's, exist before
		// the drops. Each drop passes true so that errors, such as a missing table, are ignored.
		onCreate(sqliteDatabase, connectionSource);
		try {
			TableUtils.dropTable(connectionSource, UserBean.class, true);
			TableUtils.dropTable(connectionSource, Topic.class, true);
			TableUtils.dropTable(connectionSource, ShopBean.class, true);
			TableUtils.dropTable(connectionSource, AdvertisementBean.class, true);
			TableUtils.dropTable(connectionSource, DeliveryBean.class, true);
			TableUtils.dropTable(connectionSource, GroupInf.class, true);
			TableUtils.createTableIfNotExists(connectionSource, UserBean.class);
			TableUtils.createTableIfNotExists(connectionSource, Topic.class);
			TableUtils.createTableIfNotExists(connectionSource, ShopBean.class);
			TableUtils.createTableIfNotExists(connectionSource, AdvertisementBean.class);
			TableUtils.createTableIfNotExists(connectionSource, DeliveryBean.class);
			TableUtils.createTableIfNotExists(connectionSource, GroupInf.class);
		} catch (SQLException e) {
			Log.i(TAG, "表更新失败", e);
		}
	}

	
}
