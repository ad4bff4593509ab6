/*
 * Serializable value for a chosen option, with name, price and quantity all held as Strings.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 下单时提交的团购型号：名称、单价和数量，以 JSON 数组传给服务器
 */
public class GrouponTypeSimpleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String price;
	private String quantity;

	public GrouponTypeSimpleBean() {
	}

	/**
	 * Convenience constructor so an item can be built in one call; the no-arg constructor remains
	 * for fastjson and other bean tools that create instances reflectively.
	 */
	public GrouponTypeSimpleBean(String name, String price, String quantity) {
		this.name = name;
		this.price = price;
		this.quantity = quantity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

}
