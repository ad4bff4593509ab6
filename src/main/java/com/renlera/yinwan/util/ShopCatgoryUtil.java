/*
 * Fills an intent with a shop's id and name and picks the target screen. Shops with at least one
 * product or service go to FaseMovingActivity with the whole ShopBean, and all others go to
 * ShopDetailYellowActivity.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.content.Intent;

import com.renlera.yinwan.activity.FaseMovingActivity;
import com.renlera.yinwan.activity.ShopDetailYellowActivity;
import com.renlera.yinwan.bean.ShopBean;

public class ShopCatgoryUtil {

	public static Intent checkShopBean(Context mContext,Intent intent,ShopBean shopBean){
		intent.putExtra("shopId", "" + shopBean.getId());
		intent.putExtra("shopName", shopBean.getName());
		// Example: 0 products and 2 services gives 2 > 0, so the intent targets
		// FaseMovingActivity.
		Boolean isHasProduct = shopBean.getProductSize()+shopBean.getServiceSize()>0;
		if(isHasProduct){
			intent.setClass(mContext, FaseMovingActivity.class);
			intent.putExtra("shopBean", shopBean);
		}else{
			intent.setClass(mContext, ShopDetailYellowActivity.class);
		}
		return intent;
	}
	
}
