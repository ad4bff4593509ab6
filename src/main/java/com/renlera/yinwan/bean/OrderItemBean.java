/*
 * Plain serializable bean for one quick-order item: productId, price and quantity as boxed numeric
 * types, plus type and skuProperties as Strings.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 快速下单的订单项
 */
public class OrderItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed types allow null for unset values; unboxing them in arithmetic throws when they are
	 * null.
	 */
	private Integer productId;
	private Double price;
	private Integer quantity;
	private String type;
	/**
	 * skuProperties is a single String here, unlike ItemsBean where it is a list of
	 * SkuPropertiesBean.
	 */
	private String skuProperties;

	public OrderItemBean() {
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSkuProperties() {
		return skuProperties;
	}

	public void setSkuProperties(String skuProperties) {
		this.skuProperties = skuProperties;
	}

}
