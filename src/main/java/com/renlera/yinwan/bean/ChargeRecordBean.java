/*
 * Holds one charge record as plain strings, including amount and add time, with no parsing or
 * validation. It has no list builder of its own; fastjson fills instances of it when
 * ChargeRecordMonthBean parses its nested arrays.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 缴费记录
 */
public class ChargeRecordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	private String addTime;
	/**
	 * A string, so arithmetic on it needs an explicit conversion by the caller.
	 */
	private String amount;
	private String project;
	private String state;

	public ChargeRecordBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
