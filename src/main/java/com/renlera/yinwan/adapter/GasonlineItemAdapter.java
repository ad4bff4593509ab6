/*
 * Binds one gas-card top-up order per row: a card-type icon, the account, the date, a negated
 * price and a status text. The icon comes from comparing the type with one fixed string, so any
 * other type gets the second icon. The numeric state is mapped to a label, and any code outside
 * the listed ones gets a generic processing label.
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
import com.renlera.yinwan.bean.GasonlineCardBean;
import com.renlera.yinwan.util.ViewHolder;

import java.util.List;

public class GasonlineItemAdapter extends BaseAdapter {

	/**
	 * Bean of the row being bound; each getView call overwrites it.
	 */
	GasonlineCardBean gasonlineCardBean;
	private Context mContext;
	List<GasonlineCardBean> gasonlineCardList;

	public GasonlineItemAdapter(Context con, List<GasonlineCardBean> dataList) {
		super();
		mContext = con;
		this.gasonlineCardList = dataList;
	};

	@Override
	public int getCount() {
		return gasonlineCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return gasonlineCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gasonline_item, null);
		}
		ImageView ivType = (ImageView) ViewHolder
				.get(convertView, R.id.ivType);// 中石油/中石化 图标
		TextView tvAccount = (TextView) ViewHolder.get(convertView,
				R.id.tvAccount);// 油卡号
		TextView tvDate = (TextView) ViewHolder.get(convertView, R.id.tvDate);// 充值时间
		TextView tvPrice = (TextView) ViewHolder.get(convertView, R.id.tvPrice);// 充值金额
		TextView tvState = (TextView) ViewHolder.get(convertView, R.id.tvState);// 充值状态

		gasonlineCardBean = gasonlineCardList.get(position);

		if(gasonlineCardBean.getType().equals("中石化")){
			ivType.setBackgroundResource(R.drawable.icon_order_petro);//中石化
		}else{
			ivType.setBackgroundResource(R.drawable.icon_order_sinopec);//中石油
		}
		tvAccount.setText(gasonlineCardBean.getAccount());
		// Shows characters 5 through 9 of addTime, so the string must be at least ten characters
		// long.
		tvDate.setText(gasonlineCardBean.getAddTime().subSequence(5, 10));
		// The price gets a leading minus sign and a currency suffix, marking it as money spent.
		tvPrice.setText("-"+gasonlineCardBean.getPrice()+"元");
		
		/**
		 * 充值状态： 0:充值中 1:充值成功 2:待付款 9:充值失败 -1交易关闭
		 */
		String stateString = "处理中";
		// Example: state 2 maps to the awaiting-payment label, while an unlisted code such as 5
		// keeps the default label set above.
		switch (gasonlineCardBean.getState()) {
		case -1:
			stateString = "交易关闭";
			break;
		case 0:
			stateString = "充值中";
			break;
		case 1:
			stateString = "充值成功";
			break;
		case 2:
			stateString = "待付款";
			break;
		case 9:
			stateString = "充值失败";
			break;
		default:
			break;
		}
		tvState.setText(stateString);

		return convertView;
	}
}
