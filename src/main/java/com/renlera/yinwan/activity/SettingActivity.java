/*
 * Settings screen that sends taps on its rows to other screens and turns one button into either a
 * logout or a login action. Address management and account security first check the stored login
 * state and go through login when the user is logged out. onCreate binds the views once through
 * findView. onResume re-reads the login state each time the screen returns, so the button label
 * matches whatever changed on other screens. Logging out clears stored credentials and profile
 * fields, ends the app-level session, then starts a background token deletion.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.task.LoadDeleteTokenTask;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class SettingActivity extends UIBaseActivity implements View.OnClickListener {
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private RelativeLayout rlAddress;
	private RelativeLayout rlSafe;
	private RelativeLayout rlBad;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlAboult;
	private Button btnExitLogin;
	/**
	 * Set to this activity in onCreate before findView runs, so every click and dialog handler
	 * below can use it.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		mContext = this;
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not just after onCreate, so a login finished on
		// another screen shows up here.
		if (SharedPrefUtil.checkLogin(mContext)) {
			btnExitLogin.setText("退出");
		} else {
			btnExitLogin.setText("登录");
		}
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("设置");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// The header's right-hand button has no role on this screen, so it is removed from the
		// layout.
		btnmoreright.setVisibility(View.GONE);
		rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
		rlSafe = (RelativeLayout) findViewById(R.id.rlSafe);
		rlBad = (RelativeLayout) findViewById(R.id.rlBad);
		rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
		rlAboult = (RelativeLayout) findViewById(R.id.rlAboult);
		btnExitLogin = (Button) findViewById(R.id.btnExitLogin);
		// Every clickable view shares this activity as its listener, and onClick tells them apart
		// by view id.
		rlAddress.setOnClickListener(this);

		rlSafe.setOnClickListener(this);
		rlBad.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlAboult.setOnClickListener(this);
		btnExitLogin.setOnClickListener(this);
		llmoreback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.llmoreback:
			finish();
			break;
		// 地址管理
		case R.id.rlAddress:
			if (SharedPrefUtil.checkLogin(this)) {
				startActivity(new Intent(mContext, AddressListActivity.class)
						.putExtra("isNormal", true));
			} else {
				// When logged out, both this entry and the one below go through login with
				// their own screen as the next screen.
				LoginAction(AddressListActivity.class);
			}
			break;
		// 帐号与安全
		case R.id.rlSafe:
			if (SharedPrefUtil.checkLogin(this)) {
				startActivity(new Intent(mContext, AccountSecurity.class));
			} else {
				LoginAction(AccountSecurity.class);
			}
			break;
		// 黑名单
		case R.id.rlBad:
			// The blacklist opens without a login check, unlike the address and security entries.
			startActivity(new Intent(mContext, HitListActivity.class));
			break;
		// 意见反馈
		case R.id.rlFeedback:
			// Feedback always opens the web view. When logged in, the query carries the stored
			// username; otherwise the bare feedback address is loaded.
			if (SharedPrefUtil.checkLogin(mContext)) {
				Intent feedbackintent = new Intent(mContext, UrlWebView.class);
				feedbackintent
						.putExtra("url", "http://api.feedback-host.example/feedback" + "?username="
								+ SharedPrefUtil.getUserBean(mContext).getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			} else {
				Intent feedbackintent = new Intent(mContext, UrlWebView.class);
				feedbackintent
						.putExtra("url", "http://api.feedback-host.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}
			break;
		// 关于
		case R.id.rlAboult:
			startActivity(new Intent(mContext, AboutActivity.class));
			break;
		// 退出 / 登录
		case R.id.btnExitLogin:
			// When logged in, only a confirmation dialog is shown here, and nothing is cleared
			// until "是" is pressed. When logged out, the button opens plain login with no next
			// screen.
			if (SharedPrefUtil.checkLogin(mContext)) {
				AlertDialog.Builder builder;
				AlertDialog alert;
				builder = new AlertDialog.Builder(mContext);
				builder.setTitle("退出")
						.setMessage("您确定要退出吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Read before any stored field is cleared, so the deletion
										// task gets the token of the session being ended even if
										// the clears below remove it.
										String accessToken = SharedPrefUtil.getToken(mContext);
										// 清空 用户登陆信息
										SharedPrefUtil
												.clearUserBean(SettingActivity.this.mContext);
										// 清空 用户电话号码
										SharedPrefUtil.setMobile(mContext, "");
										// 昵称
										SharedPrefUtil.setNICKNAME(mContext,
												"");

										SharedPrefUtil.setpasswd(mContext, "");
										SharedPrefUtil.setzhanghao(mContext, "");
										btnExitLogin.setText("登录");// 退出登录时,设置退出登录状态
										CommonApplication.getInstance()
												.logout();
										// Started after all local state is cleared and runs in the
										// background, so the toast and dialog dismissal do not
										// wait on it.
										new LoadDeleteTokenTask(accessToken)
												.execute();
										Toast.makeText(mContext, "帐号已退出！", Toast.LENGTH_LONG)
												.show();
										dialog.cancel();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				alert = builder.create();
				alert.show();
			} else {
				Intent intentLogin = new Intent(mContext, LoginActivity.class);
				startActivity(intentLogin);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens login with HasNext set and the target class as NextClass, so LoginActivity can open
	 * that screen once login succeeds. The class travels as a Serializable extra.
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

}
