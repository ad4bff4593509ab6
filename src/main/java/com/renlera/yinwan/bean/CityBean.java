/*
 * Represents a city with id, name, pinyin and sortLetters strings, and is nested inside
 * ChargeAccountBean and ChargeCompanyBean. constractList maps a JSON array of city objects to
 * beans with fastjson, one element at a time.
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
 * 城市
 */
public class CityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String pinyin;
	/**
	 * Stored as received; nothing in this class derives it from pinyin.
	 */
	private String sortLetters;

	public CityBean() {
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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * The result is a new ArrayList the caller may modify; an empty input array gives an empty
	 * list.
	 */
	public static List<CityBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CityBean> list = new ArrayList<CityBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CityBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CityBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
