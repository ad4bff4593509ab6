/*
 * Shows one value-added service order as a server-rendered page in a WebView, with action buttons
 * whose visibility follows the order's state. onCreate reads the serialized order, an optional
 * title and an isHomeService flag from the launching Intent. It picks the API path segment from
 * that flag and builds the view URL from the order id and the stored access token. findView then
 * wires the buttons and calls setService, and fillDate configures and loads the WebView.
 * MyWebViewClient handles links tapped in the page by opening a share chooser, a dialer or a new
 * WebViewActivity, and onClick either starts another screen with a URL built the same way or runs
 * a cancel or notify task for the order id.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.renlera.yinwan.bean.ServeOrderBean;
import com.renlera.yinwan.task.CancelSerceOrderTask;
import com.renlera.yinwan.task.NotifySerceOrderTask;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.CustomDialog;

public class ServeOrderInfoActivity extends Activity implements View.OnClickListener{
	private Context context = this;
	private static final String tag = "ServeOrderInfoActivity";
	private WebView webView; 
	private TextView tvTittle; 
	private Button btnmoreright; 
	String strContent = "";
	private String title;
	private String url = "";
	private LinearLayout llmoreback;
	private Button btnRight;
	private Button btnCancel,btnTrack,btnEvaluate,btnNotify,btnPay;
	
	private ServeOrderBean serveOrderBean;
	private String jsonMethod;
	boolean isHomeService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_serveorder_info);
		
		// The order is required: without it the screen shows an error toast and finishes before
		// any view is looked up, so the rest of the activity can use serveOrderBean without a null
		// check.
		serveOrderBean = (ServeOrderBean) getIntent().getSerializableExtra("serveOrder");
		if(serveOrderBean != null){
		}else{
			ToastUtil.showShort(context, "数据错误");
			finish();
			return;
		}
		title = getIntent().getStringExtra("title");
		isHomeService = getIntent().getBooleanExtra("isHomeService", false);
		
		// jsonMethod becomes the path segment of every API URL on this screen (view, step and
		// pay), so the home-service flag switches all of them at once.
		if(isHomeService){
			jsonMethod = "serviceOrder";
		}else{
			jsonMethod = "serveOrder";
		}
		url = "http://api.example/" + jsonMethod +"/view?id="+serveOrderBean.getId()+"&accessToken="+SharedPrefUtil.getToken(context);
		findView();
		fillDate();
	}
	private void findView(){
		
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		tvTittle=(TextView)findViewById(R.id.tvmoreleft);
		// A missing or blank title from the Intent falls back to a fixed heading, and the same
		// value is later passed to the tracking page.
		if(StringUtil.isBlank(title)){
			title = "增值服务订单详情";
		}
		tvTittle.setText(title);

		btnRight = (Button) this.findViewById(R.id.btnmoreright);
		btnRight.setVisibility(View.GONE);
		
		webView = (WebView) this.findViewById(R.id.wvtRenleRa);

		// The progress bar starts visible and is hidden by MyWebViewClient once the page finishes
		// or fails to load.
		pbCash = (ProgressBar) this.findViewById(R.id.pbCash);
		pbCash.setVisibility(View.VISIBLE);
		
		btnCancel = (Button) this.findViewById(R.id.btnCancel); 
		btnTrack = (Button) this.findViewById(R.id.btnTrack); 
		btnEvaluate = (Button) this.findViewById(R.id.btnEvaluate); 
		btnNotify = (Button) this.findViewById(R.id.btnNotify); 
		btnPay = (Button) this.findViewById(R.id.btnPay); 

		btnCancel.setOnClickListener(this);
		btnTrack.setOnClickListener(this);
		btnEvaluate.setOnClickListener(this);
		btnNotify.setOnClickListener(this);
		btnPay.setOnClickListener(this);

		if(serveOrderBean!=null){
			// The state string must hold an integer such as "2", because Integer.valueOf throws on
			// anything else; the resulting number selects which buttons are shown.
			int state = Integer.valueOf(serveOrderBean.getState());
			setService(state, serveOrderBean.getPrice());
		}
	}
	ProgressBar pbCash;
	// 填充数据
	@SuppressLint("SetJavaScriptEnabled")
	private void fillDate(){
			// 启用支持javascript
	        WebSettings settings = webView.getSettings();
	        // JavaScript is enabled so the server-rendered order page can run its scripts and open
	        // windows.
	        settings.setJavaScriptEnabled(true);
	        settings.setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setSupportZoom(true); 
			webView.getSettings().setAllowFileAccess(true);    // 设置允许访问文件数据     
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.requestFocusFromTouch();
			//设置可以支持缩放   
			webView.getSettings().setBuiltInZoomControls(true);   
			//进行缩放，缩小  
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); 
			// The token is masked in the log: everything after accessToken= up to the next &
			// becomes ***, so ...view?id=5&accessToken=abc is logged as
			// ...view?id=5&accessToken=***.
			Log.d(tag, "Html5 url:"+url.replaceAll("accessToken=[^&]*", "accessToken=***"));
			webView.loadUrl(url);
	        // 设置Web视图
	        webView.setWebViewClient(new MyWebViewClient());
	        webView.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Intercepts navigation from the order page and drives the progress bar from the page start,
	 * finish and error callbacks.
	 */
	public class MyWebViewClient extends WebViewClient {
        /**
         * 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，
         * 如果应用程序接管，则返回true,
         * 否则返回false由当前的WebView控制
         *
         * @param view
         * @param url
         * @return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// A blank URL is handed back to the WebView and false is returned, leaving the WebView
        	// in control; every other branch below returns true, so the order page itself never
        	// navigates away.
        	if(StringUtil.isBlank(url)) {
        			view.loadUrl(url);
        		return false;
        	}
        	// The invite link opens a plain-text share chooser whose body is strContent.
        	if(url.equals( "http://web.example/invite/" )) {
        		Intent intent=new Intent(Intent.ACTION_SEND); 
        		intent.setType("text/plain"); 
        		intent.putExtra(Intent.EXTRA_SUBJECT, "邀请邻居"); 
        		intent.putExtra(Intent.EXTRA_TEXT, strContent); 
        		startActivity(Intent.createChooser(intent, "邀请邻居")); 
        	}  else if (url.startsWith("tel:")||url.startsWith("wtai:"))   { 
        		// Only URLs longer than 13 characters are dialed, after the first four characters
        		// are cut off: tel:0123456789 (14 characters) dials 0123456789, while a shorter
        		// URL shows a failure toast.
        		if(url.length() > (4+9)) {
        			String tel = url.substring(4, url.length());
        			if(tel == null || tel.equals("")){
        				ToastUtil.showShort(context, "号码获取失败！");
        			}else{
        				Intent intent = new Intent(); 
        				intent.setAction(Intent.ACTION_DIAL); 
        				intent.setData(Uri.parse("tel:"+tel));             
        				startActivity(intent); 
        			}
        		}else {
        			ToastUtil.showShort(context, "号码获取失败！");
        		}
		    }else {
		    	// Any other link opens in a separate WebViewActivity, with a post: prefix removed
		    	// from the URL, so the order page stays underneath.
		    	Intent intentOpen = new Intent(ServeOrderInfoActivity.this, WebViewActivity.class);
				intentOpen.putExtra("url", url.replace("post:", ""));
				intentOpen.putExtra("title","增值服务订单详情");
				startActivity(intentOpen);
		    }
        	   return true;
        }
        
        // 生成webview的时候开启缓冲提示
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pbCash.setVisibility(View.VISIBLE);
		}

		// 网页加载完成后取消缓冲提示
		@Override
		public void onPageFinished(WebView view, String url) {
			// Resetting the progress to 0 keeps the next page load from starting with a stale bar.
			pbCash.setVisibility(View.GONE);
			pbCash.setProgress(0);
		}

		// 点击链接加载失败后取消缓冲提示
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			pbCash.setVisibility(View.GONE);
			pbCash.setProgress(0);
		}
    }

 // 设置进度条
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100 and is mirrored directly onto the bar.
			pbCash.setProgress(newProgress);

			super.onProgressChanged(view, newProgress);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the screen rather than stepping back through WebView history.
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
		case R.id.btnCancel:
			CustomDialog.Builder customDialog = new CustomDialog.Builder(context);
		    customDialog.setTitle("提示");
		    customDialog.setMessage("确认取消该服务的预定？");
			// The positive button only dismisses the dialog; confirming happens through the
			// negative button, which starts CancelSerceOrderTask with the order id.
			customDialog.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});

		    customDialog.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new CancelSerceOrderTask(context, null, 0).execute(serveOrderBean.getId()); 
					}
				});
			customDialog.create().show();
			break;
		case R.id.btnTrack:
			Intent intentOpen = new Intent(context, WebViewActivity.class);
			// The tracking page uses the same path segment and token as the order page, with a
			// step endpoint and the current title.
			intentOpen.putExtra("url", "http://api.example/" + jsonMethod +"/step?accessToken="+SharedPrefUtil.getToken(context) + "&id="+serveOrderBean.getId());
			intentOpen.putExtra("title", title);
			startActivity(intentOpen);
			break;
		case R.id.btnEvaluate:
			// The evaluation screen receives the whole order bean under the info extra.
			startActivity(new Intent(context, OrderValueAssessActivity.class).putExtra("info", serveOrderBean));
			break;
		case R.id.btnNotify:
			String id = serveOrderBean.getId();
			new NotifySerceOrderTask(context).execute(id); 
			break;
		case R.id.btnPay:
			Intent payIntent = new Intent(context, WebViewActivity.class);
			payIntent.putExtra("url", "http://api.example/" + jsonMethod + "/pay?accessToken=" + SharedPrefUtil.getToken(context) + "&id=" + serveOrderBean.getId());
			payIntent.putExtra("title", "增值服务订单支付");
			context.startActivity(payIntent);
			break;

		default:
			break;
		}
	}
	/**
	 * Maps the numeric order state to button visibility: -10, -9 and -1 show only tracking; 0
	 * shows cancel, notify and track; 1 shows track and evaluate; 2 shows cancel, track and pay; 3
	 * shows cancel and track; 4 hides all five; 9 shows cancel, track and pay with a
	 * price-dependent label. Any other state keeps the layout's default visibility.
	 */
	private void setService(int state, String price) {
		switch (state) {
		case -10:
			btnCancel.setVisibility(View.GONE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.GONE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		case -9:
			btnCancel.setVisibility(View.GONE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.GONE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		case -1:
			btnCancel.setVisibility(View.GONE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.GONE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		case 0:
			btnCancel.setVisibility(View.VISIBLE);
			btnNotify.setVisibility(View.VISIBLE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.GONE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		case 1:
			btnCancel.setVisibility(View.GONE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.GONE);
			btnEvaluate.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnCancel.setVisibility(View.VISIBLE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.VISIBLE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		case 3:
			btnCancel.setVisibility(View.VISIBLE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.GONE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		case 4:
			btnCancel.setVisibility(View.GONE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.GONE);
			btnPay.setVisibility(View.GONE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		case 9:
			// A non-null price that parses above zero, such as 12.5, gets the payment label, while
			// null or 0 gets the completion label; a non-numeric price throws
			// NumberFormatException.
			if(price!=null&&Double.parseDouble(price)> 0){
				btnPay.setText("立即付款");
			}else{
				btnPay.setText("服务完成");
			}
			btnCancel.setVisibility(View.VISIBLE);
			btnNotify.setVisibility(View.GONE);
			btnTrack.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.VISIBLE);
			btnEvaluate.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
