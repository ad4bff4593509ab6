/*
 * Lets the user type a community name, search for it in the stored city, and pick a result to
 * become the saved current location. Each edit or search action starts a LoadLocationListTask that
 * posts the query with the stored coordinates to "location/search" and fills editLocationList. A
 * blank query shows the recent-search list instead. Those recent searches are comma-joined strings
 * kept in SearchXiaoQuTwoList and persisted under "locationHistory". Choosing a result saves it at
 * once on the first choice; later choices go through a confirmation dialog that may clear the
 * server cart, drops the t_categories table, records history and saves the location.
 * SearchListAdapter and the result click handler both read the editLocationList field, so
 * positions match what is on screen.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DataCleanManager;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区搜索
 */
public class LocationSearchActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Backs lvSearchHis; it reads SearchXiaoQuTwoList on every call, so it follows whatever list
	 * that field holds.
	 */
	private MyListAdapter mylistAdapter;

	private Button btnBack;
	private EditText etSearch;
	private Button btnDeleteSearch;
	private ListView lvSearchHis;// 最近搜索小区显示
	private Context mContext;

	private SearchListAdapter searchlistAdapter;

	private ListView lvEditSearchtwo;// 相关小区显示

	/**
	 * Holds the recent-search list; it is shown while the query is blank and hidden whenever
	 * results or the no-result message are shown.
	 */
	private LinearLayout llall;
	private LinearLayout llBack;

	private TextView tvSearchNoLocation;

	/**
	 * Message and positive-button label of the confirmation dialog built in ChangeLocation1.
	 */
	private String strchange = "切换小区，会清空您的购物车和最近浏览记录。";
	private String strbtnchange = "切换";

	/**
	 * Replaced, not refilled, by each successful search; SearchListAdapter and the click handler
	 * read this field afresh on each call.
	 */
	private List<LocationBean> editLocationList = new ArrayList<LocationBean>();

	// 历史搜索
	private List<String> SearchXiaoQuTwoList = new ArrayList<String>();
	/**
	 * When true, choosing a location saves it without starting MainActivity.
	 */
	private boolean isRegisterSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search_layout);
		// Defaults to false when the caller did not put the extra.
		isRegisterSelect = getIntent().getBooleanExtra("isRegisterSelect",
				false);
		mContext = this;
		findview();
	}

	/**
	 * 获得界面组件
	 */
	@SuppressWarnings({ "unchecked" })
	private void findview() {
		// The base class lookup runs before this class finds its own views.
		super.findView();
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		tvSearchNoLocation = (TextView) findViewById(R.id.tvSearchNoLocation);
		// Prefixes the stored city name to the no-result message.
		tvSearchNoLocation.setText(SharedPrefUtil.getCityName(mContext)
				+ "搜索不到您要的小区");

		/** 搜索条 */
		btnDeleteSearch = (Button) findViewById(R.id.btnDeleteSearch);
		btnDeleteSearch.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setFocusableInTouchMode(true);
		// A one-shot timer waits 500 ms, then asks the input method to show the keyboard for
		// etSearch.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// 弹出软键盘
				InputMethodManager inputManager = (InputMethodManager) etSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etSearch, 0);
				// Cancelling after the single run ends the timer's thread.
				timer.cancel();
			}
		}, 500);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every edit. A trimmed blank query brings back the history list. Any
				// other query starts a new task, so several may be in flight; onPostExecute drops
				// answers whose query no longer matches the box.
				if (StringUtil.isBlank(etSearch.getText().toString().trim())) {
					lvEditSearchtwo.setVisibility(View.GONE);
					llall.setVisibility(View.VISIBLE);
					tvSearchNoLocation.setVisibility(View.GONE);
				} else {
					// llall and lvEditSearchtwo are assigned further down in findview; the watcher
					// only fires on later edits, when both are set.
					new LoadLocationListTask(
							SharedPrefUtil.getCityName(mContext), etSearch
									.getText().toString().trim()).execute();
					llall.setVisibility(View.GONE);
					lvEditSearchtwo.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 搜索键或Enter键，提交
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean action = false;
				// Accepts the keyboard's search action or an Enter key event; event may be null
				// for editor actions that carry no key event.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (!StringUtil.isBlank(etSearch.getText().toString().trim())) {
						new LoadLocationListTask(
								SharedPrefUtil.getCityName(mContext), etSearch
										.getText().toString().trim()).execute();
						llall.setVisibility(View.GONE);
						lvEditSearchtwo.setVisibility(View.VISIBLE);
						// Reports the action as handled only when a search was started, so a blank
						// query is left to default handling.
						action = true;
					}
				}
				return action;
			}
		});
		lvSearchHis = (ListView) findViewById(R.id.lvSearchHis);
		// Replaces the empty initial list with the saved history; the unchecked cast assumes the
		// stored value is a list of strings.
		SearchXiaoQuTwoList = (List<String>) CustomSharedPref.getData(
				mContext, "locationHistory", SearchXiaoQuTwoList);

		mylistAdapter = new MyListAdapter(mContext);
		lvSearchHis.setAdapter(mylistAdapter);
		lvSearchHis.setOnItemClickListener(this);

		llall = (LinearLayout) findViewById(R.id.llall);

		lvEditSearchtwo = (ListView) findViewById(R.id.lvEditSearchtwo);
		searchlistAdapter = new SearchListAdapter(mContext);
		lvEditSearchtwo.setAdapter(searchlistAdapter);
		lvEditSearchtwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// On the very first choice the flag is set and the location is saved without a
				// dialog. This activity and LocationListActivity are finished only when
				// isFistLogin also returns true.
				if (SharedPrefUtil.isFistChangeLocation(mContext)) {
					SharedPrefUtil.setFistChangeLocation(mContext);

					Constants.endCityName = SharedPrefUtil
							.getCityName(mContext);// 给顶部地址进行赋值

					addSharedInfo(editLocationList.get(position));
					if (SharedPrefUtil.isFistLogin(mContext)) {
						if (!isRegisterSelect) {
							Intent intent = new Intent(mContext,
									MainActivity.class);
							LocationSearchActivity.this.startActivity(intent);
						}
						finish();
						try {
							// The static reference may be missing or already finished; any
							// exception is caught and printed so the selection still completes.
							LocationListActivity.intence.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {// 之前选择过小区，不是第一次

					// Every later choice must be confirmed, because switching clears cart and
					// browsing data.
					ChangeLocation1(editLocationList.get(position));

				}

			}

		});
	}

	/**
	 * 最近搜索小区List条目的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// History entries are comma-separated with the community name first, e.g. "A,B,C" gives
		// "A". setText also fires the text watcher, which starts its own search for the same name.
		String[] strArr = SearchXiaoQuTwoList.get(position).split(",");
		etSearch.setText(strArr[0]);

		new LoadLocationListTask(SharedPrefUtil.getCityName(mContext),
				etSearch.getText().toString().trim()).execute();
		llall.setVisibility(View.GONE);
		lvEditSearchtwo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clearing the text in the delete case goes through the text watcher, which restores the
		// history view.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnDeleteSearch:
			etSearch.setText("");
			etSearch.setHint("请输入小区名称");
			break;
		}

	}

	/**
	 * 小区搜索获取List
	 */
	class LoadLocationListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Both values are captured when the task is created; name is compared with the search box
		 * when the answer arrives.
		 */
		private String cityName;
		private String name;

		protected LoadLocationListTask(String cityName, String name) {
			this.cityName = cityName;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parmaters = new ArrayList<PostParameter>();
				parmaters.add(new PostParameter("city", cityName));
				parmaters.add(new PostParameter("query.name", name));
				parmaters.add(new PostParameter("query.lat", SharedPrefUtil
						.getLat(mContext)));
				parmaters.add(new PostParameter("query.lng", SharedPrefUtil
						.getLng(mContext)));
				return new BusinessHelper().call("location/search", parmaters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Discards stale answers. Typing "ab" quickly starts tasks for "a" and "ab"; if the
			// "a" answer arrives after the box reads "ab", it is ignored.
			if (!name.equals(etSearch.getText().toString().trim()))
				return;
			if (result != null)
				try {
					// SUCCESS parses "locations" into the list, and FAIL shows the no-result
					// message. Any other status leaves the views unchanged.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<LocationBean> temp = LocationBean
								.constractList(result.getJSONArray("locations"));
						// The old list object is emptied before the field is pointed at the new
						// one.
						editLocationList.clear();
						editLocationList = temp;

						llall.setVisibility(View.GONE);
						lvEditSearchtwo.setVisibility(View.VISIBLE);

						// Notified after the field swap, because the adapter reads the field
						// rather than a copy.
						searchlistAdapter.notifyDataSetChanged();
						tvSearchNoLocation.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {// 未搜索到小区
						llall.setVisibility(View.GONE);
						lvEditSearchtwo.setVisibility(View.GONE);
						tvSearchNoLocation.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();

					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();

					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
				}
			else {
				Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 属性
	 */
	static class ViewHolder1 {
		TextView tvLocationName;
		TextView tvCompanyName;
		TextView tvLocation;
		TextView tvCity;
		TextView tvDistance;
		TextView tvMy;
		TextView tvHot;
	}

	/**
	 * 小区搜索数据适配器
	 */
	private class SearchListAdapter extends BaseAdapter {

		private Context mContext;
		LocationBean locationBean;

		public SearchListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return editLocationList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; callers index editLocationList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder1;

			// Inflates and caches a holder only for new rows; recycled rows take the holder from
			// their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.near_location_item, null);

				viewHolder1 = new ViewHolder1();
				viewHolder1.tvLocationName = (TextView) convertView
						.findViewById(R.id.tvLocationName);
				viewHolder1.tvMy = (TextView) convertView.findViewById(R.id.tvMy);
				viewHolder1.tvHot = (TextView) convertView.findViewById(R.id.tvHot);
				viewHolder1.tvCompanyName = (TextView) convertView
						.findViewById(R.id.tvCompanyName);
				viewHolder1.tvCity = (TextView) convertView
						.findViewById(R.id.tvCity);
				viewHolder1.tvDistance = (TextView) convertView
						.findViewById(R.id.tvDistance);
				convertView.setTag(viewHolder1);
			} else {
				viewHolder1 = (ViewHolder1) convertView.getTag();
			}
			locationBean = editLocationList.get(position);
			viewHolder1.tvLocationName.setText(locationBean.getName());

			// Visibility is set in both branches because a recycled row keeps whatever state its
			// previous item left.
			if (locationBean.getMyself()) {
				viewHolder1.tvMy.setVisibility(View.VISIBLE);
			} else {
				viewHolder1.tvMy.setVisibility(View.GONE);
			}
			if (locationBean.getHot()) {
				viewHolder1.tvHot.setVisibility(View.VISIBLE);
			} else {
				viewHolder1.tvHot.setVisibility(View.GONE);
			}
			viewHolder1.tvCity.setText(locationBean.getDistrict().getName());
			viewHolder1.tvCompanyName.setText(locationBean.getCompany()
					.getName());
			// Appends the unit to the raw distance value, e.g. 1.2 becomes "1.2km".
			viewHolder1.tvDistance.setText(locationBean.getDistance() + "km");

			return convertView;
		}
	}

	/**
	 * 属性
	 */
	static class ViewHolder {
		TextView tvCityName;
	}

	/**
	 * 最近搜索小区数据适配器
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return SearchXiaoQuTwoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.city_item_layout, null);

				viewHolder = new ViewHolder();
				viewHolder.tvCityName = (TextView) convertView
						.findViewById(R.id.tvCityName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows only the first field of the stored entry, the community name.
			String[] strArr = SearchXiaoQuTwoList.get(position).split(",");
			viewHolder.tvCityName.setText(strArr[0]);
			return convertView;
		}
	}

	/** 小区切换确认 */
	private void ChangeLocation1(final LocationBean locationBean) {
		// The cancel button only dismisses the dialog; nothing is changed.
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(strchange)
				.setPositiveButton(strbtnchange,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								/**
								 * 如果用户登陆了，删除后台购物车列表
								 */
								if (!StringUtil.isBlank(SharedPrefUtil
										.getToken(mContext))) {
									new ClearCartTask().execute();
								}
								// Stores the current city as home city; addSharedInfo later
								// overwrites it with the chosen location's city.
								SharedPrefUtil.sethomecity(mContext,
										SharedPrefUtil.getCityName(mContext));

								// Drops the t_categories table from yinwan.db.
								DataCleanManager.deleteTableByDBName(mContext,
										"yinwan.db", "t_categories");
								Constants.endCityName = Constants.oldCityName;// 给顶部地址进行赋值

								// The first-login branch starts MainActivity but finishes nothing.
								// The other branch flags the home screen for refresh and closes
								// both activities.
								if (SharedPrefUtil.isFistLogin(mContext)) {
									addHistoryKeyword(locationBean);
									addSharedInfo(locationBean);
									if (!isRegisterSelect) {
										LocationSearchActivity.this
												.startActivity(new Intent(
														mContext,
														MainActivity.class));
									}

								} else {

									addHistoryKeyword(locationBean);
									addSharedInfo(locationBean);

									Constants.isRefreshHome = true;
									if (!isRegisterSelect) {
										Intent intenthome = new Intent(
												LocationSearchActivity.this,
												MainActivity.class);
										intenthome
												.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										// SINGLE_TOP with CLEAR_TOP brings an existing
										// MainActivity forward and clears the activities above it
										// instead of stacking a new copy.
										intenthome
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intenthome);
									}
									try {
										LocationListActivity.intence.finish();
									} catch (Exception e) {
										e.printStackTrace();
									}
									finish();
								}

							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Posts the stored access token to "cart/clear".
	 */
	class ClearCartTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				return new BusinessHelper().call("cart/clear", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null
						&& (result == null || result.getInt("status") != Constants.SUCCESS)) {

				} else if (result != null && result.getInt("status") == Constants.FAIL) {

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 保存所选小区信息
	 * 
	 * @param locationBean
	 */
	private void addSharedInfo(LocationBean locationBean) {
		// Writes every field of the chosen location to shared preferences; the leading "" turns
		// non-string values into strings.
		SharedPrefUtil
				.setprovinceId(mContext, "" + locationBean.getProvince()
						.getId());
		SharedPrefUtil
				.setcityId(mContext, "" + locationBean.getCity().getId());
		SharedPrefUtil
				.setCityName(mContext, "" + locationBean.getCity().getName());

		// Reads back the city name saved just above, so the home city becomes the chosen
		// location's city.
		SharedPrefUtil.sethomecity(mContext,
				"" + SharedPrefUtil.getCityName(mContext));

		SharedPrefUtil
				.setLocationId(mContext, locationBean.getId());
		SharedPrefUtil.setLocationName(mContext,
				"" + locationBean.getName());
		SharedPrefUtil
				.setLocationImg(mContext, "" + locationBean.getImg());
		SharedPrefUtil
				.setLocationId(mContext, "" + locationBean.getId());

		SharedPrefUtil.setLocationType(mContext,
				"" + locationBean.getHouseNumber());
		SharedPrefUtil.setLocationPhone(mContext,
				"" + locationBean.getPhone());
		SharedPrefUtil.setLocationSns(mContext,
				"" + locationBean.getOpenSns());
		SharedPrefUtil.setCompanyName(mContext,
				"" + locationBean.getCompany().getName());
		SharedPrefUtil.setCompanyId(mContext,
				"" + locationBean.getCompany().getId());
		SharedPrefUtil.setdistrictId(mContext, locationBean.getDistrict()
				.getId());

	}

	/**
	 * 最近搜索
	 * 
	 * @param locationBean
	 */
	private void addHistoryKeyword(LocationBean locationBean) {

		// Builds ten comma-separated fields: name, city name, company name, company id, location
		// id, phone, house number, district name, district id and distance. The name must stay
		// first, because the history list and its click handler read index 0.
		StringBuffer buffer = new StringBuffer();
		buffer.append(locationBean.getName());// 小区名称
		buffer.append(",");
		buffer.append(locationBean.getCity().getName());// 城市名称
		buffer.append(",");
		buffer.append(locationBean.getCompany().getName());// 分公司名称
		buffer.append(",");
		buffer.append(locationBean.getCompany().getId());// 公司ID
		buffer.append(",");
		buffer.append(locationBean.getId());// 小区ID
		buffer.append(",");
		buffer.append(locationBean.getPhone());// 电话
		buffer.append(",");
		buffer.append(locationBean.getHouseNumber());// 现住户
		buffer.append(",");
		buffer.append(locationBean.getDistrict().getName());// 片区名称
		buffer.append(",");
		buffer.append(locationBean.getDistrict().getId());// 片区id
		buffer.append(",");
		buffer.append(locationBean.getDistance());// 距离

		List<String> SearchXiaoQuTwoListCatch = new ArrayList<String>();
		if (SearchXiaoQuTwoListCatch.size() > 0) {
			SearchXiaoQuTwoListCatch.clear();
		}

		// Gathers the first field, the name, of each saved entry for the duplicate check.
		for (int i = 0; i < SearchXiaoQuTwoList.size(); i++) {
			String[] strArr = SearchXiaoQuTwoList.get(i).split(",");
			SearchXiaoQuTwoListCatch.add(strArr[0]);
		}
		boolean isSame = false;
		for (int i = 0; i < SearchXiaoQuTwoListCatch.size(); i++) {
			if (SearchXiaoQuTwoListCatch.get(i).equals(locationBean.getName())) {
				isSame = true;
				break;
			}

		}
		// An entry is added only when no saved entry has the same name. If "X,..." is already
		// stored, choosing X again leaves history unchanged. New entries are appended and the
		// whole list is saved.
		if (!isSame) {

			SearchXiaoQuTwoList.add(new String(buffer));
			CustomSharedPref.setData(mContext, "locationHistory",
					SearchXiaoQuTwoList);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back with a blank query closes the screen. Otherwise it clears the query, which restores
		// the history view through the watcher. The key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (StringUtil.isBlank(etSearch.getText().toString().trim())) {
				finish();
			} else {
				etSearch.setText("");
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
