/*
 * Picks the shop-detail screen for a shop and fills an Intent for it. checkShopBean puts the
 * shop's id as a string, its name and the whole serialized ShopBean into the intent, and sets its
 * target class from checkShopCategory, which decides by the type of the shop's first category
 * only.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renlera.yinwan.bean.CategorieBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.ui.ShopDetailActivity;
import com.renlera.yinwan.ui.ShopDetailFarelistActivity;
import com.renlera.yinwan.ui.ShopDetailFasterActivity;
import com.renlera.yinwan.ui.ShopDetailImageTextActivity;
import com.renlera.yinwan.ui.ShopDetailPersonActivity;
import com.renlera.yinwan.ui.ShopDetailPhotoActivity;
import com.renlera.yinwan.activity.ShopDetailYellowActivity;

import java.util.List;

/**
 * <br>description:前往Intent工具类
 */
public class ShopProductCatgoryUtil {

	/**
	 * <br>description:填充店铺参数并设置目标页面
	 */
	public static  Intent checkShopBean(Context mContext,Intent intent,ShopBean shopBean){
		// The id is turned into a string by concatenation, so receivers must read shopId as a
		// String.
		intent.putExtra("shopId", shopBean.getId() + "");
		intent.putExtra("shopName", shopBean.getName());
		// Always true here, so checkShopCategory's no-product branch is not reached from this
		// method.
		Boolean isHasProduct = true;
		intent.setClass(mContext, checkShopCategory(mContext,shopBean.getCategories(),isHasProduct));
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopBean", shopBean);
		intent.putExtras(bundle);
		return intent;
	}
	/**
	 * <br>description:检测分类列表
	 */
	public static Class<?> checkShopCategory(Context mContext,List<CategorieBean> categoryList,Boolean isHasProduct){
		Class<?> shopDetailActivityClass = null;
		// categoryList must be non-null: size() is called on it before any check.
		Log.i("ShopCategory", categoryList.size()+",isHasProduct="+isHasProduct);
		if (isHasProduct) {
			//有商品分类
			if (categoryList.size() > 0) {
				Log.i("ShopCategory", "============="+categoryList.get(0).getType());
				// 获取该分类名
				if (categoryList.get(0).getType().equals("黄页")) {
					shopDetailActivityClass = ShopDetailYellowActivity.class;
				}else if(categoryList.get(0).getType().equals("价目表")){
					shopDetailActivityClass = ShopDetailFarelistActivity.class;//价目表
				} else if(categoryList.get(0).getType().equals("人员")){
					shopDetailActivityClass = ShopDetailPersonActivity.class;//人员
				} else if (categoryList.get(0).getType().equals("快速商品")) {
					shopDetailActivityClass = ShopDetailFasterActivity.class;
				} else if (categoryList.get(0).getType().equals("普通商品")) {
					shopDetailActivityClass = ShopDetailActivity.class;
				}else if(categoryList.get(0).getType().equals("相册")){//相册
					shopDetailActivityClass = ShopDetailPhotoActivity.class;
				}else if (categoryList.get(0).getType().equals("图文")) {//图文
					shopDetailActivityClass = ShopDetailImageTextActivity.class;
				}else {
					//分类默认是商品
					shopDetailActivityClass = ShopDetailActivity.class;
				}
			} else {//0个
				Log.i("ShopCategory", "=============");
				// A shop with no categories opens the yellow-page screen, the same result as
				// isHasProduct being false.
				shopDetailActivityClass = ShopDetailYellowActivity.class;
			}
		} else{//无商品
			shopDetailActivityClass = ShopDetailYellowActivity.class;
		}
		return shopDetailActivityClass;
	}
}
