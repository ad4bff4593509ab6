/*
 * Holds one delivery address: contact name, mobile, street text, a verify flag, and nested
 * location, company, province, city, district and house objects. constractList turns an org.json
 * JSONArray into a list of these, one per element in array order. It hands each element's JSON
 * text to fastjson, which creates the bean with the no-argument constructor and fills it,
 * including the nested objects, through the setters.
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
 * 收货地址
 */
public class AddressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String mobile;
	private String addr;
	/**
	 * Boxed, so the flag stays null when absent, and unboxing it then throws NullPointerException.
	 */
	private Boolean verify;
	private LocationBean location;
	private CompanyBean company;
	private ProvinceBean province;
	private CityBean city;
	private DistrictBean district;
	private HouseBean house;

	public AddressBean() {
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public Boolean getVerify() {
		return verify;
	}

	public void setVerify(Boolean verify) {
		this.verify = verify;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public CompanyBean getCompany() {
		return company;
	}

	public void setCompany(CompanyBean company) {
		this.company = company;
	}

	public ProvinceBean getProvince() {
		return province;
	}

	public void setProvince(ProvinceBean province) {
		this.province = province;
	}

	public CityBean getCity() {
		return city;
	}

	public void setCity(CityBean city) {
		this.city = city;
	}

	public DistrictBean getDistrict() {
		return district;
	}

	public void setDistrict(DistrictBean district) {
		this.district = district;
	}

	public HouseBean getHouse() {
		return house;
	}

	public void setHouse(HouseBean house) {
		this.house = house;
	}

	/**
	 * An empty array gives an empty list. An element that is not an object makes getJSONObject
	 * throw org.json's JSONException, which is rethrown as SystemException with the same message.
	 * Errors raised by fastjson itself are not caught here.
	 */
	public static List<AddressBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<AddressBean> list = new ArrayList<AddressBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				AddressBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), AddressBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
