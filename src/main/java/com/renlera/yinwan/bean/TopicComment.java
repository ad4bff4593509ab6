/*
 * Holds one comment on a topic: its text, time, author and the topic it belongs to. It also turns
 * a JSON array of comments into a list. Parsing goes through fastjson one element at a time, so
 * the nested user and topic are built as full beans from their sub-objects when present.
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
 * 话题评论
 */
public class TopicComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String addTime;
	private UserBean user;
	/**
	 * Topic itself holds a list of TopicComment, so the two can reference each other. Java
	 * serialization copes with such a cycle, but code that walks both links recursively needs its
	 * own stop.
	 */
	private Topic topic;

	public TopicComment() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/**
	 * Array order is kept and an empty array gives an empty list. A JSONException on any element
	 * is rethrown as a SystemException with the same message.
	 */
	public static List<TopicComment> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<TopicComment> list = new ArrayList<TopicComment>();
			for (int i = 0; i < jsonArray.length(); i++) {
				TopicComment bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), TopicComment.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
