/*
 * Lets the user place an order for one group-buy deal passed in through the "groupview" extra:
 * choose a quantity per type, an address, delivery and payment methods and a delivery time, then
 * submit. onCreate starts two background loads: the user's addresses, whose first entry fills the
 * address field, and the deal's types, which seed the parallel lists grouponNumbers (all "0") and
 * grouponPrice. Quantity changes write into grouponNumbers and post message 0 to mhandler, which
 * recomputes the total shown in tvAllPrice. Submitting reads that total back from tvAllPrice,
 * builds a JSON list of types with URL-encoded names, and posts the order; on success the payment
 * web page opens with the returned order id.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.bean.GrouponTypeBean;
import com.renlera.yinwan.bean.GrouponTypeSimpleBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.renlera.yinwan.view.UpDateNumDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * grouponTypeList, grouponNumbers and grouponPrice are index-aligned: position i in each refers to
 * the same type, and the adapter, the handler and the submit code all index them together.
 */
public class GrouponOrderActivity extends UIBaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for the address picker; onActivityResult acts only on results that carry it.
	 */
	public static final int ADD_ADDRESS_ID = 8;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llChoseAdrss;
	/**
	 * Filled from the first address by LoadAddressListTask and pushed to the screen by fillData.
	 */
	private String strAddress = "";
	/**
	 * Set from the first loaded address and replaced when the picker returns one; a blank value
	 * blocks submission.
	 */
	private String addressId = "";
	private TextView tvChoseAdrss;
	private LinearLayout llSpinnerOne;
	/**
	 * The chosen label is shown in tvSendType, and onClick turns that text back into intSendType,
	 * so these strings must match the ones compared there.
	 */
	private String[] deliveryTypes = { "物业送货","快递送货" };
	/**
	 * Index preselected in the delivery dialog; it is updated on each choice, so reopening the
	 * dialog shows the last pick.
	 */
	private int defaultItem = 0;
	private EditText etRemark;
	private TextView tvSendType;
	private LinearLayout llSpinnerTwo;
	/**
	 * Each label is turned into a code by getMoneyType, so the two must stay in step.
	 */
	private String[] paymentTypes = { "会员卡支付","在线支付" };
	private int defaultItem2 = 0;
	private TextView tvPriceType;
	private TextView tvSendTime;
	private Button btnAdd;
	private LinearLayout llPhone;
	
	private ListView lvList;
	private ListAdapter listAdapter;
	private TextView tvSupplier;
	private TextView tvCompany;
	private TextView tvName;
	private TextView tvAllPrice;
	
	
	/**
	 * The year, month, day, hour and minute fields are written in SendTime and used to seed the
	 * pickers; the month is stored 1-based.
	 */
	private int year;// 年
	private int mouth;// 月
	private int day;// 日
	private int hour;// 时
	private int minute;// 分
	
	/**
	 * date is built as "year-month-day " with a trailing space and no padding; time is built as
	 * hour:minute:00 with both parts passed through StringUtil.addzero.
	 */
	String date = "";
	String time = "";
	
	private List<GrouponTypeBean> grouponTypeList = new ArrayList<GrouponTypeBean>();
	/**
	 * Quantities are kept as strings and parsed with Integer.parseInt wherever they are summed or
	 * changed.
	 */
	private ArrayList<String> grouponNumbers = new ArrayList<String>();
	/**
	 * Prices are taken from each type bean's getPrice and parsed with Double.parseDouble when the
	 * total is computed.
	 */
	private ArrayList<String> grouponPrice = new ArrayList<String>();
	GrouponBean grouponBean;
	
	/**
	 * Only message 0 is handled; it recomputes the total from the current quantities.
	 */
	private Handler mhandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_order_layout);
		Bundle bundle = getIntent().getExtras();
		// The extras and this bean must be present, since findView and LoadListTask read it right
		// away.
		grouponBean = (GrouponBean) bundle.getSerializable("groupview");
		findView();

		// Both loads start here, and each one hides progressbar when its own result arrives.
		new LoadAddressListTask().execute();
		new LoadListTask().execute();
		progressbar.setVisibility(View.VISIBLE);
		
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The total is rebuilt from scratch each time. With quantities "2" and "1" at
					// prices "9.5" and "20", it is 2*9.5 + 1*20 = 39.0, shown as "¥39.00".
					strAllPrice = 0.0;
					for(int j=0; j < grouponNumbers.size(); j++){
						strAllPrice += Integer.parseInt(grouponNumbers.get(j)) 
								* Double.parseDouble(grouponPrice.get(j));
					}
					// Locale.US forces a dot as the decimal separator, and the single-character ¥
					// prefix is stripped with substring(1) when onClick parses this text back into
					// a number.
					tvAllPrice.setText("¥" + String.format(Locale.US, "%.2f",strAllPrice));
					break;
				}
			}
		};
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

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
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvSupplier = (TextView) findViewById(R.id.tvSupplier);
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llPhone.setOnClickListener(this);

		lvList = (ListView) findViewById(R.id.lvList);
		// The adapter reads the activity's lists directly, so no data is handed to it here.
		listAdapter = new ListAdapter(this);
		lvList.setAdapter(listAdapter);
		// Tapping a row does nothing; quantities change only through each row's add and reduce
		// images.
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		tvCompany.setText("物业公司：" + SharedPrefUtil.getCompanyName(this));
		tvName.setText(grouponBean.getName());
		// getSupplier must not return null for the deal passed in.
		tvSupplier.setText("供应商：" + grouponBean.getSupplier().getName());
    }

	
	/**
	 * Sets the ListView height to the sum of its rows' heights. Each row is built and measured
	 * with measure(0, 0), the dividers between rows are added, and the result is applied. For
	 * example, 3 rows of 60px with a 2px divider give 180 + 2*2 = 184.
	 */
	public void setListViewHeight(){
		if(listAdapter != null){
			int totalHeight = 0;
			for(int i=0; i < listAdapter.getCount(); i++){
				View listItem = listAdapter.getView(i,null,lvList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lvList.getLayoutParams();
			params.height = totalHeight
					+ (lvList.getDividerHeight() * (listAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvList.setLayoutParams(params);
		}
	}

	/**
	 * Values are exchanged with UpDateNumDialog through the static Constants.productNumber and
	 * Constants.index; on confirm, whatever Constants.productNumber then holds becomes the
	 * quantity at Constants.index.
	 */
	public void showAlertDialog(final String productNum,final int index){
		
		Constants.productNumber = productNum;
		Constants.index = index;
		final UpDateNumDialog.Builder builder = new UpDateNumDialog.Builder(this);
		builder.setTitle("数量选择");
		// The button set with setPositiveButton carries the cancel label and only closes the
		// dialog, while the one set with setNegativeButton carries the confirm label and applies
		// the change.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Blank or zero input is rejected with a toast, and the row keeps its old
						// quantity.
						if(!Constants.productNumber.equals("")
								&& Integer.parseInt(Constants.productNumber) != 0){
							grouponNumbers.set(Constants.index, Constants.productNumber);
							listAdapter.notifyDataSetChanged();
							mhandler.sendEmptyMessage(0);
							dialog.dismiss();
						}else{
							Toast.makeText(GrouponOrderActivity.this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void fillData() {
		// Copies strAddress into the address view; LoadAddressListTask calls this after choosing
		// the first address.
		super.fillData();
		tvChoseAdrss.setText(strAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnAdd:
			//处理支付事务
			//验证数据的有效性
			String strAllPriceString = tvAllPrice.getText().toString();
			// The total is read back from its display text rather than from strAllPrice.
			Double checkAllPrice = Double.valueOf(strAllPriceString.substring(1));
			if(checkAllPrice <= 0 ){
				Toast.makeText(this, "您还没有选择商品", Toast.LENGTH_SHORT).show();
				break;
			}
			// Both the address id and the shown address text must be non-blank.
			if(StringUtil.isBlank(addressId)){
				Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(StringUtil.isBlank(tvChoseAdrss.getText().toString())){
				Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(StringUtil.isBlank(tvSendType.getText().toString())){
				Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
				break;
			}else{
				// The mapping depends on the exact labels in deliveryTypes: 物业送货 gives 0 and 快递送货
				// gives 1. Text matching neither keeps the previous value, which starts at 0.
				if(tvSendType.getText().toString().equals("物业送货")){
					intSendType = 0;
				}else if(tvSendType.getText().toString().equals("快递送货")){
					intSendType = 1;
				}
			}
			
			if(tvSendTime.getText().toString().equals("尽快")){
				tvSendTime.setText("尽快");
			}
			
			//生成订单项列表
			Integer allNumber = 0;
			// The sum of all quantities is sent as grouponOrder.quantity.
			for(int i=0; i < grouponNumbers.size(); i++){
				allNumber = Integer.valueOf(grouponNumbers.get(i)) + allNumber;
			}
			
			// The list is cleared before each submit, so repeated taps don't pile up entries.
			grouponTypeSimpleList.clear();
			for(int i=0; i < grouponNumbers.size(); i++){
				String typeName = grouponTypeList.get(i).getName();
				// Type names are URL-encoded before fastjson serializes the list, so the JSON
				// carries them in encoded form.
				typeName = encodeCH(typeName);
				GrouponTypeSimpleBean grouponTypeSimpleBean = new GrouponTypeSimpleBean(typeName,grouponTypeList.get(i).getPrice(),grouponNumbers.get(i));
				grouponTypeSimpleList.add(grouponTypeSimpleBean);
			}
			
			//生成订单项的json 集合
			String grouponTypeJson = JSON.toJSONString(grouponTypeSimpleList);
			
			//生成订单
			if (!NetUtil.checkNet(this)){
	    		Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				break;
	    	}
			// This check comes after validation and the network test, and a true result ends the
			// submission without sending anything.
			if (StringUtil.isFastDoubleClick()) {
				break;
			}
			
			String grouponId = grouponBean.getId();
			String delivery = String.valueOf(intSendType);
			String quantity = String.valueOf(allNumber);
			String price = tvAllPrice.getText().toString().substring(1);
			
			String sendTime = tvSendTime.getText().toString();
			// The three execute arguments become params[0] to params[2] in doInBackground: the
			// payment code, the remark, and the delivery time, with "尽快" sent as an empty string.
			new LoadOrderApplyTask(addressId,grouponId,delivery,quantity,price,grouponTypeJson)
					.execute(moneyType, etRemark.getText().toString(), sendTime.equals("尽快") ? "" : sendTime);
			
			break;
		case R.id.llPhone:
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the location's number filled in but does not place
			// the call.
			intent2.setData(Uri.parse("tel:" + SharedPrefUtil.getLocationPhone(this)));
			startActivity(intent2);
			break;
			
		case R.id.tvSendTime:
			SendTime();
			break;
		case R.id.llChoseAdrss:
			Intent intentAdress = new Intent(GrouponOrderActivity.this,
					AddressListActivity.class);
			// The current id and the change flag go to the picker, and its result comes back to
			// onActivityResult under ADD_ADDRESS_ID.
			intentAdress.putExtra("addressId", addressId);
			intentAdress.putExtra("isChangeAddress", true);
			startActivityForResult(intentAdress, ADD_ADDRESS_ID);
			break;
		case R.id.llSpinnerTwo:
			selectPriceType();
			break;
		case R.id.llSpinnerOne:
			selectSendType();
			break;
		default:
			break;
		}
	}
	
	// 配送时间
	private void SendTime(){
		// Shows a dialog with a date picker and a time picker, both seeded with the current
		// moment. Confirming checks the combined string against now through
		// DateUtil.TimeCompareNow, and the neutral button sets "尽快" instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择配送时间");
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);

		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added here, 1 is taken away again for
		// datePicker.init, and 1 is added back in the listener.
		mouth = cal.get(Calendar.MONTH) + 1;//月份需要把电脑本身获取来的月份加 1
		day = cal.get(Calendar.DAY_OF_MONTH);
		// date is set to today up front, so confirming without touching the date picker uses
		// today.
		date = (year + "-" + mouth + "-" + day + " ");
		cal.setTimeInMillis(System.currentTimeMillis());
		// 通过有关年月日的初始值来初始化 DatePicker，并且通过 OnDateChangedListener 来监听改变事件。
		datePicker.init(year, mouth - 1, day,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker datepicker, int year,
							int mouth, int day) {
						// The listener parameters shadow the fields, so only the date string
						// changes, and year, mouth and day keep today's values.
						date = (year + "-" + (mouth + 1) + "-" + day + " ");
					}
				});

		timePicker.setIs24HourView(true);

		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		
		// time is seeded with the current hour and minute, so confirming without touching the time
		// picker uses now.
		time = (StringUtil.addzero(hour) + ":" + StringUtil.addzero(minute) + ":00");
		
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker timepicker,
							int hourifday, int minute) {
						time = (StringUtil.addzero(hourifday) + ":"
								+ StringUtil.addzero(minute) + ":00");
					}
				});
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//开始检测是否合法时间
						int checkTime = DateUtil.TimeCompareNow(date +" "+ time);
						if(checkTime < 0){
							Toast.makeText(GrouponOrderActivity.this, "配送时间不能早于当前时间", Toast.LENGTH_SHORT).show();
						}else{
							tvSendTime.setText(date +" "+ time);
							dialog.dismiss();
						}
					}
				});
		// "尽快" is the label that onClick turns into an empty deliveryTime.
		builder.setNeutralButton("尽 快", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvSendTime.setText("尽快");
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create(); // 获取dialog
		dialog.show();
	}
	
	public void selectSendType() {
		// The chosen label is written to tvSendType, and onClick maps that text back to a delivery
		// code.
		new AlertDialog.Builder(this)
				.setTitle("配送方式")
				.setSingleChoiceItems(deliveryTypes, defaultItem,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								defaultItem = which;
								tvSendType.setText(deliveryTypes[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}
	
	public void selectPriceType() {
		new AlertDialog.Builder(this)
				.setTitle("支付方式")
				.setSingleChoiceItems(paymentTypes, defaultItem2,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								defaultItem2 = which;
								tvPriceType.setText(paymentTypes[which]);
								// Stores the payment code as a string; for example, 在线支付 becomes
								// "1", which is sent as grouponOrder.payment.
								moneyType = getMoneyType(paymentTypes[which])+ "";
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// An address that is null or has a blank name is ignored, and the previous address stays
		// in place.
		if (ADD_ADDRESS_ID == requestCode && resultCode == RESULT_OK) {
			AddressBean addressBean = (AddressBean) result
					.getSerializableExtra("addressBean");
			if (addressBean == null || StringUtil.isBlank(addressBean.getName()))
				return;
			// Uses the same format as strAddress in LoadAddressListTask: location name, a space,
			// then the street address.
			tvChoseAdrss.setText(addressBean.getLocation().getName() + " "
					+ addressBean.getAddr());
			addressId = addressBean.getId();
		}
	}
	
	/**
	 * Maps a payment label from paymentTypes to its code: 会员卡支付 gives 2, 在线支付 gives 1, and
	 * anything else gives -1. The labels must stay in step with paymentTypes.
	 */
	public int getMoneyType(String typeName){
		int type = -1;
		if(typeName.equals("会员卡支付")){
			type = 2;
		}

		if(typeName.equals("在线支付")){
			type = 1;
		}
		return type;
	}
	
	/**
	 * Posts the token and location id to address/mine, and the first address returned becomes the
	 * default.
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(GrouponOrderActivity.this)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(GrouponOrderActivity.this)));
				// A SystemException leaves result null, which onPostExecute reports with a toast.
				result = new BusinessHelper().call("address/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					if (result != null && Constants.SUCCESS == result.getInt("status")) {
						// constractList can throw SystemException, which is caught below along
						// with JSONException.
						List<AddressBean> temp = AddressBean
								.constractList(result
										.getJSONArray("addresses"));
						if (!temp.isEmpty()) {
							strAddress = temp.get(0).getLocation().getName() + " "
									+ temp.get(0).getAddr();
							addressId = temp.get(0).getId();
						}
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result != null
							&& Constants.FAIL == result.getInt("status")) {
						progressbar.setVisibility(View.GONE);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}

	}

	
	/**
	 * The order fields are fixed when the task is built, while payment, remark and delivery time
	 * arrive as execute arguments.
	 */
	class LoadOrderApplyTask extends AsyncTask<String, Void, JSONObject> {
		private String addressId;
		private String grouponId;
		private String delivery;
		private String quantity;
		private String price;
		private String grouponType;
		
		protected LoadOrderApplyTask(String addressId,String grouponId,String delivery,String quantity,String price,String grouponType) {
			this.addressId = addressId;
			this.grouponId = grouponId;
			this.delivery = delivery;
			this.quantity = quantity;
			this.price = price;
			this.grouponType = grouponType;
		}

		@Override
		protected void onPreExecute() {
			// pd is created on first use and then reused for later submits.
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(
						GrouponOrderActivity.this, "请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(GrouponOrderActivity.this)));
				parameters.add(new PostParameter("addressId", addressId));
				parameters.add(new PostParameter("grouponOrder.groupon.id", grouponId));
				parameters.add(new PostParameter("grouponOrder.delivery", delivery));
				parameters.add(new PostParameter("grouponOrder.quantity", quantity));
				parameters.add(new PostParameter("grouponOrder.price", price));
				parameters.add(new PostParameter("grouponOrder.grouponTypes", grouponType));
				parameters.add(new PostParameter("grouponOrder.payment", params[0]));
				parameters.add(new PostParameter("grouponOrder.remark", params[1]));
				parameters.add(new PostParameter("grouponOrder.deliveryTime", params[2]));
				
				result = new BusinessHelper().call("groupon-order/save",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != pd)
				pd.dismiss();
			if (null != result) {
				try {
					if (result != null && Constants.SUCCESS == result.getInt("status")) {
						// On success, the server's grouponOrderId is turned into a payment URL and
						// PayWebViewActivity is opened; this activity is not finished.
						String id = result.getString("grouponOrderId");
						String url = SwitchPayItem.getGrouponOrderUrl(GrouponOrderActivity.this, id);
						Intent intentGroup = new Intent(GrouponOrderActivity.this,
								PayWebViewActivity.class);
						intentGroup.putExtra("url", url);
						intentGroup.putExtra("title", "支付订单");
						intentGroup.putExtra("payItem", SwitchPayItem.PayItem.GrouponOrder);
						startActivity(intentGroup);
						
					} else if (result != null
							&& Constants.FAIL == result.getInt("status")) {
						// On FAIL, the server's msg text is shown to the user.
						Toast.makeText(GrouponOrderActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}

	}

	
	/**
	 * Loads the deal's types from groupon-type/search by deal id only, with no token sent, and
	 * then seeds the quantity and price lists.
	 */
	class LoadListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.grouponId",grouponBean.getId()));
				result = new BusinessHelper().call("groupon-type/search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != pd)
				pd.dismiss();
			if (null != result) {
				try {
					if (result != null && Constants.SUCCESS == result.getInt("status")) {
						List<GrouponTypeBean> temp = GrouponTypeBean.constractList(result
								.getJSONArray("groupons"));
						// After the add, both parallel lists are rebuilt from grouponTypeList in
						// the same order, with every quantity set to "0", which keeps the three
						// lists aligned.
						grouponTypeList.addAll(temp);
						
						
						grouponNumbers.clear();
						for(GrouponTypeBean bean:grouponTypeList){
							grouponNumbers.add("0");
						}
						
						grouponPrice.clear();
						for(GrouponTypeBean g :grouponTypeList){
							grouponPrice.add(g.getPrice());
						}
						
						// The height is fixed from the new row count before the adapter is told to
						// redraw.
						setListViewHeight();
						listAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else if (result != null
							&& Constants.FAIL == result.getInt("status")) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressbar.setVisibility(View.GONE);
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					progressbar.setVisibility(View.GONE);
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(GrouponOrderActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Each row is bound by position to the three parallel lists, and getItem simply returns that
	 * position.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context mContext;
		private GrouponTypeBean grouponTypeBean;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return grouponTypeList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.groupon_order_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTypeNumber = (TextView) convertView.findViewById(R.id.tvTypeNumber);
				viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
				viewHolder.ivNumReduce = (ImageView) convertView.findViewById(R.id.ivNumReduce);
				viewHolder.ivNumAdd = (ImageView) convertView.findViewById(R.id.ivNumAdd);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// This field is overwritten on every getView call and is used only within the call.
			grouponTypeBean = grouponTypeList.get(position);
			viewHolder.tvTypeName.setText(grouponTypeBean.getName());
			viewHolder.tvTypeNumber.setText(grouponNumbers.get(position));
			
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position rather than the one it was first built for.
			viewHolder.ivNumReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A quantity of 0 is not reduced further; a toast explains why.
					if(Integer.parseInt(grouponNumbers.get(position)) >= 1){
						grouponNumbers.set(position, "" + (Integer.parseInt(grouponNumbers.get(position))-1));
						listAdapter.notifyDataSetChanged();
						mhandler.sendEmptyMessage(0);
					}else{
						Toast.makeText(GrouponOrderActivity.this, "商品数量已经减为零了", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			viewHolder.ivNumAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The add is applied first and the total is checked afterwards. With a limit
					// of 5 and quantities 2 and 3, tapping add on the first row gives 3 + 3 = 6,
					// which is over 5, so the row goes back to 2 and a toast is shown.
					int nowNumber = Integer.parseInt(grouponNumbers.get(position)) + 1;
					grouponNumbers.set(position, "" + nowNumber);
					int allNumber = 0;
					for(int j=0; j < grouponNumbers.size(); j++){
						allNumber += Integer.parseInt(grouponNumbers.get(j));
					}
					if(allNumber > Integer.valueOf(grouponBean.getLimitNumber())){
						grouponNumbers.set(position, "" + (nowNumber -1));
						Toast.makeText(GrouponOrderActivity.this, "购买数量不能超过商品限购数量", Toast.LENGTH_SHORT).show();
					}else{
						grouponNumbers.set(position, "" + nowNumber);
						listAdapter.notifyDataSetChanged();
						mhandler.sendEmptyMessage(0);
					}
				}

			});
			
			return convertView;
		}

	}
	/**
	 * Caches a row's views in its tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvTypeName;
		TextView tvTypeNumber;
		ImageView ivNumReduce;
		ImageView ivNumAdd;
	}

	/**
	 * Form-encodes the string as UTF-8 with URLEncoder, which turns spaces into "+" and non-ASCII
	 * characters into %XX escapes. It returns an empty string if the encoding throws.
	 */
	private static String encodeCH(String str) {
		String result = "";
		try {
			result = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rebuilt on every submit from grouponTypeList and grouponNumbers.
	 */
	private List<GrouponTypeSimpleBean> grouponTypeSimpleList = new ArrayList<GrouponTypeSimpleBean>();
	/**
	 * The payment code as a string, set only by selectPriceType.
	 */
	private String moneyType;
	/**
	 * The running total, recomputed in full by mhandler on message 0.
	 */
	private Double strAllPrice = 0.0;
	/**
	 * The delivery code, 0 or 1, set from tvSendType's text in onClick.
	 */
	private int intSendType = 0;

	
}
