/*
 * Shows the logged-in user's membership card screen. On each resume, if logged in,
 * LoadCardViewTask posts the token to "card/mine", parses the "card" object into cardBean, and
 * fillData renders it. A successful load then starts LoadPrivilegeTask with the card grade, whose
 * reply arrives through handler as message 290 and refills the privilege list. Card tiles,
 * privilege rows and a drop-down popup open web pages, other screens or the QR scanner, mostly
 * behind a login check, and scan results come back through onActivityResult. Click handlers that
 * read cardBean see null until the first load succeeds.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.PrivilegeAdapter;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.PrivilegesBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadPrivilegeTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CommonDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiYuanActivity extends UIBaseActivity implements View.OnClickListener {

	private Context							mContext;
	private LinearLayout					llToptitle;
	private LinearLayout					llmoneyall;
	private TextView						tvmoreleft;
	private Button							btnmoreright;
	private Button							btnRightMenu;
	private LinearLayout					llmoreback;
	/**
	 * Assigned only in LoadCardViewTask.onPostExecute on a SUCCESS status; fillData, the money
	 * tile and the popup's information row all read it.
	 */
	CardBean								cardBean;
	private TextView						tvVipNo;
	private TextView						tvMoney;
	private TextView						tvFrzpPoint;
	private ListView						lvPrivilege;
	/**
	 * Backing list shared by reference with the adapter, so the handler clears and refills it in
	 * place rather than replacing it.
	 */
	private List<PrivilegesBean>			privileList	= new ArrayList<PrivilegesBean>();
	PrivilegeAdapter						adapter;
	private TextView						tvLevel;
	private CircularImage					ivVipLevel;
	private TextView						tvDay;
	private ImageView						ivDay;
	private LinearLayout					llMoney;
	private LinearLayout					llIntegral;
	private LinearLayout					llLevel;
	private LinearLayout					llGrade;
	private LinearLayout					llBalance;
	private LinearLayout					llRecord;
	private LinearLayout					llExchange;
	private LinearLayout					llProductpopu;
	/**
	 * Created on the first menu tap by initPopWindow and null until then; later taps only show or
	 * dismiss it.
	 */
	private PopupWindow						popupWindow;
	/**
	 * Inflated once in findView so its rows have listeners before any PopupWindow exists to hold
	 * it.
	 */
	private View							popupView;
	private LinearLayout					llInformation;
	private TextView						tvmorelew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huiyuan_layout);
		initContext();
		findView();
	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume means the card refreshes when the user comes back from login or any
		// screen opened here; when logged out nothing is requested.
		if (SharedPrefUtil.checkLogin(this)) {
			new LoadCardViewTask().execute();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void findView() {
		super.findView();
		ivVipLevel = (CircularImage) findViewById(R.id.ivVipLevel);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		llmoneyall = (LinearLayout) findViewById(R.id.llmoneyall);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("会员卡");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		btnRightMenu = (Button) findViewById(R.id.btnRightMenu);
		btnRightMenu.setVisibility(View.VISIBLE);
		btnRightMenu.setOnClickListener(this);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		// Location and company names from preferences are joined with a middle dot, e.g. "(A ·
		// B)".
		tvmorelew.setText("("+SharedPrefUtil.getLocationName(mContext) + " \u00b7 " + SharedPrefUtil.getCompanyName(mContext)+")");

		lvPrivilege = (ListView) findViewById(R.id.lvPrivilege);
		llToptitle = (LinearLayout) findViewById(R.id.llToptitle);
		// 关于会员卡的popu布局信息
		popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_club_layout, null);
		// These rows live in the separately inflated popup layout, so they are looked up on
		// popupView instead of the activity.
		llProductpopu = (LinearLayout) popupView.findViewById(R.id.llProductpopu);
		llInformation = (LinearLayout) popupView.findViewById(R.id.llInformation);
		llInformation.setOnClickListener(this);
		llLevel = (LinearLayout) popupView.findViewById(R.id.llLevel);
		llLevel.setOnClickListener(this);
		llProductpopu.setOnClickListener(this);

		tvDay = (TextView) findViewById(R.id.tvDay);
		ivDay = (ImageView) findViewById(R.id.ivDay);

		llBalance = (LinearLayout) findViewById(R.id.llBalance);
		llBalance.setOnClickListener(this);
		llGrade = (LinearLayout) findViewById(R.id.llGrade);
		llGrade.setOnClickListener(this);
		// The adapter starts with an empty list; rows appear only after the handler fills
		// privileList.
		adapter = new PrivilegeAdapter(this, privileList);
		lvPrivilege.setAdapter(adapter);
		lvPrivilege.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each privilege's model string picks the destination screen; a model matching
				// none of the five values makes the tap do nothing.
				if (privileList.get(arg2).getModel().equals("mobile")) {
					startActivity(new Intent(mContext, OfPayOrderActivity.class));
				} else if (privileList.get(arg2).getModel().equals("company")) {
					startActivity(new Intent(mContext, PropertyCostActivity.class));
				} else if (privileList.get(arg2).getModel().equals("gosoline")) {
					startActivity(new Intent(mContext, GasChooseActivity.class));
				} else if (privileList.get(arg2).getModel().equals("chargeOrder")) {
					startActivity(new Intent(mContext, CostOfLivingActivity.class));
				} else if (privileList.get(arg2).getModel().equals("point")) {
					// Of these entries only "point" checks login, because its page needs the token
					// and location id in the query string.
					if (SharedPrefUtil.checkLogin(mContext)) {
						Intent giftintent = new Intent(HuiYuanActivity.this, UrlWebView.class);
						giftintent.putExtra("url", "http://api.service.example/point/gift?accessToken=" + SharedPrefUtil.getToken(mContext) + "&locationId=" + SharedPrefUtil.getLocationId(mContext));
						giftintent.putExtra("title", "积分夺宝");
						startActivity(giftintent);
					} else {
						LoginAction();
					}
				}
			}
		});
		tvVipNo = (TextView) findViewById(R.id.tvVipNo);
		llMoney = (LinearLayout) findViewById(R.id.llMoney);
		llMoney.setOnClickListener(this);
		llIntegral = (LinearLayout) findViewById(R.id.llIntegral);
		llIntegral.setOnClickListener(this);
		llExchange = (LinearLayout) findViewById(R.id.llExchange);
		llExchange.setOnClickListener(this);
		llRecord = (LinearLayout) findViewById(R.id.llRecord);
		llRecord.setOnClickListener(this);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvFrzpPoint = (TextView) findViewById(R.id.tvFrzpPoint);

	}

	/**
	 * Fetches the user's card off the main thread and, on success, chains the privilege load for
	 * that card's grade.
	 */
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(HuiYuanActivity.this)));
				BusinessHelper businessHelper = new BusinessHelper();
				// A SystemException is printed and leaves obj null, which onPostExecute reports as
				// a load failure.
				obj = businessHelper.call("card/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// progressbar comes from UIBaseActivity and is hidden whatever the outcome.
			if (null != progressbar) {
				progressbar.setVisibility(View.GONE);
			}
			try {
				// The status is compared with SUCCESS, FAIL and RELOGIN in turn; any other status
				// value shows nothing.
				if (null != result && result.getInt("status") == Constants.SUCCESS) {
					cardBean = JSON.parseObject(result.getJSONObject("card").toString(), CardBean.class);
					// fillData reads cardBean, so it must run only after the assignment above.
					fillData();
					if (NetUtil.checkNet(mContext)) {
						// The grade is sent as text, e.g. grade 2 becomes "2"; without network the
						// privilege list stays empty and a toast explains why.
						new LoadPrivilegeTask(mContext, handler, String.valueOf(cardBean.getGrade())).execute();
					} else {
						Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					}
				} else if (null != result && result.getInt("status") == Constants.FAIL) {
					ToastUtil.showShort(mContext, result.getString("msg"));

				} else if (null != result && result.getInt("status") == Constants.RELOGIN) {
					ToastUtil.showShort(mContext, result.getString("msg"));
					// After login the user returns here and onResume repeats the load.
					startActivity(new Intent(mContext, LoginActivity.class));

				} else if (null == result) {
					Toast.makeText(HuiYuanActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HuiYuanActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Built on the main thread with the no-argument constructor, so messages are handled on the UI
	 * thread where the adapter and list view may be touched.
	 */
	private Handler							handler	= new Handler() {
												@Override
												public void handleMessage(Message msg) {
													// 特权列表加载完成
													if (msg.what == 290) {
														// Clearing first keeps repeated resumes from
														// stacking duplicate privileges.
														privileList.clear();
														Bundle bundle = msg.getData();
														privileList.addAll((List<PrivilegesBean>) bundle.getSerializable("privileges"));
														adapter.notifyDataSetChanged();

														// The list view's height is set from the measured
														// height of all adapter rows, so every privilege is
														// laid out rather than only those the list would
														// show.
														lvPrivilege.setLayoutParams(Utils.getListViewHeight(adapter, lvPrivilege));
														progressbar.setVisibility(View.GONE);
													}
												};
											};

	@Override
	public void fillData() {
		super.fillData();

		llmoneyall.setVisibility(View.VISIBLE);

		// The card number is prefixed with "No.", e.g. 12345 becomes "No.12345", then passed
		// through Html.fromHtml before display.
		String cardno = "No." + cardBean.getNo();

		tvVipNo.setText(Html.fromHtml(cardno));
		TextPaint p = tvVipNo.getPaint();
		// Italic serif is set on the view's paint directly rather than through setTypeface.
		Typeface font = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
		p.setTypeface(font);
		// Validity is either the literal "永久", which hides the day counter, or a day count shown
		// with a suffix, e.g. "30" becomes "30天".
		if (cardBean.getValid().equals("永久")) {
			tvDay.setVisibility(View.GONE);
			ivDay.setVisibility(View.GONE);
		} else {
			tvDay.setVisibility(View.VISIBLE);
			ivDay.setVisibility(View.VISIBLE);
			tvDay.setText(cardBean.getValid() + "天");
		}

		tvMoney.setText(cardBean.getMoney());
		// When points are null the field keeps whatever text it already had.
		if (cardBean.getPoint() != null) {
			tvFrzpPoint.setText(cardBean.getPoint().toString());
		}

		tvLevel.setVisibility(View.VISIBLE);
		// Grades 0 to 4 map to a name and badge; any other grade leaves tvLevel visible with its
		// previous text.
		switch (cardBean.getGrade()) {
		case 0:
			tvLevel.setText("普通卡");
			ivVipLevel.setBackgroundResource(R.drawable.vip_new);
			break;
		case 1:
			tvLevel.setText("银卡");
			ivVipLevel.setBackgroundResource(R.drawable.vip_uncommon);
			break;
		case 2:
			tvLevel.setText("金卡");
			ivVipLevel.setBackgroundResource(R.drawable.vip_jinka);
			break;
		case 3:
			tvLevel.setText("白金卡");
			ivVipLevel.setBackgroundResource(R.drawable.vip_wrb);
			break;
		case 4:
			tvLevel.setText("黑金卡");
			ivVipLevel.setBackgroundResource(R.drawable.vip_tuhao);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// One listener serves both the activity's views and the popup rows, told apart by view id.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llBalance:
			if (SharedPrefUtil.checkLogin(mContext)) {
				Intent balanceIntent = new Intent(HuiYuanActivity.this, UrlWebView.class);
				balanceIntent.putExtra("url", "http://api.service.example/card/?accessToken=" + SharedPrefUtil.getToken(mContext));
				balanceIntent.putExtra("title", "余额变动");
				startActivity(balanceIntent);
			} else {
				LoginAction();
			}
			break;
		case R.id.llGrade:
			if (SharedPrefUtil.checkLogin(mContext)) {
				Intent gradeIntent = new Intent(HuiYuanActivity.this, UrlWebView.class);
				gradeIntent.putExtra("url", "http://api.service.example/point/mine.jsp?accessToken=" + SharedPrefUtil.getToken(mContext));
				gradeIntent.putExtra("title", "我的积分");
				startActivity(gradeIntent);
			} else {
				LoginAction();
			}
			break;
		case R.id.llMoney:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent intentMoney = new Intent(mContext, CardMoneyActivity.class);
				intentMoney.putExtra("cardBean", cardBean);
				startActivity(intentMoney);
			} else {
				LoginAction();
			}
			break;
		case R.id.llIntegral:

			if (SharedPrefUtil.checkLogin(this)) {
				Intent intent = new Intent();
				intent.setClass(mContext, MipcaActivityCapture.class);
				// Request code 1236 starts the scanner, but onActivityResult acts on any RESULT_OK
				// without checking the code.
				startActivityForResult(intent, 1236);
			} else {
				LoginAction();
			}
			break;

		case R.id.llExchange:
			if (SharedPrefUtil.checkLogin(mContext)) {
				Intent giftintent = new Intent(HuiYuanActivity.this, UrlWebView.class);
				giftintent.putExtra("url", "http://api.service.example/cloud/point?accessToken=" + SharedPrefUtil.getToken(mContext) + "&locationId=" + SharedPrefUtil.getLocationId(mContext));
				giftintent.putExtra("title", "积分夺宝");
				startActivity(giftintent);
			} else {
				LoginAction();
			}
			break;
		case R.id.llRecord:
			if (SharedPrefUtil.checkLogin(this)) {
				ToastUtil.showShort(mContext, "即将上线");
			} else {
				LoginAction();
			}
			break;
		case R.id.btnRightMenu:
			// The first tap builds and shows the popup; each later tap toggles it.
			if (popupWindow == null) {
				initPopWindow();
			} else if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// 在指定的控件下弹出一个popuwindow
				popupWindow.showAsDropDown(llToptitle);
			}
			break;
		case R.id.llInformation:
			((CommonApplication) getApplicationContext()).sethmCache("cardInfo", cardBean);
			if (null != ((CommonApplication) getApplicationContext()).gethmCache("cardInfo")) {
				Intent intent = new Intent(mContext, CardUpdateActivity.class);
				startActivity(intent);
			}
			// popupWindow is non-null here because these rows are only reachable inside the shown
			// popup.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.llLevel:
			if (SharedPrefUtil.checkLogin(mContext)) {
				// This page opens in WebViewActivity, while the other web links here use
				// UrlWebView.
				Intent levelIntent = new Intent(HuiYuanActivity.this, WebViewActivity.class);
				levelIntent.putExtra("url", "http://api.service.example/card/promote?accessToken=" + SharedPrefUtil.getToken(mContext));
				levelIntent.putExtra("title", "等级说明");
				startActivity(levelIntent);
			} else {
				LoginAction();
			}
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}

	private void LoginAction() {
		startActivity(new Intent(HuiYuanActivity.this, LoginActivity.class));
	}

	private void initPopWindow() {
		popupWindow = new PopupWindow(this);
		// Focusable plus outside-touchable with a non-null background drawable lets a tap outside
		// the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 在指定的控件下弹出一个popuwindow
		popupWindow.showAsDropDown(llToptitle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			// Web links open in QRCodeActivity; any other text is shown as-is in a dialog.
			if (result.startsWith("http:") || result.startsWith("https:")) {
				Intent intentservice = new Intent(mContext, QRCodeActivity.class);
				String sep = result.contains("?") ? "&" : "?";
				// The access token is appended only for the service's own host; links to other
				// hosts carry just the location id.
				if (isServiceUrl(result)) {
					intentservice.putExtra("url", result + sep + "locationId=" + SharedPrefUtil.getLocationId(mContext) + "&accessToken=" + SharedPrefUtil.getToken(mContext));
				} else {
					intentservice.putExtra("url", result + sep + "locationId=" + SharedPrefUtil.getLocationId(mContext));
				}
				intentservice.putExtra("title", "扫码买单");
				startActivity(intentservice);
			} else {
				this.showAlertDialog(result);
			}
		}
	}

	private boolean isServiceUrl(String url) {
		// Uri.parse yields a null host for text without one, which counts as no match; the host
		// comparison ignores case.
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase("api.service.example");
	}

	public void showAlertDialog(String s) {
		// Both buttons only dismiss the dialog; the scanned text is not used further.
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("扫描结果");
		builder.setMessage(s);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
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
}
