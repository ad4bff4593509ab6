/*
 * Lists the users who praised a repair report, showing each one's avatar, nickname, praise time
 * and message in a recycled row.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CompanyPraiseBean;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司報修點贊
 *
 */
public class CompanyRepairPraiseAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Empty until updateData is called, so the list shows no rows at first.
	 */
	private List<CompanyPraiseBean> list=new ArrayList<CompanyPraiseBean>();

	public CompanyRepairPraiseAdapter(Context mContext) {
		this.mContext = mContext;
	}
	public void updateData(List<CompanyPraiseBean> list){
		
		// Only swaps the list object; it does not call notifyDataSetChanged, so the list view is
		// not told about the new rows here.
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.company_repair_praise_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ciPraiseUserHead=(CircularImage) convertView.findViewById(R.id.ciPraiseUserHead);
			viewHolder.tvPraiseUserName=(TextView) convertView.findViewById(R.id.tvPraiseUserName);
			viewHolder.tvPraiseTime=(TextView) convertView.findViewById(R.id.tvPraiseTime);
			viewHolder.tvPraiseText=(TextView) convertView.findViewById(R.id.tvPraiseText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		((CommonApplication)(mContext.getApplicationContext())).getImgLoader().DisplayImage(list.get(position).getUser().getPhoto(), viewHolder.ciPraiseUserHead);
		viewHolder.tvPraiseUserName.setText(list.get(position).getUser().getNickname());
		viewHolder.tvPraiseTime.setText(list.get(position).getAddTime());
		// A blank message falls back to a fixed sentence praising the property management, so
		// every row shows some text.
		if (StringUtil.isBlank(list.get(position).getContent())) {
			viewHolder.tvPraiseText.setText("物业很棒，赞一个！");
		}else {
			viewHolder.tvPraiseText.setText(list.get(position).getContent());
		}
		return convertView;
	}
	
	static class ViewHolder {
		 CircularImage ciPraiseUserHead;
		 TextView  tvPraiseUserName,tvPraiseTime,tvPraiseText;
	}

}
