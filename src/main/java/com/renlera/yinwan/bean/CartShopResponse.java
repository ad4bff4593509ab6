/*
 * Groups cart entries under one ShopBean, together with a price and a quantity for that group.
 * constractList parses each array element with fastjson, which uses the List<CartsBean> type of
 * carts to build the nested entries.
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
 * 按店铺分组的购物车
 */
public class CartShopResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private ShopBean shop;
	private List<CartsBean> carts;
	/**
	 * Boxed, so a missing price or quantity is null, not zero.
	 */
	private Double price;
	private Integer quantity;

	public CartShopResponse() {
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	public List<CartsBean> getCarts() {
		return carts;
	}

	public void setCarts(List<CartsBean> carts) {
		this.carts = carts;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	/**
	 * An empty array yields an empty list. A non-object element throws SystemException.
	 */
	public static List<CartShopResponse> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CartShopResponse> list = new ArrayList<CartShopResponse>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CartShopResponse bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CartShopResponse.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
