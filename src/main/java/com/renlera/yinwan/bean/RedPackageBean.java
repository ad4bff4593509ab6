/*
 * Describes a red packet (title, description, image and link text, plus a numeric amount and used
 * value) and converts an org.json array of red packets into beans through fastjson.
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
 * 红包
 */
public class RedPackageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String img;
	/**
	 * The link is kept as the raw string from the source; it is neither checked nor opened here.
	 */
	private String url;
	/**
	 * Amount and used are Double wrappers, so either can be null when absent; nothing here checks
	 * that used stays within amount.
	 */
	private Double amount;
	private Double used;

	public RedPackageBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getUsed() {
		return used;
	}

	public void setUsed(Double used) {
		this.used = used;
	}

	/**
	 * Parses elements one by one in array order; a JSONException on any element discards the
	 * partial list and throws SystemException.
	 */
	public static List<RedPackageBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<RedPackageBean> list = new ArrayList<RedPackageBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				RedPackageBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), RedPackageBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
