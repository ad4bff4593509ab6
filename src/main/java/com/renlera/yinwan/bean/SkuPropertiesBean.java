/*
 * Links an order item's specification to the SKU it came from, keeping the price and quantity
 * recorded on the order as strings. Unlike SkuItemBean these values are text, so they must be
 * parsed before arithmetic, and the nested sku carries the server's own SKU data.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 订单商品的规格
 */
public class SkuPropertiesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String price;
	private String quantity;
	private SKUBean sku;

	public SkuPropertiesBean() {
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

	public SKUBean getSku() {
		return sku;
	}

	public void setSku(SKUBean sku) {
		this.sku = sku;
	}

}
