/*
 * Table access for UserBean rows keyed by a String id, plus a lookup for a list of ids.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;

import com.renlera.yinwan.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户 
 * 
 */
public class UserDao extends AbstractDao<UserBean, String> {

	public UserDao(Context context) {
		super(context, UserBean.class);
	}
	
	/**
	 * 查询本地用户
	 * @param ids
	 * @return
	 */
	public List<UserBean> queryUsers(List<String> ids) {
		List<UserBean> users = new ArrayList<UserBean>();
		// Ids with no stored user are skipped, so the list follows the input order and holds only
		// users found locally.
		for (int i = 0; i < ids.size(); i++) {
			UserBean user = getItem(ids.get(i));
			if (user != null) {
				users.add(user);
			}
		}
		return users;
	}
	

}
