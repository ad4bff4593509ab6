/*
 * Holds a group-buy option as a name and a String price, and converts a JSON array of options into
 * a list, one bean per element in array order.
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
 * 团购型号
 */
public class GrouponTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String price;

	public GrouponTypeBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * An empty array gives an empty list; a null array throws NullPointerException at length(),
	 * which is not converted to SystemException.
	 */
	public static List<GrouponTypeBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<GrouponTypeBean> list = new ArrayList<GrouponTypeBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				GrouponTypeBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), GrouponTypeBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
