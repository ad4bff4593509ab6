/*
 * Describes a residential compound, with its contact details, flags, and its province, city,
 * district and company as nested beans, and converts a JSON array of compounds into a list.
 * constractList parses each element separately with fastjson, so nested beans are filled from
 * sub-objects in the same pass. GroupInf and GrouponOrderBean both hold a LocationBean, so
 * changing fields here changes what those beans carry.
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
 * 小区
 */
public class LocationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String phone;
	private String houseNumber;
	/**
	 * distance is kept as text as received; sorting by it numerically requires parsing first.
	 */
	private String distance;
	private String openSns;
	/**
	 * hot and myself are boxed Booleans, so they can be null when absent; using them directly in
	 * an if statement unboxes them and throws on null.
	 */
	private Boolean hot;
	private Boolean myself;
	private ProvinceBean province;
	private CityBean city;
	private DistrictBean district;
	private CompanyBean company;

	public LocationBean() {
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getOpenSns() {
		return openSns;
	}

	public void setOpenSns(String openSns) {
		this.openSns = openSns;
	}

	public Boolean getHot() {
		return hot;
	}

	public void setHot(Boolean hot) {
		this.hot = hot;
	}

	public Boolean getMyself() {
		return myself;
	}

	public void setMyself(Boolean myself) {
		this.myself = myself;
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

	public CompanyBean getCompany() {
		return company;
	}

	public void setCompany(CompanyBean company) {
		this.company = company;
	}

	/**
	 * Produces one LocationBean per element in array order; an empty array yields an empty list.
	 */
	public static List<LocationBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<LocationBean> list = new ArrayList<LocationBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				LocationBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), LocationBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
