/*
 * Holds a product category's id and name, and converts an org.json array of category objects into
 * a list of beans through fastjson.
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
 * 商品分类
 */
public class ProductCategorieBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public ProductCategorieBean() {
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

	/**
	 * Builds the whole list or nothing: the first element that is not a JSON object aborts the
	 * call with SystemException. An empty array returns an empty list.
	 */
	public static List<ProductCategorieBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ProductCategorieBean> list = new ArrayList<ProductCategorieBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ProductCategorieBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ProductCategorieBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
