/*
 * Shows one value-added service fetched by id from the serve/view endpoint and lets a logged-in
 * user go on to order it. onCreate wires the views first. It then starts LoadCompanyViewTask with
 * the serviceId extra, but only when NetUtil reports a network, and shows the progress bar
 * meanwhile. On a SUCCESS reply the serve object is parsed into addedValueBean with fastjson, and
 * fillData copies it into the views. A bad or missing reply closes the screen. The apply button
 * passes the bean to ComfirmOrderActivity, or sends the user to LoginActivity.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddedValueBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增值服务
 */
public class AddedValueDetailActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Context mContext = this;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private ImageView ivImg;
	private TextView tvName;
	private TextView tvCount;
	private TextView tvContent;
	private Button btnApply;
	private RelativeLayout rlassess;
	private TextView tvSaleCount;
	private RatingBar rbCompanyService;

	/**
	 * Null until the load task succeeds; fillData and the apply button both read it.
	 */
	private AddedValueBean addedValueBean;
	private String serviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addedvalue);
		// findView runs before the task starts so that fillData has views to fill when the reply
		// arrives.
		findView();
		serviceId = getIntent().getStringExtra("serviceId");
		if (NetUtil.checkNet(this)) {
			new LoadCompanyViewTask(serviceId).execute();
			if (null != progressbar) {
				progressbar.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a network the screen stays open and empty; no retry is scheduled.
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		ivImg = (ImageView) findViewById(R.id.ivImg);
		tvName = (TextView) findViewById(R.id.tvName);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvContent = (TextView) findViewById(R.id.tvContent);
		btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
		rlassess = (RelativeLayout) findViewById(R.id.rlassess);
		rlassess.setOnClickListener(this);

		tvSaleCount = (TextView) findViewById(R.id.tvSaleCount);
		rbCompanyService = (RatingBar) findViewById(R.id.rbCompanyService);

	}

	@Override
	public void fillData() {
		super.fillData();
		// The guard leaves the views untouched if this runs before a bean has loaded.
		if (addedValueBean != null) {
			tvmoreleft.setText(addedValueBean.getName());
			CommonApplication.getInstance().getImgLoader()
					.DisplayImage(addedValueBean.getImg(), ivImg);
			tvName.setText(addedValueBean.getName());
			// A null or non-positive price shows the appointment label instead of a price: "0"
			// shows 预约服务, while "15.5" shows ¥15.5. A non-numeric price string makes
			// Double.valueOf throw NumberFormatException.
			if (null == addedValueBean.getPrice()
					|| Double.valueOf(addedValueBean.getPrice()) <= 0) {
				tvCount.setText("预约服务");
			} else {
				tvCount.setText("¥" + addedValueBean.getPrice());
			}
			tvContent.setText(addedValueBean.getContent());
			tvSaleCount.setText("下单量" + addedValueBean.getCount() + "次");
			// The rating is fixed at 4 rather than taken from the bean.
			rbCompanyService.setRating(4);

		}
		rbCompanyService.setSelected(false);

		// Hiding the progress bar here means any path that fills the views also ends the loading
		// state.
		if (null != progressbar) {
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlassess:
			startActivity(new Intent(mContext, ComfirmAssessActivity.class));
			break;
		case R.id.btnApply:
			// A user who is not logged in goes to LoginActivity; nothing is kept pending, so apply
			// must be pressed again afterwards.
			if (SharedPrefUtil.checkLogin(this)) {
				Intent comfirmIntent = new Intent(mContext,
						ComfirmOrderActivity.class);
				comfirmIntent.putExtra("service", addedValueBean);
				startActivity(comfirmIntent);
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		case R.id.llmoreback:
			this.finish();
			break;
		default:
			break;
		}

	}

	// 查询
	class LoadCompanyViewTask extends AsyncTask<String, Void, JSONObject> {
		private String serviceId;

		public LoadCompanyViewTask(String serviceId) {
			this.serviceId = serviceId;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> paraList = new ArrayList<PostParameter>();
				paraList.add(new PostParameter("id", serviceId));
				result = new BusinessHelper().call("serve/view", paraList);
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
					// Only SUCCESS and FAIL change the screen; any other status leaves the
					// progress bar showing.
					if (result.getInt("status") == Constants.SUCCESS) {
						// success
						addedValueBean = JSON.parseObject(
								result.getJSONObject("serve").toString(),
								AddedValueBean.class);
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						// fail
					    progressbar.setVisibility(View.GONE);
						// FAIL replies carry their text under error, unlike the msg key read in
						// AddCostActivity; the screen stays open.
						String error = result.getString("error");
						Toast.makeText(AddedValueDetailActivity.this, error,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddedValueDetailActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					// A reply without a status or serve object throws JSONException here and
					// closes the screen, since there is nothing to show.
					finish();
				}
			} else {
				Toast.makeText(AddedValueDetailActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				// A null result comes from a SystemException caught in doInBackground.
				finish();
			}
		}
	}
}
