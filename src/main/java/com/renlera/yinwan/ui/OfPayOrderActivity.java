/*
 * Runs a phone top-up screen: the user types or picks a mobile number, taps a face value, gets a
 * discounted price from the server, and then confirms an order. onCreate loads the layout, wires
 * the views in findView and starts LoadCardList to show the member card balance. Each face-value
 * tap goes through setValue, which clears price and starts LoadGetPayOffTask. Only a successful
 * quote fills price again, and the submit handler needs price before it starts LoadOfpayOrderTask.
 * The fields value and price are shared by the taps, the tasks and the confirm dialog, and pd is a
 * loading dialog that is created on first use and dismissed by the tasks.
 */
package com.renlera.yinwan.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.OfPayCardBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity handles clicks for the records button, the contact icon, the six value tiles and
 * the submit button through its own onClick.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class OfPayOrderActivity extends UIBaseActivity implements OnClickListener {
	private Context mContext;
	private CardBean cardBean;
	/**
	 * Holds the last successful quote; its price is copied into the price field.
	 */
	private OfPayCardBean ofPayCardBean;
	private ImageView ivContact;
	private Button btnmoreright;
	private TextView tvmoreleft;
	private LinearLayout llmoreback;

	private EditText etTelPhoneNo;
	private TextView tvVipPrice, tvPayPrice, tvPayValue, tvLocation;
	private TextView tvValue100, tvValue50, tvValue30, tvValue20, tvValue200,tvValue300;

	Button btnSubmitAdd;

	/**
	 * telRunnable appends the space-free phone number to this base to build the lookup request.
	 */
	String Base_Tel_URL = "http://webservice.webxml.com.cn/WebServices/MobileCodeWS.asmx/getMobileCodeInfo?userID=&mobileCode=";
	/**
	 * Face value in yuan, kept as a string and sent with both the quote and the order. The default
	 * "100" matches tvValue100, which getValueView also returns for unknown values.
	 */
	String value = "100";
	/**
	 * Written by telRunnable on its worker thread and read by tvhandler on the main thread after
	 * the message is posted.
	 */
	private String tempAddress = "";
	String tempurl = "";

	/**
	 * Discounted price from the latest successful quote. setValue sets it to null, and submit
	 * refuses while it is blank.
	 */
	String price;

	/**
	 * Request code for the contact picker, matched in onActivityResult.
	 */
	public static final int GET_TEL_CONTECT = 2332;
	/**
	 * Message code that telRunnable sends to tvhandler once tempAddress is filled.
	 */
	public static final int GET_TEL_ADDRESS = 2344;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ofpay_order_layout);
		// Must run before findView, because findView reads stored user data through mContext.
		initContext();
		findView();
		// The card balance load runs apart from any price quote; its success or failure hides the
		// progress bar.
		new LoadCardList().execute();

	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("手机充值");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.VISIBLE);
		btnmoreright.setText("记录");
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etTelPhoneNo = (EditText) findViewById(R.id.etTelPhoneNo);
		etTelPhoneNo.addTextChangedListener(new TextWatcher() {
			// Skips the first afterTextChanged call. The watcher is attached before the stored
			// number is set on the field below, so that programmatic fill does not trigger a
			// second quote on top of the one started there. The flag turns true after the first
			// call whether or not the number was valid.
			Boolean bo = false;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// 此处添加 文字变化之后 的处理方法
				String strTel = StringUtil.removeSpace(etTelPhoneNo.getText()
						.toString().trim());
				if (StringUtil.isMobile(strTel)) {

					if (bo) {
						// Maps the current value back to its tile, so setValue re-highlights the
						// same tile and requests a new quote for the edited number.
						setValue(getValueView(value), value);
					}
				}

				bo = true;

			}
		});

		ivContact = (ImageView) findViewById(R.id.ivContact);
		ivContact.setOnClickListener(this);

		tvLocation = (TextView) findViewById(R.id.tvLocation);

		tvPayValue = (TextView) findViewById(R.id.tvPayValue);
		tvPayPrice = (TextView) findViewById(R.id.tvPayPrice);
		tvVipPrice = (TextView) findViewById(R.id.tvVipPrice);

		tvValue200 = (TextView) findViewById(R.id.tvValue200);
		tvValue20 = (TextView) findViewById(R.id.tvValue20);
		tvValue30 = (TextView) findViewById(R.id.tvValue30);
		tvValue50 = (TextView) findViewById(R.id.tvValue50);
		tvValue100 = (TextView) findViewById(R.id.tvValue100);
		tvValue300 = (TextView) findViewById(R.id.tvValue300);
		tvValue200.setOnClickListener(this);
		tvValue20.setOnClickListener(this);
		tvValue30.setOnClickListener(this);
		tvValue50.setOnClickListener(this);
		tvValue100.setOnClickListener(this);
		tvValue300.setOnClickListener(this);
		btnSubmitAdd = (Button) findViewById(R.id.btnSubmitAdd);
		btnSubmitAdd.setOnClickListener(this);
		// Prefills only when a username is stored. The stored mobile has its spaces removed and is
		// used only if it passes isMobile.
		if (!StringUtil.isBlank(SharedPrefUtil.getUserBean(mContext)
				.getUsername().toString())) {
			String strPhone = StringUtil.removeSpace(SharedPrefUtil
					.getUserBean(mContext).getMobile().toString());
			if (StringUtil.isMobile(strPhone)) {

				etTelPhoneNo.setText(strPhone);
				etTelPhoneNo.setSelection(etTelPhoneNo.getText().toString()
						.length());

				tvPayValue.setText("100元");
				// Quotes the default value for the prefilled number; progressbar comes from the
				// base class and is hidden when a task succeeds or returns FAIL.
				new LoadGetPayOffTask(strPhone, value).execute();
				progressbar.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_TEL_CONTECT:
			// Handles only a picker result that came back with RESULT_OK and data.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri contactData = data.getData();
				Cursor cursor = this
						.managedQuery(contactData, null, null, null, null);
				// Moves to the picked contact's row before getContactPhone reads its columns.
				cursor.moveToFirst();

				// 取出联系人的电话号码
				String num = getContactPhone(cursor);

				// Spaces are removed so the number can pass isMobile. The setText call fires the
				// watcher, which re-quotes for a valid number.
				etTelPhoneNo.setText(num.replace(" ", ""));
				etTelPhoneNo.setSelection(num.replace(" ", "").length());
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Starts the location lookup on a new thread, but only for a number that passes isMobile after
	 * spaces are removed.
	 */
	private void startRunnable() {

		String strTelNo = etTelPhoneNo.getText().toString().trim();

		if (StringUtil.isMobile(StringUtil.removeSpace(strTelNo))) {
			new Thread(telRunnable).start();
		}
	}

	/**
	 * Reads HAS_PHONE_NUMBER from the picked row. If it is above zero, the method queries every
	 * phone row for that contact id and walks them, and each row overwrites result. For a contact
	 * with numbers A then B it returns B. It returns "" when the contact has no number. The TYPE
	 * column is read and its value is discarded.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码列表
			Cursor phone = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);
			if (phone.moveToFirst()) {
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					phone.getInt(typeindex);
					String phoneNumber = phone.getString(index);
					result = phoneNumber;
				}
			}
			if (!phone.isClosed()) {
				phone.close();
			}
		}
		return result;
	}

	/**
	 * Looks for an exact match on the NUMBER column and returns the display name from the first
	 * matching row, or "" when nothing matches.
	 */
	public String getContactNameFromPhoneBook(Context context, String phoneNum) {
		String contactName = "";
		ContentResolver cr = context.getContentResolver();
		Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { phoneNum }, null);
		if (pCur.moveToFirst()) {
			contactName = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			pCur.close();
		}

		return contactName;
	}

	/**
	 * Description:点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:

			finish();
			break;
		case R.id.btnmoreright:
			// Opening the records page needs a login and then a selected location id. Both the
			// location id and the access token go into the page address as query values.
			if (!SharedPrefUtil.checkLogin(mContext)) {
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			}else{
				if (StringUtil.isBlank(SharedPrefUtil.getLocationId(mContext))) {
					Toast.makeText(mContext, "请选择小区", Toast.LENGTH_SHORT).show();
				} else {
					Intent webIntent = new Intent(mContext, UrlWebView.class);
					webIntent.putExtra(
							"url",
							"http://api.recharge-host.example/recharge/mobile?locationId="
									+ SharedPrefUtil.getLocationId(mContext) + "&accessToken="
									+ SharedPrefUtil.getToken(mContext));
					webIntent.putExtra("title", "手机充值记录");
					startActivity(webIntent);
				}
			}

			break;
		case R.id.btnSubmitAdd:

			// Declared final so the dialog's listener can capture it.
			final String strTel = StringUtil.removeSpace(etTelPhoneNo.getText()
					.toString().trim());

			if (StringUtil.isMobile(strTel)) {
				// A blank price means no quote has succeeded for the current number and value,
				// because setValue clears it before each query.
				if (StringUtil.isBlank(price)) {
					Toast.makeText(mContext, "无优惠价不能充值", Toast.LENGTH_SHORT)
							.show();

				} else {
					System.out.println(value + "value" + price + "price");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("手机充值")
							.setMessage("确定要给此号码充值吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// value and price are fields, so they are read when
											// the user taps yes, not when the dialog is built.
											new LoadOfpayOrderTask(
													strTel,
													value,
													price)
													.execute();
											// The loading dialog is created once and reused;
											// LoadOfpayOrderTask dismisses it when it finishes.
											if (pd == null) {
												pd = ProgressDialog
														.createLoadingDialog(
																mContext,
																"请稍后...");
											}
											pd.show();

										}
									}).setNegativeButton("否", null);

					AlertDialog alert = builder.create();
					alert.show();
				}

			} else {
				Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.tvValue100:
			setValue(tvValue100, "100");
			break;

		case R.id.tvValue200:
			setValue(tvValue200, "200");
			break;
		case R.id.tvValue300:
			setValue(tvValue300, "300");
			break;
		case R.id.ivContact:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, GET_TEL_CONTECT);
			break;

		case R.id.tvValue20:
			setValue(tvValue20, "20");
			break;
		case R.id.tvValue30:
			setValue(tvValue30, "30");
			break;
		case R.id.tvValue50:
			setValue(tvValue50, "50");
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all tiles, highlights the chosen one, stores the value and clears price, so submit
	 * stays blocked until the new quote returns. For example, tapping 50 with a valid number sets
	 * value to "50", shows 50元, nulls price and starts LoadGetPayOffTask(number, "50"). With an
	 * invalid number only a toast appears and price stays null.
	 */
	private void setValue(TextView tempTv, String tempValue) {
		initBackground();
		tempTv.setBackgroundResource(R.drawable.ofpay_check);
		value = tempValue;
		price = null;
		tvPayValue.setText(value + "元");


		String strTel = StringUtil.removeSpace(etTelPhoneNo.getText()
				.toString().trim());
		if (StringUtil.isMobile(strTel)) {
			Log.i("ceshi", "ismobile");
			new LoadGetPayOffTask(strTel, tempValue).execute();
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
			}
			pd.show();
		} else {
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Puts the unselected background on all six value tiles before setValue highlights one.
	 */
	private void initBackground() {
		tvValue200.setBackgroundResource(R.drawable.ofpay_none);
		tvValue20.setBackgroundResource(R.drawable.ofpay_none);
		tvValue30.setBackgroundResource(R.drawable.ofpay_none);
		tvValue50.setBackgroundResource(R.drawable.ofpay_none);
		tvValue100.setBackgroundResource(R.drawable.ofpay_none);
		tvValue300.setBackgroundResource(R.drawable.ofpay_none);
	}

	/**
	 * Any value not listed here, including "100", returns tvValue100.
	 */
	private TextView getValueView(String tempValue) {
		if ("20".equals(tempValue)) return tvValue20;
		if ("30".equals(tempValue)) return tvValue30;
		if ("50".equals(tempValue)) return tvValue50;
		if ("200".equals(tempValue)) return tvValue200;
		if ("300".equals(tempValue)) return tvValue300;
		return tvValue100;
	}

	/**
	 * A blocking GET that must run off the main thread. BasicResponseHandler returns the body for
	 * a success status and throws otherwise. Any exception is logged and leaves the result as "".
	 * Each call builds its own client and shuts down its connection manager before returning.
	 */
	public String getStringByUrl(String url) {

		String outputString = "";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();

		try {
			outputString = httpclient.execute(httpget, responseHandler);
			Log.i("HttpClientConnector", "连接成功");
		} catch (Exception e) {
			Log.i("HttpClientConnector", "连接失败");
			e.printStackTrace();
		}

		httpclient.getConnectionManager().shutdown();
		return outputString;
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler tvhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TEL_ADDRESS:
				String tempTel = etTelPhoneNo.getText().toString().trim();
				// Finds the number inside the raw response, skips 12 characters past where it
				// starts, drops the last 9 characters, splits the rest on spaces and shows the
				// third piece. If the number starts at index 40, for example, the slice begins at
				// 52.
				int start = tempAddress.indexOf(StringUtil.removeSpace(tempTel));
				String[] strTemp = tempAddress.substring(start + 12,tempAddress.length()-9).split(" ");
				tvLocation.setText(strTemp[2]);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs on the thread started by startRunnable. It fills tempAddress before it posts the
	 * message, so the handler reads the finished response.
	 */
	Runnable telRunnable = new Runnable() {

		@Override
		public void run() {
			String sureTelNo = etTelPhoneNo.getText().toString().trim().replace(" ", "");
			tempurl = Base_Tel_URL + sureTelNo;
			tempAddress = getStringByUrl(tempurl);
			tvhandler.sendEmptyMessage(GET_TEL_ADDRESS);
		}
	};


	/**
	 * Posts the access token to card/mine. A SystemException leaves the result null, which shows a
	 * load-failure toast.
	 */
	class LoadCardList extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(OfPayOrderActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("card/mine", parameters);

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
					if (result.getInt("status") == Constants.SUCCESS) {
						cardBean = JSON.parseObject(result.getString("card")
								.toString(), CardBean.class);
						String temp = "会员卡余额:" + cardBean.getMoney()
								+ "元";
						SpannableStringBuilder style = new SpannableStringBuilder(
								temp);
						// Colours the amount red. The span starts at 6, the length of the "会员卡余额:"
						// prefix, and stops before the trailing 元. For money 12.5 the text has 11
						// characters, so the span 6..10 covers "12.5".
						style.setSpan(new ForegroundColorSpan(0xffff0000), 6,
								temp.length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvVipPrice.setText(style);
						progressbar.setVisibility(View.GONE);
						
					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						progressbar.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OfPayOrderActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(OfPayOrderActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Its own mobile and value fields hide the Activity's value, so the quote is for the value
	 * passed in when the task was created.
	 */
	class LoadGetPayOffTask extends AsyncTask<String, Void, JSONObject> {
		private String mobile, value;

		protected LoadGetPayOffTask(String mobile, String value) {
			this.mobile = mobile;
			this.value = value;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("mobile", mobile));
				parameters.add(new PostParameter("value", value));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("ofpay/tel/query", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismisses the loading dialog first, whatever the outcome.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// SUCCESS re-enables submit and restores its selector background. FAIL
						// below disables it, greys it out and clears the price and location text.
						btnSubmitAdd.setClickable(true);
						btnSubmitAdd.setBackgroundResource(R.drawable.btn_quit_selector);
						ofPayCardBean = JSON.parseObject(
								result.getString("ofPayCard").toString(),
								OfPayCardBean.class);
						String temp = "优惠价:"
								+ ofPayCardBean.getPrice() + "元";
						SpannableStringBuilder style = new SpannableStringBuilder(
								temp);
						// The span starts at 4, the length of "优惠价:", and stops before 元. For
						// price "9.8" the text has 8 characters, so the span 4..7 covers "9.8".
						style.setSpan(new ForegroundColorSpan(0xffff0000), 4,
								temp.length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvPayPrice.setText(style);

						// Filling price is what lets the submit handler go past its blank check.
						price = ofPayCardBean.getPrice();

						// The area from the quote replaces whatever the location lookup displayed.
						tvLocation.setText(ofPayCardBean.getArea());
						progressbar.setVisibility(View.GONE);
						
					} else if (result.getInt("status") == Constants.FAIL) {
						btnSubmitAdd.setClickable(false);
						btnSubmitAdd.setBackgroundResource(R.color.color_grey);
						tvPayPrice.setText("");

						tvLocation.setText("");
						progressbar.setVisibility(View.GONE);
						Toast.makeText(OfPayOrderActivity.this,
								result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OfPayOrderActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(OfPayOrderActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Sends token, mobile, value, price and the stored location id to ofpay/tel/order, using the
	 * values captured when the user confirmed.
	 */
	class LoadOfpayOrderTask extends AsyncTask<String, Void, JSONObject> {
		private String mobile, value,price;

		protected LoadOfpayOrderTask(String mobile, String value,String price) {
			this.mobile = mobile;
			this.value = value;
			this.price = price;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("mobile", mobile));
				parameters.add(new PostParameter("value", value));
				parameters.add(new PostParameter("price", price));
				parameters.add(new PostParameter("locationId", SharedPrefUtil
				.getLocationId(mContext)));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("ofpay/tel/order", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					// SUCCESS shows the server message and closes the screen. FAIL shows the
					// message and disables submit only when it exactly matches the
					// insufficient-balance text. Status -1 opens CardMoneyActivity if the user is
					// logged in, or LoginActivity if not, and leaves this screen open.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						if (result.getString("msg").equals("会员卡余额不足，请先充值")) {
							btnSubmitAdd.setClickable(false);
							btnSubmitAdd.setBackgroundResource(R.color.color_grey);
						}

					} else if (result.getInt("status") == -1) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_LONG).show();

						if (SharedPrefUtil.checkLogin(mContext)) {
							Intent intentMoney = new Intent(mContext,
									CardMoneyActivity.class);
							startActivity(intentMoney);
						} else {
							Intent intentLogin = new Intent(mContext,
									LoginActivity.class);
							startActivity(intentLogin);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OfPayOrderActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(OfPayOrderActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
