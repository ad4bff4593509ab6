/*
 * Holds a product chosen for quick purchase, with numeric id, price, quantity and total. String
 * overloads of four setters parse text into those numbers.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 快速购买选中的商品
 */
public class ProductFastBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String img;
	private String type;
	private Double price;
	private Integer quantity;
	/**
	 * The total is stored as given; no method here multiplies price by quantity.
	 */
	private Double totalPrice;
	private String skuProperties;

	public ProductFastBean() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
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

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getSkuProperties() {
		return skuProperties;
	}

	public void setSkuProperties(String skuProperties) {
		this.skuProperties = skuProperties;
	}

	/**
	 * 旧版页面以文本传入的数值，按数字保存；不是数字时抛出 NumberFormatException。
	 */
	public void setId(String id) {
		this.id = Integer.valueOf(id);
	}

	/**
	 * Integer.valueOf parses base-10 text: "3" becomes 3, while "3.0" or " 3" throws
	 * NumberFormatException and leaves the field unchanged.
	 */
	public void setQuantity(String quantity) {
		this.quantity = Integer.valueOf(quantity);
	}

	/**
	 * Double.valueOf accepts decimals and surrounding spaces, so "12.50" stores 12.5; a null
	 * argument throws NullPointerException instead of NumberFormatException.
	 */
	public void setPrice(String price) {
		this.price = Double.valueOf(price);
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = Double.valueOf(totalPrice);
	}

}
