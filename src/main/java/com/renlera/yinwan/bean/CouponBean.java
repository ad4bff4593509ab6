/*
 * Holds a coupon's data and the ShopBean it belongs to, and converts JSON arrays of coupons into
 * lists. Every numeric or time value (denominations, price, quantity, sales, requirement,
 * upperLimit, startTime, endTime) is kept as a string, so this class does no arithmetic, date
 * handling or range checks. constractList walks the array in order and has fastjson fill each
 * bean, including the nested shop.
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
 * 优惠券
 */
public class CouponBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String denominations;
	private String price;
	/**
	 * quantity and sales are separate strings; nothing here relates one to the other.
	 */
	private String quantity;
	private String sales;
	private String requirement;
	private String upperLimit;
	/**
	 * The validity window is two independent strings; nothing here checks that startTime precedes
	 * endTime or parses either.
	 */
	private String startTime;
	private String endTime;
	private ShopBean shop;

	public CouponBean() {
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

	public String getDenominations() {
		return denominations;
	}

	public void setDenominations(String denominations) {
		this.denominations = denominations;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	public String getUpperLimit() {
		return upperLimit;
	}

	public void setUpperLimit(String upperLimit) {
		this.upperLimit = upperLimit;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	/**
	 * For an array of two coupon objects the result holds two beans in array order; a non-object
	 * element aborts the whole call with SystemException.
	 */
	public static List<CouponBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CouponBean> list = new ArrayList<CouponBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CouponBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CouponBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
