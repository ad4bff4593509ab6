/*
 * Holds one bill line: a title, a price and a discount, with both amounts as boxed Doubles that
 * are null when not supplied. Nothing here combines price and discount; the caller works out any
 * net amount.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 账单
 */
public class StatementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private Double price;
	private Double discount;

	public StatementBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

}
