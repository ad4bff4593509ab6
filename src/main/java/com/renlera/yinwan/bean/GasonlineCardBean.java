/*
 * Holds one fuel-card recharge record as a plain serializable bean with a no-arg constructor and
 * getters and setters; the only non-String field is state, a nullable Integer.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 加油卡充值记录
 */
public class GasonlineCardBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String account;
	private String type;
	private String price;
	/**
	 * Boxed Integer, so an absent value stays null rather than defaulting to 0; unboxing it into
	 * an int throws when it is null.
	 */
	private Integer state;
	private String addTime;

	public GasonlineCardBean() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

}
