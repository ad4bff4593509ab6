/*
 * Shows the requests-and-notices screen. On opening, it sets the unread count of the special
 * new-friends contact entry to zero. Its list gets no adapter, so only the layout's empty view
 * appears.
 */
package com.renlera.yinwan.thirdpart.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.thirdpart.chat.domain.User;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.Map;

/**
 * 申请与通知：好友申请、群邀请。本应用自动处理邀请，不保存申请，
 * 所以列表为空时显示"暂无新的申请与通知"；进入后清除该项未读数。
 */
public class NewFriendsMsgActivity extends UIBaseActivity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvTitle;
	private ListView lvMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("申请与通知");
		lvMessage = (ListView) findViewById(R.id.list);
		// With no adapter set, ListView treats the list as empty and shows this view.
		lvMessage.setEmptyView(findViewById(R.id.list_no_data_view));

		Map<String, User> contacts = CommonApplication.getInstance().getContactList();
		// Skipped when the contact map is not loaded or holds no new-friends entry. The entry is
		// read from the map twice, for the check and for the reset.
		if (contacts != null && contacts.get(Constants.NEW_FRIENDS_USERNAME) != null) {
			contacts.get(Constants.NEW_FRIENDS_USERNAME).setUnreadMsgCount(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}
}
