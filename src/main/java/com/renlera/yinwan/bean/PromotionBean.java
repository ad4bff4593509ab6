/*
 * Describes a promotion (text price, purchase limit, start time and the promoted product) and
 * converts an org.json array of promotions into beans through fastjson.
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
 * 促销
 */
public class PromotionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String price;
	/**
	 * Integer wrapper: it is null when no limit is sent, and no range check is applied.
	 */
	private Integer limitNumber;
	private String startTime;
	/**
	 * Points to a ProductBean, while ProductBean also holds a PromotionBean, so the two objects
	 * can reference each other once both are set.
	 */
	private ProductBean product;

	public PromotionBean() {
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Integer getLimitNumber() {
		return limitNumber;
	}

	public void setLimitNumber(Integer limitNumber) {
		this.limitNumber = limitNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}

	/**
	 * Produces one bean per element, in index order; an empty array gives an empty list.
	 */
	public static List<PromotionBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PromotionBean> list = new ArrayList<PromotionBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				PromotionBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), PromotionBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
