/*
 * Describes a shop both as a server JSON object and as a row in a local ORMLite table. Every field
 * except categories carries @DatabaseField. So one instance can be parsed by fastjson in
 * constractList and then stored or read back through an ORMLite DAO without conversion. The
 * numeric id is the table key, so two shops with the same id map to one row.
 */
package com.renlera.yinwan.bean;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlera.yinwan.internet.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 店铺
 */
@DatabaseTable
public class ShopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Table primary key; as a boxed Integer it is null when the JSON has no id.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String img;
	@DatabaseField
	private String address;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String description;
	/**
	 * Score, prices, times, distance, coordinates and counts are stored as text exactly as
	 * received. lat and lng must be parsed into numbers before any map or distance work.
	 */
	@DatabaseField
	private String score;
	@DatabaseField
	private String sendPrice;
	@DatabaseField
	private String speedTime;
	@DatabaseField
	private String startTime;
	@DatabaseField
	private String endTime;
	@DatabaseField
	private String distance;
	@DatabaseField
	private String deliver;
	@DatabaseField
	private String companyDelivery;
	@DatabaseField
	private String payment;
	@DatabaseField
	private String lat;
	@DatabaseField
	private String lng;
	@DatabaseField
	private String callCount;
	@DatabaseField
	private String productCommentSize;
	/**
	 * productSize and serviceSize are boxed Integers, null when the payload leaves them out.
	 */
	@DatabaseField
	private Integer productSize;
	@DatabaseField
	private Integer serviceSize;
	/**
	 * These flags are boxed Booleans with three states: true, false, and null when absent. So if
	 * (shop.getVip()) throws a NullPointerException when the flag is missing.
	 * Boolean.TRUE.equals(shop.getVip()) treats null as false.
	 */
	@DatabaseField
	private Boolean vip;
	@DatabaseField
	private Boolean groupon;
	@DatabaseField
	private Boolean promotion;
	@DatabaseField
	private Boolean open;
	@DatabaseField
	private Boolean companyVerify;
	/**
	 * A boxed Integer persisted like the other columns; a new shop starts with it null.
	 */
	@DatabaseField
	private Integer releaseStaue;
	private List<CategorieBean> categories;

	public ShopBean() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSendPrice() {
		return sendPrice;
	}

	public void setSendPrice(String sendPrice) {
		this.sendPrice = sendPrice;
	}

	public String getSpeedTime() {
		return speedTime;
	}

	public void setSpeedTime(String speedTime) {
		this.speedTime = speedTime;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDeliver() {
		return deliver;
	}

	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}

	public String getCompanyDelivery() {
		return companyDelivery;
	}

	public void setCompanyDelivery(String companyDelivery) {
		this.companyDelivery = companyDelivery;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getCallCount() {
		return callCount;
	}

	public void setCallCount(String callCount) {
		this.callCount = callCount;
	}

	public String getProductCommentSize() {
		return productCommentSize;
	}

	public void setProductCommentSize(String productCommentSize) {
		this.productCommentSize = productCommentSize;
	}

	public Integer getProductSize() {
		return productSize;
	}

	public void setProductSize(Integer productSize) {
		this.productSize = productSize;
	}

	public Integer getServiceSize() {
		return serviceSize;
	}

	public void setServiceSize(Integer serviceSize) {
		this.serviceSize = serviceSize;
	}

	public Boolean getVip() {
		return vip;
	}

	public void setVip(Boolean vip) {
		this.vip = vip;
	}

	public Boolean getGroupon() {
		return groupon;
	}

	public void setGroupon(Boolean groupon) {
		this.groupon = groupon;
	}

	public Boolean getPromotion() {
		return promotion;
	}

	public void setPromotion(Boolean promotion) {
		this.promotion = promotion;
	}

	public Boolean getOpen() {
		return open;
	}

	public void setOpen(Boolean open) {
		this.open = open;
	}

	public Boolean getCompanyVerify() {
		return companyVerify;
	}

	public void setCompanyVerify(Boolean companyVerify) {
		this.companyVerify = companyVerify;
	}

	public Integer getReleaseStaue() {
		return releaseStaue;
	}

	public void setReleaseStaue(Integer releaseStaue) {
		this.releaseStaue = releaseStaue;
	}

	public List<CategorieBean> getCategories() {
		return categories;
	}

	public void setCategories(List<CategorieBean> categories) {
		this.categories = categories;
	}

	/**
	 * Builds shops from a JSON array in order. Each element is turned back into text and parsed by
	 * fastjson, which also fills the nested categories list. An empty array gives an empty list. A
	 * non-object element raises a JSONException, rethrown as a SystemException, and nothing
	 * partial is returned. The beans are not written to the database here.
	 */
	public static List<ShopBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ShopBean> list = new ArrayList<ShopBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ShopBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ShopBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
