/*
 * Holds a province's id and name, and maps an org.json array of province objects to beans through
 * fastjson.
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
 * 省份
 */
public class ProvinceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public ProvinceBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null array throws NullPointerException; an element that is not an object leads to
	 * SystemException carrying the JSONException message.
	 */
	public static List<ProvinceBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ProvinceBean> list = new ArrayList<ProvinceBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ProvinceBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ProvinceBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
