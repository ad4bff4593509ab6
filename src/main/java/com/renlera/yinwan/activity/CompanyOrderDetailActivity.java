/*
 * Shows one service order's details. onCreate binds the views, then starts LoadDetailTask with the
 * stored token and the "itemId" extra. That task calls "serve-order/view", parses the response's
 * "serveOrder" object into companyOrderBean and calls fillData to copy its fields into the views;
 * on failure it shows a toast instead. onClick reads companyOrderBean, so dialing and opening the
 * tracking screen do nothing until a load has succeeded. The tracking screen receives the order id
 * and company name as extras.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CompanyOrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOrderDetailActivity extends UIBaseActivity implements
		View.OnClickListener {

	private Button btnmoreright,btnordersearch;
	private LinearLayout llmoreback;
	private TextView tvmoreleft, tvordernum, tvstate, tvTime, tvtype,
			tvcompanyname, tvprice, tvremark, tvwuye, tvName, tvMobile,
			tvAddress,tvCompany,tvlocation,tvsendtime;
	private ImageView ivimage, ivphone;

	/**
	 * Null until LoadDetailTask succeeds; fillData and the phone and tracking clicks dereference
	 * it.
	 */
	private CompanyOrderBean companyOrderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.companyorder_detail_layout);

		// Must run before the task starts, because onPostExecute writes into the views bound here.
		findView();
		new LoadDetailTask(SharedPrefUtil.getToken(this),
				getIntent().getStringExtra("itemId")).execute();
		System.out.println(getIntent().getStringExtra("itemId"));
	}

	@Override
	public void findView() {
		super.findView();

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("订单详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvordernum = (TextView) findViewById(R.id.tvordernum);
		tvstate = (TextView) findViewById(R.id.tvstate);
		tvTime = (TextView) findViewById(R.id.tvTime);

		tvtype = (TextView) findViewById(R.id.tvtype);
		tvcompanyname = (TextView) findViewById(R.id.tvcompanyname);
		tvprice = (TextView) findViewById(R.id.tvprice);
		tvsendtime = (TextView) findViewById(R.id.tvsendtime);
		tvremark = (TextView) findViewById(R.id.tvremark);

		tvlocation = (TextView) findViewById(R.id.tvlocation);
		tvwuye = (TextView) findViewById(R.id.tvwuye);
		tvName = (TextView) findViewById(R.id.tvName);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		ivimage = (ImageView) findViewById(R.id.ivimage);
		ivphone = (ImageView) findViewById(R.id.ivphone);
		ivphone.setOnClickListener(this);

		btnordersearch = (Button) findViewById(R.id.btnordersearch);
		btnordersearch.setOnClickListener(this);

	}

	/**
	 * Fetches the order off the main thread. A SystemException in doInBackground becomes a null
	 * result, which onPostExecute turns into the generic "数据加载失败" toast.
	 */
	class LoadDetailTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken;
		private String id;

		protected LoadDetailTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... e) {
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", accessToken));
				parameters.add(new PostParameter("id", id));
				// The response is expected to carry an int "status", plus a "serveOrder" object on
				// SUCCESS or a "msg" string on FAIL.
				return new BusinessHelper().call("serve-order/view", parameters);
			} catch (SystemException e1) {

				e1.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					// A status that is neither SUCCESS nor FAIL shows no toast and leaves the
					// progress bar visible, since it is hidden only on the success path.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						companyOrderBean = JSON.parseObject(result
								.getJSONObject("serveOrder").toString(),
								CompanyOrderBean.class);
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyOrderDetailActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					// A missing key or a value of the wrong type in the response lands here and
					// shows the same generic toast as a null result.
					e.printStackTrace();
					Toast.makeText(CompanyOrderDetailActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyOrderDetailActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void fillData() {
		super.fillData();

		tvordernum.setText(companyOrderBean.getNo());
		tvTime.setText(companyOrderBean.getAddTime());
		tvtype.setText(companyOrderBean.getServe().getName());
		tvcompanyname.setText("服务商:" + companyOrderBean.getCompany().getName());
		tvprice.setText("￥" + companyOrderBean.getPrice());
		// A blank delivery time shows "尽快" instead of an empty field.
		if (StringUtil.isBlank(companyOrderBean.getDeliveryTime())) {
			tvsendtime.setText("尽快");
		} else {
			tvsendtime.setText(companyOrderBean.getDeliveryTime());
		}
		// Codes -1, 0, 1, 2, 3, 5, 6 and 7 each set a label; any other code, for example "4",
		// leaves tvstate with its layout text.
		if (companyOrderBean.getState().equals("0")) {
			tvstate.setText("待服务");
		} else if (companyOrderBean.getState().equals("1")) {
			tvstate.setText("已完成");
		} else if (companyOrderBean.getState().equals("2")) {
			tvstate.setText("服务中");
		}else if (companyOrderBean.getState().equals("3")) {
			tvstate.setText("待付款");
		}else if (companyOrderBean.getState().equals("-1")) {
			tvstate.setText("已取消");
		}else if (companyOrderBean.getState().equals("5")) {
			tvstate.setText("已付款");
		}else if (companyOrderBean.getState().equals("6")) {
			tvstate.setText("退款中");
		}else if (companyOrderBean.getState().equals("7")) {
			tvstate.setText("已退款");
		}
		
		// Only a null remark or an exact empty string gets the placeholder text.
		if(companyOrderBean.getRemark() == null || companyOrderBean.getRemark().equals("")){
			tvremark.setText("暂无备注");
		}else {
			tvremark.setText(companyOrderBean.getRemark());
		}
		

		tvlocation.setText(companyOrderBean.getLocation().getName());
		// The company name fills three views: tvcompanyname with a prefix, and tvwuye and
		// tvCompany as plain text.
		tvwuye.setText(companyOrderBean.getCompany().getName());

		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(companyOrderBean.getServe().getImg(),
						ivimage);

		tvName.setText(companyOrderBean.getAddress().getName());
		tvMobile.setText(companyOrderBean.getAddress().getMobile());
		tvAddress.setText(companyOrderBean.getAddress().getAddr());
		tvCompany.setText(companyOrderBean.getCompany().getName());

		switch (Integer.parseInt(companyOrderBean.getPayment())) {
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Before the order has loaded, only the back bar responds; the phone icon and tracking
		// button return here, because both read companyOrderBean.
		if (companyOrderBean == null && v.getId() != R.id.llmoreback) {
			return;
		}
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.ivphone:
			// ACTION_DIAL opens the dialer with the location's phone number filled in; the user
			// still has to place the call.
			Intent Callintent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + companyOrderBean.getLocation().getPhone()));
			Callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Callintent);
			break;
		case R.id.btnordersearch:
			// The order id goes out as "serviceid", which the tracking screen sends in both of its
			// requests; the company name becomes its provider line.
			Intent step = new Intent(this, CompanyOrderPursueActivity.class);
			step.putExtra("serviceid", companyOrderBean.getId());
			step.putExtra("companyname", companyOrderBean.getCompany().getName());
			startActivity(step);
			break;
		default:
			break;
		}
	}

}
