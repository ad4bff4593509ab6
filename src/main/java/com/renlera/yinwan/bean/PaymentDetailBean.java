/*
 * Models one line of a property-fee breakdown (name, quantity, unit price, amount, discount,
 * subtotal and a time span) plus the fee project it belongs to, and builds lists of these lines
 * from an org.json array. Each element is rendered back to text and parsed by fastjson, which
 * fills the fields through the setters by key name and leaves absent keys null.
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
 * 物业费明细
 */
public class PaymentDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Quantity, prices, discount and subtotal are all strings; nothing here computes the subtotal
	 * from the others, so it holds whatever value the source sent.
	 */
	private String quantity;
	private String unitPrice;
	private String amount;
	private String discount;
	private String subtotal;
	/**
	 * Time type, start and end are plain text; no parsing or ordering check is done on them here.
	 */
	private String timeType;
	private String startTime;
	private String endTime;
	/**
	 * Nested object that fastjson fills from the matching key; it stays null when that key is
	 * absent.
	 */
	private PaymentProjectBean paymentProject;

	public PaymentDetailBean() {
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

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public PaymentProjectBean getPaymentProject() {
		return paymentProject;
	}

	public void setPaymentProject(PaymentProjectBean paymentProject) {
		this.paymentProject = paymentProject;
	}

	/**
	 * Returns a new list with one bean per array element, in array order; an empty array yields an
	 * empty list.
	 */
	public static List<PaymentDetailBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PaymentDetailBean> list = new ArrayList<PaymentDetailBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				PaymentDetailBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), PaymentDetailBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
