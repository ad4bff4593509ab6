/*
 * Checkout screen for one shop's cart: it reads a CartShopResponse from the intent extra
 * "shoppingProduct", then starts background loads of the member card balance and the user's
 * addresses, and builds the delivery and payment options from the shop's flags. The user can
 * change the address in AddressListActivity and the payment in PaymentActivity, both returned
 * through onActivityResult, and picks the delivery type and time in dialogs. Submitting checks
 * these choices and posts them to order/save through LoadOrderApplyTask, whose result decides the
 * next screen. The fields addressId, moneyType, money and cartIds are shared state: tasks and
 * callbacks write them, and the submit click reads them.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.CartShopResponse;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadOrderListTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车结算页面
 *
 */
public class GouWuCheApplyActivity extends UIBaseActivity implements
		View.OnClickListener {
	/**
	 * 选择地址请求码
	 */
	public static final int ADD_ADDRESS_ID = 8;

	// 支付方式
	private static final int CHECK_PAYMENT = 1232;
	/**
	 * 选择地址布局
	 */
	private LinearLayout llChoseAdrss;
	/**
	 * Hidden until an address is known; whenever it is shown, tvChoseAdrss is hidden in the same
	 * step, so exactly one of the two is visible.
	 */
	private RelativeLayout rlHasAddress;
	private Button btnmoreright;

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private ImageView ivverify;
	private EditText etRemark;
	private LinearLayout llSpinnerOne;
	private TextView tvSendType;
	private TextView tvPriceType;
	private TextView tvSendTime;
	private LinearLayout llSpinnerTwo;
	private ListView lvProductList;
	private MyListAdapter mylistAdapter;
	private TextView tvShopName;
	private TextView tvProductNums;
	private TextView tvAllTotalPrice;
	private TextView tvAUserName;
	private TextView tvArea;
	private TextView tvCompanyName;
	private TextView tvLocationName;
	private TextView tvChoseAdrss;
	private TextView tvtext;
	private Context mContext;
	// 会员卡数据
	CardBean cardBean;
	/**
	 * Labels built in fillData from the shop's two delivery flags; the dialog in selectSendType
	 * offers them, and the submit click maps the chosen label back to a delivery code.
	 */
	private String[] deliveryTypes;
	/**
	 * Filled only when the shop has a payment string; its first entry sets the default label and
	 * moneyType.
	 */
	private String[] paymentTypes;
	// 送货类型
	private int intSendType = 0;
	// 支付类型：1现金付款，2会员卡余额，3在线支付，4POS机刷卡
	private int moneyType;
	// 地址Id
	private String addressId = "";
	private Button btnApplyOrder;
	 /**
	  * Index checked when the delivery dialog opens; each choice stores it, so reopening the
	  * dialog shows the last pick.
	  */
	 private int defaultItem = 0;

	// 购物车商品列表
	private List<CartsBean> cartList;
	/**
	 * Member card balance set by LoadCardViewTask; until that task succeeds it stays 0.0, so
	 * payment code 2 is refused for any positive price.
	 */
	private Double money = 0.0;
	private CartShopResponse cartShopResponse;
	 ShopBean shopBean;

	/**
	 * Date and time parts of the delivery time, reset by SendTime and updated by the picker
	 * listeners, then joined when the dialog is confirmed.
	 */
	String date = "";
	String time = "";
	// 购物车ID用逗号分隔
	String cartIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche_apply_layout);
		mContext = this;
		// getExtras() returns null when the intent carries no extras, so this screen needs the
		// "shoppingProduct" extra to be present.
		cartShopResponse = (CartShopResponse) getIntent().getExtras()
				.getSerializable("shoppingProduct");
		cartList = cartShopResponse.getCarts();
		shopBean = cartShopResponse.getShop();
		// Both tasks write into views that findView assigns, so findView must stay in this
		// onCreate.
		new LoadCardViewTask().execute();
		new LoadAddressListTask().execute();
		findView();
		// Runs after findView because it writes into tvtext, tvSendType and tvPriceType.
		fillData();
	}

	@Override
	public void findView() {
		super.findView();
		tvtext = (TextView) findViewById(R.id.tvtext);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		// 是否有默认地址，有就显示布局，没有显示否
		rlHasAddress = (RelativeLayout) findViewById(R.id.rlHasAddress);
		ivverify = (ImageView) findViewById(R.id.ivverify);
		lvProductList = (ListView) findViewById(R.id.lvProductList);
		mylistAdapter = new MyListAdapter(this);
		// Works before setAdapter because it measures through mylistAdapter directly rather than
		// through the ListView's adapter.
		setListViewHeight();
		lvProductList.setAdapter(mylistAdapter);

		// 选择地址
		tvChoseAdrss = (TextView) findViewById(R.id.tvChoseAdrss);
		// 用户名
		tvAUserName = (TextView) findViewById(R.id.tvAUserName);
		// 用户地址
		tvArea = (TextView) findViewById(R.id.tvArea);
		// 用户公司名字
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		// 小区名和详细地址
		tvLocationName = (TextView) findViewById(R.id.tvLocationName);
		// 选择地址的布局
		llChoseAdrss = (LinearLayout) findViewById(R.id.llChoseAdrss);
		llChoseAdrss.setOnClickListener(this);

		etRemark = (EditText) findViewById(R.id.etRemark);

		// 选择送货方式
		llSpinnerOne = (LinearLayout) findViewById(R.id.llSpinnerOne);
		// 送货方式
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		llSpinnerOne.setOnClickListener(this);

		// 选择支付方式布局
		llSpinnerTwo = (LinearLayout) findViewById(R.id.llSpinnerTwo);
		// 支付方式
		tvPriceType = (TextView) findViewById(R.id.tvPriceType);
		llSpinnerTwo.setOnClickListener(this);

		// 选择送达时间
		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		tvSendTime.setOnClickListener(this);

		// 商家名字
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopName.setText(cartShopResponse.getShop().getName());
		// 商品数量
		tvProductNums = (TextView) findViewById(R.id.tvProductNums);
		// Count and total come from the response, not from summing cartList.
		tvProductNums.setText("共 " + cartShopResponse.getQuantity()
				+ " 件商品");
		// 总价
		tvAllTotalPrice = (TextView) findViewById(R.id.tvAllTotalPrice);
		tvAllTotalPrice.setText("￥" + cartShopResponse.getPrice());

		btnApplyOrder = (Button) findViewById(R.id.btnApplyOrder);
		btnApplyOrder.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		super.fillData();

		// 判断那些方式拿
		if (shopBean.getCompanyDelivery().equals("true")
				&& shopBean.getDeliver().equals("true")) {
			deliveryTypes = new String[2];
			deliveryTypes[0] = "物业配送";
			deliveryTypes[1] = "商家自送";
		}
		if (shopBean.getCompanyDelivery().equals("true")
				&& !shopBean.getDeliver().equals("true")) {
			deliveryTypes = new String[1];
			deliveryTypes[0] = "物业配送";
		}

		if (!shopBean.getCompanyDelivery().equals("true")
				&& shopBean.getDeliver().equals("true")) {
			deliveryTypes = new String[1];
			deliveryTypes[0] = "商家自送";
		}
		if (shopBean.getDeliver().equals("false") && shopBean.getCompanyDelivery().equals("false")) {
			deliveryTypes = new String[1];
			deliveryTypes[0] = "到店消费";
		}


		// The shop's own description wins; otherwise the note quotes the minimum order amount.
		if (!StringUtil.isBlank(""+shopBean.getDescription())) {
			tvtext.setText("配送说明：" + shopBean.getDescription());
		} else {
			tvtext.setText("配送说明： 当前订单金额不满足起送金额"+shopBean.getSendPrice()+"元，不满起送金额可能不配送，或加配送费");
		}
		//如果当前订单金额小于最底起送金额
		if(Double.parseDouble(shopBean.getSendPrice()) > cartShopResponse.getPrice()){
			showSendPriceDialog();
		}

		if (!StringUtil.isBlank(shopBean.getPayment())) {
			// The payment codes are comma-separated. Example: "1,3" gives the options 现金付款 and
			// 在线支付. A code outside 1 to 5 leaves its entry null, and any non-numeric part makes
			// parseInt throw.
			String[] payment = shopBean.getPayment().split(",");
			paymentTypes = new String[payment.length];
			for (int i = 0; i < payment.length; i++) {
				switch (Integer.parseInt(payment[i])) {
				case 1:
					paymentTypes[i] = "现金付款";
					break;
				case 2:
					paymentTypes[i] = "会员卡余额";
					break;
				case 3:
					paymentTypes[i] = "在线支付";
					break;
				case 4:
					paymentTypes[i] = "POS机刷卡";
					break;
				case 5:
					paymentTypes[i] = "银行卡支付";
					break;
				}
			}
		}

		// The first delivery and payment options are preselected, and moneyType is derived from
		// the same label, so the code sent always matches the text shown.
		if (deliveryTypes.length > 0) {
			tvSendType.setText(deliveryTypes[0]);
		}
		if (paymentTypes != null && paymentTypes.length > 0) {
			tvPriceType.setText(paymentTypes[0]);
			moneyType = getMoneyType(paymentTypes[0]);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// 送达时间
		case R.id.tvSendTime:
			SendTime();
			break;
		// 申请订单
		case R.id.btnApplyOrder:

			// Checks run in order: delivery label, address, payment code, then card balance; the
			// first failure shows its toast and stops the submit. moneyType + "" is never blank,
			// so only the code 0 from getMoneyType triggers the payment message.
			if (StringUtil.isBlank(tvSendType.getText().toString())) {
				Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(addressId)) {
				Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(moneyType + "")
					|| (moneyType + "").equals("0")) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			} else if (money < cartShopResponse.getPrice()
					&& moneyType == 2) {
				Toast.makeText(this, "您的会员卡余额不足，请充值，或使用其他付款方式",
						Toast.LENGTH_SHORT).show();
			} else {
				// Label to code, matching the codes listed on LoadOrderApplyTask.delivery: 物业配送
				// gives 1, 商家自送 gives 0, and any other label gives 2.
				if (tvSendType.getText().toString().equals("物业配送")) {
					intSendType = 1;
				} else if (tvSendType.getText().toString().equals("商家自送")) {
					intSendType = 0;
				}
				else {
					intSendType = 2;//到店消费
				}
				// The "尽快" choice is sent as an empty delivery time, and the visible text is
				// cleared with it.
				if (tvSendTime.getText().toString().equals("尽快")) {
					tvSendTime.setText("");
				}
	
				// 购物车ID
				cartIds = "";
				for (int i = 0; i < cartList.size(); i++) {
					if (cartList.get(i).getQuantity() > 0) {
						cartIds += cartList.get(i).getId() + ",";
					}
				}

				if (NetUtil.checkNet(this)) {
					// Repeated taps in quick succession are ignored here, after the network check.
					if (!StringUtil.isFastDoubleClick()) {
						// A shop that delivers by either means submits at once; otherwise
						// sendDialog asks first and submits the same parameters on 是.
						if(("" + shopBean.getDeliver()).equals("true") || ("" + shopBean.getCompanyDelivery()).equals("true")){
							new LoadOrderApplyTask(addressId, "" + intSendType,
									"" + moneyType, etRemark.getText().toString(),
									cartIds, tvSendTime.getText().toString())
							.execute();}else {
								sendDialog();
							}
					}
				} else {
					Toast.makeText(this, R.string.NoSignalException,
							Toast.LENGTH_LONG).show();
				}

			}
			break;
		// 选择地址
		case R.id.llChoseAdrss:
			Intent intentAdress = new Intent(this, AddressListActivity.class);
			// The current id is passed along with the change flag; the picked AddressBean comes
			// back in onActivityResult under ADD_ADDRESS_ID.
			intentAdress.putExtra("addressId", addressId);
			intentAdress.putExtra("isChangeAddress", true);
			startActivityForResult(intentAdress, ADD_ADDRESS_ID);

			break;
		case R.id.llSpinnerTwo:

			Intent payIntent = new Intent(this, PaymentActivity.class);
			// PaymentActivity receives the shop's raw payment code string and returns a label as
			// "backPayment".
			payIntent.putExtra("payment", shopBean.getPayment());
			startActivityForResult(payIntent, CHECK_PAYMENT);
			break;
		case R.id.llSpinnerOne:
			selectSendType();
			break;
		}

	}

	/**
	 * Current date and time parts captured by SendTime to seed the pickers.
	 */
	private int year;
	private int mouth;
	private int day;
	private int hour;
	private int minute;

	/**
	 * Builds the delivery time dialog. date and time are reset to the current moment each time it
	 * opens, so confirming without touching the pickers gives now. Calendar months start at 0, so
	 * mouth holds month + 1 for the text and the picker gets mouth - 1.
	 */
	private void SendTime() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择配送时间");
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);

		builder.setView(view);

		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		mouth = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Parts are not zero-padded, so month 3 appears as "3", and the trailing space plus the
		// one added on confirm puts two spaces between date and time.
		date = year + "-" + mouth + "-" + day + " ";
		cal.setTimeInMillis(System.currentTimeMillis());

		datePicker.init(year, mouth - 1, day,

		new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datepicker, int year,
					int mouth, int day) {
				// The picker month is 0-based, so +1 keeps it in the same form as the initial
				// value.
				date = year + "-" + (mouth + 1) + "-" + day + " ";
			}
		});
		timePicker.setIs24HourView(true);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		// Seconds are fixed at 00, giving hours:minutes:00.
		time = StringUtil.addzero(hour) + ":" + StringUtil.addzero(minute)
				+ ":00";
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker timepicker, int hourOfDay,
					int minute) {
				time = StringUtil.addzero(hourOfDay) + ":"
						+ StringUtil.addzero(minute) + ":00";
			}
		});
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A time before now only shows a toast and leaves tvSendTime unchanged;
						// the AlertDialog still closes after the button click.
						if(DateUtil.TimeCompareNow(date + " " + time) < 0){
							Toast.makeText(GouWuCheApplyActivity.this, "配送时间不能早于当前时间", Toast.LENGTH_SHORT).show();
						}else{
						tvSendTime.setText(date + " " + time);
						dialog.dismiss();
					}}
				});
		builder.setNeutralButton("尽 快",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shown as a marker only; the submit click turns it into an empty delivery
						// time.
						tvSendTime.setText("尽快");
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Sets the list height to all rows plus dividers, so every row is laid out without the list
	 * scrolling. Example: 3 rows of 120 px and a 2 px divider give 3 * 120 + 2 * 2 = 364. Rows are
	 * measured with measure(0, 0), that is, unconstrained, and the cast below needs margin-type
	 * layout params from the parent.
	 */
	public void setListViewHeight() {
		if (mylistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < mylistAdapter.getCount(); i++) {
				View listItem = mylistAdapter.getView(i, null, lvProductList);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = lvProductList.getLayoutParams();
			params.height = totalHeight
					+ (lvProductList.getDividerHeight() * (mylistAdapter
							.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvProductList.setLayoutParams(params);
		}
	}

	/**
	 * Shows deliveryTypes as a single-choice list with the last pick checked; choosing writes the
	 * label and closes, and 取消 leaves the label as it was.
	 */
	public void selectSendType() {
		new AlertDialog.Builder(this)
				.setTitle("配送方式")
				.setSingleChoiceItems(deliveryTypes, defaultItem, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								defaultItem = which;
								tvSendType.setText(deliveryTypes[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CommonApplication) getApplicationContext()).deletehmCache("cartList");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// result is only read when resultCode is RESULT_OK; other results leave every field
		// unchanged.
		switch (requestCode) {
		case ADD_ADDRESS_ID:
			if (resultCode == Activity.RESULT_OK) {
				AddressBean addressBean = (AddressBean) result
						.getSerializableExtra("addressBean");
				// Fills the same views as LoadAddressListTask and replaces the address id that the
				// task may have set.
				addressId = addressBean.getId();
				// 用户名
				tvAUserName.setText(addressBean.getName() + "  "
						+ addressBean.getMobile());
				// 用户地址
				tvArea.setText(addressBean.getCity().getName() + " "
						+ addressBean.getDistrict().getName());
				tvLocationName.setText(addressBean.getLocation().getName() + " "
						+ addressBean.getAddr());

				// 用户公司名字
				tvCompanyName.setText(addressBean.getCompany().getName());
				tvChoseAdrss.setVisibility(View.GONE);
				rlHasAddress.setVisibility(View.VISIBLE);

			}
			break;
		case CHECK_PAYMENT:
			if (resultCode == Activity.RESULT_OK) {
				// The label is shown as returned and also mapped to the numeric code used at
				// submit.
				tvPriceType.setText(result.getStringExtra("backPayment"));
				moneyType = getMoneyType(result.getStringExtra("backPayment"));
			}
		}
	}

	/**
	 * Maps a payment label back to the code sent as order.payment: 1 cash, 2 member card, 3 for
	 * "支付宝支付", "银行卡支付" or "在线支付", 4 POS. Any other label gives 0.
	 */
	public int getMoneyType(String typeName) {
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


	  
	  /**
	   * Warns that the cart is below the shop's minimum amount; 返回 closes the dialog and leaves
	   * checkout, 我知道了 only closes the dialog.
	   */
	  public void showSendPriceDialog(){
         
	    	CommonDialog.Builder backbuilder = new CommonDialog.Builder(mContext);
	    	backbuilder.setTitle("提示");
	    	if(!StringUtil.isBlank(""+shopBean.getDescription())){
	    	backbuilder.setMessage(shopBean.getDescription());}else{
	    	backbuilder.setMessage("当前订单金额不满足起送金额:" + shopBean.getSendPrice() +"元，不满起送金额暂时不予配送或加收配送费,请阅读店铺配送说明");}
	    	backbuilder.setNegativeButton("返回",new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    				finish();
	    	
	    			}
	    		});

	    	backbuilder.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    				
	    			}
	    		});
	    	CommonDialog dialog = backbuilder.create();
	    		dialog.show();
	            }
	    
	    /**
	     * Confirms an order for a shop with no delivery; 是 posts the order with the current field
	     * values, 否 only closes the dialog.
	     */
	    public void sendDialog(){
	         
	    	CommonDialog.Builder backbuilder = new CommonDialog.Builder(mContext);
	    	backbuilder.setTitle("提示");
	    	backbuilder.setMessage("该店铺不支持送货，确认下单？");
	    	backbuilder.setNegativeButton("否",new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    	
	    			}
	    		});

	    	backbuilder.setPositiveButton("是",new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    				new LoadOrderApplyTask(addressId, "" + intSendType,
								"" + moneyType, etRemark.getText().toString(),
								cartIds, tvSendTime.getText().toString())
						.execute();
	    			}
	    		});
	    	CommonDialog dialog = backbuilder.create();
	    		dialog.show();
	            }

	/**
	 * Fetches the member card with the stored token and keeps its balance in money for the card
	 * payment check.
	 */
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(GouWuCheApplyActivity.this)));
				obj = new BusinessHelper().call("card/mine", postParams);
			} catch (SystemException e) {
				// A failed call becomes a null result, which onPostExecute reports with a toast.
				obj = null;
				e.printStackTrace();
			}

			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// The "card" object is mapped to CardBean, and its money string is parsed
						// to a double; a non-numeric balance throws NumberFormatException, which
						// the JSONException catch does not handle.
						cardBean = JSON.parseObject(result.getJSONObject(
								"card").toString(), CardBean.class);
						money = Double.parseDouble(cardBean.getMoney());
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Holds its own copy of the order parameters, taken when it is constructed, so UI changes
	 * during the request do not alter what is posted.
	 */
	class LoadOrderApplyTask extends AsyncTask<String, Void, JSONObject> {
		private String addressId;
		private String remark;
		private String delivery; // 0:商家自送 1:物业配送 2:到店消费
		private String payment;
		private String cartIds;
		private String deliveryTime;

		protected LoadOrderApplyTask(String addressId, String delivery,
				String payment, String remark, String cartIds,
				String deliveryTime) {
			this.addressId = addressId;
			this.delivery = delivery;
			this.payment = payment;
			this.cartIds = cartIds;
			this.remark = remark;
			this.deliveryTime = deliveryTime;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created on first use and reused on later submits.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						GouWuCheApplyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(GouWuCheApplyActivity.this)));
				postParams.add(new PostParameter("addressId", addressId));
				// Field names are those expected by order/save; deliveryTime is empty for "尽快" or
				// when no time was chosen.
				postParams.add(new PostParameter("order.delivery", delivery));
				postParams.add(new PostParameter("order.payment", payment));
				postParams.add(new PostParameter("order.remark", remark));
				postParams.add(new PostParameter("cartIds", cartIds));
				postParams.add(new PostParameter("order.deliveryTime",
						deliveryTime));
				obj = new BusinessHelper().call("order/save", postParams);

			} catch (SystemException e) {
				obj = null;
				e.printStackTrace();

			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(GouWuCheApplyActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();

						// 支付宝和银行卡支付
						if (payment.equals("3") || payment.equals("5")) {
							if (tvPriceType.getText().toString().trim()
									.equals("支付宝支付")) {
								Intent intent = new Intent(
										GouWuCheApplyActivity.this,
										ReadyPayActivity.class);
								intent.putExtra("OrderType", "ProductOrder");
								GouWuCheApplyActivity.this.finish();
								startActivity(intent);
							}else{
								new LoadOrderListTask(mContext,GouWuCheApplyActivity.this,1,pd).execute();
							}
						} else {
							Intent intent = new Intent(
									GouWuCheApplyActivity.this,
									OrderApplyActivity.class);
							startActivity(intent);
							GouWuCheApplyActivity.this.finish();
						}

					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(GouWuCheApplyActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();

			}

		}

	}

	/**
	 * Fetches the user's addresses for the stored location id and takes the first one returned as
	 * the default; an empty list leaves the "choose address" prompt visible.
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(GouWuCheApplyActivity.this)));
				postParams.add(new PostParameter("query.locationId",
						SharedPrefUtil
								.getLocationId(GouWuCheApplyActivity.this)));
				obj = new BusinessHelper().call("address/mine", postParams);
			} catch (SystemException e) {
				obj = null;
				e.printStackTrace();
			}

			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean
								.constractList(result.getJSONArray("addresses"));
						if (temp.size() > 0) {
							addressId = temp.get(0).getId();
							tvAUserName.setText(temp.get(0).getName() + "  "
									+ temp.get(0).getMobile());
							// 用户地址
							tvArea.setText(temp.get(0).getCity().getName() + " "
									+ temp.get(0).getDistrict().getName());
							tvLocationName.setText(temp.get(0).getLocation()
									.getName() + " " + temp.get(0).getAddr());
							// 用户公司名字
							tvCompanyName.setText(temp.get(0).getCompany()
									.getName());
							tvChoseAdrss.setVisibility(View.GONE);
							rlHasAddress.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(GouWuCheApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Row views cached in each convertView's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {

		ImageView ivImg;
		TextView tvName;
		TextView tvNum;
		TextView tvPrice;

	}

	/**
	 * Shows cartList rows: name, quantity, price per unit and image; getItem returns the position,
	 * not the cart item.
	 */
	private class MyListAdapter extends BaseAdapter {
		CartsBean tradeBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gouwuche_apply_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView
						.findViewById(R.id.ivImg);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvNum = (TextView) convertView
						.findViewById(R.id.tvNum);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// tradeBean is a shared field, overwritten on every getView call; it only holds the
			// row being bound.
			tradeBean = cartList.get(position);

			viewHolder.tvName.setText(tradeBean.getProduct().getName());
			viewHolder.tvNum.setText(tradeBean.getQuantity().toString());
			viewHolder.tvPrice.setText(tradeBean.getPrice() + "/"
					+ tradeBean.getProduct().getUnit());

			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(tradeBean.getProduct().getImg(),
							viewHolder.ivImg);

			return convertView;
		}

	}

}
