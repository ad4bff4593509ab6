/*
 * Represents one product review (text, score and time) with the reviewing user and the reviewed
 * product as nested beans. It builds lists of reviews from an org.json array by parsing each
 * element with fastjson.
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
 * 商品评价
 */
public class ProductCommentsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	/**
	 * The score is text, so any numeric use needs the caller to parse it.
	 */
	private String score;
	private String addTime;
	private UserBean user;
	/**
	 * Nested product bean, which fastjson builds together with its own nested beans when they are
	 * present; fields absent from the JSON stay null.
	 */
	private ProductBean product;

	public ProductCommentsBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}

	/**
	 * Keeps array order, and wraps a JSONException raised while reading an element in
	 * SystemException.
	 */
	public static List<ProductCommentsBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ProductCommentsBean> list = new ArrayList<ProductCommentsBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ProductCommentsBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ProductCommentsBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
