/*
 * Carries one entry with title, content, image, model and val strings, and converts a JSON array
 * of entries into a list. The same model and val pair also appears on DeliveryBean; this class
 * does not interpret either value.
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
 * 首页功能入口
 */
public class FirstHomeFunctionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String img;
	/**
	 * Stored exactly as received; nothing in this class checks it against a set of allowed values.
	 */
	private String model;
	private String val;

	public FirstHomeFunctionBean() {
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
	 * A JSONException from reading an element becomes a SystemException with the same message, and
	 * no partial list is returned.
	 */
	public static List<FirstHomeFunctionBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<FirstHomeFunctionBean> list = new ArrayList<FirstHomeFunctionBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				FirstHomeFunctionBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), FirstHomeFunctionBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
