/*
 * Carries a category's id, name and image string, both as a fastjson target and as an ORMLite
 * table row. The annotations map each field to a column, and the same no-argument constructor and
 * setters serve both libraries.
 */
package com.renlera.yinwan.bean;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.internet.SystemException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 分类简要信息
 */
@DatabaseTable
public class CategorySimpleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite treats id as the primary key, so two beans with the same id map to one row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String img;

	public CategorySimpleBean() {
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

	/**
	 * An org.json JSONException, such as one raised for an element that is not an object, becomes
	 * a SystemException carrying only its message.
	 */
	public static List<CategorySimpleBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CategorySimpleBean> list = new ArrayList<CategorySimpleBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CategorySimpleBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CategorySimpleBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
