/*
 * Wraps the user who liked a topic; Topic keeps a list of these, each holding only that user.
 */
package com.renlera.yinwan.bean;

import java.io.Serializable;

/**
 * 话题点赞人
 */
public class TopicFavoriter implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserBean user;

	public TopicFavoriter() {
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

}
