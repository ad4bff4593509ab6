/*
 * Lets the user pay a parking fee. On create it fetches the carport types for the stored location,
 * and on the first resume it fetches the owner's addresses. Each fetch runs on a background task
 * whose result fills the screen. The type spinner and the month spinner both recompute the
 * full-cost and actual-cost texts from the shared price, discount and month fields, once the types
 * have loaded. The owner block can be swapped through AddressListActivity, whose pick comes back
 * through the application cache under "address". The pay button checks the address and car number,
 * asks for confirmation, then posts the payment and closes the screen on success.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.activity.CardMoneyActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CarportTypeBean;
import com.renlera.yinwan.helper.AddressHelper;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CostParkingActivity extends UIBaseActivity implements
		View.OnClickListener {

	private LinearLayout llNoAddress;
	private LinearLayout llOwnerInfo;
	private Button btnCostParking;

	private TextView tvOwnerName;
	private TextView tvOwnerPhone;
	private TextView tvCityName;
	private TextView tvLocationName;
	private TextView tvCompanyName;
	private EditText etCarNumber;

	private Spinner spParkingType;
	private Spinner spTimeLong;

	/**
	 * True until an address list has loaded. onResume only fetches addresses while it is set, so
	 * returning from the address picker does not replace the chosen address with the first list
	 * entry.
	 */
	private boolean isonresume = true;
	private String housename = "";
	/**
	 * Owner addresses from the server; fillData shows only the first entry.
	 */
	private List<AddressBean> addressList = new ArrayList<AddressBean>();
	/**
	 * Address currently shown, taken from fillData or from the picker result.
	 */
	private AddressBean addressBean;
	private TextView tvShouldCase1;
	private TextView tvShouldCase2;
	private TextView tvRebate;
	private TextView tvActualCast1;
	private TextView tvActualCast2;
	private MyListAdapter mylistAdapter;
	private List<CarportTypeBean> carportlist = new ArrayList<CarportTypeBean>();
	/**
	 * Monthly price of the selected carport type; null until the carport list loads.
	 */
	private Double strprice;
	/**
	 * Discount of the selected type, counted in tenths because the cost divides by 10: 10 is full
	 * price and 8.5 is 85 percent.
	 */
	private Double strdiscount;
	/**
	 * Set only after a successful carport list load. It gates every cost recompute and decides
	 * which dialog the pay button shows.
	 */
	private boolean iscarport = false;
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	/**
	 * Months chosen in the time spinner, used in every cost product; starts at 1.
	 */
	private int month = 1;
	/**
	 * Rounded actual cost as text, sent as payment.price; stays empty until a cost has been
	 * computed.
	 */
	private String strtual = "";
	/**
	 * Month count as text for payment.month, set together with month.
	 */
	private String strtime;
	private String strcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cost_parking_layout);

		findView();

		// Carport types load once per creation. Until they arrive, iscarport is false and the
		// spinners leave the cost texts unchanged.
		new LoadCarportListTask().execute();

	}

	@Override
	public void findView() {
		super.findView();

		llNoAddress = (LinearLayout) findViewById(R.id.llNoAddress);
		llNoAddress.setOnClickListener(this);

		llOwnerInfo = (LinearLayout) findViewById(R.id.llOwnerInfo);
		llOwnerInfo.setOnClickListener(this);

		btnCostParking = (Button) findViewById(R.id.btnCostParking);
		btnCostParking.setOnClickListener(this);

		tvOwnerName = (TextView) findViewById(R.id.tvOwnerName);
		tvOwnerPhone = (TextView) findViewById(R.id.tvOwnerPhone);
		tvCityName = (TextView) findViewById(R.id.tvCityName);
		tvLocationName = (TextView) findViewById(R.id.tvLocationName);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		etCarNumber = (EditText) findViewById(R.id.etCarNumber);

		tvShouldCase1 = (TextView) findViewById(R.id.tvShouldCase1);
		tvShouldCase2 = (TextView) findViewById(R.id.tvShouldCase2);
		tvRebate = (TextView) findViewById(R.id.tvRebate);
		tvActualCast1 = (TextView) findViewById(R.id.tvActualCast1);
		tvActualCast2 = (TextView) findViewById(R.id.tvActualCast2);

		spParkingType = (Spinner) findViewById(R.id.spParkingType);
		spTimeLong = (Spinner) findViewById(R.id.spTimeLong);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("停车费");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(android.view.View.GONE);

		// The adapter reads the carportlist field directly, so it shows the types as soon as the
		// load task swaps the list and notifies it.
		mylistAdapter = new MyListAdapter(this);
		mylistAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spParkingType.setAdapter(mylistAdapter);
		spParkingType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Spinner spinner = (Spinner) parent;
						// Price and discount come from the loaded carport list, so nothing is
						// computed before it arrives.
						if (iscarport) {
							strdiscount = carportlist.get(position)
									.getDiscount();
							if (StringUtil.isBlank(""
									+ carportlist.get(position).getDiscount())) {
								// Only the label falls back to 10; strdiscount keeps the value
								// read above.
								tvRebate.setText("10");
							} else {
								tvRebate.setText(carportlist.get(position)
										.getDiscount().toString());
							}
							strprice = carportlist.get(position).getPrice();
							strcontent = carportlist.get(position).getName();
							// Example: 3 months at 150.0 with discount 8.5 shows "3个月X150.0元=" and
							// 450.0元, then the actual cost 3 × 150.0 × 8.5 / 10 = 382.5元.
							tvShouldCase1.setText(math(month, strprice));
							tvShouldCase2.setText(money(month * strprice) + "元");
							tvActualCast1.setText(math2(month, strprice,
									strdiscount));
							tvActualCast2.setText(money(month * strprice
									* strdiscount / 10) + "元");
							// The same rounded actual cost is kept as text for the payment
							// request.
							strtual = money(month * strprice * strdiscount / 10) + "";
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		ArrayAdapter<CharSequence> adapterTime = ArrayAdapter
				.createFromResource(this, R.array.TimeLong,
						android.R.layout.simple_spinner_item);
		adapterTime
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTimeLong.setAdapter(adapterTime);
		spTimeLong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner) parent;

				String getChinses = (String) spinner.getItemAtPosition(position);
				// Positions 0 to 3 map to 1, 3, 6 and 9 months; any other position keeps the
				// previous month and strtime.
				if (position == 0) {
					month = 1;
					strtime = "1";
				} else if (position == 1) {
					month = 3;
					strtime = "3";
				} else if (position == 2) {
					month = 6;
					strtime = "6";
				} else if (position == 3) {
					month = 9;
					strtime = "9";
				}
				// Recomputes with the current type's price and discount, in the same way as the
				// type spinner.
				if (iscarport) {
					tvShouldCase1.setText(math(month, strprice));
					tvShouldCase2.setText(money(month * strprice) + "元");
					tvActualCast1.setText(math2(month, strprice, strdiscount));
					tvActualCast2.setText(money(month * strprice * strdiscount / 10)
							+ "元");
					strtual = money(month * strprice * strdiscount / 10) + "";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	// 获取数据
	@Override
	public void fillData() {
		super.fillData();
		isonresume = false;
		// Precondition: addressList holds at least one entry. Only the first is shown and becomes
		// addressBean, and its addr is the house number sent with the payment.
		housename = addressList.get(0).getAddr();
		tvOwnerName.setText(addressList.get(0).getName());
		tvOwnerPhone.setText(addressList.get(0).getMobile());
		// City and district names are joined with no separator.
		tvCityName.setText(addressList.get(0).getCity().getName()
				+ addressList.get(0).getDistrict().getName());
		tvLocationName.setText(addressList.get(0).getLocation().getName()
				+ addressList.get(0).getAddr());
		tvCompanyName.setText(addressList.get(0).getCompany().getName());
		addressBean = addressList.get(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the progress bar while the address list loads; the task hides it when the status
		// is success or fail.
		if (isonresume) {
			progressbar.setVisibility(View.VISIBLE);
			new LoadAddressListTask(SharedPrefUtil.getToken(this),
					SharedPrefUtil.getLocationId(this)).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llNoAddress:
			// Both owner views open the same address picker and set the shared
			// Constants.VERIFYINTENT flag, which onDestroy clears.
			Constants.VERIFYINTENT = true;
			startActivityForResult(new Intent(CostParkingActivity.this,
					AddressListActivity.class), ADDRESSCHANGE);
			break;
		case R.id.llOwnerInfo:
			Constants.VERIFYINTENT = true;
			startActivityForResult(new Intent(CostParkingActivity.this,
					AddressListActivity.class), ADDRESSCHANGE);
			break;
		case R.id.btnCostParking:
			// A blank owner name means no address has been filled in yet.
			if (StringUtil.isBlank(tvOwnerName.getText().toString())) {
				Toast.makeText(CostParkingActivity.this, "请先添加地址",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(etCarNumber.getText().toString()
					.trim())) {
				Toast.makeText(CostParkingActivity.this, "车牌号不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// Without carport types, the pay button shows an alert whose confirm closes the
				// screen. With them, it asks for confirmation and then posts the payment.
				if (!iscarport) {
					showAlertDialog();
				} else {
					showDialog();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. The picked address is read from the application cache
		// under "address", an entry that onDestroy removes.
		switch (requestCode) {
		case ADDRESSCHANGE:
			if (!StringUtil
					.isBlank(""
							+ ((CommonApplication) getApplicationContext())
									.gethmCache("address"))) {
				addressBean = (AddressBean) ((CommonApplication) getApplicationContext())
						.gethmCache("address");
				// Only an address with a name updates the owner texts and the house number.
				if (!StringUtil.isBlank(addressBean.getName())) {
					tvOwnerName.setText(addressBean.getName());
					tvOwnerPhone.setText(addressBean.getMobile());
					tvCityName.setText(addressBean.getCity().getName()
							+ addressBean.getDistrict().getName());
					// Unlike fillData, the location part comes from the stored location name, not
					// from the address's own location.
					tvLocationName.setText(SharedPrefUtil
							.getLocationName(this) + addressBean.getAddr());
					tvCompanyName.setText(addressBean.getCompany().getName());
					housename = addressBean.getAddr();
				}
			}
			break;
		}
	}

	/**
	 * 加载业主数据
	 * 
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken;
		private String locationId;

		protected LoadAddressListTask(String accessToken, String locationId) {
			this.accessToken = accessToken;
			this.locationId = locationId;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject jsonObject = null;
			try {
				// Requests the address list for this token and location. A SystemException leaves
				// the result null, which onPostExecute reports as a load failure.
				jsonObject = new AddressHelper().addressverifylist(accessToken,
						locationId, true);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Success replaces the list and fills the owner block, while fail shows the
					// no-address prompt instead. Any other status changes nothing and leaves the
					// progress bar showing.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = new ArrayList<AddressBean>();

						temp = AddressBean.constractList(result
								.getJSONArray("addresses"));
						addressList = temp;
						fillData();
						isonresume = false;
						llNoAddress.setVisibility(View.GONE);
						llOwnerInfo.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						llNoAddress.setVisibility(View.VISIBLE);
						llOwnerInfo.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostParkingActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CostParkingActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(CostParkingActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 加载车位类型
	 * 
	 */
	class LoadCarportListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Carport types are requested for the location stored in shared preferences.
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(CostParkingActivity.this)));
				jsonObject = new BusinessHelper().call("carport-type/list",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<CarportTypeBean> temp = new ArrayList<CarportTypeBean>();

						temp = CarportTypeBean.constractList(result
								.getJSONArray("carportTypes"));
						carportlist = temp;
						// The first type seeds price and discount, so costs can be computed before
						// the user changes the selection.
						strprice = carportlist.get(0).getPrice();
						strdiscount = carportlist.get(0).getDiscount();
						mylistAdapter.notifyDataSetChanged();
						iscarport = true;
					} else if (result.getInt("status") == Constants.FAIL) {
						// A fail status makes the pay button show the no-carport alert.
						iscarport = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostParkingActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CostParkingActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(CostParkingActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 停车费
	 * 
	 */
	class LoadParkingSaveTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The loading dialog is created once and reused across payments.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CostParkingActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("payment.carNumber",
						etCarNumber.getText().toString()));
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CostParkingActivity.this)));
				// The price sent is the rounded actual cost, not the full price; the discount is
				// also sent separately below.
				parameters.add(new PostParameter("payment.price", strtual));
				parameters.add(new PostParameter("payment.location.id",
						SharedPrefUtil
								.getLocationId(CostParkingActivity.this)));
				parameters.add(new PostParameter("payment.company.id",
						SharedPrefUtil.getCompanyId(CostParkingActivity.this)));
				parameters.add(new PostParameter("payment.type", "停车费"));
				parameters.add(new PostParameter("payment.name", tvOwnerName
						.getText().toString()));
				// housename is the addr of the address currently shown.
				parameters.add(new PostParameter("payment.houseNumber",
						housename));
				parameters.add(new PostParameter("payment.month", strtime));
				parameters.add(new PostParameter("payment.discount", strdiscount
						.toString()));

				jsonObject = new BusinessHelper().call("payment/save",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is examined, whatever the result is.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Success shows the server message and closes the screen, and fail only shows
					// the message. Status -1 shows it and then opens CardMoneyActivity when logged
					// in, or LoginActivity otherwise.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CostParkingActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CostParkingActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					} else if (result.getInt("status") == -1) {
						Toast.makeText(CostParkingActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						if (SharedPrefUtil
								.checkLogin(CostParkingActivity.this)) {
							Intent intentMoney = new Intent(
									CostParkingActivity.this,
									CardMoneyActivity.class);
							startActivity(intentMoney);
						} else {
							Intent intentLogin = new Intent(
									CostParkingActivity.this, LoginActivity.class);
							startActivity(intentLogin);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostParkingActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CostParkingActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Spinner adapter over the outer carportlist, showing each type's name in carport_item_layout.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		CarportTypeBean carportTypeBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		public void setDropDownViewResource(int simpleSpinnerDropdownItem) {

		}

		public int getCount() {
			return carportlist.size();
		}

		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Recycles row views: a new row is inflated only when none is passed in, and its TextView
		 * is kept in a ViewHolder tag.
		 */
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.carport_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvcarport = (TextView) view
						.findViewById(R.id.tvcarport);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			carportTypeBean = carportlist.get(i);
			viewHolder.tvcarport.setText(carportTypeBean.getName());
			return view;
		}
	}

	/**
	 * Builds the full-price formula label; for example, math(3, 150.0) gives "3个月X150.0元=", and
	 * the total is shown in a separate text.
	 */
	public static String math(int month, Double price) {
		String result = "";
		result += month + "个月";
		result += "X";
		result += price + "元";
		result += "=";
		return result;
	}

	/**
	 * Like math, but adds the discount factor: math2(3, 150.0, 8.5) gives "3个月X150.0元X8.5折=".
	 */
	public static String math2(int month, Double price, Double discount) {
		String result = "";
		result += month + "个月";
		result += "X";
		result += price + "元";
		result += "X";
		result += discount + "折";
		result += "=";
		return result;
	}

	/**
	 * Rounds to two decimals, half up. BigDecimal.valueOf goes through the double's shortest
	 * decimal text, so 2.345 rounds to 2.35.
	 */
	private static double money(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * Request code for the address picker, matched in onActivityResult.
	 */
	public static final int ADDRESSCHANGE = 3023;

	static class ViewHolder {
		TextView tvcarport;
	}

	/**
	 * Shown when no carport types exist; confirming closes the screen, while cancelling only
	 * closes the dialog.
	 */
	public void showAlertDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setTitle("您所在的物业公司还没设置相关的车位类型");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Confirming starts the payment task; the dialog closes either way.
	 */
	public void showDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("是否缴费");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new LoadParkingSaveTask().execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		((CommonApplication) getApplicationContext()).deletehmCache("address");
		Constants.VERIFYINTENT = false;
	}
}
