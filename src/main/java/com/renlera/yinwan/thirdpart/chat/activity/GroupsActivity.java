/*
 * Shows the user's chat groups. On creation it restores a cached group list from shared
 * preferences. Each resume with an empty search box fetches the groups from the Easemob server,
 * stores them locally, then posts their ids to the app's "group/easemob" endpoint to fill in
 * details. The detailed list is saved to the DAO and the preference cache and copied into
 * groupLists, which the text watcher filters by name as the user types. Handler message 100 shows
 * the progress bar, and 101 hides it and redraws the list and its count footer.
 */
package com.renlera.yinwan.thirdpart.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.Group;
import com.renlera.yinwan.bean.GroupInf;
import com.renlera.yinwan.db.dao.GroupInfDao;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.adapter.GroupAdapter;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.ClearEditText;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsActivity extends UIBaseActivity {
	/**
	 * Set in findView and cleared in onDestroy; the task callbacks use it as the Context for
	 * toasts.
	 */
	public static GroupsActivity instance;
	private GroupAdapter groupAdapter;
	private InputMethodManager inputMethodManager;
	/**
	 * Easemob groups from the latest fetch; LoadMineGroupInfTask.onPreExecute reads it to build
	 * the id string, and setGroupList overwrites it with all local groups.
	 */
	protected List<EMGroup> grouplist;
	private ListView groupListView;
	private GroupInfDao dao;
	private static final String SP_GROUPLIST = "group_list";
	/**
	 * Comma-joined Easemob group ids, built on the UI thread in onPreExecute and sent from
	 * doInBackground.
	 */
	private String	strGroupMem	= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_groups);
		findView();
	}

	public void findView() {
		super.findView();
		instance = this;
		dao = new GroupInfDao(GroupsActivity.this);
		noDataView = findViewById(R.id.list_no_data_view);
		noDataView.setVisibility(View.GONE);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The empty list is only the default handed to getData; the cached list replaces it when
		// one exists.
		groupList = new ArrayList<GroupInf>();

		// 先加载上次缓存数据
		groupListView = (ListView) findViewById(R.id.list);
		Log.d("groupList", "加载历史");
		groupList = (List<GroupInf>) CustomSharedPref.getData(context,
				SP_GROUPLIST, groupList);
		// Message 101 is handled after onCreate returns, so the adapter set below already exists
		// by then; isCreateIn stops the first onResume from showing the spinner over cached rows.
		if (groupList != null && groupList.size() > 0) {
			Log.d("groupList", "加载到有数据");
			mHandler.sendEmptyMessage(101);
			isCreateIn = true;
		}

		groupAdapter = new GroupAdapter(this, 1, groupList);
		groupListView.setAdapter(groupAdapter);
		// 触摸列表时隐藏软键盘
		groupListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard unless the window marks it hidden; returning false lets the
				// list still scroll and take clicks.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});


		query = (ClearEditText) findViewById(R.id.searchquery);

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Refilters on every keystroke; any exception from filterData is only printed,
					// so typing never crashes the screen.
					filterData(s.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	public void onPublicGroups(View view) {
		// Request code 0 is the one onActivityResult checks for.
		startActivityForResult(new Intent(this, NewGroupActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				if (data != null) {
					GroupInf groupInf = (GroupInf) data.getSerializableExtra("groupInf");
					int position = data.getIntExtra("position", -1);
					int type = data.getIntExtra("type", 0);
					// A position of -1 (the default) means no row to touch; type 1 removes the
					// row, and any other type replaces it with the returned groupInf. Only the
					// adapter's list changes here.
					if (position>-1) {
						if (type == 1) {
							groupAdapter.getAdapterData().remove(position);
							groupAdapter.notifyDataSetChanged();
						}else{
							groupAdapter.getAdapterData().set(position, groupInf);
							groupAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	// 已显示缓存数据时，下次刷新不再显示进度条
	private boolean	isCreateIn	= false;

	public void onResume() {
		super.onResume();
		// The server refresh runs only with an empty search box, so a typed filter is not replaced
		// under the user.
		if (StringUtil.isBlank(query.getText().toString().trim())) {
			// The spinner is skipped once after cached rows were shown; resetting the flag makes
			// later resumes show it.
			if (isCreateIn == false)
				mHandler.sendEmptyMessage(100);
			isCreateIn = false;
			 EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
					@Override
					public void onSuccess(List<EMGroup> value) {
						// Each server group is stored locally first because setGroupList rebuilds
						// groupList from all local groups.
						for (final EMGroup group : value) {
							EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
						}
						grouplist = value;
						setGroupList();
						// The task must start after grouplist is assigned, since its onPreExecute
						// reads that field.
						new LoadMineGroupInfTask().execute();
					}

					@Override
					public void onError(int error, String errorMsg) {
						// On error the spinner is hidden and whatever groupList already holds is
						// shown.
						mHandler.sendEmptyMessage(101);
					}
				});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public void back(View view) {
		finish();
	}
	
	class LoadMineGroupInfTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Null and empty ids are skipped. For ids "a" and "b" the loop gives "a,b," and the
			// trim below gives "a,b"; with no ids the string stays "".
			strGroupMem = "";
			for(int i=0;i<grouplist.size();i++) {
				String groupId = grouplist.get(i).getGroupId();
				if (groupId != null && groupId.length() > 0) {
					strGroupMem += groupId + ",";
				}
			}
			if (strGroupMem.length() > 1) {
				if (",".equals(strGroupMem.substring(strGroupMem.length() - 1))) {
					strGroupMem = strGroupMem.substring(0, strGroupMem.length() - 1);
				}
			}	
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = null;
			try {
				// 网络操作
				List<PostParameter> p = new ArrayList<PostParameter>();
				p.add(new PostParameter("accessToken", SharedPrefUtil.getToken(GroupsActivity.this)));
				p.add(new PostParameter("easemobGroupIds", strGroupMem));
				result = new BusinessHelper().call("group/easemob", p);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Null means the call threw a SystemException; the list is cleared and the no-data
			// view shown.
			if (result == null) {
				ToastUtil.showShort(GroupsActivity.this, "获取群组信息失败");
				groupAdapter.updateListView(null);
				setLoadDataView(null);
				return;
			}
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					if (result.getJSONArray("groups") != null) {
						List<GroupInf> l = Group.constractList(result
								.getJSONArray("groups"));
						if (l != null) {
							// groupList takes the server's list; if that is empty, setGroupList
							// refills it from local Easemob groups when any exist.
							groupList.clear();
							groupList.addAll(l);
							if(groupList.size() == 0) {
								setGroupList();
							}
							// For each entry, the first server item with the same Easemob id
							// supplies number, id and location; an image URL longer than 8
							// characters gets "!list.jpg" appended.
							for(GroupInf gi : groupList) {
								for(GroupInf group : l) {
									if(gi.getEasemobGroupId().equals(group.getEasemobGroupId())) {
										gi.setNumber(group.getNumber());
										gi.setId(group.getId());
										if(group.getImg() != null && group.getImg().length() > 8) {
											gi.setImg(group.getImg() == null ? null : group.getImg() + "!list.jpg");
										}
										gi.setLocationBean(group.getLocationBean());
										break;
									}
								}
							}
							// After the footer update the list is persisted to the DAO and
							// preference cache, and copied to groupLists so later filtering
							// searches the new data.
							setLoadDataView(groupList);
							dao.batchAddOrUpdate(groupList);

							CustomSharedPref.setData(context, SP_GROUPLIST, groupList);

							groupLists.clear();
							groupLists.addAll(groupList);

							groupAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showShort(instance, "获取群组信息失败");
						groupAdapter.updateListView(null);
						setLoadDataView(null);
					}
				} else if (result != null
						&& result.getInt("status") == Constants.FAIL) {
					ToastUtil
							.showShort(instance, result.getString("msg"));
					groupAdapter.updateListView(null);
					setLoadDataView(null);
				} else {
					groupAdapter.updateListView(null);
					setLoadDataView(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("GroupsActivity", "JSONException");
				groupAdapter.updateListView(null);
				setLoadDataView(null);
			} catch (SystemException e) {
			}
		}
	}

	/**
	 * Queries "group/search" for the saved location; the results are saved to the DAO and replace
	 * the adapter's rows.
	 */
	class LoadSearchGroupsTask extends AsyncTask<String, Void, JSONObject> {

		private String	filterStr	= null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> p = new ArrayList<PostParameter>();
				p.add(new PostParameter("accessToken", SharedPrefUtil.getToken(GroupsActivity.this)));
				p.add(new PostParameter("query.locationId", SharedPrefUtil
						.getLocationId(GroupsActivity.this)));
				// With a query string, only open groups whose name matches it are requested;
				// without one, just the location filter is sent.
				if (params != null && params.length > 0) {
					filterStr = params[0];
					p.add(new PostParameter("query.open", true));
					p.add(new PostParameter("query.name", filterStr));
				}
				BusinessHelper bh = new BusinessHelper();
				result = bh.call("group/search", p);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result == null) {
				Log.i("GroupsActivity", "result==null");
				groupAdapter.updateListView(null);
				setLoadDataView(null);
				return;
			}
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					if (result.getJSONArray("groups") != null) {
						List<GroupInf> l = Group.constractList(result
								.getJSONArray("groups"));
						// The adapter changes only when parsing gave a list; a null list still
						// reaches setLoadDataView, which shows the no-data view.
						if (l != null) {
							GroupInfDao dao = new GroupInfDao(GroupsActivity.this);
							dao.batchAddOrUpdate(l);
							groupAdapter.updateListView(l);
						}
						setLoadDataView(l);
					} else {
						groupAdapter.updateListView(null);
						setLoadDataView(null);
					}
				} else if (result != null
						&& result.getInt("status") == Constants.FAIL) {
					ToastUtil.showShort(instance, "获取群组信息失败");
					groupAdapter.updateListView(null);
					setLoadDataView(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("GroupsActivity", "JSONException");
				groupAdapter.updateListView(null);
				setLoadDataView(null);
			} catch (SystemException e) {

			}
		}
	}

	/**
	 * Maps every local Easemob group to a GroupInf with id, name and max users as text; with no
	 * local groups groupList is left as it was.
	 */
	private void setGroupList() {
		grouplist = EMGroupManager.getInstance().getAllGroups();
		if(grouplist != null && grouplist.size() > 0) {
			groupList.clear();
			GroupInf groupInf;
			for(EMGroup g : grouplist) {
				groupInf = new GroupInf();
				groupInf.setEasemobGroupId(g.getGroupId());
				groupInf.setName(g.getGroupName());
				groupInf.setMaxNumber(g.getMaxUsers() + "");
				groupList.add(groupInf);
			}
			dao.batchAddOrUpdate(groupList);
		}
	}

	View	footView;

	/**
	 * Null or empty shows the no-data view and removes the footer; otherwise the footer is redrawn
	 * with the count. The progress bar is hidden in both cases.
	 */
	public void setLoadDataView(List<GroupInf> l) {
		if (l == null || l.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			if (footView != null)
				groupListView.removeFooterView(footView);
		} else {
			noDataView.setVisibility(View.GONE);
			setFootView(l);
		}
		if (progressbar != null)
			progressbar.setVisibility(View.GONE);
	}

	/**
	 * The footer is inflated once and removed before being re-added, so the list never holds it
	 * twice.
	 */
	private void setFootView(List<GroupInf> groupList) {
		if (footView == null) {
			footView = LayoutInflater.from(this).inflate(
					R.layout.foot_view_text, null);
		} else {
			groupListView.removeFooterView(footView);
		}
		TextView tv_num = (TextView) footView.findViewById(R.id.tv_num);

		tv_num.setText(getGroupNum(groupList) + "个群组");
		groupListView.addFooterView(footView);
	}

	/**
	 * Counts 0 to 9 become Chinese numerals and larger counts stay digits: 3 gives "三" and 12
	 * gives "12", shown as "12个群组".
	 */
	private String getGroupNum(List<GroupInf> groupList) {
		String groupNum;
		switch (groupList.size()) {
		case 0:
			groupNum = "零";
			break;
		case 1:
			groupNum = "一";
			break;
		case 2:
			groupNum = "二";
			break;
		case 3:
			groupNum = "三";
			break;
		case 4:
			groupNum = "四";
			break;
		case 5:
			groupNum = "五";
			break;
		case 6:
			groupNum = "六";
			break;
		case 7:
			groupNum = "七";
			break;
		case 8:
			groupNum = "八";
			break;
		case 9:
			groupNum = "九";
			break;
		default:
			groupNum = groupList.size() + "";
			break;
		}
		return groupNum;
	}

	// 正常数据
	protected List<GroupInf> groupList;
	private View noDataView;
	ClearEditText query;
	/**
	 * Copy of the last successful load; filterData searches it, not the adapter's rows.
	 */
	private List<GroupInf> groupLists = new ArrayList<GroupInf>();
	// 过滤后的数据源
	protected List<GroupInf> filterDateList = new ArrayList<GroupInf>();

	/**
	 * Empty text restores groupLists and shows the footer; otherwise names are matched with a
	 * case-sensitive String.contains into the reused filterDateList and the footer is hidden. The
	 * footer is inflated if missing but not attached here.
	 */
	public void filterData(String filterStr) throws Exception {
		if (TextUtils.isEmpty(filterStr)) {
			setLoadDataView(groupLists);
			groupAdapter.updateListView(groupLists);
			groupAdapter.notifyDataSetChanged();
			if (footView == null) {
				footView = LayoutInflater.from(this).inflate(R.layout.foot_view_text,	null);
			}
			footView.setVisibility(View.VISIBLE);

		} else {
			filterDateList.clear();
			for (GroupInf g : groupLists) {
				if (g.getName().contains(filterStr)) {
					filterDateList.add(g);
				}
			}
			groupAdapter.updateListView(filterDateList);
			groupAdapter.notifyDataSetChanged();
			if (footView == null) {
				footView = LayoutInflater.from(this).inflate(R.layout.foot_view_text,	null);
			}
			footView.setVisibility(View.GONE);
		}
	}
	/**
	 * Message 100 shows the progress bar; 101 hides it and redraws from groupList.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (progressbar != null)
					progressbar.setVisibility(View.VISIBLE);
				break;
			case 101:
				if (progressbar != null)
					progressbar.setVisibility(View.GONE);
				setLoadDataView(groupList);
				groupAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
