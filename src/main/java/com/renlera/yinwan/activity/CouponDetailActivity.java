/*
 * Shows the details of one coupon, identified by the "couponId" extra. When the network is up,
 * CouponViewTask posts the id to "coupon/view" in the background. If the status is SUCCESS, the
 * "coupon" object is parsed into couponBean with fastjson and fillData fills in the views. Until
 * that happens couponBean is null, and onClick ignores every tap except back. The shop phone row
 * opens the dialer and the address row opens LocationSourceActivity with the shop's coordinates.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.CouponBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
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

public class CouponDetailActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private String couponId;

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	// coupon_detail_layout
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
	private CouponBean couponBean;
	private LinearLayout llShopPhone, llShopAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_layout);
		// mContext must be set before any click handler or toast uses it.
		initContext();
		couponId = getIntent().getStringExtra("couponId");
		findView();
		// Offline, no request is made and couponBean stays null, so only the back row responds.
		if (NetUtil.checkNet(this)) {
			new CouponViewTask().execute();
		} else
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();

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

	/**
	 * 数据加载
	 */
	@Override
	public void fillData() {
		String tempImg;
		// Falls back to the shop's image when the coupon has none, then asks the loader for the
		// "!small.jpg" variant of that URL.
		if (StringUtil.isBlank(couponBean.getImg())) {
			tempImg = couponBean.getShop().getImg();
		} else {
			tempImg = couponBean.getImg();
		}
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(tempImg + "!small.jpg", ivCouponImg);
		tvCouponsName.setText(couponBean.getName());
		tvPrice.setText("￥" + couponBean.getPrice());
		tvValue.setText("面值：" + couponBean.getDenominations());
		// The strike-through flag is OR-ed into the existing paint flags so the face value appears
		// crossed out without losing the other flags.
		tvValue.getPaint().setFlags(tvValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tvCount.setText("数量：" + couponBean.getQuantity());

		// Quantity and sales arrive as strings; remaining = total - sales, so 50 and 12 show
		// "剩余:38份". A value that is not a number throws NumberFormatException.
		int total = Integer.parseInt(couponBean.getQuantity());
		int sales = Integer.parseInt(couponBean.getSales());
		tvQuantity.setText("剩余:" + (total - sales) + "份");
		// Keeps only the first ten characters of each time string; a shorter string throws
		// StringIndexOutOfBoundsException.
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
		// Guards all branches that read couponBean until the load succeeds.
		if (couponBean == null && v.getId() != R.id.llmoreback) {
			return;
		}
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llShopPhone:
			// With a blank phone only a toast is shown; otherwise ACTION_DIAL opens the dialer
			// with the number filled in but does not place the call.
			if (StringUtil.isBlank(couponBean.getShop().getPhone())) {
				ToastUtil.showShort(mContext, "暂无店铺电话");
				return;
			} else {
				// 跳转到系统拨打电话界面
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ couponBean.getShop().getPhone()));
				startActivity(intent);
			}
			break;
		case R.id.llShopAddress:
			Intent intentAddress = new Intent(mContext,
					LocationSourceActivity.class);
			// Passes the address text and the shop's longitude and latitude for the map screen.
			intentAddress.putExtra("shopadress", couponBean.getShop()
					.getAddress());
			intentAddress.putExtra("SHOP_LNG", couponBean.getShop().getLng());
			intentAddress.putExtra("SHOP_LAT", couponBean.getShop().getLat());
			startActivity(intentAddress);
			break;
		}
	}

	/**
	 * Runs the network call off the UI thread and handles the reply on it. A SystemException is
	 * logged and turned into a null result.
	 */
	class CouponViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", couponId));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("coupon/view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// A null result, a FAIL status or a JSONException each show "数据加载失败". Any other status
			// leaves the screen empty with no message.
			if (result != null) {
				try {
					Log.i("ceshi", "" + result);
					// getInt throws JSONException when "status" is missing, which the catch below
					// reports as a load failure.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						couponBean = JSON
								.parseObject(
										result.getJSONObject("coupon")
												.toString(), CouponBean.class);

						fillData();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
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
