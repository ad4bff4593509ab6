/*
 * Represents one group-buy order, with its delivery contact details, the company and location it
 * belongs to and the GrouponBean it was placed against, and builds lists of orders from a JSON
 * array. All scalar values, including price, quantity, state and refund, are Strings as received;
 * constractList parses each array element with fastjson, which fills the nested beans as well.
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
 * 团购订单
 */
public class GrouponOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String no;
	private String price;
	private String quantity;
	private String payment;
	/**
	 * state and refund are Strings here, unlike OrderBean where state is an Integer and refund a
	 * Boolean, so code shared between the two order kinds cannot treat them the same way.
	 */
	private String state;
	private String refund;
	private String remark;
	private String addrName;
	private String addrMobile;
	private String address;
	private CompanyBean company;
	private LocationBean location;
	/**
	 * The nested deal is a full GrouponBean, so parsing an order also builds its product, shop and
	 * supplier when the JSON includes them.
	 */
	private GrouponBean groupon;

	public GrouponOrderBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRefund() {
		return refund;
	}

	public void setRefund(String refund) {
		this.refund = refund;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddrName() {
		return addrName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}

	public String getAddrMobile() {
		return addrMobile;
	}

	public void setAddrMobile(String addrMobile) {
		this.addrMobile = addrMobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public CompanyBean getCompany() {
		return company;
	}

	public void setCompany(CompanyBean company) {
		this.company = company;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public GrouponBean getGroupon() {
		return groupon;
	}

	public void setGroupon(GrouponBean groupon) {
		this.groupon = groupon;
	}

	/**
	 * A JSONException from reading any element aborts the whole list and surfaces as a
	 * SystemException carrying only the message.
	 */
	public static List<GrouponOrderBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<GrouponOrderBean> list = new ArrayList<GrouponOrderBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				GrouponOrderBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), GrouponOrderBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
