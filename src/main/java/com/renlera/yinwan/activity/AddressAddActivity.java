/*
 * Android screen that collects a recipient name, mobile number and house address, then saves them
 * with the "address/save" call. When it opens, it fetches the current location record so the
 * address field can show an example hint. The verify button launches VerifyLocationActivity for a
 * result. On return, the static fields Constants.HOUSEID and Constants.HOUSECHANGENAME fill the
 * address field and supply the house id sent with the save. onDestroy clears those statics and
 * ISADDRESS, and drops the cached "addresslist" entry.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.LocationBean;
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
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends UIBaseActivity implements View.OnClickListener {

	private Button btnSubmitAdd;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private EditText etNameAdd, etAddressAdd, etTelAdd;
	/**
	 * The three strings below hold trimmed copies of the inputs, set in onClick just before the
	 * save task starts; the background task reads these fields rather than the views.
	 */
	String strTelAdd = "";
	String strAddressAdd = "";
	String strNameAdd = "";
	private TextView tvVillageAdd;
	/**
	 * Request code passed to startActivityForResult for verification and matched in
	 * onActivityResult.
	 */
	public static final int ADDRESSCHANGE = 3023;
	private LocationBean locationBean;
	private ImageView ivQuestion;
	/**
	 * House id taken from verification; while it is empty, the save request carries no
	 * address.house.id parameter.
	 */
	private String changehouseid = "";
	private Button btnAddVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_add_layout);
		findView();
		// Runs after findView because its onPostExecute writes the hint into etAddressAdd and
		// toggles progressbar.
		new LoadLocationViewTask().execute();
	}

	@Override
	public void findView() {

		super.findView();
		btnAddVerify = (Button) findViewById(R.id.btnAddVerify);
		btnAddVerify.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("添加地址");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
		ivQuestion.setOnClickListener(this);
		btnSubmitAdd = (Button) findViewById(R.id.btnSubmitAdd);
		btnSubmitAdd.setOnClickListener(this);
		tvVillageAdd = (TextView) findViewById(R.id.tvVillageAdd);
		// Shows the saved location name; onActivityResult refreshes it after verification when
		// that name is non-blank.
		tvVillageAdd.setText(SharedPrefUtil.getLocationName(this));
		etNameAdd = (EditText) findViewById(R.id.etNameAdd);
		etAddressAdd = (EditText) findViewById(R.id.etAddressAdd);
		etTelAdd = (EditText) findViewById(R.id.etTelAdd);
		etTelAdd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The number is checked only when the text reaches exactly 11 characters. A valid
				// number moves focus to the address field and an invalid one shows a toast.
				// Shorter or longer text triggers nothing, so a 12-digit entry passes silently
				// here and is caught only by StringUtil.isMobile on submit.
				if (s.length() == 11 && CheckPhoneNum.isPhoneNumberValid(etTelAdd.getText().toString())) {
					etAddressAdd.requestFocus();
				} else if (s.length() == 11) {
					ToastUtil.showShort(context, "请输入正确手机号");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode and data are ignored; the verification result arrives through the static
		// Constants fields instead.
		switch (requestCode) {
		case ADDRESSCHANGE: {
			// A blank HOUSEID leaves any earlier changehouseid in place rather than clearing it.
			if (!StringUtil.isBlank(Constants.HOUSEID)) {
				changehouseid = Constants.HOUSEID;
			}
			// A non-blank house name both fills the address field and marks the button green as
			// verified; a blank name restyles it blue as unverified without touching the typed
			// address.
			if (!StringUtil.isBlank(Constants.HOUSECHANGENAME)) {
				etAddressAdd.setText(Constants.HOUSECHANGENAME);
				btnAddVerify.setText("已验证");
				btnAddVerify.setTextColor(getResources().getColor(R.color.code_green));
				btnAddVerify.setBackgroundResource(R.drawable.code_bg_green);
			} else {
				btnAddVerify.setText("未验证");
				btnAddVerify.setTextColor(getResources().getColor(R.color.code_blue));
				btnAddVerify.setBackgroundResource(R.drawable.code_bg_blue);
			}
			if (!StringUtil.isBlank(SharedPrefUtil.getLocationName(this)))
				tvVillageAdd.setText(SharedPrefUtil.getLocationName(this));

		}
			break;

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmitAdd:
			// Checks run in a fixed order: name, then phone present, then phone format, then
			// address. Only the first failure is reported, and the save task starts only when all
			// four pass.
			strNameAdd = etNameAdd.getText().toString().trim();
			strTelAdd = etTelAdd.getText().toString().trim();
			strAddressAdd = etAddressAdd.getText().toString().trim();
			if (StringUtil.isBlank(strNameAdd)) {
				Toast.makeText(this, "收货人姓名不能为空", Toast.LENGTH_LONG).show();
			} else if (!StringUtil.isBlank(strTelAdd)) {
				if (!StringUtil.isMobile(strTelAdd)) {
					Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(strAddressAdd)) {
					Toast.makeText(this, "收货人门牌号不能为空", Toast.LENGTH_LONG).show();
				} else {
					new LoadAddressAddTask().execute();
				}
			} else {
				Toast.makeText(this, "收货人电话不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ivQuestion:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
		case R.id.btnAddVerify:
			// Flag is raised before launching verification; onDestroy sets it back to false.
			Constants.ISADDRESS = true;
			Intent verifyintent = new Intent(this, VerifyLocationActivity.class);
			startActivityForResult(verifyintent, ADDRESSCHANGE);
			break;

		}
	}

	class LoadLocationViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

			// progressbar comes from the base class; it is hidden again only on a SUCCESS or FAIL
			// status.
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", SharedPrefUtil.getLocationId(AddressAddActivity.this)));
				// Fetches the record for the stored location id; a SystemException turns into a
				// null result, which onPostExecute reports as a load failure.
				object = new BusinessHelper().call("location/view", parameters);
			} catch (SystemException e) {

				e.printStackTrace();
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			// On a null result or a JSONException, the toast is shown but the progress bar stays
			// visible.
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {

						// The "location" object is mapped to LocationBean. For example, a house
						// number of "3-201" gives the hint "例如3-201"; a blank one falls back to a
						// generic hint.
						locationBean = JSON.parseObject(result.getJSONObject("location").toString(),
								LocationBean.class);
						if (!StringUtil.isBlank(locationBean.getHouseNumber())) {
							etAddressAdd.setHint("例如" + locationBean.getHouseNumber());
						} else {
							etAddressAdd.setHint("请输入楼栋门牌号");
						}
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressAddActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(AddressAddActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	class LoadAddressAddTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

			// The loading dialog is created once and reused on later submissions.
			if (pd == null) {
				pd = com.renlera.yinwan.view.ProgressDialog.createLoadingDialog(AddressAddActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(AddressAddActivity.this)));
				parameters.add(new PostParameter("address.mobile", strTelAdd));
				parameters.add(new PostParameter("address.addr", strAddressAdd));
				parameters.add(new PostParameter("address.name", strNameAdd));
				parameters.add(new PostParameter("address.location.id", SharedPrefUtil
						.getLocationId(AddressAddActivity.this)));
				// The house id is sent only when verification produced one.
				if (!StringUtil.isBlank(changehouseid))
					parameters.add(new PostParameter("address.house.id", changehouseid));
				object = new BusinessHelper().call("address/save", parameters);
			} catch (SystemException e) {

				e.printStackTrace();
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			// Any exception from dismissing the dialog is swallowed, so the result handling below
			// still runs.
			if (pd != null) {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {

						Toast.makeText(AddressAddActivity.this, "添加成功", Toast.LENGTH_LONG).show();
						// RESULT_OK tells the launching screen that an address was saved before
						// this one closes.
						AddressAddActivity.this.setResult(RESULT_OK);
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(AddressAddActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}else if(result.getInt("status")==Constants.RELOGIN){
						ToastUtil.showShort(AddressAddActivity.this, result.getString("msg"));
						startActivity(new Intent(AddressAddActivity.this, LoginActivity.class));
					}
				} catch (JSONException e) {
					Log.i("ProductListActivity", "JSONException");
					e.printStackTrace();
					Toast.makeText(AddressAddActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Log.i("ProductListActivity", "result==null");
				Toast.makeText(AddressAddActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		((CommonApplication) getApplicationContext()).deletehmCache("addresslist");
		// Resetting these statics keeps a later visit from starting with a verified house left
		// over from this one.
		Constants.ISADDRESS = false;
		Constants.HOUSEID = "";
		Constants.HOUSECHANGENAME = "";
	}
}
