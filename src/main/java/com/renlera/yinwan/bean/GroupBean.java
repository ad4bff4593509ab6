/*
 * Serializable holder for a single group identifier, easemobGroupId, with a no-arg constructor, a
 * getter and a setter.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 群组
 */
public class GroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String easemobGroupId;

	public GroupBean() {
	}

	public String getEasemobGroupId() {
		return easemobGroupId;
	}

	public void setEasemobGroupId(String easemobGroupId) {
		this.easemobGroupId = easemobGroupId;
	}

}
