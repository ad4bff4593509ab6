/*
 * Table access for CategorySimpleBean rows keyed by a String id, adding nothing to the inherited
 * operations.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;

import com.renlera.yinwan.bean.CategorySimpleBean;

/**
 * 任务分类简要信息
 */
public class CategoryDao extends AbstractDao<CategorySimpleBean, String>  {

	public CategoryDao(Context context) {
		super(context, CategorySimpleBean.class);
	}
}
