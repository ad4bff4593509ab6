/*
 * Holds a recharge record's id and number as text, filled through setters only.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 充值单
 */
public class RechargeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String no;

	public RechargeBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

}
