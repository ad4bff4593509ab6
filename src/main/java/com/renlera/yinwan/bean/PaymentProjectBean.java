/*
 * Carries only the name of a fee project, plus a helper that maps an org.json array of project
 * objects to beans through fastjson, one element at a time.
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
 * 物业费项目
 */
public class PaymentProjectBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public PaymentProjectBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Any element that is not a JSON object stops the whole conversion with SystemException, and
	 * no partial list is returned.
	 */
	public static List<PaymentProjectBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PaymentProjectBean> list = new ArrayList<PaymentProjectBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				PaymentProjectBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), PaymentProjectBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
