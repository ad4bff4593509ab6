/*
 * Lists the residential communities for the stored city page by page and lets the user choose one
 * as their location. LoadLocationSearchListTask posts the token, any saved coordinates, the city
 * name and a page number to location/search, then appends results to locationList, which
 * LocationAdapter displays. CustomListView's load-more callback reaches loadMoreData, which
 * requests the next page until totalPage is reached. Tapping a row either saves the choice at
 * once, on the very first change, or after a confirm dialog that also clears the cart, topics and
 * cached categories. Both paths write the location through saveSharedPref and finish, opening
 * MainActivity when isFistLogin is true.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.LocationAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DataCleanManager;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CustomDialog;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换小区
 */
public class LocationListActivity extends UIBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {

	private LinearLayout llBack, llintetn;
	private Button btnBack, btnCityChange, btnReport;
	private Context mContext;
	private CustomListView cmlvSearchOne;
	private List<LocationBean> locationList = new ArrayList<LocationBean>();
	/**
	 * begin is the page number sent as query.begin, total is the last totalPage received, and
	 * totalLinShi counts pages already scheduled. All three start at 1 for the first page.
	 */
	private int begin = 1;
	private int total = 1;
	private int totalLinShi = 1;
	LocationAdapter locationAdapter;
	/**
	 * Static handle to the live screen, set in initContext and cleared in onDestroy only if it
	 * still points to that instance.
	 */
	public static LocationListActivity intence = null;
	private Handler mHandler;
	private TextView tvnolocation;
	static final public int HOME_MINE_UPDATE_ADDRESS = 1;
	/**
	 * Never filled in this class, so ChangeLocation stores an empty list under the key "list".
	 */
	private static List<Topic> topiclist = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_list_layout);
		initContext();
		findview();
		// Cleared before the first request because every successful response appends to
		// locationList rather than replacing it.
		locationList.clear();
		new LoadLocationSearchListTask(begin).execute();
	}

	@Override
	public void initContext() {
		intence = LocationListActivity.this;
		mContext = LocationListActivity.this;
	}

	private void findview() {
		super.findView();
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnCityChange = (Button) findViewById(R.id.btnCityChange);
		btnCityChange.setText(SharedPrefUtil.getCityName(mContext));
		btnCityChange.setOnClickListener(this);
		llintetn = (LinearLayout) findViewById(R.id.llintetn);
		llintetn.setOnClickListener(this);
		tvnolocation = (TextView) findViewById(R.id.tvnolocation);

		cmlvSearchOne = (CustomListView) findViewById(R.id.cmlvSearchOne);
		cmlvSearchOne.setAutoLoadMore(true);
		locationAdapter = new LocationAdapter(mContext, locationList);
		cmlvSearchOne.setAdapter(locationAdapter);
		cmlvSearchOne.setOnItemClickListener(this);
		cmlvSearchOne.setOnLoadListener(this);

		btnReport = (Button) findViewById(R.id.btnReport);
		btnReport.setOnClickListener(this);

		mHandler = new Handler();
	}

	private String strchange = "切换小区，会清空您的购物车和最近浏览记录。";
	private String strbtnchange = "切换";

	/**
	 * Asks for confirmation first because confirming wipes local state: the address-book version
	 * is reset to "0", the cart is cleared when a token exists, the stored topic list is emptied,
	 * and the t_categories table is deleted from yinwan.db. Cancel only dismisses the dialog.
	 */
	private void ChangeLocation(final LocationBean locationBean) {
		CustomDialog.Builder cbuilder = new CustomDialog.Builder(mContext);
		cbuilder.setTitle("提示").setMessage(strchange)
				.setPositiveButton(strbtnchange, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPrefUtil.setAddressBookVersion(mContext, "0");
						// 清空购物车本地地址
						if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext))) {
							// Runs without waiting; finish() below happens right away, and
							// ClearCartTask ignores its result.
							new ClearCartTask().execute();
						}
						CustomSharedPref.setData(mContext, "list", topiclist);
						SharedPrefUtil.sethomecity(mContext, SharedPrefUtil.getCityName(mContext));
						DataCleanManager.deleteTableByDBName(mContext, "yinwan.db", "t_categories");// 删除本地类别

						// Reads the city name before saveSharedPref overwrites it with the chosen
						// location's city, so endCityName gets the previously stored city.
						Constants.endCityName = SharedPrefUtil.getCityName(mContext);
						saveSharedPref(locationBean);
						if (SharedPrefUtil.isFistLogin(mContext)) {
							Intent intent = new Intent(mContext, MainActivity.class);
							startActivity(intent);
						}
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		cbuilder.create().show();
	}

	class ClearCartTask extends AsyncTask<String, Void, JSONObject> {

		protected ClearCartTask() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject res = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext))) {
					parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				}
				res = new BusinessHelper().call("cart/clear", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first-change flag is set before navigating, so only the very first pick skips the
		// confirm dialog. Every later pick goes through ChangeLocation.
		if (SharedPrefUtil.isFistChangeLocation(mContext)) {
			SharedPrefUtil.setFistChangeLocation(mContext);
			// List positions run one ahead of locationList indices: tapping position 1 selects
			// locationList.get(0).
			SelectLocation(locationList.get(position - 1));
		} else {
			ChangeLocation(locationList.get(position - 1));
		}

	}

	private void SelectLocation(LocationBean locationBean) {
		Constants.endCityName = SharedPrefUtil.getCityName(mContext);
		saveSharedPref(locationBean);
		if (SharedPrefUtil.isFistLogin(mContext)) {
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Copies the chosen location into SharedPrefUtil. It calls getId and getName on the province,
	 * city, company and district, so each must be non-null or a NullPointerException is thrown.
	 */
	private void saveSharedPref(LocationBean locationBean) {
		SharedPrefUtil.setprovinceId(mContext, String.valueOf(locationBean.getProvince().getId()));
		SharedPrefUtil.setcityId(mContext, String.valueOf(locationBean.getCity().getId()));
		SharedPrefUtil.setCityName(mContext, String.valueOf(locationBean.getCity().getName()));
		// Runs after setCityName, so homecity ends up equal to the new location's city name.
		SharedPrefUtil.sethomecity(mContext, String.valueOf(SharedPrefUtil.getCityName(mContext)));
		SharedPrefUtil.setLocationId(mContext, locationBean.getId());
		SharedPrefUtil.setLocationName(mContext, String.valueOf(locationBean.getName()));
		SharedPrefUtil.setLocationImg(mContext, String.valueOf(locationBean.getImg()));
		SharedPrefUtil.setLocationId(mContext, String.valueOf(locationBean.getId()));
		SharedPrefUtil.setLocationType(mContext, String.valueOf(locationBean.getHouseNumber()));
		SharedPrefUtil.setLocationPhone(mContext, String.valueOf(locationBean.getPhone()));
		SharedPrefUtil.setLocationSns(mContext, locationBean.getOpenSns() + "");
		SharedPrefUtil.setCompanyName(mContext, String.valueOf(locationBean.getCompany().getName()));
		SharedPrefUtil.setCompanyId(mContext, String.valueOf(locationBean.getCompany().getId()));
		SharedPrefUtil.setdistrictId(mContext, (locationBean.getDistrict().getId()));
	}

	public void NoloadMore() {
		cmlvSearchOne.onNoLoadMore();
	}

	protected void loadMoreData() {
		// Worked example with totalPage = 3. Call 1: 1 < 3, so page 2 is scheduled and totalLinShi
		// becomes 2. Call 2: 2 < 3, so page 3 is scheduled and totalLinShi becomes 3. Call 3: 3 <
		// 3 is false, so onNoLoadMore is called.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadLocationSearchListTask(begin).execute();
					// Signals load-more complete as soon as the task starts, not when its page
					// arrives.
					cmlvSearchOne.onLoadMoreComplete();
				}
			}, 500);
			// Incremented immediately rather than inside the delayed Runnable. A second onLoadMore
			// within the 500 ms therefore already sees the updated count and cannot schedule past
			// total.
			totalLinShi++;
		} else {
			cmlvSearchOne.onNoLoadMore();
		}

	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	public void loadComplete() {
		cmlvSearchOne.onLoadMoreComplete();
	}

	class LoadLocationSearchListTask extends AsyncTask<String, Void, JSONObject> {
		private int begin;

		protected LoadLocationSearchListTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject res = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext))) {
					parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				}
				if (!StringUtil.isBlank(SharedPrefUtil.getLat(mContext)) && !StringUtil.isBlank(SharedPrefUtil.getLng(mContext))) {
					parameters.add(new PostParameter("query.lat", SharedPrefUtil.getLat(mContext)));
					parameters.add(new PostParameter("query.lng", SharedPrefUtil.getLng(mContext)));
				}
				parameters.add(new PostParameter("city", SharedPrefUtil.getCityName(mContext)));
				// Uses the page number captured when this task was constructed, not the outer
				// begin, which later pages may change.
				parameters.add(new PostParameter("query.begin", begin));
				res = new BusinessHelper().call("location/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// A status other than 1 or 0 leaves the list and progress bar as they are. Parse
			// errors are only logged.
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<LocationBean> temp = LocationBean.constractList(result.getJSONArray("locations"));
						locationList.addAll(temp);
						// Overwritten by each page's totalPage. With a single page, load-more is
						// switched off at once, since loadMoreData would never be reached to do
						// so.
						total = result.getInt("totalPage");
						if (total == 1) {
							NoloadMore();
						}
						locationAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						tvnolocation.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvnolocation.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				tvnolocation.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
		case R.id.btnBack:
			// Leaving this screen restores Constants.oldCityName as the stored city when it is
			// non-blank, discarding any city picked meanwhile.
			if (!StringUtil.isBlank(Constants.oldCityName)) {
				SharedPrefUtil.setCityName(mContext, Constants.oldCityName);
			}
			finish();
			break;
		case R.id.llintetn:
			startActivity(new Intent(mContext, LocationSearchActivity.class));
			break;
		case R.id.btnCityChange:
			startActivity(new Intent(mContext, CityChangeActivity.class));
			break;
		case R.id.btnReport:
			Intent intent = new Intent(mContext, UrlWebView.class);
			intent.putExtra("url", "http://api.community.vendor.example/location/report");
			intent.putExtra("title", "上报我的小区");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check keeps a newer instance's reference intact if an older instance is
		// destroyed after it was created.
		if (intence == this) {
			intence = null;
		}
	}

}
