/*
 * Binds red-package entries to rows showing an icon, a title and the remaining reward, and turns
 * taps into activity launches. getView reuses a recycled row's ViewHolder from the view tag and
 * fills it from the entry at that position. It then sets two click listeners: the share button
 * opens SelectPicPopupWindow and the row itself opens RedPackageInfoActivity. Both pass the same
 * id and share extras, read from dataList at tap time.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.RedPackageInfoActivity;
import com.renlera.yinwan.bean.RedPackageBean;
import com.renlera.yinwan.util.SelectPicPopupWindow;
import com.renlera.yinwan.util.base.CommonApplication;

import java.math.BigDecimal;
import java.util.List;

public class RedPackageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference as passed to the constructor; getCount, getItem and both click handlers
	 * read it live, so list changes appear after notifyDataSetChanged and in later taps.
	 */
	private List<RedPackageBean> dataList;

	public RedPackageAdapter(Context mContext, List<RedPackageBean> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views looked up once; the holder stored as the tag
		// lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_redpackage, null);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(dataList.get(position).getImg(), viewHolder.ivIcon);
		String title = dataList.get(position).getTitle();
		viewHolder.tvTitle.setText(title);
		double totalPrice = dataList.get(position).getAmount();
		double usedPrice = dataList.get(position).getUsed();
		// The remaining amount is amount minus used, e.g. 10.0 - 2.5 shows 7.5. Taken in decimal
		// from the doubles, a whole value prints as "10.0".
		String price = BigDecimal.valueOf(totalPrice).subtract(BigDecimal.valueOf(usedPrice)).toPlainString();
		String content = "奖励还剩<font color=\"#D81410\">" + price + "</font>元";
		// Html.fromHtml turns the font tag into a styled span, so only the amount is coloured
		// inside the sentence.
		viewHolder.tvContent.setText(Html.fromHtml(content));

		// Listeners are replaced on every bind so a recycled row never keeps the previous
		// position's handler; position is final so the anonymous classes can capture it.
		viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String id = dataList.get(position).getId();
				String title = dataList.get(position).getTitle();
				String content = dataList.get(position).getDescription();
				String imgUrl = dataList.get(position).getImg();

				String url = dataList.get(position).getUrl();
				Intent intent = new Intent();
				intent.setClass(mContext, SelectPicPopupWindow.class);
				intent.putExtra("id", id);
				intent.putExtra("share_title", title);
				intent.putExtra("share_content", content);
				intent.putExtra("share_url", url);
				intent.putExtra("share_img", imgUrl);
				mContext.startActivity(intent);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String id = dataList.get(position).getId();
				String title = dataList.get(position).getTitle();
				String content = dataList.get(position).getDescription();
				String imgUrl = dataList.get(position).getImg();

				String url = dataList.get(position).getUrl();
				Intent intent = new Intent();
				intent.setClass(mContext, RedPackageInfoActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("share_title", title);
				intent.putExtra("share_content", content);
				intent.putExtra("share_url", url);
				intent.putExtra("share_img", imgUrl);
				// Only the detail launch adds a "title" extra; every other extra matches the share
				// launch key for key.
				intent.putExtra("title", "红包详情");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvContent;
		TextView tvShare;
	}
}
