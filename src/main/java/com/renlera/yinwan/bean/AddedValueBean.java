/*
 * Plain serializable holder for one added-value service entry, with a no-argument constructor and
 * a getter and setter for each field.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 增值服务
 */
public class AddedValueBean implements Serializable {

	/**
	 * Fixed serialization id. A reader whose class declares a different id rejects the stream.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String content;
	/**
	 * count and price are kept as strings, so they must be parsed before any arithmetic.
	 */
	private String count;
	private String price;
	private String serveSuppliers;

	public AddedValueBean() {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getServeSuppliers() {
		return serveSuppliers;
	}

	public void setServeSuppliers(String serveSuppliers) {
		this.serveSuppliers = serveSuppliers;
	}

}
