/*
 * Describes one line of an order: unit price and quantity as Strings, the product and its
 * category, and the chosen SKU properties as a list; OrderBean holds a list of these.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单商品项
 */
public class ItemsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String price;
	private String quantity;
	private ProductBean product;
	private ProductCategorieBean productCategory;
	/**
	 * Starts null rather than empty, so callers must check before iterating when the JSON carried
	 * no skuProperties.
	 */
	private List<SkuPropertiesBean> skuProperties;

	public ItemsBean() {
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

	public List<SkuPropertiesBean> getSkuProperties() {
		return skuProperties;
	}

	public void setSkuProperties(List<SkuPropertiesBean> skuProperties) {
		this.skuProperties = skuProperties;
	}

}
