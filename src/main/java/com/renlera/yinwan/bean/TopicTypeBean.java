/*
 * Describes a topic category by name and icon, and builds a list of categories from a JSON array.
 * Each element is parsed by fastjson into a new bean, in array order.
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
 * 话题分类
 */
public class TopicTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;

	public TopicTypeBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Empty input gives an empty list. If an element is not a JSON object, the JSONException
	 * becomes a SystemException with the same message and no list is returned.
	 */
	public static List<TopicTypeBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<TopicTypeBean> list = new ArrayList<TopicTypeBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				TopicTypeBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), TopicTypeBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
