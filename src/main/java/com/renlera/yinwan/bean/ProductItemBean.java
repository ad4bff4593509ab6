/*
 * Carries a product line that is waiting for a review (id, name, image, category, price, quantity,
 * property text and a promotion flag). Everything is filled through setters, with no parsing and
 * no list building.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 待评价商品
 */
public class ProductItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productId;
	private String name;
	private String image;
	private String category;
	private String price;
	/**
	 * Price and quantity stay as strings, exactly as they were set.
	 */
	private String quantity;
	private String property;
	private Boolean isPromotion;

	public ProductItemBean() {
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * Returns the Boolean wrapper, so the result is null until setIsPromotion is called, and
	 * unboxing it in a condition then throws NullPointerException.
	 */
	public Boolean isPromotion() {
		return isPromotion;
	}

	public void setIsPromotion(Boolean isPromotion) {
		this.isPromotion = isPromotion;
	}

}
