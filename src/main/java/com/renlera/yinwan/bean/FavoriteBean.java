/*
 * Represents a saved favorite that can reference a product, a product category and a shop, each as
 * a nested bean. constractList turns a JSON array of favorites into a list, with fastjson building
 * whichever nested objects are present.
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
 * 收藏
 */
public class FavoriteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Each of these references is null when its key is absent, so callers need to check which one
	 * is set before use.
	 */
	private ProductBean product;
	private ProductCategorieBean productCategory;
	private ShopBean shop;

	public FavoriteBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}

	public ProductCategorieBean getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(ProductCategorieBean productCategory) {
		this.productCategory = productCategory;
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	/**
	 * Only org.json's JSONException is converted; exceptions thrown by fastjson pass through
	 * unchanged.
	 */
	public static List<FavoriteBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<FavoriteBean> list = new ArrayList<FavoriteBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				FavoriteBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), FavoriteBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
