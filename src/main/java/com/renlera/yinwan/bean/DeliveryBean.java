/*
 * Stores an item with id, name, image, model and val strings as an ORMLite table row. It has no
 * JSON list helper, and the no-argument constructor lets ORMLite create instances when reading
 * rows.
 */
package com.renlera.yinwan.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 广告内容
 */
@DatabaseTable
public class DeliveryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key column, so id values must be unique within the table.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String img;
	@DatabaseField
	private String model;
	@DatabaseField
	private String val;

	public DeliveryBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

}
