/*
 * Lists the chat blacklist and lets the user remove an entry. fillData rebuilds the backing list
 * from EMContactManager and notifies the adapter. A tap asks for confirmation, calls
 * deleteUserFromBlackList, and then reloads the list whether or not the removal worked. The
 * adapter wraps the blackList field itself, so the list is changed in place and never replaced.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单：列出聊天中拉黑的用户，点击可移出黑名单
 */
public class HitListActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout llmoreback;
	private TextView tvTitle;
	private ListView lvBlackList;
	/**
	 * Shared with the ArrayAdapter built in findView; clear and addAll keep the adapter pointed at
	 * the same list object.
	 */
	private List<String> blackList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hit_list_layout);
		findView();
		fillData();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("黑名单");
		lvBlackList = (ListView) findViewById(R.id.list);
		// While the list is empty, the android.R.id.empty view shows in its place.
		lvBlackList.setEmptyView(findViewById(android.R.id.empty));
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, blackList);
		lvBlackList.setAdapter(adapter);
		lvBlackList.setOnItemClickListener(this);
	}

	@Override
	public void fillData() {
		// Cleared first, so a failed fetch leaves an empty list and the empty view rather than
		// stale names.
		blackList.clear();
		try {
			List<String> names = EMContactManager.getInstance().getBlackListUsernames();
			if (names != null) {
				blackList.addAll(names);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes blackList directly, which matches the rows because the adapter shares
		// that same list.
		final String username = blackList.get(position);
		new AlertDialog.Builder(this).setTitle("黑名单")
				.setMessage("确定将 " + username + " 移出黑名单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							EMContactManager.getInstance().deleteUserFromBlackList(username);
							ToastUtil.showShort(HitListActivity.this, "已移出黑名单");
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showShort(HitListActivity.this, "移出失败");
						}
						// Reloaded after success and failure alike, so the screen shows the
						// blacklist as the chat SDK now reports it.
						fillData();
					}
				}).setNegativeButton("取消", null).show();
	}
}
