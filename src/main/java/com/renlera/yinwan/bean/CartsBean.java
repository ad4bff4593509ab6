/*
 * Holds one cart line: id, quantity, price and limit strings, a product and a products list, its
 * shop, and a check flag. constractList parses an org.json array one element at a time with
 * fastjson.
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
 * 购物车商品
 */
public class CartsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Integer quantity;
	/**
	 * price and limitNumber are strings, so they must be parsed before being compared with
	 * quantity.
	 */
	private String price;
	private String limitNumber;
	private ProductBean product;
	private List<ProductBean> products;
	private ShopBean shop;
	// 本地勾选状态，不来自服务器
	private boolean isCheck;

	public CartsBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLimitNumber() {
		return limitNumber;
	}

	public void setLimitNumber(String limitNumber) {
		this.limitNumber = limitNumber;
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}

	public List<ProductBean> getProducts() {
		return products;
	}

	public void setProducts(List<ProductBean> products) {
		this.products = products;
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * An empty array gives an empty list. A non-object element throws SystemException, and
	 * fastjson errors pass through unwrapped.
	 */
	public static List<CartsBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CartsBean> list = new ArrayList<CartsBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CartsBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CartsBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
