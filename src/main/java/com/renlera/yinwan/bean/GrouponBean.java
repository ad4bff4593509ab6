/*
 * Describes one group-buy deal and converts a JSON array of deals into a list. Text fields such as
 * price, sales and the limits are kept as Strings exactly as the JSON supplies them, while
 * product, shop and the nested Supplier are beans that fastjson fills from sub-objects.
 * constractList reads the array in order, re-serializes each element and parses it into a new
 * GrouponBean, so nested objects are built in the same pass.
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
 * 团购
 */
public class GrouponBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String subtitle;
	private String img;
	private String imgs;
	private String content;
	private String parameter;
	/**
	 * price and origPrice are Strings, so any comparison or arithmetic needs parsing first, and a
	 * non-numeric or null value must be handled by the caller.
	 */
	private String price;
	private String origPrice;
	private String sales;
	private String minimum;
	private String number;
	private String limitNumber;
	private String startTime;
	private String endTime;
	private ProductBean product;
	private ShopBean shop;
	/**
	 * Qualified as GrouponBean.Supplier to point at the nested class below rather than any other
	 * type named Supplier.
	 */
	private GrouponBean.Supplier supplier;

	public GrouponBean() {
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

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrigPrice() {
		return origPrice;
	}

	public void setOrigPrice(String origPrice) {
		this.origPrice = origPrice;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getMinimum() {
		return minimum;
	}

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLimitNumber() {
		return limitNumber;
	}

	public void setLimitNumber(String limitNumber) {
		this.limitNumber = limitNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	public GrouponBean.Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(GrouponBean.Supplier supplier) {
		this.supplier = supplier;
	}

	/**
	 * 供应商
	 */
	public static class Supplier implements Serializable {

		/**
		 * Supplier is static and itself Serializable, so fastjson can build it without an outer
		 * GrouponBean and Java serialization of the outer bean can write it as a field.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private CityBean city;

		public Supplier() {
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

		public CityBean getCity() {
			return city;
		}

		public void setCity(CityBean city) {
			this.city = city;
		}
	}

	/**
	 * Returns one GrouponBean per array element in the same order; for example, an array of two
	 * deal objects yields a list of size 2, and an empty array yields an empty list.
	 */
	public static List<GrouponBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<GrouponBean> list = new ArrayList<GrouponBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Turning the org.json element back into text bridges the two JSON libraries,
				// since fastjson is given a String to parse here.
				GrouponBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), GrouponBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
