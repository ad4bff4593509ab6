/*
 * Stores a shop browsing history, service and product lists, search keywords, cities and hot
 * categories in one SQLite database, with a table for each. The constructor only builds the
 * helper; open() must run before any other method, because every query and insert goes through the
 * shared db field, which stays null until then, and close() releases both the database and the
 * helper. The two history lists keep about ten entries: the oldest row (lowest _id) is deleted
 * once ten exist, and a repeated entry is deleted and inserted again so that it becomes the
 * newest. Reads of history, cities and hot categories walk the cursor from the last row backwards,
 * so the newest rows come first.
 */
package com.renlera.yinwan.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.renlera.yinwan.bean.CategorieBean;
import com.renlera.yinwan.bean.CityBean;
import com.renlera.yinwan.bean.ShopBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能说明: sqlite 数据库适配器</b>
 */
public class DataBaseAdapter {
	/**
	 * Every table uses this as an autoincrement primary key, so ordering by it gives insertion
	 * order: the lowest _id is the oldest row and the highest is the newest.
	 */
	public static final String RECORD_ID = BaseColumns._ID;
	private static final String DATABASE_NAME = "yinwan.db";
	/**
	 * A higher value than the one stored on the device makes the helper call onUpgrade, which only
	 * reruns the create-if-not-exists statements.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Despite its name, this table holds the browsed-shop records defined by
	 * CREATE_SQL_HISTORY_SHOP and written by bantchCategories.
	 */
	public static final String TABLE_NAME_CATEGORIES = "t_categories";

	public static final String TABLE_SERVICE="t_service";
	public static final String TABLE_PRODUCT="t_product";
	public static final String TABLE_NAME_HISTORY_KEYWORDS = "t_history_keyword";
	/**
	 * This table holds city id and name pairs written by insertCityVersion and read back by
	 * findAllChildCity.
	 */
	public static final String TABLE_CITY = "t_openversion";
	public static final String TABLE_HOT_CATEGORY = "t_hot_category";
	
	/**
	 * Stays null until open() is called; any query made before that throws NullPointerException.
	 */
	private SQLiteDatabase db;
	private ReaderDbOpenHelper dbOpenHelper;

