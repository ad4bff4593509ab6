/*
 * Shows a community contact list grouped by sort letter, with a letter header above the first
 * contact of each group. The header uses the same section logic as the city list: the first letter
 * as a char code, then a scan for the first row with that code. updateListView swaps in a filtered
 * list during search and redraws, and headers are then worked out against the filtered list.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.ContactModel;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CircularImage;

import java.util.List;

/**
 * 小区通讯录：按拼音首字母分组，每组第一个人上面显示字母；每行头像、昵称和身份（业主、物业…）
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<ContactModel> list;

	public ContactAdapter(Context mContext, List<ContactModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 搜索时换成过滤后的数据
	 */
	public void updateListView(List<ContactModel> list) {
		// Replaces the reference, not the contents, so later changes to the old list no longer
		// reach the view.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			viewHolder.ciContactHead = (CircularImage) convertView.findViewById(R.id.ciContactHead);
			viewHolder.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
			viewHolder.tvContactType = (TextView) convertView.findViewById(R.id.tvContactType);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ContactModel contactModel = list.get(position);
		int section = getSectionForPosition(position);
		// After a search, the first remaining contact of each letter gets the header, even if it
		// was not first in the full list.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(contactModel.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvContactName.setText(contactModel.getNickName());
		viewHolder.tvContactType.setText(contactModel.getType());
		// Resets to the default avatar before loading, so a reused row does not show the previous
		// contact's picture in the meantime.
		viewHolder.ciContactHead.setImageResource(R.drawable.default_avatar);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				contactModel.getImg(), viewHolder.ciContactHead);
		return convertView;
	}

	static class ViewHolder {
		TextView tvLetter;
		CircularImage ciContactHead;
		TextView tvContactName;
		TextView tvContactType;
	}

	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// A null or empty letter gives -1, which no row matches, so that contact shows no header.
		return letters == null || letters.length() == 0 ? -1 : letters.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan, so every getView call costs time proportional to the list size.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0
					&& sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
