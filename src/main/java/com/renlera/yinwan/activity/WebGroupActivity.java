/*
 * Shows a group-buy item whose details page, built from the GrouponBean's id, loads in a WebView
 * under native price labels and a buy button. onCreate needs the "group" extra and then calls
 * findView, init and fillData in that order. The buy button checks login and stock before opening
 * GrouponOrderActivity with the same bean. Links load inside the WebView, and pbCash follows the
 * page's progress and load state.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;

public class WebGroupActivity extends Activity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvTittle;
	private Button btnRight;
	private WebView webView;
	ProgressBar pbCash;
	private Context mContext;
	private String RenleRaUrl = "";

	private String title = "";
	private TextView tvOldPrice, tvPrice;
	private Button tvtoBuy;
	/**
	 * Comes from the serializable "group" extra; without it groupBean is null and building the URL
	 * in onCreate throws.
	 */
	private GrouponBean groupBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_group_layout);
		mContext = this;
		title = getIntent().getStringExtra("title");
		groupBean = (GrouponBean) getIntent().getExtras().getSerializable(
				"group");
		// The page is chosen only by the bean's id as a query parameter.
		RenleRaUrl = "http://api198.community.example/"+"groupon/view.jsp?id=" + groupBean.getId();
		// findView must run before init and fillData because both use the views it looks up.
		findView();
		init();
		fillData();
	}

	private void fillData() {
		tvOldPrice.setText("市场价: \u00a5" + groupBean.getOrigPrice());
		// ORs the strike-through bit into the existing paint flags so the other flags are kept.
		tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The current price is shown with only the yen sign, while the market price has a label
		// and is struck through.
		tvPrice.setText("\u00a5" + groupBean.getPrice());
	}

	private void findView() {
		tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvtoBuy = (Button) findViewById(R.id.tvtoBuy);
		tvtoBuy.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvmoreleft);
		tvTittle.setText(title);
		btnRight = (Button) findViewById(R.id.btnRight2);
		btnRight.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.wvgroup);
		pbCash = (ProgressBar) findViewById(R.id.pbgroupCash);
		// Visible from the start; the client hides it when a page finishes or fails.
		pbCash.setVisibility(View.VISIBLE);
	}

	private void init() {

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
		pbCash.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always closes the screen, without stepping through WebView history.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.tvtoBuy:
			// Not logged in: open login and stop, so no order is started.
			if (!SharedPrefUtil.checkLogin(mContext)) {
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
			}
			// A stock count of zero or less shows a sold-out toast and stops.
			if (Integer.valueOf(groupBean.getNumber()).intValue() <= 0) {
				Toast.makeText(mContext, "商品已售完", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(mContext, GrouponOrderActivity.class);

			Bundle bundle = new Bundle();
			// GrouponOrderActivity receives the bean under a different key, "groupview".
			bundle.putSerializable("groupview", groupBean);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		}
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A non-blank URL is loaded in this WebView; a blank one returns true and is ignored.
			if (!StringUtil.isBlank(url)) {

				view.loadUrl(url);
				return false;
			} else {
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			pbCash.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pbCash.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			pbCash.setVisibility(View.GONE);
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Passes the 0 to 100 load progress to the bar.
			pbCash.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

}
