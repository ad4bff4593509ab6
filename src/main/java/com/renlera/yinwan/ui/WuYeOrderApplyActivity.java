/*
 * Confirms and submits an order for one service whose id, name, price and image arrive as Intent
 * extras. On creation it shows the service name and price, then loads the user's addresses in the
 * background and preselects the first one. The user can pick another address in
 * AddressListActivity, choose a payment type from a dialog and type a remark. Submitting checks
 * the address and the login state, then runs LoadServiceOrderTask either at once or after
 * LoginActivity returns. On success the screen closes and opens either the payment screen or the
 * company order list, depending on the payment code.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.activity.CompanyOrderActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ReadyPayActivity;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.OrderHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuYeOrderApplyActivity extends UIBaseActivity implements
		View.OnClickListener {
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	private EditText etRemark;
	private TextView tvChoseAdrss;
	private LinearLayout llPayment;
	private TextView tvPayMent;
	private TextView tvallprice;
	private TextView tvName;
	private TextView tvPrice;
	private String AllPrice;

	private Button btnApplyOrder;
	private ImageView ivImg;
	private ProductBean productBean;
	/**
	 * Stays empty until an address is loaded or picked, and submission is refused while it is
	 * blank.
	 */
	private String addressId = "";
	/**
	 * selectedPayType indexes this array; it starts at 0, so the dialog first shows the first
	 * entry as checked.
	 */
	private String[] payTypes = { "上门收费", "在线支付" };
	private int selectedPayType = 0;
	/**
	 * Holds "0" or "1", derived from the payment label at submit time; onActivityResult reuses the
	 * stored value when it resubmits after login.
	 */
	String payment = "0";
	String serviceId;
	String serviceName;
	String servicePrice;
	String serviceImg;

	/**
	 * Request code for LoginActivity; onActivityResult uses it to resume the pending submission.
	 */
	public static final int HOME_MINE_LOGIN = 1;
	public static final int HOME_MINE_UPDATE = 2;

	/**
	 * Text of the preselected address; fillData copies it into tvChoseAdrss.
	 */
	private String strAddress = "";

	/**
	 * Request code for the address picker, matched in onActivityResult.
	 */
	public static final int ADD_ADDRESS_ID = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_order_apply_layout);
		findView();
		// Runs after findView so the address label that fillData writes to already exists.
		new LoadAddressListTask().execute();
	}

	@Override
	public void findView() {
		super.findView();

		serviceId = getIntent().getStringExtra("serviceId");
		serviceName = getIntent().getStringExtra("serviceName");
		servicePrice = getIntent().getStringExtra("servicePrice");
		serviceImg = getIntent().getStringExtra("serviceImg");

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvChoseAdrss = (TextView) findViewById(R.id.tvChoseAdrss);
		tvChoseAdrss.setOnClickListener(this);
		etRemark = (EditText) findViewById(R.id.etRemark);

		llPayment = (LinearLayout) findViewById(R.id.llPayment);
		tvPayMent = (TextView) findViewById(R.id.tvPayMent);
		llPayment.setOnClickListener(this);

		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(serviceName);
		
		tvPrice = (TextView) findViewById(R.id.tvAllPrice);
		// Both price labels show the same formatted servicePrice, because the order holds this
		// single service.
		tvPrice.setText("￥ "+StringUtil.getDoubleTwo(servicePrice));
		
		tvallprice = (TextView) findViewById(R.id.tvAllTotalPrice);
		tvallprice.setText("￥ "+StringUtil.getDoubleTwo(servicePrice));
		
		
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
		case R.id.tvChoseAdrss:
			Intent intentAdress = new Intent(WuYeOrderApplyActivity.this,
					AddressListActivity.class);
			// This extra opens the list in choose mode, so it reports the chosen address back here.
			intentAdress.putExtra("isChangeAddress", true);
			startActivityForResult(intentAdress, ADD_ADDRESS_ID);
			break;
		case R.id.llPayment:
			selectPayType();
			break;
		case R.id.btnApplyOrder:
			// Both the stored id and the visible label must be non-blank, and either failure shows
			// the same message.
			if (StringUtil.isBlank(addressId)) {
				Toast.makeText(WuYeOrderApplyActivity.this, "送货地址不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(tvChoseAdrss.getText().toString())) {
				Toast.makeText(WuYeOrderApplyActivity.this, "送货地址不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// The code comes from the label text, not from selectedPayType. For example,
				// picking index 1 sets the label to "在线支付", so payment becomes "1"; any other
				// label text gives "0".
				if (tvPayMent.getText().toString().equals("在线支付")) {

					payment = "1";
				} else {
					payment = "0";
				}
				if (SharedPrefUtil
						.checkLogin(WuYeOrderApplyActivity.this)) {
					// The deliveryTime argument is always passed as an empty string from this
					// screen.
					new LoadServiceOrderTask(addressId, servicePrice, payment,
							serviceId, "", etRemark.getText().toString())
							.execute();

				} else {
					// When the user is not logged in, the order is deferred: onActivityResult
					// submits it once login returns RESULT_OK.
					Intent loginintent = new Intent(
							WuYeOrderApplyActivity.this, LoginActivity.class);
					Toast.makeText(WuYeOrderApplyActivity.this,
							"请登录之后再进行相关操作", Toast.LENGTH_LONG).show();
					startActivityForResult(loginintent, HOME_MINE_LOGIN);
				}
			}
			break;
		}
	}

	/**
	 * Saving the clicked index makes a reopened dialog check the last choice. Cancel leaves both
	 * the index and the label unchanged.
	 */
	public void selectPayType() {
		new AlertDialog.Builder(this)
				.setTitle("支付方式")
				.setSingleChoiceItems(payTypes, selectedPayType,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectedPayType = which;
								tvPayMent.setText(payTypes[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {

		// The address picker returns the chosen AddressBean in the result Intent, read only on
		// RESULT_OK.
		if (ADD_ADDRESS_ID == requestCode) {
			if (RESULT_OK == resultCode) {
				AddressBean chosen = (AddressBean) result.getSerializableExtra("addressBean");
				tvChoseAdrss.setText(chosen.getLocation().getName() + " " + chosen.getAddr());
				// The id is updated together with the label, so both checks in onClick pass for
				// the chosen address.
				addressId = chosen.getId();
			}
		}

		// This check is independent of the address branch above; each request code is handled on
		// its own.
		if ((requestCode == HOME_MINE_LOGIN)) {
			// The order is resubmitted only if login actually succeeded, reusing
			// the address, payment and remark that passed validation before login.
			if (resultCode == RESULT_OK && SharedPrefUtil.checkLogin(WuYeOrderApplyActivity.this)) {
				// 登录成功后继续提交订单
				new LoadServiceOrderTask(addressId, servicePrice, payment,
						serviceId, "", etRemark.getText().toString()).execute();

			}
		}

	}

	/**
	 * Fetches the user's addresses from "address/mine", sending the stored token and location id.
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
		protected LoadAddressListTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> p = new ArrayList<PostParameter>();
				p.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(WuYeOrderApplyActivity.this)));
				p.add(new PostParameter("query.locationId", SharedPrefUtil
						.getLocationId(WuYeOrderApplyActivity.this)));
				// If SystemException is thrown, result stays null, and onPostExecute reports that
				// as a load failure.
				result = new BusinessHelper().call("address/mine", p);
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
					// Only a SUCCESS status with a non-empty list changes the address. FAIL just
					// hides the progress bar, and any other status leaves the bar visible.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean
								.constractList(result
										.getJSONArray("addresses"));
						// 默认使用第一个地址
						if (!temp.isEmpty()) {
							strAddress = temp.get(0).getLocation().getName() + " "
									+ temp.get(0).getAddr();
							addressId = temp.get(0).getId();
							// Pushes the new strAddress into the address label.
							fillData();
						}
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuYeOrderApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(WuYeOrderApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(WuYeOrderApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * 提交服务订单
	 * 
	 */
	class LoadServiceOrderTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * These fields hold the values given at construction, so the request sends what was passed
		 * when the task was created.
		 */
		private String addressId;
		private String price;
		private String payment;
		private String companyServiceid;
		private String deliveryTime;
		private String remark;

		protected LoadServiceOrderTask(String addressId, String price,
				String payment, String companyServiceid, String deliveryTime,
				String remark) {
			this.addressId = addressId;
			this.price = price;
			this.payment = payment;
			this.companyServiceid = companyServiceid;
			this.deliveryTime = deliveryTime;
			this.remark = remark;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created lazily once and then reused on every later submission.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						WuYeOrderApplyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Runs on the background thread. The token is read at this point rather than at
				// construction, so a login finished just before the task started is included.
				result = new OrderHelper().serviceOrder(
						SharedPrefUtil
								.getToken(WuYeOrderApplyActivity.this),
						addressId, price, "1", "1", payment, companyServiceid,
						deliveryTime, remark);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is closed before any result handling, whatever the outcome.
			if (null != pd) {
				pd.dismiss();
			}
			System.out.println(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {

						Toast.makeText(WuYeOrderApplyActivity.this, "提交成功",
								Toast.LENGTH_LONG).show();

						// Uses the payment value captured by this task, not the activity's field.
						// "1" leads to ReadyPayActivity, and any other value leads to
						// CompanyOrderActivity.
						if (payment.equals("1")) {
							Intent intent = new Intent(
									WuYeOrderApplyActivity.this,
									ReadyPayActivity.class);
							intent.putExtra("OrderType", "CompanyOrder");
							// Finishing first removes this confirmation screen from the back
							// stack, so pressing Back on the next screen does not return here.
							finish();
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									WuYeOrderApplyActivity.this,
									CompanyOrderActivity.class);
							finish();
							startActivity(intent);
						}
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(WuYeOrderApplyActivity.this, "提交失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Reached when getInt cannot read a numeric "status" from the response.
					e.printStackTrace();
					Toast.makeText(WuYeOrderApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(WuYeOrderApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
