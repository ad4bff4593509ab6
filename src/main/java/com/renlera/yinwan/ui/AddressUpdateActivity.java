/*
 * Shows one saved delivery address, lets the user edit it, and sends the changes back. onCreate
 * reads the "AddressId" extra, then LoadAddressViewTask loads that address in the background.
 * fillData copies the parsed AddressBean into the form and sets the verified or unverified badge.
 * Editing the address text resets the badge to unverified. Tapping the badge opens
 * VerifyLocationActivity, and its outcome returns through static Constants fields (HOUSEID,
 * HOUSECHANGENAME) that onActivityResult reads. Submitting validates the fields and runs
 * LoadAddressUpdateTask, which posts them to "address/update"; onDestroy clears the shared
 * Constants fields so their values do not carry over.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.helper.AddressHelper;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CheckPhoneNum;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class AddressUpdateActivity extends UIBaseActivity implements
		View.OnClickListener {
	private EditText etTelUpdata;
	private EditText etNameUpdate;
	private EditText etAddressUpdata;
	private Button btnSubmitUpdate;
	public static final int HOME_MINE_UPDATE_ADDRESS = 1;
	/**
	 * House id to send as "address.house.id"; it is set only in onActivityResult after
	 * verification, so a submit made without verifying leaves it blank and sends no house id.
	 */
	private String houseid = "";
	/**
	 * Id from the launching intent; getStringExtra gives null if the extra is absent. It is used
	 * for the initial load, is passed to verification and is sent as "id" on update.
	 */
	private String addressId;
	/**
	 * Stays null until LoadAddressViewTask parses a successful response; fillData dereferences it,
	 * so fillData must run only after that.
	 */
	private AddressBean addressBean;
	/**
	 * These three hold the trimmed field values captured on the submit click, which the background
	 * update task then reads.
	 */
	private String strTelUpdata = "";
	private String strNameUpdate = "";
	private String strAddressUpdata = "";
	private TextView tvVillageUpdate;
	private TextView tvVerify;
	private TextView tvmoreleft;
	private ImageView ivQuestion;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	/**
	 * Request code for VerifyLocationActivity; onActivityResult handles only this code.
	 */
	public static final int ADDRESSCHANGE = 3023;

	/**
	 * 页面创建时调用
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_update_layout);

		addressId = getIntent().getStringExtra("AddressId");
		findview();

		// Without a network connection no load starts, so the form stays empty and addressBean
		// stays null.
		if (NetUtil.checkNet(this)) {
			new LoadAddressViewTask(addressId).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void findview() {
		super.findView();
		tvVerify = (TextView) findViewById(R.id.tvVerify);
		tvVerify.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("修改地址");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);

		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		etAddressUpdata = (EditText) findViewById(R.id.etAddressUpdate);
		
		// Fires on every change, including programmatic setText calls, so any change to the
		// address text marks it unverified.
		etAddressUpdata.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvVerify.setBackgroundResource(R.drawable.code_bg_blue);
				tvVerify.setText("未验证");
				tvVerify.setTextColor(getResources().getColor(
						R.color.code_blue));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etNameUpdate = (EditText) findViewById(R.id.etNameUpdate);
		etTelUpdata = (EditText) findViewById(R.id.etTelUpdate);

		etTelUpdata.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Acts only when the text is exactly 11 characters long: a valid number moves
				// focus to the address field with the cursor at its end, and an invalid one shows
				// a toast. Shorter or longer input does nothing, so typing the 11th digit is what
				// triggers the check.
				if (s.length() == 11
						&& CheckPhoneNum.isPhoneNumberValid(etTelUpdata
								.getText().toString())) {
					// 手机号可用，地址输入框获得焦点
					etAddressUpdata.requestFocus();
					etAddressUpdata.setSelection(etAddressUpdata.getText()
							.length());
					 
				} else if (s.length() == 11) {
					ToastUtil.showShort(context, "请输入正确手机号");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btnSubmitUpdate = (Button) findViewById(R.id.btnSubmitUpdate);
		btnSubmitUpdate.setOnClickListener(this);
		tvVillageUpdate = (TextView) findViewById(R.id.tvVillageUpdate);
		ivQuestion = (ImageView)findViewById(R.id.ivQuestion);
		ivQuestion.setOnClickListener(this);

	}

	public void fillData() {
		super.fillData();
		// If the address has no house, Constants.HOUSEID keeps whatever value it already had.
		if(addressBean.getHouse() != null){
			Constants.HOUSEID = addressBean.getHouse().getId();
		}
		
		etNameUpdate.setText(addressBean.getName());
		etTelUpdata.setText(addressBean.getMobile());
		// The location is dereferenced here, so the response must include it.
		tvVillageUpdate.setText(addressBean.getLocation().getName());
		etAddressUpdata.setText(addressBean.getAddr());
		// This must come after etAddressUpdata.setText. That setText fires the watcher, which
		// forces "unverified", and this block then replaces it with the server's verify flag.
		if(addressBean.getVerify()){
			tvVerify.setBackgroundResource(R.drawable.code_bg_green);
			tvVerify.setText("已验证");
			tvVerify.setTextColor(getResources().getColor(
					R.color.code_green));
		}else {
			tvVerify.setBackgroundResource(R.drawable.code_bg_blue);
			tvVerify.setText("未验证");
			tvVerify.setTextColor(getResources().getColor(
					R.color.code_blue));
		}
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			intent = new Intent(this, HomeMoreActivity.class);
			startActivity(intent);
			break;
		case R.id.ivQuestion:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("如需切换小区请到首页切换");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			
			
			break;
		// Sets the shared ISADDRESS flag before opening verification; onDestroy sets it false
		// again.
		case R.id.tvVerify:
			Constants.ISADDRESS = true;
			Intent verifyintent = new Intent(this,VerifyLocationActivity.class);
			verifyintent.putExtra("addressid", addressId);
			startActivityForResult(verifyintent, ADDRESSCHANGE);
			break;
		// Checks run in order (name blank, phone blank, phone format, address blank); the first
		// failure shows a toast and nothing is sent.
		case R.id.btnSubmitUpdate:
			strNameUpdate = etNameUpdate.getText().toString().trim();
			strTelUpdata = etTelUpdata.getText().toString().trim();
			strAddressUpdata = etAddressUpdata.getText().toString().trim();
			if (StringUtil.isBlank(strNameUpdate)) {
				Toast.makeText(this, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strTelUpdata)) {
				Toast.makeText(this, "收货人电话不能为空", Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.isMobile(strTelUpdata)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strAddressUpdata)) {
				Toast.makeText(this, "收货人门牌号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// RESULT_OK is set as soon as validation passes, before the server answers.
				setResult(RESULT_OK);
				new LoadAddressUpdateTask().execute();
			}
			break;
		}
	}
	
	/**
	 * resultCode is not checked; the Constants values are read whatever the result, and a blank
	 * value leaves the matching field unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		// Setting HOUSECHANGENAME into the address field also fires its watcher, which shows the
		// badge as unverified.
		case ADDRESSCHANGE:
			if(!StringUtil.isBlank(Constants.HOUSEID)){
				houseid = Constants.HOUSEID;
			}
			if(!StringUtil.isBlank(Constants.HOUSECHANGENAME)){
				etAddressUpdata.setText(Constants.HOUSECHANGENAME);
			}
			break;
		}
	}

	class LoadAddressUpdateTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The loading dialog is created on first use and reused for later submissions.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						AddressUpdateActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(AddressUpdateActivity.this)));
				postParams.add(new PostParameter("id", addressId));
				postParams.add(new PostParameter("address.mobile",
						strTelUpdata));
				postParams.add(new PostParameter("address.addr",
						strAddressUpdata));
				postParams
						.add(new PostParameter("address.name", strNameUpdate));
				// The location id comes from SharedPrefUtil, not from the loaded address.
				postParams.add(new PostParameter("address.location.id",
						SharedPrefUtil.getLocationId(AddressUpdateActivity.this)));
				if(!StringUtil.isBlank(houseid)){
					postParams.add(new PostParameter("address.house.id",
							houseid));
				}
				
				result = new BusinessHelper()
						.call("address/update", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Only SUCCESS closes the screen and only FAIL shows the server's "msg"; any
					// other status only dismisses the dialog.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(AddressUpdateActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();
						finish();

					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(AddressUpdateActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressUpdateActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(AddressUpdateActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	class LoadAddressViewTask extends AsyncTask<String, Void, JSONObject> {
		private String id;

		protected LoadAddressViewTask(String id) {
			this.id = id;
		}


		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jr = null;
			try {
				jr = new AddressHelper().Viewaddress(id);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jr;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// fastjson maps the "address" object onto AddressBean.
						addressBean = JSON.parseObject(result
								.getJSONObject("address").toString(),
								AddressBean.class);
						// The progress bar is hidden only for SUCCESS or FAIL; on a JSON error or
						// a null result it stays visible.
						progressbar.setVisibility(View.GONE);
						fillData();

					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressUpdateActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(AddressUpdateActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Clears the shared verification state so values from this screen are not read by a later
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constants.ISADDRESS = false;
		Constants.HOUSEID = "";
		Constants.HOUSECHANGENAME = "";
	}
}
