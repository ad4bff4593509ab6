/*
 * Holds a feedback entry with its text, images, contact, time, the author as a UserBean, and
 * counters and flags for comments and favorites. constractList parses a JSON array of feedback
 * objects with fastjson, which maps number and boolean values onto the Integer and Boolean fields.
 * Like the string fields, these wrapper types are null when a key is absent.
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
 * 意见反馈
 */
public class FeedbackBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String content;
	/**
	 * A single string; nothing here splits it into separate image values.
	 */
	private String imgs;
	private String linkman;
	private String addTime;
	/**
	 * Boxed Boolean: unboxing a null value into a primitive boolean throws NullPointerException.
	 */
	private Boolean anonymous;
	/**
	 * Boxed counts, null when absent; for example commentSize stays null, not 0, if the source
	 * omits it.
	 */
	private Integer commentSize;
	private Integer favoriteSize;
	private Boolean isComment;
	private Boolean isFavorite;
	private UserBean user;

	public FeedbackBean() {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public Boolean getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(Boolean anonymous) {
		this.anonymous = anonymous;
	}

	public Integer getCommentSize() {
		return commentSize;
	}

	public void setCommentSize(Integer commentSize) {
		this.commentSize = commentSize;
	}

	public Integer getFavoriteSize() {
		return favoriteSize;
	}

	public void setFavoriteSize(Integer favoriteSize) {
		this.favoriteSize = favoriteSize;
	}

	/**
	 * fastjson derives the property name isComment from this getter and setter pair, so the JSON
	 * key must be isComment.
	 */
	public Boolean getIsComment() {
		return isComment;
	}

	public void setIsComment(Boolean isComment) {
		this.isComment = isComment;
	}

	public Boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(Boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * An empty array yields an empty list.
	 */
	public static List<FeedbackBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<FeedbackBean> list = new ArrayList<FeedbackBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				FeedbackBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), FeedbackBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
