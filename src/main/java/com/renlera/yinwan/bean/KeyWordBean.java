/*
 * Wraps a single search keyword string and turns a JSON array of keyword objects into a list of
 * beans.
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
 * 搜索关键字
 */
public class KeyWordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public KeyWordBean() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Each element must be a JSON object; for example, two objects with content keys give two
	 * beans, while a bare string element makes getJSONObject throw, which becomes SystemException.
	 */
	public static List<KeyWordBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<KeyWordBean> list = new ArrayList<KeyWordBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				KeyWordBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), KeyWordBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
