/*
 * Hosts a WebView that loads the "url" extra under the "title" extra and acts on special links the
 * page navigates to. Depending on the link, it opens membership, payment or card screens, or
 * shares to WeChat Moments or QZone. The isGas, isMobile, isRecharge and isShared intent flags
 * decide where Back, a paid order and a finished share lead. MyHandler, created on the main
 * thread, handles three kinds of message: payment results, check results, and the share success
 * that PlatActionListener posts from share-SDK callbacks. Link parsing fills orderId and the
 * service fields, which the payment branch later uses to build success URLs.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renlera.yinwan.R;
import com.renlera.yinwan.thirdpart.alipay.BaseHelper;
import com.renlera.yinwan.thirdpart.alipay.PayResult;
import com.renlera.yinwan.thirdpart.alipay.ResultChecker;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;

import java.util.HashMap;

public class PayShareWebView extends Activity implements View.OnClickListener {
	private WebView webView;
	private Context mContext;
	private LinearLayout llmoreback, llProgress;
	private TextView tvTittle;// 标题
	private Button btnRight;
	private View progressbar;

	ProgressBar myprogressBar;// 仿qq浏览器下载进度条
	private MyHandler myHandler;
	private PlatActionListener listener;

	/**
	 * Stays empty unless the intent carries a non-blank "url".
	 */
	private String RenleRaUrl = "";
	private Button btnmoreright;
	/**
	 * Default order title; a recharge link overwrites it with 订单充值.
	 */
	String serviceContent = "示例社区生活网物业缴费";// 商品名称
	/**
	 * Share message codes, chosen to differ from the payment codes 1 and 2 in the same handler
	 * switch.
	 */
	private static final int SHARE_SUCESS = 3;
	private static final int SHARE_FAILED = 4;
	private String serviceNo = "";// 缴费编号
	private String serviceTotal = "";// 缴费金额
	/**
	 * Points value taken from the fifth comma field of a share link.
	 */
	private String shareprice = "";// 获得的积分数
	private boolean isCompany = false;// 是否物业缴费
	private boolean isGas = false;// 是否加油卡
	private boolean isMobile = false;// 是否话费充值
	private boolean isRecharge = false;// 是否充值成功
	/**
	 * When true, leaving this screen brings MainActivity to the top instead of just closing.
	 */
	private boolean isShared = false;// 是否分享完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Created on the UI thread, so messages sent from share callbacks are handled on that
		// thread.
		myHandler = new MyHandler();
		mContext = this;

		isGas = getIntent().getBooleanExtra("isGas", false);
		isMobile = getIntent().getBooleanExtra("isMobile", false);
		isRecharge = getIntent().getBooleanExtra("isRecharge", false);
		isShared = getIntent().getBooleanExtra("isShared", false);

		listener = new PlatActionListener();

		if (!StringUtil.isBlank(getIntent().getStringExtra("url")))
			RenleRaUrl = getIntent().getStringExtra("url");

		// findView must run first, because fillDate uses the webView it finds.
		findView();
		fillDate();
	}

	private void findView() {
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvmoreleft);
		tvTittle.setText(getIntent().getStringExtra("title"));
		btnRight = (Button) findViewById(R.id.btnmoreright);
		btnRight.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.wvRenleRa);
		progressbar = findViewById(R.id.progressbar);

		// 加入进度条
		myprogressBar = new ProgressBar(PayShareWebView.this, null,
				android.R.attr.progressBarStyleHorizontal);
		// Adds a horizontal bar 3 pixels tall, since layout params are in pixels, above the page
		// in llProgress.
		myprogressBar.setBackgroundColor(Color.rgb(255, 255, 255));
		myprogressBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 3));
		llProgress = (LinearLayout) findViewById(R.id.llProgress);
		llProgress.addView(myprogressBar);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		// JavaScript, pop-up windows, file access and zoom are enabled before the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.requestFocusFromTouch();

		// 设置webview缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webView.loadUrl(RenleRaUrl);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always finishes this screen and consumes the key. With isShared, CLEAR_TOP plus
			// SINGLE_TOP first removes any screens above the existing MainActivity and reuses it.
			if (isShared) {
				Intent i = new Intent(mContext, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only defers to the platform class. Because this nested class reuses the platform's name, the
	 * parent is written fully qualified.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int Progress) {
			super.onProgressChanged(view, Progress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			if (isShared) {
				Intent i = new Intent(mContext, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			finish();
			break;
		default:
			break;
		}
	}

	public class MyWebViewClient extends WebViewClient {
		/**
		 * The URL currently loading. It is set in onPageStarted and cleared on finish or error, so
		 * a link equal to it is not loaded again.
		 */
		String strurl = "";

		// 点击后继续在webview中处理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checked first and matched anywhere in the URL. A link such as
			// "recharge:a,recharge=card" therefore opens HuiYuanActivity, not the recharge branch.
			if (url.contains("recharge=card")) {
					Intent intent = new Intent(PayShareWebView.this,HuiYuanActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
			} else if (url.startsWith("gasoline") || url.startsWith("mobile")
					|| url.startsWith("charge")) {
				// Removes the prefixes and then splits on commas; field 1 names the platform and
				// field 4 holds the points, so at least five fields are needed. Example:
				// "mobile:x,weixin,a,b,120" becomes ":x,weixin,a,b,120", which gives weixin and a
				// shareprice of 120. Note that replace also strips "mobile" or "gasoline" from
				// inside the fields.
				String[] temp = url.replace("charge:", "").replace("mobile", "")
						.replace("gasoline", "").split(",");
				if (temp[1].equals("weixin")) {// 分享至微信朋友圈
					shareprice = temp[4];
					showShare(false);
				} else if (temp[1].equals("qq")) {// 分享至QQ空间
					shareprice = temp[4];
					showShare(true);
				}
			} else if (url.startsWith("payment:")
					|| url.startsWith("paymentorder:")
					|| url.startsWith("paymentrecord:")) {
				// All three payment prefixes open PayWebViewActivity without extras and close this
				// page.
				Intent intent = new Intent(mContext, PayWebViewActivity.class);
				PayShareWebView.this.startActivity(intent);
				finish();
			} else if (url.startsWith("recharge:")) {
				// After removing the prefix, field 1 is the service number, field 2 the total and
				// field 4 the order id. For example "recharge:a,N1,9.9,b,77" gives orderId 77,
				// serviceNo N1 and total 9.9.
				String[] info = url.replace("recharge:", "").split(",");
				orderId = info[4];
				serviceNo = info[1];
				serviceTotal = info[2];
				serviceContent = "订单充值";
				Intent intent = new Intent(mContext, PayWebViewActivity.class);
				PayShareWebView.this.startActivity(intent);
				finish();
			} else if (url.startsWith("card:")) {
				// Opens the card screen with noCardInfo set and keeps this page open underneath.
				Intent intent = new Intent(mContext, CardMoneyActivity.class);
				intent.putExtra("noCardInfo", true);
				PayShareWebView.this.startActivity(intent);
			} else {
				// Any other URL loads in this WebView unless it equals the page already loading.
				// In that case control falls through to return true and the WebView skips it.
				if (!strurl.equals(url)) {
					view.loadUrl(url);
					return false;
				}
			}

			// Returning true tells the WebView the link was handled here, so it does not navigate
			// on its own.
			return true;
		}

		// 开始加载时
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			strurl = url;
			// The spinner stays visible from page start until finish or error.
			progressbar.setVisibility(View.VISIBLE);
		}

		// 加载结束后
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

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Filled from a recharge link and appended to the success-page URLs after payment.
	 */
	private String orderId;// 订单ID

	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			// Its length, 14, is the offset just past the status marker. For example,
			// "resultStatus={9000};memo=" gives start 0+14 and end 18, so the result is "9000".
			// Both markers must be present, or substring throws.
			@SuppressWarnings("unused")
			String tradeStatus = "resultStatus={";
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// 商户服务器回调结果
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();

				String ret = (String) msg.obj;
				int imemoStart = ret.indexOf("resultStatus=");
				imemoStart += tradeStatus.length();
				int imemoEnd = ret.indexOf("};memo=");

				tradeStatus = ret.substring(imemoStart, imemoEnd);
				ResultChecker resultChecker = new ResultChecker(ret);
				// A return of 1 is handled as a failed signature: a warning dialog is shown and
				// the message handling stops with no navigation.
				int retVal = resultChecker.checkSign();
				// 验签失败
				if (retVal == 1) {
					BaseHelper.showDialog(
							PayShareWebView.this,
							"提示",
							"您的订单信息已被非法篡改.",
							android.R.drawable.ic_dialog_alert);
					break;
				}
				// The decision uses the status from PayResult; 9000 takes the success path and
				// shows 支付成功.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayShareWebView.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					if (isCompany) {
						Intent companyintent = new Intent();
						companyintent.setClass(PayShareWebView.this,
								PropertyCostActivity.class);
						companyintent
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						companyintent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PayShareWebView.this.startActivity(companyintent);

					} else {
							Intent successIntent;
							// Checked in the order isRecharge, isMobile, isGas. Each reopens this
							// activity on a success page that names the order id under a different
							// parameter, with isShared set so that Back there returns to
							// MainActivity.
							if (isRecharge) {
								successIntent = new Intent(mContext, PayShareWebView.class);
								successIntent.putExtra(
										"url",
										"http://api.app.example/mobileOrder/success?accessToken="
												+ SharedPrefUtil.getToken(mContext)
												+ "&chargeOrderId=" + orderId);
							} else if (isMobile) {
								successIntent = new Intent(mContext, PayShareWebView.class);
								successIntent.putExtra(
										"url",
										"http://api.app.example/mobileOrder/success?accessToken="
												+ SharedPrefUtil.getToken(mContext)
												+ "&mobileOrderId=" + orderId);
							} else if (isGas) {
								successIntent = new Intent(mContext, PayShareWebView.class);
								successIntent.putExtra(
										"url",
										"http://api.app.example/mobileOrder/success?accessToken="
												+ SharedPrefUtil.getToken(mContext)
												+ "&gasolineOrderId=" + orderId);
							} else {
								PayShareWebView.this.finish();
								// Leaves the switch before the shared extras below, since no
								// success intent was built.
								break;
							}
							successIntent.putExtra("isShared", true);
							successIntent.putExtra("title", "充值成功");
							startActivity(successIntent);
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// The 8000 branch shows 支付结果确认中 and returns to the fee screen or closes, as in
					// the success case but without a success page.
					Toast.makeText(PayShareWebView.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					if (isCompany) {
						Intent companyintent = new Intent();
						companyintent.setClass(PayShareWebView.this,
								PropertyCostActivity.class);
						companyintent
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						companyintent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PayShareWebView.this.startActivity(companyintent);

					} else {
						PayShareWebView.this.finish();
					}

				} else {
					Toast.makeText(PayShareWebView.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					// On failure, the page steps back in its own history if it can; otherwise the
					// screen closes.
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						PayShareWebView.this.finish();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG:
				Toast.makeText(PayShareWebView.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			// On share success, the app opens the share-success page and then closes this one.
			case SHARE_SUCESS:
				ToastUtil.showShort(mContext, "分享成功");
				Intent shareSuccessIntent = new Intent(mContext, WebViewActivity.class);

				shareSuccessIntent.putExtra(
						"url",
						"http://api.app.example/share/success?"
								);
				shareSuccessIntent.putExtra("isShareSucess", true);
				// Passes only the first matching flag. The final else marks isGas even when none
				// of the three flags is set.
				if (isMobile) {
					shareSuccessIntent.putExtra("isMobile", true);
				} else if (isRecharge) {
					shareSuccessIntent.putExtra("isRecharge", true);
				} else {
					shareSuccessIntent.putExtra("isGas", true);
				}
				shareSuccessIntent.putExtra("title", "分享成功");
				startActivity(shareSuccessIntent);

				PayShareWebView.this.finish();
				break;
			default:
				break;
			}
		}
	}

	private void showShare(boolean isQzone) {

		// The SDK is initialised on every share, before any platform is fetched.
		ShareSDK.initSDK(this);
		if (isQzone) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle("示例社区生活网分享");
			sp.setTitleUrl("http://m.app.example/download.jsp"); // 标题的超链接
			sp.setText("示例社区生活网");
			sp.setSite("示例社区");
			sp.setSiteUrl("http://m.app.example/download.jsp");
			sp.setShareType(Platform.SHARE_IMAGE);

			// QZone receives an image share with a title link; the other branch sends a webpage
			// share with an image URL to WeChat Moments.
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(listener);
			qzone.share(sp);
		} else {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setText("示例社区生活网");
			sp.setTitle("示例社区生活网");
			sp.setImageUrl("http://cdn.app.example/icon.png");// 网络图片
			sp.setUrl("http://m.app.example/download.jsp");
			sp.setShareType(Platform.SHARE_WEBPAGE);

			Platform wchet = ShareSDK.getPlatform(WechatMoments.NAME);
			wchet.setPlatformActionListener(listener);
			// 执行图文分享
			wchet.share(sp);
		}

	}

	// 分享回调函数
	private class PlatActionListener implements PlatformActionListener {

		@Override
		public void onComplete(Platform plat, int i,
				HashMap<String, Object> res) {
			// Posts through myHandler so the navigation runs on the main thread, whichever thread
			// the SDK calls from.
			myHandler.sendEmptyMessage(SHARE_SUCESS);
		}

		@Override
		public void onError(Platform plat, int i, Throwable t) {
			// Errors only show the numeric action code; nothing is retried.
			ToastUtil.showShort(mContext, "error" + i);
		}

		@Override
		public void onCancel(Platform plat, int i) {
			ToastUtil.showShort(mContext, "取消分享");
		}
	}
}
