/*
 * Describes one property-fee bill with all values as text. It turns an org.json array of bill
 * objects into a list of these beans by rendering each element back to a JSON string and parsing
 * that string with fastjson.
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
 * 物业缴费单
 */
public class PaymentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String no;
	private String type;
	private String content;
	private String houseNumber;
	private String price;
	private String state;
	private String addTime;

	public PaymentBean() {
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * Walks the array in index order, so the list keeps the source order; an empty array gives an
	 * empty list, and a null array throws NullPointerException at the length check.
	 */
	public static List<PaymentBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PaymentBean> list = new ArrayList<PaymentBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object, or getJSONObject throws the org.json
				// JSONException caught below; exceptions raised by fastjson belong to a different
				// class and are not caught here.
				PaymentBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), PaymentBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
