/*
 * Holds one chat contact's display data. Equality and hash code depend only on username, so two
 * instances with the same username but a different nick or image count as equal in sets and as map
 * keys.
 */
package com.renlera.yinwan.thirdpart.chat.domain;

import java.io.Serializable;

/**
 * 聊天联系人
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 环信用户名 */
	private String username;
	/** 昵称 */
	private String nick;
	/** 名字拼音首字母（分组标题） */
	private String header;
	/** 头像地址 */
	private String img;
	/** 联系人类型：生活顾问 / 业主 / 物业 / 商户 */
	private String type;
	/** 排序用的首字母，非字母为 "#" */
	private String sortLetters;
	/** 未读消息数 */
	private int unreadMsgCount;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null username hashes to 0.
		return 17 * (username == null ? 0 : username.hashCode());
	}

	@Override
	public boolean equals(Object o) {
		// Null and non-User objects are never equal.
		if (!(o instanceof User)) {
			return false;
		}
		String other = ((User) o).getUsername();
		return username == null ? other == null : username.equals(other);
	}

	@Override
	public String toString() {
		// Shows the nick when it is set, otherwise the username.
		return nick == null ? username : nick;
	}
}
