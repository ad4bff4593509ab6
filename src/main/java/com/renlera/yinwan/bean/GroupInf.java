/*
 * Stores group details both as a serializable bean and as an ORMLite table row. The six String
 * fields are persisted columns, while locationBean exists only in memory or in Java serialization.
 */
package com.renlera.yinwan.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 群组信息
 */
@DatabaseTable
public class GroupInf implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String id;
	/**
	 * easemobGroupId, not id, is the table key, so saving two objects with the same easemobGroupId
	 * targets the same row.
	 */
	@DatabaseField(id = true)
	private String easemobGroupId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String img;
	@DatabaseField
	private String number;
	@DatabaseField
	private String maxNumber;
	private LocationBean locationBean;

	public GroupInf() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEasemobGroupId() {
		return easemobGroupId;
	}

	public void setEasemobGroupId(String easemobGroupId) {
		this.easemobGroupId = easemobGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(String maxNumber) {
		this.maxNumber = maxNumber;
	}

	public LocationBean getLocationBean() {
		return locationBean;
	}

	public void setLocationBean(LocationBean locationBean) {
		this.locationBean = locationBean;
	}

}
