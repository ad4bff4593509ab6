/*
 * Shows the details of one coupon. onCreate reads the coupon id from the launching intent, binds
 * the views, and, if the network check passes, starts CouponViewTask, which posts the id to
 * "coupon/view" off the main thread. On a status-1 reply, onPostExecute parses the "coupon" object
 * into couponBean and calls fillData to populate the views. onClick uses that same couponBean for
 * the shop phone and address rows, so those rows depend on a finished load while the back row
 * never does.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CouponBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one coupon fetched by the id passed in the "couponId" extra. couponBean stays null until a
 * response with status 1 arrives, so fillData relies on that load having succeeded and the
 * shop-row clicks do nothing until then.
 */
public class CouponDetailActivity extends UIBaseActivity implements View.OnClickListener {
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private Context mContext;
	
	private ImageView ivCouponImg;
	private TextView tvCouponsName;
	private TextView tvPrice;
	private TextView tvValue;
	private TextView tvCount;
	private TextView tvQuantity;
	private TextView tvStart2End;
	private TextView tvRequirement;
	private TextView tvUpperLimit;
	private TextView tvShopName;
	private TextView tvShopPhone;
	private TextView tvShopAddress;
	
	private LinearLayout llShopPhone;
	private LinearLayout llShopAddress;
	private String couponId;
	private CouponBean couponBean;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_layout);
		initContext();
		// getStringExtra gives null when the extra is absent, and that value goes unchanged into
		// the request's "id" parameter.
		couponId = getIntent().getStringExtra("couponId");
		findView();
		// Without a connection only a toast appears and no request is made, so the views keep
		// their layout defaults.
		if (NetUtil.checkNet(this)) {
			CouponViewTask couponViewTask = new CouponViewTask();
			couponViewTask.execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("优惠券详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// The shared header's right-hand button has no role on this screen, so it is removed from
		// layout.
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		ivCouponImg = (ImageView) findViewById(R.id.ivCouponImg);
		tvCouponsName = (TextView) findViewById(R.id.tvCouponsName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvValue = (TextView) findViewById(R.id.tvValue);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvQuantity = (TextView) findViewById(R.id.tvQuantity);
		tvStart2End = (TextView) findViewById(R.id.tvStart2End);
		tvRequirement = (TextView) findViewById(R.id.tvRequirement);
		tvUpperLimit = (TextView) findViewById(R.id.tvUpperLimit);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopPhone = (TextView) findViewById(R.id.tvShopPhone);
		tvShopAddress = (TextView) findViewById(R.id.tvShopAddress);
		llShopPhone = (LinearLayout) findViewById(R.id.llShopPhone);
		llShopAddress = (LinearLayout) findViewById(R.id.llShopAddress);
		llShopPhone.setOnClickListener(this);
		llShopAddress.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		// When the coupon has a blank image, the shop's image is used instead; either way
		// "!small.jpg" is appended, so "abc" is requested as "abc!small.jpg".
		String tempImg = "";
		if (StringUtil.isBlank(couponBean.getImg())) {
			tempImg = couponBean.getShop().getImg();
		} else {
			tempImg = couponBean.getImg();
		}
		((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(tempImg + "!small.jpg", ivCouponImg);
		tvCouponsName.setText(couponBean.getName());
		tvPrice.setText("￥" + couponBean.getPrice());
		tvValue.setText("面值：" + couponBean.getDenominations());
		// OR-ing the strike-through flag into the current paint flags crosses out the face value
		// while keeping any flags already set.
		tvValue.getPaint().setFlags(tvValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tvCount.setText("数量：" + couponBean.getQuantity());
		// Quantity and sales arrive as strings and are parsed to compute what is left, e.g.
		// quantity "100" and sales "37" show "剩余:63份".
		int temp1 = Integer.parseInt(couponBean.getQuantity());
		int temp2 = Integer.parseInt(couponBean.getSales());
		tvQuantity.setText("剩余:" + (temp1 - temp2) + "份");
		// Only the first ten characters of each time string are shown, joined by "至".
		tvStart2End.setText(couponBean.getStartTime().substring(0, 10) + "至"
				+ couponBean.getEndTime().substring(0, 10));
		tvRequirement.setText(couponBean.getRequirement());
		tvUpperLimit.setText(couponBean.getUpperLimit());
		tvShopName.setText(couponBean.getShop().getName());
		tvShopPhone.setText(couponBean.getShop().getPhone());
		tvShopAddress.setText(couponBean.getShop().getAddress());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Until a load has set couponBean, every click except the back row returns here, which
		// lets the cases below dereference couponBean and its shop.
		if (couponBean == null && v.getId() != R.id.llmoreback) {
			return;
		}
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llShopPhone:
			// A blank shop phone gets a toast; otherwise ACTION_DIAL opens the dialer with the
			// number filled in but does not place the call.
			if (StringUtil.isBlank(couponBean.getShop().getPhone())) {
				ToastUtil.showShort(mContext, "暂无店铺电话");
			} else {
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + couponBean.getShop().getPhone()));
				startActivity(intent);
			}
			break;
		case R.id.llShopAddress:
			// The shop's address and coordinates are passed under the keys "shopadress",
			// "SHOP_LNG" and "SHOP_LAT".
			Intent intent2 = new Intent(mContext, LocationSourceActivity.class);
			intent2.putExtra("shopadress", couponBean.getShop().getAddress());
			intent2.putExtra("SHOP_LNG", couponBean.getShop().getLng());
			intent2.putExtra("SHOP_LAT", couponBean.getShop().getLat());
			startActivity(intent2);
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * 请求优惠券详情
	 */
	class CouponViewTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			List<PostParameter> paras = new ArrayList<PostParameter>();
			paras.add(new PostParameter("id", couponId));
			BusinessHelper helper = new BusinessHelper();
			JSONObject jsonObject = null;
			try {
				jsonObject = helper.call("coupon/view", paras);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Runs on the main thread, so the views can be updated directly here.
			super.onPostExecute(result);
			// A null result from a failed call gets the same failure toast as status 0 and leaves
			// couponBean unset.
			if (result != null) {
				try {
					Log.i("ceshi", "" + result);
					// Only status 1 fills the screen. Status 0 reports a load failure; any other
					// status leaves it unchanged with no message. A missing "status" or "coupon"
					// key ends in the JSONException branch.
					if (result.getInt("status") == Constants.SUCCESS) {
						couponBean = JSON.parseObject(result
								.getJSONObject("coupon").toString(),
								CouponBean.class);
						fillData();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CouponDetailActivity.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CouponDetailActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(CouponDetailActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
