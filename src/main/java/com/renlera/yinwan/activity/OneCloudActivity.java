/*
 * Hosts a WebView that loads the page named by the Intent and turns custom links clicked in that
 * page into native actions: a payment, opening another screen, or a share sheet. onCreate reads
 * the "url" and "title" extras, cuts off any '#' fragment, and when the title is the share-success
 * marker it posts a share record in the background before findView and fillDate build the views
 * and load the page. MyWebViewClient routes every clicked link, and MyHandler, which is handed to
 * ToPayment, reads payment messages, checks their signature and status and then closes the screen.
 * The progress bar is shown when a page starts, filled by WebChromeClient and hidden on finish or
 * error.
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

public class OneCloudActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate; used to build intents and by SaveShareSuccessTask to read
	 * the stored token.
	 */
	private Context mContext;

	private WebView webView;
	private LinearLayout llmoreback;
	private Button btnRight, btnRedPackage;

	ProgressBar pbCash;
	private TextView tvTittle;
	/**
	 * Replaced only when the "url" extra is non-blank; fillDate loads whatever it holds.
	 */
	private String RenleRaUrl = "";
	private String title = "";

	/**
	 * Message codes matched by MyHandler.handleMessage; for SDK_PAY_FLAG, msg.obj must be the raw
	 * result String.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * Looper and handleMessage may show toasts, dialogs and finish the activity.
	 */
	private MyHandler handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_location_layout);
		mContext = this;
		if (!StringUtil.isBlank(getIntent().getStringExtra("url"))) {
			RenleRaUrl = getIntent().getStringExtra("url");
		}
		Log.i("WebViewActivity", RenleRaUrl);
		// Only the part before the first '#' is kept, so "page?a=1#top" is loaded as "page?a=1".
		if (RenleRaUrl.contains("#")) {
			RenleRaUrl = RenleRaUrl.split("#")[0];
		}
		title = getIntent().getStringExtra("title");
		// The null check comes first because the "title" extra may be absent; only this exact
		// title starts the share-record request, using the "id" extra.
		if (title != null && title.equals("分享成功")) {
			String id = getIntent().getStringExtra("id");
			SaveShareSuccessTask task = new SaveShareSuccessTask();
			task.execute(id);
		}
		findView();
		fillDate();
	}

	/**
	 * Posts a share record to "share/save" with the stored token, the given id and fixed
	 * coupon-scope and share-type values; it runs independently of the page loading.
	 */
	class SaveShareSuccessTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				postParameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				postParameters.add(new PostParameter("id", params[0]));
				postParameters.add(new PostParameter("coupon.scope", "不限"));
				postParameters.add(new PostParameter("share.type", "url"));
				// If call throws SystemException, the trace is printed and null is returned, which
				// onPostExecute logs.
				jsonObject = new BusinessHelper().call("share/save",
						postParameters);

			} catch (SystemException e) {

				e.printStackTrace();
			}

			return jsonObject;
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

	};

	private void findView() {
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvmoreleft);
		tvTittle.setText(title);
		btnRedPackage = (Button) findViewById(R.id.btnRedPackage);
		// The text was set from the title just above, so the help button appears only on the
		// red-packet screen; otherwise it keeps its layout visibility.
		if (tvTittle.getText().toString().equals("我的红包")) {
			btnRedPackage.setVisibility(View.VISIBLE);
		}
		btnRedPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the coupon explanation page in UrlWebView with its own title.
				Intent intent = new Intent(mContext, UrlWebView.class);
				intent.putExtra("url",
						"http://api.community-portal.example/coupon/explain");
				intent.putExtra("title", "使用说明");
				startActivity(intent);

			}
		});

		btnRight = (Button) findViewById(R.id.btnmoreright);
		btnRight.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.wvtRenleRa);

		pbCash = (ProgressBar) findViewById(R.id.pbCash);
		pbCash.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate() {
		// Settings are applied before loadUrl so the first page already runs with JavaScript,
		// window opening, zoom and file access enabled; the lint warning about JavaScript is
		// suppressed on this method.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.requestFocusFromTouch();
		webView.getSettings().setBuiltInZoomControls(true);// 显示放大缩小 controler
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.loadUrl(RenleRaUrl);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		pbCash.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back steps through the WebView's history first; only when there is none does the key get
		// the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			boolean b = false;
			if ((!StringUtil.isBlank(url))) {
				if (url.startsWith("serveorder:")) {
					// 增值服务付费
					String info = url.replace("serveorder:", "");
					// Needs at least three comma-separated fields or indexing throws
					// ArrayIndexOutOfBoundsException. Example: "serveorder:x,1001,9.90" gives info
					// "x,1001,9.90", serviceNo "1001" and serviceTotal "9.90"; the first field is
					// ignored.
					String[] sz = info.split(",");
					String serviceNo = sz[1];
					String serviceTotal = sz[2];
					String serviceContent = "银湾社区生活网增值服务付费";
					// The handler is passed along; the outcome is read in MyHandler under
					// SDK_PAY_FLAG.
					new ToPayment(mContext,
							OneCloudActivity.this, handler, serviceTotal,
							serviceNo, serviceContent);

				} else if (url.startsWith("mod:serveOrder")) {
					// 呼叫物业维修单列表
					Intent intent = new Intent(mContext,
							ServeOrderListActivity.class);
					startActivity(intent);
				} else if (url.startsWith("mod:serviceOrder")) {
					// 家政预约
					Intent intent = new Intent(mContext,
							HomeServiceActivity.class);
					startActivity(intent);

				} else if (url.startsWith("card:")) {
					// 一卡通
					Intent intent = new Intent(mContext, CardMoneyActivity.class);
					intent.putExtra("noCardInfo", true);
					startActivity(intent);
				}   else if (url.startsWith("chargeOrderId:")) {
					// 缴费：不做处理

				} else if (url.startsWith("topic:")) {
					// 邻居圈
					if (SharedPrefUtil.checkLogin(mContext)) {
						Intent intent = new Intent();
						intent.setClass(OneCloudActivity.this,
								ReleaseTopicActivity.class);
						intent.putExtra("NeedToTopic", true);
						startActivity(intent);
						OneCloudActivity.this.finish();
					} else {
						startActivity(new Intent(mContext, LoginActivity.class));
						OneCloudActivity.this.finish();
					}

				} else if (url.startsWith("shopId:")
						|| url.startsWith("shopid:")) {// 活动
					Intent intent = new Intent();
					intent.setClass(OneCloudActivity.this,
							FaseMovingActivity.class);
					// Both spellings of the prefix are stripped, so "shopid:42" and "shopId:42"
					// both pass "42".
					intent.putExtra("shopId", url.replace("shopId:", "")
							.replace("shopid:", ""));
					intent.putExtra("shopName", "");
					startActivity(intent);
				} else if (url.contains("invite")) {// 邀请分享
					showShare();
				} else {
					Log.d("OneCloudActivity", "webViewUrl:" + url);
					// Ordinary links load inside the same WebView, which keeps back navigation in
					// onKeyDown working.
					view.loadUrl(url);
				}
				b = true;
			} else {
				// A blank URL is passed to loadUrl and false is returned, leaving it to the
				// WebView as well.
				view.loadUrl(url);
			}
			return b;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载时调用
			pbCash.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pbCash.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the bar on a load error too, since onPageFinished alone would leave it
			// spinning.
			pbCash.setVisibility(View.GONE);
		}
	}

	/**
	 * Shares the platform class's simple name, so "new WebChromeClient()" in fillDate creates this
	 * subclass.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100 and is written straight into the bar.
			pbCash.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// “9000”代表支付成功,“8000"代表支付结果确认中,其他值代表支付失败
				String str = (String) msg.obj;
				String status = "resultStatus={";
				int imemoStart = str.indexOf("resultStatus=");
				imemoStart += status.length();
				int imemoEnd = str.indexOf("};memo=");
				str.substring(imemoStart, imemoEnd);
				// ResultChecker receives the whole raw result string from msg.obj.
				ResultChecker resultChecker = new ResultChecker(str);
				int retVal = resultChecker.checkSign();

				// 1 表示验签失败
				if (retVal == 1) {
					BaseHelper.showDialog(OneCloudActivity.this, "提示",
							"您的订单信息已被非法篡改.",
							android.R.drawable.ic_dialog_alert);
				} else if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OneCloudActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(OneCloudActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(OneCloudActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever object the check message carries, appended to the prefix.
				Toast.makeText(OneCloudActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	private void showShare() {
		// ShareSDK is initialised on every call, before the share dialog is built and shown with
		// fixed title, text, image and app download links.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("银湾社区生活网分享");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://m.neighborhood-site.example/download.jsp");
		// text是分享文本
		oks.setText("中国最大的业主生活综合服务平台");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://cdn.neighborhood-site.example/icon.png");
		// Same download page as titleUrl and siteUrl.
		oks.setUrl("http://m.neighborhood-site.example/download.jsp");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://m.neighborhood-site.example/download.jsp");

		// 启动分享GUI
		oks.show(this);
	}

}
