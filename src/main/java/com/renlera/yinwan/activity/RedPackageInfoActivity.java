/*
 * Shows a red-package detail page in a WebView, loading the share URL passed in the launching
 * Intent and offering a share button. onCreate reads the extras into fields, findView binds the
 * views and settles the title, then fillDate configures and loads the WebView. Links the page
 * tries to open are routed by prefix in MyWebViewClient to other activities, while both clients
 * drive the progress bar. The share extras are kept so onClick can forward them unchanged to the
 * share popup.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.renlera.yinwan.util.SelectPicPopupWindow;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;

public class RedPackageInfoActivity extends Activity implements
		View.OnClickListener {
	private static final String tag = "ServeOrderInfoActivity";

	private Context mContext = this;

	private LinearLayout llmoreback, llShare;
	private TextView tvTittle;
	private Button btnRight;

	String strContent = "";
	private WebView webView;
	ProgressBar pbCash;

	private String title, url = "";
	String id = "";
	//分享
	String titleShare = "";
	String contentShare = "";
	String urlShare = "";
	String imgUrlShare = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackage_info);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		titleShare = getIntent().getStringExtra("share_title");
		contentShare = getIntent().getStringExtra("share_content");
		urlShare = getIntent().getStringExtra("share_url");
		// The page shown is the share URL itself, so without a share_url extra url is null when
		// fillDate loads it.
		url = urlShare;
		imgUrlShare = getIntent().getStringExtra("share_img");
		findView();
		fillDate();
	}
	
	private void findView() {
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvmoreleft);
		// A missing or blank title extra falls back to the default heading, and the resolved title
		// is also passed on to pages opened from links.
		if (StringUtil.isBlank(title)) {
			title = "红包详情";
		}
		tvTittle.setText(title);
		btnRight = (Button) findViewById(R.id.btnmoreright);
		btnRight.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.wvtRenleRa);
		pbCash = (ProgressBar) findViewById(R.id.pbCash);
		// The bar starts visible and is hidden only by the WebViewClient callbacks once loading
		// finishes or fails.
		pbCash.setVisibility(View.VISIBLE);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llShare.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.requestFocusFromTouch();
		// 设置可以支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		// 扩大比例的缩放
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		Log.d(tag, "Html5 url:" + url);
		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());// 加载进度框;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly instead of stepping back through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// WebViewClient就是帮助WebView去处理一些页面控制和请求通知的。
	public class MyWebViewClient extends WebViewClient {

		// 自行处理的链接返回 true，交给 WebView 加载的返回 false
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every non-blank URL is handled here and returns true, so the WebView never navigates
			// away from the first page on its own; only a blank URL reaches view.loadUrl.
			if (!StringUtil.isBlank(url)) {
				if (url.startsWith("mod:serveOrder")) {
					startActivity(new Intent(mContext, ServeOrderListActivity.class));
				} else if (url.startsWith("mod:serviceOrder")) {
					startActivity(new Intent(mContext, HomeServiceActivity.class));
				} else if (url.startsWith("card:")) {
					Intent intent = new Intent(mContext, CardMoneyActivity.class);
					intent.putExtra("noCardInfo", true);
					startActivity(intent);
				} else if (url.startsWith("chargeOrderId:")) {
					// 不做处理
				} else if(url.startsWith("topic:")) {
					// Both branches finish this screen, so the user does not come back here after
					// posting a topic or logging in.
					if(SharedPrefUtil.checkLogin(mContext)) {
						Intent intent = new Intent();
						intent.setClass(mContext, ReleaseTopicActivity.class);
						intent.putExtra("NeedToTopic", true);
						startActivity(intent);
						finish();
					} else {
						startActivity(new Intent(mContext,LoginActivity.class));
						finish();
					}
				} else if (url.startsWith("shopId:") || url.startsWith("shopid:")) {
					Intent intent = new Intent();
					intent.setClass(mContext, FaseMovingActivity.class);
					// Both spellings of the prefix are stripped, so shopId:42 passes "42" as the
					// shop id.
					intent.putExtra("shopId", url.replace("shopId:","").replace("shopid:",""));
					intent.putExtra("shopName", "");
					startActivity(intent);
				} else {
					// Any unrecognised link opens in a new WebViewActivity with a post: prefix
					// removed, so post:page.html becomes page.html.
					Intent intentOpen = new Intent(mContext, WebViewActivity.class);
					intentOpen.putExtra("url", url.replace("post:", ""));
					intentOpen.putExtra("title", title);
					startActivity(intentOpen);
				}
				return true;
			} else {
				view.loadUrl(url);
				return false;
			}
		}

		// webview开始加载页面时调用
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pbCash.setVisibility(View.VISIBLE);
		}

		// 当页面加载完成的时候调用
		public void onPageFinished(WebView view, String url) {
			// Resetting to zero makes the next load start from an empty bar.
			pbCash.setVisibility(View.GONE);
			pbCash.setProgress(0);
		}

		// 如果有错误页面，则跳到这里
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A failed load hides the bar the same way as a finished one, so it never stays
			// visible over an error page.
			pbCash.setVisibility(View.GONE);
			pbCash.setProgress(0);
		}
	}
	// WebChromeClient就是帮助WebView去处理一些对话框，颜色选择器，文件上传等操作.
	public class WebChromeClient extends android.webkit.WebChromeClient {

		// 更新进度条
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100 as the page loads.
			pbCash.setProgress(newProgress); // 加载进度
			super.onProgressChanged(view, newProgress);

		}

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// The popup receives the same id and share values this screen was started with.
		case R.id.llShare:
			//分享
			Intent intent = new Intent();
			intent.setClass(mContext,SelectPicPopupWindow.class);
			intent.putExtra("id", id);
			intent.putExtra("share_title", titleShare);
			intent.putExtra("share_content", contentShare);
			intent.putExtra("share_url", urlShare);
			intent.putExtra("share_img", imgUrlShare);
			mContext.startActivity(intent);
			
			break;
		}

	}



}
