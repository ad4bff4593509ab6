/*
 * Shows one company service order. onCreate binds the views, then starts LoadDetailTask with the
 * saved token and the "itemId" extra. The task fetches the order off the UI thread, then parses
 * its "companyOrder" object into companyOrderBean and calls fillData to fill every field. Until
 * that parse succeeds companyOrderBean stays null, so the dial and tracking clicks are ignored.
 * The tracking button passes the order id and company name on to CompanyOrderPursueActivity.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CompanyOrderBean;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOrderDetailActivity extends UIBaseActivity implements View.OnClickListener {
	
	private TextView tvordernum, tvstate, tvTime, tvtype,tvcompanyname,tvprice,
			tvsendtime,tvremark,tvlocation,tvwuye;
	private LinearLayout llmoreback;
	private Button btnmoreright, btnordersearch;
	private ImageView ivimage,ivphone;
	private TextView tvmoreleft,tvName, tvMobile, tvAddress, tvCompany;
	/**
	 * Assigned only in LoadDetailTask.onPostExecute after a SUCCESS status. It is null before that
	 * and after any failure.
	 */
	private CompanyOrderBean companyOrderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyorder_detail_layout);

		findView();
		
		// The caller must put the order id under "itemId". execute runs doInBackground on a worker
		// thread and onPostExecute back on the UI thread.
		new LoadDetailTask(
				SharedPrefUtil.getToken(this),
				getIntent().getStringExtra("itemId")).execute();
		
		System.out.println(getIntent().getStringExtra("itemId"));

	}

	/**
	 * Runs super.findView first, then sets the title, hides the right-hand button and registers
	 * this activity as click listener for the back area, the phone icon and the tracking button.
	 */
	public void findView() {
		super.findView();
		
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("订单详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

        tvordernum= (TextView) findViewById(R.id.tvordernum);
        tvstate= (TextView) findViewById(R.id.tvstate);
        tvTime= (TextView) findViewById(R.id.tvTime);
        tvtype= (TextView) findViewById(R.id.tvtype);
        tvcompanyname= (TextView) findViewById(R.id.tvcompanyname);
        tvprice= (TextView) findViewById(R.id.tvprice);
        tvsendtime= (TextView) findViewById(R.id.tvsendtime);
        tvremark=(TextView) findViewById(R.id.tvremark);
        tvlocation=(TextView) findViewById(R.id.tvlocation);
        tvwuye=(TextView) findViewById(R.id.tvwuye);
        tvName= (TextView) findViewById(R.id.tvName);
        tvMobile= (TextView) findViewById(R.id.tvMobile);
        tvAddress= (TextView) findViewById(R.id.tvAddress);
        tvCompany= (TextView) findViewById(R.id.tvCompany);
        
        ivimage= (ImageView) findViewById(R.id.ivimage);
        ivphone = (ImageView) findViewById(R.id.ivphone);
        ivphone.setOnClickListener(this);
        btnordersearch= (Button) findViewById(R.id.btnordersearch);
        btnordersearch.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		super.fillData();
		tvordernum.setText(companyOrderBean.getNo());
		tvTime.setText(companyOrderBean.getAddTime());
		tvtype.setText(companyOrderBean.getCompanyService().getName());
		tvcompanyname.setText("服务商:"+companyOrderBean.getCompany().getName());
		tvprice.setText("￥"+companyOrderBean.getPrice());
		if(StringUtil.isBlank(companyOrderBean.getDeliveryTime())){
			tvsendtime.setText("尽快");
		}else{
			tvsendtime.setText(companyOrderBean.getDeliveryTime());
		}
		
		// Maps the string state code to a label. For example "2" gives 服务中. A code not listed,
		// such as "4", leaves tvstate with whatever text it already had.
		if(companyOrderBean.getState().equals("0")){
			tvstate.setText("待服务");
		}else if(companyOrderBean.getState().equals("1")){
			tvstate.setText("已完成");
		}else if(companyOrderBean.getState().equals("2")){
			tvstate.setText("服务中");
		}else if(companyOrderBean.getState().equals("3")){
			tvstate.setText("待付款");
		}else if(companyOrderBean.getState().equals("-1")){
			tvstate.setText("已取消");
		}else if(companyOrderBean.getState().equals("5")){
			tvstate.setText("已付款");
		}else if(companyOrderBean.getState().equals("6")){
			tvstate.setText("退款中");
		}else if(companyOrderBean.getState().equals("7")){
			tvstate.setText("已退款");
		}
		
		// Only a null or exactly empty remark gets the placeholder text.
		if(companyOrderBean.getRemark()==null||companyOrderBean.getRemark().equals("")){
			tvremark.setText("暂无备注");
			}else{
				tvremark.setText(companyOrderBean.getRemark());
			}
		
		tvlocation.setText(companyOrderBean.getLocation().getName());
		tvwuye.setText(companyOrderBean.getCompany().getName());
		((CommonApplication) getApplicationContext()).getImgLoader()
		.DisplayImage(
				companyOrderBean.getCompanyService().getImg(),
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();

			break;
		case R.id.ivphone:
			// The icon can be tapped before the order has loaded. Returning early avoids
			// dereferencing a null bean.
			if (companyOrderBean == null) {
				break;
			}
			 // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
			 // number comes from the order's location, not from the company.
			 Intent Callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+companyOrderBean.getLocation().getPhone()));  
		        Callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		         startActivity(Callintent);  
			break;
		case R.id.btnordersearch:
			if (companyOrderBean == null) {
				break;
			}
			// The order id travels as "serviceid". CompanyOrderPursueActivity uses that one id for
			// both of its requests and shows "companyname" in its header.
			Intent step=new Intent(this, CompanyOrderPursueActivity.class);
			step.putExtra("serviceid", companyOrderBean.getId());
			step.putExtra("companyname",companyOrderBean.getCompany().getName());
			startActivity(step);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Inner class so that onPostExecute can write companyOrderBean and call fillData on the
	 * enclosing activity.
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
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// A SystemException is only logged, and the task returns null. onPostExecute then
				// shows the load-failed toast.
				result = new CompanyHelper().companyorderview(accessToken, id);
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
					// Only SUCCESS and FAIL are handled. Any other status shows nothing and leaves
					// the progress bar visible.
					if (result.getInt("status") == Constants.SUCCESS) {
						companyOrderBean = JSON.parseObject(result
								.getJSONObject("companyOrder")
								.toString(),CompanyOrderBean.class);
						System.out.println(result
								.getJSONObject("companyOrder").toString());
						fillData();
						
						// The progress bar is hidden only on success. After a FAIL status or an
						// exception it stays on screen.
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyOrderDetailActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					// Missing keys such as "status" or "companyOrder" end up here and show the
					// generic load-failed toast.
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

}
