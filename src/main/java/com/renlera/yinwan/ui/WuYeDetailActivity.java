/*
 * Shows one service record, fetched by the "serviceId" extra of the launching intent, and lets the
 * user dial a phone number or go on to order the service. onCreate binds the views. Only when the
 * network check passes does it start LoadCompanyViewTask, whose onPostExecute parses the
 * "companyService" object into companyServiceBean and calls fillData to populate the screen.
 * companyServiceBean stays null until that load succeeds, so onClick checks it before building the
 * order intent. Ordering also needs a stored login; without one the login screen opens instead.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.CompanyServiceBean;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WuYeDetailActivity extends UIBaseActivity implements
		View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;

	private ImageView ivImg;
	private TextView tvPrice;
	private TextView tvName;
	private TextView tvCompanyName;
	private TextView tvContent;
	private TextView tvPhone;
	private LinearLayout llPhone;
	private Button btnApply;

	/**
	 * Null until the background load succeeds; it is set only in LoadCompanyViewTask.onPostExecute
	 * and read by fillData and the apply button.
	 */
	private CompanyServiceBean companyServiceBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wuye_detail_layout);
		findView();

		// Without a network the task is never started, so the screen keeps its empty views and
		// companyServiceBean stays null.
		if (NetUtil.checkNet(this)) {
			new LoadCompanyViewTask().execute();
			progressbar.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void findView() {
		super.findView();

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		// Clears the title while loading; fillData later sets it to the service name.
		tvmoreleft.setText("");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		ivImg = (ImageView) findViewById(R.id.ivImg);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvName = (TextView) findViewById(R.id.tvName);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		btnApply = (Button) findViewById(R.id.btnApply);

		llPhone.setOnClickListener(this);
		btnApply.setOnClickListener(this);

	}

	@Override
	public void fillData() {

		super.fillData();
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(companyServiceBean.getImg(), ivImg);

		tvName.setText(companyServiceBean.getName());
		if (!StringUtil.isBlank(companyServiceBean.getCompany() + "")) {
			tvCompanyName.setText("服务商： "
					+ companyServiceBean.getCompany().getName());
		} else {
			tvCompanyName.setText("服务商： ");
		}

		// Shows the VIP price when one is present and otherwise the normal price, each formatted
		// by getDoubleTwo; btnApply makes the same choice, so the order screen gets the price
		// shown here.
		if (StringUtil.isBlank(companyServiceBean.getVipPrice() + "")) {
			tvPrice.setText("¥ "
					+ StringUtil.getDoubleTwo(companyServiceBean.getPrice()));
		} else {
			tvPrice.setText("¥ "
					+ StringUtil.getDoubleTwo(companyServiceBean.getVipPrice()));
		}
		tvContent.setText(companyServiceBean.getContent());
		// This phone comes from the saved location, not from the service record. The llPhone click
		// dials it without the label.
		tvPhone.setText("电话：" + SharedPrefUtil.getLocationPhone(this));

		tvmoreleft.setText(companyServiceBean.getName());
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llPhone:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			intent.setData(Uri.parse("tel:" + tvPhone.getText().toString().replace("电话：", "")));
			startActivity(intent);
			break;
		case R.id.btnApply:
			if (SharedPrefUtil.checkLogin(this)) {
				// Covers the cases where the load never ran or failed, since every order extra
				// comes from the bean.
				if (companyServiceBean == null) {
					break;
				}
				Intent orderintent = new Intent(WuYeDetailActivity.this,
						WuYeOrderApplyActivity.class);
				orderintent.putExtra("serviceId", companyServiceBean.getId());
				orderintent.putExtra("serviceName",
						companyServiceBean.getName());
				if (StringUtil.isBlank(companyServiceBean.getVipPrice())) {
					orderintent.putExtra("servicePrice",
							companyServiceBean.getPrice());
				} else {
					orderintent.putExtra("servicePrice",
							companyServiceBean.getVipPrice());
				}
				orderintent.putExtra("serviceImg", companyServiceBean.getImg());
				startActivity(orderintent);
			} else {
				Intent intentLogin = new Intent(WuYeDetailActivity.this,
						LoginActivity.class);
				startActivity(intentLogin);
			}

			break;
		}
	}

	/**
	 * Fetches the service record on a worker thread and hands the raw JSON to onPostExecute on the
	 * UI thread.
	 */
	class LoadCompanyViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// A SystemException is caught here and leaves json null, which onPostExecute turns
				// into a load-failure toast.
				json = new CompanyHelper()
						.ServiceView(getIntent().getStringExtra("serviceId"));
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					// SUCCESS parses the "companyService" object with fastjson and fills the
					// screen. FAIL hides the progress bar and shows the server's "error" text. Any
					// other status changes nothing and leaves the bar visible.
					if (result.getInt("status") == Constants.SUCCESS) {
						companyServiceBean = JSON.parseObject(
								result.getJSONObject("companyService")
										.toString(), CompanyServiceBean.class);
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						String error = result.getString("error");
						Toast.makeText(WuYeDetailActivity.this, error,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A missing key or wrong type in the response lands here and shows the failure
					// toast; the progress bar is not hidden on this path.
					e.printStackTrace();
					Toast.makeText(WuYeDetailActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(WuYeDetailActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
}
