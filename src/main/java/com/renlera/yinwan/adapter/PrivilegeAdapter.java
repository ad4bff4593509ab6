/*
 * Lists privileges, each row showing a circular icon, a name and a description. A divider under
 * each row is hidden on the last row only. Each bind creates its own ImageLoader to load the icon.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.PrivilegesBean;
import com.renlera.yinwan.util.ImageLoader;
import com.renlera.yinwan.view.CircleImageView;

import java.util.List;

public class PrivilegeAdapter extends BaseAdapter {
	private Context mContext;
	private List<PrivilegesBean> privileList;

	public PrivilegeAdapter(Context context, List<PrivilegesBean> list) {
		this.mContext = context;
		this.privileList = list;

	}

	@Override
	public int getCount() {
		// getView indexes this same list, so the count and the bound rows always agree.
		return privileList.size();
	}

	@Override
	public Object getItem(int i) {
		// Every row reports a null item and id 0, so click handlers cannot tell rows apart by
		// these values.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.card_level_layout, null);
			viewHolder.circleImageView = (CircleImageView) convertView.findViewById(R.id.civIcon);
			viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
			viewHolder.tvTypeContent = (TextView) convertView.findViewById(R.id.tvTypeContent);
			viewHolder.vSplitLine = convertView.findViewById(R.id.vSplitLine);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new loader is built on every bind rather than shared across rows.
		ImageLoader imageLoader = new ImageLoader(mContext,false);
		imageLoader.DisplayImage(privileList.get(position).getImg(), viewHolder.circleImageView);
		viewHolder.tvTypeName.setText(privileList.get(position).getName());
		viewHolder.tvTypeContent.setText(privileList.get(position).getDescription());
		// With three items, only position 2 hides its divider. INVISIBLE keeps the row's height
		// unchanged. The VISIBLE branch is needed because a recycled view may come from the last
		// row.
		if (position == privileList.size() - 1) {
			viewHolder.vSplitLine.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.vSplitLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView circleImageView;
		TextView tvTypeName;
		TextView tvTypeContent;
		View vSplitLine;
	}
}