	public DataBaseAdapter(Context context) {
		// ReaderDbOpenHelper passes DATABASE_NAME and DATABASE_VERSION to its superclass directly,
		// so the name and version given here are not what it uses.
		dbOpenHelper = new ReaderDbOpenHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * <b>功能说明:打开数据库连接</b>
	 * 
	 */
	public void open() {
		// The first call creates the file and runs onCreate; later calls run onUpgrade when the
		// stored version is lower than DATABASE_VERSION.
		db = dbOpenHelper.getWritableDatabase();
	}

	/**
	 * <b>功能说明:关闭数据库连接</b>
	 * 
	 */
	public void close() {
		// Both null checks let close() run even when open() was never called.
		if (null != db) {
			db.close();
		}
		if (null != dbOpenHelper) {
			dbOpenHelper.close();
		}
	}

/**********
 * 
 * 					商家浏览历史
 * 
 * *********/
	public static final String CREATE_SQL_HISTORY_SHOP = " create table if not exists "
			+ TABLE_NAME_CATEGORIES
			+ " (_id integer primary key autoincrement,"
			+ "id text, "
			+ "name text, "
			+ "img text, "
			+ "score text, "
			+ "startTime text, "
			+ "endTime text, "
			+ "sendPrice text, "
			+ "issend text, "+ "distance text );";

	/**
	 * Column names of the browsed-shop table; ISSEND holds a comma-joined string of four flags,
	 * not a single value.
	 */
	public interface CategoriesColumns {
		public static final String ID = "id";
		public static final String IMG = "img";
		public static final String NAME = "name";
		public static final String SCORE = "score";
		public static final String STARTTIME = "startTime";
		public static final String ENDTIME = "endTime";
		public static final String SENDPRICE = "sendPrice";
		public static final String ISSEND = "issend";
		public static final String DISTANCE = "distance";
	}

	/**
	 * The order of this array fixes the cursor indexes the methods read by position: 0 is _id, 1
	 * the shop id, 2 img, 3 name, and so on up to 9 for distance.
	 */
	public static final String[] PROJECTION_CATEGORIES = new String[] {
			RECORD_ID, CategoriesColumns.ID, CategoriesColumns.IMG,
			CategoriesColumns.NAME, CategoriesColumns.SCORE,
			CategoriesColumns.STARTTIME, CategoriesColumns.ENDTIME,
			CategoriesColumns.SENDPRICE, CategoriesColumns.ISSEND,
			CategoriesColumns.DISTANCE };

	
	/**
	 * 功能说明: 保存浏览过的商家，已存在的先删除，超过10条时删除最早的一条
	 * 
	 * @param shopBean
	 */
	public synchronized void bantchCategories(ShopBean shopBean) {
		// The row count is taken once, before any delete. With ten rows (ids 1 to 10), row 1 is
		// deleted and the insert below brings the table back to ten rows. If the shop is already
		// among those ten, both the oldest row and the duplicate are deleted, and nine remain
		// after the reinsert.
		Cursor cc =db.query(TABLE_NAME_CATEGORIES, PROJECTION_CATEGORIES,
				null, null, null, null, RECORD_ID);
		int count=cc.getCount();
		if(count>9){
			cc.moveToFirst();
			String rowId = cc.getString(0);
			db.delete(TABLE_NAME_CATEGORIES, RECORD_ID + "=?",
					new String[] { rowId });
			
		}
		// The returned list is a new list and is never null, so this check always passes; an empty
		// list means the shop is not stored yet.
		ArrayList<String> list =findCategories(shopBean);
		if (null != list) {
			if (list.size() <= 0) {
				SQLiteDatabase db = this.db;
				try {
					db.beginTransaction();

					String sql = "insert into "
							+ TABLE_NAME_CATEGORIES
							+ " (id," + CategoriesColumns.IMG + ","
							+ CategoriesColumns.NAME + ","
							+ CategoriesColumns.SCORE + ","
							+ CategoriesColumns.STARTTIME + ","
							+ CategoriesColumns.ENDTIME + ","
							+ CategoriesColumns.SENDPRICE + ","
							+ CategoriesColumns.ISSEND + ","
							+ CategoriesColumns.DISTANCE + ") values(?,?,?,?,?,?,?,?,?)";

					// The issend column receives getVip, getPromotion, getGroupon and getDeliver
					// joined by commas; for example, values 1, 0, 0 and 1 are stored as "1,0,0,1".
					// The id is turned into text so that it matches the string comparison in
					// findCategories.
					db.execSQL(
							sql,
							new Object[] { shopBean.getId() + "",
									shopBean.getImg(), shopBean.getName(),
									 shopBean.getScore(),
									shopBean.getStartTime(),
									shopBean.getEndTime(),
									shopBean.getSendPrice(),
									shopBean.getVip() + ","
											+ shopBean.getPromotion() + ","
											+ shopBean.getGroupon() + ","
											+ shopBean.getDeliver(),
									shopBean.getDistance() });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction(); // 处理完成
				}
			} else {
				// The lowest matching row is deleted and the shop is inserted again, so it gets
				// the highest _id and is read back first as the most recent entry.
				this.db.delete(TABLE_NAME_CATEGORIES, RECORD_ID + "=?",
						new String[] { list.get(0) });

				SQLiteDatabase db = this.db;
				try {
					db.beginTransaction();

					String sql = "insert into "
							+ TABLE_NAME_CATEGORIES
							+ " (id," + CategoriesColumns.IMG + ","
							+ CategoriesColumns.NAME + ","
							+ CategoriesColumns.SCORE + ","
							+ CategoriesColumns.STARTTIME + ","
							+ CategoriesColumns.ENDTIME + ","
							+ CategoriesColumns.SENDPRICE + ","
							+ CategoriesColumns.ISSEND + ","
							+ CategoriesColumns.DISTANCE + ") values(?,?,?,?,?,?,?,?,?)";

					db.execSQL(
							sql,
							new Object[] { shopBean.getId() + "",
									shopBean.getImg(), shopBean.getName(),
									 shopBean.getScore(),
									shopBean.getStartTime(),
									shopBean.getEndTime(),
									shopBean.getSendPrice(),
									shopBean.getVip() + ","
											+ shopBean.getPromotion() + ","
											+ shopBean.getGroupon() + ","
											+ shopBean.getDeliver(),
									shopBean.getDistance() });
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction(); // 处理完成
				}
			}
		}
		cc.close();
	}

	/**
	 * 功能说明: 按商家 id 查找记录的行号
	 * @param shopBean
	 * @return
	 */
	public ArrayList<String> findCategories(ShopBean shopBean) {
		// All rows are scanned in Java rather than with a where clause; column 1 is compared to
		// the shop id as text, and the matching _id values are collected in ascending order.
		Cursor c = db.query(TABLE_NAME_CATEGORIES, PROJECTION_CATEGORIES,
				null, null, null, null, RECORD_ID);
		ArrayList<String> rowIds = new ArrayList<String>();
		while (c.moveToNext()) {
			if ((shopBean.getId()+"").equals(c.getString(1))) {
				rowIds.add(c.getString(0));
			}
		}
		c.close();
		return rowIds;
	}

	/**
	 * 功能说明: 查找所有信息
	 * 
	 * @return
	 */
	public List<ShopBean> findAllChildCategories() {
		ArrayList<ShopBean> listshop = new ArrayList<ShopBean>();
		Cursor cur = db.query(TABLE_NAME_CATEGORIES, PROJECTION_CATEGORIES,
				null, null, null, null, RECORD_ID);
		// Walks from the newest row to the oldest and stops after ten rows. On an empty cursor,
		// isBeforeFirst is true at once, so the result is an empty list.
		for (cur.moveToLast(); !cur.isBeforeFirst(); cur.moveToPrevious()) {
			if(listshop.size()==10){
				break;
			}
			ShopBean cat = new ShopBean();
			// The stored id text is parsed back to an int; text that is not a decimal integer
			// throws NumberFormatException.
			cat.setId(Integer.parseInt(cur.getString(1)));
			cat.setImg(cur.getString(2));
			cat.setName(cur.getString(3));
			cat.setScore(cur.getString(4));
			cat.setStartTime(cur.getString(5));
			cat.setEndTime(cur.getString(6));
			cat.setSendPrice(cur.getString(7));
			// Column 8 holds the whole comma-joined flag string written by bantchCategories, and
			// all of it goes into setDeliver.
			cat.setDeliver(cur.getString(8));
			cat.setDistance(cur.getString(9));
			listshop.add(cat);
		}
		cur.close();

		return listshop;
	}

	
	public static final String CREATE_SQL_SERVICE = " create table if not exists "
			+ TABLE_SERVICE
			+ " (_id integer primary key autoincrement,"
			+ "serviceid text, "
			+ "servicename text );";
	public interface  ServiceColumns{
		 public static final String SERVICEID="serviceid";
		 public static final String SERVICENAME="servicename";
	}
	public static final String[] SERVICE_CATEGORIES = new String[] { RECORD_ID,ServiceColumns.SERVICEID,ServiceColumns.SERVICENAME};
	/**
	 * 功能说明: 插入到服务相关的表单中
	 * @param bean
	 */
	public void insertService(CategorieBean bean ){
		// There is no duplicate check, so calling this twice with the same bean stores two rows;
		// clearServiceTab is what empties the table.
		Cursor cc =db.query(TABLE_SERVICE, SERVICE_CATEGORIES,
				null, null, null, null, RECORD_ID);
		SQLiteDatabase db = this.db;
		try {
			db.beginTransaction();

			String sql="insert into "+ TABLE_SERVICE+" (serviceid,servicename) values(?,?)";

			db.execSQL(sql,
					new Object[] {bean.getId(),bean.getName()});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction(); // 处理完成
		}
		cc.close();
	}
	
	/**
	 * 功能说明: 查找所有服务信息
	 * 
	 * @return
	 */
	public List<CategorieBean> findAllService() {
		ArrayList<CategorieBean> serviceList = new ArrayList<CategorieBean>();
		Cursor cur = db.query(TABLE_SERVICE, SERVICE_CATEGORIES,
				null, null, null, null, RECORD_ID);
		// Unlike the history reads, this returns every row oldest first, with no cap.
		while (cur.moveToNext()) {
			CategorieBean cat = new CategorieBean();
			cat.setId(cur.getString(1));
			cat.setName(cur.getString(2));
			serviceList.add(cat);
		}
		cur.close();

		return serviceList;
	}
	
	public static final String CREATE_SQL_PRODUCT = " create table if not exists "
			+ TABLE_PRODUCT
			+ " (_id integer primary key autoincrement,"
			+ "productid text, "
			+ "productname text );";
	public interface  ProductColumns{
		 public static final String PRODUCTID="productid";
		 public static final String PRODUCTNAME="productname";
	}
	public static final String[] PRODUCT_CATEGORIES = new String[] { RECORD_ID,ProductColumns.PRODUCTID,ProductColumns.PRODUCTNAME};

	/**
	 * 功能说明: 插入到品牌相关的表单中
	 * @param bean
	 */
	public void insertProduct(CategorieBean bean ){
		// Same as insertService but for the product table: one row per call, duplicates allowed.
		Cursor cc =db.query(TABLE_PRODUCT, PRODUCT_CATEGORIES,
				null, null, null, null, RECORD_ID);
		SQLiteDatabase db = this.db;
		try {
			db.beginTransaction();

			String sql="insert into "+ TABLE_PRODUCT+" (productid,productname) values(?,?)";

			db.execSQL(sql,
					new Object[] {bean.getId(),bean.getName()});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction(); // 处理完成
		}
		cc.close();
	}
	
	/**
	 * 功能说明: 查找所有品牌信息
	 * 
	 * @return
	 */
	public List<CategorieBean> findAllProduct() {
		ArrayList<CategorieBean> productList = new ArrayList<CategorieBean>();
		Cursor cur = db.query(TABLE_PRODUCT, PRODUCT_CATEGORIES,
				null, null, null, null, RECORD_ID);
		while (cur.moveToNext()) {
			CategorieBean cat = new CategorieBean();
			cat.setId(cur.getString(1));
			cat.setName(cur.getString(2));
			productList.add(cat);
		}
		cur.close();

		return productList;
	}
	
	
	/**********
	 * 
	 * 						操作保存搜索历史记录
	 * 
	 * *********/
	public static final String CREATE_SQL_HISTORY_KEYWORDS = " create table if not exists "
			+ TABLE_NAME_HISTORY_KEYWORDS
			+ " (_id integer primary key autoincrement," + "enabled text );";

	/**
	 * The keyword text is stored in a column literally named "enabled".
	 */
	public interface HistoryKeywordsColumns {
		public static final String KEYWORD = "enabled";
	}
	public static final String[] PROJECTION_HISTORY_KEYWORDS = new String[] {
			RECORD_ID, HistoryKeywordsColumns.KEYWORD };

	/**
	 * 功能说明: 保存搜索关键词，已存在的先删除，超过10条时删除最早的一条
	 * 
	 */
	public void addHistoryKeyword(String keyword) {
		// Uses the same trimming rule as bantchCategories: with ten or more rows the lowest _id is
		// deleted, based on a count taken before the duplicate check. Unlike bantchCategories,
		// this method is not synchronized.
		Cursor cc =db.query(TABLE_NAME_HISTORY_KEYWORDS, PROJECTION_HISTORY_KEYWORDS,
				null, null, null, null, RECORD_ID);
		int count=cc.getCount();
		if(count>9){
			cc.moveToFirst();
			String rowId = cc.getString(0);
			db.delete(TABLE_NAME_HISTORY_KEYWORDS, RECORD_ID + "=?",
					new String[] { rowId });
			
		}
		// The match is an exact SQL equality on the keyword, so with SQLite's default binary
		// collation "Tea" and "tea" are stored as separate entries.
		ArrayList<String> list = findHistoryKeyword(keyword);
		if (null != list) {
			if (list.size() <= 0) {
				ContentValues values = new ContentValues();
				values.put(HistoryKeywordsColumns.KEYWORD, keyword);
				db.insert(TABLE_NAME_HISTORY_KEYWORDS, RECORD_ID, values);
			} else {
				// Deleting the earlier row and inserting again moves a repeated keyword to the
				// newest position.
				this.db.delete(TABLE_NAME_HISTORY_KEYWORDS, RECORD_ID + "=?",
						new String[] { list.get(0) });

				ContentValues values = new ContentValues();
				values.put(HistoryKeywordsColumns.KEYWORD, keyword);
				db.insert(TABLE_NAME_HISTORY_KEYWORDS, RECORD_ID, values);
			}
		}
		cc.close();
	}

	/**
	 * 功能说明: 按关键词查找记录的行号
	 * 
	 * @param keywords
	 * @return
	 */
	public ArrayList<String> findHistoryKeyword(String keywords) {
		Cursor c = db.query(TABLE_NAME_HISTORY_KEYWORDS, PROJECTION_HISTORY_KEYWORDS,
				HistoryKeywordsColumns.KEYWORD + "=?", new String[] { keywords }, null, null,
				RECORD_ID);
		
		ArrayList<String> rowIds = new ArrayList<String>();
		
		while (c.moveToNext()) {
		
			// Column 0 is _id.
			String rowId = c.getString(0);
			rowIds.add(rowId);
		}
		
		c.close();
		return rowIds;
	}

	/**
	 * 功能说明:查找所有历史纪录
	 * 
	 * @return
	 */
	public ArrayList<String> findAllHistoryKeywords() {
		Cursor c = db.query(TABLE_NAME_HISTORY_KEYWORDS, PROJECTION_HISTORY_KEYWORDS,
				null, null, null, null, RECORD_ID);
		ArrayList<String> historyKeywordsList = new ArrayList<String>();
		// Returns at most ten keywords, newest first.
		for (c.moveToLast(); !c.isBeforeFirst(); c.moveToPrevious()) {
			
			if(historyKeywordsList.size()==10){
				break;
			}
			
			String historyKeyword = c.getString(1);
			historyKeywordsList.add(historyKeyword);
		}
		c.close();
		return historyKeywordsList;
	}

	/**
	 * Deletes row by row, using the ids from a cursor queried beforehand, until the service table
	 * is empty.
	 */
	public void clearServiceTab(){
		Cursor cc= db.query(TABLE_SERVICE, SERVICE_CATEGORIES, null, null, null, null, RECORD_ID);
		while (cc.moveToNext()) {
			String rowId = cc.getString(0);
			db.delete(TABLE_SERVICE, RECORD_ID + "=?",
					new String[] { rowId });
		}
		cc.close();
	}
	
	public void clearProductTab(){
		Cursor cc= db.query(TABLE_PRODUCT, PRODUCT_CATEGORIES, null, null, null, null, RECORD_ID);
		while (cc.moveToNext()) {
			String rowId = cc.getString(0);
			db.delete(TABLE_PRODUCT, RECORD_ID + "=?",
					new String[] { rowId });
		}
		cc.close();
	}
	
	
	
	/**********
	 * 
	 * 						操作版本相关的
	 * 
	 * *********/
	public static final String CREATE_SQL_CITY_VERSION = " create table if not exists "
			+ TABLE_CITY
			+ " (_id integer primary key autoincrement,"
			+ "cityid text, "
			+ "cityname text);";

	public interface CityColumns {
		public static final String CITYID="cityid";
		public static final String CITYNAME="cityname";
	}
	public static final String[] CITYVERSION_CATEGORIES = new String[] {
		RECORD_ID, CityColumns.CITYID, CityColumns.CITYNAME};

	/**
	 * 功能说明: 批量插入城市数据
	 * 
	 * @param temp
	 */
	public void insertCityVersion(List<CityBean> temp) {
		// The count comes from this cursor, queried once before the loop, so rows inserted or
		// deleted inside the loop do not change it. When it is above 400, each pass deletes the
		// next lowest row from that query.
		Cursor cc =db.query(TABLE_CITY, CITYVERSION_CATEGORIES,
			null, null, null, null, RECORD_ID);		
		SQLiteDatabase db = this.db;
		// This outer transaction wraps the whole batch; every delete and insert commits together
		// at the setTransactionSuccessful and endTransaction calls after the loop.
		db.beginTransaction();
		for(int i=0;i<temp.size();i++){
			CityBean citybean = temp.get(i);
			int count=cc.getCount();
			// Each pass moves the snapshot cursor one row forward, so the batch deletes
			// consecutive oldest rows. For example, with 405 stored rows and three cities in temp,
			// the rows with the three lowest _ids are removed.
			if(count>400 && cc.moveToNext()){
				String rowId = cc.getString(0);
				db.delete(TABLE_CITY, RECORD_ID + "=?",
						new String[] { rowId });
				
			}
			// findcity runs on the same connection inside the open transaction, so it also sees
			// rows inserted earlier in this batch; a city id that appears twice in temp ends up as
			// a single row.
			ArrayList<String> list = findcity(citybean);
			if (null != list && list.size() > 0) {
				// Deleting the stored copy and inserting again gives the city a new highest _id.
				// The inner transaction is nested in the outer one and commits only with it.
				db.delete(TABLE_CITY, RECORD_ID + "=?",
						new String[] { list.get(0) });
				try {			
					db.beginTransaction();
					String sql="insert into "+ TABLE_CITY+" (cityid,cityname) values(?,?)";
					db.execSQL(sql,new Object[] {citybean.getId(),citybean.getName()});
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} else {
				String sql="insert into "+ TABLE_CITY+" (cityid,cityname) values(?,?)";
				db.execSQL(sql,new Object[] {citybean.getId(),citybean.getName()});
			}
			
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cc.close();
	}

	/**
	 * 功能说明: 按城市 id 查找
	 * @param cityBean
	 * @return
	 */
	private  ArrayList<String> findcity(CityBean cityBean) {
		Cursor c = db.query(TABLE_CITY, CITYVERSION_CATEGORIES,
				null, null, null, null, RECORD_ID);
		ArrayList<String> rowIds = new ArrayList<String>();
		while (c.moveToNext()) {
			// The id is compared as text against column 1; a bean whose getId() is null throws
			// NullPointerException here.
			if (cityBean.getId().equals(c.getString(1))) {
				rowIds.add(c.getString(0));
			}
		}
		c.close();
		return rowIds;
	}

	/**
	 * 功能说明: 查找所有信息
	 * 
	 * @return
	 */
	public List<CityBean> findAllChildCity() {
		ArrayList<CityBean> listcity = new ArrayList<CityBean>();
		Cursor cur = db.query(TABLE_CITY, CITYVERSION_CATEGORIES,
			null, null, null, null, RECORD_ID);
		// Returns cities newest first, capped at 10000 rows.
		for (cur.moveToLast(); !cur.isBeforeFirst(); cur.moveToPrevious()) {
			if(listcity.size()==10000){
				break;
			}
			CityBean cat = new CityBean();
			cat.setId(cur.getString(1));
			cat.setName(cur.getString(2));
			listcity.add(cat);
		}
		cur.close();

		return listcity;
	}
	
	/**
	 * 清空版本表
	 */
	public void clearVersionTable(){
		// Empties only the city table, one delete per row id.
		Cursor cc= db.query(TABLE_CITY, CITYVERSION_CATEGORIES, null, null, null, null, RECORD_ID);
		while (cc.moveToNext()) {
			String rowId = cc.getString(0);
			db.delete(TABLE_CITY, RECORD_ID + "=?",
					new String[] { rowId });
		}
		cc.close();
	}
	
	//热门品牌
	public static final String CREATE_SQL_HOT_CATEGOTY_VERSION = " create table if not exists "
		+ TABLE_HOT_CATEGORY
		+ " (_id integer primary key autoincrement,"
		+ "categoryid text, "
		+ "categoryname text);";

		public interface HotCategoryColumns {
			public static final String CATEGORYID="categoryid";
			public static final String CATEGORYNAME="categoryname";
		}
		public static final String[] HOTVERSION_CATEGORIES = new String[] {
			RECORD_ID, HotCategoryColumns.CATEGORYID, HotCategoryColumns.CATEGORYNAME};

		/**
		 * 功能说明: 批量插入热门品牌数据
		 * 
		 * @param temp
		 */
		public void insertHotCategory(List<CategorieBean> temp) {
			// Works like insertCityVersion: a row count taken once before the loop, trimming of
			// the oldest rows while that count is above 400, replacement of an existing category
			// by id, and one outer transaction around the batch.
			Cursor cc =db.query(TABLE_HOT_CATEGORY, HOTVERSION_CATEGORIES,
				null, null, null, null, RECORD_ID);		
			SQLiteDatabase db = this.db;
			db.beginTransaction();
			for(int i=0;i<temp.size();i++){
				CategorieBean categorieBean = temp.get(i);
				int count=cc.getCount();
				if(count>400 && cc.moveToNext()){
					String rowId = cc.getString(0);
					db.delete(TABLE_HOT_CATEGORY, RECORD_ID + "=?",
							new String[] { rowId });
					
				}
				ArrayList<String> list = findhotcategory(categorieBean);
				if (null != list && list.size() > 0) {
					db.delete(TABLE_HOT_CATEGORY, RECORD_ID + "=?",
							new String[] { list.get(0) });
					try {
						db.beginTransaction();
						String sql="insert into "+ TABLE_HOT_CATEGORY+" (categoryid,categoryname) values(?,?)";
						db.execSQL(sql, new Object[] {categorieBean.getId(),categorieBean.getName()});
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} else {
					String sql="insert into "+ TABLE_HOT_CATEGORY+" (categoryid,categoryname) values(?,?)";
					db.execSQL(sql,new Object[] {categorieBean.getId(),categorieBean.getName()});
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			cc.close();
		}

		/**
		 * 功能说明: 按品牌 id 查找
		 * @param categorieBean
		 * @return
		 */
		private  ArrayList<String> findhotcategory(CategorieBean categorieBean) {
			Cursor c = db.query(TABLE_HOT_CATEGORY, HOTVERSION_CATEGORIES,
				null, null, null, null, RECORD_ID);
			ArrayList<String> rowIds = new ArrayList<String>();
			while (c.moveToNext()) {
				// Compares category ids as text against column 1; a null id on the bean throws
				// NullPointerException.
				if (categorieBean.getId().equals(c.getString(1))) {
					rowIds.add(c.getString(0));
				}
			}
			c.close();
			return rowIds;
		}

		/**
		 * 功能说明: 查找所有信息
		 * 
		 * @return
		 */
		public List<CategorieBean> findAllChildHotCategory() {
			ArrayList<CategorieBean> listhotcategory = new ArrayList<CategorieBean>();
			Cursor cur = db.query(TABLE_HOT_CATEGORY, HOTVERSION_CATEGORIES,
				null, null, null, null, RECORD_ID);
			for (cur.moveToLast(); !cur.isBeforeFirst(); cur.moveToPrevious()) {
				// Hot categories are returned newest first, at most 100.
				if(listhotcategory.size()==100){
					break;
				}
				CategorieBean cat = new CategorieBean();
				cat.setId(cur.getString(1));
				cat.setName(cur.getString(2));
				listhotcategory.add(cat);
			}
			cur.close();

			return listhotcategory;
		}
		
		/**
		 * 清空hotcategory表
		 */
		public void clearHotCategoryVersionTable(){
			// Deletes every hot-category row by id, leaving the table empty.
			Cursor cc= db.query(TABLE_HOT_CATEGORY, HOTVERSION_CATEGORIES, null, null, null, null, RECORD_ID);
			while (cc.moveToNext()) {
				String rowId = cc.getString(0);
				db.delete(TABLE_HOT_CATEGORY, RECORD_ID + "=?",
						new String[] { rowId });
			}
			cc.close();
		}

	/***********************************************
	 * <b> 功能说明:数据库创建与升级</b>
	 *
	 */
	private class ReaderDbOpenHelper extends SQLiteOpenHelper {
		/**
		 * The name, factory and version arguments are not passed on; the superclass always
		 * receives DATABASE_NAME, a null factory and DATABASE_VERSION.
		 */
		public ReaderDbOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}



		/**
		 * Creates all six tables the adapter uses; each statement is create-if-not-exists, so
		 * running it again is harmless.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(CREATE_SQL_HISTORY_SHOP);
			_db.execSQL(CREATE_SQL_SERVICE);
			_db.execSQL(CREATE_SQL_PRODUCT);
			_db.execSQL(CREATE_SQL_HISTORY_KEYWORDS);
			_db.execSQL(CREATE_SQL_CITY_VERSION);
			_db.execSQL(CREATE_SQL_HOT_CATEGOTY_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			// Only tables that do not exist yet are added; existing tables keep their rows and
			// their old columns, so a changed column list in a create statement does not reach
			// installed databases.
			onCreate(_db);

		}
	}

}
