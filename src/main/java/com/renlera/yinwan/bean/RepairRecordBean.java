/*
 * Holds one repair-progress entry, with title, content and time kept as strings, and turns a
 * server JSON array into a list of these entries. constractList walks the org.json array, converts
 * each element back to text and has fastjson fill a new bean by property name. Any org.json
 * failure is turned into a SystemException.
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
 * 报修进度
 */
public class RepairRecordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String addTime;

	public RepairRecordBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
	 * The result keeps the array's order, and an empty array gives an empty list. If an element is
	 * not a JSON object, getJSONObject throws a JSONException. That exception is rethrown as a
	 * SystemException with the same message, so no partial list is returned.
	 */
	public static List<RepairRecordBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<RepairRecordBean> list = new ArrayList<RepairRecordBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				RepairRecordBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), RepairRecordBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
