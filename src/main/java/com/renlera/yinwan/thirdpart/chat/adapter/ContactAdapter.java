/*
 * Shows chat contacts as list rows. For the avatar it uses a fixed icon for two special usernames,
 * a default image when the contact has none, or a loaded remote image otherwise, and only the
 * new-friends row can show the unread dot. It also serves a side letter bar through
 * SectionIndexer. getSections rescans the current items and refills sections and sectionPositions,
 * and the other two indexer methods only read those lists, so they reflect the data as of the last
 * getSections call.
 */
package com.renlera.yinwan.thirdpart.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.thirdpart.chat.domain.User;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.view.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天联系人列表。"申请与通知"和"群聊"两行用固定图标，"申请与通知"有未读时显示提示点。
 * 实现 SectionIndexer，侧边字母栏按首字母跳到对应的行。
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {

	private final LayoutInflater layoutInflater;
	private final int res;

	/** 各分组的首字母，和每个分组第一行的位置 */
	private final List<String> sections = new ArrayList<String>();
	/**
	 * Index-aligned with sections: entry i is the row of the first item whose letter is
	 * sections.get(i).
	 */
	private final List<Integer> sectionPositions = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, List<User> objects, SideBar sidebar) {
		super(context, resource, objects);
		this.res = resource;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its old state, so every view below is set on each call,
			// including hiding the tip.
			convertView = layoutInflater.inflate(res, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
		TextView nameTextview = (TextView) convertView.findViewById(R.id.name);
		ImageView unreadTip = (ImageView) convertView.findViewById(R.id.iv_new_contact);

		User user = getItem(position);
		String username = user.getUsername();
		nameTextview.setText(StringUtil.isBlank(user.getNick()) ? username : user.getNick());
		if (unreadTip != null) {
			unreadTip.setVisibility(Constants.NEW_FRIENDS_USERNAME.equals(username)
					&& user.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
		}
		if (Constants.NEW_FRIENDS_USERNAME.equals(username)) {
			avatar.setImageResource(R.drawable.new_friends_icon);
		} else if (Constants.GROUP_USERNAME.equals(username)) {
			avatar.setImageResource(R.drawable.groups_icon);
		} else if (StringUtil.isBlank(user.getImg())) {
			avatar.setImageResource(R.drawable.default_avatar);
		} else {
			((CommonApplication) getContext().getApplicationContext()).getImgLoader()
					.DisplayImage(user.getImg() + "!icon.jpg", avatar);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Gives -1 for a section out of range, and for any section before getSections has first
		// run.
		if (section < 0 || section >= sectionPositions.size()) {
			return -1;
		}
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		String letter = getLetter(getItem(position));
		int index = sections.indexOf(letter);
		// Items with no letter, or with a letter missing from the last scan, fall back to section
		// 0.
		return index < 0 ? 0 : index;
	}

	/**
	 * 按当前数据重新计算分组
	 */
	@Override
	public Object[] getSections() {
		sections.clear();
		sectionPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			String letter = getLetter(getItem(i));
			// Only the first item with a given letter records a position, so items are expected to
			// be sorted by letter. For example, letters A, A, B, C give sections [A, B, C] at
			// positions [0, 2, 3].
			if (letter != null && !sections.contains(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	private static String getLetter(User user) {
		String letter = user.getSortLetters();
		if (StringUtil.isBlank(letter)) {
			letter = user.getHeader();
		}
		// Prefers sortLetters, falls back to header, and returns the first character in upper
		// case, so "zhang" gives "Z"; if both are blank it returns null, which getSections skips.
		return StringUtil.isBlank(letter) ? null : letter.substring(0, 1).toUpperCase();
	}
}
