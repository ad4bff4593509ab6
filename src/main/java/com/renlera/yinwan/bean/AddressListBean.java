/*
 * Carries one contact entry: user id, nickname, photo, intro, a messaging id and a numeric type.
 * Both constractList overloads produce the same list, with each array element's JSON text parsed
 * by fastjson into one bean in array order.
 */
package com.renlera.yinwan.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.internet.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 小区通讯录联系人
 */
public class AddressListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickname;
	private String photo;
	private String intro;
	private String easemobId;
	/**
	 * Boxed Integer, so a missing type is null rather than 0.
	 */
	private Integer type;

	public AddressListBean() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getEasemobId() {
		return easemobId;
	}

	public void setEasemobId(String easemobId) {
		this.easemobId = easemobId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Same parsing as constractList(JSONArray); the context is not used.
	 */
	public static List<AddressListBean> constractList(JSONArray jsonArray,
			Context context) throws SystemException {
		return constractList(jsonArray);
	}

	/**
	 * An empty array gives an empty list. A non-object element becomes a SystemException carrying
	 * the org.json message, while fastjson parse errors pass through unwrapped.
	 */
	public static List<AddressListBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<AddressListBean> list = new ArrayList<AddressListBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				AddressListBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), AddressListBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
