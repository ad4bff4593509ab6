/*
 * Lets the user pick contacts for a group chat and returns their IDs to the caller through save.
 * The contacts are shown sorted by index letter, with a SideBar to jump between letters. The list
 * is first restored from the "addresslist" cache in CustomSharedPref, then reloaded from the
 * server when the user is logged in. A successful load updates UserDao, the cache and the stored
 * address-book version, then rebuilds SourceDateList. setData may run on a worker thread, so it
 * hands the adapter refresh to the main thread as message 100 on mHandler. setMemberAdapter sizes
 * a one-row horizontal grid for a given member list.
 */
package com.renlera.yinwan.thirdpart.chat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.bean.AddressListBean;
import com.renlera.yinwan.bean.MemberBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.db.dao.UserDao;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.adapter.GroupsContactAdapter;
import com.renlera.yinwan.thirdpart.chat.adapter.MemberAdapter;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CharacterParser;
import com.renlera.yinwan.util.ContactComparator;
import com.renlera.yinwan.util.ContactModel;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.SideBar;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPickContactsActivity extends UIBaseActivity {

	private ListView listView;
	private GroupsContactAdapter adapter;
	/**
	 * After findView this is never null: it holds the group's members when a groupId was passed,
	 * and an empty list otherwise.
	 */
	private List<String> exitingMembers;
	private boolean isSignleChecked;
	private String groupId;
	protected boolean isCreatingNewGroup;
	private SideBar sideBar;
	private TextView dialog;
	private Button btn_config;
	/**
	 * Set to the current instance in onCreate. The inner tasks and runnables use it as their
	 * Context.
	 */
	public static GroupPickContactsActivity mContext = null;
	private List<AddressListBean> addresslistList = new ArrayList<AddressListBean>();
	/**
	 * A pending-rebuild flag. fillData sets it, and SetDataThread clears it before each rebuild.
	 */
	private boolean isSet = true;
	private List<ContactModel> SourceDateList = new ArrayList<ContactModel>();
	/**
	 * Created during field initialisation, so its messages are handled on the thread that built
	 * the activity. Only what == 100 does anything: it refreshes the adapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	private CharacterParser characterParser;// 汉字转换成拼音的类
	private ContactComparator contactComparator;
	private GridView gvBodyinfo;
	private HorizontalScrollView horizontalView;
	private MemberAdapter memberAdapter;
	private UserDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		mContext = this;
		// The DAO must exist before findView, because InitDataRunnable and the load task write to
		// it.
		dao = new UserDao(mContext);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		characterParser = CharacterParser.getInstance();
		contactComparator = new ContactComparator();
		groupId = getIntent().getStringExtra("groupId");
		// Restores the list that the load task saved under "addresslist", so cached contacts can
		// be shown before the network answers.
		addresslistList = (List<AddressListBean>) CustomSharedPref.getData(this, "addresslist", addresslistList);
		progressbar.setVisibility(View.VISIBLE);
		// After 500 ms, on mHandler's thread, this writes the cached entries into UserDao.
		mHandler.postDelayed(new InitDataRunnable(), 500);

		// Without a login no request is made. The spinner is hidden here because no task would
		// hide it.
		if (SharedPrefUtil.checkLogin(mContext)) {
			new LoadAdressListListTask().execute();
		} else {
			progressbar.setVisibility(View.GONE);
		}

		if (groupId == null) {// 创建群聊
			isCreatingNewGroup = true;
		} else {
			// 获取此群组的成员列表
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			exitingMembers = group.getMembers();
		}
		if (exitingMembers == null)
			exitingMembers = new ArrayList<String>();
		// 获取好友列表
		setData();
		// setData above has already queued message 100. It is handled only after findView returns,
		// and by then the adapter created below is assigned.
		listView = (ListView) findViewById(R.id.lvContact);
		
		 //根据是否是群聊决定条目是否可选
		adapter = new GroupsContactAdapter(this, SourceDateList, groupId != null);
		// 设置adapter
		listView.setAdapter(adapter);
		btn_config = (Button) findViewById(R.id.btn_config);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means the adapter reports no row for that letter, so the list
				// does not scroll.
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		gvBodyinfo = (GridView) findViewById(R.id.gvBodyinfo);
		horizontalView = (HorizontalScrollView) findViewById(R.id.app_grid);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The strip is 50 dp tall; at density 2.0 that is 100 px.
		int itemHeight = (int) (50 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, itemHeight);
		horizontalView.setTop(4);
		horizontalView.setLeft(4);
		horizontalView.setBottom(4);
		horizontalView.setLayoutParams(params);
	}

	@Override
	public void fillData() {
		super.fillData();
		// The flag is set before the thread starts, so the thread's loop runs at least one setData
		// pass.
		isSet = true;
		new SetDataThread().start();
	}

	/**
	 * Maps each address entry to a ContactModel carrying the nickname, Easemob id, photo and user
	 * id. An empty getSelling result gets "#" instead of throwing; for example "wang" gives "W",
	 * and "" or "9x" gives "#".
	 */
	public List<ContactModel> filledData(List<AddressListBean> address) {
		List<ContactModel> mSortList = new ArrayList<ContactModel>();
		for (int i = 0; i < address.size(); i++) {

			ContactModel sortModel = new ContactModel();

			// 设置联系人名字
			sortModel.setNickName(address.get(i).getNickname());
			sortModel.setEasemobId(address.get(i).getEasemobId());
			sortModel.setImg(address.get(i).getPhoto());
			sortModel.setUserId(address.get(i).getUserId());
			// 设置名字首字母拼音
			String sortString = characterParser
					.getSelling(address.get(i).getNickname());
			sortString = sortString.length() > 0 ? sortString.substring(0, 1)
					.toUpperCase() : "#";
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 确认选择的members
	 */
	public void save(View v) {
		// The adapter's selection is returned under "newmembers" as a String array. An empty
		// selection still returns RESULT_OK with a zero-length array.
		setResult(RESULT_OK,
				new Intent().putExtra("newmembers",
						adapter.selectlist().toArray(new String[0])));
		finish();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Opens LoginActivity with "HasNext" and the class to return to, then closes this screen.
	 */
	public void reLoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext,
				LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
		finish();
	}

	public void setMemberAdapter(List<MemberBean> memberList) {
		int size = memberList.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The grid is one row with one column per member, sized 50 dp each plus 10 dp. For
		// example, 3 members at density 2.0 give a width of 300 + 20 = 320 px and a column width
		// of 100 px.
		int allWidth = (int) (50 * size * density + 10 * density);
		int itemWidth = (int) (50 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gvBodyinfo.setLayoutParams(params);
		gvBodyinfo.setColumnWidth(itemWidth);
		gvBodyinfo.setStretchMode(GridView.NO_STRETCH);
		gvBodyinfo.setNumColumns(size);
		gvBodyinfo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		memberAdapter = new MemberAdapter(mContext, memberList);
		gvBodyinfo.setAdapter(memberAdapter);

		// With no members the strip becomes INVISIBLE, so it keeps its space, and the button label
		// drops the count.
		if (memberList.size() > 0) {
			horizontalView.setVisibility(View.VISIBLE);
			btn_config.setText("确定" + "(" + memberList.size() + ")");
		} else {
			horizontalView.setVisibility(View.INVISIBLE);
			btn_config.setText("确定");
		}
	}

	/**
	 * Sorts with ContactComparator, then replaces SourceDateList's contents in place. The null
	 * branch only matters if the field was reassigned, since it is initialised at declaration.
	 */
	private void setData() {
		List<ContactModel> dataList = filledData(addresslistList);

		Collections.sort(dataList, contactComparator);
		if (SourceDateList != null) {
			SourceDateList.clear();
		} else {
			SourceDateList = new ArrayList<ContactModel>();
		}
		SourceDateList.addAll(dataList);
		// The adapter is refreshed through the handler, because this method also runs on
		// SetDataThread.
		mHandler.sendEmptyMessage(100);
	}

	class SetDataThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The flag is cleared before each pass, so a pass repeats only if isSet is set true
			// again while setData runs.
			while (isSet) {
				isSet = false;
				setData();
			}

		}

	}

	class InitDataRunnable implements Runnable {

		@Override
		public void run() {
			dao.batchAddOrUpdate(UserBean
					.getUsersBeanFromAddressListBean(addresslistList));
		}

	}

	/**
	 * The request matches ContactlistActivity's, plus "query.version" sent as 0. A SystemException
	 * gives a null result.
	 */
	class LoadAdressListListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("query.version", 0));

				object = new BusinessHelper().call("user-location/user",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				// 判断网络是否连通
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<AddressListBean> temp = AddressListBean
								.constractList(
										result.getJSONArray("addressList"),
										mContext);
						// A null or empty list leaves the DAO, the cache and the display
						// unchanged.
						if (temp != null && temp.size() > 0) {
							List<UserBean> userBeans = UserBean
									.getUsersBeanFromAddressListBean(temp);
							dao.batchAddOrUpdate(userBeans);
							addresslistList.clear();
							addresslistList.addAll(temp);

							// If "version" is missing, the JSONException comes after the DAO and
							// addresslistList are updated but before setData, so the screen is not
							// rebuilt.
							final String version = result.getString("version");
							// The cache and the version are written off the main thread. The
							// thread reads the shared addresslistList at the time it runs.
							new Thread() {

								@Override
								public void run() {
									CustomSharedPref.setData(mContext,
											"addresslist", addresslistList);
									SharedPrefUtil.setAddressBookVersion(
											mContext, version);
								};
							}.start();

							setData();
						}
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						String msg = result.getString("msg");
						// Only this exact message clears the list. Any other FAIL message leaves
						// the current contacts shown.
						if (msg.equals("暂无数据")) {
							addresslistList.clear();
							setData();
						}
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						reLoginAction(GroupPickContactsActivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}

			}
			// The spinner is hidden on every outcome, including a null result or a parse failure.
			if (progressbar != null) {
				progressbar.setVisibility(View.GONE);
			}
		}
	}

}
