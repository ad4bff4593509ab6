/*
 * Lets the user search for a residential location in the saved city and pick one as their current
 * location. Typing, pressing search or tapping a saved history entry starts an asynchronous server
 * search. Its result replaces the shared result list that the lower list's adapter reads. Picking
 * a result saves the location's fields to shared preferences, either directly on the first switch
 * or after a confirmation dialog that clears the cart, the stored categories table and the home
 * city. History entries are comma-joined strings kept under the "locationHistory" key, and their
 * first field is the name shown and matched.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.LocationHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DataBaseAdapter;
import com.renlera.yinwan.util.DataCleanManager;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchActivity extends UIBaseActivity implements
		android.widget.AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mContext;
	private LinearLayout llBack;
	private TextView tvSearchNoLocation;
	private Button btnDeleteSearch, btnBack;
	private EditText etSearch;
	private ListView lvSearchHis, lvEditSearchtwo;
	private LinearLayout llall;
	private SearchListAdapter searchlistAdapter;
	/**
	 * Latest search results. onPostExecute replaces this reference, and SearchListAdapter reads
	 * the field on every call, so it always shows the current list.
	 */
	private List<LocationBean> editLocationList = new ArrayList<LocationBean>();
	/**
	 * History entries as comma-joined strings built by addHistoryKeyword; field 0 is the location
	 * name.
	 */
	private List<String> SearchXiaoQuTwoList = new ArrayList<String>();
	/**
	 * Message shown in the confirmation dialog before a later location switch.
	 */
	private String strchange = "切换小区，会清空您的购物车和最近浏览记录。";
	private String strbtnchange = "切换";
	private MyListAdapter mylistAdapter;
	private DataBaseAdapter dataBaseAdapter;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.location_search_layout);
		mContext = this;
		findview();
	}

	private void findview() {
		super.findView();
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		tvSearchNoLocation = (TextView) findViewById(R.id.tvSearchNoLocation);
		tvSearchNoLocation.setText(SharedPrefUtil.getCityName(mContext)
				+ "搜索不到您要的小区");

		btnDeleteSearch = (Button) findViewById(R.id.btnDeleteSearch);
		btnDeleteSearch.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setFocusableInTouchMode(true);

		// Shows the soft keyboard once, 500 ms after setup, then cancels the timer so the task
		// never repeats. The task runs on the timer's background thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etSearch, 0);
				timer.cancel();
			}
		}, 500);

		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-blank edit starts its own search task. Responses can finish in any
				// order; only the one for the text still in the box fills the list.
				if (StringUtil.isBlank(etSearch.getText().toString().trim())) {
					// A blank box hides the results and the no-location text and shows the history
					// block again.
					lvEditSearchtwo.setVisibility(View.GONE);
					llall.setVisibility(View.VISIBLE);
					tvSearchNoLocation.setVisibility(View.GONE);
				} else {
					new LoadLocationListTask(SharedPrefUtil
							.getCityName(mContext), etSearch.getText()
							.toString().trim()).execute();
					llall.setVisibility(View.GONE);
					lvEditSearchtwo.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Searches on editor action id 3 or an Enter key event, but only when the trimmed
				// text is non-blank. Returning true consumes the event; anything else falls
				// through to default handling.
				if ((actionId == 3 || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
						&& !StringUtil.isBlank(etSearch.getText().toString()
								.trim())) {
					new LoadLocationListTask(SharedPrefUtil
							.getCityName(mContext), etSearch.getText()
							.toString().trim()).execute();
					llall.setVisibility(View.GONE);
					lvEditSearchtwo.setVisibility(View.VISIBLE);
					return true;
				}
				return false;
			}
		});

		lvSearchHis = (ListView) findViewById(R.id.lvSearchHis);
		// Loads the saved history, passing the empty list as the default value.
		SearchXiaoQuTwoList = (List<String>) CustomSharedPref.getData(mContext,
				"locationHistory", SearchXiaoQuTwoList);
		mylistAdapter = new MyListAdapter(mContext);
		lvSearchHis.setAdapter(mylistAdapter);
		lvSearchHis.setOnItemClickListener(this);
		

		// These views are looked up after the text listeners are attached, so the listeners only
		// touch them once setup has finished.
		llall = (LinearLayout) findViewById(R.id.llall);
		lvEditSearchtwo = (ListView) findViewById(R.id.lvEditSearchtwo);
		searchlistAdapter = new SearchListAdapter(mContext);
		lvEditSearchtwo.setAdapter(searchlistAdapter);
		lvEditSearchtwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The first switch saves the picked location without a dialog or a history entry.
				// Later switches go through ChangeLocation1, which does both.
				if (SharedPrefUtil.isFistChangeLocation(mContext)) {
					SharedPrefUtil.setFistChangeLocation(mContext);
					Constants.endCityName = SharedPrefUtil
							.getCityName(mContext);
					addSharedInfo(editLocationList.get(arg2));
					if (SharedPrefUtil.isFistLogin(mContext)) {
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						finish();
						// Any exception is swallowed, including a NullPointerException when that
						// static reference was never set.
						try {
							LocationListActivity.intence.finish();
						} catch (Exception e) {
						}
					}
				} else {
					ChangeLocation1(editLocationList.get(arg2));// 再次切换显示的Dialog弹框
				}
			}
		});

	}

	/**
	 * Tapping a history entry puts its name (the text before the first comma) in the box and
	 * searches for it. setText also fires onTextChanged, which starts a search of its own.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String[] arr = SearchXiaoQuTwoList.get(arg2).split(",");
		etSearch.setText(arr[0]);
		new LoadLocationListTask(
				SharedPrefUtil.getCityName(mContext),
				etSearch.getText().toString().trim()).execute();
		llall.setVisibility(View.GONE);
		lvEditSearchtwo.setVisibility(View.VISIBLE);
	}

	/**
	 * Caches the name view of a recycled history row.
	 */
	static class ViewHolder {
		TextView tvCityName;

	}

	/**
	 * Caches the views of a recycled result row; tvLocation is never looked up, so it stays null.
	 */
	static class ViewHolder1 {
		TextView tvLocationName;
		TextView tvMy;
		TextView tvHot;
		TextView tvLocation;
		TextView tvCompanyName;
		TextView tvCity;
		TextView tvDistance;
	}

	/**
	 * Adapter over SearchXiaoQuTwoList. getItem returns the position, not the entry.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return SearchXiaoQuTwoList.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses convertView and its tagged holder when given one, and inflates a new row only
		 * otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = (LayoutInflater.from(mContext).inflate(
						R.layout.city_item_layout, null));
				viewHolder = new ViewHolder();
				viewHolder.tvCityName = (TextView) convertView
						.findViewById(R.id.tvCityName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String[] arr = SearchXiaoQuTwoList.get(position).split(",");
			viewHolder.tvCityName.setText(arr[0]);

			return convertView;
		}
	}

	/**
	 * Adapter over whatever list editLocationList currently refers to.
	 */
	private class SearchListAdapter extends BaseAdapter {
		private Context mContext;
		LocationBean locationBean;

		public SearchListAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return editLocationList.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder1 = null;
			if (convertView == null) {
				convertView = (LayoutInflater.from(mContext).inflate(
						R.layout.near_location_item, null));
				viewHolder1 = new ViewHolder1();
				viewHolder1.tvLocationName = (TextView) convertView
						.findViewById(R.id.tvLocationName);
				viewHolder1.tvMy = (TextView) convertView.findViewById(R.id.tvMy);
				viewHolder1.tvHot = (TextView) convertView
						.findViewById(R.id.tvHot);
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
			// The "my" and "hot" markers are shown or hidden on every bind, so a recycled row
			// never keeps a previous item's marker.
			locationBean = (LocationBean) editLocationList.get(position);
			viewHolder1.tvLocationName.setText(locationBean.getName());
			if(locationBean.getMyself()){
				viewHolder1.tvMy.setVisibility(View.VISIBLE);
			}else{
				viewHolder1.tvMy.setVisibility(View.GONE);
			}
			if(locationBean.getHot()){
				viewHolder1.tvHot.setVisibility(View.VISIBLE);
			}else{
				viewHolder1.tvHot.setVisibility(View.GONE);
			}
			viewHolder1.tvCity.setText(locationBean.getDistrict().getName());
			viewHolder1.tvCompanyName
					.setText(locationBean.getCompany().getName());
			// The distance is shown as the bean's value followed by km, e.g. 1.5 becomes "1.5km".
			viewHolder1.tvDistance.setText(locationBean.getDistance() + "km");

			return convertView;

		}
	}

	/**
	 * Searches one city for one name. Both values are fixed at construction, so the result can be
	 * matched to the text that started it.
	 */
	class LoadLocationListTask extends AsyncTask<String, Void, JSONObject> {
		private String cityName;
		private String name;

		protected LoadLocationListTask(String cityName, String name) {
			this.cityName = cityName;
			this.name = name;
		}

		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {
				// Also sends the saved latitude and longitude. A SystemException is only logged
				// and leaves json null, which onPostExecute reports with a toast.
				json = new LocationHelper().
						search(cityName, name, SharedPrefUtil.getLat(mContext),
								SharedPrefUtil.getLng(mContext));
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// If the box was cleared meanwhile, a non-blank name never equals "", so a late result
			// cannot reshow the list over the history.
			if (!name.equals(etSearch.getText().toString().trim()))
				return;
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<LocationBean> temp = LocationBean
								.constractList(result.getJSONArray("locations"));
                          
						// The old list is emptied and the field then points at the new list; the
						// adapter picks it up on notifyDataSetChanged.
						editLocationList.clear();
						editLocationList = temp;
						// 成功获取
						llall.setVisibility(View.GONE);
						lvEditSearchtwo.setVisibility(View.VISIBLE);
						searchlistAdapter.notifyDataSetChanged();
						tvSearchNoLocation.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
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
			} else {
				Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();

			}
		}

	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnDeleteSearch:
			// Clearing the text fires the TextWatcher's blank branch, which brings back the
			// history block.
			etSearch.setText("");
			etSearch.setHint("请输入小区名称");
			break;

		default:
			break;
		}

	}

	/**
	 * Asks for confirmation before switching. Only the positive button acts; cancel just closes
	 * the dialog.
	 */
	private void ChangeLocation1(final LocationBean bean) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(strchange)
				.setPositiveButton(strbtnchange, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The cart is cleared on the server only for a logged-in user with a
						// non-blank token. The task runs asynchronously, and the activity finishes
						// without waiting for it.
						if (!StringUtil.isBlank(SharedPrefUtil
								.getToken(mContext))) {
							new ClearCartTask().execute();
						}
						SharedPrefUtil.sethomecity(mContext, SharedPrefUtil
								.getCityName(mContext));
						DataCleanManager.deleteTableByDBName(mContext,
								"yinwan.db", "t_categories");
						// Both branches below record the history entry before saving the bean.
						Constants.endCityName = Constants.oldCityName;

						if (SharedPrefUtil.isFistLogin(mContext)) {
							addHistoryKeyword(bean);
							addSharedInfo(bean);
							startActivity(new Intent(mContext,
									MainActivity.class));
							finish();
						} else {
							addHistoryKeyword(bean);
							addSharedInfo(bean);
							Constants.isRefreshHome = true;
							Intent intenthome = new Intent(mContext,
									MainActivity.class);
							// SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the
							// front and removes activities above it. isRefreshHome tells it to
							// reload for the new location.
							intenthome
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intenthome
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intenthome);
							finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Sends the saved access token to cart/clear. The response status is read but changes nothing.
	 */
	class ClearCartTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));

				json = new BusinessHelper().call("cart/clear", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
					} else if (result.getInt("status") != Constants.SUCCESS) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Persists the picked location as the current one: province, city, location, company and
	 * district values. Concatenating with "" stores a null value as the text "null".
	 */
	private void addSharedInfo(LocationBean bean) {
		SharedPrefUtil.setprovinceId(mContext,
				bean.getProvince().getId() + "");
		SharedPrefUtil.setcityId(mContext, bean.getCity().getId() + "");
		SharedPrefUtil.setCityName(mContext, bean.getCity().getName() + "");
		// Reads back the city name written just above, so the home city becomes the bean's city
		// name.
		SharedPrefUtil.sethomecity(mContext, SharedPrefUtil
				.getCityName(mContext) + "");
		SharedPrefUtil.setLocationId(mContext, bean.getId());
		SharedPrefUtil.setLocationName(mContext, bean.getName() + "");
		SharedPrefUtil.setLocationImg(mContext, bean.getImg() + "");
		SharedPrefUtil.setLocationId(mContext, bean.getId() + "");
		SharedPrefUtil.setLocationType(mContext, bean.getHouseNumber() + "");
		SharedPrefUtil.setLocationPhone(mContext, bean.getPhone() + "");
		SharedPrefUtil.setLocationSns(mContext, bean.getOpenSns() + "");
		SharedPrefUtil.setCompanyName(mContext, bean.getCompany().getName()
				+ "");
		SharedPrefUtil
				.setCompanyId(mContext, bean.getCompany().getId() + "");
		SharedPrefUtil.setdistrictId(mContext, bean.getDistrict().getId());

	}

	/**
	 * Builds ten comma-joined fields in this order: name, city name, company name, company id,
	 * location id, phone, house number, district name, district id, distance. For example
	 * "A,B,C,5,7,…" starts with name A and city B. Only the first field is used for display and
	 * matching.
	 */
	private void addHistoryKeyword(LocationBean bean) {

		StringBuffer sb = new StringBuffer();
		sb.append(bean.getName());
		sb.append(",");
		sb.append(bean.getCity().getName());
		sb.append(",");
		sb.append(bean.getCompany().getName());
		sb.append(",");
		sb.append(bean.getCompany().getId());
		sb.append(",");
		sb.append(bean.getId());
		sb.append(",");
		sb.append(bean.getPhone());
		sb.append(",");
		sb.append(bean.getHouseNumber());
		sb.append(",");
		sb.append(bean.getDistrict().getName());
		sb.append(",");
		sb.append(bean.getDistrict().getId());
		sb.append(",");
		sb.append(bean.getDistance());
		List<String> tempSearch = new ArrayList<String>();

		if (tempSearch.size() > 0) {
			tempSearch.clear();
		}
		// Collects the names of existing entries so that a duplicate can be found.
		for (int i = 0; i < SearchXiaoQuTwoList.size(); i++) {
			tempSearch.add(SearchXiaoQuTwoList.get(i).split(",")[0]);
		}
		boolean flag = false;
		for (int j = 0; j < tempSearch.size(); j++) {
			if (tempSearch.get(j).equals(bean.getName())) {
				flag = true;
				break;
			}
		}

		// An entry is appended and the whole list saved only when no saved entry has the same
		// name. A repeat pick neither moves nor updates the old entry.
		if (!flag) {
			SearchXiaoQuTwoList.add(new String(sb));
			CustomSharedPref.setData(mContext, "locationHistory",
					SearchXiaoQuTwoList);
		}
	}

	/**
	 * Back first clears non-blank text, which returns to the history view. A second Back on an
	 * empty box closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (StringUtil.isBlank(etSearch.getText().toString().trim())) {
				finish();
			} else {
				etSearch.setText("");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
