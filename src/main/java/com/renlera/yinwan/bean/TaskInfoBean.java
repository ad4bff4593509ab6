/*
 * Describes one task entry with a title, description, icon and a model/val pair, all strings, and
 * builds a list of these entries from a JSON array. constractList is the only logic: it parses
 * each array element with fastjson by property name and keeps the array order.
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
 * 任务
 */
public class TaskInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String icon;
	/**
	 * model and val are carried exactly as given; this class neither checks nor interprets them.
	 */
	private String model;
	private String val;

	public TaskInfoBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	/**
	 * Returns an empty list for an empty array. Any JSONException while reading an element stops
	 * the loop and surfaces as a SystemException with the original message.
	 */
	public static List<TaskInfoBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<TaskInfoBean> list = new ArrayList<TaskInfoBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				TaskInfoBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), TaskInfoBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
