/*
 * Shows the property-fee home screen: on creation it asks the server for the user's verified
 * addresses, picks one to display, then asks for unpaid fee details for that address's house. The
 * address lookup fills the text views and the houseId field, and its success path starts
 * LoadPaymentDetailTask, which sets isArrearage and the arrears label; both fields gate the
 * payment click in onClick. Choosing another address goes through AddressListActivity, whose
 * choice comes back through the application cache entry "address" read in onActivityResult, which
 * repeats the same display and fee lookup. The pay and cloud-pay screens receive the house id and
 * the three displayed texts as extras.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ProPertyCloudeActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.CircularImage;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/********************************************************
 * 功能描述：物业缴费首页
********************************************************/
public class PropertyPayCostMain extends UIBaseActivity implements View.OnClickListener {
    /**
     * Request code for the address picker; onActivityResult reacts only to this value.
     */
    public final static int ADDRESSCHANGE = 3023;
	private Context myContext;
	private LinearLayout llChangeAddress, llCloudPayment, llPaymentOrders;
	private TextView tvPropertyUserInfo, tvPropertyLocationName, tvArrearage, tvNoAddress, tvPropertyCompanyName , tvmoreleft ;
	private CircularImage ivPropertyUserPhoto;
	private LinearLayout llHasAddress, llmoreback, llToPayment;
	/**
	 * Empty until an address is shown; the pay and cloud-pay clicks treat a blank value as having
	 * no verified address.
	 */
	private String houseId = "";
	private Button btnmoreright;

