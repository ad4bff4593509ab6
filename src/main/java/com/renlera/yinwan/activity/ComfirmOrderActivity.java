/*
 * Shows an order-confirmation screen for the service passed in the launching Intent under
 * "service", with a default appointment time and the user's first saved address filled in.
 * onCreate reads the current date and a five-minute slot index, then findView rounds the slot up
 * and starts LoadAddressListTask, which sets addressId and the address views on the main thread
 * when the server replies. The address and time rows let the user change addressId or the current*
 * fields. The apply button rejects past times and opens a payment web page built from serviceId,
 * addressId, remark and time. SaveOder posts the same fields to the server and then opens a
 * success screen or a payment page, depending on the price.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddedValueBean;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.AppointmentTimeDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComfirmOrderActivity extends UIBaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for the AddressListActivity launch; onActivityResult matches on it.
	 */
	public static final int ADD_ADDRESS_ID = 8;

	AddedValueBean addedValueBean;

	private Context mContext = this;

	private RelativeLayout rlTime, rlUser;
	private TextView tvTime, tvName, tvAddress, tvLocationName;

	private Button btnApply;

	/**
	 * addressId stays null until address loading or the address picker sets it; serviceId is
	 * copied from the bean in findView.
	 */
	private String addressId, serviceId;

	private EditText etRemark;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	Calendar mCalendar = Calendar.getInstance();
	/**
	 * currentMonth is zero-based like Calendar.MONTH, and currentMinute is an index into minutes,
	 * not a minute count.
	 */
	private int currentYear, currentMonth = 0, currentDay, currentHour,
			currentMinute, currentWeek;
	private Calendar calendar;
	private String[] minutes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comfirmorder);
		calendar = Calendar.getInstance();
		currentYear = calendar.get(calendar.YEAR);
		currentMonth = calendar.get(calendar.MONTH);
		currentDay = calendar.get(calendar.DAY_OF_MONTH);
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		Log.d("time","minute:"+calendar.get(Calendar.MINUTE));
		// Integer division turns the minute into a five-minute slot index, e.g. minute 37 gives 37
		// / 5 = 7; findView then moves it to the next slot.
		currentMinute = calendar.get(Calendar.MINUTE) / 5;
		minutes = getResources().getStringArray(R.array.Minutes);
		addedValueBean = (AddedValueBean) getIntent().getSerializableExtra(
				"service");
		findView();
	}

	@Override
	public void findView() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		tvTime = (TextView) findViewById(R.id.tvTime);
		// Rounds the default time up to the next slot. If the next index would pass the end of
		// minutes, it wraps to slot 0 of the next hour. At hour 24 the calendar moves forward one
		// day, so year, month and day carry over month and year ends, e.g. 23:58 in the last slot
		// becomes slot 0 of 00 on the next day.
		if (currentMinute + 1 >= minutes.length) {
			currentMinute = 0;
			currentHour++;
			if (currentHour == 24) {
				currentHour = 0;
				calendar.add(calendar.DAY_OF_MONTH, 1);
				currentYear = calendar.get(calendar.YEAR);
				currentMonth = calendar.get(calendar.MONTH);
				currentDay = calendar.get(calendar.DAY_OF_MONTH);
			}
		} else {
			currentMinute++;
		}
		// month + 1 turns Calendar's zero-based month into a display month, e.g. 2 becomes "03".
		// The result must match the "yyyy-MM-dd HH:mm" pattern that compareCurDateStr parses.
		String time = currentYear + "-" + changeTwoNum((currentMonth + 1))
				+ "-" + changeTwoNum(currentDay) + " "
				+ changeTwoNum(currentHour) + ":" + minutes[currentMinute];
		tvTime.setText(time);
		rlTime = (RelativeLayout) findViewById(R.id.rlTime);
		rlTime.setOnClickListener(this);

		rlUser = (RelativeLayout) findViewById(R.id.rlUser);

		rlUser.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvLocationName = (TextView) findViewById(R.id.tvLocationName);
		tvLocationName.setVisibility(View.VISIBLE);

		// Runs asynchronously, so addressId stays null until onPostExecute gets a successful reply
		// with at least one address.
		new LoadAddressListTask().execute();

		serviceId = addedValueBean.getId();
		addedValueBean.getServeSuppliers();// 服务策略
		etRemark = (EditText) findViewById(R.id.etRemark);
		btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnApply: {
			String time = tvTime.getText().toString();
			try {
				// The time dialog only warns about past times, and the default time can slip into
				// the past while the screen is open, so this check is what blocks a past time.
				if (compareCurDateStr(time)) {
					ToastUtil.showShort(mContext, "预约时间不能小于当前时间！");
					return;
				}
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
				}
				pd.show();

				// Adds seconds so the value sent on is "yyyy-MM-dd HH:mm:ss".
				time = time + ":00";
				String remark = etRemark.getText().toString();
				String url = SwitchPayItem.getServeOrderUrl(mContext,
						serviceId, addressId, "1", remark, time);

				Intent payIntent = new Intent(mContext,
						PayWebViewActivity.class);
				payIntent.putExtra("url", url);
				payIntent.putExtra("title", "支付订单");
				payIntent.putExtra("payItem", SwitchPayItem.PayItem.ServeOrder);
				startActivity(payIntent);
				pd.dismiss();
				
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
			break;
		case R.id.rlUser: {// 地址
			Intent intentAdress = new Intent(mContext, AddressListActivity.class);
			intentAdress.putExtra("isChangeAddress", true);
			intentAdress.putExtra("addressId", addressId);
			// Passes the current addressId and the isChangeAddress flag; the chosen address comes
			// back in onActivityResult under ADD_ADDRESS_ID.
			startActivityForResult(intentAdress, ADD_ADDRESS_ID);
		}
			break;
		case R.id.rlTime: {// 时间
			AppointmentTimeDialog.Builder appointmentTimeDialog = new AppointmentTimeDialog.Builder(
					mContext);
			// Day and hour are passed minus one and the listener adds one back, so the fields keep
			// calendar values while the wheel gets shifted positions; both offsets must change
			// together.
			appointmentTimeDialog.setWheelTime(currentYear, currentMonth,
					currentDay - 1, currentHour - 1, currentMinute);

			// Both buttons only dismiss the dialog; the chosen time reaches the fields and tvTime
			// through the change listener below.
			appointmentTimeDialog.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			appointmentTimeDialog.setNegativeButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			appointmentTimeDialog
					.setOnTimeChangeListener(new AppointmentTimeDialog.TimeChangeListener() {

						@Override
						public void onTimeChangeListener(int year, int month,
								int day, int hour, int minute) {
							// Stores the selection so that reopening the dialog starts from the
							// last choice.
							currentYear = year;
							currentMonth = month;
							currentDay = day + 1;
							currentHour = hour + 1;
							currentMinute = minute;
							String time = year + "-"
									+ changeTwoNum((month + 1)) + "-"
									+ changeTwoNum(day + 1) + " "
									+ changeTwoNum(hour + 1) + ":"
									+ minutes[minute];
							try {
								// Only shows a toast here and still displays the time; the apply
								// handler is the place that refuses a past time.
								if (ComfirmOrderActivity.compareCurDateStr(time)) {
									ToastUtil.showShort(mContext,
											"预约时间不能小于当前时间！");
								}
								tvTime.setText(time);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
			appointmentTimeDialog.create().show();
		}
			break;
		case R.id.llmoreback:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only ADD_ADDRESS_ID is handled; any other result code keeps the current address and
		// views.
		switch (requestCode) {
		case ADD_ADDRESS_ID:
			if (resultCode == RESULT_OK) {
				AddressBean addressBean = (AddressBean) data
						.getSerializableExtra("addressBean");
				addressId = addressBean.getId();
				// Joins the city, district and location names with spaces and adds addr with no
				// separator, the same format LoadAddressListTask uses.
				String address = addressBean.getCity().getName() + " "
						+ addressBean.getDistrict().getName() + " "
						+ addressBean.getLocation().getName()
						+ addressBean.getAddr();
				tvAddress.setText(address);
				tvName.setText(addressBean.getName() + "  "
						+ addressBean.getMobile());
				// Hides the location hint once a real address is shown.
				tvLocationName.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Pads a single-digit value, e.g. 7 becomes "07", while 12 stays "12".
	 */
	private String changeTwoNum(int num) {
		String temp = String.valueOf(num);
		if (num < 10) {
			temp = "0" + temp;
		}
		return temp;
	}

	/**
	 * Returns true when the parsed time is earlier than now. Parsing works to the minute, so
	 * "14:05" read at 14:05:30 already counts as past. A string that does not match the pattern
	 * throws ParseException.
	 */
	public static boolean compareCurDateStr(String tempStr)
			throws ParseException {

		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date tempDate = sdf.parse(tempStr);

		if (tempDate.getTime() < currentDate.getTime()) { // 早于当前时间
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 服务预订
	 */
	class SaveOder extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Holds the order values captured at construction, so later edits on the screen do not
		 * change a running request.
		 */
		private String addressId;
		private String serviceId;
		private String time;
		private String remark;

		public SaveOder(String addressId, String serviceId, String time,
				String remark) {
			this.addressId = addressId;
			this.serviceId = serviceId;
			this.time = time;
			this.remark = remark;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("addressId", addressId));
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("serveOrder.serve.id",
						serviceId));
				parameters.add(new PostParameter("serveOrder.deliveryTime",
						time));
				parameters.add(new PostParameter("serveOrder.remark", remark));
				parameters.add(new PostParameter("serveOrder.price",
						addedValueBean.getPrice()));
				parameters.add(new PostParameter("serveOrder.type", 1));
				object = new BusinessHelper().call("serve-order/save",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// pd may still be null if the apply button never created it.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {

						// A missing or non-positive price means no payment is needed, so the
						// success screen opens. Otherwise the serveOrderId from the response is
						// added to the payment page URL.
						if (addedValueBean.getPrice() == null
								|| Double.valueOf(addedValueBean.getPrice()) <= 0) {
							Intent intent = new Intent(mContext,
									AppointmentSucessActivity.class);
							startActivity(intent);

							ToastUtil.showShort(mContext, "预约成功");
						} else {
							String id = result.getString("serveOrderId");
							Intent intentOpen = new Intent(context,
									WebViewActivity.class);
							String url = "https://api.shop.example/serveOrder/pay?accessToken="
									+ SharedPrefUtil.getToken(context)
									+ "&id="
									+ id;
							intentOpen.putExtra("url", url);
							intentOpen.putExtra("title", "增值服务订单支付");
							startActivity(intentOpen);
						}
						// Closes the form after either success path, so Back does not return to an
						// order that was already submitted.
						finish();
					} else {
						// A non-success status shows the server's msg text.
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据提交失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 加载地址信息
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... url) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				object = new BusinessHelper().call("address/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean
								.constractList(result.getJSONArray("addresses")); // 我的地址信息列表

						// Uses the first address as the default. An empty list leaves addressId
						// null and keeps the location hint visible.
						if (temp.size() > 0) {
							addressId = temp.get(0).getId();
							String address = temp.get(0).getCity().getName()
									+ " "
									+ temp.get(0).getDistrict().getName()
									+ " " + temp.get(0).getLocation().getName()
									+ temp.get(0).getAddr();
							tvAddress.setText(address);
							tvName.setText(temp.get(0).getName() + "  "
									+ temp.get(0).getMobile());
							tvLocationName.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "地址加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "地址加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				// A null result comes from a failed request in doInBackground.
				Toast.makeText(mContext, "地址加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
