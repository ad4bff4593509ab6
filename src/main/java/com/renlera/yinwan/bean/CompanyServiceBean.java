/*
 * Describes a service item a company offers, with a normal price and a vipPrice plus a nested
 * CompanyBean. constractList parses a JSON array of these items; fastjson fills the strings and
 * builds the company object for each element in order.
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
 * 物业服务项目
 */
public class CompanyServiceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String content;
	/**
	 * Both prices are strings; comparing or summing them needs conversion, and a missing key
	 * leaves the field null.
	 */
	private String price;
	private String vipPrice;
	/**
	 * Each parsed item gets its own CompanyBean instance, even when several items name the same
	 * company.
	 */
	private CompanyBean company;

	public CompanyServiceBean() {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(String vipPrice) {
		this.vipPrice = vipPrice;
	}

	public CompanyBean getCompany() {
		return company;
	}

	public void setCompany(CompanyBean company) {
		this.company = company;
	}

	/**
	 * An empty array returns an empty list rather than null.
	 */
	public static List<CompanyServiceBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CompanyServiceBean> list = new ArrayList<CompanyServiceBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CompanyServiceBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CompanyServiceBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
