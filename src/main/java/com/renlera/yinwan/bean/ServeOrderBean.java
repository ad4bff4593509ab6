/*
 * Represents one service order as sent by the server, with the company and the serviced item held
 * as nested beans. constractList turns a JSON array of orders into a list. It parses each element
 * with fastjson, so the nested company and serve objects are built from their sub-objects by
 * property name.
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
 * 服务订单
 */
public class ServeOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Price, state and both times are kept as strings exactly as sent. Callers must parse them
	 * before comparing them or doing arithmetic.
	 */
	private String price;
	private String state;
	private String statements;
	private String addTime;
	private String deliveryTime;
	/**
	 * Nested beans are null when the order JSON has no matching sub-object.
	 */
	private CompanyBean company;
	private ServeOrderServeBean serve;

	public ServeOrderBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getStatements() {
		return statements;
	}

	public void setStatements(String statements) {
		this.statements = statements;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public CompanyBean getCompany() {
		return company;
	}

	public void setCompany(CompanyBean company) {
		this.company = company;
	}

	public ServeOrderServeBean getServe() {
		return serve;
	}

	public void setServe(ServeOrderServeBean serve) {
		this.serve = serve;
	}

	/**
	 * Index order is kept, and an empty array gives an empty list. A JSONException from any
	 * element stops the whole conversion and comes out as a SystemException carrying the original
	 * message.
	 */
	public static List<ServeOrderBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<ServeOrderBean> list = new ArrayList<ServeOrderBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ServeOrderBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), ServeOrderBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
