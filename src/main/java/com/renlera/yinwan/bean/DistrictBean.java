/*
 * Holds a district's id and name and builds a list of them from a JSON array using fastjson.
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
 * 区县
 */
public class DistrictBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public DistrictBean() {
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
	 * Each element must be a JSON object; getJSONObject throws JSONException otherwise, which
	 * becomes a SystemException and discards the list built so far. Extra keys in an object are
	 * ignored by fastjson.
	 */
	public static List<DistrictBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<DistrictBean> list = new ArrayList<DistrictBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				DistrictBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), DistrictBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
