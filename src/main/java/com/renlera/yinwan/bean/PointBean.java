/*
 * Represents one points-ledger entry (amount received, amount spent, remark, time and shop) and
 * converts an org.json array of such entries into beans through fastjson.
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
 * 积分记录
 */
public class PointBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Received and spent amounts are kept as separate strings and are neither parsed nor checked
	 * here.
	 */
	private String receive;
	private String outlay;
	private String remark;
	private String addTime;
	/**
	 * Nested shop bean, left null when the entry has no shop key.
	 */
	private ShopBean shop;

	public PointBean() {
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getOutlay() {
		return outlay;
	}

	public void setOutlay(String outlay) {
		this.outlay = outlay;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public ShopBean getShop() {
		return shop;
	}

	public void setShop(ShopBean shop) {
		this.shop = shop;
	}

	/**
	 * The returned list follows the array index from 0 upward; an element that is not an object
	 * aborts the call with SystemException.
	 */
	public static List<PointBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PointBean> list = new ArrayList<PointBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				PointBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), PointBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
