/*
 * Lets the user pick a city from a server-supplied list, five hot-city shortcuts or the city found
 * by AMap location, then either returns the name to the caller or stores it and opens
 * LocationListActivity. onCreate reads the isSelectCity extra that chooses between those two
 * outcomes. findView wires the views, restores cached cities and hot-city names from shared
 * preferences, and schedules location. Two background tasks fetch the full and hot city lists; the
 * full list lands in cityList, which fillData and searchData sort by pinyin into a
 * CitySortAdapter. The runnable, onResume, onPause and stopLocation share aMapLocManager and
 * together start and tear down location requests.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.CitySortAdapter;
import com.renlera.yinwan.bean.CityBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.ClearEditText;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.PinyinComparator;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.SideBar;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChangeActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener {

	private ListView sortListView;
	private ClearEditText mClearEditText;
	private CitySortAdapter adapter;
	private Button btnGPSCity;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private TextView tvHotCity1;
	private TextView tvHotCity2;
	private TextView tvHotCity3;
	private TextView tvHotCity4;
	private TextView tvHotCity5;
	private LinearLayout llNoEdit;
	private View headview;
	private LinearLayout llGPSCity;
	private Handler startHandler;

	/**
	 * Placeholder shown on the GPS button until a stored or located city replaces it; onClick
	 * compares against this exact text to decide whether a location is known yet.
	 */
	private String cityName = "正在定位...";
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;
	public double lat;
	public double lng;

	private SideBar sideBar;
	private TextView dialog;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private List<CityBean> SourceDateList;
	private List<CityBean> hotcityList = new ArrayList<CityBean>();
	/**
	 * Full city list shared by fillData, searchData and LoadCityListTask; on a successful download
	 * the task clears and refills this same list object.
	 */
	private List<CityBean> cityList = new ArrayList<CityBean>();
	/**
	 * Set from the isSelectCity intent extra: true means a chosen city is returned through
	 * setResult, false means it is saved as the current city and LocationListActivity is opened.
	 */
	private Boolean isSelectCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_change_layout);
		isSelectCity = getIntent().getBooleanExtra("isSelectCity", false);
		findView();

		if (NetUtil.checkNet(this)) {

			// Both tasks run only when NetUtil reports a connection; offline, the list shown is
			// whatever findView restored from the cache.
			new LoadCityListTask().execute();
			new LoadHotCityListTask().execute();


		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void findView() {
		super.findView();
		try {
			// Restores the city list cached under citylist by LoadCityListTask; any failure leaves
			// the empty list from the field initializer.
			cityList = (List<CityBean>) CustomSharedPref.getData(this,
					"citylist", cityList);
		} catch (Exception e) {
		}

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("城市选择");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		if (!StringUtil.isBlank(SharedPrefUtil.getgpscity(this))) {
			cityName = SharedPrefUtil.getgpscity(this);
		}
		Constants.endCityName = (SharedPrefUtil.getCityName(this));

		llNoEdit = (LinearLayout) findViewById(R.id.llNoEdit);
		sortListView = (ListView) findViewById(R.id.lvSvCityList);
		headview = getLayoutInflater().inflate(R.layout.include_location_title,
				null);
		llNoEdit = (LinearLayout) headview.findViewById(R.id.llNoEdit);

		// The header takes list position 0, so every adapter index below is position minus one.
		sortListView.addHeaderView(headview, null, true);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps before the adapter exists and taps on the header row at position 0.
				if (adapter == null || position < 1) {
					return;
				}

				if (isSelectCity) {
					Intent data = new Intent();
					data.putExtra("cityName",
							((CityBean) adapter.getItem(position - 1)).getName());
					setResult(RESULT_OK, data);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(CityChangeActivity.this,
							LocationListActivity.class);
					SharedPrefUtil.setCityName(
							CityChangeActivity.this,
							((CityBean) adapter.getItem(position - 1))
							.getName());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}

		});
		mClearEditText = (ClearEditText) this.findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Refilters on each keystroke; exceptions are caught so a failed filter does
					// not propagate out of the text listener.
					searchData(s.toString());
				} catch (Exception e) {
					e.printStackTrace();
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

		btnGPSCity = (Button) findViewById(R.id.btnGPSCity);
		llGPSCity = (LinearLayout) findViewById(R.id.llGPSCity);
		llGPSCity.setOnClickListener(this);
		btnGPSCity.setOnClickListener(this);

		// Shows either the placeholder or the last located city read from shared preferences
		// above.
		btnGPSCity.setText(cityName);
		Constants.oldCityName = (SharedPrefUtil.getCityName(this));

		tvHotCity1 = (TextView) findViewById(R.id.tvHotCity1);
		tvHotCity2 = (TextView) findViewById(R.id.tvHotCity2);
		tvHotCity3 = (TextView) findViewById(R.id.tvHotCity3);
		tvHotCity4 = (TextView) findViewById(R.id.tvHotCity4);
		tvHotCity5 = (TextView) findViewById(R.id.tvHotCity5);

		tvHotCity1.setOnClickListener(this);
		tvHotCity2.setOnClickListener(this);
		tvHotCity3.setOnClickListener(this);
		tvHotCity4.setOnClickListener(this);
		tvHotCity5.setOnClickListener(this);

		// Restores the five hot-city names saved by LoadHotCityListTask, so the shortcuts have
		// text before the network answers.
		if (!StringUtil.isBlank(SharedPrefUtil.gethotcity(this))) {
			tvHotCity1.setText(SharedPrefUtil.gethotcity(this));
		}

		if (!StringUtil.isBlank(SharedPrefUtil.gethotcitytwo(this))) {
			tvHotCity2.setText(SharedPrefUtil.gethotcitytwo(this));
		}

		if (!StringUtil.isBlank(SharedPrefUtil.gethotcitythr(this))) {
			tvHotCity3.setText(SharedPrefUtil.gethotcitythr(this));
		}

		if (!StringUtil.isBlank(SharedPrefUtil.gethotcityfor(this))) {
			tvHotCity4.setText(SharedPrefUtil.gethotcityfor(this));
		}

		if (!StringUtil.isBlank(SharedPrefUtil.gethotcityfive(this))) {
			tvHotCity5.setText(SharedPrefUtil.gethotcityfive(this));
		}

		startHandler = new Handler();
		// First location attempt starts one second after setup; onResume cancels and reposts the
		// same runnable, so only one copy is pending.
		startHandler.postDelayed(runnable, 1000);

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Adds one to skip the header row; -1 means no city starts with the touched
					// letter, so the list does not move.
					sortListView.setSelection(position + 1);
				}

			}
		});

		// Shows the cached list immediately when isFistDatabase returns false; LoadCityListTask
		// sets that flag after its first successful download.
		if (!SharedPrefUtil.isFistDatabase(this)) {
			fillData();
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void fillData() {
		super.fillData();
		// filledData gives each bean its index letter before the sort, which orders by pinyin.
		SourceDateList = filledData(cityList);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new CitySortAdapter(this, SourceDateList);

		sortListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param cityBeans
	 * @return
	 */
	public List<CityBean> filledData(List<CityBean> cityBeans) {
		List<CityBean> mSortList = new ArrayList<CityBean>();
		// The beans themselves are updated and reused; only the containing list is new.
		for (CityBean city : cityBeans) {
			// Index letter is the upper-cased first pinyin character, e.g. pinyin beijing gives B
			// and a leading digit gives #; pinyin must be non-empty for substring(0, 1).
			String sortString = city.getPinyin().substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				city.setSortLetters(sortString.toUpperCase());
			} else {
				city.setSortLetters("#");

			}
			mSortList.add(city);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 * @throws Exception
	 */
	private void searchData(String filterStr) throws Exception {
		List<CityBean> searchDateList = new ArrayList<CityBean>();

		// 为空
		if (TextUtils.isEmpty(filterStr)) {
			llNoEdit.setVisibility(View.VISIBLE);
			// With an empty filter the full cityList itself is used, so the sort below reorders
			// that shared list in place.
			searchDateList = cityList;
		} else {
			llNoEdit.setVisibility(View.GONE);
			for (CityBean city : cityList) {
				String name = city.getName();
				String pinyin = city.getPinyin();
				// 按名称或拼音筛选
				if (name.indexOf(filterStr.toString()) != -1
						|| pinyin.indexOf(filterStr.toString()) != -1) {
					searchDateList.add(city);
				}
			}

		}
		// 根据a-z进行排序
		Collections.sort(searchDateList, pinyinComparator);
		// A fresh adapter replaces the old one, so side-bar jumps and item clicks then index into
		// the filtered list.
		adapter = new CitySortAdapter(this, searchDateList);

		sortListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从高德定位，每10秒重新请求一次
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				aMapLocManager = LocationManagerProxy.getInstance(CityChangeActivity.this);
				// Each run asks a fresh LocationManagerProxy for lbs updates at most every 2000 ms
				// or 10 m of movement, then reschedules itself ten seconds later until onPause
				// removes it.
				aMapLocManager.requestLocationUpdates(
						"lbs", 2000, 10, CityChangeActivity.this);// 开始定位
				startHandler.postDelayed(this, 10000);
			} catch (NullPointerException e) {
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// Back on first login with a located city adopts that city as the current one and
			// opens LocationListActivity; every other case just closes the screen.
			if (SharedPrefUtil.isFistLogin(this)) {
				if (!StringUtil.isBlank(SharedPrefUtil.getgpscity(this))) {

					Intent intent = new Intent(this, LocationListActivity.class);
					SharedPrefUtil.setCityName(this,
							SharedPrefUtil.getgpscity(this));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(intent);

				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.btnGPSCity:
			// Acts only once cityName differs from the placeholder, that is after a stored or
			// fresh location; otherwise a toast asks the user to wait.
			if (!cityName.equals("正在定位...")) {

				if (isSelectCity) {
					Intent data = new Intent();
					data.putExtra("cityName", cityName);
					setResult(RESULT_OK, data);

				} else {
					Intent intent = new Intent(this, LocationListActivity.class);
					SharedPrefUtil.setCityName(this, cityName);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			} else {
				ToastUtil.showShort(CityChangeActivity.this, "正在定位中...");
			}
			break;
		// Every hot-city slot behaves alike: return its trimmed text as the result, or save it as
		// the current city and open LocationListActivity, then close.
		case R.id.tvHotCity1:

			if (isSelectCity) {
				Intent data = new Intent();
				data.putExtra("cityName", tvHotCity1
						.getText().toString().trim());
				setResult(RESULT_OK, data);
			} else {
				Intent intent = new Intent(this, LocationListActivity.class);
				SharedPrefUtil.setCityName(this,
						tvHotCity1.getText().toString().trim());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			finish();
			break;
		case R.id.tvHotCity2:

			if (isSelectCity) {
				Intent data = new Intent();
				data.putExtra("cityName", tvHotCity2
						.getText().toString().trim());
				setResult(RESULT_OK, data);
			} else {
				Intent intent = new Intent(this, LocationListActivity.class);
				SharedPrefUtil.setCityName(this,
						tvHotCity2.getText().toString().trim());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			finish();
			break;
		case R.id.tvHotCity3:

			if (isSelectCity) {
				Intent data = new Intent();
				data.putExtra("cityName", tvHotCity3
						.getText().toString().trim());
				setResult(RESULT_OK, data);
			} else {
				Intent intent = new Intent(this, LocationListActivity.class);
				SharedPrefUtil.setCityName(this,
						tvHotCity3.getText().toString().trim());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			finish();
			break;
		case R.id.tvHotCity4:
			if (isSelectCity) {
				Intent data = new Intent();
				data.putExtra("cityName", tvHotCity4
						.getText().toString().trim());
				setResult(RESULT_OK, data);
			} else {
				Intent intent = new Intent(this, LocationListActivity.class);
				SharedPrefUtil.setCityName(this,
						tvHotCity4.getText().toString().trim());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			finish();
			break;
		case R.id.tvHotCity5:
			if (isSelectCity) {
				Intent data = new Intent();
				data.putExtra("cityName", tvHotCity5
						.getText().toString().trim());
				setResult(RESULT_OK, data);
			} else {
				Intent intent = new Intent(this, LocationListActivity.class);
				SharedPrefUtil.setCityName(this,
						tvHotCity5.getText().toString().trim());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			finish();
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

	}

	@Override
	protected void onDestroy() {
		// Releases location updates so the listener does not outlive the activity.
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		aMapLocManager.destory();
		stopLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		System.out.println("onStatusChanged" + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {

		System.out.println("onProviderEnabled" + provider);
	}

	@Override
	public void onProviderDisabled(String provider) {

		System.out.println("onProviderDisabled" + provider);

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Keeping the fix marks that a location arrived; run() checks it to decide whether to
			// stop location.
			this.aMapLocation = location;// 判断超时机制
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				locBundle.getString("desc");

			}
			if (!StringUtil.isBlank("" + location.getCity())) {

				// 去掉城市名末尾的一个字
				cityName = "" + location.getCity();
				// Drops the last character of the reported city, e.g. 北京市 becomes 北京.
				cityName = cityName.substring(0, cityName.length() - 1);
				// Persisted together with the coordinates, so findView can show this city on the
				// next visit.
				SharedPrefUtil.setGpscity(this, cityName);
				SharedPrefUtil.setLat(this, "" + geoLat);
				SharedPrefUtil.setLng(this, "" + geoLng);
				btnGPSCity.setText(cityName);
				btnGPSCity.setTextColor(Color.RED);
			}
			// One fix is enough for this request, though the runnable asks again on its next
			// ten-second run.
			aMapLocManager.destory();
			stopLocation();
		}
	}

	public void run() {
		// Stops location only if no fix has arrived yet.
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before posting keeps a single pending runnable when resuming after findView
		// already scheduled one.
		startHandler.removeCallbacks(runnable);
		startHandler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both the scheduled retries and any live request while the screen is hidden.
		startHandler.removeCallbacks(runnable);
		stopLocation();// 停止定位
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// The null check lets this run repeatedly, as onLocationChanged, onPause and onDestroy may
		// all call it; clearing the field makes the next run build a new manager.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	class LoadCityListTask extends AsyncTask<String, Void, JSONObject> {// 加载城市列表

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Sends the city-list version stored from the previous successful response; the
				// new response's version is saved back below.
				parameters.add(new PostParameter("query.state", "1"));
				parameters.add(new PostParameter("query.version",SharedPrefUtil.getopenversionv(CityChangeActivity.this)));
				object = new BusinessHelper().call("city/list", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {

						List<CityBean> temp = CityBean.constractList(result.getJSONArray("cities"));
						// Clearing and refilling keeps the same list object, and the fresh list is
						// then cached under citylist for offline starts.
						cityList.clear();
						cityList.addAll(temp);
						CustomSharedPref.setData(CityChangeActivity.this, "citylist", cityList);
						SharedPrefUtil.setcityopenv(CityChangeActivity.this,result.getString("version"));
						// 设置第一次进来加载的标志
						SharedPrefUtil.setFistDatabase(CityChangeActivity.this);
						progressbar.setVisibility(View.GONE);
						fillData();
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						try {
							// On a FAIL status the cached list is shown instead; any other status
							// leaves the list untouched.
							cityList = (List<CityBean>) CustomSharedPref.getData(CityChangeActivity.this, "citylist", cityList);
						} catch (Exception e) {
						}
						fillData();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(CityChangeActivity.this, "数据错误");
				} catch (SystemException e) {
					e.printStackTrace();
					ToastUtil.showShort(CityChangeActivity.this, "数据失败");
				}
			} else {
				// Null arrives here, for example, when doInBackground caught a SystemException.
				Toast.makeText(CityChangeActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
			}

		}
	}

	class LoadHotCityListTask extends AsyncTask<String, Void, JSONObject> {// 加载热门城市列表

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parmans = new ArrayList<PostParameter>();
				// Asks for hot cities ordered by shopSize, largest first; only the first five
				// returned are shown.
				parmans.add(new PostParameter("query.order", "shopSize"));
				parmans.add(new PostParameter("query.desc", "true"));
				object = new BusinessHelper().call("city/hot",parmans);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// 判断是否获取成功
					if (result.getInt("status") == Constants.SUCCESS) {

						hotcityList = CityBean.constractList(result
								.getJSONArray("cities"));
						// Slots beyond the number of cities returned keep their current text.
						if (hotcityList.size() > 0) tvHotCity1.setText(hotcityList.get(0).getName());
						if (hotcityList.size() > 1) tvHotCity2.setText(hotcityList.get(1).getName());
						if (hotcityList.size() > 2) tvHotCity3.setText(hotcityList.get(2).getName());
						if (hotcityList.size() > 3) tvHotCity4.setText(hotcityList.get(3).getName());
						if (hotcityList.size() > 4) tvHotCity5.setText(hotcityList.get(4).getName());

						// All five slot texts are saved back, including any left unchanged, so
						// findView restores them on the next visit.
						SharedPrefUtil.sethotcity(CityChangeActivity.this,
								tvHotCity1.getText().toString());
						SharedPrefUtil.sethotcitytwo(CityChangeActivity.this,
								tvHotCity2.getText().toString());
						SharedPrefUtil.sethotcitythr(CityChangeActivity.this,
								tvHotCity3.getText().toString());
						SharedPrefUtil.sethotcityfor(CityChangeActivity.this,
								tvHotCity4.getText().toString());
						SharedPrefUtil.sethotcityfive(CityChangeActivity.this,
								tvHotCity5.getText().toString());

					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CityChangeActivity.this, "暂无热门城市", Toast.LENGTH_LONG)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CityChangeActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CityChangeActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	static class ViewHolder2 {
		TextView tvCityName;
	}

	static class ViewHolder {
		TextView tvCityName;
	}
}
