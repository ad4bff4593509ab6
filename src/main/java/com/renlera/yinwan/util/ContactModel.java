/*
 * Holds one contact's fields as plain strings with getters and setters and no checks or defaults.
 * sortLetters decides the contact's position when sorted with ContactComparator, and type holds
 * the contact's role label as given.
 */
package com.renlera.yinwan.util;

/**
 * 通讯录联系人
 */
public class ContactModel {

	private String userId;
	private String easemobId;
	private String nickName;
	private String img;
	private String intro;
	/** 拼音首字母，非字母为 "#" */
	private String sortLetters;
	/** 生活顾问 / 业主 / 物业 / 商户 */
	private String type;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEasemobId() {
		return easemobId;
	}

	public void setEasemobId(String easemobId) {
		this.easemobId = easemobId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * ContactComparator reads this value; how a null value sorts depends on
	 * PinyinComparator.compareLetters.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
