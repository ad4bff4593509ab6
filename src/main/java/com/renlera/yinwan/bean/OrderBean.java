/*
 * Represents one shop order, with its amounts, payment, state flags and the shop and company it
 * belongs to, and builds order lists from a JSON array. Line details come in two lists, items of
 * ItemsBean and products of ProductBean, both filled by fastjson from the same element.
 * constractList converts each array element separately, so a single malformed element fails the
 * whole call.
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
 * 店铺订单
 */
public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String no;
	private String shopNo;
	private String price;
	private String quantity;
	private String productSize;
	private String payment;
	private String addTime;
	/**
	 * state is a nullable Integer, so switch statements or comparisons on it must handle null
	 * before unboxing.
	 */
	private Integer state;
	/**
	 * comment and refund are nullable Booleans; treating null as false requires an explicit check
	 * such as Boolean.TRUE.equals(refund).
	 */
	private Boolean comment;
	private Boolean refund;
	private String statements;
	private ShopBean shop;
	private CompanyBean company;
	/**
	 * items and products are separate lists with no link kept between them here; either may be
	 * null if the JSON omits it.
	 */
	private List<ItemsBean> items;
	private List<ProductBean> products;

	public OrderBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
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

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Boolean getComment() {
		return comment;
	}

	public void setComment(Boolean comment) {
		this.comment = comment;
	}

	public Boolean getRefund() {
		return refund;
	}

	public void setRefund(Boolean refund) {
		this.refund = refund;
	}

	public String getStatements() {
		return statements;
	}

	public void setStatements(String statements) {
		this.statements = statements;
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	public CompanyBean getCompany() {
		return company;
	}

	public void setCompany(CompanyBean company) {
		this.company = company;
	}

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public List<ProductBean> getProducts() {
		return products;
	}

	public void setProducts(List<ProductBean> products) {
		this.products = products;
	}

	/**
	 * For an array of three order objects the result holds three OrderBeans in the same order; for
	 * an empty array it is empty.
	 */
	public static List<OrderBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<OrderBean> list = new ArrayList<OrderBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				OrderBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), OrderBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
