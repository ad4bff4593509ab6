/*
 * Models a service order together with the objects it refers to: address, company, company
 * service, location and serve entry, each its own bean. constractList turns a JSON array of orders
 * into a list, with fastjson filling the scalar strings and recursively building every nested bean
 * from the sub-object of the same key. Prices, times, payment and state stay as the strings
 * received, so any formatting or comparison happens in callers.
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
 * 物业服务订单
 */
public class CompanyOrderBean implements Serializable {

	/**
	 * Java serialization of an order also writes every non-null nested bean, so each of those
	 * types must stay Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String no;
	private String addTime;
	private String price;
	private String payment;
	private String state;
	private String remark;
	/**
	 * Holds the raw delivery value; deliveryTime is a separate string and is not tied to it here.
	 */
	private String delivery;
	private String deliveryTime;
	/**
	 * Any of these nested references is null when its key is missing from the source JSON.
	 */
	private AddressBean address;
	private CompanyBean company;
	private CompanyServiceBean companyService;
	private LocationBean location;
	private ServeOrderServeBean serve;

	public CompanyOrderBean() {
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

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public AddressBean getAddress() {
		return address;
	}

	public void setAddress(AddressBean address) {
		this.address = address;
	}

	public CompanyBean getCompany() {
		return company;
	}

	public void setCompany(CompanyBean company) {
		this.company = company;
	}

	public CompanyServiceBean getCompanyService() {
		return companyService;
	}

	public void setCompanyService(CompanyServiceBean companyService) {
		this.companyService = companyService;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public ServeOrderServeBean getServe() {
		return serve;
	}

	public void setServe(ServeOrderServeBean serve) {
		this.serve = serve;
	}

	/**
	 * Each element goes through toString and then fastjson, which rebuilds the nested objects from
	 * that text; the loop stops at the first element that is not an object.
	 */
	public static List<CompanyOrderBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<CompanyOrderBean> list = new ArrayList<CompanyOrderBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CompanyOrderBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), CompanyOrderBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
