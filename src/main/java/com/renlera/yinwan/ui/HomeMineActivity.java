/*
 * Runs the "mine" tab, which shows either a logged-out panel with register and login links or a
 * greeting, member badge, cart count and unread badges per section. Taps go to account screens,
 * and most of them first send the user to the login screen when no login is stored. On every
 * resume the screen re-reads stored preferences and asks the server for the cart count, and
 * fillData then asks for the membership card. Tapping the avatar starts a chain of activity
 * results and background tasks: capture or pick a photo, crop it into one shared file, fetch an
 * upload token and key, upload the file, then save the resulting URL to the user. Badge refreshes
 * are also public static methods that read the context and views stored by the running instance.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.qiniu.IO;
import com.renlera.yinwan.qiniu.JSONObjectRet;
import com.renlera.yinwan.qiniu.PutExtras;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMineActivity extends UIBaseActivity implements
		View.OnClickListener {
	private TextView tvCartNum;
	private LinearLayout llShoppingCart, llExplore, llCollect, llEvaluate,
			llLocation, llSafe, llSet, llSignin,llShopOrder,llCompanyOrder ;
	private RelativeLayout rlLoginNull, rlLoginShow;
	private TextView tvRegister, tvLogin, tvUserName, tvShopMessage;
	private TextView tvIsCard;
	private CircularImage ivtouxiang;
	private LinearLayout llIsCard,llgrouporder;
	/**
	 * Static so the static newPost methods can use it. initContext sets it, so it always holds the
	 * most recently created instance.
	 */
	private static Context mContext;
	/** 更多中的左边菜单 **/
	private ImageView btnmoreleft;
	/** 更多中的标题 **/
	private TextView tvmoreleft;
	private LinearLayout btnmoreright;
	/**
	 * Request codes for startActivityForResult, matched in the second switch of onActivityResult.
	 * HOME_MINE_SET is sent by the settings entry but has no case there, so its result is ignored.
	 */
	public static final int HOME_MINE_LOGIN = 0x0001;
	public static final int HOME_MINE_UPDATE = 0x0002;
	public static final int HOME_MINE_SAFE = 0x0003;
	public static final int HOME_MINE_SET = 0x0004;
	public static final int LOCATION_ACTION = 10;
	/**
	 * Static reference to the last created instance, assigned in onCreate.
	 */
	public static HomeMineActivity homeminaActivity = null;
	/**
	 * Static so the static newPost methods can reach the badges without an instance.
	 */
	private static TextView new_post, new_post2, new_post3,  new_post4, new_post5;
	private int cartNum;
	/**银湾返回的card**/
	CardBean cardBean;
	/**
	 * domain is computed once when the class loads, so changing bucketName later does not change
	 * it. It becomes the host of the photo URL built in doUpload.
	 */
	public static String bucketName = "";
	public static String domain = bucketName+"img.photos.example";
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	/**
	 * The handler is created before findView and bound to the main looper. Each PHOTOTOKEN
	 * message, including retries sent from task callbacks, therefore starts loadGetTokenTask on
	 * the UI thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mine_layout);
		initContext();
		myPhopohandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PHOTOTOKEN:
					new loadGetTokenTask().execute();
					break;
				}
			}
		};
		findView();
		homeminaActivity = this;
		Constants.SHOPPINGCARTNUM = true;
	}

	@Override
	public void initContext() {
		mContext = this;
	}

	/**
	 * Runs on every return to this screen, so the cart count, login panel, avatar and badges
	 * reflect changes made in the screens opened from here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new LoadCartNumTask().execute();
		// isExitLogin wins over the stored login; when it is false, fillData still checks the
		// stored login itself.
		if (Constants.isExitLogin) {
			rlLoginNull.setVisibility(View.VISIBLE);
			rlLoginShow.setVisibility(View.GONE);
		} else {
			fillData();
		}
		// The avatar is redrawn on each resume because onStop cleared it through releaseImageView.
		// The stored URL gets the "!small.jpg" suffix appended before loading.
		if (!StringUtil.isBlank(SharedPrefUtil.getPhoto(HomeMineActivity.this)))
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(
							SharedPrefUtil.getPhoto(HomeMineActivity.this)
									+ "!small.jpg", ivtouxiang);
		if (SharedPrefUtil.checkLogin(mContext)) {
			// Badge rule: a stored count is shown as the badge text unless it is null or "0", so
			// "3" shows a badge reading 3 and "0" hides it. The comment badge is a flag instead
			// and is shown only for "true".
			if(SharedPrefUtil.getShopOrder(mContext) != null&&!SharedPrefUtil
					.getShopOrder(mContext).equals("0")){
				// 商城物业
				new_post.setVisibility(View.VISIBLE);
				
				new_post.setText(SharedPrefUtil.getShopOrder(mContext));
			}else{
				new_post.setVisibility(View.GONE);
			}
			if(SharedPrefUtil.getCompanyOrder(mContext) != null&&!SharedPrefUtil
					.getCompanyOrder(mContext).equals("0")){
				new_post2.setVisibility(View.VISIBLE);
				new_post2.setText(SharedPrefUtil
						.getCompanyOrder(mContext));
			}else{
				new_post2.setVisibility(View.GONE);
			}
			if(SharedPrefUtil.getGrouponOrder(mContext) != null&&!SharedPrefUtil
					.getGrouponOrder(mContext).equals("0")){
				// 团购
				new_post3.setVisibility(View.VISIBLE);
				
				new_post3.setText(SharedPrefUtil
						.getGrouponOrder(mContext));
			}else{
				new_post3.setVisibility(View.GONE);
			}
			if(SharedPrefUtil.getMyComment(mContext) != null&&SharedPrefUtil
					.getMyComment(mContext).equals("true")){
				new_post5.setVisibility(View.VISIBLE);
			}else{
				new_post5.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads mContext and the static badge view, so it works only after an instance has run
	 * onCreate and findView.
	 */
	public static void newPost() {
		if (!SharedPrefUtil.getShopOrder(mContext).equals("0")) {
			new_post.setVisibility(View.VISIBLE);
			new_post.setText(SharedPrefUtil.getShopOrder(mContext));
		} else {
			new_post.setVisibility(View.GONE);
		}
	}
	public static void newPost2() {
		if (!SharedPrefUtil.getCompanyOrder(mContext).equals("0")) {
			new_post2.setVisibility(View.VISIBLE);
			new_post2.setText(SharedPrefUtil.getCompanyOrder(mContext));
		} else {
			new_post2.setVisibility(View.GONE);
		}
	}
	public static void newPost3() {
		if (!SharedPrefUtil.getGrouponOrder(mContext).equals("0")) {
			new_post3.setVisibility(View.VISIBLE);
			new_post3.setText(SharedPrefUtil.getGrouponOrder(mContext));
		} else {
			new_post3.setVisibility(View.GONE);
		}
	}

	/**
	 * Only ever turns the coupon badge on; nothing in this method hides it again.
	 */
	public static void newPost4() {
		if (SharedPrefUtil.getCoupon(mContext).equals("true")) {
			new_post4.setVisibility(View.VISIBLE);
		}
	}

	public static void newPost5() {
		if (SharedPrefUtil.getMyComment(mContext)
				.equals("true")) {
			new_post5.setVisibility(View.VISIBLE);
		} else {
			new_post5.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the avatar drawable while the screen is not visible; onResume loads it again from the
	 * stored URL.
	 */
	@Override
	protected void onStop() {
		releaseImageView(ivtouxiang);
		super.onStop();
	}

	/**
	 * 获取控件id
	 */
	@SuppressLint("SdCardPath")
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		// Fixed title for this tab; the left button is hidden here.
		tvmoreleft.setText("银湾社区生活网");
		btnmoreleft = (ImageView) findViewById(R.id.btnmoreleft);
		btnmoreleft.setVisibility(View.GONE);
		btnmoreright = (LinearLayout) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		tvCartNum = (TextView) findViewById(R.id.tvCartNum);
		llgrouporder= (LinearLayout) findViewById(R.id.llgrouporder);
		llgrouporder.setOnClickListener(this);
		llShoppingCart = (LinearLayout) findViewById(R.id.llShoppingCart);
		llShoppingCart.setOnClickListener(this);
		llCompanyOrder = (LinearLayout) findViewById(R.id.llCompanyOrder);
		llCompanyOrder.setOnClickListener(this);
		llExplore = (LinearLayout) findViewById(R.id.llExplore);
		llCollect = (LinearLayout) findViewById(R.id.llCollect);
		llEvaluate = (LinearLayout) findViewById(R.id.llEvaluate);
		llLocation = (LinearLayout) findViewById(R.id.llLocation);
		llSafe = (LinearLayout) findViewById(R.id.llSafe);
		llSet = (LinearLayout) findViewById(R.id.llSet);
		llExplore.setOnClickListener(this);
		llCollect.setOnClickListener(this);
		llEvaluate.setOnClickListener(this);
		llLocation.setOnClickListener(this);
		llSafe.setOnClickListener(this);
		llSet.setOnClickListener(this);
		llSignin = (LinearLayout) findViewById(R.id.llSignin);
		llSignin.setOnClickListener(this);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvRegister.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		rlLoginNull = (RelativeLayout) findViewById(R.id.rlLoginNull);
		rlLoginShow = (RelativeLayout) findViewById(R.id.rlLoginShow);
		
		// 商城物业订单
		llShopOrder=(LinearLayout) findViewById(R.id.llShopOrder);
		llShopOrder.setOnClickListener(this);
		
		
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvShopMessage = (TextView) findViewById(R.id.tvShopMessage);
		ivtouxiang = (CircularImage) findViewById(R.id.ivtouxiang);
		tvIsCard = (TextView) findViewById(R.id.tvIsCard);
		llIsCard = (LinearLayout) findViewById(R.id.llIsCard);
		llIsCard.setOnClickListener(this);

		ivtouxiang.setOnClickListener(this);
		// First avatar load when the views are created; onResume repeats it after every stop.
		if (!StringUtil.isBlank(SharedPrefUtil.getPhoto(HomeMineActivity.this)))
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(
							SharedPrefUtil.getPhoto(HomeMineActivity.this)
									+ "!small.jpg", ivtouxiang);
		// Removes any image left at the path that finalUri points to, so the avatar flow never
		// starts from an earlier crop.
		File file = new File("/sdcard/temp.jpg");
		if (file.exists()) {
			file.delete();
		}
		// These badge views are static fields, so each new instance rebinds them to its own
		// layout.
		new_post = (TextView) findViewById(R.id.new_post);
		new_post2 = (TextView) findViewById(R.id.new_post2);
		new_post3 = (TextView) findViewById(R.id.new_post3);
		new_post5 = (TextView) findViewById(R.id.new_post5);
	}

	/**
	 * Called from onResume when the shared exit flag is not set. It re-checks the stored login,
	 * then either fills the greeting and starts LoadCardViewTask or falls back to the logged-out
	 * panel.
	 */
	@Override
	public void fillData() {
		super.fillData();
		if (SharedPrefUtil.checkLogin(this)) {
			rlLoginNull.setVisibility(View.GONE);
			rlLoginShow.setVisibility(View.VISIBLE);
			String nickname = SharedPrefUtil.getUserBean(this).getNickname();
			// A blank nickname falls back to a fixed default name.
			if (StringUtil.isBlank(nickname))
				nickname = "业主";
			// Greeting by hour: 6–11 morning, 12 noon, 13–18 afternoon, 19–23 evening, 0–5 early
			// morning. For example, hour 5 fails the first four tests and matches getHour()<6.
			if(StringUtil.getHour()>5&&StringUtil.getHour()<12){
				tvUserName.setText(nickname+"，早上好");
				tvShopMessage.setText("新的一天开始了,今天要做些什么呢 ~");
			}
			if(StringUtil.getHour()==12){
				tvUserName.setText(nickname+"，中午好");
				tvShopMessage.setText("休息一下,吃顿丰盛的午餐吧 ~");
			}
			if(StringUtil.getHour()>12&&StringUtil.getHour()<19){
				tvUserName.setText(nickname+"，下午好");
				tvShopMessage.setText("泡杯清茶,小憩一下吧 ~");
			}
			if(StringUtil.getHour()>18&&StringUtil.getHour()<24){
				tvUserName.setText(nickname+"，晚上好");
				tvShopMessage.setText("累了一天,好好休息吧 ~");
			}
			if(StringUtil.getHour()<6){
				tvUserName.setText(nickname+"，凌晨好");
				tvShopMessage.setText("夜猫子的你,现在在做什么呢");
			}
			// 是不是会员
			new LoadCardViewTask().execute();
		} else {
			rlLoginNull.setVisibility(View.VISIBLE);
			rlLoginShow.setVisibility(View.GONE);
		}
	}

	/**
	 * Most entries follow one pattern: when logged in, open the target screen; otherwise call
	 * LoginAction with that target class. Explore, settings, register, login, the member card and
	 * the avatar open without any login check.
	 */
	@Override
	public void onClick(View v) {
		Intent intentlogin = null;
		switch (v.getId()) {

		case R.id.llSetData:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent UpdateDataintent = new Intent(this,
						UpdateDataActivity.class);
				startActivityForResult(UpdateDataintent, HOME_MINE_UPDATE);
			} else {
				LoginAction(UpdateDataActivity.class);
			}
			break;
		case R.id.llSetPassWord:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent UpdatePasswordintent = new Intent(this,
						UpdatePasswordActivity.class);
				startActivityForResult(UpdatePasswordintent, HOME_MINE_LOGIN);
			} else {
				LoginAction(UpdatePasswordActivity.class);
			}
			break;
		// 更多中的icon
		case R.id.btnmoreright:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent Messageintent = new Intent(this,
						NotificationListActivity.class);
				startActivity(Messageintent);
			} else {
				LoginAction(NotificationListActivity.class);
			}
			break;
		case R.id.llIsCard:
			Intent huiyuanIntent = new Intent(this, HuiYuanActivity.class);
			startActivity(huiyuanIntent);
			break;
		case R.id.llShoppingCart:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent shoppigncart = new Intent(mContext,
						HomeMineCartActivity.class);
				startActivity(shoppigncart);
			} else {
				LoginAction(HomeMineCartActivity.class);
			}
			break;
		case R.id.llExplore:
			Intent Exploreintent = new Intent(this, ExploreActivity.class);
			startActivity(Exploreintent);
			break;
		case R.id.llCollect:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent Collectintent = new Intent(this, MyCollectActivity.class);
				startActivity(Collectintent);
			} else {
				LoginAction(MyCollectActivity.class);
			}
			break;
		case R.id.llEvaluate:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent Evaluateintent = new Intent(this,
						ReviewAllActivity.class);
				Evaluateintent.putExtra("init", "0");
				startActivity(Evaluateintent);
				// The comment flag is cleared once the reviews screen opens, so onResume and
				// newPost5 hide that badge afterward.
				SharedPrefUtil.setMyComment(mContext, "false");
			} else {
				LoginAction(ReviewAllActivity.class);
			}
			break;
		case R.id.llLocation:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent locationintent = new Intent(this,
						AddressListActivity.class);
				Constants.isChooseAddress = false;
				startActivity(locationintent);
			} else {
				LoginAction(AddressListActivity.class);
			}
			break;
		case R.id.llSafe:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent UpdateDataintent = new Intent(this,
						AccountSecurity.class);
				startActivityForResult(UpdateDataintent, HOME_MINE_SAFE);
			} else {
				LoginAction(AccountSecurity.class);
			}
			break;
		case R.id.llSet:
			Intent setIntent = new Intent(this, HomeMoreActivity.class);
			startActivityForResult(setIntent, HOME_MINE_SET);
			break;
		case R.id.tvRegister:
			Intent Registerintent = new Intent(this, RegistActivity.class);
			startActivity(Registerintent);
			break;
		case R.id.tvLogin:
			intentlogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentlogin);
			break;
		case R.id.ivtouxiang:
			showPhotoDialog();
			break;
		case R.id.llSignin:
			// When logged out, sign-in does nothing at all; no login screen is opened.
			if (SharedPrefUtil.checkLogin(mContext)) {
				new LoadClockinTask().execute();
			}
			break;
		// 商城物业
		case R.id.llShopOrder:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent yiquxiaointent = new Intent(this,OrderShopActivity.class);
				yiquxiaointent.putExtra("states", "");
				startActivity(yiquxiaointent);
				// Opening shop orders resets the stored count to "0", which onResume and newPost
				// treat as no badge.
				SharedPrefUtil.setShopOrder(mContext,"0");
			} else {
				LoginAction(OrderShopActivity.class);
			}
			break;
		//物业订单
		case R.id.llCompanyOrder:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent intentwuye = new Intent(mContext, CompanyOrderActivity.class);
				startActivity(intentwuye);
				// Same reset for the company order count, which clears new_post2 on the next
				// resume.
				SharedPrefUtil.setCompanyOrder(mContext, "0");
			} else {
				LoginAction(CompanyOrderActivity.class);
			}
			break;
			//团购订单
		case R.id.llgrouporder:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent groupIntent = new Intent(this,OrderGrouponActivity.class);
				startActivity(groupIntent);
			} else {
				LoginAction(OrderGrouponActivity.class);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the cart count with the stored access token. A SystemException ends as a null
	 * result, which onPostExecute ignores without any message.
	 */
	class LoadCartNumTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("cart/quantities", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On SUCCESS, "msg" carries the count as an int: 0 hides the badge and 4 shows
					// "4". FAIL hides the badge, and any other status leaves it as it was.
					if (result.getInt("status") == Constants.SUCCESS) {
						cartNum = result.getInt("msg");
						if (cartNum == 0) {
							tvCartNum.setVisibility(View.GONE);
						} else {
							tvCartNum.setText(cartNum + "");
							tvCartNum.setVisibility(View.VISIBLE);
						}
					} else if (result.getInt("status") == Constants.FAIL) {
						tvCartNum.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Asks the server for the user's card with the access token. A null result or unreadable JSON
	 * shows a load-failure toast.
	 */
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(HomeMineActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("card/mine", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {

						// The "card" object is mapped to CardBean through fastjson. Only state "1"
						// shows the member views; other states leave their visibility unchanged.
						cardBean = JSON.parseObject(
								result.getJSONObject("card").toString(),
								CardBean.class);
						if (cardBean.getState().equals("1")) {
							tvIsCard.setVisibility(View.VISIBLE);
							llIsCard.setVisibility(View.VISIBLE);
						}
					} else if (result.getInt("status") == Constants.FAIL) {
						llIsCard.setVisibility(View.GONE);
						tvIsCard.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs the daily sign-in request. pd is a progress dialog shared with LoadUpdatePhotoTask; it
	 * is created on first use and reused after that.
	 */
	class LoadClockinTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(
						HomeMineActivity.this, "请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Waits 500 ms before sending; an interruption only prints the trace and the
				// request still goes out.
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				// The token is sent only when it is not blank; otherwise the request goes out
				// without parameters.
				if (!StringUtil.isBlank(SharedPrefUtil
						.getToken(HomeMineActivity.this))) {
					list.add(new PostParameter("accessToken", SharedPrefUtil
							.getToken(HomeMineActivity.this)));
				}
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("clockin/save", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();
			if (result != null) {
				try {
					// The server's "msg" is shown for every status; RELOGIN also opens the login
					// screen.
					Toast.makeText(HomeMineActivity.this,
							result.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					if (result.getInt("status") == Constants.RELOGIN) {
						startActivity(new Intent(HomeMineActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the login screen with HasNext set and the intended screen class in NextClass; what
	 * happens after login is up to the login screen.
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	/************************************************ 修改头像 ************************************************/
	public static final int PICTURE_LOCAL = 0;
	public static final int PICK_IMAGE_VIEW = 3020;
	public static final int TAKE_WITH_CAMERA = 3023;
	/**
	 * uptoken, TimeName and backUri each carry one step's output to the next step: the upload
	 * token, the object key and the final photo URL.
	 */
	public String uptoken = "";
	public String TimeName = "";
	public String backUri = "";
	/**
	 * One fixed file serves as camera output, crop input and output, preview source and upload
	 * source, so each new photo overwrites the previous one.
	 */
	@SuppressLint("SdCardPath")
	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");

	/**
	 * Two switches run in turn. The first handles the avatar steps and only on RESULT_OK; the
	 * second handles the account screens and checks the result code in each case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
		switch (requestCode) {
		// The crop result arrives here only on RESULT_OK. The cropped file at finalUri is
		// previewed, then PHOTOTOKEN starts the chain: token, then key, then upload, then saving
		// the new photo URL to the user.
		case PICTURE_LOCAL:
			try {
				Uri soureUri = finalUri;
				Bitmap bitmap = decodeUriAsBitmap(soureUri);
				ivtouxiang.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The send sits outside the try, so the upload chain starts even when the preview
			// decode fails.
			myPhopohandler.sendEmptyMessage(PHOTOTOKEN);
			break;
		case PICK_IMAGE_VIEW:
			try {
				Uri uri = data.getData();
				cropImage(uri);
			} catch (NullPointerException e) {
				// nothing was picked
			}
			break;
		case TAKE_WITH_CAMERA:
			// The camera wrote its picture to finalUri, so that same file is sent to the crop
			// step.
			Uri source = finalUri;
			cropImage(source);
			break;
		}
		switch (requestCode) {
		case HOME_MINE_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				if (SharedPrefUtil.checkLogin(this)) {
					rlLoginNull.setVisibility(View.GONE);
					rlLoginShow.setVisibility(View.VISIBLE);
					String nickname = SharedPrefUtil.getUserBean(this)
							.getNickname();
					if (StringUtil.isBlank(nickname))
						nickname = "用户";
					// After these account screens the greeting uses a fixed prefix with the
					// nickname and the stored intro, not the hour-based text from fillData.
					tvUserName.setText("早上好:" + nickname);
					tvShopMessage
							.setText(SharedPrefUtil.getUserBean(this)
									.getIntro());
				}
			}
			break;
		case HOME_MINE_UPDATE:
			if (resultCode == Activity.RESULT_OK) {
				String nickname = SharedPrefUtil.getUserBean(this).getNickname();
				if (StringUtil.isBlank(nickname))
					nickname = "用户";
				tvUserName.setText("早上好:" + nickname);
				tvShopMessage.setText(SharedPrefUtil
						.getIntro(HomeMineActivity.this));

			}
			break;
		case HOME_MINE_SAFE:
			// AccountSecurity result code 0 refreshes the name and intro; code 1 also restores the
			// logged-in panel when a login is stored.
			if (resultCode == 0) {
				String nickname = SharedPrefUtil.getUserBean(this).getNickname();
				if (StringUtil.isBlank(nickname))
					nickname = "用户";
				tvUserName.setText("早上好:" + nickname);
				tvShopMessage.setText(SharedPrefUtil
						.getIntro(HomeMineActivity.this));
			}

			if (resultCode == 1) {
				if (SharedPrefUtil.checkLogin(this)) {
					rlLoginNull.setVisibility(View.GONE);
					rlLoginShow.setVisibility(View.VISIBLE);
					String nickname = SharedPrefUtil.getUserBean(this)
							.getNickname();
					if (StringUtil.isBlank(nickname))
						nickname = "用户";
					tvUserName.setText("早上好:" + nickname);
					tvShopMessage
							.setText(SharedPrefUtil.getUserBean(this)
									.getIntro());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 100×100. Because return-data is false, the
	 * image is written to finalUri rather than returned in the intent, and the result comes back
	 * as PICTURE_LOCAL.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PICTURE_LOCAL);
	}

	/**
	 * Returns null when the URI cannot be opened, and BitmapFactory also returns null for data it
	 * cannot decode. The stream is closed in finally on both paths.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	private Handler myPhopohandler = null;
	private static final int PHOTOTOKEN = 22;

	/**
	 * Set when an upload starts and cleared in both callbacks, so a doUpload call made while an
	 * upload is running is dropped.
	 */
	boolean uploading = false;

	private void doUpload(Uri uri) {
		if (uploading) {
			return;
		}
		if (!uploading) {
			uploading = true;
			String key = TimeName;// 唯一，用于覆盖原来的图片
			PutExtras extra = new PutExtras();
			extra.params = new HashMap<String, String>();
			// Uploads the file under the server-issued token and key; the extra params map is sent
			// empty.
			IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {

				@Override
				public void onProcess(long current, long total) {

				}

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(JSONObject resp) {
					uploading = false;
					String key = resp.optString("key", "");
					backUri = "http://" + domain + "/" + key;
					// The new URL is saved on the server first; it is stored locally and shown
					// only after that call succeeds.
					new LoadUpdatePhotoTask().execute();
				}

				@Override
				public void onFailure(Exception ex) {
					uploading = false;
					ToastUtil.showShort(mContext, "图片上传失败");
				}
			});
		}

	}

	/**
	 * Sends backUri as user.photo. Only SUCCESS saves it to preferences and reloads the avatar
	 * with the small-image suffix; FAIL shows the server message, and RELOGIN opens the login
	 * screen.
	 */
	class LoadUpdatePhotoTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(
						HomeMineActivity.this, "请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(HomeMineActivity.this)));
				list.add(new PostParameter("user.photo", backUri));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("user/photo", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(HomeMineActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						SharedPrefUtil.setPhoto(HomeMineActivity.this, backUri);
						if (!StringUtil.isBlank(SharedPrefUtil
								.getPhoto(HomeMineActivity.this)))
							((CommonApplication) getApplicationContext())
									.getImgLoader()
									.DisplayImage(
											SharedPrefUtil
													.getPhoto(HomeMineActivity.this)
													+ "!small.jpg",
											ivtouxiang);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(HomeMineActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						startActivity(new Intent(HomeMineActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/** 获取七牛空间token **/
	class loadGetTokenTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				CompanyHelper baseHelper = new CompanyHelper();
				// A SystemException from the token request becomes a null result, which leads to a
				// load-failure toast.
				result = baseHelper.qiniuToken();
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// SUCCESS stores the upload token from "msg" and starts the key step. FAIL
					// posts PHOTOTOKEN again, which restarts the chain; any other status ends it
					// without a message.
					if (result.getInt("status") == Constants.SUCCESS) {
						uptoken = result.getString("msg");
						new loadGetTimeNameTask().execute();
					} else if (result.getInt("status") == Constants.FAIL) {
						myPhopohandler.sendEmptyMessage(PHOTOTOKEN);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 获取七牛空间TimeName **/
	class loadGetTimeNameTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				CompanyHelper baseHelper = new CompanyHelper();
				// Fetches the object key that doUpload uses; a SystemException becomes a null
				// result.
				result = baseHelper.qiniuKey();
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// SUCCESS stores the key and uploads the crop file at finalUri. FAIL goes back
					// through the handler, so the token is fetched again as well, not only the
					// key.
					if (result.getInt("status") == Constants.SUCCESS) {
						TimeName = result.getString("msg");
						System.out.println("时间成功");
						doUpload(finalUri);
					} else if (result.getInt("status") == Constants.FAIL) {
						System.out.println("时间失败");
						myPhopohandler.sendEmptyMessage(PHOTOTOKEN);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Back exits in two presses. With mExitTime at 10000, a press at 11500 is within 2000 ms and
	 * ends the process; a press at 12500 only shows the hint again and resets the time.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/*********************** 修改头像 ****************************/
	public void showPhotoDialog() {
		// "相机拍摄" opens the camera with its output at finalUri under TAKE_WITH_CAMERA. "手机相册" opens
		// the gallery picker under PICK_IMAGE_VIEW. Both results lead to cropImage in
		// onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作");
		builder.setMessage("选择头像");
		builder.setPositiveButton("相机拍摄", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent takephoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takephoto.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
				startActivityForResult(takephoto, TAKE_WITH_CAMERA);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("手机相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_IMAGE_VIEW);
				dialog.dismiss();
			}
		});
		AlertDialog dia = builder.create();
		dia.show();
	}

	/**
	 * Detaches the drawable's callback so it no longer points at the view, then clears both the
	 * image and the background.
	 */
	private void releaseImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d != null)
			d.setCallback(null);
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}
}
