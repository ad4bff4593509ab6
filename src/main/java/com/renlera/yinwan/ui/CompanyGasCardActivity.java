/*
 * Collects a fuel-card top-up order (holder name, a 19-character card number, mobile, an amount of
 * 100, 200 or 300, and acceptance of the service agreement), then hands it to LoadGasolineTask
 * after a confirmation dialog. Every handler reads or writes view fields that findView fills, so
 * findView must run first, as onCreate does after setContentView. The handlers share two pieces of
 * state, the chosen amount in price and the agreement flag hasAgree, and onSubmit reads both. The
 * city row opens a picker for a result and shows the name it returns. The header's right button
 * opens the login screen or the record screen, depending on login state.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CityChangeActivity;
import com.renlera.yinwan.activity.CompanyGasCardRecordActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.task.LoadGasolineTask;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;

public class CompanyGasCardActivity extends UIBaseActivity {
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private Context mContext = null;

	private TextView tvTip;
	/** 加油站 */
	private TextView tvGasCompany;
	/** 可充值城市 */
	private TextView tvCityName;
	/** 充值金额 */
	private TextView tvPrice;
	private TextView tvValue100;
	private TextView tvValue200;
	private TextView tvValue300;
	private EditText etGasCardName;
	private EditText etGasCardNo;
	private EditText etGasCardMobile;
	private ImageView IsAgree;

	// 充值金额
	private Integer price = 100;

	/**
	 * Starts true, so the agreement counts as accepted. changeAgreen flips it, and onSubmit
	 * refuses to submit while it is false.
	 */
	private Boolean hasAgree = true;
	/**
	 * Index checked when the company dialog opens. Nothing here changes it, so the dialog opens
	 * with the first entry selected.
	 */
	private int defaultItem = 0;

	/**
	 * Request code passed to startActivityForResult in onChangeCity and matched in
	 * onActivityResult to recognise the city picker's reply.
	 */
	public static final int CHANGE_CITY = 23312;

	/**
	 * Choices for the company dialog. The chosen entry is only shown in tvGasCompany; onSubmit
	 * does not send it with the order.
	 */
	private String[] companySelections = new String[] { "中石化" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_gas_card_layout);
		mContext = this;
		// Must follow setContentView, because findView looks up views in the inflated layout.
		findView();
	}

	/**
	 * 页面一些基本元素的初始化
	 */
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("加油卡充值");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.VISIBLE);
		btnmoreright.setText("记录");

		btnmoreright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the record screen is not opened, and the user is sent to
				// LoginActivity instead.
				if (!SharedPrefUtil.checkLogin(mContext)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, CompanyGasCardRecordActivity.class);
					startActivity(intent);
				}
			}
		});

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);

		llmoreback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvTip = (TextView) findViewById(R.id.tvTip);
		tvGasCompany = (TextView) findViewById(R.id.tvGasCompany);
		tvCityName = (TextView) findViewById(R.id.tvCityName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvValue100 = (TextView) findViewById(R.id.tvValue100);
		tvValue200 = (TextView) findViewById(R.id.tvValue200);
		tvValue300 = (TextView) findViewById(R.id.tvValue300);
		etGasCardName = (EditText) findViewById(R.id.etGasCardName);
		etGasCardNo = (EditText) findViewById(R.id.etGasCardNo);
		etGasCardMobile = (EditText) findViewById(R.id.etGasCardMobile);
		IsAgree = (ImageView) findViewById(R.id.IsAgree);

		// Starts with the city stored in preferences; onActivityResult replaces it after a pick.
		tvCityName.setText(SharedPrefUtil.getCityName(mContext));
	}

	/**
	 * 点击进入银湾服务协议
	 * 
	 * @param view
	 */
	public void onAreen(View view) {
		Intent dealintent = new Intent(mContext, UrlWebView.class);
		dealintent.putExtra("url", "http://api.community-service.example/agreement");
		dealintent.putExtra("title", "银湾社区生活网服务协议");
		startActivity(dealintent);
	}

	/**
	 * 同意/不同意协议
	 * 
	 * @param view
	 */
	public void changeAgreen(View view) {
		// Picks the drawable from the old value before flipping it. If the flag was true, uncheck
		// is shown and the flag becomes false; if it was false, ischecked is shown and it becomes
		// true.
		IsAgree.setBackgroundResource(hasAgree ? R.drawable.uncheck : R.drawable.ischecked);
		hasAgree = !hasAgree;
	}

	/**
	 * 选择加油公司
	 * 
	 * @param view
	 */
	public void onChangeCompany(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(companySelections, defaultItem, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index into companySelections, so it always lies within the
				// array.
				tvGasCompany.setText(companySelections[which]);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 选择充值的城市
	 * 
	 * @param view
	 */
	public void onChangeCity(View view) {
		Intent cityintent = new Intent(mContext, CityChangeActivity.class);
		// The result comes back in onActivityResult under CHANGE_CITY.
		cityintent.putExtra("isSelectCity", true);
		startActivityForResult(cityintent, CHANGE_CITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the shown city unchanged. Only an OK result for CHANGE_CITY is
		// read, from the cityName extra.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case CHANGE_CITY:
				String cityName = data.getStringExtra("cityName");
				tvCityName.setText(cityName);
				break;
			default:
				break;
			}

	}

	/**
	 * 选择100充值金额
	 * 
	 * @param view
	 */
	public void onValue100(View view) {
		changeValueAction(100);
	}

	/**
	 * 选择200充值金额
	 * 
	 * @param view
	 */
	public void onValue200(View view) {
		changeValueAction(200);
	}

	/**
	 * 选择300充值金额
	 * 
	 * @param view
	 */
	public void onValue300(View view) {
		changeValueAction(300);
	}

	/**
	 * Stores the amount, shows it as e.g. "200元", and highlights only the matching tile: that tile
	 * gets ofpay_check and the other two go white. Any value other than 100, 200 or 300 still
	 * updates price and the label but leaves the tiles as they were.
	 */
	public void changeValueAction(Integer sum) {
		price = sum;
		tvPrice.setText(price + "元");
		switch (sum) {
		case 100:
			tvValue100.setBackgroundResource(R.drawable.ofpay_check);
			tvValue200.setBackgroundResource(R.color.color_white);
			tvValue300.setBackgroundResource(R.color.color_white);
			break;
		case 200:
			tvValue100.setBackgroundResource(R.color.color_white);
			tvValue200.setBackgroundResource(R.drawable.ofpay_check);
			tvValue300.setBackgroundResource(R.color.color_white);
			break;
		case 300:
			tvValue100.setBackgroundResource(R.color.color_white);
			tvValue200.setBackgroundResource(R.color.color_white);
			tvValue300.setBackgroundResource(R.drawable.ofpay_check);
			break;
		default:
			break;
		}
	}

	/**
	 * 充值提交
	 * 
	 * @param view
	 */
	public void onSubmit(View view) {

		final String strCardName = etGasCardName.getText().toString().trim(); // 持卡人姓名
		final String strCardNo = etGasCardNo.getText().toString().trim(); // 加油卡卡号
		final String strCardMobile = etGasCardMobile.getText().toString().trim(); // 持卡人手机号
		// Checks run in order and only the first failure is reported: name, then a card number of
		// exactly 19 characters after trimming, then mobile, then agreement. For example, a blank
		// name with a short card number shows only the name message.
		if (StringUtil.isBlank(strCardName)) {
			ToastUtil.showShort(mContext, "请输入持卡人姓名");
		} else if (StringUtil.isBlank(strCardNo) || (strCardNo.length() != 19)) {
			ToastUtil.showShort(mContext, "请检查加油卡卡号");
		} else if (StringUtil.isBlank(strCardMobile)) {
			ToastUtil.showShort(mContext, "请输入持卡人手机号");
		} else if (!hasAgree) {
			ToastUtil.showShort(mContext, "请先阅读并同意银湾社区生活网服务协议");
		} else {
			// 弹出充值确认框
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("确定要充值加油卡吗？");
			builder.setPositiveButton("确认充值", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Arguments go in the order card number, name, mobile, then amount as text,
					// e.g. price 300 becomes "300". pd is the progress dialog field inherited from
					// the base class.
					new LoadGasolineTask(mContext, pd, new Handler()).execute(strCardNo, strCardName, strCardMobile,
							price + "");
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void fillData() {
		super.fillData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
