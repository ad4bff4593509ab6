/*
 * Binds shop summaries to rows showing name, opening times, distance, badges, delivery terms, a
 * star rating and an image. getView reuses a recycled row's holder, copies the entry into the
 * shared shopBean field, and sets each optional view to VISIBLE or GONE. Because both branches set
 * visibility, nothing from a recycled row's earlier shop carries over. The distance text depends
 * on a latitude kept in SharedPrefUtil.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	private Context mContext;
	List<ShopBean> shopList;
	/**
	 * Scratch reference overwritten on each getView; it only means the shop being bound during
	 * that call.
	 */
	ShopBean shopBean;

	public ShopAdapter(Context mContext, List<ShopBean> tempList) {
		this.mContext = mContext;
		shopList = tempList;
	}

	public int getCount() {
		return shopList.size();
	}

	/**
	 * Returns the position, not the ShopBean; callers needing the shop must index shopList
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.start_recommend_shop_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivShopImg = (ImageView) convertView.findViewById(R.id.ivShopImg);
			viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
			viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			viewHolder.tvSendPrice = (TextView) convertView.findViewById(R.id.tvSendPrice);
			viewHolder.RatingBar = (RatingBar) convertView.findViewById(R.id.RatingBar);
			viewHolder.ivISVip = (ImageView) convertView.findViewById(R.id.ivISVip);
			viewHolder.ivISPromotion = (ImageView) convertView.findViewById(R.id.ivISPromotion);
			viewHolder.ivISGroupon = (ImageView) convertView.findViewById(R.id.ivISGroupon);
			viewHolder.ivIsSend = (ImageView) convertView.findViewById(R.id.ivIsSend);
			viewHolder.ivCompanyVerify = (ImageView) convertView.findViewById(R.id.ivCompanyVerify);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		shopBean = shopList.get(position);
		viewHolder.tvShopName.setText(shopBean.getName());

		viewHolder.tvStartTime.setText(shopBean.getStartTime());
		viewHolder.tvEndTime.setText(shopBean.getEndTime());

		// Defaults apply when the shop leaves a field blank: a minimum price of "0" and a text
		// placeholder for speed. With sendPrice "20" and speedTime "30", the delivery line reads
		// "20元起送/30分钟".
		String sendMoney = "0";
		String sendSpeet = "尽快";
		if (!StringUtil.isBlank(shopBean.getSendPrice())) {
			sendMoney = shopBean.getSendPrice();
		}
		if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
			sendSpeet = shopBean.getSpeedTime();
		}
		// A blank stored latitude means no location is known, so a fixed notice replaces the
		// distance; otherwise the distance gets "km" appended.
		if (StringUtil.isBlank(SharedPrefUtil.getLat(mContext))) {
			viewHolder.tvDistance.setText("暂无信息");
		} else {
			viewHolder.tvDistance.setText(shopBean.getDistance() + "km");
		}

		if (shopBean.getVip()) {
			viewHolder.ivISVip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivISVip.setVisibility(View.GONE);
		}

		if (shopBean.getPromotion()) {
			viewHolder.ivISPromotion.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivISPromotion.setVisibility(View.GONE);
		}

		if (shopBean.getGroupon()) {
			viewHolder.ivISGroupon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivISGroupon.setVisibility(View.GONE);
		}

		// A null companyVerify is treated like false, so the badge stays hidden.
		if (shopBean.getCompanyVerify() != null) {
			if (shopBean.getCompanyVerify()) {
				viewHolder.ivCompanyVerify.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivCompanyVerify.setVisibility(View.GONE);
			}
		} else {
			viewHolder.ivCompanyVerify.setVisibility(View.GONE);
		}

		// Either delivery flag equal to the string "true" shows the delivery icon and terms; when
		// getDeliver is already "true", getCompanyDelivery is not read.
		if (shopBean.getDeliver().equals("true") || shopBean.getCompanyDelivery().equals("true")) {
			viewHolder.ivIsSend.setVisibility(View.VISIBLE);
			viewHolder.tvSendPrice.setVisibility(View.VISIBLE);
			viewHolder.tvSendPrice.setText(sendMoney + "元起送" + "/" + sendSpeet + "分钟");
		} else {
			viewHolder.ivIsSend.setVisibility(View.GONE);
			viewHolder.tvSendPrice.setVisibility(View.GONE);
		}

		// The score string is parsed and truncated, e.g. "4.7" gives 4 stars; a null or
		// non-numeric score throws.
		viewHolder.RatingBar.setRating((int) Float.parseFloat(shopBean.getScore()));

		// A non-blank image gets the "!icon.jpg" suffix before loading; otherwise a fixed default
		// image is shown.
		if (!StringUtil.isBlank("" + shopList.get(position).getImg())) {
			((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(shopBean.getImg() + "!icon.jpg", viewHolder.ivShopImg);
		} else {
			((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage("cdn.example/2014/09/11/1410441745998!list.jpg", viewHolder.ivShopImg);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivShopImg;
		TextView tvShopName;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvSendPrice;
		RatingBar RatingBar;
		ImageView ivISVip;
		ImageView ivISPromotion;
		ImageView ivISGroupon;
		ImageView ivIsSend;
		TextView tvDistance;
		ImageView ivCompanyVerify;
	}
}
