/*
 * Models a neighbourhood topic that is both parsed from server JSON and saved in a local ORMLite
 * table. In that table the add-time string, not the server id, is the key, so two topics with
 * identical add times share one row. compareTo orders topics newest first, so a list can be sorted
 * with Collections.sort. constractList builds such a list from a JSON array. The publish fields
 * issucess and releaseStaue get defaults at construction, while the user, location, comments and
 * favourites live only in memory.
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
 * 邻里话题
 */
@DatabaseTable
public class Topic implements Serializable, Comparable<Topic> {

	private static final long serialVersionUID = 1L;

	/**
	 * The server id is an ordinary, non-key column, so it may be null without affecting the row
	 * key.
	 */
	@DatabaseField
	private Integer id;
	// 本地保存时以发布时间为主键
	@DatabaseField(id = true)
	private String addTime;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String content;
	@DatabaseField
	private String imgs;
	@DatabaseField
	private String type;
	/**
	 * likeSize and count are text, while commentSize is a boxed Integer that is null when missing.
	 */
	@DatabaseField
	private String likeSize;
	@DatabaseField
	private Integer commentSize;
	@DatabaseField
	private String count;
	/**
	 * These are boxed Booleans that are null when absent, so unboxing isLike or anonymous directly
	 * can throw a NullPointerException. getIstoggle reads anonymous with null mapped to false.
	 */
	@DatabaseField
	private Boolean isLike;
	@DatabaseField
	private Boolean anonymous;
	@DatabaseField
	private String locationName;
	// 是否已在服务器上：服务器返回的话题为 true，本地发布中的话题置为 false
	@DatabaseField
	private Boolean issucess = true;
	// 发布状态 1 已发布 0 未发布 -1 失败（发布成功后为 2）；新建的本地话题为 0
	@DatabaseField
	private Integer releaseStaue = 0;
	private UserBean user;
	private LocationBean location;
	private List<TopicComment> topicComments;
	private List<TopicFavoriter> favorites;

	public Topic() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLikeSize() {
		return likeSize;
	}

	public void setLikeSize(String likeSize) {
		this.likeSize = likeSize;
	}

	public Integer getCommentSize() {
		return commentSize;
	}

	public void setCommentSize(Integer commentSize) {
		this.commentSize = commentSize;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public Boolean getIsLike() {
		return isLike;
	}

	public void setIsLike(Boolean isLike) {
		this.isLike = isLike;
	}

	public Boolean getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(Boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public Boolean getIssucess() {
		return issucess;
	}

	public void setIssucess(Boolean issucess) {
		this.issucess = issucess;
	}

	public Integer getReleaseStaue() {
		return releaseStaue;
	}

	public void setReleaseStaue(Integer releaseStaue) {
		this.releaseStaue = releaseStaue;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public List<TopicComment> getTopicComments() {
		return topicComments;
	}

	public void setTopicComments(List<TopicComment> topicComments) {
		this.topicComments = topicComments;
	}

	public List<TopicFavoriter> getFavorites() {
		return favorites;
	}

	public void setFavorites(List<TopicFavoriter> favorites) {
		this.favorites = favorites;
	}

	/**
	 * 发布页的“匿名”开关 istoggle 即 anonymous，重发时按它提交 topic.anonymous。
	 */
	public Boolean getIstoggle() {
		// null gives false, FALSE gives false and TRUE gives true. Unlike getAnonymous, this
		// method never returns null.
		return anonymous != null && anonymous;
	}

	/**
	 * 按发布时间（"yyyy-MM-dd HH:mm:ss"）从新到旧排序，没有发布时间的排在最后。
	 */
	@Override
	public int compareTo(Topic another) {
		String mine = addTime;
		String other = another.getAddTime();
		// With one null side the result is 1 or -1, and with two nulls it is 0, so the ordering
		// stays consistent for sorting.
		if (mine == null) {
			return other == null ? 0 : 1;
		}
		if (other == null) {
			return -1;
		}
		// The arguments are reversed to get descending order. Take two times in the same format:
		// if this topic's time is earlier, other.compareTo(mine) is positive, so this topic sorts
		// after the other. Plain string comparison matches time order only while both strings
		// share the same zero-padded layout.
		return other.compareTo(mine);
	}

	/**
	 * fastjson builds each topic from its JSON, and fields missing from the JSON keep their
	 * constructor defaults. So server topics come back with issucess true and releaseStaue 0
	 * unless the payload includes them. An empty array gives an empty list, and a JSONException
	 * from any element is rethrown as a SystemException.
	 */
	public static List<Topic> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<Topic> list = new ArrayList<Topic>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Topic bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), Topic.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
