/*
 * Table access for DeliveryBean rows keyed by String ids, plus a lookup for a whole list of ids.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;

import com.renlera.yinwan.bean.DeliveryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务
 */
public class DeliveryDao extends AbstractDao<DeliveryBean, String> {

	public DeliveryDao(Context context) {
		super(context, DeliveryBean.class);
	}

	/**
	 * 查询本地DeliveryBean
	 * @param ids
	 * @return
	 */
	public List<DeliveryBean> queryUsers(List<String> ids) {
		List<DeliveryBean> deliveries = new ArrayList<DeliveryBean>();
		// One id query per entry; ids with no row are skipped, so order is kept but the list may
		// be shorter, e.g. three ids with one missing give two beans.
		for (int i = 0; i < ids.size(); i++) {
			DeliveryBean delivery = getItem(ids.get(i));
			if (delivery != null) {
				deliveries.add(delivery);
			}
		}
		return deliveries;
	}
}
