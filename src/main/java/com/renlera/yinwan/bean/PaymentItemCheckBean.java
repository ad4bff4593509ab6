/*
 * Tracks one fee item's numeric id, its price as text and whether it is ticked.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 物业费勾选项
 */
public class PaymentItemCheckBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String price;
	/**
	 * Primitive, so a new bean starts unchecked (false); the getIsCheck/setIsCheck pair names the
	 * bean property isCheck.
	 */
	private boolean isCheck;

	public PaymentItemCheckBean() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
