/*
 * Shows a payment web page in a WebView and turns the page's custom URL schemes into app
 * navigation. onCreate reads the "url", "isCloude" and "isfinish" extras and picks webmethod. It
 * then calls findView to build the header and progress views, and fillDate to configure and load
 * the WebView. MyWebViewClient watches each navigation: a success page swaps the back link for a
 * finish button and sets isfinish, a pay or recharge scheme parses the order fields and opens
 * PayWebViewActivity, and any other URL loads in place. isfinish is shared with onClick and
 * onKeyDown, which decide whether leaving returns to PropertyCostActivity. MyHandler turns a
 * payment result string into a dialog, a toast, a new success page or a step back.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.renlera.yinwan.thirdpart.alipay.BaseHelper;
import com.renlera.yinwan.thirdpart.alipay.PayResult;
import com.renlera.yinwan.thirdpart.alipay.ResultChecker;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class WebCompanyMoneyActivity extends UIBaseActivity implements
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
	/**
	 * Default description; shouldOverrideUrlLoading overwrites it for each pay or recharge scheme.
	 */
	String serviceContent = "晨光家园物业缴费";
	/**
	 * Path segment used in the success URL that MyHandler builds; both values match one of the
	 * success patterns tested in shouldOverrideUrlLoading.
	 */
	private String webmethod;
	/**
	 * Filled from the comma-separated fields of a pay or recharge scheme URL, together with
	 * serviceTotal.
	 */
	private String serviceNo = "";
	private String serviceTotal = "";
	/**
	 * Only used to choose webmethod in onCreate.
	 */
	private boolean isCloude = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mContext = this;
		handler = new MyHandler();
		// A blank or absent extra leaves RenleRaUrl as the empty string, which is what gets loaded
		// and logged.
		if (!StringUtil.isBlank(getIntent().getStringExtra("url"))) {
			RenleRaUrl = getIntent().getStringExtra("url");
		}
		isCloude = getIntent().getBooleanExtra("isCloude", false);
		// True when MyHandler opens this activity on a success page, so the back key and finish
		// button return to PropertyCostActivity before any success URL is seen.
		isfinish = getIntent().getBooleanExtra("isfinish", false);
		if(isCloude){
			webmethod = "payment";
		}else{
			webmethod = "paymentOrder";
		}
		// 只记录不含查询参数的地址，避免把 accessToken 写入日志
		Log.i("propertywebview", RenleRaUrl.split("\\?")[0]);
		// findView must run first because fillDate uses webView and the client callbacks use
		// progressbar.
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
		// Hidden until a success URL is intercepted; it then replaces the back link.
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(this);
		btnRight.setText("完成");
		webView = (WebView) findViewById(R.id.wvRenleRa);
		progressbar = findViewById(R.id.progressbar);

		// A thin horizontal bar, 3 pixels high because LayoutParams sizes are in pixels, added
		// below the header in llProgress.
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

	/**
	 * strurl holds the URL of the page currently loading, set in onPageStarted and cleared on
	 * finish or error, so a request for that same URL is not loaded a second time.
	 */
	public class MyWebViewClient extends WebViewClient {
		String strurl = "";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView to drop the navigation; the branches that call
			// loadUrl themselves return false.
			boolean isOverrid = true;
			// Either success path hides the back link, shows the finish button and marks the
			// payment done before loading the page.
			if (url.contains("paymentOrder/success")||url.contains("payment/success")) {
				llmoreback.setVisibility(View.GONE);
				btnRight.setVisibility(View.VISIBLE);
				isfinish = true;
				if (!strurl.equals(url)) {
					view.loadUrl(url);
					isOverrid = false;
				}
			} else if (url.startsWith("paymentorder:")||url.startsWith("paymentrecord:")||url.startsWith("payment:")) {
				String[] payList = url.replace("paymentrecord:", "").replace("paymentorder:", "")
						.split(",");
				serviceNo = payList[1];
				serviceTotal = payList[2];
				serviceContent = "晨光家园物业缴费";
				// The Intent is started with no extras, and this activity then finishes.
				Intent intent = new Intent(mContext, PayWebViewActivity.class);
				startActivity(intent);
				finish();
			} else if (url.startsWith("recharge:")){
				String[] payList = url.replace("recharge:", "")
						.split(",");
				serviceNo = payList[1];
				serviceTotal = payList[2];
				serviceContent = "订单充值";
				Intent intent = new Intent(mContext, PayWebViewActivity.class);
				startActivity(intent);
				finish();
			}else {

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

	/**
	 * Only passes progress on to the platform class.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;

		case R.id.btnmoreright:
			
			
			// With CLEAR_TOP and SINGLE_TOP, an existing PropertyCostActivity in the task has the
			// activities above it cleared and is reused instead of recreated.
			if (isfinish) {
				Intent intent = new Intent(mContext, PropertyCostActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
			}
			finish();
			break;
		}
	}

	/**
	 * Set from the intent extra or by a success URL; onClick and onKeyDown read it.
	 */
	private boolean isfinish = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key never steps back through WebView history; it always consumes the event and
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isfinish) {
				Intent intent = new Intent(mContext, PropertyCostActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
			}
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Message codes that MyHandler switches on.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Lint is silenced because a non-static inner Handler keeps a reference to the activity.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {

				// msg.obj must be the payment result string; PayResult supplies the status that
				// chooses the branch below.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下列出进行验签，检查数据有效性。
				String resultStatus = payResult.getResultStatus();

				// Example: for "resultStatus={9000};memo=..." the start is 0 plus the 14
				// characters of "resultStatus={" and the end is 18, giving "9000"; with no
				// "};memo=" the end is -1 and substring throws.
				String resultmsg = (String) msg.obj;
				String iStartTag = "resultStatus={";
				int istart = resultmsg.indexOf("resultStatus=");
				istart = istart + iStartTag.length();
				String iEndTag = "};memo=";
				int iend = resultmsg.indexOf(iEndTag);
				String resultCode = resultmsg.substring(istart, iend);
				ResultChecker
						rChecker = new ResultChecker(resultmsg);
				// A result of 1 shows the tamper warning; any other value falls through to the
				// status check.
				int iRetVal = rChecker.checkSign();
				// 1: 验签失败
				if (iRetVal == 1) {
					String tips1 = "您的订单信息已被非法篡改.";
					BaseHelper.showDialog(WebCompanyMoneyActivity.this,
							"提示", tips1,
							android.R.drawable.ic_dialog_alert);
				} else {
					// Both "9000" and "8000" open a new instance of this activity on the webmethod
					// success page, passing the saved token, payment=3 and isfinish true.
					if (TextUtils.equals(resultStatus, "9000")) {

						ToastUtil.showShort(mContext, "支付成功");

						// 转向支付成功
						Intent intentOpen = new Intent(mContext,WebCompanyMoneyActivity.class);
						intentOpen.putExtra("url", "http://api198.community.example/"+webmethod+"/success?"
								+ "accessToken="+ SharedPrefUtil.getToken(mContext)+"&payment=3");
						intentOpen.putExtra("title", "缴费成功");
						intentOpen.putExtra("isfinish",true);
						startActivity(intentOpen);
					
					} else if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.showShort(mContext, "支付结果确认中");
						// 转向支付成功
						Intent intentOpen = new Intent(mContext,WebCompanyMoneyActivity.class);
						intentOpen.putExtra("url", "http://api198.community.example/"+webmethod+"/success?"
								+ "accessToken="+ SharedPrefUtil.getToken(mContext)+"&payment=3");
						intentOpen.putExtra("title", "缴费成功");
						intentOpen.putExtra("isfinish",true);
						startActivity(intentOpen);

					} else {
						// Any other status steps the WebView back one page, or closes the screen
						// when there is no history.
						ToastUtil.showShort(mContext, "支付失败");
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever msg.obj holds, appended to the label.
				ToastUtil.showShort(mContext, "检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};
	private MyHandler handler;
}
