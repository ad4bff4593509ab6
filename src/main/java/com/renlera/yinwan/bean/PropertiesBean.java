/*
 * Wraps a single specification value string, which is set and read through one setter and one
 * getter.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 规格属性
 */
public class PropertiesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	public PropertiesBean() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
