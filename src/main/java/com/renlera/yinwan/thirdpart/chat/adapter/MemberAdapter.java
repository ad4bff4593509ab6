/*
 * Shows the members picked so far as rows, each with a photo and a name from one MemberBean in the
 * held list. getCount and getItem read that list directly. getView reuses recycled rows through a
 * ViewHolder kept in each view's tag.
 */
package com.renlera.yinwan.thirdpart.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members picked so far. It keeps the list it was given, not a copy, so changes to that
 * list show after notifyDataSetChanged.
 */
public class MemberAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<MemberBean> memberList = new ArrayList<MemberBean>();

	// 构造函数
	public MemberAdapter(Context context, List<MemberBean> list) {
		this.context = context;
		// Replaces the empty default list; a null argument would fail in getCount.
		this.memberList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is passed in; otherwise the holder saved in
		// its tag spares repeated findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.groups_member_add_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.ivMemberPhoto = (ImageView) convertView.findViewById(R.id.ivMemberPhoto);
			viewHolder.tvMemberName = (TextView) convertView.findViewById(R.id.tvMemberName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		((CommonApplication) context.getApplicationContext()).imageLoader.DisplayImage(getItem(position).getPhoto(),
				viewHolder.ivMemberPhoto);
		// Photo and name are both rebound on every call, so a recycled row never keeps a previous
		// member's data.
		viewHolder.tvMemberName.setText(getItem(position).getName());
		return convertView;
	}

	class ViewHolder {
		ImageView ivMemberPhoto;
		TextView tvMemberName;
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public MemberBean getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are only positions, so a member's ID shifts when an earlier member is removed from
		// the list.
		return position;
	}

}
