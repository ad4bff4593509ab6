/*
 * Plain serializable bean for a group member: display name, photo and an Integer position.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 群成员
 */
public class MemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String photo;
	/**
	 * Boxed Integer, so a missing position is null, not 0; comparing or unboxing it needs a null
	 * check.
	 */
	private Integer position;

	public MemberBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

}
