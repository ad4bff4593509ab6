/*
 * Generic base for ORMLite-backed table access. The constructor takes the shared DatabaseHelper
 * and asks it for a Dao bound to the entity class, and each public method then forwards to that
 * Dao. A SQLException is caught and logged under the context's class name, not thrown, so callers
 * see failures as false, null or a skipped write. Subclasses fix the entity type T and the id type
 * K.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renlera.yinwan.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 公共DAO
 * 
 * @param <T>
 * @param <K>
 */
public abstract class AbstractDao<T, K> {


	private DatabaseHelper dbHelper = null;
	
	protected Context context = null;
	// 主要操作对象
	protected Dao<T, K> dao = null;

	/**
	 * 调用时候初始化Dao
	 * @param context
	 * @param clazz
	 */
	@SuppressWarnings("unchecked")
	public AbstractDao(Context context, Class<T> clazz) {
		// The helper has to exist before getDao can be asked for the table's Dao; it also backs
		// the raw database getters below.
		dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		try {
			this.dao = 
					dbHelper.getDao(clazz);
		} catch (SQLException e) {
			// Logs through the constructor's context argument because the field is assigned only
			// afterwards; when this branch runs, dao stays null.
			Log.i(context.getClass().getName(), "AbstractDao获取dao出错", e);
		}
		this.context = context;
	}
	
	protected SQLiteDatabase getWritableDatabase() {
		return dbHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getReadableDatabase() {
		return dbHelper.getReadableDatabase();
	}
	
	/**
	 * 增加或更新
	 * @param t
	 */
	public boolean addOrUpdate(T t) {
		// Starts true and turns false only when createOrUpdate throws.
		boolean result=true;
		try {
			// createOrUpdate inserts when the object's id is not in the table yet and updates the
			// existing row otherwise.
			dao.createOrUpdate(t);
		} catch (SQLException e) {
			Log.i(context.getClass().getName(), "AbstractDao_addOrUpdate", e);
			result=false;
		}
		return result;
	}
	
	/**
	 * 批量增加或者更新
	 * @param list
	 */
	public void batchAddOrUpdate(List<T> list) {
		try {
			// No transaction wraps the loop: the first failure ends it, and rows written before
			// that failure stay written.
			for (T t : list) {
				dao.createOrUpdate(t);
			}
		} catch (SQLException e) {
			Log.i(context.getClass().getName(), "AbstractDao_batchAddOrUpdate", e);
		}
	}

	/**
	 * 删除
	 * @param id
	 */
	public void delete(K id) {
		try {
			dao.deleteById(id);
		} catch (SQLException e) {
			Log.i(context.getClass().getName(), "AbstractDao_delete", e);
		}
	}
	
	
	
	
	
	/**
	 * 删除全部
	 * 
	 */
	public void deleteALL() {
		try {
			// Loads every row first, then deletes that collection in one call; the printed number
			// is how many rows were loaded.
			List<T> s = dao.queryForAll();
			System.out.println(s.size()+"删除个数");
			dao.delete(s);
			
		} catch (SQLException e) {
			Log.i(context.getClass().getName(), "AbstractDao_deleteALL", e);
		}
	}

	/**
	 * 根据列名和值查询第一条
	 * @param cloumn
	 * @param value
	 * @return
	 */
	public T getItem(String cloumn, Object value) {
		T t = null;
		QueryBuilder<T, K> queryBuilder = dao.queryBuilder();
		try {
			queryBuilder.where().eq(cloumn, value);
			// Gives the first matching row, or null when nothing matches or the query fails.
			t = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			Log.i(context.getClass().getName(), "AbstractDao_getItem", e);
		}
		return t;
	}
	
	public List<T> getItems(String cloumn, Object value) {
		List<T> list = null;
		QueryBuilder<T, K> queryBuilder = dao.queryBuilder();
		try {
			queryBuilder.where().eq(cloumn, value);
			// An empty list means no match; null means the query threw.
			list = queryBuilder.query();
		} catch (SQLException e) {
			Log.i(context.getClass().getName(), "AbstractDao_getItems", e);
		}
		return list;
	}
	
	/**
	 * 根据id查询
	 * @param id
	 * @return
	 */
	public T getItem(K id) {
		T t = null;
		try {
			// Null when no row has this id.
			t = dao.queryForId(id);
		} catch (SQLException e) {
			Log.i(context.getClass().getName(), "AbstractDao_getItem", e);
		}
		return t;
	}
	
	/**
     * 查询所有
     * 
     * @return
     */
    public List<T> getALL() {
        List<T> list = null;
        try {
            // Null only on failure, so callers can tell it apart from an empty table, which gives
            // an empty list.
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.i(context.getClass().getName(), "AbstractDao_getALL", e);
        }
        return list;
    }

	
	
}
