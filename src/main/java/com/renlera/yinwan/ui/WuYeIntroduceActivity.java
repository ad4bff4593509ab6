/*
 * Shows the property company whose id is saved in preferences, together with its locations, and
 * lets the user switch to one of those locations. onCreate starts two background loads at once.
 * LoadCompanyViewTask fetches the company by the stored id and hands it to fillData.
 * LoadLocationListTask fetches locations with a page size of 100 into locationList, refreshes
 * MyListAdapter and resizes the grid. Tapping a location goes through SelectLocation on the first
 * change or ChangeLocation afterwards, both ending in saveSharedPref; the handler then writes
 * name, id, company and image again and starts MainActivity.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CompanyBean;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DataCleanManager;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuYeIntroduceActivity extends UIBaseActivity implements
		View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;

	private ImageView ivCompanyImg;
	private TextView tvCompanyName;
	private TextView tvCompanyDescription;
	private LinearLayout llisContentShow;
	private LinearLayout llCompanyContent;
	private TextView tvCompanyContent;
	private LinearLayout llisGoodShow;
	private LinearLayout llCompanyGood;
	private TextView tvCompanyGood;
	private TextView tvCompanyManager;
	private TextView tvManagerPhone;

	private CompanyBean companyBean;

	/**
	 * false means the panel is treated as shown, so the first tap on a header hides its panel;
	 * each tap flips the flag and the visibility together.
	 */
	boolean isCompanyContentHidden = false;
	boolean isCompanyGoodHidden = false;

	private GridView gvLocation;
	/**
	 * LoadLocationListTask replaces this list as a whole rather than adding to it; the adapter
	 * reads the field on every call, so it sees the new list after notifyDataSetChanged.
	 */
	private List<LocationBean> locationList = new ArrayList<LocationBean>();
	private MyListAdapter mylistAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wuye_introduce_layout);
		findView();

		// The two tasks are independent and may finish in either order; only the location task
		// hides the progress bar.
		new LoadCompanyViewTask(SharedPrefUtil.getCompanyId(this))
				.execute();
		new LoadLocationListTask(100).execute();
	}

	@Override
	public void findView() {
		super.findView();

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		// The title comes from the stored company name at once, before any network result.
		tvmoreleft.setText(SharedPrefUtil.getCompanyName(this));

		ivCompanyImg = (ImageView) findViewById(R.id.ivCompanyImg);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvCompanyDescription = (TextView) findViewById(R.id.tvCompanyDescription);
		llisContentShow = (LinearLayout) findViewById(R.id.llisContentShow);
		llisContentShow.setOnClickListener(this);
		llCompanyContent = (LinearLayout) findViewById(R.id.llCompanyContent);
		tvCompanyContent = (TextView) findViewById(R.id.tvCompanyContent);
		llisGoodShow = (LinearLayout) findViewById(R.id.llisGoodShow);
		llisGoodShow.setOnClickListener(this);
		llCompanyGood = (LinearLayout) findViewById(R.id.llCompanyGood);
		tvCompanyGood = (TextView) findViewById(R.id.tvCompanyGood);
		tvCompanyManager = (TextView) findViewById(R.id.tvCompanyManager);
		tvManagerPhone = (TextView) findViewById(R.id.tvManagerPhone);

		tvManagerPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dials whatever text fillData wrote into the view, trimmed; before the company
				// loads, the view still holds its layout text.
				Intent Callintent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:"
								+ tvManagerPhone.getText().toString().trim()));
				Callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Callintent);
			}
		});

		gvLocation = (GridView) findViewById(R.id.gvLocation);
		mylistAdapter = new MyListAdapter(WuYeIntroduceActivity.this);
		gvLocation.setAdapter(mylistAdapter);
		mHandler = new Handler();

	}

	@Override
	public void fillData() {
		// Loads the company image with "!small.jpg" appended to its URL, then writes the text
		// fields; content and honor go through Html.fromHtml so their markup is rendered rather
		// than shown as text.
		super.fillData();
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(companyBean.getImg() + "!small.jpg", ivCompanyImg);
		tvCompanyName.setText(companyBean.getName());
		tvCompanyDescription.setText(companyBean.getDescription());
		tvCompanyContent.setText(Html.fromHtml(companyBean.getContent()));
		tvCompanyGood.setText(Html.fromHtml(companyBean.getHonor()));
		tvCompanyManager.setText(companyBean.getLinkman());
		tvManagerPhone.setText(companyBean.getPhone() + "");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llisContentShow:
			if (isCompanyContentHidden) {
				llCompanyContent.setVisibility(View.VISIBLE);
				isCompanyContentHidden = false;
			} else {
				llCompanyContent.setVisibility(View.GONE);
				isCompanyContentHidden = true;
			}
			break;
		case R.id.llisGoodShow:
			if (isCompanyGoodHidden) {
				llCompanyGood.setVisibility(View.VISIBLE);
				isCompanyGoodHidden = false;
			} else {
				llCompanyGood.setVisibility(View.GONE);
				isCompanyGoodHidden = true;
			}
			break;
		}

	}

	class LoadCompanyViewTask extends AsyncTask<String, Void, JSONObject> {

		String companyId;

		public LoadCompanyViewTask(String companyId) {
			this.companyId = companyId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				json = new CompanyHelper().view(companyId);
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
					// On FAIL this task does nothing, and none of its branches touches the
					// progress bar.
					if (result.getInt("status") == Constants.SUCCESS) {
						companyBean = JSON
								.parseObject(result.getJSONObject("company")
										.toString(), CompanyBean.class);
						fillData();

					} else if (result.getInt("status") == Constants.FAIL) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * pagesize is sent with the location request; the company id is read from preferences when the
	 * task runs, not when it is built.
	 */
	class LoadLocationListTask extends AsyncTask<String, Void, JSONObject> {

		private int pagesize;

		protected LoadLocationListTask(int pagesize) {
			this.pagesize = pagesize;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				json = new CompanyHelper().locationList(
						SharedPrefUtil.getCompanyId(WuYeIntroduceActivity.this),
						pagesize);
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

						// constractList can throw SystemException as well as JSONException, hence
						// the second catch below.
						locationList = LocationBean
								.constractList(result.getJSONArray("locations"));
						mylistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						// Must run after locationList is replaced and the adapter notified,
						// because it measures views built from the adapter's current data.
						setListViewHeightBasedOnChildren(gvLocation);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Builds one text cell per location; getItem returns the position itself, not the
	 * LocationBean.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		LocationBean locationBean;

		public MyListAdapter(Context c) {
			mContext = c;

		}

		@Override
		public int getCount() {
			return locationList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gv_item_location, null);
				viewHolder = new ViewHolder();
				viewHolder.tvLocationName = (TextView) convertView
						.findViewById(R.id.tvLocationName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// locationBean is one field overwritten by every getView call, so the click listener
			// below reads locationList.get(position) instead of it.
			locationBean = locationList.get(position);
			viewHolder.tvLocationName.setText(locationBean.getName());
			viewHolder.tvLocationName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The first location change takes the lighter SelectLocation path and then
					// sets the flag, so every later tap goes through ChangeLocation, which also
					// resets cached data.
					if (SharedPrefUtil
							.isFistChangeLocation(WuYeIntroduceActivity.this)) {
						SelectLocation(locationList.get(position));
						SharedPrefUtil
								.setFistChangeLocation(WuYeIntroduceActivity.this);
					} else {
						// 如果切换成别的园区了
						ChangeLocation(locationList.get(position));

					}
					// These writes run after the helper has saved the location, so the name, id,
					// company and image stored here are the final values.
					SharedPrefUtil.setLocationName(
							WuYeIntroduceActivity.this,
							(locationList.get(position).getName()));
					SharedPrefUtil.setLocationId(WuYeIntroduceActivity.this,
							(locationList.get(position).getId()));

					SharedPrefUtil.setCompanyName(
							WuYeIntroduceActivity.this,
							locationList.get(position).getCompany().getName());
					SharedPrefUtil.setCompanyId(WuYeIntroduceActivity.this,
							locationList.get(position).getCompany().getId());
					SharedPrefUtil.setLocationImg(
							WuYeIntroduceActivity.this,
							(locationList.get(position).getImg()));

					Intent intenthome = new Intent();
					intenthome.setClass(WuYeIntroduceActivity.this,
							MainActivity.class);
					intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intenthome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intenthome);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tvLocationName;

	}

	/**
	 * 切换园区
	 * 
	 * @param locationBean
	 */
	private void ChangeLocation(LocationBean locationBean) {
		// Resets the stored address-book version to "0" and, when a token is stored, clears the
		// server-side cart in the background.
		SharedPrefUtil.setAddressBookVersion(WuYeIntroduceActivity.this, "0");

		if (!StringUtil.isBlank(SharedPrefUtil
				.getToken(WuYeIntroduceActivity.this))) {
			new ClearCartTask().execute();
		}
		// Empties the "list" entry and drops the t_categories table from yinwan.db before the new
		// location is saved.
		CustomSharedPref.setData(WuYeIntroduceActivity.this, "list",
				new ArrayList<>());
		SharedPrefUtil.sethomecity(this,
				SharedPrefUtil.getCityName(WuYeIntroduceActivity.this));

		DataCleanManager.deleteTableByDBName(WuYeIntroduceActivity.this,
				"yinwan.db", "t_categories");
		// Read before saveSharedPref writes the new city, so endCityName and the home city set
		// above hold the previously saved city; saveSharedPref then sets the home city again to
		// the new one.
		Constants.endCityName = SharedPrefUtil
				.getCityName(WuYeIntroduceActivity.this);
		saveSharedPref(locationBean);
		// Opens MainActivity here only when the first-login flag is set; the tap handler starts
		// MainActivity again afterwards in every case.
		if (SharedPrefUtil.isFistLogin(WuYeIntroduceActivity.this)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 选择园区
	 * 
	 * @param locationBean
	 */
	private void SelectLocation(LocationBean locationBean) {

		// Does the same as ChangeLocation without the resets: endCityName gets the previously
		// saved city before saveSharedPref overwrites it.
		Constants.endCityName = SharedPrefUtil
				.getCityName(WuYeIntroduceActivity.this);
		saveSharedPref(locationBean);
		if (SharedPrefUtil.isFistLogin(WuYeIntroduceActivity.this)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Posts to "cart/clear" with the access token when one is stored; the response is not used.
	 */
	class ClearCartTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (!StringUtil.isBlank(SharedPrefUtil
						.getToken(WuYeIntroduceActivity.this))) {
					parameters.add(new PostParameter("accessToken",
							SharedPrefUtil
									.getToken(WuYeIntroduceActivity.this)));
				}
				json = new BusinessHelper().call("cart/clear", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 保存信息
	 * 
	 * @param locationBean
	 */
	private void saveSharedPref(LocationBean locationBean) {
		// The bean's province, city and company are each dereferenced, so all must be non-null.
		// The location id is stored first as the raw value and again as a string. The home city is
		// copied from the city name written just before it, so the two match afterwards.
		SharedPrefUtil.setprovinceId(this, locationBean.getProvince().getId());
		SharedPrefUtil.setcityId(this, locationBean.getCity().getId());
		SharedPrefUtil.setLocationId(this, locationBean.getId());

		SharedPrefUtil.setLocationName(this, (locationBean.getName()) + "");
		SharedPrefUtil.setLocationImg(this, (locationBean.getImg()) + "");
		SharedPrefUtil.setLocationId(this, (locationBean.getId()) + "");
		SharedPrefUtil.setLocationType(this,
				(locationBean.getHouseNumber()) + "");
		SharedPrefUtil.setLocationPhone(this, locationBean.getPhone());
		SharedPrefUtil.setCompanyName(this, locationBean.getCompany().getName());
		SharedPrefUtil.setCompanyId(this, locationBean.getCompany().getId());
		SharedPrefUtil.setCityName(this, locationBean.getCity().getName());
		SharedPrefUtil.sethomecity(this,
				SharedPrefUtil.getCityName(WuYeIntroduceActivity.this));
	}

	/**
	 * 检查是否登录
	 *
	 * @param context
	 * @return
	 */
	public static boolean checkLogin(Context context) {
		// Being logged in here means only that a UserBean is stored; the token is not checked.
		UserBean userBean = SharedPrefUtil.getUserBean(context);
		if (userBean != null) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the grid's height from its content: each cell is built and measured with unspecified
	 * size, the heights are summed, and the sum is halved before 20-pixel spacing is added.
	 */
	public void setListViewHeightBasedOnChildren(GridView gridview) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gvLocation.getAdapter();
		int totalHeight = 0;

		if (listAdapter != null) {

			// Each item is inflated fresh with a null convertView, so the cost grows with the
			// number of locations.
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, gridview);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gridview.getLayoutParams();
			// Integer arithmetic throughout. With 40-pixel cells, 4 items give 160/2 + 20*3/2 = 80
			// + 30 = 110, and 3 items give 120/2 + 20*6/2 = 60 + 60 = 120.
			if (listAdapter.getCount() % 2 == 0) {
				params.height = totalHeight / 2 + 20
						* (listAdapter.getCount() - 1) / 2;
			} else {
				params.height = totalHeight / 2 + 20
						* (listAdapter.getCount() + 3) / 2;
			}
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			// 10-pixel margins are set on all sides first; the cast requires the grid's layout
			// params to be MarginLayoutParams.
			gridview.setLayoutParams(params);
		}
	}

}
