/*
 * Pairs one ProductCategorieBean with the list of ProductBean items under it. constractList parses
 * a JSON array of such pairs, and fastjson uses the generic type on setProducts to build each
 * product in the nested array.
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
 * 按分类的快速购买商品
 */
public class FastProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductCategorieBean productCategory;
	/**
	 * Null when the source has no products key; an empty JSON array gives an empty list instead.
	 */
	private List<ProductBean> products;

	public FastProductBean() {
	}

	public ProductCategorieBean getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(ProductCategorieBean productCategory) {
		this.productCategory = productCategory;
	}

	public List<ProductBean> getProducts() {
		return products;
	}

	public void setProducts(List<ProductBean> products) {
		this.products = products;
	}

	/**
	 * Array order is kept, so groups appear as the source lists them.
	 */
	public static List<FastProductBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<FastProductBean> list = new ArrayList<FastProductBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				FastProductBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), FastProductBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
