/*
 * Represents a user both as a bean passed around the app and as a row in a local ORMLite table
 * keyed by the string id. Every instance field is persisted, so a stored user comes back with all
 * its values. getUsersBeanFromAddressListBean is the one piece of logic. It turns contact-list
 * entries into partial users, copying only the fields those entries carry.
 */
package com.renlera.yinwan.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 */
@DatabaseTable
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * String primary key; two users saved with the same id address one row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String username;
	@DatabaseField
	private String password;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String photo;
	@DatabaseField
	private String realname;
	/**
	 * age and male are text as received; nothing here parses or validates them.
	 */
	@DatabaseField
	private String age;
	@DatabaseField
	private String male;
	@DatabaseField
	private String intro;
	@DatabaseField
	private Boolean validMobile;
	@DatabaseField
	private String vip;
	@DatabaseField
	private String easemobId;

	public UserBean() {
	}

	/**
	 * Sets every field except vip and easemobId, which stay null until their setters run.
	 */
	public UserBean(String id, String username, String password,
			String nickname, String mobile, String photo, String realname,
			String age, String male, String intro, Boolean validMobile) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.mobile = mobile;
		this.photo = photo;
		this.realname = realname;
		this.age = age;
		this.male = male;
		this.intro = intro;
		this.validMobile = validMobile;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMale() {
		return male;
	}

	public void setMale(String male) {
		this.male = male;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public Boolean getValidMobile() {
		return validMobile;
	}

	public void setValidMobile(Boolean validMobile) {
		this.validMobile = validMobile;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getEasemobId() {
		return easemobId;
	}

	public void setEasemobId(String easemobId) {
		this.easemobId = easemobId;
	}

	/**
	 * 通讯录联系人转为本地用户：userId 作为用户 id，并带上昵称、头像、简介和环信 id。
	 * 没有 userId 的条目（如“群聊”入口）不是用户，略过。
	 */
	public static List<UserBean> getUsersBeanFromAddressListBean(
			List<AddressListBean> addressListBeans) {
		// Always returns a non-null list, which is empty for null input. Each kept contact yields
		// one user carrying only id, nickname, photo, intro and easemobId; username, password,
		// mobile, realname, age, male, validMobile and vip stay null. Null entries are skipped
		// too. So three contacts, one without a userId, give two users in input order. Duplicate
		// userIds are not merged.
		List<UserBean> users = new ArrayList<UserBean>();
		if (addressListBeans == null) {
			return users;
		}
		for (AddressListBean bean : addressListBeans) {
			if (bean == null || bean.getUserId() == null) {
				continue;
			}
			UserBean user = new UserBean();
			user.setId(bean.getUserId());
			user.setNickname(bean.getNickname());
			user.setPhoto(bean.getPhoto());
			user.setIntro(bean.getIntro());
			user.setEasemobId(bean.getEasemobId());
			users.add(user);
		}
		return users;
	}

}
