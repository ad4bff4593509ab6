/*
 * Carries one category entry for the nearby page: an id, a display name, an image and a model/val
 * pair, all as strings with plain getters and setters. It has no parsing helper of its own, so
 * whatever mapper or caller uses it sets its properties one by one.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 周边页分类入口
 */
public class SecondPager_categoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String model;
	private String val;

	public SecondPager_categoryBean() {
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
