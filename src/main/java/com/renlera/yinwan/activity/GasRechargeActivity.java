/*
 * Runs a fuel-card top-up screen. The GasType extra picks one of two card types, which sets the
 * required card-number length (16 or 19 digits) and filters the saved-number history. onCreate
 * starts the privilege and history loads. The privilege result reaches MyHandler, which sets
 * discount and then starts LoadCardViewTask; on success that task selects the 200 amount through
 * changeValueAction. changeValueAction and getDiscount keep totalPrice, price and disMoney in
 * step, and onSubmit reads them after checking the number length and the agreement flag, then
 * builds a payment URL for PayWebViewActivity.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GasNoHistoryAdapter;
import com.renlera.yinwan.adapter.GasNoHistoryAdapter.DelGasHistoryListener;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.GasHistoryBean;
import com.renlera.yinwan.bean.PrivilegesBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SwitchPayItem.PayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadPrivilegeMineTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.GasConfirmDialog;
import com.litesuits.android.async.AsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click handlers that take a single View parameter (onSureNum, onAreen, changeAgreen,
 * onValue200/500/1000, onSubmit) are public and return void, which is the form Android requires
 * for onClick attributes declared in XML layouts.
 */
public class GasRechargeActivity extends UIBaseActivity implements
		OnClickListener {
	private LinearLayout llmoreback;
	private LinearLayout llRechardeInfo; // 充值信息区
	private LinearLayout llVipInfo;// VIP卡区
	private LinearLayout llCardNo;// 加油卡卡号查询历史
	private LinearLayout llSureNum;// 确定加油卡卡号
	private Button btnmoreright;
	private TextView tvmoreleft;
	private TextView tvVipCardMoney;
	private TextView tvgasDiscount; // 充值优惠
	private TextView tvToLevel;
	private TextView tvPrice; // 充值金额
	private TextView tvgasDisPrice;
	
	private TextView tvValue200;
	private TextView tvValue500;
	private TextView tvValue1000;
	private EditText etCardNum;// 加油卡卡号
	private Button btnSureNum;// 确认加油卡卡号
	private ListView lvCardNo;// 加油卡卡号历史
	private GasNoHistoryAdapter gasNoHistoryAdapter;
	private ImageView IsAgree;
	private Context mContext = this;
	/**
	 * Starts true, so the agreement counts as accepted until changeAgreen flips it; onSubmit stops
	 * with a toast while it is false.
	 */
	private Boolean hasAgree = true;
	private List<PrivilegesBean> privileList = new ArrayList<>();
	private MyHandler myHandler;
	/**
	 * Selected top-up amount. It starts at 200, and changeValueAction is the only code that
	 * reassigns it.
	 */
	private Integer totalPrice = 200;
	/**
	 * Holds the type for GasType index 0 until onCreate decides. Every length check and the
	 * history filter compare against this exact string, so it must match the type strings the
	 * server returns.
	 */
	private String gasType = "中石油";
	private String hintText = "请输入16位中石油加油卡卡号";
	/**
	 * Saved card numbers of the current type. The adapter, the delete listener and the item
	 * listener all share this list, so after findView creates it, it is changed in place and never
	 * replaced.
	 */
	private List<GasHistoryBean> gasNoList;
	/**
	 * Grade label from the card response, placed in front of the saving line. It stays empty until
	 * LoadCardViewTask succeeds.
	 */
	private String gradeText = "";
	/**
	 * Price multiplier: 1 means full price, and 0.95 means paying 95 percent.
	 */
	private double discount = 1;
	/**
	 * Formatted payable amount, written by getDiscount and sent with the order. It is null until
	 * getDiscount first runs.
	 */
	private String price;
	/**
	 * Formatted saving (totalPrice minus the payable amount), also written by getDiscount and sent
	 * with the order.
	 */
	private String disMoney;

	/**
	 * Kept by the text watcher. It is true only while the field length matches the card type, and
	 * onSureNum closes the history panel only when it is true.
	 */
	private boolean isInputRight = false;
	private String gasQueryResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_recharge_layout);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra reads as 0, so it gives the first type; any other value selects the
			// second type with its 19-digit hint.
			int gasTypeIndex = intent.getIntExtra("GasType", 0);
			if (gasTypeIndex == 0) {
				gasType = "中石油";
				hintText = "请输入16位中石油加油卡卡号";
			} else {
				gasType = "中石化";
				hintText = "请输入19位中石化加油卡卡号";
			}
		}

		// The handler must exist before LoadPrivilegeMineTask receives it. MyHandler reacts only
		// to what 290.
		myHandler = new MyHandler();
		new LoadPrivilegeMineTask(mContext, myHandler, "gosoline")
				.execute();
		// Both tasks start before findView. Their onPostExecute code uses gasNoList and views that
		// findView creates, so this relies on results arriving after onCreate returns.
		new LoadGasHistoryTask().execute();
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("加油卡充值");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		etCardNum = (EditText) findViewById(R.id.etCardNum);
		etCardNum.setHint(hintText);

		etCardNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("editChange", "onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("editChange", "beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("editChange", "afterTextChanged");

				// 判断是否符合规则，符合颜色更改
				String editGasNum = etCardNum.getText().toString();
				if (gasType.equals("中石油")) {

					if (editGasNum.length() != 16) {
						btnSureNum.setTextColor(getResources().getColor(
								R.color.color_line_app));
						isInputRight = false;
					} else {
						btnSureNum.setTextColor(getResources().getColor(
								R.color.red));
						isInputRight = true;
					}
				} else {
					if (editGasNum.length() != 19) {
						btnSureNum.setTextColor(getResources().getColor(
								R.color.color_line_app));
						isInputRight = false;
					} else {
						btnSureNum.setTextColor(getResources().getColor(
								R.color.red));
						isInputRight = true;
					}
				}
			}
		});
		etCardNum.setOnTouchListener(new OnTouchListener() { // 切换到加油卡卡号之后
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Opens the history panel only when saved numbers exist. Returning false
						// lets the EditText still handle the touch, so focus and the keyboard
						// behave normally.
						if (!(gasNoList == null || gasNoList.size() <= 0)) {
							llRechardeInfo.setVisibility(View.GONE);
							llCardNo.setVisibility(View.VISIBLE);
							llSureNum.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});

		btnSureNum = (Button) findViewById(R.id.btnSureNum);
		tvToLevel = (TextView) findViewById(R.id.tvToLevel);

		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvgasDisPrice = (TextView) findViewById(R.id.tvgasDisPrice);
		tvgasDiscount = (TextView) findViewById(R.id.tvgasDiscount);
		tvVipCardMoney = (TextView) findViewById(R.id.tvVipCardMoney);
		tvValue200 = (TextView) findViewById(R.id.tvValue200);
		tvValue500 = (TextView) findViewById(R.id.tvValue500);
		tvValue1000 = (TextView) findViewById(R.id.tvValue1000);
		IsAgree = (ImageView) findViewById(R.id.IsAgree);
		llVipInfo = (LinearLayout) findViewById(R.id.llVipInfo);
		llVipInfo.setOnClickListener(this);

		lvCardNo = (ListView) findViewById(R.id.lvCardNo);
		gasNoList = new ArrayList<>();

		gasNoHistoryAdapter = new GasNoHistoryAdapter(mContext, gasNoList);
		gasNoHistoryAdapter
				.setOnDelGasHistoryListener(new DelGasHistoryListener() {

					@Override
					public void onDelGasHistoryListener(int listIndex) {
						// listIndex must be a valid position in gasNoList, because it is read here
						// before the row is removed.
						String historyId = gasNoList.get(listIndex).getId();
						new DelGasHistoryTask().execute(historyId);

						gasNoList.remove(listIndex);
						gasNoHistoryAdapter.notifyDataSetChanged();
					}

				});
		lvCardNo.setAdapter(gasNoHistoryAdapter);
		lvCardNo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the text fires the text watcher, so isInputRight and the button colour
				// follow the chosen number. After that the panel closes and the keyboard hides.
				etCardNum.setText(gasNoList.get(position).getAccount());
				llRechardeInfo.setVisibility(View.VISIBLE);
				llCardNo.setVisibility(View.GONE);
				llSureNum.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCardNum.getWindowToken(), 0);
			}
		});

		// Starting state: the info area is shown, and the history list and confirm bar are hidden.
		// The touch listener, onSureNum, onClick, onKeyDown and the item listener switch these
		// three views together.
		llRechardeInfo = (LinearLayout) findViewById(R.id.llRechardeInfo);
		llRechardeInfo.setVisibility(View.VISIBLE);
		llCardNo = (LinearLayout) findViewById(R.id.llCardNo);
		llCardNo.setVisibility(View.GONE);

		llSureNum = (LinearLayout) findViewById(R.id.llSureNum);
		llSureNum.setOnClickListener(this);
		llSureNum.setVisibility(View.GONE);
	}

	class LoadGasHistoryTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				BusinessHelper helper = new BusinessHelper();
				obj = helper.call("gasoline/list", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (progressbar != null) {
				progressbar.setVisibility(View.GONE);
			}
			try {
				// status等于1表示操作成功
				if (result != null && result.getInt("status") == Constants.SUCCESS) {

					// The list is cleared only on success, so a failed load keeps the old rows.
					// Records of the other card type are dropped, so a list holding only the other
					// type leaves the panel unavailable.
					gasNoList.clear();
					List<GasHistoryBean> tempList = GasHistoryBean
							.constractList(result.getJSONArray("gasoline"));
					for (int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i).getType().equals(gasType)) {
							gasNoList.add(tempList.get(i));
						}
					}

					gasNoHistoryAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}

	class DelGasHistoryTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				// params[0] is the history id passed in by the delete listener.
				String id = params[0];
				postParams.add(new PostParameter("id", id));
				BusinessHelper helper = new BusinessHelper();
				obj = helper.call("gasoline/delete", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// status等于1表示操作成功
			try {
				// A null result or any other status shows nothing, because the row was already
				// removed locally.
				if (result != null && result.getInt("status") == Constants.SUCCESS) {

					ToastUtil.showLong(mContext, "删除成功！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built in onCreate with the no-argument constructor, so it is bound to the main thread's
	 * looper and can update views directly.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 290:
				privileList.clear();
				Bundle bd = msg.getData();
				// Replaces the list contents with the privileges list from the bundle. It expects
				// a non-null list stored under "privileges".
				privileList.addAll((List<PrivilegesBean>) bd
						.getSerializable("privileges"));
				if (privileList.size() > 0) {
					// Only the first privilege's discount is used. With an empty list, discount
					// keeps its previous value, which is 1 (no discount) on first load.
					discount = privileList.get(0).getDiscount();
				}

				// The card load starts only after discount is set, so the default 200 amount that
				// LoadCardViewTask selects is priced with the right discount.
				new LoadCardViewTask().execute();

				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.llVipInfo:
			dumpRechargeVip();
			break;

		case R.id.llmoreback:
			// The back area first closes the history panel and the keyboard when the panel is
			// open; only otherwise does it finish the screen.
			if (llCardNo.getVisibility() == View.VISIBLE) {
				llRechardeInfo.setVisibility(View.VISIBLE);
				llCardNo.setVisibility(View.GONE);
				llSureNum.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCardNum.getWindowToken(), 0);
			} else {
				finish();
			}

			break;
		}
	}

	/**
	 * 确认获取，卡号
	 * 
	 * @param v
	 */
	public void onSureNum(View v) {
		// The toast uses the length rule directly, while closing the panel uses isInputRight from
		// the text watcher. The two apply the same rule, so a wrong length both shows the toast
		// and keeps the panel open.
		Log.d("isInputRight", "llSureNum click");
		String editGasNum = etCardNum.getText().toString();
		if (gasType.equals("中石油")) {
			if (editGasNum.length() != 16) {
				ToastUtil
						.showShort(mContext, "请输入正确的中石油加油卡卡号！");
			}
		} else {
			if (editGasNum.length() != 19) {
				ToastUtil
						.showShort(mContext, "请输入正确的中石化加油卡卡号！");
			}
		}

		if (isInputRight) {
			llRechardeInfo.setVisibility(View.VISIBLE);
			llCardNo.setVisibility(View.GONE);
			llSureNum.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etCardNum.getWindowToken(), 0);
		}

	}

	public void onAreen(View v) {
		// Opens the service agreement in UrlWebView, passing the address and the page title as
		// extras.
		Intent dealintent = new Intent(mContext, UrlWebView.class);
		dealintent
				.putExtra("url", "http://api.community-service.example/agreement");
		dealintent.putExtra("title", "晴川社区生活网服务协议");
		startActivity(dealintent);
	}

	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				BusinessHelper helper = new BusinessHelper();
				obj = helper.call("card/mine", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (progressbar != null) {
				progressbar.setVisibility(View.GONE);
			}
			try {
				// status等于1表示操作成功
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					// fastjson maps the card object onto CardBean. gradeText must be set before
					// changeValueAction so that getDiscount can put it in front of the saving
					// line.
					CardBean cardBean = JSON.parseObject(result
							.getJSONObject("card").toString(), CardBean.class);
					gradeText = cardBean.getGradeStr();
					String cardMoney = cardBean.getMoney();
					tvVipCardMoney.setText(cardMoney + "元");
					// Each successful load resets the selection to 200, even if the user had
					// chosen another amount.
					changeValueAction(200); // 默认点击200

				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					ToastUtil.showShort(mContext, result.getString("msg"));
				} else if (result != null && result.getInt("status") == Constants.RELOGIN) {
					ToastUtil.showShort(mContext, result.getString("msg"));
					startActivity(new Intent(mContext, LoginActivity.class));

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 切换是否同意协议勾选框
	 * 
	 * @param v
	 */
	public void changeAgreen(View v) {
		// Picks the image from the current state before flipping the flag. If true, the unchecked
		// image is shown and the flag becomes false; if false, the reverse.
		IsAgree.setBackgroundResource(hasAgree ? R.drawable.uncheck
				: R.drawable.ischecked);
		hasAgree = !hasAgree;
	}

	public void onValue200(View v) {
		changeValueAction(200);
	}

	public void onValue500(View v) {
		changeValueAction(500);
	}

	public void onValue1000(View v) {
		changeValueAction(1000);
	}

	public void onSubmit(View v) {
		// Trimmed here, so spaces around the number do not count toward the 16 or 19 length. The
		// text watcher and onSureNum measure the raw text instead.
		final String gasNo = etCardNum.getText().toString().trim();

		if (gasNo.equals("")) {
			ToastUtil.showLong(mContext, "请输入加油卡号");
		} else {
			if (gasType.equals("中石油")) { // 验证加油卡卡号
				// 中石油
				if (gasNo.length() != 16) {
					ToastUtil.showShort(mContext,
							"请输入正确的中石油加油卡卡号！");
					// Each failed check returns before the dialog is built, so no order can start
					// with a wrong length or without agreement.
					return;
				}
			} else {
				if (gasNo.length() != 19) {
					ToastUtil.showShort(mContext,
							"请输入正确的中石化加油卡卡号！");
					return;
				}
			}

			if (!hasAgree) {
				ToastUtil.showShort(mContext, "请先同意服务协议！");
				return;
			}

			final GasConfirmDialog gasConfirmDialog = new GasConfirmDialog(
					mContext, gasNo, gasType);
			gasConfirmDialog.setOnOKListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Read when OK is pressed, so the values match the amount chosen at that
					// moment. For example, 500 with discount 0.9 sends price "450.00", discount
					// "50.00" and val "500".
					String locationId = SharedPrefUtil.getLocationId(mContext);
					String account = gasNo;
					String discount = disMoney;
					String priceTemp = price;
					String val = String.valueOf(totalPrice);
					String type = gasType;
					String url = SwitchPayItem.getGasolineUrl(mContext,
							locationId, account, discount, priceTemp, val, type);
					PayItem payItem = PayItem.GasolineOrder;
					String title = "加油卡充值";
					Intent intentOne = new Intent(mContext,
							PayWebViewActivity.class);
					intentOne.putExtra("url", url);
					intentOne.putExtra("title", title);
					intentOne.putExtra("payItem", payItem);

					// Starts the payment page first and then dismisses the dialog. This screen
					// stays open underneath.
					startActivity(intentOne);
					gasConfirmDialog.dismiss();
				}
			});

			// 取消dialog
			gasConfirmDialog.setOnCancelListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gasConfirmDialog.dismiss();
				}
			});

			gasConfirmDialog.show();
		}

	}

	/**
	 * 充值值更改
	 * 
	 * @param sum
	 */
	public void changeValueAction(Integer sum) {
		// Order matters. initbackground resets all three buttons before the chosen one is
		// highlighted, and getDiscount recomputes price and disMoney from the new totalPrice. A
		// sum other than 200, 500 or 1000 still updates the amounts but highlights no button.
		totalPrice = sum;
		tvPrice.setText(totalPrice + "元");
		initbackground();
		getDiscount();
		switch (sum) {
		case 200:

			tvValue200.setTextColor(getResources().getColor(R.color.color_white));
			tvValue200.setBackgroundResource(R.drawable.more_quit);
			break;
		case 500:
			tvValue500.setBackgroundResource(R.drawable.more_quit);
			tvValue500.setTextColor(getResources().getColor(R.color.color_white));
			break;
		case 1000:
			tvValue1000.setBackgroundResource(R.drawable.more_quit);
			tvValue1000.setTextColor(getResources().getColor(R.color.color_white));
			break;

		default:
			break;
		}

	}

	// 跳转到充值VIP卡
	public void dumpRechargeVip() {
		// A logged-in user goes to the card top-up screen with noCardInfo set; anyone else is sent
		// to login.
		if (SharedPrefUtil.checkLogin(this)) {
			Intent intent = new Intent(mContext, CardMoneyActivity.class);
			intent.putExtra("noCardInfo", true);
			startActivity(intent);
		} else {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}

	private void getDiscount() {
		DecimalFormat df = new DecimalFormat("#0.00");

		// Example: totalPrice 200 and discount 0.95 give strdis "190.00", so temp is
		// "(优惠价190.00元)". The span from index 4 to length - 2 skips the four leading characters
		// "(优惠价" and the trailing "元)", so only the number turns red. If no privilege arrived,
		// discount stays 1, so this prints the full amount.
		String strdis = df.format(totalPrice * discount);
		price = strdis;
		String temp = "(优惠价" + strdis + "元)";
		SpannableStringBuilder style = new SpannableStringBuilder(temp); // 设置红色
		style.setSpan(new ForegroundColorSpan(Color.RED), 4, temp.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvgasDisPrice.setText(style);

		// This line is rendered with Html.fromHtml, which colours the amount through the font tag.
		// With totalPrice 1000 and discount 0.9 it shows gradeText, then "优惠：", then "100.00元" in
		// red.
		String discountPrice = gradeText
				+ "优惠：<font color='#ff0000'>"
				+ df.format(totalPrice - totalPrice * discount)
				+ "元</font";
		// Same formula as the displayed saving, so what the user sees and what is sent agree. With
		// discount 1 this is "0.00".
		disMoney = df.format(totalPrice - totalPrice * discount);
		SpannableStringBuilder styledis = new SpannableStringBuilder(
				discountPrice); // 设置红色
		styledis.setSpan(new ForegroundColorSpan(Color.RED), 4,
				discountPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvgasDiscount.setText(Html.fromHtml(discountPrice));
	}

	// 恢复金额按钮背景色
	private void initbackground() {

		// Returns all three amount buttons to their normal look so that changeValueAction can
		// highlight just one.
		tvValue200.setBackgroundResource(R.drawable.bg_gaschoose_normal);
		tvValue200.setTextColor(getResources().getColor(R.color.color_text_black));
		tvValue500.setBackgroundResource(R.drawable.bg_gaschoose_normal);
		tvValue500.setTextColor(getResources().getColor(R.color.color_text_black));
		tvValue1000.setBackgroundResource(R.drawable.bg_gaschoose_normal);
		tvValue1000.setTextColor(getResources().getColor(R.color.color_text_black));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDownOver = false;

		// The back key mirrors the back area: it closes the history panel when open and otherwise
		// finishes. It returns true in both cases, so the default back handling does not also run;
		// other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (llCardNo.getVisibility() == View.VISIBLE) {
				llRechardeInfo.setVisibility(View.VISIBLE);
				llCardNo.setVisibility(View.GONE);
				llSureNum.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCardNum.getWindowToken(), 0);
			} else {
				finish();
			}
			
			isKeyDownOver = true;
		} else {
			isKeyDownOver = super.onKeyDown(keyCode, event);
		}

		return isKeyDownOver;
	}

}
