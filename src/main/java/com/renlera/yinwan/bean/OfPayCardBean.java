/*
 * Plain serializable bean for a recharge card: name, area and a nullable Double price, with no
 * parsing helper of its own.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 充值卡
 */
public class OfPayCardBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String area;
	/**
	 * A Double, unlike most price fields in these beans, which are Strings.
	 */
	private Double price;

	public OfPayCardBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

}
