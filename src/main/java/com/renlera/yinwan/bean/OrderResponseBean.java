/*
 * Holds one order as a plain bean: most values are text, two are Boolean flags, and shop, company,
 * location, address and item lists are nested beans. Values arrive only through the no-argument
 * constructor and the setters, so whatever fills it by property name decides its contents. Unlike
 * most beans in this package it has no method of its own for building a list.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderResponseBean implements Serializable {

	/**
	 * Kept at 1 for Java serialization; objects written with a different value fail to
	 * deserialize, so change it only on purpose when the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String no;
	private String shopNo;
	/**
	 * Price and the other amounts are stored as text, not numbers, so any arithmetic needs the
	 * caller to parse them, and a missing value stays null rather than zero.
	 */
	private String price;
	private String productSize;
	private String payment;
	private String state;
	private String statements;
	private String remark;
	private String addTime;
	private String deliveryTime;
	/**
	 * Boolean wrappers, not primitives: null means the flag was never set, which callers must tell
	 * apart from false before unboxing.
	 */
	private Boolean comment;
	private Boolean refund;
	private ShopBean shop;
	private CompanyBean company;
	private LocationBean location;
	private AddressBean address;
	/**
	 * The items list is held by reference, and the getter hands back that same list, so changes
	 * made through it change this order.
	 */
	private List<ItemsBean> items;

	public OrderResponseBean() {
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatements() {
		return statements;
	}

	public void setStatements(String statements) {
		this.statements = statements;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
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

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public AddressBean getAddress() {
		return address;
	}

	public void setAddress(AddressBean address) {
		this.address = address;
	}

	public List<ItemsBean> getItems() {
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

}
