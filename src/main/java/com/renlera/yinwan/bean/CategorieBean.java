/*
 * Holds one category record with string id, name and type, and turns a JSON array of such records
 * into a list. constractList converts each array element back to text and lets fastjson fill a
 * fresh instance through the public no-argument constructor and setters, so JSON keys must match
 * the property names.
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
 * 店铺分类
 */
public class CategorieBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;

	public CategorieBean() {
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Keeps array order; an empty array yields an empty list.
	 */
	public static List<CategorieBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CategorieBean> list = new ArrayList<CategorieBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CategorieBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CategorieBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
