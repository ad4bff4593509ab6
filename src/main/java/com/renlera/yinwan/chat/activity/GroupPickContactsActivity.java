/*
 * Lets the user pick contacts for a new or existing chat group and hands the chosen IDs back to
 * the caller. onCreate builds the views from the cached address list, which is also written to
 * UserDao. fillData then turns that list into sorted ContactModel rows for GroupsContactAdapter.
 * If the user is logged in, a background task fetches a fresh list, replaces the cache and calls
 * fillData again. The side bar jumps to a letter's first row, and save returns the adapter's
 * selection.
 */
package com.renlera.yinwan.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressListBean;
import com.renlera.yinwan.bean.MemberBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.chat.adapter.GroupsContactAdapter;
import com.renlera.yinwan.chat.adapter.MemberAdapter;
import com.renlera.yinwan.db.dao.UserDao;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.ui.LoginActivity;
import com.renlera.yinwan.util.CharacterParser;
import com.renlera.yinwan.util.ContactComparator;
import com.renlera.yinwan.util.ContactModel;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.widget.SideBar;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPickContactsActivity extends UIBaseActivity {

	// 上下文
		public static GroupPickContactsActivity mContext = null;

	private ListView listView;
	private SideBar sideBar;
	private TextView dialog;
	private Button btn_config;// 确定
	/**
	 * Member IDs of the group being edited; an empty list when a new group is being created.
	 */
	private List<String> exitingMembers;
	private boolean isSignleChecked;
	private GridView gvBodyinfo;
	private MemberAdapter memberAdapter;
	private HorizontalScrollView horizontalView;

	/* 接口数据 */
	private List<AddressListBean> addresslistList = new ArrayList<AddressListBean>();

	/**
	 * 中文转拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Rebuilt on every fillData call from addresslistList and sorted by sort letter.
	 */
	private List<ContactModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private ContactComparator contactComparator;

	private GroupsContactAdapter adapter;
	/**
	 * True only when the intent carries no groupId extra.
	 */
	protected boolean isCreatingNewGroup;
	private UserDao dao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		// 上下文
		mContext = GroupPickContactsActivity.this;
		dao = new UserDao(mContext);
		
		// findView must run first: it loads addresslistList and listView, which fillData needs.
		findView();
		fillData();
		if (SharedPrefUtil.checkLogin(mContext)) {
			// Without a login the screen keeps showing only the cached list.
			new LoadAdressListListTask().execute();
		}
	}

	@Override
	public void findView() {
		super.findView();

		characterParser = CharacterParser.getInstance();
		contactComparator = new ContactComparator();
		String groupId = getIntent().getStringExtra("groupId");
		// The list stored under "addresslist" replaces the field and is also written to the user
		// table, so user rows match the shown contacts.
		addresslistList = (List<AddressListBean>) CustomSharedPref.getData(
				this, "addresslist", addresslistList);
		dao.batchAddOrUpdate(UserBean.getUsersBeanFromAddressListBean(addresslistList));
		if (groupId == null) { // 创建群
			isCreatingNewGroup = true;
		} else { // 修改群详情
			// 获取已有的成员
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			// For an existing group, the current member IDs come from the group held by
			// EMGroupManager.
			exitingMembers = group.getMembers();
		}
		// Keeps exitingMembers non-null for both the create and edit cases.
		if (exitingMembers == null) {
			exitingMembers = new ArrayList<String>();
		}

		listView = (ListView) findViewById(R.id.lvContact);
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
				// -1 means no contact sits under that letter, so the list is left where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		gvBodyinfo = (GridView) findViewById(R.id.gvBodyinfo);
		horizontalView = (HorizontalScrollView) findViewById(R.id.app_grid);
	}

	@Override
	public void fillData() {
		super.fillData();
		SourceDateList = filledData(addresslistList);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, contactComparator);
		adapter = new GroupsContactAdapter(this, SourceDateList);
		listView.setAdapter(adapter);
	}

	/**
	 * Maps each address entry to a ContactModel whose sort letter is the uppercased first
	 * character of the nickname's pinyin. For example, pinyin "zhang" gives "Z", while pinyin
	 * starting with a digit fails the A-Z check and gives "#".
	 */
	public List<ContactModel> filledData(List<AddressListBean> address) {
		List<ContactModel> mSortList = new ArrayList<ContactModel>();

		for (int i = 0; i < address.size(); i++) {
			ContactModel sortModel = new ContactModel();
			sortModel.setNickName(address.get(i).getNickname());
			sortModel.setEasemobId(address.get(i).getEasemobId());
			sortModel.setImg(address.get(i).getPhoto());
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(
					address.get(i).getNickname());
			// An empty pinyin string falls back to "#" before the letter check.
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
	 * Returns the adapter's selected IDs as a String[] under "newmembers" with RESULT_OK.
	 */
	public void save(View v) {
		setResult(Activity.RESULT_OK,
				new Intent().putExtra("newmembers", (String[])adapter.selectlist().toArray(new String[0])));
		finish();
	}

	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}

	// 登录跳转判断

	public void reLoginAction(Class<?> nextClass) {
		// Sends the user to LoginActivity with the class to reopen after login, then closes this
		// screen.
		Intent intentlogin = new Intent(mContext, LoginActivity.class);

		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);

		finish();
	}

	/**
	 * Sizes the grid so all members fit in one horizontally scrolling row, with 50dp per column
	 * plus 10dp. For example, 3 members at density 2 give allWidth = 3*50*2 + 10*2 = 320 px and
	 * itemWidth = 100 px.
	 */
	public void setMemberAdapter(List<MemberBean> memberList) {
		// 计算列宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth = (int) ((memberList.size() * 50) * density + 10 * density);
		int itemWidth = (int) (50 * density);
		// 初始化gridView
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gvBodyinfo.setLayoutParams(params);
		gvBodyinfo.setColumnWidth(itemWidth);
		gvBodyinfo.setStretchMode(GridView.NO_STRETCH);
		gvBodyinfo.setNumColumns(memberList.size());
		gvBodyinfo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		memberAdapter = new MemberAdapter(GroupPickContactsActivity.mContext,
				memberList);
		gvBodyinfo.setAdapter(memberAdapter);

		// The confirm button shows the member count only when members exist, and the strip is
		// hidden otherwise.
		if (memberList.size() > 0) {
			horizontalView.setVisibility(View.VISIBLE);
			btn_config.setText("确定(" + memberList.size() + ")");
		} else {
			horizontalView.setVisibility(View.GONE);
			btn_config.setText("确定");
		}
	}

	/**
	 * 获取通信列表
	 * */
	class LoadAdressListListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... paramss) {
			JSONObject jObject = null;
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("query.version", 0));

				BusinessHelper bHelper = new BusinessHelper();
				jObject = bHelper.call("user-location/user", parameters);

			} catch (SystemException e) {
				e.printStackTrace();

			}
			return jObject;
		}

		@Override
		protected void onPostExecute(JSONObject jObject) {
			super.onPostExecute(jObject);

			if (null != jObject) {
				try {
					// The list is cleared and refilled in place, so the same object is cached and
					// passed to fillData. The server version is stored too.
					if (jObject.getInt("status") == Constants.SUCCESS) {
						List<AddressListBean> temp = AddressListBean
								.constractList(
										jObject.getJSONArray("addressList"),
										mContext);
						addresslistList.clear();
						addresslistList.addAll(temp);
						CustomSharedPref.setData(mContext, "addresslist",addresslistList);
						// 保存版本号
						SharedPrefUtil.setAddressBookVersion(mContext,
								jObject.getString("version"));

						fillData();

					} else if (jObject.getInt("status") == Constants.FAIL) {
						if (jObject.getString("msg").equals("暂无数据")) {
							addresslistList.clear();
							fillData();
						}
					} else if (jObject.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, jObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
						reLoginAction(GroupPickContactsActivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
