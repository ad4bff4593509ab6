/*
 * Describes one product specification (SKU) as sent by the server, plus two fields the client sets
 * while the user picks items. All state is plain fields with matching getters and setters, so a
 * JSON mapper or a caller fills it property by property.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 商品规格
 */
public class SKUBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String skuName;
	private String type;
	/**
	 * Price is a boxed Double, so it stays null when the payload leaves it out. Unboxing it for
	 * arithmetic without a null check throws a NullPointerException.
	 */
	private Double price;
	private String properties;
	private ProductBean product;

	// 以下为本地选购状态，不来自服务器
	private int selectionNum;
	/**
	 * A new instance has selection false and selectionNum 0, so a SKU nobody has touched reads as
	 * not chosen, with quantity zero.
	 */
	private boolean selection;

	public SKUBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}

	public int getSelectionNum() {
		return selectionNum;
	}

	public void setSelectionNum(int selectionNum) {
		this.selectionNum = selectionNum;
	}

	public boolean isSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
	}

}
