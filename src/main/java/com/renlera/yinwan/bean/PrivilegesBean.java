/*
 * Describes one membership privilege (name, description, image, model text, a numeric grade and a
 * numeric discount) and converts an org.json array of privileges into beans.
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
 * 会员特权
 */
public class PrivilegesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String img;
	private String model;
	/**
	 * Grade is an Integer and discount a Double, unlike the text fields, so fastjson converts them
	 * from JSON numbers and leaves them null when the keys are absent.
	 */
	private Integer grade;
	/**
	 * Nullable wrapper: callers must check for null before unboxing, or a missing discount throws
	 * NullPointerException.
	 */
	private Double discount;

	public PrivilegesBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	/**
	 * An element that is not an object makes getJSONObject throw JSONException, which the caller
	 * sees as SystemException with the same message.
	 */
	public static List<PrivilegesBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PrivilegesBean> list = new ArrayList<PrivilegesBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				PrivilegesBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), PrivilegesBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
