/*
 * Describes a company that receives charges, with its city as a nested CityBean, and builds lists
 * of them from JSON arrays. Parsing goes element by element through fastjson, so the list keeps
 * the array's order and each entry is a separate instance.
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
 * 缴费单位
 */
public class ChargeCompanyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	/**
	 * Kept as the raw string from the source; nothing here parses or checks it.
	 */
	private String payment;
	private String type;
	private CityBean city;

	public ChargeCompanyBean() {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public CityBean getCity() {
		return city;
	}

	public void setCity(CityBean city) {
		this.city = city;
	}

	/**
	 * Fails fast: the first element that is not a JSON object raises JSONException, reported as
	 * SystemException, and no partial list is returned.
	 */
	public static List<ChargeCompanyBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ChargeCompanyBean> list = new ArrayList<ChargeCompanyBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ChargeCompanyBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ChargeCompanyBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
