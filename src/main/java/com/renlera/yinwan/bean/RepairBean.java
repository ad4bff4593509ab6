/*
 * Models one repair request: type, category, description, image, address, contact, state, time,
 * favorite and review text, and a praise flag, with nested location and user beans. It builds
 * lists of requests from an org.json array. Each element is re-serialized and handed to fastjson,
 * which fills the bean by key name and leaves absent fields null.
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
 * 报修
 */
public class RepairBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String category;
	private String content;
	private String img;
	/**
	 * The address is plain text here, separate from the nested location bean, and nothing keeps
	 * the two consistent.
	 */
	private String address;
	private String linkman;
	private String phone;
	private String state;
	private String addTime;
	/**
	 * Favorite is a string, not a Boolean, so its meaning depends on the text the source sends.
	 */
	private String favorite;
	private String repairComment;
	/**
	 * Boolean wrapper: null, true and false are three distinct states.
	 */
	private Boolean praise;
	private LocationBean location;
	private UserBean user;

	public RepairBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getRepairComment() {
		return repairComment;
	}

	public void setRepairComment(String repairComment) {
		this.repairComment = repairComment;
	}

	public Boolean getPraise() {
		return praise;
	}

	public void setPraise(Boolean praise) {
		this.praise = praise;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * Returns a fresh ArrayList on each call; an empty array gives an empty list, and a null array
	 * throws NullPointerException.
	 */
	public static List<RepairBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<RepairBean> list = new ArrayList<RepairBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws JSONException when the element is not an object, for
				// example when it is a number or a string.
				RepairBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), RepairBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			// Only the message is carried over; the original exception is not attached as the
			// cause.
			throw new SystemException(je.getMessage());
		}
	}

}
