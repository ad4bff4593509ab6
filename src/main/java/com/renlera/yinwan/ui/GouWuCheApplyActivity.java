/*
 * Runs the order confirmation screen for a shopping cart. It reads the cart from the application
 * cache and shows its rows, item count and total, then lets the user choose delivery method,
 * payment method, delivery time and address before submitting. onCreate starts three background
 * loads: card balance, shop delivery and payment settings, and default address. Their results fill
 * shared fields (money, shopBean, deliveryTypes, paymentTypes, addressId) that the submit handler
 * checks later. Address and payment can also be changed on other screens, whose results come back
 * through onActivityResult. A submit that passes its checks runs LoadOrderApplyTask, and the
 * server's reply decides which screen opens next.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.OrderHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadOrderListTask;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GouWuCheApplyActivity extends UIBaseActivity implements View.OnClickListener {
	/**
	 * Request code for the address chooser. onActivityResult matches it and reads the choice from
	 * Constants.
	 */
	public static final int ADD_ADDRESS_ID = 8;
	/**
	 * Request code for PaymentActivity. Its result carries the chosen label under "backPayment".
	 */
	private static final int CHECK_PAYMENT = 1232;

	/**
	 * Total passed in the "AllPrice" extra as a string. It is shown as is, and Double.parseDouble
	 * reads it both at submit and when the shop loads, so it must hold a number.
	 */
	private String AllPrice;// 总价
	CardBean cardBean;
	ShopBean shopBean;

	private LinearLayout llmoreback;
	private LinearLayout llsendsay;// 配送说明
	private ListView lvProductList;
	private TextView tvChoseAdrss;
	private LinearLayout llChoseAdrss;
	private EditText etRemark;

	private LinearLayout llSpinnerOne;
	private TextView tvSendType;
	private LinearLayout llSpinnerTwo;
	private TextView tvPriceType;
	private TextView tvSendTime;
	private TextView tvAllPrice;
	private TextView tvProductNums;
	private TextView tvAllTotalPrice;
	private Button btnApplyOrder;
	private TextView tvmoreleft, tvtext;
	private Button btnmoreright;
	private Context mContext;
	private String[] deliveryTypes;// 配送
	private String[] paymentTypes;// 付款
	private String strAddress = "";// 默认地址
	/**
	 * Recomputed from tvSendType's text at every submit: "物业配送" gives 1, "商家自送" gives 0, and any
	 * other text, such as "到店消费", gives 2.
	 */
	private int intSendType = 0;// 默认送货类型0商家自送，1物业配送
	/**
	 * Filled by the default-address task or by the address chooser. A blank value blocks submit.
	 */
	private String addressId = "";
	/**
	 * Index of the last picked delivery type. It is pre-checked when the dialog reopens.
	 */
	private int defaultItem = 0;
	/**
	 * Index of the last picked payment label in selectPriceType's dialog.
	 */
	private int defaultItem2 = 0;
	/**
	 * Card balance. It stays 0.0 until LoadCardViewTask succeeds, so until then the card-balance
	 * check at submit refuses any positive total.
	 */
	private Double money = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche_apply_layout);
		mContext = this;
		// Must be read before findView, which writes it into two text views.
		AllPrice = getIntent().getStringExtra("AllPrice");
		// 获取会员卡信息
		new LoadCardViewTask().execute();
		// 得到商家信息
		new LoadShopViewTask().execute(getIntent().getStringExtra("ShopId"));
		// 得到默认地址
		new LoadAddressListTask().execute();
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llsendsay = (LinearLayout) findViewById(R.id.llsendsay);
		// The cart is read from the application cache under "cartList". onDestroy deletes that
		// entry once the screen finishes, so whoever opens this screen must put the list there
		// before each launch.
		cartList = (List<CartsBean>) ((CommonApplication) getApplicationContext()).gethmCache("cartList");
		tvtext = (TextView) findViewById(R.id.tvtext);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		lvProductList = (ListView) findViewById(R.id.lvProductList);
		// The adapter counts cartList, so cartList has to be assigned above before the height is
		// measured.
		mylistAdapter = new MyListAdapter(this);
		setListViewHeight();
		lvProductList.setAdapter(mylistAdapter);

		tvChoseAdrss = (TextView) findViewById(R.id.tvChoseAdrss);
		llChoseAdrss = (LinearLayout) findViewById(R.id.llChoseAdrss);
		llChoseAdrss.setOnClickListener(this);
		etRemark = (EditText) findViewById(R.id.etRemark);

		llSpinnerOne = (LinearLayout) findViewById(R.id.llSpinnerOne);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		llSpinnerOne.setOnClickListener(this);

		llSpinnerTwo = (LinearLayout) findViewById(R.id.llSpinnerTwo);
		tvPriceType = (TextView) findViewById(R.id.tvPriceType);
		llSpinnerTwo.setOnClickListener(this);

		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		tvSendTime.setOnClickListener(this);

		tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		tvAllPrice.setText(AllPrice);

		tvProductNums = (TextView) findViewById(R.id.tvProductNums);
		// Adds up the quantity strings, for example "2" and "3" give 5. Each quantity must parse
		// as an int. proSum starts at 0 and findView runs once per activity instance.
		for (int i = 0; i < cartList.size(); i++) {
			proSum += Integer.parseInt(cartList.get(i).getQuantity());
		}
		tvProductNums.setText("共 " + proSum + " 件商品");

		tvAllTotalPrice = (TextView) findViewById(R.id.tvAllTotalPrice);
		tvAllTotalPrice.setText("￥" + AllPrice);

		btnApplyOrder = (Button) findViewById(R.id.btnApplyOrder);
		btnApplyOrder.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		super.fillData();
		tvChoseAdrss.setText(strAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.tvSendTime:
			SendTime();
			break;
		case R.id.btnApplyOrder:
			// 检验送货方式
			if (StringUtil.isBlank(tvSendType.getText().toString())) {
				Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
				return;
			}
			// 检验送货地址。
			if (StringUtil.isBlank(addressId)) {
				Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both the id and the shown text must be non-blank. They are set together by the
			// address task or the chooser.
			if (StringUtil.isBlank(tvChoseAdrss.getText().toString())) {
				Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// 检验付款方式
			if (StringUtil.isBlank(moneyType + "") || (moneyType + "").equals("0")) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				return;
			}
			// 会员卡支付时，比较价格。
			if (money < Double.parseDouble(AllPrice) && moneyType == 2) {
				Toast.makeText(this, "您的会员卡余额不足，请充值，或使用其他付款方式", Toast.LENGTH_SHORT).show();
				return;
			}
			// 检验送货方式
			if (tvSendType.getText().toString().equals("物业配送")) {
				intSendType = 1;
			} else if (tvSendType.getText().toString().equals("商家自送")) {
				intSendType = 0;
			} else {
				intSendType = 2;
			}
			// "尽快" is only a display label. Clearing it sends an empty deliveryTime, and the field
			// stays empty on screen afterwards.
			if (tvSendTime.getText().toString().equals("尽快")) {
				tvSendTime.setText("");
			}
			// 获取购物车id
			cartIds = "";
			for (int i = 0; i < cartList.size(); i++) {

				if (i == cartList.size() - 1) {
					cartIds += cartList.get(i).getId();
				} else {
					cartIds += cartList.get(i).getId() + ",";
				}
			}
			if (NetUtil.checkNet(this)) {
				// isFastDoubleClick drops a repeated tap so one press does not submit the order
				// twice.
				if (!StringUtil.isFastDoubleClick()) {
					// Delivery counts as offered when either flag's string form is "true". The
					// minimum-amount check applies only in that case.
					if (String.valueOf(shopBean.getDeliver()).equals("true")
							|| String.valueOf(shopBean.getCompanyDelivery()).equals("true")) {

						// With sendPrice "30" and a total of "25", the dialog appears and only
						// "继续下单" submits. With a total of "30" or more, the order goes straight
						// out.
						if (Double.parseDouble(shopBean.getSendPrice()) > Double.parseDouble(AllPrice)) {
							new AlertDialog.Builder(mContext).setTitle("提示").setMessage("当前订单金额不满足起送金额:" + shopBean.getSendPrice() + "元，不满起送金额暂时不予配送或加收配送费,请阅读店铺配送说明")
									.setPositiveButton("继续下单", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Runs when the button is tapped, so it uses the field
											// values as they are at that moment.
											new LoadOrderApplyTask(addressId, intSendType + "", moneyType + "", etRemark.getText().toString(), cartIds, tvSendTime.getText().toString())
													.execute();
										}
									}).setNegativeButton("取消", null).show();
						} else {
							new LoadOrderApplyTask(addressId, intSendType + "", moneyType + "", etRemark.getText().toString(), cartIds, tvSendTime.getText().toString())
									.execute();
						}
					} else {
						// The shop offers neither delivery flag, so the user must confirm before
						// the order goes out as an in-store order.
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("不支持送货 是否继续下单")
								.setPositiveButton("继续下单", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new LoadOrderApplyTask(addressId, intSendType + "", moneyType + "", etRemark.getText().toString(), cartIds, tvSendTime.getText().toString())
												.execute();
									}
								}).setNegativeButton("取消", null).show();

					}
				}
			} else {
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.llChoseAdrss:
			Intent intentAdress = new Intent(this, AddressListActivity.class);
			// The flag is shared and static. The chosen address comes back through
			// Constants.addRessName and Constants.addRessId, not through the result Intent.
			Constants.isChooseAddress = true;
			startActivityForResult(intentAdress, ADD_ADDRESS_ID);
			break;
		case R.id.llSpinnerTwo:
			// The payment screen needs the shop's payment code string, so this tap does nothing
			// until LoadShopViewTask has succeeded.
			if (shopBean == null) {
				break;
			}
			Intent payIntent = new Intent(this, PaymentActivity.class);
			payIntent.putExtra("payment", shopBean.getPayment());
			startActivityForResult(payIntent, CHECK_PAYMENT);
			break;
		case R.id.llSpinnerOne:
			selectSendType();
			break;
		}
	}

	/**
	 * Shows a dialog with date and time pickers that start at the current moment. The picker
	 * listeners keep the date and time fields up to date, and OK joins them as "y-M-d" plus two
	 * spaces plus "HH:mm:00". Month and day have no leading zero, while hour and minute are padded
	 * by addzero. "尽 快" stores the label instead of a time.
	 */
	private void SendTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择配送时间");
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);

		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero. It is shifted up for the stored string and shifted back
		// down for datePicker.init, which also counts from zero.
		mouth = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		date = year + "-" + mouth + "-" + day + " ";
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(year, mouth - 1, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker datepicker, int year, int mouth, int day) {
				// Again adds one to the zero-based month so the string matches the seeded format.
				date = year + "-" + (mouth + 1) + "-" + day + " ";
			}
		});

		timePicker.setIs24HourView(true);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		// Seeds time with the current moment, so OK without touching the picker still gives a
		// complete value.
		time = StringUtil.addzero(hour) + ":" + StringUtil.addzero(minute) + ":00";
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker timepicker, int hourOfDay, int minute) {
				time = StringUtil.addzero(hourOfDay) + ":" + StringUtil.addzero(minute) + ":00";
			}
		});
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A negative comparison means the chosen time is already past. AlertDialog buttons
				// close the dialog after their listener anyway, so a rejected time leaves
				// tvSendTime unchanged and the user has to reopen the picker.
				if (DateUtil.TimeCompareNow(date + " " + time) < 0) {
					Toast.makeText(GouWuCheApplyActivity.this, "配送时间不能早于当前时间", Toast.LENGTH_SHORT).show();
				} else {
					tvSendTime.setText(date + " " + time);
					dialog.dismiss();
				}
			}
		});

		builder.setNeutralButton("尽 快", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvSendTime.setText("尽快");
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private MyListAdapter mylistAdapter;

	/**
	 * Gives the list a fixed height so every row is shown at once. It inflates and measures each
	 * row, then adds the dividers between them. For example, three rows of 100px with a 2px
	 * divider give 300 + 2×2 = 304.
	 */
	public void setListViewHeight() {
		if (mylistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < mylistAdapter.getCount(); i++) {
				View listItem = mylistAdapter.getView(i, null, lvProductList);
				// Unspecified width and height make each row report its natural size.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lvProductList.getLayoutParams();
			params.height = totalHeight + (lvProductList.getDividerHeight() * (mylistAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvProductList.setLayoutParams(params);
		}
	}

	/**
	 * 物业配送和商家自送
	 */
	public void selectSendType() {
		// deliveryTypes is filled by LoadShopViewTask. defaultItem keeps the last choice so it is
		// pre-checked the next time.
		new AlertDialog.Builder(this).setTitle("配送方式").setSingleChoiceItems(deliveryTypes, defaultItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is stored only as text in tvSendType. The submit handler later maps
				// that text to a code.
				defaultItem = which;
				tvSendType.setText(deliveryTypes[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * 选择支付方式
	 */
	public void selectPriceType() {
		// Works like selectSendType but over paymentTypes. It also converts the picked label to
		// moneyType straight away.
		new AlertDialog.Builder(this).setTitle("支付方式").setSingleChoiceItems(paymentTypes, defaultItem2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				defaultItem2 = which;
				tvPriceType.setText(paymentTypes[which]);
				moneyType = getMoneyType(paymentTypes[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is only being recreated, for example on rotation.
		// The cart entry then survives and the new instance reads it again.
		if (isFinishing()) {
			((CommonApplication) getApplicationContext()).deletehmCache("cartList");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {

		switch (requestCode) {
		case ADD_ADDRESS_ID:
			if (resultCode == RESULT_OK) {
				// The address chooser returns its pick through static Constants fields, so only
				// the result code is checked here.
				tvChoseAdrss.setText(Constants.addRessName);
				addressId = Constants.addRessId;
			}
			break;
		case CHECK_PAYMENT:
			if (resultCode == RESULT_OK) {
				// The label is shown and also turned into moneyType, so the two stay in step.
				tvPriceType.setText(result.getStringExtra("backPayment"));
				moneyType = getMoneyType(result.getStringExtra("backPayment"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Labels map to codes: cash 1, card balance 2, Alipay, bank card or online 3, POS 4. Any other label
	 * gives 0, which the submit check rejects.
	 */
	public int getMoneyType(String typeName) {
		// The checks are separate ifs, but the labels differ, so at most one matches. typeName
		// must not be null, since equals is called on it.
		int type = 0;

		if (typeName.equals("现金付款")) {
			type = 1;
		}
		if (typeName.equals("会员卡余额")) {
			type = 2;
		}
		if (typeName.equals("支付宝支付") || typeName.equals("银行卡支付") || typeName.equals("在线支付")) {
			type = 3;
		}
		if (typeName.equals("POS机刷卡")) {
			type = 4;
		}
		return type;
	}

	// 默认地址
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
		protected LoadAddressListTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;

			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(GouWuCheApplyActivity.this)));
				parameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(GouWuCheApplyActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				// A SystemException is only printed, so a network failure reaches onPostExecute as
				// a null result.
				object = helper.call("address/mine", parameters);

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

						List<AddressBean> temp = AddressBean.constractList(result.getJSONArray("addresses"));
						// An empty list leaves addressId blank, so submit stays blocked until the
						// user picks an address.
						if (!temp.isEmpty()) {
							// The shown text is the location name, a space, then the street
							// address.
							strAddress = temp.get(0).getLocation().getName() + " " + temp.get(0).getAddr();
							addressId = temp.get(0).getId();
							fillData();
						}
					} else if (result.getInt("status") == Constants.FAIL) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	// 会员卡信息
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;

			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(GouWuCheApplyActivity.this)));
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
						cardBean = JSON.parseObject(result.getJSONObject("card").toString(), CardBean.class);
						// The balance string must parse as a double.
						money = Double.parseDouble(cardBean.getMoney());

					} else if (result.getInt("status") == Constants.FAIL) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Submits the order. The constructor copies the six values so later edits on screen do not
	 * change a request that has already started.
	 */
	class LoadOrderApplyTask extends AsyncTask<String, Void, JSONObject> {
		private String addressId;
		private String delivery;
		private String payment;
		private String cartIds;
		private String remark;
		private String deliveryTime;

		protected LoadOrderApplyTask(String addressId, String delivery, String payment, String remark, String cartIds, String deliveryTime) {
			this.addressId = addressId;
			this.delivery = delivery;
			this.payment = payment;
			this.cartIds = cartIds;
			this.remark = remark;
			this.deliveryTime = deliveryTime;
		}

		@Override
		protected void onPreExecute() {
			// pd is also used by LoadShopViewTask. It is created once and reused, then dismissed
			// in onPostExecute.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(GouWuCheApplyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {

				OrderHelper helper = new OrderHelper();
				// A SystemException leaves object null, which onPostExecute reports as a failed
				// load.
				object = helper.saveOrder(SharedPrefUtil.getToken(GouWuCheApplyActivity.this), addressId, delivery, payment, remark, cartIds, deliveryTime);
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
					if (result.getInt("status") == Constants.SUCCESS) {

						Toast.makeText(GouWuCheApplyActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						// For payment codes "3" and "5", only the label "支付宝支付" goes on to
						// ReadyPayActivity. The other labels with those codes run
						// LoadOrderListTask, which is given the same pd.
						if (payment.equals("3") || payment.equals("5")) {
							if (tvPriceType.getText().toString().trim().equals("支付宝支付")) {
								Intent intent = new Intent(GouWuCheApplyActivity.this, ReadyPayActivity.class);
								intent.putExtra("OrderType", "ProductOrder");
								finish();
								startActivity(intent);
							} else {
								new LoadOrderListTask(mContext, GouWuCheApplyActivity.this, 1, pd).execute();
							}
						} else {
							// Every other payment code opens OrderApplyActivity and closes this
							// screen. onDestroy then removes the cached cart.
							Intent intent = new Intent(GouWuCheApplyActivity.this, OrderApplyActivity.class);
							startActivity(intent);
							finish();
						}

					} else if (result.getInt("status") == Constants.FAIL) {
						// On failure the server's message is shown and the screen stays open, so
						// the user can resubmit.
						Toast.makeText(GouWuCheApplyActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 商家信息 获取商家配送信息
	class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(GouWuCheApplyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;

			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("id", params[0]));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("shop/view", parameters);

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
					if (result.getInt("status") == Constants.SUCCESS) {
						shopBean = JSON.parseObject(result.getJSONObject("shop").toString(), ShopBean.class);

						// 产品送货方式echo
						if (shopBean.getCompanyDelivery().equals("true") && shopBean.getDeliver().equals("true")) {
							deliveryTypes = new String[2];
							deliveryTypes[0] = "物业配送";
							deliveryTypes[1] = "商家自送";
						}
						if (shopBean.getCompanyDelivery().equals("true") && !shopBean.getDeliver().equals("true")) {
							deliveryTypes = new String[1];
							deliveryTypes[0] = "物业配送";
						}
						if (!shopBean.getCompanyDelivery().equals("true") && shopBean.getDeliver().equals("true")) {
							deliveryTypes = new String[1];
							deliveryTypes[0] = "商家自送";
						}
						// 设置不支持送货方式。
						// 判断送货方式。第一种情况。都不支持送货
						if (shopBean.getDeliver().equals("false") && shopBean.getCompanyDelivery().equals("false")) {
							deliveryTypes = new String[1];
							deliveryTypes[0] = "到店消费";
							tvtext.setText(R.string.str_product_order_text);
						}
						// 如果支持送货
						if (shopBean.getDeliver().equals("true") || shopBean.getCompanyDelivery().equals("true")) {
							// For example, sendPrice "20" and a total of "35" hide the delivery
							// note. A total of "15" keeps it visible with the minimum amount.
							if (Double.parseDouble(shopBean.getSendPrice()) > Double.parseDouble(AllPrice)) {
								tvtext.setText("当前订单金额不满足起送金额" + shopBean.getSendPrice() + "元，不满起送金额可能不配送，或加配送费");
							} else {
								llsendsay.setVisibility(View.GONE);
							}
						}
						if (!StringUtil.isBlank(shopBean.getPayment())) {
							// Payment codes map to labels: 1 cash, 2 card balance, 3 online, 4
							// POS, 5 bank card. For example, "1,3" gives ["现金付款", "在线支付"]. Order is
							// kept, so the first code becomes the default.
							String[] payment = shopBean.getPayment().split(",");
							paymentTypes = new String[payment.length];
							for (int i = 0; i < payment.length; i++) {
								// Each code is parsed once per check, so a non-numeric code throws
								// NumberFormatException. A code outside 1 to 5 leaves a null entry
								// in the array.
								if (Integer.parseInt(payment[i]) == 1) {
									paymentTypes[i] = "现金付款";
								}
								if (Integer.parseInt(payment[i]) == 2) {
									paymentTypes[i] = "会员卡余额";
								}
								if (Integer.parseInt(payment[i]) == 3) {
									paymentTypes[i] = "在线支付";
								}
								if (Integer.parseInt(payment[i]) == 4) {
									paymentTypes[i] = "POS机刷卡";
								}
								if (Integer.parseInt(payment[i]) == 5) {
									paymentTypes[i] = "银行卡支付";
								}
							}
						}
						// The first delivery option is preselected, so the blank-delivery check at
						// submit passes once the shop has loaded.
						if (deliveryTypes.length > 0) {
							tvSendType.setText(deliveryTypes[0]);
						}
						if (paymentTypes != null && paymentTypes.length > 0) {
							tvPriceType.setText(paymentTypes[0]);
							// The first payment code becomes the default, and moneyType is set
							// from its label.
							moneyType = getMoneyType(paymentTypes[0]);
						}
						progressbar.setVisibility(View.GONE);

					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	private int day;
	private int hour;
	private int minute;
	/**
	 * Month of the picker's starting date, already shifted to count from 1.
	 */
	private int mouth;
	/**
	 * Payment code from getMoneyType. It stays 0 until a label has been chosen or preselected.
	 */
	private int moneyType;
	private int year;
	/**
	 * Time part written by SendTime and its picker listener, for example "09:05:00".
	 */
	String time = "";
	/**
	 * Date part written by SendTime, with a trailing space.
	 */
	String date = "";
	String cartIds = "";
	/**
	 * This empty list is replaced in findView by the list from the application cache.
	 */
	private List<CartsBean> cartList = new ArrayList<CartsBean>();
	private int proSum = 0;

	/**
	 * Shows one row per cart entry with the product's name, quantity, price and image. getItem
	 * returns the position, not the bean.
	 */
	private class MyListAdapter extends BaseAdapter {
		CartsBean tradeBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return cartList.size();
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
			// New rows are inflated and their child views stored in a ViewHolder tag. Recycled
			// rows reuse those lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gouwuche_apply_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);

				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			tradeBean = cartList.get(position);
			viewHolder.tvName.setText(tradeBean.getProduct().getName());
			viewHolder.tvNum.setText(tradeBean.getQuantity());
			viewHolder.tvPrice.setText(tradeBean.getProduct().getPrice());
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(tradeBean.getProduct().getImg(), viewHolder.ivImg);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView ivImg;
		TextView tvName;
		TextView tvNum;
		TextView tvPrice;

	}
}
