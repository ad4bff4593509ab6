/*
 * Holds one comment on feedback: text, add time, a company string and the commenting user as a
 * UserBean. constractList builds a list of comments from a JSON array, letting fastjson fill each
 * bean and its nested user.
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
 * 反馈评论
 */
public class FeedbackCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String addTime;
	/**
	 * A plain string, not a CompanyBean, so only the value sent in this key is available here.
	 */
	private String company;
	private UserBean user;

	public FeedbackCommentBean() {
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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * Comments come out in the same order as the array; an empty array gives an empty list.
	 */
	public static List<FeedbackCommentBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<FeedbackCommentBean> list = new ArrayList<FeedbackCommentBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				FeedbackCommentBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), FeedbackCommentBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
