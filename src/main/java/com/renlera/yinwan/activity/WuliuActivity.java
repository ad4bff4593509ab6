/*
 * Shows the page passed as the "url" intent extra in a WebView, under the fixed title "订单跟踪", with
 * a progress bar tracking the load. onCreate reads the URL before findView and init, and init
 * configures the WebView and starts the load. The view client shows the bar when a page starts and
 * hides it when the page finishes or fails. The chrome client feeds progress percentages into the
 * bar. The back row finishes the activity.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class WuliuActivity extends UIBaseActivity implements OnClickListener {

	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	private Context mContext;
	private WebView webView;

	ProgressBar pbCash;

	/**
	 * Replaced in onCreate by the intent extra, which is null when the caller supplied no "url".
	 */
	private String weburl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuliu_layout);
		mContext = this;
		weburl = getIntent().getStringExtra("url");
		findView();
		init();
	}

	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("订单跟踪");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.wvstep);
		pbCash = (ProgressBar) findViewById(R.id.pbstep);
	}

	/**
	 * The suppression covers setDefaultZoom, which the platform marks deprecated.
	 */
	@SuppressWarnings("deprecation")
	public void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.requestFocusFromTouch();

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.loadUrl(weburl);
		// The clients are attached just after loadUrl is called, on the same thread.
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	public class MyWebViewClient extends WebViewClient {

		// Blank URLs are consumed without navigating
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Because of this, tapped links load inside this WebView rather than
			// in an external browser.
			if (StringUtil.isBlank(url)) {
				return true;
			} else {
				view.loadUrl(url);
				return false;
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
			// newProgress runs from 0 to 100, matching the bar's default maximum.
			pbCash.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		default:
			break;
		}
	}
}
