/*
 * Confirms a quick order for one shop and submits it. onCreate reads the product list, the total
 * price text and the shop id from the launching intent. It then starts background requests for the
 * card balance, the shop details and the user's addresses, and their results fill the fields that
 * the apply button later checks. The user picks an address, a payment method, a delivery type and
 * a delivery time through dialogs or child activities whose results return in onActivityResult.
 * After a successful "order/quick" post, the next screen depends on the payment code:
 * ReadyPayActivity, a UrlWebView page found through LoadOrderListTask, or OrderApplyActivity.
 */
package com.renlera.yinwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FastOrderAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.bean.ProductFastBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title:订单申请
 * </p>
 * <p>
 * Description:订单申请
 * </p>
 */

public class FastOrderApplyActivity extends UIBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the address picker. onActivityResult matches it and then reads the chosen
	 * address from Constants.addRessName and Constants.addRessId.
	 */
	public static final  int		ADD_ADDRESS_ID		= 8;

	private Context mContext;
    private LinearLayout llsendsay;
	private TextView tvChoseAdrss;
	private ListView lvProductList;
	private EditText etRemark;
	private Button btnApplyOrder;
	private TextView tvInfo;

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	/**
	 * The two text parts of a chosen delivery time, written by the picker listeners in
	 * chooseSendTime. date is year-month-day followed by a trailing space, with month and day not
	 * zero-padded. time is hour:minute:00.
	 */
	String date = "";
	String time = "";

	private TextView tvProductSize, tvAllPrice;
	/**
	 * Replaced in onCreate by the intent's "productFastList" extra. Each quantity is a numeric
	 * string that findView parses with Integer.parseInt.
	 */
	private List<ProductFastBean>	productFastList	= new ArrayList<ProductFastBean>();
	private String strAddress = "";

	/**
	 * Delivery code sent as order.delivery: 1 for "物业配送", 0 for "商家自送", and 2 for any other label
	 * such as "到店消费".
	 */
	private int intSendType = 0;
	/**
	 * Filled by LoadAddressListTask or by the address picker result. While it is blank, the apply
	 * button refuses to submit.
	 */
	private String addressId = "";
	/**
	 * Total item count, summed once in findView. It is shown on screen and sent as order.quantity.
	 */
	int quantitySum = 0;
	FastOrderAdapter fastOrderAdapter;
	/**
	 * Index of the last choice in the delivery dialog and in the payment dialog, so that reopening
	 * a dialog pre-checks the earlier choice.
	 */
	private int defaultItem = 0, defaultItem2 = 0;
	private TextView tvSendType, tvPriceType, tvSendTime;
	/**
	 * sendTypes is built from the shop's delivery flags and paymentTypes from the shop's
	 * comma-separated payment codes, both in LoadShopViewTask.
	 */
	private String[] sendTypes, paymentTypes;
	/**
	 * Payment code from getMoneyType, in the range 1 to 5. The value 0 means no known payment name
	 * was matched, and the apply button then blocks submission.
	 */
	private int moneyType;
	private String shopId;
	/**
	 * Total price as displayed, which may carry a "￥" prefix. Each numeric use strips it first, so
	 * "￥25.5" parses to 25.5.
	 */
	private String AllPrice;
	ShopBean shopBean;
	/**
	 * Card balance set by LoadCardViewTask. Until that task succeeds it stays 0.00, so with
	 * payment code 2 any positive total fails the balance check.
	 */
	private Double money=0.00;

	/**
	 * Request code for PaymentActivity, equal to 1232.
	 */
	private static final int CHECK_PAYMENT = 1200 + 32;

	// 时间控件
	private int year, mouth, day;
	private int hour, minute;
	CardBean cardBean;
	
	/**
	 * Reads the extras before findView runs, because findView builds the adapter from
	 * productFastList and sums its quantities.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_order_apply_layout);
		mContext = this;
		// 数据来源
		productFastList = (List<ProductFastBean>) getIntent().getSerializableExtra("productFastList");
		Bundle bundle = getIntent().getExtras();
		// The extra must be a String, otherwise this cast throws a ClassCastException.
		AllPrice = (String) bundle.get("AllPrice");
		shopId = (String) bundle.get("shopId");
		// 初始化数据

    	//卡余额
        new LoadCardViewTask().execute();
		new LoadShopViewTask().execute(shopId);
		new LoadAddressListTask().execute();
		findView();

	}

	/**
	 * Binds the views, sets the header title and hides the right-hand button. It also sizes the
	 * product list so every row shows, and fills the item count and total price. For example,
	 * quantities "2" and "3" give quantitySum 5 and the text "共 5 件商品".
	 */
	@Override
	public void findView() {
		super.findView();
		llsendsay = (LinearLayout) findViewById(R.id.llsendsay);
        tvInfo = (TextView) findViewById(R.id.tvInfo);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvChoseAdrss = (TextView) findViewById(R.id.tvChoseAdrss);
		lvProductList = (ListView) findViewById(R.id.lvProductList);
		fastOrderAdapter = new FastOrderAdapter(this, productFastList);
		// The height is computed from the adapter's own row views, so it can run before the
		// adapter is attached to the list.
		setListViewHeight(fastOrderAdapter);
		lvProductList.setAdapter(fastOrderAdapter);
		tvProductSize = (TextView) findViewById(R.id.tvProductSize);

		tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		tvPriceType = (TextView) findViewById(R.id.tvPriceType);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		etRemark = (EditText) findViewById(R.id.etRemark);
       tvInfo = (TextView) findViewById(R.id.tvInfo);

		btnApplyOrder = (Button) findViewById(R.id.btnApplyOrder);
		btnApplyOrder.setOnClickListener(this);
		
		// findView runs once per onCreate, so the sum is not counted twice. A non-numeric quantity
		// throws NumberFormatException.
		for (int i = 0; i < productFastList.size(); i++) {

			quantitySum = quantitySum+Integer.parseInt(productFastList.get(i).getQuantity());

		}

        tvProductSize.setText("共 " + quantitySum + " 件商品");
		tvAllPrice.setText(AllPrice);

	}

	/**
	 * Called by LoadAddressListTask once it has chosen strAddress, to push that text into the
	 * address label.
	 */
	@Override
	public void fillData() {
		super.fillData();

		tvChoseAdrss.setText(strAddress);

	}

	/**
	 * 选择收货地址
	 * 
	 * @param view
	 */
	public void chooseAddress(View view) {
		// The flag is set before launch. The chosen address comes back through onActivityResult
		// under ADD_ADDRESS_ID.
		Intent intentAdress = new Intent(this, AddressListActivity.class);
		Constants.isChooseAddress = true;
		startActivityForResult(intentAdress, ADD_ADDRESS_ID);
	}

	/**
	 * 选择支付方式 --启动activity
	 * 
	 * @param view
	 */
	public void choosePayment(View view) {
		Intent payIntent = new Intent(mContext, PaymentActivity.class);
		// Does nothing until LoadShopViewTask has set shopBean, because PaymentActivity receives
		// the shop's raw payment string.
		if (shopBean == null) {
			return;
		}
		payIntent.putExtra("payment", shopBean.getPayment());
		startActivityForResult(payIntent, CHECK_PAYMENT);
	}

	/**
	 * 选择配送方式
	 * 
	 * @param view
	 */
	public void chooseSendType(View view) {

		selectSendType();
	}

	/**
	 * 选择配送时间
	 * 
	 * @param view
	 */
	public void chooseSendTime(View view) {

		chooseSendTime();
	}

	/**
	 * Handles the back button and the apply button, each guarded by Utils.isFastDoubleClick
	 * against repeated taps.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.llmoreback: // 返回
			if (!Utils.isFastDoubleClick()) {
				finish();
			}
			break;

		case R.id.btnApplyOrder: // 申请订单
			if (!Utils.isFastDoubleClick()) {
				// Checks run in a fixed order: delivery type, address id, address text, payment
				// code, then card balance. The first failing check shows a toast and stops.
				if (StringUtil.isBlank(tvSendType.getText().toString())) {
					Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isBlank(addressId)) {
					Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isBlank(tvChoseAdrss.getText().toString())) {
					Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
                // moneyType 0 means getMoneyType matched no known payment name.
                if (StringUtil.isBlank(moneyType + "") || (moneyType+"").equals("0")) {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    return;
                }
				// The balance check applies only to card payment, code 2. For example, a balance
				// of 20.0 against "￥30" gives 20 < 30, so a top-up toast appears.
				if (money<Double.parseDouble(AllPrice.replace("￥", ""))&&moneyType==2) {
					Toast.makeText(this, "您的会员卡余额不足，请充值，或使用其他付款方式", Toast.LENGTH_SHORT).show();
					return;
				}
				// The label "尽快" is sent as an empty order.deliveryTime. Any other label is sent
				// as shown.
				String sendTimeString = tvSendTime.getText().toString();

                // Turns the delivery label into intSendType. A blank label was already rejected
                // above, so the else branch covers labels such as "到店消费".
                if (tvSendType.getText().toString().equals("物业配送")) {
					intSendType = 1;
				}else if (tvSendType.getText().toString().equals("商家自送")){
					intSendType = 0;
				}else{
                    intSendType = 2;
				}

                // Built once before any dialog opens, so the dialog listeners below submit this
                // same JSON.
                String context = write2Json();
				// 不支持送货时，询问是否继续下单
				if (intSendType == 2) {
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage("不支持送货 是否继续下单").setPositiveButton("继续下单", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						// The ten arguments must keep this order, because LoadOrderQuickTask reads
						// them by position 0 to 9.
						new LoadOrderQuickTask(mContext, FastOrderApplyActivity.this, moneyType + "", pd)
									.execute(SharedPrefUtil.getToken(mContext), addressId, intSendType + "", moneyType + "",
											etRemark.getText().toString().trim(), sendTimeString.equals("尽快") ? "" : sendTimeString,
											AllPrice.replace("￥", ""), quantitySum + "", shopId, context);
						};
					}).setNegativeButton("取消", null).show();
					return;
				}


				if (NetUtil.checkNet(this)) {
					if (!StringUtil.isFastDoubleClick()) {
						// Compares the shop's minimum delivery price with the total. For example,
						// a send price of "20" against "￥15" gives 20 > 15, so the user must
						// confirm before the order is posted.
						if(Double.parseDouble(shopBean.getSendPrice())>Double.parseDouble(AllPrice.replace("￥", ""))){
							new AlertDialog.Builder(mContext).setTitle("提示")
									.setMessage("当前订单金额不满足起送金额:"+shopBean.getSendPrice()+"元，不满起送金额暂时不予配送或加收配送费,请阅读店铺配送说明")
									.setPositiveButton("继续下单", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											new LoadOrderQuickTask(mContext, FastOrderApplyActivity.this, moneyType + "", pd)
													.execute(SharedPrefUtil.getToken(mContext), addressId, intSendType + "", moneyType + "",
															etRemark.getText().toString().trim(), sendTimeString.equals("尽快") ? "" : sendTimeString,
															AllPrice.replace("￥", ""), quantitySum + "", shopId, context);

										};
									}).setNegativeButton("取消", null).show();
						}else{
							new LoadOrderQuickTask(mContext, FastOrderApplyActivity.this, moneyType + "", pd)
									.execute(SharedPrefUtil.getToken(mContext), addressId, intSendType + "", moneyType + "",
											etRemark.getText().toString().trim(), sendTimeString.equals("尽快") ? "" : sendTimeString,
											AllPrice.replace("￥", ""), quantitySum + "", shopId, context);

						}
					}
				} else {
					Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}

			}
		}

	}

	/**
	 * 拼接成json
	 * 
	 * @return
	 */
	private String write2Json() {
		// Builds a JSON array by string concatenation. Each product becomes an object with a fixed
		// type "店铺价" and price, quantity and productId as strings, with commas placed only between
		// objects. An empty list gives "[]" and two products give "[{...},{...}]".
		String str = "";

		for (int i = 0; i < productFastList.size(); i++) {
			str +="{\"type\":\"店铺价\"," + "\"price\":\"" + productFastList.get(i).getPrice() + "\"," + "\"quantity\":\""
					+ productFastList.get(i).getQuantity() + "\"," + "\"productId\":\"" + productFastList.get(i).getId()
					+ "\"}";

			if (i < productFastList.size() - 1) {
				str += ",";
			}

		}

		return "[" + str + "]";
	}

	/**
	 * 选择时间处理
	 */
	private void chooseSendTime() {
		// Shows a dialog with date and time pickers preset to now. The picker listeners rewrite
		// date and time as the user scrolls. OK validates the combined text, and "尽 快" sets the
		// label to "尽快".
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择配送时间");
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);

		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to store a human month.
		mouth = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DATE);
		// date is seeded here so that OK still has a value when the date picker is never touched.
		date = year + "-" + mouth + "-" + day + " ";
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(year, mouth - 1, day, new DatePicker.OnDateChangedListener() {

			public void onDateChanged(DatePicker datepicker, int year, int mouth, int day) {
				FastOrderApplyActivity.this.date = year + "-" + (mouth + 1) + "-" + day + " ";
			}
		});
		timePicker.setIs24HourView(true);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		// time is seeded the same way. Seconds are always ":00".
		time = StringUtil.addzero(hour) + ":" + StringUtil.addzero(minute) + ":00";
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker timepicker, int hourOfDay, int minute) {
				FastOrderApplyActivity.this.time = StringUtil.addzero(hourOfDay) + ":" + StringUtil.addzero(minute)
						+ ":00";

			}
		});

		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A negative result from DateUtil.TimeCompareNow counts as a time before now: a
				// toast appears and tvSendTime stays unchanged.
				if (DateUtil.TimeCompareNow(date + " " + time) < 0) {
					Toast.makeText(FastOrderApplyActivity.this, "配送时间不能早于当前时间", Toast.LENGTH_SHORT).show();
				} else {
					tvSendTime.setText(date + " " + time);
					dialog.dismiss();
				}
			}
		});

		// The onClick submit code maps this "尽快" label to an empty delivery time.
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

	/**
	 * Sets the list height to the sum of its rows so every row shows at full size. Each row is
	 * measured with a spec of 0, which is MeasureSpec.UNSPECIFIED, and the dividers between rows
	 * are added. For example, 3 rows of 120 px with 2 px dividers give 360 + 2 × 2 = 364. A null
	 * or empty adapter leaves the height unchanged.
	 */
	public void setListViewHeight(FastOrderAdapter adapter) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, lvProductList);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = lvProductList.getLayoutParams();
		params.height = totalHeight + lvProductList.getDividerHeight() * (adapter.getCount() - 1);
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params;
		mParams.setMargins(0, 0, 0, 0);
		lvProductList.setLayoutParams(params);
	}

	/**
	 * 选择配送方式对话框
	 */
	public void selectSendType() {
		// Lists the sendTypes chosen by LoadShopViewTask. A pick updates the label and
		// defaultItem, and the label later decides intSendType.
		new AlertDialog.Builder(this).setTitle("配送方式")
				.setSingleChoiceItems(sendTypes, defaultItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						defaultItem = which;
						tvSendType.setText(sendTypes[which]);
						dialog.dismiss();

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * In-place payment picker. It keeps moneyType in step with the label through getMoneyType.
	 */
	public void selectPriceType() {
		new AlertDialog.Builder(this).setTitle("支付方式")
				.setSingleChoiceItems(paymentTypes, defaultItem2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						defaultItem2 = which;
						tvPriceType.setText(paymentTypes[which]);
						moneyType = getMoneyType(paymentTypes[which]);
						dialog.dismiss();

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Removes the "cartList" entry from the application's cache when this screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CommonApplication) getApplicationContext()).deletehmCache("cartList");
	}

	/**
	 * The address result is read from static fields in Constants, not from the returned intent. It
	 * is also saved as the preferred address id, which LoadAddressListTask looks for on later
	 * loads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_ADDRESS_ID:
			if (resultCode == Activity.RESULT_OK) {
				tvChoseAdrss.setText(Constants.addRessName);
				addressId = Constants.addRessId;
				SharedPrefUtil.setAddressId(mContext, addressId);
			}
			break;
		case CHECK_PAYMENT:
			// 确认支付方式
			if (resultCode == Activity.RESULT_OK) {
				// The payment label and moneyType both come from the "backPayment" extra, so they
				// stay consistent.
				tvPriceType.setText(data.getStringExtra("backPayment"));
				// 转换为moneyType
				moneyType = getMoneyType(data.getStringExtra("backPayment"));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * @param string
	 * @return 如果存在则返回该类型的类型Id，否则返回0
	 */
	public int getMoneyType(String string) {
		// Reverse of the code-to-label switch in LoadShopViewTask. For example, "支付宝支付" gives 3
		// and an unknown label gives 0. A null argument throws NullPointerException.
		int moneyType = 0;
		if (string.equals("现金付款")) {
			moneyType = 1;
		}
		if (string.equals("会员卡余额")) {
			moneyType = 2;
		}
		if (string.equals("支付宝支付")) {
			moneyType = 3;
		}
		if (string.equals("POS机刷卡")) {
			moneyType = 4;
		}
		if (string.equals("银行卡支付")) {
			moneyType = 5;
		}
		return moneyType;
	}

	/**
	 * Fetches the shop by id from "shop/view". From the response it derives delivery options,
	 * payment options, the minimum-price notice and the default selections.
	 */
	class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... parames) {

			// Stays null when BusinessHelper throws SystemException, which onPostExecute reports
			// as a load failure.
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				PostParameter id = new PostParameter("id", parames[0]);
				parameters.add(id);
				json = new BusinessHelper().call("shop/view", parameters);
			} catch (SystemException e1) {

				e1.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
							shopBean = JSON.parseObject(result.getJSONObject("shop").toString(), ShopBean.class);
							// Delivery options come from two string flags. Both "true" give both
							// options, and exactly one "true" gives that single option.
							if (shopBean.getCompanyDelivery().equals("true") && shopBean.getDeliver().equals("true")) {
								sendTypes = new String[2];
								sendTypes[0] = "物业配送";
								sendTypes[1] = "商家自送";
							}
							if (shopBean.getCompanyDelivery().equals("true") && !shopBean.getDeliver().equals("true")) {
								sendTypes = new String[1];
								sendTypes[0] = "物业配送";
							}
							if (!shopBean.getCompanyDelivery().equals("true") && shopBean.getDeliver().equals("true")) {
								sendTypes = new String[1];
								sendTypes[0] = "商家自送";
							}
						// Both flags "false" means in-store consumption only, with an explanatory
						// text in tvInfo.
						if(shopBean.getDeliver().equals("false") && shopBean.getCompanyDelivery().equals("false")) {
							sendTypes = new String[1];
							sendTypes[0] = "到店消费";
							tvInfo.setText(R.string.str_product_order_text);
						}
						// When any delivery exists, the notice stays visible with the minimum
						// amount if the total is below it, and is hidden otherwise. For example, a
						// send price of "20" against "￥25" hides llsendsay.
						if (shopBean.getDeliver().equals("true")||shopBean.getCompanyDelivery().equals("true")) {
							if(Double.parseDouble(shopBean.getSendPrice())>Double.parseDouble(AllPrice.replace("￥", ""))){
                                tvInfo.setText("当前订单金额不满足起送金额"+shopBean.getSendPrice()+"元，不满起送金额可能不配送，或加配送费");
							}else{
								llsendsay.setVisibility(View.GONE);
							}
						}
								//后台返回的支付方式字符串处理
								if (!StringUtil.isBlank(shopBean.getPayment())) {
									String[] result1 = shopBean.getPayment().split(",");
									paymentTypes = new String[result1.length];
									for (int i = 0; i < result1.length; i++) {
										switch (Integer.parseInt(result1[i])) {
										case 1:
											paymentTypes[i] = "现金付款";
											break;
										case 2:
											paymentTypes[i] = "会员卡余额";
											break;
										case 3:
											paymentTypes[i] = "支付宝支付";
											break;
										case 4:
											paymentTypes[i] = "POS机刷卡";
											break;
										case 5:
											paymentTypes[i] = "银行卡支付";
											break;
										default:
											break;
										}
									}
								}
								//*********************************************初始化*********************************************
								if (sendTypes.length > 0) {
									tvSendType.setText(sendTypes[0]);
								}
								if (paymentTypes != null && paymentTypes.length > 0) {
									tvPriceType.setText(paymentTypes[0]);
									moneyType = getMoneyType(paymentTypes[0]);
								}
						progressbar.setVisibility(View.GONE);

					} else if (result.getInt("status") == Constants.FAIL) {
						// A FAIL status shows the server's msg text.
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();

					Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();

				}

			} else {
				Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();

			}

		}
	}

	/**
	 * Posts the order to "order/quick" with positional arguments. It keeps the payment code as a
	 * string for choosing the next screen.
	 */
	public class LoadOrderQuickTask extends AsyncTask<String, Void, JSONObject> {

		Context mContext = null;
		Activity mActivity = null;
		String mPayment = null;
		Dialog pd = null;

		public LoadOrderQuickTask(Context mContext, Activity activity, String payment, Dialog pd) {
			super();
			this.mContext = mContext;
			this.mActivity = activity;
			this.mPayment = payment;
			this.pd = pd;
		}

		/**
		 * Creates a loading dialog only when none was passed in, then shows it. onPostExecute
		 * dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... parames) {

			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				// Argument positions: token, address, delivery, payment, remark, time, price,
				// quantity, shop, then the product JSON.
				PostParameter accessToken = new PostParameter("accessToken", parames[0]);
				PostParameter addressId = new PostParameter("addressId", parames[1]);
				PostParameter order_delivery = new PostParameter("order.delivery", parames[2]);
				PostParameter order_payment = new PostParameter("order.payment", parames[3]);
				PostParameter order_remark = new PostParameter("order.remark", parames[4]);
				PostParameter order_deliveryTime = new PostParameter("order.deliveryTime", parames[5]);
				PostParameter order_price = new PostParameter("order.price", parames[6]);
				PostParameter order_quantity = new PostParameter("order.quantity", parames[7]);
				PostParameter shopId = new PostParameter("order.shop.id", parames[8]);
                PostParameter content = new PostParameter("content", parames[9]);

				parameters.add(accessToken);
				parameters.add(addressId);
				parameters.add(order_delivery);
				parameters.add(order_payment);
				parameters.add(order_remark);
				parameters.add(order_deliveryTime);
				parameters.add(order_price);
				parameters.add(order_quantity);
				parameters.add(shopId);
                parameters.add(content);
                json = new BusinessHelper().call("order/quick", parameters);
			} catch (SystemException e1) {

				e1.printStackTrace();
			}
			return json;
		}

		/**
		 * On success, payment codes "3" and "5" need further steps. An Alipay label opens
		 * ReadyPayActivity, and otherwise LoadOrderListTask looks up the new order for bank card
		 * payment. All other codes go to OrderApplyActivity, and RELOGIN opens LoginActivity.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();

						if (mPayment.equals("3") || mPayment.equals("5")) {
							if (tvPriceType.getText().toString().trim().equals("支付宝支付")){
                                Intent intent = new Intent(mContext,ReadyPayActivity.class);
                                intent.putExtra("OrderType","ProductOrder");
                                // finish only schedules teardown, so startActivity still launches
                                // the next screen from this activity.
                                finish();
                                startActivity(intent);
                            } else {
                                new LoadOrderListTask(SharedPrefUtil.getToken(mContext), 1).execute();
                            }
						} else {
							Intent intent = new Intent(mContext, OrderApplyActivity.class);
							mActivity.finish();
							mActivity.startActivity(intent);

						}

					} else if (result.getInt("status") == Constants.RELOGIN) {
						Intent login = new Intent(mContext, LoginActivity.class);
						startActivity(login);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the caller's orders from "order/mine" with state "3", sorted by addTime in
	 * descending order from page begin. It treats the first order as the one just placed.
	 */
	public class LoadOrderListTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken;
		private int		begin;

		public LoadOrderListTask(String accessToken, int begin) {
			super();
			this.accessToken = accessToken;
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
			// A loading dialog is created only when none exists yet, then shown. onPostExecute
			// dismisses it.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "正在生成订单...");
			}
			pd.show();

		}

		@Override
		protected JSONObject doInBackground(String... parames) {

			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				PostParameter accessToken = new PostParameter("accessToken", this.accessToken);
				PostParameter states = new PostParameter("query.states", "3");
				PostParameter order = new PostParameter("query.order", "addTime");
				PostParameter desc = new PostParameter("query.desc", "true");
				PostParameter begin = new PostParameter("query.begin", this.begin);
				parameters.add(accessToken);
				parameters.add(states);
				parameters.add(order);
				parameters.add(desc);
				parameters.add(begin);

				json = new BusinessHelper().call("order/mine", parameters);
			} catch (SystemException e1) {

				e1.printStackTrace();
			}
			return json;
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
						// OrderBean.constractList may throw SystemException, which the second
						// catch handles. An empty list leaves the user on this screen.
						List<OrderBean> temp = OrderBean.constractList(result.getJSONArray("orders"));
						if (temp.size() > 0) {
							OrderBean OrderBean = temp.get(0);
							String orderIdString = OrderBean.getId();
							// Opens the bank card payment page for the order id. The "onKey" extra
							// controls whether the back key works there.
							Intent mIntent = new Intent(mContext, UrlWebView.class);
							mIntent.putExtra("url", "http://api.mall.example/order/wangyin?orderId="+orderIdString);
							mIntent.putExtra("title", "银行卡支付");
							mIntent.putExtra("onKey", true);// 能否点击回退键
							startActivity(mIntent);
							finish();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * 加载地址列表任务
	 * 
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Loads the user's addresses from "address/mine" using the token and the saved location
		 * id.
		 */
		@Override
		protected JSONObject doInBackground(String... parames) {

			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				PostParameter token = new PostParameter("accessToken", SharedPrefUtil.getToken(mContext));
				PostParameter locationId = new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext));
				parameters.add(token);
				parameters.add(locationId);
				json = new BusinessHelper().call("address/mine", parameters);
			} catch (SystemException e1) {

				e1.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean.constractList(result.getJSONArray("addresses"));
						if (temp.size() > 0) {

							// A saved preferred id is matched against the list, and the matching
							// address is used. If nothing matches, the first address is used and
							// saved as the new preference. With no saved id, the first address is
							// used without saving it.
							if (!StringUtil.isBlank(SharedPrefUtil.getAddressId(mContext))) {
								Boolean hasId = false;
								for (AddressBean addressbean : temp) {
									if (addressbean.getId().equals(SharedPrefUtil.getAddressId(mContext))) {
										strAddress = addressbean.getLocation().getName() + " " + addressbean.getAddr();
										addressId = addressbean.getId();
										hasId = true;
									}

								}
								if (!hasId) {
									strAddress = temp.get(0).getLocation().getName() + " " + temp.get(0).getAddr();
									addressId = temp.get(0).getId();
									SharedPrefUtil.setAddressId(mContext, addressId);
								}

							} else {
								strAddress = temp.get(0).getLocation().getName() + " " + temp.get(0).getAddr();
								addressId = temp.get(0).getId();
							}
						}

						// Runs on success even with zero addresses, which leaves strAddress as it
						// was.
						fillData();

					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
					} else if (result.getInt("status") == Constants.RELOGIN) {
						// RELOGIN shows the server message and opens LoginActivity.
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(FastOrderApplyActivity.this, LoginActivity.class));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}



    /**
     * Loads the user's card from "card/mine" and stores its money string parsed as a double in
     * money. Any non-success status leaves money at 0.00.
     */
    class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... parames) {

            JSONObject json = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                PostParameter token = new PostParameter("accessToken", SharedPrefUtil.getToken(FastOrderApplyActivity.this));
                parameters.add(token);
                json = new BusinessHelper().call("card/mine", parameters);
            } catch (SystemException e1) {

                e1.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    if (result.getInt("status") == Constants.SUCCESS) {

						cardBean = JSON.parseObject(result.getJSONObject("card").toString(), CardBean.class);
						money=Double.parseDouble(cardBean.getMoney());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

}
