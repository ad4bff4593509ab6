/*
 * Shows a property-fee payment screen: onResume asks the server for the user's verified addresses
 * and fillData fills the owner fields from the first one, then LoadHouseTask fetches that house's
 * price, area and discount. ChangeText turns those values and the chosen month count into the
 * displayed formula and total, and stores the total in strprice. The pay button either warns and
 * closes the screen or, after confirmation, posts the payment with LoadPaymentTask. Picking
 * another address goes through AddressListActivity, whose choice comes back through the
 * application cache under "address" and reloads the house.
 */
package com.renlera.yinwan.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.activity.CardMoneyActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.HouseBean;
import com.renlera.yinwan.helper.AddressHelper;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CostCompanyActivity extends UIBaseActivity implements View.OnClickListener {

	/**
	 * 添加去验证地址
	 */
	public static final int ADDRESSCHANGE = 3023;

	private Button btnmoreright, btnCompanyCost;

	private LinearLayout llmoreback, llNoAddress, llAddressChange;

	private TextView tvmoreleft, tvOwnerName, tvOwnerPhone, tvLocationName, tvAdress, tvCompanyName;

	private TextView tvShouldCase1, tvShouldCase2, tvRebate,tvActualCast1,tvActualCast2;

	private Spinner spTimeLong;

	private List<AddressBean> addressList = new ArrayList<AddressBean>();

	private AddressBean addressBean;
	
	private boolean isaddress = false;
	
	/**
	 * Stays true until an address list loads with status SUCCESS, so onResume keeps querying the
	 * server only until one load has succeeded.
	 */
	private boolean isonresume = true;
	
	/**
	 * Set only when house data has been parsed; before that the spinner listener ignores
	 * selections, because area, price and discount are still 0.
	 */
	private boolean issure = false;

	private CardBean cardBean;

	private HouseBean houseBean;
	
	private String housename ="";

	/**
	 * True after the address list loads successfully; when it is false, the pay button shows the
	 * alert that closes the screen instead of the payment prompt.
	 */
	private boolean iscostcompany = false;
	
	private Boolean isCard = false;

	private String viecardmoney ="";
	
	/**
	 * Filled from HouseBean; discount is on a ten-point scale where 10 charges the full amount,
	 * since ChangeText multiplies by discount/10.
	 */
	private double area, price,discount;
	
	/**
	 * Months billed: spinner positions 0 to 3 map to 1, 3, 6 and 9. It starts at 1, so the first
	 * house load prices one month, and it is sent as payment.month.
	 */
	private int countmonth = 1;
	
	/**
	 * Actual fee as formatted by ChangeText and posted as payment.price; it stays empty until
	 * house data has arrived.
	 */
	private String strprice = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_company_layout);

		findView();
	}


	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业费");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llNoAddress = (LinearLayout) findViewById(R.id.llNoAddress);
		llNoAddress.setOnClickListener(this);
		btnCompanyCost = (Button) findViewById(R.id.btnCompanyCost);
		btnCompanyCost.setOnClickListener(this);
		llAddressChange = (LinearLayout) findViewById(R.id.llAddressChange);
		llAddressChange.setOnClickListener(this);

		tvOwnerName = (TextView) findViewById(R.id.tvOwnerName);
		tvOwnerPhone = (TextView) findViewById(R.id.tvOwnerPhone);
		tvLocationName = (TextView) findViewById(R.id.tvLocationName);//小区
		// Prefilled from stored preferences so the screen shows something before the network data
		// arrives; fillData overwrites it.
		tvLocationName.setText(SharedPrefUtil.getLocationName(CostCompanyActivity.this));
		tvAdress = (TextView) findViewById(R.id.tvAdress);//地址
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);//业主公司
		tvCompanyName.setText(SharedPrefUtil.getCompanyName(CostCompanyActivity.this));
		tvShouldCase1 = (TextView) findViewById(R.id.tvShouldCase1);//公式
		tvShouldCase2 = (TextView) findViewById(R.id.tvShouldCase2);//默认费用
		tvRebate = (TextView) findViewById(R.id.tvRebate);//折扣率
		tvActualCast1 = (TextView) findViewById(R.id.tvActualCast1);//实际费用
		tvActualCast2 = (TextView) findViewById(R.id.tvActualCast2);//实际费用
		spTimeLong = (Spinner) findViewById(R.id.spTimeLong);

		// Entries come from R.array.TimeLong, and their positions must line up with the cases in
		// the listener below.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.TimeLong, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTimeLong.setAdapter(adapter);

		spTimeLong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
									   View view, int position, long id) {
				Spinner spinner = (Spinner) parent;
				String item = (String) spinner.getItemAtPosition(position);
				// A Spinner reports its initial selection once it is laid out; while issure is
				// false that event and any later ones are dropped. Positions above 3 match no case
				// and leave countmonth unchanged.
				if (issure) {
					switch (position) {
					case 0:
						countmonth = 1;
						ChangeText(countmonth);

						break;
					case 1:
						countmonth = 3;
						ChangeText(countmonth);
						break;
					case 2:
						countmonth = 6;
						ChangeText(countmonth);
						break;
					case 3:
						countmonth = 9;
						ChangeText(countmonth);
						break;
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	
	/**
	 * Example: countmonth2 3, area 100.0, price 1.5, discount 8 gives 450.00元 as the expected fee
	 * and 450×8/10 = 360.00元 as the actual fee. With pattern "#.00" a value below 1 prints without
	 * a leading zero, such as ".50".
	 */
	protected void ChangeText(int countmonth2) {
		DecimalFormat df = new DecimalFormat("#.00");
		tvShouldCase1.setText(math(countmonth2, area, price));
		tvShouldCase2.setText(df.format(countmonth2*area*price)+"元");
		// Reads back the text set on the line above, so it must run after that line.
		tvActualCast1.setText(tvShouldCase2.getText().toString()+"X"+discount+"折=");
		tvActualCast2.setText(df.format(countmonth2*area*price*discount/10)+"元");
		// Same value as shown in tvActualCast2; this string is what LoadPaymentTask posts.
		strprice = df.format(countmonth2*area*price*discount/10);
		countmonth = countmonth2;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// progressbar comes from the base class and is hidden again in the task's success and FAIL
		// branches.
		if (isonresume) {
			progressbar.setVisibility(View.VISIBLE);
			new LoadAddressListTask(SharedPrefUtil.getToken(this),
					SharedPrefUtil.getLocationId(this)).execute();
		}
	}

	/**
	 * Uses only the first address; an empty list would make get(0) throw
	 * IndexOutOfBoundsException.
	 */
	@Override
	public void fillData() {
		super.fillData();
		isonresume = false;
		// Only the addr part is kept, and it is posted as payment.houseNumber.
		housename = addressList.get(0).getAddr();
		tvOwnerName.setText(addressList.get(0).getName());
		tvOwnerPhone.setText(addressList.get(0).getMobile());//填充姓名电话地址小区公司
		tvLocationName.setText(addressList.get(0).getCity().getName()
				+addressList.get(0).getDistrict().getName());
		// Here the address text is built from the address's own location name, while
		// onActivityResult uses the stored location name.
		tvAdress.setText(addressList.get(0).getLocation().getName()+
				addressList.get(0).getAddr());
		tvCompanyName.setText(addressList.get(0).getCompany().getName());
		addressBean = addressList.get(0);
		// With no house, no fee data is loaded, issure stays false and the fee fields stay blank.
		if (addressBean.getHouse()!=null) {
			new LoadHouseTask(addressBean.getHouse().getId()).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llNoAddress:
			// Static flag set before opening the address list; it is cleared when a named address
			// comes back and in onDestroy.
			Constants.VERIFYINTENT = true;
			startActivityForResult(new Intent(CostCompanyActivity.this, AddressListActivity.class), ADDRESSCHANGE);
			break;
		case R.id.llAddressChange:
			Constants.VERIFYINTENT = true;
			startActivityForResult(new Intent(CostCompanyActivity.this, AddressListActivity.class), ADDRESSCHANGE);
			break;
		case R.id.btnCompanyCost:
			// An empty owner name means neither fillData nor an address result has filled the
			// owner fields yet.
			if (StringUtil.isBlank(tvOwnerName.getText().toString())) {
				Toast.makeText(CostCompanyActivity.this, "请添加验证地址" , Toast.LENGTH_SHORT).show();
			}else if(!iscostcompany){
				showAlertDialog();
			} else {
				showDialog();
				}
			break;

		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADDRESSCHANGE:
			// The cached value is joined to "" before the blank check, so a null entry becomes the
			// text "null". resultCode is not consulted; only the cache entry decides.
			if (!StringUtil.isBlank(""+((CommonApplication) getApplicationContext()).gethmCache("address"))) {
				addressBean =(AddressBean) ((CommonApplication) getApplicationContext()).gethmCache("address");
				if (!StringUtil.isBlank("" + addressBean.getName())) {
					Constants.VERIFYINTENT = false;
					tvOwnerName.setText(addressBean.getName());
					tvOwnerPhone.setText(addressBean.getMobile());//填充姓名电话地址小区公司
					tvLocationName.setText(addressBean.getCity().getName()
							+addressBean.getDistrict().getName());
					tvAdress.setText(SharedPrefUtil.getLocationName(CostCompanyActivity.this)+
							addressBean.getAddr());
					tvCompanyName.setText(addressBean.getCompany().getName());
					// Replaces the house number used by the payment, and a new LoadHouseTask
					// repricesto the new house with the current countmonth.
					housename = addressBean.getAddr();
					if (addressBean.getHouse()!=null) {
						new LoadHouseTask(addressBean.getHouse().getId()).execute();
					}
				}
			}
			break;
		}
	}

	/**
	 * Confirming closes this screen; cancelling only dismisses the dialog.
	 */
	public void showAlertDialog() {
		 CommonDialog.Builder builder = new CommonDialog.Builder(this);
	        builder.setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	finish();
	                    }
	                });
	        builder.setTitle("您所在的物业公司还没设置相关的缴费信息");
	        builder.setNegativeButton("取消",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.create().show();
	}

	/**
	 * Builds the formula label, e.g. math(3, 100.0, 1.5) gives "3个月X100.0平方X1.5元="; the double
	 * fields are autoboxed on the call.
	 */
	public static String math(int month,Double feng,Double pricethat) {
		return month+"个月X"+feng+"平方X"+pricethat+"元=";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag so it does not carry over after this screen is gone.
		Constants.VERIFYINTENT = false;
	}


	/**
	 * Fetches one house by id on a background thread; a SystemException leaves the result null,
	 * which onPostExecute reports as a load failure.
	 */
	class LoadHouseTask extends AsyncTask<String, Void, JSONObject> {

		private String id;

		protected LoadHouseTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				AddressHelper househelper = new AddressHelper();
				result = househelper.HouseView(id);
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
						// fastjson maps the "house" object onto HouseBean.
						houseBean = JSON.parseObject(result.getJSONObject("house").toString(),HouseBean.class);
						// Set before ChangeText so that later spinner changes also recompute the
						// fee.
						issure = true;
						price = houseBean.getPrice();
						area = houseBean.getArea();
						// The discount is turned into text before the blank check; a blank value
						// falls back to 10, which is the full price.
						if(StringUtil.isBlank(""+houseBean.getDiscount())){
							discount = 10;
							tvRebate.setText("10");
						}else{
							discount = houseBean.getDiscount();
							tvRebate.setText(""+houseBean.getDiscount());
						}
						// Uses countmonth as last set while issure was true, or its starting value
						// of 1.
						ChangeText(countmonth);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CostCompanyActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostCompanyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CostCompanyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}



	/**
	 * Loads the verified addresses for the stored token and location; the result is null if the
	 * helper throws SystemException.
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken, locationId;

		protected LoadAddressListTask(String accessToken, String locationId) {
			this.accessToken = accessToken;
			this.locationId = locationId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				AddressHelper helper = new AddressHelper();
				result = helper.addressverifylist(accessToken, locationId, true);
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
						// constractList can throw SystemException, which is handled by the second
						// catch below.
						addressList = AddressBean.constractList(result.getJSONArray("addresses"));
						// fillData also starts LoadHouseTask, so the house request follows
						// straight after the list is parsed.
						fillData();
						isonresume = false;
						llNoAddress.setVisibility(View.GONE);
						llAddressChange.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						iscostcompany = true;
					} else if (result.getInt("status") == Constants.FAIL) {
						llNoAddress.setVisibility(View.VISIBLE);
						llAddressChange.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
						iscostcompany = false;

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostCompanyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CostCompanyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(CostCompanyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	}


	/**
	 * Posts the payment to "payment/save". Fields are read when doInBackground runs, so they
	 * reflect the latest ChangeText and address values.
	 */
	class LoadPaymentTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadPaymentTask() {
		}

		@Override
		protected void onPreExecute() {
			// pd belongs to the base class; it is created on first use and then reused by later
			// payments.
			if (pd==null) {
				pd = ProgressDialog.createLoadingDialog(CostCompanyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CostCompanyActivity.this)));
				parameters.add(new PostParameter("payment.price", strprice));
				parameters.add(new PostParameter("payment.name", tvOwnerName.getText().toString()));
				parameters.add(new PostParameter("payment.houseNumber", housename));
				parameters.add(new PostParameter("payment.company.id", SharedPrefUtil.getCompanyId(CostCompanyActivity.this)));
				parameters.add(new PostParameter("payment.type", "物业费"));
				parameters.add(new PostParameter("payment.month", countmonth));
				parameters.add(new PostParameter("payment.location.id", SharedPrefUtil.getLocationId(CostCompanyActivity.this)));
				parameters.add(new PostParameter("payment.discount", discount));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("payment/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed first, so it closes whichever status comes back.
			if (pd!=null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Only SUCCESS closes the screen; FAIL just shows the server message and lets
					// the user retry.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CostCompanyActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					} else
						if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CostCompanyActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == -1){
						Toast.makeText(CostCompanyActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG).show();
						if (SharedPrefUtil.checkLogin(CostCompanyActivity.this)) {
							Intent intentMoney = new Intent(CostCompanyActivity.this,
									CardMoneyActivity.class);
							startActivity(intentMoney);
						} else{
							Intent intentLogin = new Intent(CostCompanyActivity.this,
									LoginActivity.class);
							startActivity(intentLogin);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CostCompanyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CostCompanyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Confirming starts a fresh LoadPaymentTask each time, because a task instance runs only once;
	 * cancelling does nothing else.
	 */
	public void showDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("是否缴费");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new LoadPaymentTask().execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
