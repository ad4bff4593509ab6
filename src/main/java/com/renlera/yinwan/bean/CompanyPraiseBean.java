/*
 * Holds one praise entry: the time it was added, its text and the UserBean who wrote it.
 * constractList converts a JSON array of such entries, with fastjson building the nested user from
 * the user sub-object.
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
 * 报修点赞
 */
public class CompanyPraiseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the source string, not parsed into a date.
	 */
	private String addTime;
	private String content;
	private UserBean user;

	public CompanyPraiseBean() {
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * Wraps org.json's JSONException in SystemException with the same message; the original
	 * exception is not attached as a cause.
	 */
	public static List<CompanyPraiseBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CompanyPraiseBean> list = new ArrayList<CompanyPraiseBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CompanyPraiseBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CompanyPraiseBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
