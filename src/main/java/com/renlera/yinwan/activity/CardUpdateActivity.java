/*
 * Lets the user edit a cached card's name, phone and address and send the changes to the server.
 * onCreate reads the card from the application cache, and findview fills the fields from it and
 * wires the listeners. On submit, onClick validates the trimmed inputs and copies them into the
 * str*Update fields. LoadCardUpdateTask then reads those fields on its background thread and posts
 * them to "card/update". A success status closes the screen; the address picker returns its result
 * through static Constants values read in onActivityResult.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CheckPhoneNum;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardUpdateActivity extends UIBaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for starting VerifyLocationActivity; onActivityResult matches on it to pick up
	 * the new house name.
	 */
	public final static int HOME_MINE_UPDATE_ADDRESS = 0x01;
	private EditText etName, etAddress, etTel;
	private Button btnVerify, btnSubmit;
	private TextView tvLocation;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;

	private CardBean cardBean;
	public static final int ADDRESSCHANGE = 3023;
	private String houseid = "";

	/**
	 * The three str*Update fields pass the validated inputs from onClick to
	 * LoadCardUpdateTask.doInBackground, so they must be assigned before execute() is called.
	 */
	private String strTelUpdata = "";
	private String strNameUpdate = "";
	private String strAddressUpdata = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.renlera.yinwan.R.layout.card_update_layout);
		
		// findview dereferences cardBean without a null check, so the "cardInfo" cache entry must
		// be set before this activity starts.
		cardBean = (CardBean) ((CommonApplication) this.getApplicationContext()).gethmCache("cardInfo");
		findview();
	}
	
	private void findview() {
		super.findView();
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("资料编辑");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);		
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etAddress.setText(cardBean.getAddress());

		etName = (EditText) findViewById(R.id.etName);
		etName.setText(cardBean.getName());

		etTel = (EditText) findViewById(R.id.etTel);
		etTel.setText(cardBean.getMobile());
		etTel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// a complete 11-digit number moves focus on, an invalid one is reported
				if (s.length() == 11) {
					if (CheckPhoneNum.isPhoneNumberValid(etTel.getText().toString())) {
						etAddress.requestFocus();
						etAddress.setSelection(etAddress.getText().length());
					} else {
						if (s.length() == 11)
							ToastUtil.showShort(context, "请输入正确手机号");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		if (!StringUtil.isBlank("" + cardBean.getLocation())) {
			tvLocation.setText(cardBean.getLocation().getName());
		}else{
			tvLocation.setText("");
		}
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnmoreright:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmit:// 提交
			// Copied into fields rather than locals because the background task reads them after
			// onClick returns.
			strNameUpdate = etName.getText().toString().trim();
			strTelUpdata = etTel.getText().toString().trim();
			strAddressUpdata = etAddress.getText().toString().trim();

			// Checks run in order and the first failure shows its toast and sends nothing; for
			// example, an empty name with an empty phone only reports the name.
			if (StringUtil.isBlank(strNameUpdate)) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strTelUpdata)) {
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.isMobile(strTelUpdata)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strAddressUpdata)) {
				Toast.makeText(this, "门牌号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				new LoadCardUpdateTask().execute();
			}
			break;
		case R.id.btnVerify:// 地址更换
			// A static flag in Constants, set before launch so it is already true when the next
			// screen starts.
			Constants.ISADDRESS = true;
			intent = new Intent(this, VerifyLocationActivity.class);
			startActivityForResult(intent, ADDRESSCHANGE);
			break;
		case R.id.tvLocation:// 地址更换
			intent = new Intent(this, LocationListActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// resultCode is not checked; blank Constants values leave houseid and the address field as
		// they were.
		case ADDRESSCHANGE:// 地址更换
			if (!StringUtil.isBlank(Constants.HOUSEID)) {
				houseid = Constants.HOUSEID;
			}
			if (!StringUtil.isBlank(Constants.HOUSECHANGENAME)) {
				etAddress.setText(Constants.HOUSECHANGENAME);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs the update request off the UI thread, using the progress dialog field pd from the base
	 * activity.
	 */
	class LoadCardUpdateTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused if the task runs again.
			if(pd==null){
			    	pd = ProgressDialog.createLoadingDialog(CardUpdateActivity.this, "请稍后...");    	
			    }
	    		pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null if BusinessHelper throws SystemException, and onPostExecute then shows
			// the generic load-failure toast.
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CardUpdateActivity.this)));
				parameters.add(new PostParameter("id", cardBean.getId()));
				parameters.add(new PostParameter("card.mobile", strTelUpdata));
				parameters.add(new PostParameter("card.address", strAddressUpdata));
				parameters.add(new PostParameter("card.name", strNameUpdate));
				// The location id comes from the cached card, not from the edited fields.
				parameters.add(new PostParameter("card.location.id", cardBean.getLocation().getId()));

				result = new BusinessHelper().call("card/update", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissed before the result is inspected, so the dialog closes on every outcome.
			if(pd!=null){
				pd.dismiss();
			}
			if (result != null) {
				try {
					
					// Only SUCCESS closes the screen; FAIL shows the server's msg and keeps the
					// form open, and any other status shows nothing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						
						Toast.makeText(CardUpdateActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CardUpdateActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CardUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CardUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}


}
