/*
 * Holds one property notice's title, body, image reference and time, and builds lists of notices
 * from an org.json array by re-serializing each object for fastjson.
 */
package com.renlera.yinwan.bean;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.internet.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 物业公告
 */
public class PostBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	/**
	 * The image is kept as the raw string from the source; nothing here resolves or loads it.
	 */
	private String img;
	private String addTime;

	public PostBean() {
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

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * An empty array gives an empty list, and a null array throws NullPointerException before any
	 * parsing.
	 */
	public static List<PostBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PostBean> list = new ArrayList<PostBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// toString renders the element as compact JSON text, which fastjson then reads
				// into a fresh PostBean.
				PostBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), PostBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
