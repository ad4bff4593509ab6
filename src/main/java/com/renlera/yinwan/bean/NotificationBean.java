/*
 * Holds one notification's category, content and time of adding, all as Strings, and converts a
 * JSON array of notifications into a list, using fastjson for each element.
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
 * 通知
 */
public class NotificationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String category;
	private String content;
	private String addTime;

	public NotificationBean() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * Works element by element: each item of the org.json array is turned back into text and
	 * parsed into a new bean, so a failure on item i also loses items 0 to i-1.
	 */
	public static List<NotificationBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<NotificationBean> list = new ArrayList<NotificationBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				NotificationBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), NotificationBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
