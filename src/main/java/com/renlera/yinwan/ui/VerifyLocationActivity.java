/*
 * Lets the user pick a building and then a house number in the stored community, and hands the
 * choice back to the caller. On creation the views are wired and a background task fetches the
 * community's buildings into buildlist. Selecting a building rebuilds its display label, clears
 * the chosen house and starts a second task that fills houselist for that building. Both spinners
 * read these lists through their adapters, and the selection listeners keep strbuileinfo,
 * strhousenum and changehouseid in step with the current choice. Verify needs both a building and
 * a house, then publishes the house id and combined name through Constants fields and finishes
 * with RESULT_OK.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.BuildingBean;
import com.renlera.yinwan.bean.CompanyBean;
import com.renlera.yinwan.bean.HouseBean;
import com.renlera.yinwan.helper.AddressHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门牌号验证
 */
public class VerifyLocationActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btnmoreright, btnVerify;
	private LinearLayout llmoreback, llbuilding, llTip;
	private TextView tvmoreleft, tvLocationId;
	private Spinner spVerifyBuild, spHouseNum;
	TextView tvTipInfo, tvBack;

	CompanyBean companyBean;

	private MyListAdapter mylistAdapter;
	private MyListHouseAdapter mylisthouseAdapter;
	/**
	 * Id of the chosen house; emptied on every building change so a house from a previous building
	 * cannot be submitted.
	 */
	private String changehouseid = "";
	/**
	 * Buildings of the community, filled by LoadBuildingList and read by position in both
	 * MyListAdapter and the building spinner listener.
	 */
	private List<BuildingBean> buildlist = new ArrayList<BuildingBean>();
	/**
	 * Display label of the selected building, made of its ancestors' names plus its own; blank
	 * means no building is chosen, which blocks verification.
	 */
	private String strbuileinfo = "";

	/**
	 * Houses of the selected building, replaced by each LoadHouseList result.
	 */
	private List<HouseBean> houselist = new ArrayList<HouseBean>();
	/**
	 * Name of the chosen house; blank blocks verification.
	 */
	private String strhousenum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_location_layout);
		findView();
		// findView must run first, since this task's result updates the adapter, progress bar and
		// tip views that findView sets up.
		new LoadBuildingList().execute();
	}

	/**
	 * 
	 * @Description 重写 findViewById
	 * @see com.renlera.yinwan.base.UIBaseActivity#findView()
	 */
	@Override
	public void findView() {
		super.findView();
		// header
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("说明");
		btnmoreright.setOnClickListener(this);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("验证门牌号");
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(this);

		// 社区:名称
		tvLocationId = (TextView) findViewById(R.id.tvLocationId);
		tvLocationId.setText(SharedPrefUtil.getLocationName(this));
		// 楼号
		llbuilding = (LinearLayout) findViewById(R.id.llbuilding);
		llbuilding.setOnClickListener(this);

		mylistAdapter = new MyListAdapter(this);
		spVerifyBuild = (Spinner) findViewById(R.id.spVerifyBuild);
		spVerifyBuild.setAdapter(mylistAdapter);
		spVerifyBuild
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The size guard keeps the listener from indexing into an empty list.
						if (buildlist.size() > 0) {
							// Label rules mirror MyListAdapter.getView: one, two or three names
							// joined outermost first, depending on how many parent levels the
							// building has, e.g. grandparent "A", parent "B" and building "C" give
							// "ABC".
							if (StringUtil.isBlank(""
									+ buildlist.get(position).getParent())) {
								strbuileinfo = buildlist.get(position)
												.getName();
								strhousenum = "";
								changehouseid = "";
								mylistAdapter.notifyDataSetChanged();
							} else {
								if (StringUtil.isBlank(""
										+ buildlist.get(position).getParent()
												.getParent())) {
									strbuileinfo = buildlist.get(position)
											.getParent().getName()
											+ buildlist.get(position).getName();
									strhousenum = "";
									changehouseid = "";
									mylistAdapter.notifyDataSetChanged();
								} else {
									strbuileinfo = buildlist.get(position)
											.getParent().getParent().getName()
											+ buildlist.get(position)
													.getParent().getName()
											+ buildlist.get(position).getName();
									mylistAdapter.notifyDataSetChanged();
									strhousenum = "";
									changehouseid = "";
								}
							}
							// Every building selection starts a new house query keyed by that
							// building's id; its result overwrites houselist and preselects the
							// first house.
							new LoadHouseList(buildlist.get(position).getId())
									.execute();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		mylisthouseAdapter = new MyListHouseAdapter(this);
		spHouseNum = (Spinner) findViewById(R.id.spHouseNum);
		spHouseNum.setAdapter(mylisthouseAdapter);
		spHouseNum
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (houselist.size() > 0) {
							// Name and id are taken from the same entry, so the submitted id
							// matches the name in the combined label.
							strhousenum = houselist.get(position).getName();
							changehouseid = houselist.get(position).getId();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		llTip = (LinearLayout) findViewById(R.id.llTip);
		tvTipInfo = (TextView) findViewById(R.id.tvTipInfo);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		String telNo = SharedPrefUtil.getLocationPhone(this);
		String textString = "该小区暂未提供门牌号数据，请致电物业公司添加。电话：" + telNo
				+ "。如果物业公司提供详尽的门牌号数据，您就可以进行物业缴费，包括物业费，停车费。";
		SpannableString spanString = new SpannableString(textString);
		// The span starts at offset 26, the character length of the fixed prefix up to and
		// including the colon, and runs for telNo.length() characters, so only the phone number
		// becomes a tappable tel: link; editing the prefix text means updating that offset.
		URLSpan span = new URLSpan("tel:" + telNo);
		spanString.setSpan(span, 26, 26 + telNo.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTipInfo.setText(spanString);
		tvTipInfo.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * 
	 * @Description 重写OnClick
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			Intent intent = new Intent(this, UrlWebView.class);
			intent.putExtra("url", "http://api.app.example/address/readme");
			intent.putExtra("title", "说明");
			startActivity(intent);
			break;
		case R.id.btnVerify:// 验证
			if (StringUtil.isBlank(strbuileinfo)) {
				Toast.makeText(VerifyLocationActivity.this, "请选择楼号",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strhousenum)) {
				Toast.makeText(VerifyLocationActivity.this, "请选择门牌号",
						Toast.LENGTH_SHORT).show();
			} else {
				// The result travels through static fields on Constants, not the result intent;
				// setResult carries only RESULT_OK with no data.
				Constants.HOUSEID = changehouseid;
				// The combined name is the building label followed by the house name, e.g. "ABC" +
				// "101" gives "ABC101".
				Constants.HOUSECHANGENAME = strbuileinfo + strhousenum;
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.llbuilding:
			// Tapping the building row while no buildings are loaded reveals the tip explaining
			// that house-number data is missing.
			if (buildlist.size() <= 0) {
				llTip.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tvBack:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the buildings for the community id stored in shared preferences; onPreExecute does
	 * nothing, so no loading dialog is shown for this load.
	 */
	class LoadBuildingList extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {
				// A SystemException here is only printed and null is returned, which onPostExecute
				// reports as a load failure.
				json = new AddressHelper().buildinglist(
						SharedPrefUtil
								.getLocationId(VerifyLocationActivity.this), 0);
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
					// Only SUCCESS and FAIL are handled; any other status leaves the lists, tip
					// and progress bar as they were.
					if (result.getInt("status") == Constants.SUCCESS) {
						// constractList can throw SystemException, which is reported with the same
						// failure toast as a JSON error.
						List<BuildingBean> temp = BuildingBean
								.constractList(result.getJSONArray("buildings"));
						buildlist.clear();
						buildlist.addAll(temp);
						VerifyLocationActivity.this.mylistAdapter
								.notifyDataSetChanged();
						llTip.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						// FAIL hides the progress bar, shows the missing-data tip and empties the
						// building list.
						progressbar.setVisibility(View.GONE);
						llTip.setVisibility(View.VISIBLE);
						buildlist.clear();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(VerifyLocationActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the houses of one building; the building id comes through the constructor rather
	 * than the execute arguments.
	 */
	class LoadHouseList extends
			AsyncTask<String, Void, JSONObject> {
		private String buildingId;

		protected LoadHouseList(String buildingId) {
			this.buildingId = buildingId;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created once and reused by later house queries through the
			// activity's pd field.
			if (VerifyLocationActivity.this.pd == null) {
				VerifyLocationActivity.this.pd = ProgressDialog
						.createLoadingDialog(VerifyLocationActivity.this,
								"正在获取门牌号信息...");
			}
			VerifyLocationActivity.this.pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {
				json = new AddressHelper().houselist(buildingId);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissed before the result is examined, so the dialog closes on success, failure
			// and null alike.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<HouseBean> temp = HouseBean.constractList(result
								.getJSONArray("houses"));
						houselist.clear();
						houselist.addAll(temp);
						// The first house is preselected and the spinner is moved to position
						// 0 to match, so verifying works without touching the house spinner.
						strhousenum = houselist.get(0).getName();
						changehouseid = houselist.get(0).getId();
						VerifyLocationActivity.this.mylisthouseAdapter
								.notifyDataSetChanged();
						spHouseNum.setSelection(0);
					} else if (result.getInt("status") == Constants.FAIL) {
						houselist.clear();
						// On FAIL a fresh adapter is set on the house spinner so the emptied list
						// is redrawn and no house from the previous building stays displayed.
						VerifyLocationActivity.this.mylisthouseAdapter = new MyListHouseAdapter(
								VerifyLocationActivity.this);
						spHouseNum
								.setAdapter(VerifyLocationActivity.this.mylisthouseAdapter);
						VerifyLocationActivity.this.mylisthouseAdapter
								.notifyDataSetChanged();
						ToastUtil.showShort(VerifyLocationActivity.this,
								"此楼栋暂无门牌号信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(VerifyLocationActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Adapter for the building spinner that reads buildlist directly, so callers change the list
	 * and then call notifyDataSetChanged; getItem returns the position itself, not a bean.
	 */
	private class MyListAdapter extends BaseAdapter {
		BuildingBean buildingBean;
		private Context mContext;

		public MyListAdapter(Context con) {
			this.mContext = con;
		}

		@Override
		public int getCount() {
			return buildlist.size();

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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// Rows are recycled through the ViewHolder stored as the view tag; only the text is
			// rebound for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.verifylocation_building_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvBuildingName = (TextView) convertView
						.findViewById(R.id.tvBuildingName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView
						.getTag();
			}
			buildingBean = buildlist.get(position);
			// The text is built by the same ancestor-name rules the building spinner listener uses
			// for strbuileinfo, so the row shown matches the label submitted.
			if (StringUtil.isBlank(""+buildingBean.getParent())) {
				viewHolder.tvBuildingName.setText(buildingBean.getName());
			} else {
				if (StringUtil.isBlank(""+buildingBean.getParent().getParent())) {
					viewHolder.tvBuildingName.setText(buildingBean.getParent()
							.getName() + buildingBean.getName());
				} else {
					viewHolder.tvBuildingName.setText(buildingBean.getParent()
							.getParent().getName()
							+ buildingBean.getParent().getName()
							+ buildingBean.getName());
				}
			}
			return convertView;
		}

	}

	/**
	 * Adapter for the house spinner over houselist; it reuses the building row layout and shows
	 * only each house's name.
	 */
	private class MyListHouseAdapter extends BaseAdapter {
		HouseBean houseBean;
		private Context mContext;

		public MyListHouseAdapter(Context con) {
			this.mContext = con;
		}

		@Override
		public int getCount() {
			return houselist.size();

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
		public View getView(int position, View convertView, ViewGroup arg2) {
			HouseViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.verifylocation_building_item, null);
				viewHolder = new HouseViewHolder();
				viewHolder.tvBuildingName = (TextView) convertView
						.findViewById(R.id.tvBuildingName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HouseViewHolder) convertView
						.getTag();
			}
			houseBean = houselist.get(position);
			viewHolder.tvBuildingName.setText(houseBean.getName());
			return convertView;
		}

	}

	/**
	 * Holders cache the row's TextView so a recycled row skips findViewById.
	 */
	static class ViewHolder { // 自定义控件集合
		TextView tvBuildingName;
	}

	static class HouseViewHolder { // 自定义控件集合
		TextView tvBuildingName;
	}
}
