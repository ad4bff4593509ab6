/*
 * Models one visitor pass with the visitor's details, the visit time, two car fields, the creation
 * time and a nested location. Every value except location is a string, kept exactly as the server
 * sends it. constractList builds a list of passes from a JSON array. It parses each element with
 * fastjson, so the nested location bean is created from its sub-object.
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
 * 访客通行证
 */
public class VisitorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String male;
	private String number;
	private String purpose;
	/**
	 * visitorTime and addTime are separate strings; nothing here compares them or checks their
	 * format.
	 */
	private String visitorTime;
	/**
	 * car and carNumber are independent fields; no rule here ties a plate to the car value.
	 */
	private String car;
	private String carNumber;
	private String addTime;
	private LocationBean location;

	public VisitorBean() {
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

	public String getMale() {
		return male;
	}

	public void setMale(String male) {
		this.male = male;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getVisitorTime() {
		return visitorTime;
	}

	public void setVisitorTime(String visitorTime) {
		this.visitorTime = visitorTime;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	/**
	 * Keeps array order and returns an empty list for an empty array. A JSONException from any
	 * element is rethrown as a SystemException carrying its message, so callers get either the
	 * full list or an exception.
	 */
	public static List<VisitorBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<VisitorBean> list = new ArrayList<VisitorBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				VisitorBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), VisitorBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
