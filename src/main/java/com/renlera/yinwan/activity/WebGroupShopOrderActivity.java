/*
 * Shows the success page for a group-buy or shop order and turns its custom schemes into app
 * navigation. onCreate builds the page URL from the "orderid" extra, with the query parameter name
 * chosen by "isgroup", then calls findView and fillDate. MyWebViewClient sends "back:" to
 * MainActivity and opens a group-buy or shop order list for the matching schemes, accepting two
 * spellings of each. Other URLs load in place, guarded by strurl. The back link and back key just
 * finish.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class WebGroupShopOrderActivity extends UIBaseActivity implements
		View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvTittle;
	private Button btnRight;
	private WebView webView;
	private LinearLayout llProgress;
	ProgressBar myprogressBar;
	private Context mContext;
	private String RenleRaUrl = "";
	private View progressbar;
	String serviceContent = "晨光家园物业缴费";
	/**
	 * Query parameter name for the order id, chosen by isgroup.
	 */
	private String webmethod;
	private String orderid;
	private boolean isgroup = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mContext = this;
		isgroup = getIntent().getBooleanExtra("isgroup", false);
		// A missing extra gives null, which string concatenation writes as "null" in the URL.
		orderid = getIntent().getStringExtra("orderid");
		if(isgroup){
			webmethod = "grouponOrderId";
		}else{
			webmethod = "shopOrderId";
		}
		// Example: isgroup true and orderid "42" end the URL with
		// "grouponOrder/success?grouponOrderId=42"; the path stays grouponOrder even for shop
		// orders.
		RenleRaUrl = "http://api198.community.example/"+"grouponOrder/success?"+webmethod+"="+orderid;
	
		Log.i("propertywebview", RenleRaUrl);
		findView();
		fillDate();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvmoreleft);
		tvTittle.setText(getIntent().getStringExtra("title"));
		btnRight = (Button) findViewById(R.id.btnmoreright);
		// Stays hidden and has no click listener here.
		btnRight.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.wvRenleRa);
		progressbar = findViewById(R.id.progressbar);

		// A 3-pixel-high horizontal bar added below the header in llProgress.
		myprogressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		myprogressBar.setBackgroundColor(Color.rgb(255, 255, 255));
		myprogressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				3));
		llProgress = (LinearLayout) findViewById(R.id.llProgress);
		llProgress.addView(myprogressBar);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {

		webView.getSettings().setJavaScriptEnabled(true); // 设置是否支持JavaScript
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true); // 这句加上就会显示页面的图片，不然也是不显示的
		webView.requestFocusFromTouch();
		// 支持放大缩小
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webView.loadUrl(RenleRaUrl);

		// 如果不设置WebViewClient，请求会跳转系统浏览器
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

	}

	public class MyWebViewClient extends WebViewClient {
		String strurl = "";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOverrid = true;
			// Clears the stack down to an existing MainActivity and closes this page.
			if (url.startsWith("back:")) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (url.startsWith("grouponOrder:")||url.startsWith("grouponorder:")) {
				Intent intent = new Intent(WebGroupShopOrderActivity.this, OrderGrouponActivity.class);

				WebGroupShopOrderActivity.this.startActivity(intent);
			} else if (url.startsWith("shopOrder:")||url.startsWith("shoporder:")) {
				Intent intent = new Intent(WebGroupShopOrderActivity.this, OrderShopActivity.class);
				// Opens the shop order list with an empty "states" extra, also leaving this page
				// open.
				intent.putExtra("states", "");
				WebGroupShopOrderActivity.this.startActivity(intent);
			} else {

				// Skips the load when this URL is already the one loading.
				if (!strurl.equals(url)) {
					view.loadUrl(url);
					isOverrid = false;
				}

			}
			return isOverrid;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Remembered so a repeated request for the loading URL is not loaded again; cleared on
			// finish or error.
			strurl = url;
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			strurl = "";
			progressbar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			strurl = "";
			progressbar.setVisibility(View.GONE);
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back link is handled; the hidden right button has no listener.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always finishes, without stepping through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
