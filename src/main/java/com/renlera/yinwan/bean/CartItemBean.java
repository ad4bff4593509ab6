/*
 * Models one row of a cart list: either an item row wrapping a CartsBean or a section header row
 * carrying a shop name. The type field says which kind it is, to be compared against ITEM (0) or
 * SECTION (1). Each constructor fills only its own payload, so the other one stays null.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 购物车中展现的内容实体
 *
 */
public class CartItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public CartItemBean(int type, CartsBean cartBean) {
		super();
		this.type = type;
		this.cartBean = cartBean;
	}
	
	
	public CartItemBean(int type, String shopName) {
		super();
		this.type = type;
		this.shopName = shopName;
	}


	/**
	 * Item rows use a type equal to this value; it is a per-instance field, so setITEM changes it
	 * only for this object.
	 */
	public int ITEM = 0;

	public int SECTION = 1;

	/**
	 * Both positions default to 0, because neither constructor sets them.
	 */
	public int sectionPosition;
	
	public int listPosition;

	public int type;

	public CartsBean cartBean;
	
	public String shopName;
	
	

	public int getITEM() {
		return ITEM;
	}

	public void setITEM(int iTEM) {
		ITEM = iTEM;
	}

	public int getSECTION() {
		return SECTION;
	}

	public void setSECTION(int sECTION) {
		SECTION = sECTION;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CartsBean getCartBean() {
		return cartBean;
	}

	public void setCartBean(CartsBean cartBean) {
		this.cartBean = cartBean;
	}

	
	
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}

	public int getListPosition() {
		return listPosition;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	

	
}
