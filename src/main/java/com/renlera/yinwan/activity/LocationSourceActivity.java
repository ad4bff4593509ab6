/*
 * Shows a shop's name, address and coordinates from intent extras and can hand the point to a map
 * app. The coordinates are kept as strings. hasLocation enables the map button only when both
 * strings parse as doubles, and the button builds a labelled geo: URI. Without extras every field
 * stays null, so the screen shows placeholders and the button is disabled.
 */
package com.renlera.yinwan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

/**
 * 商家位置：extras SHOP_LAT、SHOP_LNG（纬度、经度）、shopadress（地址）、shopname（店名，可无）。
 * 不带地图引擎：显示地址和坐标，可交给手机上的地图应用打开。
 */
public class LocationSourceActivity extends UIBaseActivity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvTitle, tvName, tvAddress, tvLatLng;
	private Button btnOpenMap;
	private String lat, lng, shopName, shopAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsource_activity);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// 经纬度可能是 String 或 Double
			lat = extras.get("SHOP_LAT") == null ? null : String.valueOf(extras.get("SHOP_LAT"));
			lng = extras.get("SHOP_LNG") == null ? null : String.valueOf(extras.get("SHOP_LNG"));
			shopName = extras.getString("shopname");
			shopAddress = extras.getString("shopadress");
		}
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("商家位置");
		tvName = (TextView) findViewById(R.id.name);
		tvName.setText(StringUtil.isBlank(shopName) ? "" : shopName);
		// A blank shop name hides the name row completely instead of showing an empty line.
		tvName.setVisibility(StringUtil.isBlank(shopName) ? View.GONE : View.VISIBLE);
		tvAddress = (TextView) findViewById(android.R.id.text1);
		tvAddress.setText("地址：" + (StringUtil.isBlank(shopAddress) ? "暂无" : shopAddress));
		tvLatLng = (TextView) findViewById(android.R.id.text2);
		btnOpenMap = (Button) findViewById(android.R.id.button1);
		btnOpenMap.setOnClickListener(this);
		if (hasLocation()) {
			tvLatLng.setText("纬度：" + lat + "\n经度：" + lng);
			btnOpenMap.setEnabled(true);
		} else {
			tvLatLng.setText("暂无商家坐标");
			btnOpenMap.setEnabled(false);
		}
	}

	/**
	 * False for null, because Double.parseDouble throws NullPointerException and the Exception
	 * catch takes it, and false for text such as "abc"; "31.2" with "121.5" passes.
	 */
	private boolean hasLocation() {
		try {
			Double.parseDouble(lat);
			Double.parseDouble(lng);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case android.R.id.button1:
			String label = StringUtil.isBlank(shopName) ? "商家" : shopName;
			// Example: lat "31.2", lng "121.5" and a blank name give
			// geo:31.2,121.5?q=31.2,121.5(商家), with 商家 percent-encoded by Uri.encode.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + ","
					+ lng + "?q=" + lat + "," + lng + "(" + Uri.encode(label) + ")"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				ToastUtil.showShort(this, "没有可用的地图应用");
			}
			break;
		default:
			break;
		}
	}
}
