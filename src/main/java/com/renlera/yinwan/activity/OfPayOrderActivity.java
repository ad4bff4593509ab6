/*
 * Runs a mobile top-up screen. It takes a phone number, either typed, prefilled from the logged-in
 * user, or picked from contacts, and a face value chosen from six tiles. Two background tasks
 * report back through Myhandler: one with the member card and one with the discounted price for
 * the current number and value. Together they fill the balance, price and saving labels. The
 * fields mobile, value, price and disMoney carry state between the text watcher, the click handler
 * and the handler. Confirming the order turns that state into an order URL and opens a payment web
 * view.
 */
package com.renlera.yinwan.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.OfPayCardBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.task.LoadCardMineTask;
import com.renlera.yinwan.task.LoadGetMobileDisTask;
import com.renlera.yinwan.thirdpart.chat.activity.ChatAllHistoryActivity;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the tiles, the contact icon, the level link and the
 * submit button; the back row uses its own listener.
 */
@TargetApi(5)
public class OfPayOrderActivity extends UIBaseActivity implements View.OnClickListener {
	/**
	 * This and the codes below are Message.what values handled in Myhandler; GET_TEL_CONTECT is
	 * instead the request code for the contact picker.
	 */
	private static final int GET_CARD_DISCOUNT = 0x01;

	// 获取用户的会员卡信息
	public static final int GET_CARD_MINE = 0x02;
	// 获取通讯录的消息
	public static final int GET_TEL_CONTECT = 2332;
	/**
	 * Handled by the GET_TEL_ADDRESS branch, which parses tempAddress.
	 */
	public static final int GET_TEL_ADDRESS = 0x0928;
	/**
	 * Posted when the user confirms the dialog; despite its name, its branch builds and opens the
	 * payment order.
	 */
	public static final int CARD_NOMONEY = 0x04;
	/**
	 * Its branch dismisses the loading dialog and leaves submit disabled.
	 */
	public static final int CARD_FAIL = 0x05;

	Button btnSubmitAdd;
	private TextView tvValue200;
	private TextView tvValue20;
	private TextView tvValue30;
	private TextView tvValue50;
	private TextView tvValue100;
	private TextView tvValue300;
	private TextView tvToLevel;
	private TextView tvPayValue;
	private TextView tvPayPrice;
	private TextView tvVipPrice;
	private ImageView ivContact;

	private TextView tvCardLevelDic;
	private TextView tvLocation;
	/**
	 * The selected face value in yuan. It starts at "100" to match the default label set in
	 * findView, and it is sent as the "value" parameter of the discount request.
	 */
	String value = "100";
	/**
	 * Discounted price as text, taken from the latest discount reply and passed into the order
	 * URL.
	 */
	String price = "";
	private String tempAddress = "";// 通过输入手机号，查询到的地址

	/**
	 * Card grade name filled by GET_CARD_MINE; it stays empty until the card reply arrives.
	 */
	private String cardLevel = "";
	private Context mContext;
	private EditText etTelPhoneNo;// 手机号码
	private Myhandler myhandler;

	private LinearLayout llmoreback;
	private TextView tvmoreleft;

	private String mobile = "";
	private String ofName = "";
	private String disMoney = "";// 选择充值面额后的折扣
	DecimalFormat df = new DecimalFormat("#0.00");// 保留两位小数

	private OfPayCardBean ofayBean;
	private CardBean cardBean;

	/**
	 * The two flags record which of the two async replies has arrived. The progress bar is hidden,
	 * and typing re-triggers discount lookups, only once both are true.
	 */
	private boolean hasdiscount = false;
	private boolean hascard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("OfPayOrderActivity", "onCreate");

		setContentView(R.layout.ofpay_order_layout);
		// Created before findView and the tasks, because both the tasks and later clicks post to
		// this handler.
		myhandler = new Myhandler();

		initContext();
		// findView must run first: it may prefill mobile from the logged-in user, and the check
		// below relies on that value.
		findView();

