/*
 * Holds a company's descriptive data, all as strings: names, image, content, description, honor,
 * contact name and phone. It has no parsing helper; fastjson fills it when building
 * CompanyOrderBean or CompanyServiceBean objects that contain a company key, using the no-argument
 * constructor and setters.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 物业公司
 */
public class CompanyBean implements Serializable {

	/**
	 * Part of the serialized form of enclosing beans such as CompanyOrderBean, since those hold a
	 * CompanyBean field and must serialize it too.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String fullname;
	private String img;
	private String content;
	private String description;
	private String honor;
	private String linkman;
	private String phone;

	public CompanyBean() {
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

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHonor() {
		return honor;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
