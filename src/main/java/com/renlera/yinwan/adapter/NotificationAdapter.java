/*
 * Renders notification entries as rows. Each row shows the category as a heading, the content
 * passed through SmileUtils, the time it was added, and a type icon chosen by matching the
 * category text. Rows are reused through a ViewHolder kept as the view tag.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.NotificationBean;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;

import java.util.List;

/**
 * 消息适配器
 *
 */
public class NotificationAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so changes to the caller's list show after the adapter is refreshed.
	 */
	List<NotificationBean> noticationList;
	public NotificationAdapter(Context context,List<NotificationBean>  noticationList) {
		this.mContext=context;
		this.noticationList = noticationList;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position, not the NotificationBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public int getCount() {
		
		return noticationList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A row is inflated only when no recycled view is offered, and otherwise its cached holder
		// is read back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.messagecenter_item_layout, null);
			mViewHolder = new ViewHolder();
			mViewHolder.tvMessage = (TextView)convertView.findViewById(R.id.tvMessage);
			mViewHolder.tvAddTime = (TextView)convertView.findViewById(R.id.tvAddTime);
			mViewHolder.tvcontent = (TextView)convertView.findViewById(R.id.tvcontent);
			mViewHolder.ivDelete=(ImageView)convertView.findViewById(R.id.ivDelete);
			mViewHolder.ivType=(ImageView)convertView.findViewById(R.id.ivType);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder)convertView.getTag();
		}
		mViewHolder.tvMessage.setText(noticationList.get(position).getCategory());
		mViewHolder.tvcontent.setText(SmileUtils.getSmallSmiledText(mContext,noticationList.get(position).getContent()));
		mViewHolder.tvAddTime.setText(noticationList.get(position).getAddTime());
		// Exact string match on the category: "订单消息" gets the order icon, "购物车消息" the cart icon,
		// and anything else the system icon. The icon is set on every bind so a recycled row never
		// keeps the previous icon. A null category throws NullPointerException.
		if(noticationList.get(position).getCategory().equals("订单消息")){
			mViewHolder.ivType.setBackgroundResource(R.drawable.message_order);
		}else if(noticationList.get(position).getCategory().equals("购物车消息")){
			mViewHolder.ivType.setBackgroundResource(R.drawable.message_cart);
		}else{
			mViewHolder.ivType.setBackgroundResource(R.drawable.message_system);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row.
	 */
	class ViewHolder {
		TextView tvMessage;
		TextView tvAddTime;
		TextView tvcontent;
		ImageView  ivDelete;
		ImageView  ivType;
		
	}
}
