/*
 * Lets the user pick a building and then a house number within the current location, and hands
 * that choice back to the calling screen. onCreate builds the views and starts LoadBuildingList.
 * Choosing a building in the first spinner composes its label, clears the house choice and starts
 * LoadHouseList for that building's id, which refills the second spinner and presets its first
 * entry. Both tasks and both adapters read and write the activity's shared fields buildlist,
 * houselist, strbuileinfo, strhousenum and changehouseid. Verify requires a building label and a
 * house name, writes them into Constants and finishes with RESULT_OK.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.renlera.yinwan.bean.BuildingBean;
import com.renlera.yinwan.bean.CompanyBean;
import com.renlera.yinwan.bean.HouseBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLocationActivity extends UIBaseActivity implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button btnVerify;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private TextView tvLocationId;
	private LinearLayout llbuilding;
	private MyListAdapter mylistAdapter;
	private MyListHouseAdapter mylisthouseAdapter;
	private Spinner spVerifyBuild,spHouseNum;
	/**
	 * Id of the chosen house. It is reset to empty on every building change and set either by the
	 * house spinner or by LoadHouseList when it presets the first house.
	 */
	private String changehouseid="";

	/**
	 * Backing data of the building spinner. It is filled only by LoadBuildingList and read by
	 * position in MyListAdapter and in the building listener.
	 */
	private List<BuildingBean> buildlist = new ArrayList<BuildingBean>();
	/**
	 * An empty value means no building has been chosen yet, and verify then stops with a toast.
	 */
	private String strbuileinfo = "";// 楼号信息
	private List<HouseBean> houselist = new ArrayList<HouseBean>();
	/**
	 * Name of the chosen house; an empty value makes verify stop with the house toast.
	 */
	private String strhousenum="";
	private LinearLayout llTip;
	TextView tvTipInfo,tvBack;
	CompanyBean companyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_location_layout);
		findView();
		// Buildings are loaded once per creation; house lists are loaded later, one request per
		// building selection.
		new LoadBuildingList().execute();
	}

	@Override
	public void findView() {
		super.findView();
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("说明");
		btnmoreright.setOnClickListener(this);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("验证门牌号");

		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(this);

		tvLocationId = (TextView) findViewById(R.id.tvLocationId);
		// The name comes from shared preferences, the same store that supplies the location id
		// sent by LoadBuildingList.
		tvLocationId.setText(SharedPrefUtil.getLocationName(VerifyLocationActivity.this));

		llbuilding = (LinearLayout) findViewById(R.id.llbuilding);
		llbuilding.setOnClickListener(this);


		mylistAdapter = new MyListAdapter(this);
		spVerifyBuild = (Spinner) findViewById(R.id.spVerifyBuild);
		spVerifyBuild.setAdapter(mylistAdapter);
		spVerifyBuild.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//楼号选择
				if (buildlist.size() > 0) {
					if(!StringUtil.isBlank(""+buildlist.get(position).getParent())){
						if(!StringUtil.isBlank(""+buildlist.get(position).getParent().getParent())){
							// Ancestor names are joined with no separator, the same composition
							// MyListAdapter.getView uses for the row text, so the stored label
							// matches what the spinner shows.
							strbuileinfo = buildlist.get(position).getParent().getParent().getName()+buildlist.get(position).getParent().getName()
									+ buildlist.get(position).getName();

							mylistAdapter.notifyDataSetChanged();

							// Clearing the house name and id on every building change means that
							// if the house load that follows fails, verify stops at the house
							// check rather than submitting a house from the previous building.
							strhousenum="";
							changehouseid="";
						}else{
							strbuileinfo =  buildlist.get(position).getParent().getName()
									+  buildlist.get(position).getName();

							strhousenum="";
							changehouseid="";

							mylistAdapter.notifyDataSetChanged();
						}

					}else{
						strbuileinfo = buildlist.get(position).getName();

						strhousenum="";
						changehouseid="";

						mylistAdapter.notifyDataSetChanged();
					}

					// The house request uses the selected building's id. Its result replaces
					// houselist and presets the first house.
					new LoadHouseList(buildlist.get(position).getId()).execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}


		});

		//联动门牌号
		mylisthouseAdapter = new MyListHouseAdapter(this);
		spHouseNum = (Spinner) findViewById(R.id.spHouseNum);
		spHouseNum.setAdapter(mylisthouseAdapter);
		spHouseNum.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int spinnerindex,
					long id) {
				// Both the display name and the id that verify will publish are taken from the
				// same houselist entry.
				if (houselist.size() > 0) {
					strhousenum = houselist.get(spinnerindex).getName(); 
					changehouseid = houselist.get(spinnerindex).getId();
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
		// The phone number is embedded in the tip text and turned into a tel: link below.
		String telNo = SharedPrefUtil.getLocationPhone(this);
		String textString = "该小区暂未提供门牌号数据，请致电物业公司添加。电话："+telNo+"。如果物业公司提供详尽的门牌号数据，您就可以进行物业缴费，包括物业费，停车费。";
		SpannableString spanString = new SpannableString(textString);
		// 电话号码紧跟在前 26 个字符之后，做成可拨打的链接
		spanString.setSpan(new URLSpan("tel:"+telNo), 26, 26+telNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Together with LinkMovementMethod, a tap on the span opens whatever handles tel: URIs.
		// For example, an 11-digit number gives a span over characters 26 to 37.
		tvTipInfo.setText(spanString);
		tvTipInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	

	@Override
	public void onClick(View v) {
		// Dispatches clicks for the back area, the help button, verify, the building row and the
		// tip's back text.
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.btnmoreright:// 帮助界面
			Intent intent = new Intent(VerifyLocationActivity.this, UrlWebView.class);
			// Help opens UrlWebView with a fixed url and title passed as extras.
			intent.putExtra("url", "http://api.app.example/address/readme");
			intent.putExtra("title", "说明");
			startActivity(intent);
			break;
		case R.id.btnVerify:
			//楼号和门牌号都选择后才能提交
			if (StringUtil.isBlank(strbuileinfo)) {
				Toast.makeText(this, "请选择楼号", Toast.LENGTH_SHORT).show();
				break;
			} else if (StringUtil.isBlank(strhousenum)) {
				Toast.makeText(this, "请选择门牌号", Toast.LENGTH_SHORT).show();
				break;
			} 
			
			
			// The choice is returned through these static fields, not through a result Intent, so
			// the caller reads Constants after RESULT_OK. For example, a label "1号楼2单元" plus house
			// "301" gives "1号楼2单元301".
			Constants.HOUSEID = changehouseid;
			
			Constants.HOUSECHANGENAME = strbuileinfo
					+ strhousenum;
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.llbuilding:
			// A tap on the building row only shows the tip when no buildings are loaded; with
			// buildings loaded it does nothing.
			if (buildlist.size() > 0) {

			} else {
				llTip.setVisibility(View.VISIBLE);
			}
			break;
			// The back text inside the tip closes the screen, like the back area does.
			case R.id.tvBack:
				finish();
				break;
		default:
			break;
		}
	}

	/**
	 * 加载楼号信息
	 */
	class LoadBuildingList extends
			AsyncTask<String, Void, JSONObject> {

		/**
		 * Runs off the main thread. A SystemException is only logged and leaves json null, which
		 * onPostExecute reports as a load failure.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parmans = new ArrayList<PostParameter>();

				parmans.add(new PostParameter("query.locationId",SharedPrefUtil.getLocationId(VerifyLocationActivity.this)));
				parmans.add(new PostParameter("query.childSize",0));
				json = new BusinessHelper().call(
						"building/list", parmans);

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
					// Only SUCCESS and FAIL are handled. Any other status leaves the list, the tip
					// and the progress bar as they were.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<BuildingBean> temp = BuildingBean
								.constractList(result
										.getJSONArray("buildings"));
						// The list is cleared and refilled rather than reassigned. The notify call
						// redraws the spinner, and the tip is hidden because buildings now exist.
						buildlist.clear();
						buildlist.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						llTip.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					}else if (result != null && result.getInt("status") == Constants.FAIL) {
						// On FAIL the tip is shown so the user sees the property phone number.
						progressbar.setVisibility(View.GONE);
						llTip.setVisibility(View.VISIBLE);
						buildlist.clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(VerifyLocationActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 加载门牌号信息
	 */
	class LoadHouseList extends
			AsyncTask<String, Void, JSONObject> {

		/**
		 * Id of the building whose houses are requested, fixed at construction; the params passed
		 * to execute are not read.
		 */
		private String buildingId;

		protected LoadHouseList(String buildingId) {
			this.buildingId = buildingId;
		}

		/**
		 * The inherited pd dialog is created on the first house load and reused after that. It is
		 * shown before each request and dismissed in onPostExecute.
		 */
		protected void onPreExecute() {// 调用开始时执行
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(VerifyLocationActivity.this, "正在获取门牌号信息...");
			}
			pd.show();
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parmans = new ArrayList<PostParameter>();
				parmans.add(new PostParameter("query.buildingId", buildingId));
				json = new BusinessHelper().call(
						"house/list", parmans);

			} catch (SystemException e) {
				e.printStackTrace();

			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch, so it closes on success, on FAIL, on
			// exceptions and on a null result.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<HouseBean> temp = HouseBean
								.constractList(result
										.getJSONArray("houses"));
						houselist.clear();
						houselist.addAll(temp);
						// The first house is taken up front and the spinner is moved to position
						// 0, which fires no onItemSelected when the position is unchanged. This
						// keeps the stored name and id matching what is on screen.
						strhousenum = houselist.get(0).getName();
						changehouseid = houselist.get(0).getId();
						mylisthouseAdapter.notifyDataSetChanged();
						spHouseNum.setSelection(0);
					}else if (result != null && result.getInt("status") == Constants.FAIL) {
						houselist.clear();
						mylisthouseAdapter = new MyListHouseAdapter(VerifyLocationActivity.this);
						spHouseNum.setAdapter(mylisthouseAdapter);
						mylisthouseAdapter.notifyDataSetChanged();
						ToastUtil.showShort(VerifyLocationActivity.this, "此楼栋暂无门牌号信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(VerifyLocationActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(VerifyLocationActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Adapter for the building spinner, reading buildlist directly. getItem returns the position
	 * rather than a bean, so the listeners look beans up in buildlist themselves.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		BuildingBean buildingBean;

		public MyListAdapter(Context context) {
			mContext = context;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// holder is stored as the tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.verifylocation_building_item, null);

				viewHolder = new ViewHolder();
				viewHolder.tvBuildingName = (TextView) convertView
						.findViewById(R.id.tvBuildingName);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// This field is overwritten on every call and only holds the row currently being
			// drawn.
			buildingBean = buildlist.get(position);
			if(!StringUtil.isBlank(""+buildingBean.getParent())){
				if(!StringUtil.isBlank(""+buildingBean.getParent().getParent())){
					viewHolder.tvBuildingName.setText(buildingBean.getParent().getParent().getName()+buildingBean.getParent().getName()+buildingBean.getName());
				}else{
					viewHolder.tvBuildingName.setText(buildingBean.getParent().getName()+buildingBean.getName());
				}
			}else{
				viewHolder.tvBuildingName.setText(buildingBean.getName());
			}

			return convertView;
		}
	}

	/**
	 * Caches the label TextView of a building row so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView tvBuildingName;
	}

	
	//门牌号适配器
	private class MyListHouseAdapter extends BaseAdapter {
		private Context mContext;
		HouseBean houseBean;

		public MyListHouseAdapter(Context context) {
			mContext = context;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			HouseViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.verifylocation_building_item, null);

				viewHolder = new HouseViewHolder();
				viewHolder.tvBuildingName = (TextView) convertView
						.findViewById(R.id.tvBuildingName);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (HouseViewHolder) convertView.getTag();
			}
			houseBean = houselist.get(position);
			viewHolder.tvBuildingName.setText(houseBean.getName());

			return convertView;
		}
	}

	/**
	 * Plays the same role for house rows that ViewHolder plays for building rows.
	 */
	static class HouseViewHolder {
		TextView tvBuildingName;
	}

	/**
	 * Required by AdapterView.OnItemClickListener. The spinners here use item-selected listeners
	 * instead, and this body does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	
}
