/*
 * Holds the serviced item inside a service order: its id, name and image as strings, filled by
 * property name when the enclosing order is parsed.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 服务订单的服务项目
 */
public class ServeOrderServeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;

	public ServeOrderServeBean() {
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

}
