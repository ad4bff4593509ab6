/*
 * Groups charge records under one month string, holding two lists of ChargeRecordBean named
 * chargeOrders and chargeRecords. constractList parses a JSON array of such groups; fastjson reads
 * the generic element type from the setters and builds ChargeRecordBean instances for each nested
 * array.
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
 * 按月分组的缴费记录
 */
public class ChargeRecordMonthBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String month;
	/**
	 * Null, not empty, when the matching key is absent from the source object.
	 */
	private List<ChargeRecordBean> chargeOrders;
	private List<ChargeRecordBean> chargeRecords;

	public ChargeRecordMonthBean() {
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public List<ChargeRecordBean> getChargeOrders() {
		return chargeOrders;
	}

	public void setChargeOrders(List<ChargeRecordBean> chargeOrders) {
		this.chargeOrders = chargeOrders;
	}

	public List<ChargeRecordBean> getChargeRecords() {
		return chargeRecords;
	}

	public void setChargeRecords(List<ChargeRecordBean> chargeRecords) {
		this.chargeRecords = chargeRecords;
	}

	/**
	 * For an array of three month objects the result has three beans in the same order, each with
	 * its nested lists filled.
	 */
	public static List<ChargeRecordMonthBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ChargeRecordMonthBean> list = new ArrayList<ChargeRecordMonthBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ChargeRecordMonthBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ChargeRecordMonthBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
