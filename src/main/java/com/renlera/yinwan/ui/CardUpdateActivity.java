/*
 * Edits a member card's name, phone and address and submits the changes to the server. onCreate
 * reads the CardBean from the application cache under "cardInfo", and findview then pre-fills the
 * fields from it. The submit handler validates and trims the input into the str* fields, and then
 * LoadCardUpdateTask reads those fields on a background thread and posts them to "card/update". A
 * successful response closes the screen. A separate verification screen, started for a result, can
 * replace the address through static values in Constants.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CheckPhoneNum;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardUpdateActivity extends UIBaseActivity implements OnClickListener {

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private Button btnVerify;
	private Button btnSubmit;
	private TextView  tvLocation;
	private EditText etName,etTel,etAddress;
	/**
	 * onCreate fills this from the application cache before findview runs, and findview
	 * dereferences it at once. The cache must therefore hold "cardInfo" before this screen opens.
	 */
	private CardBean cardBean;
	/**
	 * Request code for VerifyLocationActivity; onActivityResult matches on it.
	 */
	public static final int ADDRESSCHANGE = 3023;
	public static final int HOME_MINE_UPDATE_ADDRESS = 1;
	
	private String houseid="";
	/**
	 * These hold the trimmed input captured when submit is tapped, and the background task reads
	 * them later. They must be assigned before execute is called.
	 */
	private String strTelUpdata = "";
	private String strNameUpdate = "";
	private String strAddressUpdata = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_update_layout);
		cardBean = (CardBean) ((CommonApplication) getApplicationContext())
				.gethmCache("cardInfo");
		// Must come after the cache read, because findview uses cardBean to pre-fill every field.
		findview();

	}

	private void findview() {
		super.findView();
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnVerify.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("会员卡");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		etAddress = (EditText)findViewById(R.id.etAddress);
		etAddress.setText(cardBean.getAddress());
		etName = (EditText)findViewById(R.id.etName);
		etName.setText(cardBean.getName());
		etTel = (EditText)findViewById(R.id.etTel);
		etTel.setText(cardBean.getMobile());
		// Runs on every edit to the phone field. Only when the text is exactly 11 characters does
		// it act: a valid number moves focus to the address field with the cursor at its end, and
		// an invalid one shows a toast. For example, typing the 11th digit triggers the check, but
		// adding a 12th character does not.
		etTel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 11 
						&& CheckPhoneNum.isPhoneNumberValid(etTel.getText().toString())) {
					etAddress.requestFocus();
					etAddress.setSelection(etAddress.getText().length());
				}else if(s.length() == 11){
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
		
		tvLocation = (TextView)findViewById(R.id.tvLocation);
		// An empty label is shown when the card has no location name.
		if (!StringUtil.isBlank(cardBean.getLocation()+"")) {
			tvLocation.setText(cardBean.getLocation().getName());
		}else{
			tvLocation.setText("");
		}
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			Intent intent = new Intent(CardUpdateActivity.this,
					HomeMoreActivity.class);
			startActivity(intent);
			break;
		case R.id.btnVerify:
			// Sets a shared static flag before starting the verification screen for a result.
			Constants.ISADDRESS = true;
			
			Intent  verifyintent = new Intent(CardUpdateActivity.this, VerifyLocationActivity.class);
			startActivityForResult(verifyintent, ADDRESSCHANGE);
			break;
		case R.id.tvLocation:
			Intent xiaoquintent = new Intent(CardUpdateActivity.this, LocationListActivity.class);
			startActivity(xiaoquintent);
			break;
		case R.id.btnSubmit:
			strNameUpdate=etName.getText().toString().trim();
			strTelUpdata = etTel.getText().toString().trim();
			strAddressUpdata=etAddress.getText().toString().trim();
			// The checks run in order, and the first one that fails shows its toast and returns
			// without starting the task. For example, with a blank name and a bad phone number,
			// only the name message appears.
			if (StringUtil.isBlank(strNameUpdate)) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();

				return;
			}
			if (StringUtil.isBlank(strTelUpdata)) {
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();

				return;
			}
			if (!StringUtil.isMobile(strTelUpdata)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();

				return;
			}
			if (StringUtil.isBlank(strAddressUpdata)) {
				Toast.makeText(this, "门牌号不能为空", Toast.LENGTH_SHORT).show();

				return;
			}
			
			// Each valid tap starts a new task instance, because an AsyncTask can only be executed
			// once.
			new LoadCardUpdateTask().execute();
			
			break;
		

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// The values are read from static fields in Constants regardless of resultCode. Only
		// non-blank values overwrite houseid or the address text.
		switch (requestCode) {
		case ADDRESSCHANGE:
			
			if (!StringUtil.isBlank(Constants.HOUSEID)) {
				houseid = Constants.HOUSEID;
			}
			
			if (!StringUtil.isBlank(Constants.HOUSECHANGENAME)) {
				etAddress.setText(Constants.HOUSECHANGENAME);
			}
			break;

		default:
			break;
		}
	}
	
	
	// Submits the edited member card details
	class LoadCardUpdateTask extends AsyncTask<String, Void, JSONObject> {

		
		@Override
		protected void onPreExecute() {
				// The dialog is created once and reused across repeated submissions.
				if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(CardUpdateActivity.this,
						"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> post = new ArrayList<PostParameter>();
				post.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CardUpdateActivity.this)));
				post.add(new PostParameter("id", cardBean.getId()));
				post.add(new PostParameter("card.mobile", strTelUpdata));
				post.add(new PostParameter("card.address", strAddressUpdata));
				post.add(new PostParameter("card.name", strNameUpdate));
				// The card must have a location. Otherwise this line throws a
				// NullPointerException, which the SystemException catch does not handle.
				post.add(new PostParameter("card.location.id", cardBean.getLocation().getId()));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("card/update",
						post);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			// The dialog is dismissed before the result is examined, so it closes on every
			// outcome.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// On success the server's "msg" is shown and the screen closes. On FAIL the
					// same message is shown and the screen stays open so the user can edit and
					// resubmit. Any other status only dismisses the dialog.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CardUpdateActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						finish();
					}
					else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CardUpdateActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CardUpdateActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CardUpdateActivity.this,  "数据加载失败", Toast.LENGTH_LONG)
						.show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
