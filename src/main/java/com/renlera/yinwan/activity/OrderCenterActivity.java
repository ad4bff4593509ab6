/*
 * Order-management menu whose rows each open the order list for one category, either a native
 * screen or a web page whose URL carries the stored access token. The layout is set and the views
 * wired in onStart, so they are rebuilt every time the activity becomes visible again. onClick
 * finishes on the back row and otherwise builds one Intent from the clicked row's id; an id
 * without a case leaves the Intent null and nothing starts.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.SharedPrefUtil;

/** 订单管理 */
public class OrderCenterActivity extends Activity implements View.OnClickListener {
	/**
	 * Field initialisers run on the instance, so this is the activity itself and is ready before
	 * onStart.
	 */
	private Context mContext = this;
	private LinearLayout llmoreback, llShop, llGroupBay,llHomeServe,
			lleReal_estate,llPay,llMobile,llWater,llGasoline,llOne;
	private Button btnmoreright;
	private TextView tvmoreleft;

	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.activity_order_center);
		findView();
	}

	private void findView() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setVisibility(View.VISIBLE);
		tvmoreleft.setText("我的订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llShop = (LinearLayout) findViewById(R.id.llShop);
		llGroupBay = (LinearLayout) findViewById(R.id.llGroupBay);
		llHomeServe = (LinearLayout) findViewById(R.id.llHomeServe);

		lleReal_estate = (LinearLayout) findViewById(R.id.lleReal_estate);
		llPay = (LinearLayout) findViewById(R.id.llPay);
		llMobile = (LinearLayout) findViewById(R.id.llMobile);
		llWater = (LinearLayout) findViewById(R.id.llWater);
		llGasoline = (LinearLayout) findViewById(R.id.llGasoline);
		llOne = (LinearLayout) findViewById(R.id.llOne);
		
		llmoreback.setOnClickListener(this);
		llShop.setOnClickListener(this);
		llGroupBay.setOnClickListener(this);
		llHomeServe.setOnClickListener(this);
		lleReal_estate.setOnClickListener(this);
		llPay.setOnClickListener(this);

		llMobile.setOnClickListener(this);
		llWater.setOnClickListener(this);
		llGasoline.setOnClickListener(this);
		llOne.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.llmoreback){
			//返回
			finish();
		}else{
			Intent intent = null;
			switch (view.getId()) {
			case R.id.llShop:
				// 进入商品页面
				intent = new Intent(mContext, OrderShopActivity.class);
				break;
			case R.id.llGroupBay:
				// 进入团购页面
				intent = new Intent(mContext,OrderGrouponActivity.class);
				break;
			case R.id.llHomeServe:
				// 进入家政
				intent = new Intent(mContext, HomeServiceActivity.class);
				break;
			case R.id.lleReal_estate:
				// 呼叫物业
				intent = new Intent(mContext,ServeOrderListActivity.class);
				break;
			case R.id.llPay:
				// 缴费记录
				{
					// The query ends with "accessToken=" followed by the stored token as returned,
					// appended without encoding.
					intent = new Intent(mContext, WebViewActivity.class);
					String url = "http://api.community-portal.example/"
							+ "paymentOrder?accessToken="
							+ SharedPrefUtil.getToken(mContext);
					intent.putExtra("url", url);
					intent.putExtra("title", "缴费记录");
					// Only the payment-record page sets "onKey" true for WebViewActivity.
					intent.putExtra("onKey", true);
				}
				break;				
			case R.id.llMobile:
				// 手机充值订单
				{
					intent = new Intent(mContext, UrlWebView.class);
					// The location id comes before the token, so the query reads
					// locationId=…&accessToken=….
					String url = "http://api.community-portal.example/"
							+ "recharge/mobile?locationId="
							+ SharedPrefUtil.getLocationId(mContext)
							+ "&accessToken="
							+ SharedPrefUtil.getToken(mContext);
					intent.putExtra("url", url);
					intent.putExtra("title", "手机充值订单");
				}
				break;
			case R.id.llWater:
				// 水卡订单
				intent = new Intent(mContext,CompanyPayRecordActivity.class);
				break;
				
			case R.id.llGasoline:
				// 油卡订单
				intent = new Intent(mContext,CompanyGasCardRecordActivity.class);
				break;
			case R.id.llOne:
				// 一元云购订单
				{
					// Same pattern as the payment-record page, but without the "onKey" extra.
					intent = new Intent(mContext, WebViewActivity.class);
					String url = "http://api.community-portal.example/"
							+ "cloudOrder/index.jsp?accessToken="
							+ SharedPrefUtil.getToken(mContext);
					intent.putExtra("url", url);
					intent.putExtra("title", "一元云购订单");
				}
				break;				
			default:
				
				break;				
			}
			// Guards the default case, where no row matched and intent is still null.
			if(intent != null)startActivity(intent);
		}
	}
}
