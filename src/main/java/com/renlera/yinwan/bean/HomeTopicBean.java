/*
 * Plain serializable bean for a home-page topic entry with title, content, image and a val String;
 * it has no parsing helper, so lists of it must be built elsewhere.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 首页话题
 */
public class HomeTopicBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String img;
	/**
	 * val is opaque text here; nothing in this class reads it.
	 */
	private String val;

	public HomeTopicBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

}
