/*
 * Models a shop product as delivered by the server (text prices and counts, Boolean flags, and
 * nested shop, promotion, group-buy, category and SKU beans) together with client-side selection
 * state. Server data enters through constractList, which feeds each org.json element to fastjson;
 * callers then change the selection fields through their setters. Both groups live in the same
 * Serializable object, so the selection state is written out along with the server data when the
 * object is serialized.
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
 * 商品
 */
public class ProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String content;
	private String unit;
	private String price;
	/**
	 * Regular and member prices are both strings, and this class does not decide which one
	 * applies.
	 */
	private String vipPrice;
	private String quantity;
	private String monthSales;
	/**
	 * Three-state flags: null when the server omits them, so check for null before unboxing.
	 */
	private Boolean isPromotion;
	private Boolean isFavorite;
	private Boolean isGroupon;
	private ShopBean shop;
	private PromotionBean promotion;
	private GrouponBean groupon;
	private ProductCategorieBean productCategory;
	/**
	 * The SKU list is stored and returned by reference, without copying.
	 */
	private List<SKUBean> skus;

	// 以下为本地选购状态，不来自服务器
	private boolean isSelection;
	/**
	 * Number of units picked locally; it starts at 0 and is not checked against quantity here.
	 */
	private int selectionNum;
	/**
	 * Total for the local selection as set by callers; no method here recomputes it from
	 * selectionNum or unitPrice.
	 */
	private double selectionAllPrice;
	/**
	 * Numeric unit price held as a double, separate from the text price field; it starts at 0.0
	 * and is not derived from price here.
	 */
	private double unitPrice;
	/**
	 * Text tag set by callers; it is null until set.
	 */
	private String orderPriceType;

	public ProductBean() {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(String vipPrice) {
		this.vipPrice = vipPrice;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getMonthSales() {
		return monthSales;
	}

	public void setMonthSales(String monthSales) {
		this.monthSales = monthSales;
	}

	public Boolean getIsPromotion() {
		return isPromotion;
	}

	public void setIsPromotion(Boolean isPromotion) {
		this.isPromotion = isPromotion;
	}

	public Boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(Boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public Boolean getIsGroupon() {
		return isGroupon;
	}

	public void setIsGroupon(Boolean isGroupon) {
		this.isGroupon = isGroupon;
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	public PromotionBean getPromotion() {
		return promotion;
	}

	public void setPromotion(PromotionBean promotion) {
		this.promotion = promotion;
	}

	public GrouponBean getGroupon() {
		return groupon;
	}

	public void setGroupon(GrouponBean groupon) {
		this.groupon = groupon;
	}

	public ProductCategorieBean getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(ProductCategorieBean productCategory) {
		this.productCategory = productCategory;
	}

	public List<SKUBean> getSkus() {
		return skus;
	}

	public void setSkus(List<SKUBean> skus) {
		this.skus = skus;
	}

	/**
	 * The accessors for local state use primitives, so they never return null, unlike the
	 * server-side wrappers above.
	 */
	public boolean getIsSelection() {
		return isSelection;
	}

	public void setIsSelection(boolean isSelection) {
		this.isSelection = isSelection;
	}

	public int getSelectionNum() {
		return selectionNum;
	}

	public void setSelectionNum(int selectionNum) {
		this.selectionNum = selectionNum;
	}

	public double getSelectionAllPrice() {
		return selectionAllPrice;
	}

	public void setSelectionAllPrice(double selectionAllPrice) {
		this.selectionAllPrice = selectionAllPrice;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getOrderPriceType() {
		return orderPriceType;
	}

	public void setOrderPriceType(String orderPriceType) {
		this.orderPriceType = orderPriceType;
	}

	/**
	 * The returned beans have their local selection fields at their defaults (false, 0, 0.0, null)
	 * unless the JSON carries keys with the same names.
	 */
	public static List<ProductBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ProductBean> list = new ArrayList<ProductBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Nested objects such as shop, promotion and skus are built by fastjson in the
				// same pass when their keys are present.
				ProductBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ProductBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
