/*
 * Pairs a LocationBean with the Steward serving it. The Steward carries an id, real name, mobile,
 * description and a UserBean. When constractList parses each array element, fastjson builds both
 * levels from the nested JSON through the setters.
 */
package com.renlera.yinwan.bean;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.internet.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 生活顾问
 */
public class AdviserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private LocationBean location;
	private AdviserBean.Steward steward;

	public AdviserBean() {
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public AdviserBean.Steward getSteward() {
		return steward;
	}

	public void setSteward(AdviserBean.Steward steward) {
		this.steward = steward;
	}

	/**
	 * 顾问本人
	 */
	public static class Steward implements Serializable {

		/**
		 * Steward is static, so it can be created without an enclosing AdviserBean, which lets
		 * fastjson and Java serialization build it on its own. It also needs its own serialization
		 * id.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String realname;
		private String mobile;
		private String description;
		private UserBean user;

		public Steward() {
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public UserBean getUser() {
			return user;
		}

		public void setUser(UserBean user) {
			this.user = user;
		}
	}

	/**
	 * An empty array gives an empty list. A non-object element throws SystemException with
	 * org.json's message.
	 */
	public static List<AdviserBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<AdviserBean> list = new ArrayList<AdviserBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				AdviserBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), AdviserBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
