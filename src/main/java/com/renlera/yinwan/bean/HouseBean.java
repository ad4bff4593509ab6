/*
 * Holds a house with an id, a name and three numeric values, price, area and discount, and builds
 * lists of houses from a JSON array via fastjson, one bean per element.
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
 * 房屋
 */
public class HouseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * These boxed Double fields stay null when the JSON omits them, so arithmetic such as price *
	 * area must check for null before unboxing.
	 */
	private Double price;
	private Double area;
	private Double discount;

	public HouseBean() {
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

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getArea() {
		return area;
	}

	public void setArea(Double area) {
		this.area = area;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	/**
	 * Any element that is not a JSON object makes getJSONObject throw, which is rethrown as
	 * SystemException and discards the partly built list.
	 */
	public static List<HouseBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<HouseBean> list = new ArrayList<HouseBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				HouseBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), HouseBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
