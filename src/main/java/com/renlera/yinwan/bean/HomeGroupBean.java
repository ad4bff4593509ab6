/*
 * Plain serializable bean for a home-page group-buy entry: name, current and original prices, and
 * two time values, now and endTime, all kept as text.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 首页团购
 */
public class HomeGroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String price;
	private String origPrice;
	/**
	 * now and endTime are plain Strings, so any time arithmetic between them needs parsing by the
	 * caller.
	 */
	private String now;
	private String endTime;

	public HomeGroupBean() {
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

	public String getOrigPrice() {
		return origPrice;
	}

	public void setOrigPrice(String origPrice) {
		this.origPrice = origPrice;
	}

	public String getNow() {
		return now;
	}

	public void setNow(String now) {
		this.now = now;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
