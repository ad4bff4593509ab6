/*
 * Shows a property-fee payment form that is paid from the user's member card balance. When the
 * network is up, onCreate starts two background tasks: LoadUserViewTask fills addressBean and
 * prefills house number and owner name, and LoadCardViewTask fills cardBean and sets isCard before
 * showing the balance. The apply button runs a fixed chain of checks, compares the amount with the
 * card balance, both rounded to two decimals, and only then starts LoadApplyTask. A successful
 * payment opens the payment history list.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.HuiYuanActivity;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费
 */
public class CompanyRepairActivity extends UIBaseActivity implements
		View.OnClickListener {

		private Button btnLeft;
		private Button btnRight;
		private TextView tvTittle;
		
		//地址相关
		private AddressBean addressBean;
		private EditText etLocationAddress;
		private EditText etUserName;
		private TextView tvLocationName;
	
		//选择缴费
		private LinearLayout llMoneyType;
		private EditText etMoney;
		private CardBean cardBean;
	
		/**
		 * Choices for the payment-type dialog. The chosen index is kept in defaultItem, so
		 * reopening the dialog pre-checks the last choice.
		 */
		private String[] moneyTypes = { "物业费", "停车费", "其他" }; 
		private int defaultItem = 0;
		private TextView tvMoneyType;
		private LinearLayout llCardMoney;
		
		private TextView tvCardMoney;
		
		private EditText etContent;
		private Button btnApply;
		/**
		 * Stays false until LoadCardViewTask finds an enabled card with state "1", and submission
		 * is refused while it is false. It is initialised to false, so the unboxing in
		 * fillCardData and onClick never meets null.
		 */
		private Boolean isCard = false;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.company_repair_layout);
			findView();
			// Without a network neither task runs, so isCard stays false and any submission stops
			// at the card check.
			if (NetUtil.checkNet(this)) {
				new LoadUserViewTask().execute();
				new LoadCardViewTask().execute();
			} else {
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
						.show();
			}

		}
	
		@Override
		protected void onResume() {
			super.onResume();
		}
	
		@Override
		public void findView() {
			super.findView();
			btnLeft = (Button) findViewById(R.id.btnLeft2);
			btnLeft.setOnClickListener(this);
			btnRight = (Button) findViewById(R.id.btnRight2);
			btnRight.setBackgroundResource(R.drawable.payment_history);
			btnRight.setText("");
			btnRight.setOnClickListener(this);
			tvTittle = (TextView) findViewById(R.id.tvTittle2);
			tvTittle.setText("物业缴费");
			
			tvLocationName = (TextView)findViewById(R.id.tvLocationName);
			// The community name comes from shared preferences, not from the server. The apply
			// button refuses an empty value.
			tvLocationName.setText(SharedPrefUtil.getLocationName(this));
			
			
			etLocationAddress = (EditText) findViewById(R.id.etLocationAddress);
			etLocationAddress.setHint("例如："+SharedPrefUtil.getLocationType(this));
			etUserName = (EditText)findViewById(R.id.etUserName);
			
			tvMoneyType = (TextView) findViewById(R.id.tvMoneyType);
			llMoneyType = (LinearLayout) findViewById(R.id.llMoneyType);
			llMoneyType.setOnClickListener(this);
			
			
			etMoney = (EditText) findViewById(R.id.etMoney);
			llCardMoney = (LinearLayout) findViewById(R.id.llCardMoney);
			llCardMoney.setOnClickListener(this);
			tvCardMoney = (TextView)findViewById(R.id.tvCardMoney);
			
			etContent = (EditText) findViewById(R.id.etContent);
			btnApply = (Button) findViewById(R.id.btnApply);
			btnApply.setOnClickListener(this);
		}
	
		@Override
		public void fillData() {
			super.fillData();
			// Only LoadUserViewTask calls this, right after it assigns addressBean. The `+""`
			// turns each field into a String before it is shown.
			etLocationAddress.setText(addressBean.getAddr()+"");
			etUserName.setText(addressBean.getName()+"");
		}
		
		/**
		 * Accepts whatever Double.parseDouble accepts. For example "12.5" and "1e3" give true,
		 * while "12,5" and "" throw NumberFormatException and give false.
		 */
		private static boolean isNumber(String s) {
			try {
				Double.parseDouble(s);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		public void fillCardData() {
			// Shows the balance string only when a usable card was found, and a no-card
			// placeholder otherwise. Both outcomes of LoadCardViewTask call this.
			tvCardMoney.setText(isCard?cardBean.getMoney():"暂无会员卡");
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llCardMoney:
				Intent intentCard = new Intent(this, HuiYuanActivity.class);
				startActivity(intentCard);
				break;
			case R.id.btnLeft2:
				this.finish();
				break;
			case R.id.btnRight2:// 历史记录
				Intent historyIntent = new Intent(this,CompanyRepairListActivity.class);
				startActivity(historyIntent);
				break;
			// Each check runs only if every earlier one passed. The first failure shows its toast
			// and nothing is sent. The card check comes before the content, format and balance
			// checks.
			case R.id.btnApply:
				if (StringUtil.isBlank(tvLocationName.getText()
						.toString().trim())) {
					Toast.makeText(this, "小区不能为空", Toast.LENGTH_SHORT)
							.show();
				}else
				 if (StringUtil.isBlank(etLocationAddress.getText()
						.toString().trim())) {
					Toast.makeText(this, "门牌号不能为空", Toast.LENGTH_SHORT)
							.show();
				}else
				if (StringUtil.isBlank(etUserName.getText()
						.toString().trim())) {
					Toast.makeText(this, "户主姓名不能为空", Toast.LENGTH_SHORT)
							.show();
				}else
				if (StringUtil.isBlank(tvMoneyType.getText()
						.toString().trim())) {
					Toast.makeText(this, "缴费类型不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (StringUtil.isBlank(etMoney.getText()
						.toString().trim())) {
					Toast.makeText(this, "缴费金额不能为空", Toast.LENGTH_SHORT)
							.show();
				}else 
				if (!isCard) {
					Toast.makeText(this, "抱歉！当前用户暂无会员卡", Toast.LENGTH_SHORT)
					.show();
				}else
				if (StringUtil.isBlank(etContent.getText()
						.toString().trim())) {
					Toast.makeText(this, "缴费内容不能为空", Toast.LENGTH_SHORT)
							.show();
				}else 
				
				if (!isNumber(etMoney.getText().toString().trim())) {
					Toast.makeText(this, "缴费金额格式不正确", Toast.LENGTH_SHORT)
					.show();
				}else 
				if (Double.parseDouble(etMoney.getText().toString()
						.trim()) <= 0) {
					Toast.makeText(this, "缴费金额不能为零", Toast.LENGTH_SHORT)
					.show();
				}else 
				if (toDecimal(Double.parseDouble(etMoney.getText().toString()
				.trim()),2) > toDecimal(Double.parseDouble(cardBean.getMoney()),2)) {
					Toast.makeText(this, "抱歉！会员卡余额不足！", Toast.LENGTH_SHORT)
					.show();
					
				}else { 
					// The amount is sent as typed, not rounded. The location and company ids and
					// the token come from shared preferences, and the other values come from the
					// form fields.
					new LoadApplyTask(SharedPrefUtil.getToken(this),
							etMoney.getText().toString().trim(),
							etContent.getText().toString().trim(),
							SharedPrefUtil.getLocationId(this),
							SharedPrefUtil.getCompanyId(this),
							tvMoneyType.getText().toString().trim(),
							etUserName.getText().toString().trim(),
							etLocationAddress.getText().toString().trim()).execute();
				}
				break;
			case R.id.llMoneyType://缴费方式
				// Picking an item stores its index, updates the label and closes the dialog.
				// Cancel leaves both the index and the label as they were.
				new AlertDialog.Builder(this).setTitle("缴费方式")
				.setSingleChoiceItems(moneyTypes, defaultItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						defaultItem = which;
						tvMoneyType.setText(moneyTypes[defaultItem]);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
				break;
			}
		}
		
		/** 申请 */
		class LoadApplyTask extends AsyncTask<String, Void, JSONObject> {
			/**
			 * Every form value is copied here on the UI thread at construction, so doInBackground
			 * never reads the views.
			 */
			private String accessToken;
			private String price;
			private String content;
			private String locationId;
			private String companyId;
			private String type;
			private String name;
			private String addr;

			protected LoadApplyTask(String accessToken, String price,
					String content, String locationId, String companyId,
					String type, String name, String addr) {
				this.accessToken = accessToken;
				this.price = price;
				this.content = content;
				this.locationId = locationId;
				this.companyId = companyId;
				this.type = type;
				this.name = name;
				this.addr = addr;
			}

			@Override
			protected void onPreExecute() {
				// The loading dialog is created on the first submission and reused after that.
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(
							CompanyRepairActivity.this, "请稍后...");
				}
				pd.show();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				// A SystemException leaves result null, which onPostExecute reports as a load
				// failure.
				JSONObject result = null;
				try {
					result = new CompanyHelper().payment(accessToken, price,
							content, locationId, companyId, type, name, addr);
				} catch (SystemException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is handled, so it closes on every
				// outcome.
				if (pd != null) {
					pd.dismiss();
				}
				if (result != null) {
					try {
						// On SUCCESS the history list opens on top of this screen. On FAIL the
						// server's msg is shown. Any other status shows nothing.
						if (result.getInt("status") == Constants.SUCCESS) {
							Toast.makeText(CompanyRepairActivity.this, "缴费成功",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(CompanyRepairActivity.this,CompanyRepairListActivity.class);
							startActivity(intent);							
						} else if (result.getInt("status") == Constants.FAIL) {
							Toast.makeText(CompanyRepairActivity.this,
									result.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CompanyRepairActivity.this, "数据加载失败",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(CompanyRepairActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	
		/**
		 * Posts the access token to "card/mine" and turns the returned card into cardBean, isCard
		 * and the balance label.
		 */
		class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {
			public LoadCardViewTask() {
			}
	
			@Override
			protected void onPreExecute() {
			}
	
			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject result = null;
				try {
					List<PostParameter> postParams = new ArrayList<PostParameter>();
					postParams.add(new PostParameter("accessToken",
							SharedPrefUtil.getToken(CompanyRepairActivity.this)));
					result = new BusinessHelper().call("card/mine", postParams);
				} catch (SystemException e) {
					e.printStackTrace();
				}
				return result;
			}
	
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A null result shows no toast and leaves the balance label and isCard unchanged.
				if (result != null) {
					try {
						if (result.getInt("status") == Constants.SUCCESS) {
							cardBean = JSON.parseObject(result.getJSONObject("card").toString(),
									CardBean.class);
							System.out.println(cardBean.getEnabled()+"是否可用");
							// The card counts only when it is enabled and its state equals "1".
							// Otherwise isCard keeps its current value and fillCardData shows the
							// placeholder.
							if (cardBean.getEnabled()&&cardBean.getState().equals("1")) {
								isCard = true;
							}
							fillCardData();
							
						} else if (result.getInt("status") == Constants.FAIL) {
							Toast.makeText(CompanyRepairActivity.this,result.getString("msg"), Toast.LENGTH_SHORT).show();
							// A FAIL status clears isCard, so a balance from an earlier result can
							// no longer be used.
							isCard = false;
							fillCardData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CompanyRepairActivity.this, "数据加载失败",
								Toast.LENGTH_LONG).show();
					}
				}
	
			}
		}

		
		
	/**
	 * Posts the access token and the stored location id to "address/mine". Only the first returned
	 * address is used to prefill the form.
	 */
	class LoadUserViewTask extends AsyncTask<String, Void, JSONObject> {
		public LoadUserViewTask() {
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyRepairActivity.this)));
				postParams.add(new PostParameter("query.locationId",SharedPrefUtil.getLocationId(CompanyRepairActivity.this)));
				result = new BusinessHelper().call("address/mine",postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean.constractList(result.getJSONArray("addresses"));
						// With an empty list addressBean stays null and fillData is not called, so
						// the user types the address and name by hand.
						if (temp.size() > 0) {
							addressBean = temp.get(0);
							fillData();
						}
					} else {
						// Statuses other than SUCCESS are read but cause no message and no change
						// to the form.
						result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairActivity.this, "数据加载失败",Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CompanyRepairActivity.this, "数据加载失败",Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

		/**   
		 * 四舍五入保留 newScale 位小数
		 */
		public static double toDecimal(Double value, int newScale) {    
		   	// The value is scaled by 10^newScale, rounded with Math.round, then scaled back. For
		   	// example 3.14159 with 2 gives 314.159, then 314, then 3.14.
		   	double result = value * Math.pow(10, newScale);    
		      	result = Math.round(result);    
		    	result = result / (Math.pow(10 ,newScale));    
		    	return result;    
		}
}
