/*
 * Shows the order form for one group-buy item, which it takes from the application cache under
 * "grouponInfo", and submits the order to the server. Two background tasks start on creation: one
 * loads the user's addresses and uses the first as the default, the other loads the item's types
 * and resets each quantity to "0". grouponTypeList, grouponNumbers and grouponPrice are parallel
 * lists sharing one index; each quantity change posts message 0 to mhandler, which recomputes the
 * total shown in tvAllPrice. Submission reads that total back from the text, sends it with the
 * chosen address, payment, delivery and time, and then opens either the payment screen or the
 * order screen.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.bean.GrouponTypeBean;
import com.renlera.yinwan.bean.GrouponTypeSimpleBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.renlera.yinwan.widget.UpDateNumDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouponOrderActivity  extends UIBaseActivity implements android.view.View.OnClickListener {

	private LinearLayout llmoreback;
	private Button btnmoreright;
	private TextView tvmoreleft;
	
	/** 选择地址 **/
	private LinearLayout llChoseAdrss;
	private TextView tvChoseAdrss;
	private String strAddress = "";
	/**
	 * Request code passed to startActivityForResult for the address picker; onActivityResult acts
	 * only on results carrying this code.
	 */
	public static final int ADD_ADDRESS_ID = 8;//加服务地址返回成功
	/**
	 * Filled by the first loaded address or by the picker result; submission stops while it is
	 * blank.
	 */
	private String addressId = "";
	
	/** 送货时间 **/
	private LinearLayout  llSpinnerOne,llSpinnerTwo;
	private TextView tvSendType;//配送方式
	private String[] sendTypes={ "物业送货" , "快递送货" };
	/**
	 * Index pre-checked in the delivery dialog, so the dialog reopens on the last choice.
	 */
	private  int defaultItem = 0;//配送方式选择器
	/**
	 * Recomputed at submit time from the text of tvSendType, not from defaultItem; if the text
	 * matches neither label, the previous value (initially 0) is kept.
	 */
	private int intSendType = 0;//配送方式类型（0物业送货，1快递送货）
	private TextView tvSendTime;//选择配送时间
	private TextView tvPriceType;//支付方式
	private String[] priceTypes={ "会员卡支付" , "在线支付" , "物业代付" };
	private  int defaultItem2 = 0;//支付方式选择器
	/**
	 * Stays null until a payment option is picked, and is set only through getMoneyType. The codes
	 * do not follow the priceTypes index: index 0 gives 2, index 1 gives 1, index 2 gives 0.
	 */
	private String moneyType;//支付方式类型（0：物业代付，1：在线支付，2：会员卡支付）
	
	/** 日期选择 **/
	private int year, mouth, day, hour, minute;
	/**
	 * Filled by the SendTime dialog; date keeps a trailing space.
	 */
	String date = "", time = "";
	
	private Button btnAdd;//确认提交
	
	private EditText etRemark;//订单备注
	
	/** 以下是商品信息 **/
	private TextView tvName;
	private TextView tvAllPrice;
	private TextView tvCompany;
	private TextView tvSupplier;
	private LinearLayout llPhone;
	GrouponBean grouponBean;
	
	/** 循环list **/
	private List<GrouponTypeBean> grouponTypeList = new ArrayList<GrouponTypeBean>();
	/**
	 * Cleared and rebuilt on every submission, then serialized to JSON as the order's type list.
	 */
	private List<GrouponTypeSimpleBean> grouponTypeSimpleList = new ArrayList<GrouponTypeSimpleBean>();
	
	/**
	 * Quantities kept as decimal strings, one per entry of grouponTypeList at the same index;
	 * every entry becomes "0" once the type list loads.
	 */
	private ArrayList<String> grouponNumbers= new ArrayList<String>();
	/**
	 * Unit price strings, parallel to grouponNumbers.
	 */
	private ArrayList<String> grouponPrice= new ArrayList<String>();
	private ListView lvList;
	private ListAdapter listAdapter;
	
	/**
	 * Sum of quantity times price, recomputed from zero on each message 0.
	 */
	private Double strAllPrice = 0.0;
	/**
	 * Built with no argument in onCreate, so it runs on the main thread; the row buttons and the
	 * quantity dialog post message 0 to it to refresh the total.
	 */
	private Handler mhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.groupon_order_layout);
		// findView and LoadListTask dereference grouponBean, so the cache entry must be set before
		// this activity starts.
		grouponBean = (GrouponBean) ((CommonApplication) getApplicationContext()).gethmCache("grouponInfo");
		findView();
		// Both requests run at once, and either can finish first; each hides progressbar when it
		// ends.
		new LoadAddressListTask().execute();
		new LoadListTask().execute();
		progressbar.setVisibility(View.VISIBLE);
		mhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					strAllPrice = 0.0;
					for(int j=0;j<grouponNumbers.size();j++) {
						// Example: quantities "2","1" and prices "10.5","3" give 2×10.5 + 1×3 =
						// 24.0, shown as "¥24.00". Locale.US keeps the decimal point, which the
						// submit handler relies on when it parses the text after the first
						// character.
						strAllPrice += (Integer.parseInt(grouponNumbers.get(j)))*(Double.parseDouble(grouponPrice.get(j)));
					}
					tvAllPrice.setText("¥"+String.format(Locale.US, "%.2f",strAllPrice));
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Binds views and registers this activity for the clicks it handles in onClick. It also shows
	 * the company, item name and supplier, so grouponBean and its supplier must be non-null.
	 */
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
		
		//备注
		etRemark = (EditText) findViewById(R.id.etRemark);
		
		 //配送方式
		llSpinnerOne = (LinearLayout) findViewById(R.id.llSpinnerOne);
		tvSendType = (TextView) findViewById(R.id.tvSendType);
		llSpinnerOne.setOnClickListener(this);
		//支付方式
		llSpinnerTwo = (LinearLayout) findViewById(R.id.llSpinnerTwo);
		tvPriceType = (TextView)findViewById(R.id.tvPriceType);
		llSpinnerTwo.setOnClickListener(this);
		//选择配送日期
		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		tvSendTime.setOnClickListener(this);
		//确认订单
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		
		//商品信息
		tvName = (TextView) findViewById(R.id.tvName);
		tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvSupplier = (TextView) findViewById(R.id.tvSupplier);
		
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llPhone.setOnClickListener(this);
		lvList = (ListView) findViewById(R.id.lvList);
		listAdapter = new ListAdapter(this);
		lvList.setAdapter(listAdapter);
		// Taps on a row itself do nothing; quantity changes go through the buttons inside each
		// row.
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		tvCompany.setText("物业公司：" + SharedPrefUtil.getCompanyName(GrouponOrderActivity.this));
		tvName.setText(grouponBean.getName());
		tvSupplier.setText("供应商：" + grouponBean.getSupplier().getName());
	}
	
	/**
	 * Gives the ListView a fixed height that fits every row. It adds the measured height of each
	 * row and then one divider between each pair of rows; for example, 3 rows of 60px with a 1px
	 * divider give 180 + 2 = 182px.
	 */
	public void setListViewHeight() {  
        // 获取ListView对应的Adapter  
		if(listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// listAdapter.getCount()返回数据项的数目  
				View listItem = listAdapter.getView(i, null, lvList);
				// 计算子项View 的宽高  
				listItem.measure(0, 0);
				// 计算所有子项的高度  
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = lvList.getLayoutParams();
			params.height = totalHeight + (lvList.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度  
			// params.height最后得到整个ListView完整显示需要的高度  
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvList.setLayoutParams(params);
		}
	}
	
	/**
	 * listView定义适配器
	 */
	private class ListAdapter extends BaseAdapter {
		
		/**
		 * Used only to inflate row layouts.
		 */
		private Context mContext;
		/**
		 * Overwritten on every getView call and read only within that call.
		 */
		private GrouponTypeBean grouponTypeBean;

		public ListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return grouponTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the type bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			

			// A new row is inflated only when there is no recycled view to reuse; recycled rows
			// reuse their cached child views through the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.groupon_order_item_layout, null);
				viewHolder = new ViewHolder();
 
				viewHolder.tvTypeNumber = (TextView) convertView.findViewById(R.id.tvTypeNumber);
				viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
				viewHolder.ivNumReduce = (ImageView) convertView.findViewById(R.id.ivNumReduce);
				viewHolder.ivNumAdd = (ImageView) convertView.findViewById(R.id.ivNumAdd);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			grouponTypeBean = grouponTypeList.get(position);
			viewHolder.tvTypeName.setText(grouponTypeBean.getName());
			viewHolder.tvTypeNumber.setText(grouponNumbers.get(position));
			// Listeners are replaced on every bind and capture the current position, so a recycled
			// row always changes the quantity of the entry it now shows.
			viewHolder.ivNumReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Decrements only from 1 or more, so a quantity never drops below 0.
					if(Integer.parseInt(grouponNumbers.get(position)) >= 1) {
						grouponNumbers.set(position, (Integer.parseInt(grouponNumbers.get(position))-1) + "");
						listAdapter.notifyDataSetChanged();
						mhandler.sendEmptyMessage(0);
					}
					else {
						Toast.makeText(GrouponOrderActivity.this, "商品数量已经减为零了", Toast.LENGTH_SHORT).show();
					}
				}
			});
			viewHolder.ivNumAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Increments first, then checks the total over all types against the item's
					// purchase limit, and reverts if it is over. Example: with a limit of 5 and
					// quantities "3","2", tapping add on row 0 gives 4+2=6 > 5, so row 0 goes back
					// to "3" and a toast is shown.
					int nowNumber = Integer.parseInt(grouponNumbers.get(position))+1;
					grouponNumbers.set(position, nowNumber +"");
					int allNumber = 0;
					for(int j=0;j<grouponNumbers.size();j++) {
						allNumber += Integer.parseInt(grouponNumbers.get(j));
					}
					if(allNumber>Integer.valueOf(grouponBean.getLimitNumber()))
					{
						grouponNumbers.set(position, (nowNumber -1) + "");
						Toast.makeText(GrouponOrderActivity.this, "购买数量不能超过商品限购数量", Toast.LENGTH_SHORT).show();	
					}
					else 
					{	
						grouponNumbers.set(position, nowNumber + "");
						listAdapter.notifyDataSetChanged();
						mhandler.sendEmptyMessage(0);
					}
				}
			});
			
			return convertView;
		}

	}

	/**
	 * Caches each row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tvTypeNumber;
		TextView tvTypeName;
		ImageView ivNumReduce;
		ImageView ivNumAdd;
	}

	/**
	 * Hands the current quantity and row index over through the static fields
	 * Constants.productNumber and Constants.index. The confirm handler reads both back when
	 * clicked, not the arguments. The button labelled cancel is the positive one, and the one
	 * labelled confirm is the negative one.
	 */
	public void showAlertDialog(String productNum,int index) {
		Constants.productNumber = productNum;
		Constants.index = index;
		// 创建构造器
		UpDateNumDialog.Builder builder = new UpDateNumDialog.Builder(this);
		// 设置参数
		builder.setTitle("数量选择");
		// 设置Positive按钮资料
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 设置Negative按钮资料
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// An empty or zero quantity is rejected and the dialog closes with no change.
				if(Constants.productNumber.equals("") || Integer.parseInt(Constants.productNumber) == 0) {
					Toast.makeText(GrouponOrderActivity.this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				else {
					grouponNumbers.set(Constants.index, Constants.productNumber);
					listAdapter.notifyDataSetChanged();
					mhandler.sendEmptyMessage(0);
					dialog.dismiss();
				}
			}
		});
		// 创建Dialog
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Copies the default address text loaded by LoadAddressListTask into the address view.
	 */
	public void fillData() {
		super.fillData();
		tvChoseAdrss.setText(strAddress);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback://返回上一级
			finish();
			break;
		case R.id.btnAdd://确认提交
		{
			//判断条件
			if(Double.valueOf(tvAllPrice.getText().toString().substring(1)) > 0) {
				// Checks run in order, and each failed check shows a toast and leaves the switch
				// with break, so no order is sent.
				if (StringUtil.isBlank(addressId)) {
					Toast.makeText(GrouponOrderActivity.this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (StringUtil.isBlank(tvChoseAdrss.getText().toString())) {
					Toast.makeText(GrouponOrderActivity.this, "送货地址不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (StringUtil.isBlank(moneyType+"")) {
					Toast.makeText(GrouponOrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					break;
				}
				if (StringUtil.isBlank(tvSendType.getText().toString())) {
					Toast.makeText(GrouponOrderActivity.this, "请选择配送方式", Toast.LENGTH_SHORT).show();
					break;
				}
				else {
					if(tvSendType.getText().toString().equals("物业送货")) {
						intSendType = 0;
					}
					else if(tvSendType.getText().toString().equals("快递送货")) {
						intSendType = 1;
					}
				}
				if(tvSendTime.getText().toString().equals("尽快")) {
					tvSendTime.setText("尽快");
				}
				// Total count over all types, sent as the order quantity.
				Integer quantity = 0;
				for(int j=0;j<grouponNumbers.size();j++) {
					quantity += (Integer.valueOf(grouponNumbers.get(j)));
				}
				grouponTypeSimpleList.clear();
				// Adds one entry per type, including types whose quantity is "0".
				for(int j=0;j<grouponNumbers.size();j++) {
					GrouponTypeSimpleBean grouponTypeSimpleBean = new GrouponTypeSimpleBean(grouponTypeList.get(j).getName(),grouponTypeList.get(j).getPrice(),grouponNumbers.get(j));
					grouponTypeSimpleList.add(grouponTypeSimpleBean);
				}
				String grouponTypes = JSON.toJSONString(grouponTypeSimpleList);
				// The network check runs before the task is created, so no progress dialog appears
				// when offline.
				if (!NetUtil.checkNet(GrouponOrderActivity.this)) {
					Toast.makeText(GrouponOrderActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					break;
				}
				// Guards against sending the same order twice from quick repeated taps.
				if (!StringUtil.isFastDoubleClick()) {
					// The remark and the delivery time go in as execute arguments; "尽快" is sent as
					// an empty time, and the price is the displayed total without "¥".
					new LoadOrderApplyTask(addressId,grouponBean.getId(),moneyType+"",intSendType+"",quantity+"",tvAllPrice.getText().toString().substring(1),grouponTypes).execute(etRemark.getText().toString(), tvSendTime.getText().toString().equals("尽快") ? "" : tvSendTime.getText().toString());
				}
			}
			//商品数量为零不能结算
			else {
				Toast.makeText(GrouponOrderActivity.this, "您还没有选择商品", Toast.LENGTH_SHORT).show();
			}
			
		}
			break;
		case R.id.llPhone:{
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// start the call.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + SharedPrefUtil.getLocationPhone(GrouponOrderActivity.this)));
			startActivity(intent);
		}
			break;
		case R.id.tvSendTime://配送时间
			SendTime();
			break;
		case R.id.llChoseAdrss: {//选择地址

				Intent intentAdress = new Intent(this, AddressListActivity.class);
				// The flag is set before launching the address list; the chosen address comes back
				// through Constants.addRessName and Constants.addRessId in onActivityResult.
				Constants.isChooseAddress = true;
				startActivityForResult(intentAdress, ADD_ADDRESS_ID);
			}
			break;
		case R.id.llSpinnerTwo:
			selectPriceType();//支付方式
			break;
		case R.id.llSpinnerOne:
			selectSendType();//配送方式
			break;
		}
	}
	
	/**
	 * 时间选择配送方法
	 */
	private void SendTime()
	{
		 // Opens a dialog with date and time pickers set to now. The date and time fields are
		 // filled up front, so confirming without touching the pickers uses the current moment.
		 AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 builder.setTitle("选择配送时间");
		 View view=View.inflate(this, R.layout.date_time_dialog, null);
		 final DatePicker datePicker=(DatePicker) view.findViewById(R.id.date_picker);
		 final TimePicker timePicker=(TimePicker) view.findViewById(R.id.time_picker);
		 builder.setView(view);
		 final Calendar cal=Calendar.getInstance();
		 year=cal.get(Calendar.YEAR);
		 // Calendar months start at 0, so 1 is added for the text and subtracted again for
		 // DatePicker.init.
		 mouth=cal.get(Calendar.MONTH)+1;
		 day=cal.get(Calendar.DAY_OF_MONTH);
		 date=year+"-"+mouth+"-"+day+" ";
		 cal.setTimeInMillis(System.currentTimeMillis());
		 datePicker.init(year, mouth-1, day, new DatePicker.OnDateChangedListener() {
				public void onDateChanged(DatePicker datepicker, int year,
						int mouth, int day) {
					// The listener's month is also 0-based; month and day are not zero-padded in
					// the text.
					date=year+"-"+(mouth+1)+"-"+day+" ";	
				}
			});
		 timePicker.setIs24HourView(true);
		 hour=cal.get(Calendar.HOUR_OF_DAY);
		 minute=cal.get(Calendar.MINUTE);
		 time=StringUtil.addzero(hour)+":"+StringUtil.addzero(minute)+":00";
		 timePicker.setCurrentHour(hour);
		 timePicker.setCurrentMinute(minute);
		 timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				
				public void onTimeChanged(TimePicker timepicker, int hourofday, int minute) {
					time=StringUtil.addzero(hourofday)+":"+StringUtil.addzero(minute)+":00";			
				}
			});
		 builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// date ends with a space and another space is added here, so the shown and sent
				// text has two spaces between date and time. A negative result from TimeCompareNow
				// means the chosen moment is before now.
				if (DateUtil.TimeCompareNow(date+" "+time) < 0) {//判断配送日期是否小于当前日期（配送日期早于当前）
					Toast.makeText(GrouponOrderActivity.this, "配送时间不能早于当前时间", Toast.LENGTH_SHORT).show();
				}
				else
				{
					tvSendTime.setText(date + " " + time);
					dialog.dismiss();
				}
			}
		});
		 builder.setNeutralButton("尽 快", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The label "尽快" is later mapped to an empty deliveryTime at submission.
				tvSendTime.setText("尽快");
				dialog.dismiss();
			}
		}); 
		 Dialog dialog=builder.create();
		 dialog.show();
	}
	
	/**
	 * Shows the delivery labels as a single-choice list; only the label text is stored, and
	 * onClick turns it into intSendType.
	 */
	public void selectSendType() {
		new AlertDialog.Builder(this).setTitle("配送方式")
				.setSingleChoiceItems(sendTypes, defaultItem, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						defaultItem=which;
						tvSendType.setText(sendTypes[which]);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}
	/**
	 * Stores both the chosen index and the payment code derived from the label.
	 */
	public void selectPriceType() {
		new AlertDialog.Builder(this).setTitle("支付方式")
				.setSingleChoiceItems(priceTypes, defaultItem2, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						defaultItem2=which;
						tvPriceType.setText(priceTypes[which]);
						moneyType = getMoneyType(priceTypes[which])+"";
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Only a RESULT_OK from the address picker updates the address; any other result leaves the
	 * current address as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (ADD_ADDRESS_ID == requestCode) {
			// 获取到地址数据将地址详细上去
			if (resultCode == RESULT_OK) {
				tvChoseAdrss.setText(Constants.addRessName);
				addressId = Constants.addRessId;
			}
		}
	}
	
	/**
	 * Maps a payment label to the code sent to the server, or -1 for an unknown label. Labels
	 * passed in here come only from priceTypes, so the result is 0, 1 or 2.
	 */
	public int getMoneyType(String typeName) {
		int type = -1;
		if (typeName.equals("会员卡支付"))
			type = 2;
		if (typeName.equals("物业代付"))
			type = 0;
		if (typeName.equals("在线支付"))
			type = 1;
		return type;
	}

	/**
	 * Fetches the user's addresses for the current location. The first address, if any, becomes
	 * the default so the order can be submitted without opening the picker.
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadAddressListTask() {
		}

		protected void onPreExecute() {
		}

		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {

				List<PostParameter> array = new ArrayList<PostParameter>();
				array.add(new PostParameter("accessToken", SharedPrefUtil.getToken(GrouponOrderActivity.this)));
				array.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(GrouponOrderActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				// A SystemException is only printed, leaving result null; onPostExecute then shows
				// the load-failure toast.
				result = helper.call("address/mine", array);
			} catch (SystemException e) {
				e.printStackTrace();

			}
			return result;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean.constractList(result.getJSONArray("addresses"));
						if (!temp.isEmpty()) {
							// Default address text is the location name, a space, then the street
							// address.
							strAddress = temp.get(0).getLocation().getName() + " " + temp.get(0).getAddr();
							addressId = temp.get(0).getId();
							fillData();
						}
						progressbar.setVisibility(View.GONE);

					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	
	/**
	 * Fetches the types of the current item, fills the three parallel lists and sizes the
	 * ListView.
	 */
	class LoadListTask extends AsyncTask<String, Void, JSONObject> {

		protected void onPreExecute() {
		}

		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {

				List<PostParameter> array = new ArrayList<PostParameter>();
				array.add(new PostParameter("query.grouponId", grouponBean.getId()));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("groupon-type/search", array);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// This task never creates pd; it only dismisses one left by an earlier submission.
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<GrouponTypeBean> temp = GrouponTypeBean.constractList(result.getJSONArray("groupons"));
						// Types are appended to grouponTypeList, while grouponNumbers and
						// grouponPrice are rebuilt from the whole list, so all three keep the same
						// length.
						grouponTypeList.addAll(temp);
						grouponNumbers.clear();
						for(@SuppressWarnings("unused") GrouponTypeBean bean:grouponTypeList) {
							grouponNumbers.add("0");
						}
						grouponPrice.clear();
						for(GrouponTypeBean g:grouponTypeList) {
							grouponPrice.add(g.getPrice());
						}
						// Must run after the lists are filled, because the adapter's count and
						// rows come from them.
						setListViewHeight();
						listAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} else {
					progressbar.setVisibility(View.GONE);
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressbar.setVisibility(View.GONE);
				Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			} catch (SystemException e) {
				e.printStackTrace();
				progressbar.setVisibility(View.GONE);
				Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 提交团购订单
	 */
	class LoadOrderApplyTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Holds the order values captured when the submit button was tapped.
		 */
		private String addressId, grouponId, payment, delivery, quantity, price, grouponType;

		protected LoadOrderApplyTask(String addressId, String grouponId, String payment, String delivery, String quantity, String price, String grouponType) {
			this.addressId = addressId;
			this.grouponId = grouponId;
			this.payment = payment;
			this.delivery = delivery;
			this.quantity = quantity;
			this.price = price;
			this.grouponType = grouponType;
		}

		protected void onPreExecute() {
			// The loading dialog is created once and reused on later submissions.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(GrouponOrderActivity.this, "请稍后...");
			}
			pd.show();
		}

		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> array = new ArrayList<PostParameter>();
				array.add(new PostParameter("accessToken", SharedPrefUtil.getToken(GrouponOrderActivity.this)));
				array.add(new PostParameter("addressId", addressId));
				array.add(new PostParameter("grouponOrder.groupon.id", grouponId));//团购Id
				array.add(new PostParameter("grouponOrder.payment", payment));//支付类型
				array.add(new PostParameter("grouponOrder.delivery", delivery));//送货类型
				array.add(new PostParameter("grouponOrder.quantity", quantity));//数量
				array.add(new PostParameter("grouponOrder.price", price));//总金额
				array.add(new PostParameter("grouponOrder.grouponTypes", grouponType));//团购型号（以数组形式传递）
				// execute must be given exactly two strings: the remark first, then the delivery
				// time.
				array.add(new PostParameter("grouponOrder.remark", params[0]));//订单备注
				array.add(new PostParameter("grouponOrder.deliveryTime", params[1]));//配送时间
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("groupon-order/save", array);
			} catch (SystemException e) {
				e.printStackTrace();

			}
			return result;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {

						Toast.makeText(GrouponOrderActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						// Payment code "1" is online payment and leads to the payment screen; the
						// other codes go to the order screen, and both paths close this activity.
						if (payment.equals("1")) {
							// 去支付
							Intent intent = new Intent(GrouponOrderActivity.this, ReadyPayActivity.class);
							intent.putExtra("OrderType", "grouponOrder");// 传递从哪个订单提交过来的，此处为团购订单
							finish();
							startActivity(intent);
						} else {
							Intent intent = new Intent(GrouponOrderActivity.this, OrderApplyActivity.class);
							intent.putExtra("grouponOrderPrice", "chu");//会员卡支付、物业代付时跳转到订单页面
							startActivity(intent);
							finish();
						}
					} else if (result.getInt("status") == Constants.FAIL)
						Toast.makeText(GrouponOrderActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GrouponOrderActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

}
