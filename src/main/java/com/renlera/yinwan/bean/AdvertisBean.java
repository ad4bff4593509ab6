/*
 * Holds one advertisement slot: a title and content with their colour strings, an image, and the
 * model and val strings. constractList maps each element of an org.json array to one bean by
 * passing its JSON text to fastjson, keeping array order.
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
 * 首页广告位
 */
public class AdvertisBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String titleColor;
	private String content;
	private String contentColor;
	private String img;
	private String model;
	private String val;

	public AdvertisBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentColor() {
		return contentColor;
	}

	public void setContentColor(String contentColor) {
		this.contentColor = contentColor;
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

	/**
	 * An empty array yields an empty list. The first element that is not a JSON object stops the
	 * loop and throws SystemException, so no partial list is returned.
	 */
	public static List<AdvertisBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<AdvertisBean> list = new ArrayList<AdvertisBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				AdvertisBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), AdvertisBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
