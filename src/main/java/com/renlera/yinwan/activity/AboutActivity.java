/*
 * Settings screen that wires a row of tappable layouts to actions through a single onClick switch
 * keyed on view id. findView, called from onCreate after the layout is set, binds each row, hides
 * the right header button and shows the installed version name. The rows open in-app web pages
 * through UrlWebView with url and title extras, open the dialer, show the welcome pages again, run
 * the Umeng update check with a custom result listener, or clear the image loader's cache held by
 * the application object. A static helper builds a plain-text share chooser.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置
 * 
 */
public class AboutActivity extends UIBaseActivity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private RelativeLayout rlUpdate;
	private RelativeLayout rlWelCome, rlAbout, rlHeZuo, rlProblem, rlKeFu,rlClear;
	private Button btnmoreright;
	/**
	 * Holds this activity as the context for intents, toasts and the update dialog, including
	 * inside the anonymous update listener.
	 */
	private Context mContext;
	private TextView tvAppVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_more_layout);
		mContext = this;
		findView();
	}

	/**
	 * 初始化界面
	 */
	public void findView() {
		// The base class findView runs first so its shared setup happens before this screen binds
		// its own views.
		super.findView();
		rlKeFu = (RelativeLayout) findViewById(R.id.rlKeFu);
		rlKeFu.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("设置");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, the exception is only logged and the version label
			// keeps its layout text.
			tvAppVersion.setText("当前版本 " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		rlWelCome = (RelativeLayout) findViewById(R.id.rlWelCome);
		rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
		rlHeZuo = (RelativeLayout) findViewById(R.id.rlHeZuo);
		rlProblem = (RelativeLayout) findViewById(R.id.rlProblem);
		rlUpdate = (RelativeLayout) findViewById(R.id.rlUpdate);
		rlClear = (RelativeLayout) findViewById(R.id.rlClear);
		rlWelCome.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		rlHeZuo.setOnClickListener(this);
		rlProblem.setOnClickListener(this);
		rlUpdate.setOnClickListener(this);
		rlClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every clickable row registers this activity as its listener, so the view id alone
		// selects the action.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;

		case R.id.btnmoreright:
			startActivity(new Intent(mContext, ProductShopSearchActivity.class));
			break;
		case R.id.rlAbout:
			// 关于我们
			Intent intent = new Intent(mContext, UrlWebView.class);
			intent.putExtra("url", "http://api.app.example/about");
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		case R.id.rlHeZuo:
			// 申请合作
			Intent Uriintent = new Intent(mContext, UrlWebView.class);
			Uriintent.putExtra("url", "http://api.app.example/consociation");
			Uriintent.putExtra("title", "申请合作");
			startActivity(Uriintent);

			break;
		case R.id.rlKeFu:
			// 400客服电话
			Intent intentPhone = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call, so the user still confirms.
			intentPhone.setAction(Intent.ACTION_DIAL);
			intentPhone.setData(Uri.parse("tel:4000000000"));
			startActivity(intentPhone);
			break;

		case R.id.rlWelCome:
			// 欢迎页面
			startActivity(new Intent(mContext, WelcomeActivity.class));

			break;
		case R.id.rlProblem:
			// 常见问题
			Intent intent6 = new Intent(mContext, UrlWebView.class);
			intent6.putExtra("url", "http://api.app.example/question");
			intent6.putExtra("title", "常见问题");
			startActivity(intent6);

			break;
		case R.id.rlUpdate:
			// 版本更新
			UmengUpdateAgent.update(getParent());
			// Auto popup is switched off, so the outcome is shown only through the listener below:
			// a dialog when an update exists, otherwise a toast.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent
					.setUpdateListener(new com.umeng.update.UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(mContext,
										updateInfo);
								break;
							case 1: // has no update
								Toast.makeText(mContext, "当前为最新版本", Toast.LENGTH_SHORT)
										.show();
								break;
							case 2: // none wifi
								Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
										Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT)
										.show();
								break;
							}
						}
					});

			break;
		case R.id.rlClear:
			((CommonApplication)getApplicationContext()).getImgLoader().clearCache();
			Toast.makeText(mContext, "缓存清除成功", Toast.LENGTH_LONG).show();

		default:
			break;
		}
	}

	/**
	 * The subject is used both as EXTRA_SUBJECT and as the chooser title, and createChooser makes
	 * the chooser appear every time.
	 */
	public static void shareText(Context context, String subject, String text) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);

		context.startActivity(Intent.createChooser(intent, subject));// 设置分享列表的标题，并且每次都显示分享列表
	}

}
