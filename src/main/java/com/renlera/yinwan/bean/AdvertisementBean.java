/*
 * Keeps an advertisement's id and its DeliveryBean. The bean can be parsed from JSON with
 * constractList and is mapped to a local table through ORMLite annotations.
 */
package com.renlera.yinwan.bean;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlera.yinwan.internet.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告
 */
@DatabaseTable
public class AdvertisementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the table's primary key, so two beans with the same id refer to one row.
	 */
	@DatabaseField(id = true)
	private String id;
	private DeliveryBean delivery;

	public AdvertisementBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DeliveryBean getDelivery() {
		return delivery;
	}

	public void setDelivery(DeliveryBean delivery) {
		this.delivery = delivery;
	}

	/**
	 * Each element's JSON text is parsed by fastjson, and org.json failures are wrapped in
	 * SystemException.
	 */
	public static List<AdvertisementBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				AdvertisementBean bean = JSON.parseObject(jsonArray.getJSONObject(i)
						.toString(), AdvertisementBean.class);
				list.add(bean);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
