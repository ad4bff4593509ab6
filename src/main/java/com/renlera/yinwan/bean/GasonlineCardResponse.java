/*
 * Groups fuel-card recharge records under one month and turns a JSON array of such groups into a
 * list. constractList walks the array in order, renders each element back to text and lets
 * fastjson fill a new instance, including its nested gasonlineOrders list of GasonlineCardBean.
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
 * 按月分组的加油卡充值记录
 */
public class GasonlineCardResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String month;
	private List<GasonlineCardBean> gasonlineOrders;

	public GasonlineCardResponse() {
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public List<GasonlineCardBean> getGasonlineOrders() {
		return gasonlineOrders;
	}

	public void setGasonlineOrders(List<GasonlineCardBean> gasonlineOrders) {
		this.gasonlineOrders = gasonlineOrders;
	}

	/**
	 * Returns an empty list for an empty array; if any element is not a JSON object, the whole
	 * call fails with SystemException and no partial list is returned.
	 */
	public static List<GasonlineCardResponse> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<GasonlineCardResponse> list = new ArrayList<GasonlineCardResponse>();
			for (int i = 0; i < jsonArray.length(); i++) {
				GasonlineCardResponse bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), GasonlineCardResponse.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