		if (NetUtil.checkNet(OfPayOrderActivity.this)) {

			new LoadCardMineTask(mContext, myhandler).execute();

			// The discount is requested up front only when a valid number was prefilled; otherwise
			// the first tile click requests it.
			if (!StringUtil.isBlank(mobile) && StringUtil.isMobile(mobile)) {
				new LoadGetMobileDisTask(mContext, getCardDis(), myhandler)
						.execute();
			}

		} else {
			Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void findView() {
		super.findView();
		tvToLevel = (TextView) findViewById(R.id.tvToLevel);
		tvToLevel.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("手机充值");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		etTelPhoneNo = (EditText) findViewById(R.id.etTelPhoneNo);
		etTelPhoneNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Spaces are removed so pasted or formatted numbers still validate.
				String strTel = StringUtil.removeSpace(etTelPhoneNo.getText().toString().trim());
				// mobile is updated on every edit, even an invalid one, so tile clicks validate
				// the current text.
				mobile = strTel;

				if (StringUtil.isMobile(strTel)) {
					// Once both replies have arrived, a new valid number re-runs the lookup for
					// the currently selected value. getValueView maps the value back to its tile
					// so the highlight stays the same.
					if(hascard&&hasdiscount){
						setValue(getValueView(value),value);
					}
				}
			}
		});
		ivContact = (ImageView) findViewById(R.id.ivContact);// 获取通讯录里的联系人
		ivContact.setOnClickListener(this);
		tvLocation = (TextView) this.findViewById(R.id.tvLocation);
		tvPayValue = (TextView) this.findViewById(R.id.tvPayValue);

		tvPayPrice = (TextView) this.findViewById(R.id.tvPayPrice);
		tvVipPrice = (TextView) this.findViewById(R.id.tvVipPrice);

		tvValue200 = (TextView) this.findViewById(R.id.tvValue200);
		tvValue20 = (TextView) this.findViewById(R.id.tvValue20);
		tvValue30 = (TextView) this.findViewById(R.id.tvValue30);

		tvValue50 = (TextView) this.findViewById(R.id.tvValue50);
		tvValue100 = (TextView) this.findViewById(R.id.tvValue100);
		tvValue300 = (TextView) this.findViewById(R.id.tvValue300);

		tvValue200.setOnClickListener(this);
		tvValue20.setOnClickListener(this);
		tvValue30.setOnClickListener(this);

		tvValue50.setOnClickListener(this);
		tvValue100.setOnClickListener(this);
		tvValue300.setOnClickListener(this);

		btnSubmitAdd = (Button) findViewById(R.id.btnSubmitAdd);
		btnSubmitAdd.setOnClickListener(this);

		// Matches the default value "100".
		tvPayValue.setText("100元");

		// The "" + prefix turns a null username into the text "null", so the blank check only
		// catches empty names.
		if (!StringUtil.isBlank("" + SharedPrefUtil.getUserBean(mContext).getUsername())) {

			// 用户已登录时，若用户的手机号有效，则默认填入该手机号码
			String strPhone = StringUtil.removeSpace("" + SharedPrefUtil.getUserBean(mContext).getMobile());
			if (StringUtil.isMobile(strPhone)) {
				etTelPhoneNo.setText(strPhone);
				mobile = strPhone;
				// Puts the cursor after the prefilled digits.
				etTelPhoneNo.setSelection(etTelPhoneNo.getText().toString().length());
			}
		}

		tvCardLevelDic = (TextView) findViewById(R.id.tvCardLevelDic);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_TEL_CONTECT:
			if (resultCode == RESULT_OK && null != data) {
				Uri contactData = data.getData();
				// The picked contact's row; getContactPhone reads the first row.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				String num = getContactPhone(cursor);
				// The text watcher then fires and updates mobile from the stripped number.
				etTelPhoneNo.setText(num.replace(" ", ""));
				etTelPhoneNo.setSelection(num.replace(" ", "").length());
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Returns an empty string when the contact has no phone. Otherwise it queries every phone row
	 * for that contact id and keeps overwriting result, so a contact with several numbers yields
	 * the last one the cursor returns.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phone = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);
			if (phone.moveToFirst()) {
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					phone.getInt(typeindex);
					String phoneNumber = phone.getString(index);
					result = phoneNumber;
				}
			}
			// Only the inner phone cursor is closed here.
			if (!phone.isClosed()) {
				phone.close();
			}
		}
		return result;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvToLevel:
			Intent levelIntent = new Intent(mContext, WebViewActivity.class);
			// The access token goes into the query string so the level page knows the user.
			levelIntent
					.putExtra(
							"url",
							"http://api.payapp.example/card/promote?accessToken="
									+ SharedPrefUtil.getToken(mContext));

			levelIntent.putExtra("title", "等级说明");
			startActivity(levelIntent);
			break;
		case R.id.tvValue200:
			// Each tile needs a valid number first, because setValue starts a discount lookup for
			// that number.
			if (StringUtil.isMobile(mobile)) {
				setValue(tvValue200, "200");
			} else {
				ToastUtil.showShort(mContext, "请输入正确的手机号");
			}
		
			break;
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmitAdd:
			// The text is re-read and validated directly, rather than relying on the mobile field.
			String strTel = StringUtil.removeSpace(etTelPhoneNo.getText()
					.toString().trim());

			if (!StringUtil.isMobile(strTel)) {
				Toast.makeText(mContext, "手机号格式不正确",
						Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("手机充值")
					.setMessage("确定要给此号码充值吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The order itself is handled in Myhandler under CARD_NOMONEY, using
							// the price and disMoney from the latest discount reply.
							myhandler.sendEmptyMessage(CARD_NOMONEY);

						}
					}).setNegativeButton("否", null);
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.ivContact:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// The result comes back in onActivityResult under this request code.
			startActivityForResult(intent, GET_TEL_CONTECT);
			break;

		case R.id.tvValue20:
			if (StringUtil.isMobile(mobile)) {
				setValue(tvValue20, "20");
			} else {
				ToastUtil.showShort(mContext, "请输入正确的手机号");
			}

			break;

		case R.id.tvValue30:
			if (StringUtil.isMobile(mobile)) {
				setValue(tvValue30, "30");
			} else {
				ToastUtil.showShort(mContext, "请输入正确的手机号");
			}

			break;

		case R.id.tvValue50:
			if (StringUtil.isMobile(mobile)) {
				setValue(tvValue50, "50");
			} else {
				
				ToastUtil.showShort(mContext, "请输入正确的手机号");
			}
	
			break;

		case R.id.tvValue100:
			if (StringUtil.isMobile(mobile)) {
				setValue(tvValue100, "100");
			} else {
				
				ToastUtil.showShort(mContext, "请输入正确的手机号");
			}
	
			break;

		case R.id.tvValue300:
			if (StringUtil.isMobile(mobile)) {
				setValue(tvValue300, "300");
			} else {
				ToastUtil.showShort(mContext, "请输入正确的手机号");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the loading dialog and greys out submit until a discount reply (GET_CARD_DISCOUNT)
	 * re-enables it; CARD_FAIL keeps it disabled. value is assigned before getCardDis runs because
	 * getCardDis reads it for the request.
	 */
	private void setValue(TextView tempTv, String tempValue) {
		if(pd==null){
			pd= ProgressDialog.createLoadingDialog(mContext, "正在更新折扣...");
		}
		pd.show();
		btnSubmitAdd.setClickable(false);
		btnSubmitAdd.setBackgroundResource(R.color.color_grey);
		// All six tiles are cleared so that only the tapped one shows the checked background.
		initBackground();
		tempTv.setBackgroundResource(R.drawable.ofpay_check);
		value = tempValue;
		tvPayValue.setText(value + "元");
		String strTel = StringUtil.removeSpace(etTelPhoneNo.getText().toString().trim());
		if (StringUtil.isMobile(strTel)) {
			new LoadGetMobileDisTask(mContext, getCardDis(), myhandler)
					.execute();
		} else {
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void initBackground() {
		tvValue200.setBackgroundResource(R.drawable.ofpay_none);
		tvValue20.setBackgroundResource(R.drawable.ofpay_none);
		tvValue30.setBackgroundResource(R.drawable.ofpay_none);
		tvValue50.setBackgroundResource(R.drawable.ofpay_none);
		tvValue100.setBackgroundResource(R.drawable.ofpay_none);
		tvValue300.setBackgroundResource(R.drawable.ofpay_none);

	}

	/**
	 * Any value other than the five listed falls back to the 100 tile, matching the default value.
	 */
	private TextView getValueView(String tempValue) {
		if ("20".equals(tempValue)) return tvValue20;
		if ("30".equals(tempValue)) return tvValue30;
		if ("50".equals(tempValue)) return tvValue50;
		if ("200".equals(tempValue)) return tvValue200;
		if ("300".equals(tempValue)) return tvValue300;
		return tvValue100;
	}

	/**
	 * Captures token, mobile and value as they are at call time; a later change needs a new
	 * request.
	 */
	private List<PostParameter> getCardDis() {
		List<PostParameter> parameters = new ArrayList<PostParameter>();
		parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
		parameters.add(new PostParameter("mobile", mobile));
		parameters.add(new PostParameter("value", value));
		return parameters;
	}

	@Override
	public void fillData() {
		super.fillData();
		
		// "会员卡余额:" is six characters, so the span from 6 to length-1 colours only the amount. For
		// example, with a balance of 12.5 the text is 11 characters long, and 6..10 covers "12.5"
		// but not the trailing "元".
		String temp="会员卡余额:"+cardBean.getMoney()+"元";
		
        SpannableStringBuilder style=new SpannableStringBuilder(temp);  
        style.setSpan(new ForegroundColorSpan(Color.RED),6,temp.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tvVipPrice.setText(style);
	}

	/**
	 * Needs ofayBean from a discount reply and a numeric value. price is overwritten from the bean
	 * again here.
	 */
	private void getDiscount() {
		Double strdis = ofayBean.getPrice();
		price = strdis.toString();

		String temp = "(优惠价" + strdis + "元)";
		SpannableStringBuilder style = new SpannableStringBuilder(temp);
		// The prefix "(优惠价" is four characters and "元)" is two, so 4..length-2 colours just the
		// price. For example, 98.5 gives a 10-character string, and 4..8 is "98.5".
		style.setSpan(new ForegroundColorSpan(Color.RED), 4, temp.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPayPrice.setText(style);

		// The saving is face value minus price in two-decimal form. For example, value "100" and
		// price 98.5 give "1.50", so a 银卡 card shows "银卡优惠1.50".
		String discountPrice = cardLevel + "优惠"
				+ df.format(Double.parseDouble(value) - strdis);
		disMoney = df.format(Double.parseDouble(value) - strdis);
		SpannableStringBuilder styledis = new SpannableStringBuilder(
				discountPrice);
		styledis.setSpan(
				new ForegroundColorSpan(Color.RED),
				(cardLevel.length() + 2),
				discountPrice.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvCardLevelDic.setText(styledis);

	}
	
	/** 跳转登陆界面 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext,
				LoginActivity.class);
		// These extras tell the login screen to open nextClass once the user signs in.
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	/**
	 * Runs on the thread that created it, the UI thread in onCreate, so the task replies can touch
	 * views directly.
	 */
	private class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case GET_TEL_ADDRESS:
				// 获取手机号码的归属地
				String tempTel = etTelPhoneNo.getText().toString().trim();
				// Finds the number inside tempAddress, skips 12 characters past its start, drops
				// the last 9, and shows the third space-separated token. This works only when
				// tempAddress has exactly that layout.
				int start = tempAddress.indexOf(StringUtil.removeSpace(tempTel));
				String[] strTemp = tempAddress.substring((start + 12), (tempAddress.length() - 9))
						.split(" ");
				tvLocation.setText(strTemp[2]);

				break;

			// 获取折扣
			case GET_CARD_DISCOUNT:
				bundle = msg.getData();
				// The discount task puts an OfPayCardBean under the key "ofPayCard".
				ofayBean = (OfPayCardBean) bundle.getSerializable("ofPayCard");
				ofName = ofayBean.getName();
				price = ofayBean.getPrice().toString();
				// Must follow the bean assignment, since getDiscount reads ofayBean.
				getDiscount();
				btnSubmitAdd.setClickable(true);
				btnSubmitAdd.setBackgroundResource(R.drawable.button_drawable_stretch);
				
				// Dismissal is wrapped so a failure here can't stop the flags below from being
				// set.
				try{
					if(pd!=null){
						pd.dismiss();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				hasdiscount=true;
				if(hascard&&hasdiscount){
					progressbar.setVisibility(View.GONE);
				}
				break;

			case GET_CARD_MINE:
				bundle = msg.getData();
				cardBean = (CardBean) bundle.getSerializable("cardBean");
				// Grades 0 to 4 map to level names; any other grade leaves cardLevel as it was.
				switch (cardBean.getGrade()) {
				case 0:
					cardLevel = "普通卡";
					break;
				case 1:
					cardLevel = "银卡";
					break;
				case 2:
					cardLevel = "金卡";
					break;
				case 3:
					cardLevel = "白金卡";
					break;
				case 4:
					cardLevel = "黑金卡";
					break;
				default:
					break;
				}
				
				hascard=true;
				if(hascard&&hasdiscount){
					progressbar.setVisibility(View.GONE);
				}
				
				// fillData reads cardBean, so it runs only after the bean is stored.
				fillData();
				
				break;

		
			case CARD_NOMONEY:
				
				// Without a login, the user goes to the login screen with this activity as the
				// next screen.
				if (SharedPrefUtil.checkLogin(mContext)) {

					String locationId = SharedPrefUtil.getLocationId(mContext);
					// The raw trimmed text is sent as the account, spaces included, unlike the
					// validation check.
					String account = etTelPhoneNo.getText().toString().trim();
					String discount = disMoney;
					String val = value;
					Log.d("WebUrl", "webUrl  discount:" +  disMoney);
					
					String url = SwitchPayItem.getMobileOrderUrl(mContext,
							locationId, account, discount, price, val);
					
					String title = "手机充值";
					SwitchPayItem.PayItem payItem = SwitchPayItem.PayItem.MobileOrder;
					Intent intent = new Intent(mContext,
							PayWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					intent.putExtra("payItem", payItem);
					startActivity(intent);	
					// Submit is re-enabled so the user can start another order after returning
					// from payment.
					btnSubmitAdd.setClickable(true);
					btnSubmitAdd.setBackgroundResource(R.drawable.button_drawable_stretch);
				} else {
					LoginAction(OfPayOrderActivity.class);
				}

				break;
			case CARD_FAIL:
				try{
					if(pd!=null){
						pd.dismiss();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Leaves submit disabled so no order can be placed without a discount price.
				btnSubmitAdd.setClickable(false);
				btnSubmitAdd.setBackgroundResource(R.color.color_grey);
				
				break;
			default:
				break;
			}
		}
	}

}
