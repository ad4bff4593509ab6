/*
 * Holds a building's id and name plus an optional parent of the same type, and converts an
 * org.json array into a list of them through fastjson.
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
 * 楼栋
 */
public class BuildingBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Self-typed, so nested parent objects in the JSON become a chain of beans that ends where
	 * parent is null.
	 */
	private BuildingBean parent;

	public BuildingBean() {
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

	public BuildingBean getParent() {
		return parent;
	}

	public void setParent(BuildingBean parent) {
		this.parent = parent;
	}

	/**
	 * The list follows array order. A non-object element aborts the whole call with
	 * SystemException.
	 */
	public static List<BuildingBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<BuildingBean> list = new ArrayList<BuildingBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				BuildingBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), BuildingBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
