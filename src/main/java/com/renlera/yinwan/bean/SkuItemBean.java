/*
 * Records one chosen specification line: the SKU id, its name and type, unit price and quantity.
 * Price and quantity are boxed, so a line built without them holds null. A line total such as
 * price times quantity (12.5 × 2 = 25.0) needs both set first.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 选中的规格项
 */
public class SkuItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String skuId;
	private String name;
	private String type;
	private Double price;
	private Integer quantity;

	public SkuItemBean() {
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

}
