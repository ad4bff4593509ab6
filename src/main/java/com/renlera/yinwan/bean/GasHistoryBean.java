/*
 * Holds a saved account with id, name, account and type strings, and turns a JSON array of them
 * into a list. constractList parses each element independently with fastjson, so one element's
 * content does not affect another's bean.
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
 * 加油卡充值账号
 */
public class GasHistoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Not validated or formatted here; it is whatever fastjson reads under the account key.
	 */
	private String account;
	private String type;

	public GasHistoryBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Results follow array order; a null array throws NullPointerException before any parsing.
	 */
	public static List<GasHistoryBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<GasHistoryBean> list = new ArrayList<GasHistoryBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				GasHistoryBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), GasHistoryBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
