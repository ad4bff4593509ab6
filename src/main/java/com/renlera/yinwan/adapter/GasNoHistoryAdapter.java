/*
 * Lists saved gas-card entries, each with a name, a card number and a cancel area. Tapping the
 * cancel area reports the row position to the listener set through setOnDelGasHistoryListener;
 * this adapter removes nothing itself. Until a listener is set, taps do nothing.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.GasHistoryBean;

import java.util.List;

public class GasNoHistoryAdapter extends BaseAdapter{

	List<GasHistoryBean> dataList;
	private Context mContext;
	private DelGasHistoryListener delGasHistoryListener;
	
	public GasNoHistoryAdapter(Context context, List<GasHistoryBean> dataList) {
		mContext = context;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int index) {
		// Unlike getItemId, this returns the bean itself, so callers can read the entry behind a
		// position.
		return dataList.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderOne viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gascardno, null);
			viewHolder = new ViewHolderOne();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tvNo); //卡号
			viewHolder.rlCancel = (RelativeLayout) convertView.findViewById(R.id.rlCancel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderOne) convertView.getTag();
		}
		
		viewHolder.tvName.setText(dataList.get(position).getName());
		viewHolder.tvNo.setText(dataList.get(position).getAccount());
		
		// The listener is set again on every bind, so a recycled row reports its current position
		// rather than the one it was first bound with.
		viewHolder.rlCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (delGasHistoryListener != null) {
					delGasHistoryListener.onDelGasHistoryListener(position);
				}
			}
		});
		return convertView;
	}
	
	//viewHolder
	static class ViewHolderOne {
		private TextView tvName; //名称
		private TextView tvNo; //卡号
		private RelativeLayout rlCancel; //取消
	}

	public void setOnDelGasHistoryListener(DelGasHistoryListener delGasHistoryListener) {
		this.delGasHistoryListener = delGasHistoryListener;
	}
	
	/**
	 * Callback for the cancel tap. The position indexes dataList as it stood when the row was
	 * bound.
	 */
	public interface DelGasHistoryListener {
		public void onDelGasHistoryListener(int position);
	}

}
