/*
 * Backs a contact list in which each row has a checkbox and sits under a letter header, and tracks
 * which rows the user has picked. A click on a row's select area flips that position's state. It
 * adds or removes the contact's easemob ID in selectList and a MemberBean in memberList, then
 * redraws the list and hands memberList to GroupPickContactsActivity.mContext via
 * setMemberAdapter. The SectionIndexer methods decide where headers appear. Selection is keyed by
 * row position, so it refers to the rows by their order at the time of the click.
 */
package com.renlera.yinwan.thirdpart.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.bean.MemberBean;
import com.renlera.yinwan.thirdpart.chat.activity.GroupPickContactsActivity;
import com.renlera.yinwan.util.ContactModel;
import com.renlera.yinwan.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupsContactAdapter extends BaseAdapter implements SectionIndexer {

	private List<ContactModel> list = null;
	private Context mContext;

	/**
	 * Keyed by row position. It is filled in the constructor from the list size then; a position
	 * without an entry counts as unselected.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();// 存放各位置的选中状态

	/**
	 * Holds IDs in click order, and each deselection removes the first equal string.
	 */
	private List<String> selectList = new ArrayList<String>();// 存放已选中联系人的环信ID
	/**
	 * Holds one bean per selected row, tagged with its position so that a deselection can find it
	 * again.
	 */
	private List<MemberBean> memberList = new ArrayList<MemberBean>();

	/**
	 * true when members are being added to an existing group, false when a new group is created.
	 */
	private boolean isEditGroup;

	/**
	 * This constructor leaves isEditGroup false.
	 */
	public GroupsContactAdapter(Context mContext, List<ContactModel> list) {
		this.mContext = mContext;
		this.list = list;
		initSelectMap();
	}

	public GroupsContactAdapter(Context mContext, List<ContactModel> list, boolean isEditGroup) {
		this(mContext, list);
		this.isEditGroup = isEditGroup;
	}

	/**
	 * Rows added to the list after construction start unselected.
	 */
	private boolean isSelected(int position) {
		Boolean selected = mSelectMap.get(position);
		return selected != null && selected;
	}

	private void initSelectMap() {
		if (list != null) {
			for (int i = 0; i < list.size(); i++)
				mSelectMap.put(i, false);
		}
	}

	public int getCount() {
		return this.list.size();
	}

	public ContactModel getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final ContactModel mContent = getItem(position);
		// Only a freshly inflated row looks up its child views; a recycled row reuses the ones
		// cached in its ViewHolder tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.row_contact_with_checkbox,
					null);
			viewHolder.header = (TextView) view.findViewById(R.id.header);
			viewHolder.ivPhoto = (CircularImage) view.findViewById(R.id.ivPhoto);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.llSelect = (LinearLayout) view.findViewById(R.id.llSelect);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Only the first row of a letter reaches this branch. If rows 0–2 sort under "A" and
			// row 3 under "B", row 3 gives section 66 ('B'), the scan returns 3, so row 3 shows
			// "B" and a row 4 under "B" hides its header.
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.header.setText(mContent.getSortLetters());
		} else {
			viewHolder.header.setVisibility(View.GONE);
		}
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(mContent.getImg() + "!icon.jpg",
				viewHolder.ivPhoto);
		viewHolder.name.setText(this.getItem(position).getNickName());

		// The listener is set again on every call because a recycled view may last have served
		// another position.
		viewHolder.llSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String easemobId = mContent.getEasemobId();
				MemberBean bean = new MemberBean();
				bean.setName(mContent.getNickName());
				bean.setPhoto(mContent.getImg());
				bean.setPosition(position);
				if (isSelected(position)) {

					mSelectMap.put(position, false);
					selectList.remove(easemobId);

					// Stops at the first match; a position gains at most one bean while it is
					// selected.
					for (int i = 0; i < memberList.size(); i++) {
						if (memberList.get(i).getPosition() == position) {
							memberList.remove(i);
							break;
						}
					}
				} else {
					mSelectMap.put(position, true);
					selectList.add(easemobId);
					memberList.add(bean);
				}

				// The redraw refreshes every visible checkbox from mSelectMap.
				notifyDataSetChanged();
				GroupPickContactsActivity.mContext.setMemberAdapter(memberList);
			}
		});
		// The state is set in both branches so that a recycled view never keeps another row's
		// check.
		if (isSelected(position)) {
			viewHolder.checkbox.setChecked(true);
		} else {
			viewHolder.checkbox.setChecked(false);
		}

		return view;

	}

	static final class ViewHolder {
		TextView header;
		CircularImage ivPhoto;
		CheckBox checkbox;
		TextView name;
		LinearLayout llSelect;
	}

	/**
	 * 获取已选中联系人的环信ID列表
	 * 
	 * @return
	 */
	public List<String> selectlist() {
		// Returns the same list the click handler changes, not a copy.
		return selectList;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first character as an int, without changing its case; empty sort letters
		// throw here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */

	public int getPositionForSection(int section) {
		// Compares the uppercased first letter of each row in order and returns the first match,
		// or -1 when none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied.
		return null;
	}
}
