/*
 * Builds the order confirmation screen for the products passed in the launching Intent and submits
 * the order to the shop-order/quick endpoint. onCreate expands multi-spec products into one
 * display row per spec, starts background loads for the card, the shop and the user's addresses,
 * and wires the views. The shop load fills the delivery and payment choices, and the address load
 * fills the default address. The pick dialogs write their choices into TextViews and moneyType,
 * and the submit handler reads those back, validates them and runs LoadOrderQuickTask, whose
 * result decides which screen opens next.
 */
package com.renlera.yinwan.activity;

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
import com.alibaba.fastjson.JSONArray;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FastOrderAdapter;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.bean.OrderItemBean;
import com.renlera.yinwan.bean.ProductFastBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.bean.SkuItemBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @业务功能 订单填写页
 * 
 */
public class FastOrderApplyActivity extends UIBaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult in chooseAddress and matched in
	 * onActivityResult to read the picked AddressBean.
	 */
	public final static int ADD_ADDRESS_ID = 8;
	/**
	 * Request code matched in onActivityResult, where a returned backPayment string sets both the
	 * payment label and moneyType.
	 */
	private final static int CHECK_PAYMENT = 1232;

	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private TextView tvChoseAdrss;
	private ListView lvProductList;
	private EditText etRemark;
	private TextView tvProductSize, tvAllPrice, tvSendType, tvSendTime, tvInfo,
			tvPriceType;
	private Button btnApplyOrder;
	private Context mContext;
	/**
	 * Display text of the default address, set by LoadAddressListTask and copied into tvChoseAdrss
	 * by fillData.
	 */
	private String strAddress = "";
	/**
	 * Delivery code sent as shopOrder.delivery, derived from the tvSendType text at submit time:
	 * 1, 0 or 2.
	 */
	private int intSendType = 0;
	/**
	 * Address id sent with the order; it is empty until the address load or the address picker
	 * sets it, and submit refuses a blank value.
	 */
	private String addressId = "";
	/**
	 * Index checked when the delivery dialog reopens; each pick updates it.
	 */
	private int defaultItem = 0;
	/**
	 * Index checked when the payment dialog reopens; each pick updates it.
	 */
	private int defaultItem2 = 0;
	ShopBean shopBean;
	CardBean cardBean;
	private LinearLayout llsendsay;
	private String AllPrice;
	private String shopId;
	/**
	 * Delivery options for selectSendType, built from the shop's delivery flags in
	 * LoadShopViewTask.
	 */
	private String[] sendTypes;
	/**
	 * Payment labels in the order of the shop's payment codes; dialog row indexes map straight
	 * into this list.
	 */
	private List<String> payTypes = new ArrayList<String>();
	/**
	 * Card balance parsed from the card/mine response in LoadCardViewTask.
	 */
	private Double money = 0.0;
	/**
	 * Date and time parts of the chosen delivery time; chooseSendTime resets both to now and the
	 * picker listeners update them. date ends with a trailing space.
	 */
	String date = "";
	String time = "";
	private int year;
	private int mouth;
	private int day;
	private int hour;
	private int minute;
	/**
	 * 0 means no recognised payment is chosen and blocks submit; getMoneyType yields 9 or 10.
	 */
	private int moneyType;// 交易类型9->后台传过来的值
	FastOrderAdapter fastOrderAdapter;
	/**
	 * Products as received, one entry per product with its quantity and price; used for the item
	 * count and the order JSON.
	 */
	private List<ProductFastBean> productFastList = new ArrayList<>();
	/**
	 * Display rows: a product with no spec stays one row, and a product with a spec array gives
	 * one row per spec entry.
	 */
	private List<ProductFastBean> tempList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.fast_order_apply_layout);
		mContext = this;
		// Unchecked cast; the productFastList extra is required, since the loop below calls size()
		// on it.
		productFastList = (List<ProductFastBean>) getIntent()
				.getSerializableExtra("productFastList");

		// 按规格拆分商品
		int position = 0;
		// position always equals tempList.size(), so each add appends. A product whose
		// skuProperties holds a two-element JSON array becomes two rows, each carrying a
		// one-element array; a product with blank skuProperties is added unchanged.
		for (int i = 0; i < productFastList.size(); i++) {
			if (StringUtil.isBlank(productFastList.get(i).getSkuProperties()
					+ "")) {
				ProductFastBean productFastBean = productFastList.get(i);
				tempList.add(position, productFastBean);
				position++;
			} else {
				System.out.println(productFastList.get(i).getSkuProperties()
						+ "===========");
				List<SkuItemBean> itemList = JSONArray.parseArray(
						productFastList.get(i).getSkuProperties(),
						SkuItemBean.class);

				for (int j = 0; j < itemList.size(); j++) {
					// Split rows copy only id, image, name and one spec; price and quantity are
					// not set on them.
					ProductFastBean productFastBean = new ProductFastBean();
					productFastBean.setId(productFastList.get(i).getId());
					productFastBean.setImg(productFastList.get(i).getImg());
					productFastBean.setName(productFastList.get(i).getName());
					JSONArray jsonArray = new JSONArray();
					jsonArray.add(itemList.get(j));
					productFastBean.setSkuProperties(jsonArray.toJSONString());
					tempList.add(position, productFastBean);
					position++;
				}
			}
		}

		Bundle bundle = getIntent().getExtras();
		// AllPrice is a display string with a ￥ sign, for example "￥15.00"; submit and the shop
		// load strip the sign before parsing it as a number.
		AllPrice = (String) bundle.get("AllPrice");
		shopId = (String) bundle.get("shopId");
		// The three loads run in parallel. shopBean and sendTypes stay null and payTypes empty until
		// LoadShopViewTask succeeds, and the views its results touch are found in findView below.
		new LoadCardViewTask().execute();
		new LoadShopViewTask().execute(shopId);
		new LoadAddressListTask().execute();
		this.findView();
	}

	@Override
	public void findView() {
		super.findView();
		llsendsay = (LinearLayout) findViewById(R.id.llsendsay);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		// 标头部分
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvChoseAdrss = (TextView) findViewById(R.id.tvChoseAdrss);
		lvProductList = (ListView) findViewById(R.id.lvProductList);

		// The adapter shows the expanded tempList rows. The list height is computed from the
		// adapter before it is attached.
		fastOrderAdapter = new FastOrderAdapter(this, tempList);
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

		// The total comes from productFastList, not from the display rows. Quantities 2 and 3 give
		// "共 5 件商品", and a product split into two spec rows still counts once at its quantity. The
		// sum adds onto the field, so findView is expected to run once.
		for (int i = 0; i < productFastList.size(); i++) {
			quantitySum += productFastList.get(i).getQuantity();
		}
		tvProductSize.setText("共 " + quantitySum + " 件商品");
		tvAllPrice.setText(AllPrice);
	}

	/**
	 * Item total accumulated in findView and sent as shopOrder.quantity.
	 */
	int quantitySum = 0;

	@Override
	public void fillData() {
		super.fillData();
		// Called by LoadAddressListTask after it settles strAddress.
		tvChoseAdrss.setText(strAddress);
	}

	/**
	 * Opens the address list with the current id and isChangeAddress set; the pick comes back
	 * through onActivityResult under ADD_ADDRESS_ID.
	 */
	public void chooseAddress(View view) {
		Intent intentAdress = new Intent(this, AddressListActivity.class);
		intentAdress.putExtra("addressId", addressId);
		intentAdress.putExtra("isChangeAddress", true);
		startActivityForResult(intentAdress, ADD_ADDRESS_ID);
	}

	/**
	 * Delegates to the payment dialog; the two handlers below delegate to the delivery-type and
	 * delivery-time dialogs the same way.
	 */
	public void choosePayment(View view) {
		selectPriceType();
	}

	public void chooseSendType(View view) {
		selectSendType();
	}

	public void chooseSendTime(View view) {

		chooseSendTime();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llmoreback:

			// isFastDoubleClick stops repeated taps from finishing twice or submitting the same
			// order twice.
			if (!Utils.isFastDoubleClick()) {
				finish();
			}
			break;
		case R.id.btnApplyOrder:
			if (!Utils.isFastDoubleClick()) {
				// Checks run in order: delivery type, address id, address text, payment. The first
				// failure shows a toast and returns without sending.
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
				// moneyType is an int, so the string test reduces to comparing it with "0", which
				// means no recognised payment.
				if (StringUtil.isBlank(moneyType + "")
						|| ((moneyType + "").equals("0"))) {
					Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					return;
				}

				else {
					String sendTimeString = tvSendTime.getText().toString();
					// The label maps to a code: 物业配送 gives 1, 商家自送 gives 0, and any other label,
					// such as 到店消费, gives 2.
					if (tvSendType.getText().toString().equals("物业配送")) {
						intSendType = 1;
					} else if (tvSendType.getText().toString().equals("商家自送")) {
						intSendType = 0;// 商家自送为0
					} else {
						intSendType = 2;// 到店消费为2
					}
					// Built once before branching, so all three submit paths send the same item
					// JSON.
					String content = write2Json();
					// In-store orders ask for confirmation first; the positive button submits with
					// the same arguments as the direct path, and cancel sends nothing.
					if (intSendType == 2) {
						String message = "不支持送货 是否继续下单";
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setTitle("提示");
						dialog.setMessage(message);
						// Copied to a final local so the listener can read it; "尽快" is sent as an
						// empty deliveryTime.
						final String s = sendTimeString;
						// 继续下单
						dialog.setPositiveButton("继续下单",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Argument order must match the indexes read in
										// LoadOrderQuickTask.doInBackground: token, addressId,
										// delivery, paymentType, remark, deliveryTime, price,
										// quantity, shopId, content.
										new LoadOrderQuickTask(moneyType + "")
												.execute(SharedPrefUtil
														.getToken(mContext),
														addressId,
														intSendType + "",
														moneyType + "",
														etRemark.getText()
																.toString()
																.trim(),
														s.equals("尽快") ? "" : s,
														AllPrice.replace("￥",
																""),
														quantitySum + "",
														shopId, content);
									}

								});
						dialog.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						dialog.show();
						return;

					} else {
						// The network check guards only the delivery branches.
						if (NetUtil.checkNet(this)) {
							// Reads shopBean, so this relies on LoadShopViewTask having succeeded.
							// With sendPrice "20" and AllPrice "￥15.00", 20 > 15 shows the
							// minimum-amount warning, and the user may still continue.
							if (Double.parseDouble(shopBean.getSendPrice()) > Double
									.parseDouble(AllPrice.replace("￥", ""))) {
								String message = "当前订单金额不满足起送金额:"
										+ shopBean.getSendPrice()
										+ "元，不满起送金额暂时不予配送或加收配送费,"
										+ "请阅读店铺配送说明";
								AlertDialog.Builder dialog = new AlertDialog.Builder(
										mContext);
								dialog.setTitle("提示");
								dialog.setMessage(message);
								final String s = sendTimeString;
								// 继续下单
								dialog.setPositiveButton("继续下单",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												new LoadOrderQuickTask(
														moneyType + "").execute(
														SharedPrefUtil
																.getToken(mContext),
														addressId,
														intSendType + "",
														moneyType + "",
														etRemark.getText()
																.toString()
																.trim(),
														s.equals("尽快") ? "" : s,
														AllPrice.replace("￥",
																""),
														quantitySum + "",
														shopId, content);
											}

										});
								dialog.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								dialog.show();
								return;
							}

							else {
								// When the total meets the minimum, the order is sent without a
								// dialog.
								new LoadOrderQuickTask(moneyType + "").execute(
										SharedPrefUtil.getToken(mContext),
										addressId, intSendType + "",
										moneyType + "", etRemark.getText()
												.toString().trim(),
										sendTimeString.equals("尽快") ? ""
												: sendTimeString, AllPrice
												.replace("￥", ""), quantitySum
												+ "", shopId, content);
							}
						} else {
							// With no network, only a toast is shown and nothing is sent.
							Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
									.show();
						}
					}

				}
			}

			break;

		}
	}

	// 商品列表转为JSON
	private String write2Json() {
		// Built from productFastList, so each product is sent once with its full skuProperties
		// string. Concatenating with "" turns a null skuProperties into the text "null". Two
		// products give a JSON array of two item objects.
		List<OrderItemBean> orderList = new ArrayList<>();

		for (int i = 0; i < productFastList.size(); i++) {
			OrderItemBean orderItemBean = new OrderItemBean();
			orderItemBean.setProductId(productFastList.get(i).getId());
			orderItemBean.setPrice(productFastList.get(i).getPrice());
			orderItemBean.setQuantity(productFastList.get(i).getQuantity());
			orderItemBean.setType(productFastList.get(i).getType());
			orderItemBean.setSkuProperties(productFastList.get(i)
					.getSkuProperties() + "");
			orderList.add(orderItemBean);
		}
		JSONArray jsonArray = new JSONArray();

		jsonArray.addAll(orderList);
		return jsonArray.toJSONString();
	}

	private void chooseSendTime() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择配送时间");
		View dialogView = View.inflate(this, R.layout.date_time_dialog, null);
		DatePicker datePicker = (DatePicker) dialogView
				.findViewById(R.id.date_picker);
		TimePicker timePicker = (TimePicker) dialogView
				.findViewById(R.id.time_picker);

		builder.setView(dialogView);
		// date picker
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		mouth = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		date = year + "-" + mouth + "-" + day + " ";

		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(year, mouth - 1, day,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker datepicker, int year,
							int mouth, int day) {
						// The listener's parameters shadow the fields, so only date changes here.
						// The month arrives 0-based, so 1 is added.
						date = year + "-" + (mouth + 1) + "-" + day + " ";
					}
				});
		// time picker
		timePicker.setIs24HourView(true);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		// Seconds are fixed at 00. A picked time of 14:07 becomes "14:07:00".
		time = StringUtil.addzero(hour) + ":" + StringUtil.addzero(minute)
				+ ":00";
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker timepicker,
							int hourOfDay, int minute) {
						time = StringUtil.addzero(hourOfDay) + ":"
								+ StringUtil.addzero(minute) + ":00";
					}
				});

		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// date already ends with a space and another is added, so the text has two spaces
				// before the time. This exact text is shown and later sent as deliveryTime. A
				// negative comparison result shows a toast and leaves tvSendTime unchanged.
				if (DateUtil.TimeCompareNow(date + " " + time) < 0) {
					Toast.makeText(FastOrderApplyActivity.this, "配送时间不能早于当前时间", Toast.LENGTH_SHORT)
							.show();
				} else {
					tvSendTime.setText(date + " " + time);
					dialog.dismiss();
				}
			}
		});
		builder.setNeutralButton("尽 快", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Submit turns "尽快" into an empty deliveryTime.
				tvSendTime.setText("尽快");
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	public void setListViewHeight(FastOrderAdapter adapter) {
		// 判断是否有数据

		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int totalHeight = 0;
		int l = 0;
		// Each row is inflated and measured with spec 0 (UNSPECIFIED) to get its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {

			View listItem = adapter.getView(i, null, lvProductList);
			listItem.measure(l, l);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = lvProductList.getLayoutParams();
		// Row heights plus dividers between rows: three 100px rows with a 2px divider give 304.
		// The list then shows every row without scrolling. The cast requires the parent's
		// LayoutParams to be MarginLayoutParams.
		params.height = totalHeight
				+ (lvProductList.getDividerHeight() * (adapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		lvProductList.setLayoutParams(params);
	}

	/* 选择配送方式 */
	public void selectSendType() {
		// Options come from sendTypes, set by LoadShopViewTask. The chosen label goes into
		// tvSendType, and submit maps that text back to a delivery code.
		new AlertDialog.Builder(this)
				.setTitle("配送方式")
				.setSingleChoiceItems(sendTypes, defaultItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								defaultItem = which;
								tvSendType.setText(sendTypes[which]);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", null).show();
	}

	/* 选择支付方式 */
	public void selectPriceType() {
		// Copies the labels into an array for the dialog; the same index then reads payTypes in
		// the click handler.
		String[] temp = new String[payTypes.size()];
		for (int i = 0; i < payTypes.size(); i++) {
			temp[i] = payTypes.get(i);
		}

		new AlertDialog.Builder(this)
				.setTitle("支付方式")
				.setSingleChoiceItems(temp, defaultItem2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								defaultItem2 = which;
								tvPriceType.setText(payTypes.get(which));
								// Keeps moneyType in step with the shown label, because submit
								// reads moneyType rather than the text.
								moneyType = getMoneyType(payTypes.get(which));
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	// 销毁购物车的缓存
	@Override
	protected void onDestroy() {
		// The cart cache entry is removed whenever this screen is destroyed, whether or not an
		// order was placed.
		super.onDestroy();
		((CommonApplication) getApplicationContext()).deletehmCache("cartList");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		switch (requestCode) {
		case ADD_ADDRESS_ID:
			if (resultCode == RESULT_OK) {
				AddressBean addressBean = (AddressBean) result
						.getSerializableExtra("addressBean");

				// Shows location name plus street address, as the address load does. The id is
				// saved to preferences, so the next address load prefers it.
				tvChoseAdrss.setText(addressBean.getLocation().getName() + " "
						+ addressBean.getAddr());
				addressId = addressBean.getId();
				SharedPrefUtil.setAddressId(mContext, addressId);
			}
			break;
		case CHECK_PAYMENT:
			if (resultCode == RESULT_OK) {
				tvPriceType.setText(result.getStringExtra("backPayment"));
				// Routes the returned label through getMoneyType, as the payment dialog does.
				moneyType = getMoneyType(result.getStringExtra("backPayment"));
			}
			break;
		default:
			break;
		}

	}

	public int getMoneyType(String typeName) {
		// "在线支付" gives 10 and "货到付款" gives 9. Any other label gives 0, which submit treats as no
		// payment chosen.
		int type = 0;
		// 9:货到付款 10:在线支付

		if (typeName.equals("货到付款")) {
			type = 9;
		}
		if (typeName.equals("在线支付")) {
			type = 10;
		}
		return type;
	}

	public class LoadOrderQuickTask extends
			AsyncTask<String, Void, JSONObject> {

		/**
		 * moneyType as text, captured when the task is created; onPostExecute uses it to pick the
		 * next screen.
		 */
		String mPayment = null;

		public LoadOrderQuickTask(String payment) {
			mPayment = payment;
		}

		@Override
		protected void onPreExecute() {
			// pd is created on first use and reused by later tasks.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject json = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				// Each index of strings becomes one form field of the shop-order/quick request.
				params.add(new PostParameter("accessToken", strings[0]));
				params.add(new PostParameter("addressId", strings[1]));
				params.add(new PostParameter("shopOrder.delivery", strings[2]));
				params.add(new PostParameter("shopOrder.paymentType",
						strings[3]));
				params.add(new PostParameter("shopOrder.remark", strings[4]));
				params.add(new PostParameter("shopOrder.deliveryTime",
						strings[5]));
				params.add(new PostParameter("shopOrder.price", strings[6]));
				params.add(new PostParameter("shopOrder.quantity", strings[7]));
				params.add(new PostParameter("shopOrder.shop.id", strings[8]));
				params.add(new PostParameter("content", strings[9]));

				BusinessHelper helper = new BusinessHelper();
				// A SystemException leaves json null, and onPostExecute then shows 服务器异常.
				json = helper.call("shop-order/quick", params);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				try {
					// Errors from dismiss are printed and ignored so the result is still handled.
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result != null) {
				try {
					// On SUCCESS the server message is shown. Payment "9" opens
					// OrderApplyActivity; "10" reads shopOrderId, builds the pay URL through
					// SwitchPayItem and opens PayWebViewActivity; any other value also opens
					// OrderApplyActivity. FAIL shows the message, and RELOGIN opens the login
					// screen.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						if (mPayment.equals("9")) {
							Intent intent = new Intent(mContext,
									OrderApplyActivity.class);
							FastOrderApplyActivity.this.finish();
							startActivity(intent);
							finish();
						} else if (mPayment.equals("10")) {
							String orderId = result.getString("shopOrderId");
							String url = SwitchPayItem.getShopUrl(mContext,
									orderId);

							Intent payIntent = new Intent(mContext,
									PayWebViewActivity.class);
							payIntent.putExtra("url", url);
							payIntent.putExtra("title", "支付订单");
							payIntent
									.putExtra("payItem",
											SwitchPayItem.PayItem.ShopOrder);
							startActivity(payIntent);
							finish();
						} else {
							Intent intent = new Intent(mContext,
									OrderApplyActivity.class);
							FastOrderApplyActivity.this.finish();
							startActivity(intent);
							finish();
						}
					}
					else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						startActivity(new Intent(mContext, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the user's orders with state 3, newest first by addTime, from offset begin. On
	 * success, the first order's id opens a bank-card payment web view with onKey set, and this
	 * screen closes. An empty list changes nothing.
	 */
	public class LoadOrderListTask extends
			AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private int begin;

		public LoadOrderListTask(String accessToken, int begin) {
			this.accessToken = accessToken;
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "正在生成订单...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject json = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("accessToken", accessToken));
				params.add(new PostParameter("query.states", 3 + ""));
				params.add(new PostParameter("query.order", "addTime"));
				params.add(new PostParameter("query.desc", "true"));
				params.add(new PostParameter("query.begin", begin));

				BusinessHelper helper = new BusinessHelper();
				json = helper.call("shop-order/mine", params);
			} catch (SystemException e) {
				e.printStackTrace();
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
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<OrderBean> temp;
						temp = OrderBean.constractList(result
								.getJSONArray("shopOrders"));
						if (temp.size() > 0) {
							OrderBean orderBean = temp.get(0);
							final String orderIdString = orderBean.getId();

							Intent webIntent = new Intent(mContext,
									UrlWebView.class);
							webIntent.putExtra("url",
									"http://api.shop.example/order/wangyin?shopOrderId="
											+ orderIdString);
							webIntent.putExtra("title", "银行卡支付");
							webIntent.putExtra("onKey", true);
							startActivity(webIntent);
							finish();
						}
					}
					else if (result != null && result.getInt("status") == Constants.FAIL) {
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
	 * Loads the user's addresses for the stored location and picks a default for the address line.
	 */
	class LoadAddressListTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject json = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(FastOrderApplyActivity.this)));
				params.add(new PostParameter("query.locationId",
						SharedPrefUtil
								.getLocationId(FastOrderApplyActivity.this)));

				BusinessHelper helper = new BusinessHelper();
				json = helper.call("address/mine", params);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp;
						temp = AddressBean.constractList(result
								.getJSONArray("addresses"));

						// With no saved id, the first address is used. If the saved id is in the
						// list, that address is used. If it is not, the first address is used and
						// its id replaces the saved one. An empty list leaves both fields as they
						// were.
						if (temp.size() > 0) {
							if (StringUtil.isBlank(SharedPrefUtil
									.getAddressId(mContext))) {
								strAddress = temp.get(0).getLocation().getName()
										+ " " + temp.get(0).getAddr();
								addressId = temp.get(0).getId();
							} else {
								Boolean hasId = false;
								// The loop does not stop at a match, so if ids repeat the last
								// match wins.
								for (AddressBean addressbean : temp) {
									if ((addressbean.getId()).equals(SharedPrefUtil
											.getAddressId(mContext))) {
										strAddress = addressbean.getLocation()
												.getName()
												+ " "
												+ addressbean.getAddr();
										addressId = addressbean.getId();
										hasId = true;
									}
								}
								if (!hasId) {
									// 保存的地址已不存在，改用第一个地址
									strAddress = temp.get(0).getLocation()
											.getName()
											+ " " + temp.get(0).getAddr();
									addressId = temp.get(0).getId();
									SharedPrefUtil.setAddressId(mContext, addressId);
								}
							}
						}
						// Runs on every SUCCESS, including an empty list, so tvChoseAdrss always
						// reflects strAddress.
						FastOrderApplyActivity.this.fillData();
					}
					else if (result != null && result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(FastOrderApplyActivity.this,
								LoginActivity.class));
					}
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

	class LoadShopViewTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject json = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("id", strings[0]));

				BusinessHelper helper = new BusinessHelper();
				json = helper.call("shop/view", params);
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
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// The shop response sets shopBean, sendTypes, payTypes and the info text;
						// submit reads all of them.
						shopBean = JSON.parseObject(result.getJSONObject("shop")
								.toString(), ShopBean.class);
						// The flags are strings. Both "true" give two options, company only gives
						// 物业配送, deliver only gives 商家自送, and both "false" give 到店消费 with the
						// in-store notice. Values that fit none of these four cases leave
						// sendTypes unassigned.
						if (shopBean.getCompanyDelivery().equals("true")
								&& shopBean.getDeliver().equals("true")) {
							sendTypes = new String[2];
							sendTypes[0] = "物业配送";
							sendTypes[1] = "商家自送";
						}
						if (shopBean.getCompanyDelivery().equals("true")
								&& !shopBean.getDeliver().equals("true")) {

							sendTypes = new String[1];
							sendTypes[0] = "物业配送";
						}
						if (!shopBean.getCompanyDelivery().equals("true")
								&& shopBean.getDeliver().equals("true")) {

							sendTypes = new String[1];
							sendTypes[0] = "商家自送";
						}
						if (shopBean.getDeliver().equals("false")
								&& shopBean.getCompanyDelivery().equals("false")) {

							sendTypes = new String[1];
							sendTypes[0] = "到店消费";
							tvInfo.setText(R.string.str_product_order_text);
						}
						// The minimum amount matters only when some delivery is offered. With
						// sendPrice "20" and a ￥15.00 total, tvInfo shows the warning; when the
						// total is met, the notice block is hidden.
						if (shopBean.getDeliver().equals("true")
								|| shopBean.getCompanyDelivery().equals("true")) {
							if (Double.parseDouble(shopBean.getSendPrice()) > Double
									.parseDouble(AllPrice.replace("￥", ""))) {
								tvInfo.setText("当前订单金额不满足起送金额"
										+ shopBean.getSendPrice()
										+ "元，不满起送金额可能不配送，或加配送费");

							} else {
								llsendsay.setVisibility(View.GONE);
							}
						}

						if (!StringUtil.isBlank(shopBean.getPayment())) {
							// The payment field is a comma-separated list of codes. "9,10" offers
							// both options, and unlisted codes are skipped. A non-numeric entry
							// throws NumberFormatException. A blank field leaves payTypes empty.
							String[] payment = shopBean.getPayment().split(",");
							// A fresh list replaces any earlier one, so labels follow the server's
							// code order.
							payTypes = new ArrayList<String>();
							for (int i = 0; i < payment.length; i++) {
								switch (Integer.parseInt(payment[i])) {
								case 9:// 货到付款
									payTypes.add("货到付款");
									break;
								case 10:// 在线支付
									payTypes.add("在线支付");
									break;
								}
							}
						}

						// Preselects the first options so submit can pass its checks without
						// opening either dialog; moneyType follows the first payment label.
						if (sendTypes.length > 0) {
							tvSendType.setText(sendTypes[0]);
						}
						if (payTypes.size() > 0) {
							tvPriceType.setText(payTypes.get(0));
							moneyType = getMoneyType(payTypes.get(0));
						}

						// The loading bar is hidden only after a successful shop load.
						progressbar.setVisibility(View.GONE);
					}
					else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the user's card and stores it in cardBean and its balance in money; no view changes
	 * here.
	 */
	class LoadCardViewTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject json = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(FastOrderApplyActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				json = helper.call("card/mine", params);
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

					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						cardBean = JSON.parseObject(result.getJSONObject(
								"card").toString(), CardBean.class);
						// The card's money string is parsed as a double.
						money = Double.parseDouble(cardBean.getMoney());
					}
					else if (result != null && result.getInt("status") == Constants.FAIL) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();

				}
			} else {
				Toast.makeText(FastOrderApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
