/*
 * Table access for AdvertisementBean rows keyed by a String id, with only the inherited
 * operations.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;

import com.renlera.yinwan.bean.AdvertisementBean;

/**
 * 广告
 */
public class AdvertisementDao extends AbstractDao<AdvertisementBean, String> {

	public AdvertisementDao(Context context) {
		super(context, AdvertisementBean.class);
	}
}
