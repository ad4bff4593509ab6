/*
 * Shows the property-management company whose id is stored in shared preferences, along with a
 * grid of that company's locations, and lets the user pick one. onCreate binds the views and then
 * starts two independent background requests. The company/view response is parsed into companyBean
 * and pushed to the views by fillData. The location/search response replaces locationList,
 * refreshes the grid adapter and resizes the grid. Tapping a location stores its province, city,
 * company and location fields, either through SelectLocation on the first change or through
 * ChangeLocation afterwards, and then brings up MainActivity. Two header rows toggle the content
 * and honor sections.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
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
import com.renlera.yinwan.bean.CompanyBean;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DataCleanManager;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuYeIntroduceActivity extends UIBaseActivity implements
		OnClickListener {
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private ImageView ivCompanyImg;
	private TextView tvCompanyName;
	private TextView tvCompanyDescription;
	private TextView tvCompanyContent;
	private TextView tvCompanyGood;
	private TextView tvCompanyManager;
	private TextView tvManagerPhone;
	private LinearLayout llisContentShow;
	private LinearLayout llisGoodShow;
	private LinearLayout llCompanyContent;
	private LinearLayout llCompanyGood;
	/**
	 * Each flag records whether its section is currently hidden; both start false, so the first
	 * tap on a header hides its section and the next tap shows it again.
	 */
	boolean isCompanyContentHidden = false;
	boolean isCompanyGoodHidden = false;
	/**
	 * Stays null until company/view succeeds; fillData dereferences it, so fillData may only run
	 * after the assignment in LoadCompanyViewTask.
	 */
	private CompanyBean companyBean;
	private MyListAdapter mylistAdapter;
	private GridView gvLocation;
	/**
	 * Replaced as a whole by LoadLocationListTask rather than filled in place; the adapter reads
	 * this field on every call, so the new list is seen once notifyDataSetChanged runs.
	 */
	private List<LocationBean> locationList = new ArrayList<LocationBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_introduce_layout);
		findView();
		// The two tasks are not chained and may finish in either order; each one touches only its
		// own views.
		new LoadCompanyViewTask(SharedPrefUtil.getCompanyId(this)).execute();
		new LoadLocationListTask().execute();
	}

	public void findView() {
		super.findView();
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);

		// The title comes from the stored company name, not from the loaded companyBean.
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

		tvManagerPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number prefilled and places no call; the
				// number is whatever text fillData last put in the view.
				Intent Callintent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:"
								+ tvManagerPhone.getText().toString().trim()));
				Callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Callintent);

			}
		});

		gvLocation = (GridView) findViewById(R.id.gvLocation);
		mylistAdapter = new MyListAdapter(this);
		gvLocation.setAdapter(mylistAdapter);
	}

	@Override
	public void fillData() {
		// The image URL gets the "!small.jpg" suffix appended before it is handed to the
		// application's image loader.
		super.fillData();

		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(companyBean.getImg() + "!small.jpg", ivCompanyImg);

		tvCompanyName.setText(companyBean.getName());
		tvCompanyDescription.setText(companyBean.getDescription());
		// Content and honor arrive as HTML and are rendered as styled text; the phone is
		// concatenated with "" so a null phone shows as "null".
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
		default:
			break;
		}
	}

	/**
	 * Used for every location pick after the first; besides saving the new location, it discards
	 * state tied to the old one: the server-side cart (only when a token is stored), the "list"
	 * preference entry and the t_categories table in yinwan.db.
	 */
	private void ChangeLocation(LocationBean locationBean) {
		SharedPrefUtil.setAddressBookVersion(this, "0");
		if (!StringUtil.isBlank(SharedPrefUtil.getToken(this))) {
			new ClearCartTask().execute();
		}

		CustomSharedPref.setData(this, "list", new ArrayList<>());

		// Runs before saveSharedPref, so homecity and endCityName first take the previously stored
		// city; saveSharedPref then overwrites homecity with the new city.
		SharedPrefUtil.sethomecity(this, SharedPrefUtil.getCityName(this));
		DataCleanManager.deleteTableByDBName(this, "yinwan.db",
				"t_categories");
		Constants.endCityName = SharedPrefUtil.getCityName(this);
		saveSharedPref(locationBean);
		// MainActivity is started here only when isFistLogin is true; the grid click starts it
		// again afterwards with clear-top.
		if (SharedPrefUtil.isFistLogin(this)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Same as ChangeLocation minus the cart, "list" and category cleanup, so it is used for the
	 * first change only.
	 */
	private void SelectLocation(LocationBean locationBean) {
		Constants.endCityName = SharedPrefUtil.getCityName(this);
		saveSharedPref(locationBean);
		if (SharedPrefUtil.isFistLogin(this)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Requires getProvince, getCity and getCompany to be non-null, otherwise the chained getters
	 * throw a NullPointerException.
	 */
	private void saveSharedPref(LocationBean locationBean) {
		SharedPrefUtil.setprovinceId(this, locationBean.getProvince().getId());

		SharedPrefUtil.setcityId(this, locationBean.getCity().getId());

		SharedPrefUtil.setLocationId(this, locationBean.getId());

		SharedPrefUtil.setLocationName(this, locationBean.getName() + "");

		SharedPrefUtil.setLocationImg(this, locationBean.getImg() + "");

		// Writes the location id a second time in string form, so the value written here is the
		// one left stored.
		SharedPrefUtil.setLocationId(this, locationBean.getId() + "");
		SharedPrefUtil.setLocationType(this, locationBean.getHouseNumber() + "");

		SharedPrefUtil.setLocationPhone(this, locationBean.getPhone());
		SharedPrefUtil.setCompanyName(this, locationBean.getCompany().getName());
		SharedPrefUtil.setCompanyId(this, locationBean.getCompany().getId());
		SharedPrefUtil.setCityName(this, locationBean.getCity().getName());

		// Reads back the city name written just above, so it must stay after setCityName.
		SharedPrefUtil.sethomecity(this, SharedPrefUtil.getCityName(this));
	}

	/**
	 * Returns false only when getUserBean yields null; any stored user counts as logged in.
	 */
	public static boolean checkLogin(Context context) {
		UserBean user = SharedPrefUtil.getUserBean(context);
		boolean result = true;
		if (user == null) {
			result = false;
		}
		return result;
	}

	class LoadLocationListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("query.companyId",
						SharedPrefUtil.getCompanyId(WuYeIntroduceActivity.this)));
				// A single request with page size 100; no further pages are requested.
				list.add(new PostParameter("query.pagesize", 100));

				// A SystemException is only printed, leaving result null, which onPostExecute
				// reports as a load failure.
				result = new BusinessHelper().call("location/search", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A status other than 0 or 1 leaves the grid unchanged and the progress bar as it was.
			// A null result hides the progress bar and shows a failure toast.
			if (result != null) {
				try {
					// The list is swapped before notifyDataSetChanged so getCount sees the new
					// size. The resize runs last because it measures every item through the
					// adapter.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						locationList = LocationBean
								.constractList(result
										.getJSONArray("locations"));
						mylistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						setListViewHeightBasedOnChildren(gvLocation);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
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
				Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The company id is fixed at construction; the params passed to execute are ignored.
	 */
	class LoadCompanyViewTask extends AsyncTask<String, Void, JSONObject> {

		String companyId;

		public LoadCompanyViewTask(String companyId) {
			this.companyId = companyId;
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("id", companyId));

				result = new BusinessHelper().call("company/view", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					// A FAIL status, or any other status, leaves the views at their layout
					// defaults and shows nothing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						companyBean = JSON.parseObject(
								result.getJSONObject("company").toString(),
								CompanyBean.class);
						fillData();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(WuYeIntroduceActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Its response is ignored, so a failed clear is silent and does not block the location change.
	 */
	class ClearCartTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				// The token is checked again here; when it is blank, the request is sent with an
				// empty parameter list.
				if (!StringUtil.isBlank(SharedPrefUtil.getToken(WuYeIntroduceActivity.this))) {
					list.add(new PostParameter("accessToken", SharedPrefUtil
							.getToken(WuYeIntroduceActivity.this)));
				}

				result = new BusinessHelper().call("cart/clear", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		}

	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		LocationBean locationBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return locationList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the LocationBean; callers must index locationList
			// to get the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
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
			// This field is overwritten on every bind, so the click listener below reads
			// locationList.get(position) to act on its own row.
			locationBean = locationList.get(position);
			viewHolder.tvLocationName.setText(locationBean.getName());

			viewHolder.tvLocationName
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The first-change flag picks the branch and is set right after
							// SelectLocation, so every later tap goes through ChangeLocation.
							if (SharedPrefUtil
									.isFistChangeLocation(WuYeIntroduceActivity.this)) {
								SelectLocation(locationList.get(position));

								SharedPrefUtil
										.setFistChangeLocation(WuYeIntroduceActivity.this);
							} else {
								ChangeLocation(locationList.get(position));
							}

							// After either branch, the location name, id, company name, company id
							// and image are written again directly from the tapped item.
							SharedPrefUtil
									.setLocationName(WuYeIntroduceActivity.this,
											locationList.get(position)
													.getName());

							SharedPrefUtil.setLocationId(
									WuYeIntroduceActivity.this,
									locationList.get(position).getId());

							SharedPrefUtil.setCompanyName(
									WuYeIntroduceActivity.this,
									locationList.get(position).getCompany()
											.getName());

							SharedPrefUtil.setCompanyId(
									WuYeIntroduceActivity.this,
									locationList.get(position).getCompany()
											.getId());

							SharedPrefUtil.setLocationImg(
									WuYeIntroduceActivity.this,
									locationList.get(position).getImg());

							Intent intenthome = new Intent();
							intenthome.setClass(WuYeIntroduceActivity.this,
									MainActivity.class);

							intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// setFlags replaces every flag set before it, so the intent carries
							// only FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an
							// existing MainActivity in the task.
							intenthome
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intenthome);
						}
					});
			return convertView;
		}
	}

	/**
	 * dynamically set the height of gridview
	 * 
	 * @param gridview
	 *            the grid to resize
	 */
	public void setListViewHeightBasedOnChildren(GridView gridview) {

		// get listadapter of myListView ,here gv is gridview
		ListAdapter listAdapter = gvLocation.getAdapter();
		// Without an adapter, the grid keeps its current height.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {

			// Each item is inflated fresh (null convertView) and measured with unspecified
			// constraints, giving its natural height.
			View listItem = listAdapter.getView(i, null, gridview);
			// set spec manually
			listItem.measure(0, 0);

			// get subView height
			totalHeight += listItem.getMeasuredHeight();
		}

		// get listView params

		ViewGroup.LayoutParams params = gridview.getLayoutParams();

		// two columns: half of the summed item heights plus row spacing,
		// with extra spacing when the item count is odd
		if (listAdapter.getCount() % 2 == 0) {
			// Example with 60 px items: 4 items sum to 240, so the height is 240/2 + 3*20/2 = 150.
			// For 3 items (odd) the sum is 180, so the height is 90 + 6*20/2 = 150.
			params.height = totalHeight / 2 + (listAdapter.getCount() - 1) * 20
					/ 2;
		} else {
			params.height = totalHeight / 2 + (listAdapter.getCount() + 3) * 20
					/ 2;
		}

		// The cast requires the grid's layout params to be MarginLayoutParams; all four margins
		// become 10 px.
		MarginLayoutParams mp = (MarginLayoutParams) params;
		mp.setMargins(10, 10, 10, 10);
		gridview.setLayoutParams(params);
	}

	/**
	 * Attached to each row view through setTag, so recycled views skip findViewById.
	 */
	static class ViewHolder {
		TextView tvLocationName;
	}
}
