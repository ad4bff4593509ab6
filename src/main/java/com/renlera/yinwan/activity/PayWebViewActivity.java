/*
 * Shows a payment web page in a WebView and reacts to it in two ways: by intercepting the URLs the
 * page navigates to, and through a JavaScript bridge. An intercepted URL can record the order id,
 * hand a link to another app, open another screen, start a share to QZone or WechatMoments, or
 * build a SwitchPayItem subclass whose overrides load a success page. The bridge's callPay sends a
 * charge request through OkHttp on an AsyncTask. It then opens this package's WXPayEntryActivity
 * for a result, and onActivityResult builds the same kind of SwitchPayItem subclass when the
 * result is a success. The fields orderId and charge_url are shared between these paths: they are
 * written from URLs or bridge calls and read later by the success, share and charge code.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SwitchShareType;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only so the llmoreback bar can close the screen.
 */
public class PayWebViewActivity extends Activity implements View.OnClickListener{

    private LinearLayout llmoreback;
    private TextView tvTittle;
    private Button btnRight;
    private Button btnmoreright;
    private WebView webView;
    /**
     * Full endpoint for the charge POST. callPay sets it on the bridge thread and
     * PaymentTask.doInBackground reads it, so it always holds the endpoint of the latest callPay.
     */
    private String charge_url;
    private Context mContext;
    /**
     * Order descriptor read from the "payItem" intent extra and passed to every SwitchPayItem
     * built on a payment success.
     */
    private SwitchPayItem.PayItem payItem;
    private final static String tag = "PayWebViewActivity";
    ProgressBar pbCash;
    /**
     * Fifth comma field of an intercepted share URL; it is written before each share starts.
     */
    private String shareprice = "";
    private String webUrl ="";
    private String title = "";
    /**
     * Last out_id value seen in an intercepted URL or a callPay request. Every success URL that
     * takes an order id uses it, and it is sent as the "id" extra after a share succeeds.
     */
    private String orderId = "";
    /**
     * Prefix matched by SwitchShareType for the current share URL. It stays null until a share URL
     * is intercepted and is forwarded as the "type" extra on share success.
     */
    private String shareType = null;
    private View progressbar;
    private MyHandler myHandler;
    /**
     * Message codes for myHandler. Only SHARE_SUCESS is sent, by PlatActionListener.onComplete.
     */
    private static final int SHARE_SUCESS = 3;
    private static final int SHARE_FAILED = 4;
    private PlatActionListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_location_layout);
        mContext = this;
        // The extras must be read before findView, which shows title, and before fillDate, which
        // loads webUrl.
        webUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        payItem = (SwitchPayItem.PayItem) getIntent().getSerializableExtra("payItem");

        findView();
        fillDate();
    }

    private void findView(){
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvTittle = (TextView) findViewById(R.id.tvmoreleft);
        tvTittle.setText(title);
        btnRight = (Button) findViewById(R.id.btnmoreright);
        btnRight.setVisibility(View.GONE);
        webView = (WebView)findViewById(R.id.wvtRenleRa);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);
        pbCash.setVisibility(View.VISIBLE);

        // Built here on the main thread, so the messages it receives from PlatActionListener are
        // handled on that thread.
        myHandler = new MyHandler();
        listener = new PlatActionListener();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void fillDate(){
        Log.d(tag, "webUrl:" + webUrl);

        // JavaScript must be on for the page's scripts to reach the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.loadUrl(webUrl);
        webView.setWebViewClient(new MyWebViewClient());
        // Resolves to the inner WebChromeClient subclass, which drives pbCash from the load
        // progress.
        webView.setWebChromeClient(new WebChromeClient());
        pbCash.setVisibility(View.VISIBLE);
        // Pages call callPay through the name PINGPP_ANDROID_SDK to start the charge flow.
        webView.addJavascriptInterface(new JSInterface(), "PINGPP_ANDROID_SDK");
        
    }
    @Override
    public void onClick(View v) {
        // Only the back bar is wired to this listener; any other view id does nothing.
        switch (v.getId()) {
        case R.id.llmoreback:
            finish();
            break;

        default:
            break;
        }
    }


    /**
     * Routes page navigations. Returning true tells the WebView the URL was handled here;
     * returning false lets it proceed.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = false;
            Log.d("PayWebView", "callPlay:"+url);

            // The key matches only after an '&', so out_id as the first query parameter is not
            // recorded. Example: "pay?channel=wx&out_id=A1" sets orderId to "A1". This runs before
            // the branches below so success handling can use the id.
            if(url.indexOf("&out_id=") != -1){
                Map<String, Object> param = urlSplit(url);
                if(param != null && param.size() > 0){
                    Object objOrder = param.get("out_id");
                    if(objOrder != null){
                    	orderId = objOrder.toString();
                        Log.d(tag, "PaymentRequest Method orderId:" + orderId);
                    }
                }
            }

            if(url != null && url.startsWith("uppay://")){
                // Links with the uppay scheme go through ACTION_VIEW to whichever app handles
                // them, and the WebView does not load them.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                flag = true;
            }
            else if (url.contains("recharge=card")) {
                Intent it = new Intent(mContext,HuiYuanActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses a HuiYuanActivity already in the task and
                // closes the activities above it; this screen also finishes itself.
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
                flag = true;
            }
            else if (SwitchShareType.getHasShareType(url) != null) {
                PayWebViewActivity.this.shareType = SwitchShareType
                        .getHasShareType(url);
                // With a matched prefix T, the URL "T:a,qq,b,c,5" leaves "a,qq,b,c,5". Field 1
                // ("qq") picks QZone, and field 4 ("5") becomes shareprice. A matched URL needs at
                // least five comma fields for either platform.
                String temp = url.replace(shareType + ":", "");
                String[] split = temp.split(",");
                if (split[1].equals("weixin")) {
                    shareprice = split[4];
                    showShare(false);

                } else if (split[1].equals("qq")) {
                    shareprice = split[4];
                    showShare(true);
                }
                // True is returned even when field 1 is neither weixin nor qq, so the share URL is
                // never loaded as a page.
                flag = true;
            }
            else if (url.contains("wapSuccess")){
                    // The instance is not stored. Its overrides each log and load a success URL
                    // into webView, and most build that URL from orderId. onPaymentOrder,
                    // onCloudOrder and onCardOrder take no order id and do not call super.
                    new SwitchPayItem(payItem) {

                        @Override
                        public void onServeOrder() {
                            super.onServeOrder();
                            String sucessUrl = getServeSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onHomeServe() {
                            super.onHomeServe();
                            String sucessUrl = getHomeServeSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onShopOrder() {
                            super.onShopOrder();
                            String sucessUrl = getShopSucessUrl(orderId);
                        	Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onGrouponOrder() {
                            super.onGrouponOrder();
                            String sucessUrl = getGrouponSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onPaymentOrder() {
                            String sucessUrl = getPaymentSucessUrl(mContext);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onMobileOrder() {
                            super.onMobileOrder();
                            String sucessUrl = getMobileSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onChargeOrder() {
                            super.onChargeOrder();
                            String sucessUrl = SwitchPayItem.getChargeSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onGasolineOrder() {
                            super.onGasolineOrder();
                            String sucessUrl = getGasolineSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onCloudOrder() {
                            String sucessUrl = getCloudSucessUrl(mContext);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onCardOrder() {
                            String sucessUrl = SwitchPayItem.getCardSuccess();
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }
                    };
                    flag = true;
            }else if(url.contains("mod:shopOrder")){
                // The marker "states" goes both into the application cache and into the intent.
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are closed, this one included.
                Intent it = new Intent(mContext ,MainActivity.class);
                ((CommonApplication)getApplicationContext()).sethmCache("states", "states");
                it.putExtra("states", "states");
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                flag = true;
            }
            else{
                // Any other URL is loaded in this same WebView, and flag stays false.
                view.loadUrl(url);

            }
            return flag;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The bar shows at page start and hides on finish or on error, so a failed load does
            // not leave it visible.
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
            // Progress runs from 0 to 100 and is copied straight to pbCash; the super call keeps
            // the framework's default handling.
            pbCash.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }



    /**
     * Blocking POST of a JSON body, so it must run off the main thread, as it does in
     * PaymentTask.doInBackground. The body is returned as text whatever the HTTP status. An
     * IOException from the connection propagates to the caller, and a new OkHttpClient is built on
     * each call.
     */
    private static String postJson(String url, String json) throws IOException {
        MediaType type =MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Body of the charge POST: Gson writes its channel and amount fields as JSON.
     */
    class PaymentRequest {
        String channel;
        int amount;
        
        public PaymentRequest(String url){
            Log.d(tag, "PaymentRequest Method url:" + url);
            // The URL must carry channel and amount keys, and amount must be an integer string. A
            // missing key or a non-integer amount throws here, on the bridge thread, before the
            // task starts. If urlSplit returns null, the fields stay null and 0.
            Map<String, Object> param = urlSplit(url);
            if(param != null && param.size() > 0){
                channel = param.get("channel").toString();
                // Example: "pay?channel=wx&amount=100&out_id=A1" gives channel "wx", amount 100,
                // and sets the activity's orderId to "A1".
                amount = Integer.valueOf(param.get("amount").toString());
                Object objOrder = param.get("out_id");
                if(objOrder != null){
                	orderId = objOrder.toString();
                	Log.d(tag, "PaymentRequest Method orderId:" + orderId);
                }
            }
        }
    }



    /**
     * Posts the charge request off the main thread, then opens the payment activity on the main
     * thread with the server's reply.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest = pr[0];
            String data = null;
            Gson gson = new Gson();
            String json = gson.toJson(paymentRequest);

            try {
                Log.d(tag, "charge_url:" + charge_url);

                data = postJson(charge_url, json);

            } catch (Exception e) {
                // Any exception leaves data null, and onPostExecute still forwards that null as
                // the charge extra.
                e.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            Log.d(tag, data);
            Intent intent = new Intent();
            String packageName = getPackageName();
            // The payment screen is addressed by class name under this app's package. Request code
            // 1 is the code onActivityResult checks.
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
            startActivityForResult(intent, 1);
        }
    }
    
    class JSInterface {
        @JavascriptInterface
        public void callPay(final String param){

            // Drops the first character of param; param must be at least one character long. The
            // rest is both the path added to the API base and the query source for PaymentRequest.
            // Example: "/pay?channel=wx&amount=100" becomes "pay?channel=wx&amount=100".
            String url = param.substring(1, param.length());
            charge_url = "http://api.neighborhood.example/" + url;
            Log.d(tag, String.valueOf(url));
            // charge_url is assigned before execute so the task reads the endpoint for this
            // request.
            new PaymentTask().execute(new PaymentRequest(url));
        }
    }

    // Splits "base?k=v&k=v" into a key/value map; returns null unless exactly one '?' is present
    public static Map<String, Object> urlSplit(String url){

    	// String.split drops trailing empty strings, so "pay?" gives one element and null is
    	// returned. Both halves go through the key=value loop, so an '=' before the '?' also adds
    	// an entry. Example: "a?x=1&y=2&z" gives {x:"1", y:"2"}, and z is skipped because it has
    	// no '='.
    	Map<String, Object> mapRequest = new HashMap<String, Object>();

        String[] urlAndParam = url.split("\\?");
        if(urlAndParam.length == 2){
            for(int i = 0; i < urlAndParam.length; i++){
                String[] arrSplit = urlAndParam[i].split("&");
                if(arrSplit != null && arrSplit.length > 0){
                    for(int j = 0; j < arrSplit.length; j++){
                        String strSplit = arrSplit[j];
                        int index = strSplit.indexOf("=");
                        //解析出键值
                        if(index != -1){
                            String key = strSplit.substring(0, index);
                            // The split is at the first '=' only, so "k=b=c" stores k as "b=c" and
                            // "k=" stores an empty value. Values are not URL-decoded, and a
                            // repeated key keeps its last value.
                            String value = strSplit.substring(index + 1, strSplit.length());
                            mapRequest.put(key, value);
                        }
                    }
                }
            }
        } else {
            mapRequest = null;
        }
        return mapRequest;

    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the launch in PaymentTask.onPostExecute.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // The comparison ignores case. On success, the same kind of SwitchPayItem subclass
                // as the wapSuccess branch is built; any other result is only shown in the toast.
                if(result.equalsIgnoreCase("success")){
                    new SwitchPayItem(payItem) {

                        @Override
                        public void onServeOrder() {
                            super.onServeOrder();
                            String sucessUrl = getServeSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onHomeServe() {
                            super.onHomeServe();
                            String sucessUrl = getHomeServeSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onShopOrder() {
                            super.onShopOrder();
		                    String sucessUrl = getShopSucessUrl(orderId);
		                    Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onGrouponOrder() {
                            super.onGrouponOrder();
                            String sucessUrl = getGrouponSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onPaymentOrder() {
                            String sucessUrl = getPaymentSucessUrl(mContext);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onMobileOrder() {
                            super.onMobileOrder();
                            String sucessUrl = getMobileSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onChargeOrder() {
                            super.onChargeOrder();
                            String sucessUrl = getChargeSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);

                        }

                        @Override
                        public void onGasolineOrder() {
                            super.onGasolineOrder();
                            String sucessUrl = getGasolineSucessUrl(mContext, orderId);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onCloudOrder() {
                            String sucessUrl = getCloudSucessUrl(mContext);
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }

                        @Override
                        public void onCardOrder() {
                            String sucessUrl = getCardSuccess();
                            Log.d(tag,"sucessUrl:" + sucessUrl);
                            webView.loadUrl(sucessUrl);
                        }
                    };
                }
                // Shows the raw pay_result text for every RESULT_OK, success or not.
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only when there is no history left does
        // the activity's default handling run.
        if ((webView).canGoBack()
                && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showShare(boolean isQzone) {
        // ShareSDK is initialised on every call. The title, text, link and icon are fixed strings,
        // and the outcome is reported to listener.
        ShareSDK.initSDK(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        String titleShare = "邻里生活分享";
        String contentShare = "邻里生活";
        String urlShare = "http://m.neighborhood.example/download.jsp";
        String imgUrlShare = "http://cdn.neighborhood.example/icon.png";
        sp.setTitle(titleShare);
        sp.setTitleUrl(urlShare); // 标题的超链接
        sp.setText(contentShare);
        sp.setImageUrl(imgUrlShare);
        sp.setSite("邻里生活");
        sp.setSiteUrl(urlShare);
        sp.setUrl(urlShare);

        if (isQzone) {
        	// QZone is sent as an image share and WechatMoments as a webpage share, both with the
        	// same link.
        	sp.setShareType(Platform.SHARE_IMAGE);
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(listener); // 设置分享事件回调
        	qzone.share(sp);
        } else {
        	sp.setShareType(Platform.SHARE_WEBPAGE);
            Platform wchet = ShareSDK.getPlatform(WechatMoments.NAME);
            wchet.setPlatformActionListener(listener); // 设置分享事件回调
        	wchet.share(sp);

        }
    }

    private void saveShare(){

    }

    private class PlatActionListener implements PlatformActionListener {
		
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			// Success goes through myHandler so the toast and the activity switch run on the main
			// thread, where the handler was created.
			myHandler.sendEmptyMessage(SHARE_SUCESS);
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			// The toast includes the action code i that the platform reports.
			ToastUtil.showShort(mContext, "error" + i);
			
		}

		@Override
		public void onCancel(Platform platform, int i) {
			ToastUtil.showShort(mContext, "取消分享");
			
		}
		
	}

    private  class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // On SHARE_SUCESS, opens WebViewActivity at the share-success page with shareType and
            // orderId as extras, then closes this screen. SHARE_FAILED is only logged.
            switch (msg.what) {
                case SHARE_SUCESS:
                    ToastUtil.showShort(mContext, "分享成功");
                    Intent intentOne = new Intent(mContext,
                            WebViewActivity.class);
                    intentOne.putExtra("url", "http://api.neighborhood.example/share/success");
                    intentOne.putExtra("isShareSucess", true);
                    intentOne.putExtra("type", shareType);
                    intentOne.putExtra("title", "分享成功");
                    intentOne.putExtra("id", orderId);
                    startActivity(intentOne);
                    finish();

                    break;
                case SHARE_FAILED:
                    Log.d(tag, "SHARE_FAILED msg:" + msg.toString());
                    break;
                default:
                    break;
            }

        }
    }
}