	// 是否拖欠物业费
	private Boolean isArrearage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_paycost__main_layout);
		// Set before findView because findView reads the saved photo with it, and both inner tasks
		// use it for preferences and toasts.
		myContext = this;
		findView();

		// Starts the address lookup; the fee lookup is chained from its result, so the arrears
		// label keeps its layout text until both finish.
		new LoadAddressMineTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every return to this screen; it is set to true only just before the address
		// picker is opened.
		Constants.VERIFYINTENT = false;
	}

	@Override
	public void findView() {
		super.findView();
		tvNoAddress = (TextView) findViewById(R.id.tvNoAddress);
		llHasAddress = (LinearLayout) findViewById(R.id.llHasAddress);
		llChangeAddress = (LinearLayout) findViewById(R.id.llChangeAddress);
		llChangeAddress.setOnClickListener(this);
		tvPropertyUserInfo = (TextView) findViewById(R.id.tvPropertyUserInfo);
		tvPropertyLocationName = (TextView) findViewById(R.id.tvPropertyLocationName);
		tvPropertyCompanyName = (TextView) findViewById(R.id.tvPropertyCompanyName);
		// The avatar comes from the photo saved in preferences, not from the address response.
		ivPropertyUserPhoto = (CircularImage)findViewById(R.id.ivPropertyUserPhoto);
		((CommonApplication) getApplication()).getImgLoader().DisplayImage(
				SharedPrefUtil.getPhoto(myContext), ivPropertyUserPhoto);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);

		llToPayment = (LinearLayout) findViewById(R.id.llToPayment);
		llPaymentOrders = (LinearLayout) findViewById(R.id.llPaymentOrders);
		llCloudPayment = (LinearLayout) findViewById(R.id.llCloudPayment);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// The shared title bar's right button has no use here, so it is hidden and only the title
		// text is set.
		btnmoreright.setVisibility(View.GONE);
		tvmoreleft.setText("物业缴费");
		llmoreback.setOnClickListener(this);
		llCloudPayment.setOnClickListener(this);
		llPaymentOrders.setOnClickListener(this);
		llToPayment.setOnClickListener(this);

		tvArrearage = (TextView) findViewById(R.id.tvArrearage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llChangeAddress:
			// Raised right before starting the picker; onResume clears it when this screen comes
			// back.
			Constants.VERIFYINTENT = true;
			startActivityForResult(new Intent(myContext,
					AddressListActivity.class), ADDRESSCHANGE);
			break;
		case R.id.llToPayment:
			// A blank house id means the address lookup found nothing or failed, so no pay screen
			// is opened.
			if (StringUtil.isBlank(houseId)) {
				ToastUtil.showShort(myContext, "暂无已验证地址");
				return;
			}
			
			// Payment opens only after the fee lookup returned SUCCESS; while that task is pending
			// or after FAIL the flag is false and the toast says there are no arrears.
			if(!isArrearage){
				ToastUtil.showShort(myContext, "暂未欠费");
				return;
			}
			
			Intent intent = new Intent();
			intent.setClass(myContext, PropertyPayCostActivity.class);
			// The extra key is spelled "housId", so the receiving screen must read that exact key;
			// the other three extras are copies of the displayed text, not of the address object.
			intent.putExtra("housId", houseId)
					.putExtra("UserInfo",
							tvPropertyUserInfo.getText().toString())
					.putExtra("LocationInfo",
							tvPropertyLocationName.getText().toString())
					.putExtra("CompanyName",
							tvPropertyCompanyName.getText().toString());
			startActivity(intent);
			break;
		case R.id.llPaymentOrders:
			Intent intentOpen = new Intent(myContext, PropertyWebView.class);
			// The payment history is a web page that takes the stored access token as a query
			// parameter; no address check is made for this entry.
			intentOpen.putExtra(
					"url",
					"http://api.payhome.example/paymentRecord/?accessToken="
							+ SharedPrefUtil.getToken(myContext));
			intentOpen.putExtra("title", "缴费记录");
			intentOpen.putExtra("onKey", true);
			startActivity(intentOpen);
			break;
		case R.id.llCloudPayment:
			// Cloud payment needs only a house id; the arrears flag is not checked here.
			if (StringUtil.isBlank(houseId)) {
				ToastUtil.showShort(myContext, "暂无已验证地址");
				return;
			}
			Intent intentCloud = new Intent();
			intentCloud.setClass(myContext, ProPertyCloudeActivity.class);
			intentCloud.putExtra("housId", houseId)
					.putExtra("UserInfo",
							tvPropertyUserInfo.getText().toString())
					.putExtra("LocationInfo",
							tvPropertyLocationName.getText().toString())
					.putExtra("CompanyName",
							tvPropertyCompanyName.getText().toString());
			// With this flag the cloud payment screen is not kept in the back stack once the user
			// leaves it.
			intentCloud.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intentCloud);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; the only test is whether the picker left an AddressBean in
		// the application cache under "address".
		if (requestCode == ADDRESSCHANGE) {
			if (((CommonApplication) getApplicationContext())
							.gethmCache("address") != null) {
				llHasAddress.setVisibility(View.VISIBLE);
				tvNoAddress.setVisibility(View.GONE);
				AddressBean addressBean = (AddressBean) ((CommonApplication) getApplicationContext())
						.gethmCache("address");
				tvPropertyUserInfo.setText(addressBean.getName() + " "
						+ addressBean.getMobile());
				tvPropertyLocationName.setText(addressBean.getLocation()
						.getName() + addressBean.getAddr());
				tvPropertyCompanyName.setText(addressBean.getCompany()
						.getName());
				// Location, company and house of the cached bean are dereferenced without null
				// checks, so each must be present.
				houseId = addressBean.getHouse().getId();
				// Saving the address id makes the next launch's lookup prefer this address.
				SharedPrefUtil.setAddressId(myContext, addressBean.getId());

				// Refreshes arrears for the new house; the cache entry is then removed so a later
				// return from the picker without a choice leaves the display unchanged.
				new LoadPaymentDetailTask(myContext, addressBean.getHouse()
						.getId()).execute();
				((CommonApplication) getApplicationContext())
						.deletehmCache("address");
			}
		}
	}

	/**
	 * 获取物业地址信息
	 */
	class LoadAddressMineTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Runs off the main thread and posts the saved location id, access token and verify=true
		 * to "address/mine"; a SystemException is printed and null returned, which onPostExecute
		 * reports as a server error.
		 */
		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(myContext)));
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(myContext)));
				parameters.add(new PostParameter("query.verify", true));
				object = new BusinessHelper().call("address/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						tvNoAddress.setVisibility(View.GONE);
						llHasAddress.setVisibility(View.VISIBLE);
						List<AddressBean> temp = AddressBean
								.constractList(result.getJSONArray("addresses"));
						// 优先显示已保存的地址，找不到时用第一个地址
						if (temp.size() > 0) {
							// With list [A, B] and saved id B, B is shown and preferences are left
							// alone; with saved id C, A is shown and its id replaces C in
							// preferences.
							if (!StringUtil.isBlank(SharedPrefUtil
									.getAddressId(myContext))) {
								Boolean hasId = false;
								for (AddressBean address : temp) {
									if (address
											.getId()
											.equals(SharedPrefUtil
													.getAddressId(myContext))) {
										hasId = true;
										tvPropertyUserInfo.setText(address
												.getName()
												+ " "
												+ address.getMobile());
										tvPropertyLocationName
												.setText(address.getLocation()
														.getName()
														+ address.getAddr());
										tvPropertyCompanyName.setText(address
												.getCompany().getName());
										// The loop stops at the first match, so with duplicate ids
										// the earliest entry wins.
										houseId = address.getHouse().getId();
										break;
									}
								}
								if (!hasId) {
									tvPropertyUserInfo.setText(temp.get(0)
											.getName()
											+ " "
											+ temp.get(0).getMobile());
									tvPropertyLocationName.setText(temp.get(0)
											.getLocation().getName()
											+ temp.get(0).getAddr());
									tvPropertyCompanyName.setText(temp.get(0)
											.getCompany().getName());
									houseId = temp.get(0).getHouse().getId();
									SharedPrefUtil.setAddressId(myContext, temp
											.get(0).getId());
								}
							} else {
								tvPropertyUserInfo.setText(temp.get(0)
										.getName()
										+ " " + temp.get(0).getMobile());
								tvPropertyLocationName.setText(temp.get(0)
										.getLocation().getName()
										+ temp.get(0).getAddr());
								tvPropertyCompanyName.setText(temp.get(0)
										.getCompany().getName());
								houseId = temp.get(0).getHouse().getId();
								SharedPrefUtil.setAddressId(myContext, temp
										.get(0).getId());
							}

							// Runs only when at least one address came back; with an empty list
							// the address section becomes visible but its texts keep their layout
							// values and houseId stays blank.
							new LoadPaymentDetailTask(myContext, houseId)
									.execute();
						}
						// The progress bar is hidden only on the SUCCESS path.
						PropertyPayCostMain.this.progressbar
						.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						tvNoAddress.setVisibility(View.VISIBLE);
						llHasAddress.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.RELOGIN) {
						tvNoAddress.setVisibility(View.VISIBLE);
						llHasAddress.setVisibility(View.GONE);
						ToastUtil.showShort(myContext,
								result.getString("msg"));
						startActivity(new Intent(PropertyPayCostMain.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					// Any parsing error shows the same toast, leaving the views as they were.
					ToastUtil.showShort(myContext, "数据异常");
				} catch (SystemException e) {
					ToastUtil.showShort(myContext, "数据异常");
					e.printStackTrace();
				}

			} else {
				ToastUtil.showShort(myContext, "服务器异常");
			}
		}
	}

	/**
	 * 获取拖欠物业信息
	 */
	public class LoadPaymentDetailTask extends
			AsyncTask<String, Void, JSONObject> {

		/**
		 * Used for preferences and toasts; the activity passes itself.
		 */
		private Context mContext;
		/**
		 * House whose fees are queried, sent as query.houseId.
		 */
		private String housId;

		public LoadPaymentDetailTask(Context context, String housId) {
			super();
			mContext = context;
			this.housId = housId;
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Posts location id, token, query.state 0 and the house id to "payment-detail/mine"; like
		 * the address task, an exception yields null.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.state", 0));
				parameters.add(new PostParameter("query.houseId", housId));
				object = new BusinessHelper().call("payment-detail/mine",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

			if (null != result) {
				try {
					// SUCCESS is taken to mean the house owes fees, so the flag that enables the
					// pay click is set and the label switches to a pay prompt in black.
					if (result.getInt("status") == Constants.SUCCESS) {
						isArrearage = true;
						tvArrearage.setText("缴纳欠费");
						ColorStateList csl = (getBaseContext().getResources()
								.getColorStateList(R.color.color_text_black));
						if (csl != null) {
							tvArrearage.setTextColor(csl);
						}
					} else if (result.getInt("status") == Constants.FAIL) {
						// Cleared here so a true left over from a previously shown house does not
						// let payment open for this one.
						isArrearage = false;
						tvArrearage.setText("无欠费");
						tvArrearage.setTextColor(getResources().getColor(R.color.color_grey3));
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(mContext, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Null comes from doInBackground when the call threw.
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
