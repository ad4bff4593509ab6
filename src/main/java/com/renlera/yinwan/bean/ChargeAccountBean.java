/*
 * Describes an account used for charges, nesting the ChargeCompanyBean and CityBean it belongs to.
 * constractList converts a JSON array element by element: each object is turned back into text and
 * parsed by fastjson, which also builds the nested company and city objects from sub-objects with
 * matching keys.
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
 * 缴费账户
 */
public class ChargeAccountBean implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String number;
	private String project;
	private String type;
	/**
	 * Left null when the source object has no chargeCompany key.
	 */
	private ChargeCompanyBean chargeCompany;
	private CityBean city;

	public ChargeAccountBean() {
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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ChargeCompanyBean getChargeCompany() {
		return chargeCompany;
	}

	public void setChargeCompany(ChargeCompanyBean chargeCompany) {
		this.chargeCompany = chargeCompany;
	}

	public CityBean getCity() {
		return city;
	}

	public void setCity(CityBean city) {
		this.city = city;
	}

	/**
	 * A null array throws NullPointerException from length(), which is not caught; only org.json's
	 * JSONException is wrapped.
	 */
	public static List<ChargeAccountBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ChargeAccountBean> list = new ArrayList<ChargeAccountBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ChargeAccountBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ChargeAccountBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
