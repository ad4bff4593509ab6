/*
 * Lists GroupInf entries with image, name and member count, and opens group chat when a row is
 * tapped. Callers can read the list through getAdapterData or swap it with updateListView, and
 * getCount treats a null list as empty.
 */
package com.renlera.yinwan.thirdpart.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.GroupInf;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

/**
 * 我的群聊列表：群头像、群名和人数，点击进入群聊
 */
public class GroupAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater inflater;
	private List<GroupInf> groupList;

	public GroupAdapter(Context context, int res, List<GroupInf> groups) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.groupList = groups;
	}

	/**
	 * 适配器当前显示的列表（调用方可以直接增删后 notifyDataSetChanged）
	 */
	public List<GroupInf> getAdapterData() {
		return groupList;
	}

	/**
	 * 换成新的列表并刷新；传 null 时保留当前列表，只刷新
	 */
	public void updateListView(List<GroupInf> list) {
		if (list != null) {
			this.groupList = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public GroupInf getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_group, null);
		}
		ImageView ivGroup = (ImageView) convertView.findViewById(R.id.iv_group);
		TextView tvName = (TextView) convertView.findViewById(R.id.name);

		final GroupInf group = getItem(position);
		String number = StringUtil.null2(group.getNumber());
		// Name "Book Club" with number "12" shows "Book Club(12人)"; a blank number drops the
		// bracket.
		tvName.setText(StringUtil.null2(group.getName())
				+ (StringUtil.isBlank(number) ? "" : "(" + number + "人)"));
		if (StringUtil.isBlank(group.getImg())) {
			ivGroup.setImageResource(R.drawable.groups_icon);
		} else {
			((CommonApplication) mContext.getApplicationContext()).getImgLoader()
					.DisplayImage(group.getImg(), ivGroup);
		}

		// The listener is set again on every bind, so a recycled row opens the group and position
		// it shows now, not an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 群聊：groupId 为环信群 id
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", StringUtil.null2(group.getEasemobGroupId()));
				intent.putExtra("position", position);
				// Only an Activity can start for a result (request code 0 here); any other context
				// needs FLAG_ACTIVITY_NEW_TASK to start an activity at all.
				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(intent, 0);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
