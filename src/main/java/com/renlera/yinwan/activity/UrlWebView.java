/*
 * Shows a web page in a WebView, taking the address, the title and the back-key mode from the
 * launching Intent's extras. findView wires the views, drives the progress bar and title from
 * WebChromeClient callbacks, and then loads the url. Links the page follows stay inside this
 * WebView, except tel: links, which go to the dialer. A title passed in the extras wins over the
 * page's own title, because the page title is applied only while the title view is still empty.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

/**
 * 打开网页：extras url(地址)、title(标题)；onKey 为 true 时返回键先在网页内后退
 */
public class UrlWebView extends UIBaseActivity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvTitle;
	private ProgressBar pbCash;
	private WebView webView;
	/**
	 * Read from the onKey extra, default false. When true, Back first steps through the page
	 * history and closes the activity only once there is nothing left to go back to.
	 */
	private boolean onKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		String title = getIntent().getStringExtra("title");
		// A blank extra leaves the text empty, which lets onReceivedTitle fill in the page's own
		// title later.
		tvTitle.setText(StringUtil.isBlank(title) ? "" : title);
		onKey = getIntent().getBooleanExtra("onKey", false);

		pbCash = (ProgressBar) findViewById(R.id.pbCash);
		webView = (WebView) findViewById(android.R.id.primary);
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are switched on so that pages relying on scripts and local
		// storage can run.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new UrlWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pbCash.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again when a new load reports a
				// lower value.
				pbCash.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (StringUtil.isBlank(tvTitle.getText().toString())
						&& !StringUtil.isBlank(title)) {
					tvTitle.setText(title);
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		// With no url extra nothing is loaded and the view stays blank.
		if (!StringUtil.isBlank(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKey && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means this method handled the url itself. tel: links open the dialer
			// with the number filled in, and every other url is loaded into this same view rather
			// than handed to another app.
			if (url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources together with the activity.
		webView.destroy();
	}
}
