/*
 * Table access for GroupInf rows keyed by a String id; queryGroup is a plain id lookup that
 * returns null when the group is not stored.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;

import com.renlera.yinwan.bean.GroupInf;

/**
 * 群组信息
 */
public class GroupInfDao extends AbstractDao<GroupInf, String> {

	public GroupInfDao(Context context) {
		super(context, GroupInf.class);
	}
	
	/**
	 * 查询本地GroupInf
	 * @param id
	 * @return
	 */
	public GroupInf queryGroup(String id) {
		return getItem(id);
	}
	
	
	
}
