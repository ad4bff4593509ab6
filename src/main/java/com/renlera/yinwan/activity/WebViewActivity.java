/*
 * Shows a web page in a WebView, taking the address from the "url" extra, and turns links the page
 * follows into app screens, a share sheet or a payment. onCreate reads the extras and, on a
 * share-success launch, starts one of two background tasks that report the share to the server. It
 * then calls findView to wire the views before fillDate configures and loads the page.
 * MyWebViewClient matches each link by prefix, and a "serveorder:" link starts a payment whose
 * outcome reaches MyHandler. Back handling steps through the page history before the screen
 * finishes.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.renlera.yinwan.R;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.alipay.BaseHelper;
import com.renlera.yinwan.thirdpart.alipay.PayResult;
import com.renlera.yinwan.thirdpart.alipay.ResultChecker;
import com.renlera.yinwan.thirdpart.alipay.ToPayment;
import com.renlera.yinwan.thirdpart.onekeyshare.OnekeyShare;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类 主要用来实现加载网页的功能
 *
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private WebView webView;
	private Button btnRedPackage;
	ProgressBar pbCash;
	private Button btnRight, btnRightClose;
	private Context mContext;
	private TextView tvTittle;
	/**
	 * Page to load. It is replaced only by a non-blank extra, so it is never null when onCreate
	 * calls contains and split on it.
	 */
	private String RenleRaUrl = "";
	private String title = "";
	/**
	 * Created with the activity, so it is bound to the main thread's looper. ToPayment receives it
	 * so payment results can come back here.
	 */
	private MyHandler handler = new MyHandler();
	/**
	 * Read from the "type" extra only on a share-success launch. SaveShareSuccessTask posts it as
	 * shareRecord.type.
	 */
	private String type = "";

	/**
	 * Message codes MyHandler switches on. For a pay result, msg.obj carries the raw result
	 * string.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_location_layout);
		mContext = this;
		if(!StringUtil.isBlank(getIntent().getStringExtra("url"))){
			RenleRaUrl = getIntent().getStringExtra("url");
		}
		Log.i("WebViewActivity", RenleRaUrl);
		// Keeps only the text before the first '#', so "a#b#c" becomes "a".
		if (RenleRaUrl.contains("#")) {
			RenleRaUrl = RenleRaUrl.split("#")[0];
		}
		title = getIntent().getStringExtra("title");
		// On a share-success launch, the type "actionShare" is reported to share/share and any
		// other type to share-record/save.
		if (title != null && title.equals("分享成功")) {
			type = getIntent().getStringExtra("type");
			if (type.equals("actionShare")) {
				new ShareShareSuccessTask().execute();
			} else {
				new SaveShareSuccessTask().execute();
			}
		}
		// findView must run before fillDate, because fillDate uses webView and pbCash, which
		// findView looks up.
		findView();
		fillDate();
	}

	private void findView() {
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvmoreleft);
		tvTittle.setText(title);
		btnRedPackage = (Button) findViewById(R.id.btnRedPackage);
		// Compares against the launch title just set. Later page titles from onReceivedTitle do
		// not hide or show the button.
		if (tvTittle.getText().toString().equals("我的红包")) {
			btnRedPackage.setVisibility(View.VISIBLE);
		}
		btnRedPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the coupon usage explanation in a separate UrlWebView screen instead of
				// navigating this page.
				Intent intent = new Intent(mContext, UrlWebView.class);
				intent.putExtra("url", "http://api.app.example/coupon/explain");
				intent.putExtra("title", "使用说明");
				startActivity(intent);
			}
		});
		btnRight = (Button) findViewById(R.id.btnmoreright);
		btnRight.setVisibility(View.GONE);
		btnRightClose = (Button) findViewById(R.id.btnRightClose);
		btnRightClose.setVisibility(View.VISIBLE);
		btnRightClose.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wvtRenleRa);// 打开页面
		pbCash = (ProgressBar) findViewById(R.id.pbCash);// 进程加载
		pbCash.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.requestFocusFromTouch();// 支持获取手势焦点
		webView.getSettings().setBuiltInZoomControls(true); // 这个是重点，有了这个才能支持缩放
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// The clients are attached right after the load is issued. From then on MyWebViewClient
		// handles link clicks and the progress bar, and WebChromeClient supplies progress values
		// and the page title.
		webView.loadUrl(RenleRaUrl);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		pbCash.setVisibility(View.VISIBLE);
	}

	/**
	 * Back goes one step back in the page history and finishes only when there is no history left.
	 * The key is reported as handled in both cases, and other keys fall through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resolve = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			resolve = true;
		} else {
			resolve = super.onKeyDown(keyCode, event);
		}
		return resolve;
	}

	/**
	 * The header back area behaves like the Back key. The close button finishes at once, whatever
	 * the history holds.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.btnRightClose:
			finish();
			break;
		default:
			break;
		}
	}

	// 分享
	private void showShare() {
		// Initialises the share library on every call before building the sheet. The shared
		// content is fixed and does not depend on the current page.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("星河社区生活网分享");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://m.app.example/download.jsp");
		// text是分享文本
		oks.setText("中国最大的业主生活综合服务平台");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://cdn.app.example/icon.png");
		// url是分享链接
		oks.setUrl("http://m.app.example/download.jsp");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://m.app.example/download.jsp");
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Off the main thread, posts the stored token with a fixed share type and coupon scope to
	 * share/share. A SystemException is printed and leaves the result null.
	 */
	class ShareShareSuccessTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				pairs.add(new PostParameter("shareRecord.type", "url"));
				pairs.add(new PostParameter("coupon.scope", "不限"));
				result = new BusinessHelper().call("share/share", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result means the request failed in doInBackground.
			if (result != null) {
				if (result != null) {
					try {
						result.getInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("MainActivity", "JSONException");
					}
				}
			} else {
				Log.i("MainActivity", "result==null");
			}
		}

	}

	/**
	 * Same flow as ShareShareSuccessTask, but it posts the launch "type" extra to
	 * share-record/save.
	 */
	class SaveShareSuccessTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				pairs.add(new PostParameter("shareRecord.type", type));
				result = new BusinessHelper().call("share-record/save", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result != null) {
					try {
						result.getInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("MainActivity", "JSONException");
					}
				}
			} else {
				Log.i("MainActivity", "result==null");
			}
		}

	}

	/**
	 * WebChromeClient
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress arrives as 0 to 100 and goes straight into the bar. The bar itself is
			// hidden by MyWebViewClient when the page finishes or fails.
			pbCash.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String titles) {
			// Each page's own title replaces the launch title, so the header follows navigation.
			super.onReceivedTitle(view, titles);
			// 根据html标签的<title></title>来设置标题
			tvTittle.setText(titles);
		}
	}

	/**
	 * WebViewClient
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every non-blank URL returns true, so the WebView never navigates on its own. The
			// checks below run in order, the first match wins, and unmatched URLs are loaded
			// explicitly into webView. A blank URL is passed to loadUrl and false is returned.
			boolean resolve = false;
			if (!StringUtil.isBlank(url)) {
				// 服务详情支付
				Log.d("shouldOverrideUrlLoading", "url:" + url);
				if (url.startsWith("serveorder:")) {
					// Splits the text after the prefix on commas, using index 1 as the order
					// number and index 2 as the amount. For example, "serveorder:x,N1,9.90" gives
					// number N1 and amount 9.90, and index 0 is not used.
					String[] info = url.replace("serveorder:", "").split(",");
					String serviceNo = info[1];
					String serviceTotal = info[2];
					String serviceContent = "星河社区生活网增值服务付费";
					new ToPayment(mContext,
							WebViewActivity.this, handler, serviceTotal,
							serviceNo, serviceContent);
				} else if (url.startsWith("mod:serveOrder")) {
					startActivity(new Intent(mContext, ServeOrderListActivity.class));
				} else if (url.startsWith("mod:serviceOrder")) {
					startActivity(new Intent(mContext, HomeServiceActivity.class));
				}
				// 未绑定一卡通跳银行卡列表并跳出提示未绑定一卡通的提示框
				else if (url.startsWith("card:")) {
					Intent intent = new Intent(mContext, CardMoneyActivity.class);
					intent.putExtra("noCardInfo", true);
					startActivity(intent);
				}
				// 含有chargeOrderId充值订单ID，不做处理
				else if (url.startsWith("chargeOrderId:")) {
				} else if (url.startsWith("topic:")) {
					// Both branches finish this screen. A logged-in user goes to topic posting
					// with NeedToTopic set, and anyone else goes to login.
					if (SharedPrefUtil.checkLogin(mContext)) {
						Intent intent = new Intent();
						intent.setClass(WebViewActivity.this,
								ReleaseTopicActivity.class);
						intent.putExtra("NeedToTopic", true);
						startActivity(intent);
						finish();
					} else {
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}
				} else if (url.startsWith("mod:topic")) {
					Intent nintent = new Intent(mContext,
							NeighbourMainActivity.class);
					startActivity(nintent);
				}
				// 跳转红包页面
				else if (url.startsWith("mod:share")) {
					Intent intent = new Intent(mContext,
							RedPackageActivity.class);
					mContext.startActivity(intent);
				} else if (url.startsWith("shopId:")
						|| url.startsWith("shopid:")) {
					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this,
							FaseMovingActivity.class);
					intent.putExtra("shopId", url.replace("shopId:", "")
							.replace("shopid:", ""));
					intent.putExtra("shopName", "");
					startActivity(intent);
				} else if (url.contains("invite")) {
					showShare();
				} else if (url.contains("Order/pay?")) {
					Intent payIntent = new Intent(mContext,
							PayWebViewActivity.class);
					Log.d("payurl", "url:" + url);
					payIntent.putExtra("url", url);
					payIntent.putExtra("title", "支付订单");
					payIntent.putExtra("payItem", SwitchPayItem.PayItem.CardOrder);
					startActivity(payIntent);
				} else {
					webView.loadUrl(url);
				}
				resolve = true;
			} else {
				view.loadUrl(url);
			}
			return resolve;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows the bar whenever a page starts loading. Both onPageFinished and
			// onReceivedError hide it again.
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

	/**
	 * Runs on the main thread and turns a payment result message into a dialog or a toast.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				String ret = (String) msg.obj;
				String Iresult = ret;
					// Takes the text between "resultStatus={" and "};memo=", so
					// "resultStatus={9000};memo=ok" yields "9000".
					String tradeStatus = "resultStatus={";
					int imemoStart = Iresult.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = Iresult.indexOf("};memo=");
					Iresult = Iresult.substring(imemoStart, imemoEnd);
				ResultChecker resultChecker = new ResultChecker(ret);
				// A check result of 1 overrides any status: the tampering dialog is shown and the
				// screen stays open. Every other outcome shows a toast and finishes.
				int retVal = resultChecker.checkSign();
				// 验签失败表示订单信息被篡改
				if (retVal == 1) {
					BaseHelper.showDialog(WebViewActivity.this, "提示",
							"您的订单信息已被非法篡改.", android.R.drawable.ic_dialog_alert);
				} else if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WebViewActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(WebViewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(WebViewActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Only displays msg.obj as text.
				Toast.makeText(WebViewActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	}
}
