/*
 * Describes one parking-space type by name, price and discount, and builds a list of them from an
 * org.json array through fastjson.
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
 * 车位类型
 */
public class CarportTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Boxed Double, so a missing price or discount stays null, and unboxing it in arithmetic
	 * throws NullPointerException.
	 */
	private Double price;
	private Double discount;

	public CarportTypeBean() {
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

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	/**
	 * Produces one bean per element in array order. A non-object element ends parsing with
	 * SystemException.
	 */
	public static List<CarportTypeBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CarportTypeBean> list = new ArrayList<CarportTypeBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CarportTypeBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CarportTypeBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
