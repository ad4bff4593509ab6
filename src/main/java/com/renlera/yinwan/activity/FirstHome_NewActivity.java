/*
 * Shows the home screen: an auto-rotating banner pager fed by a server ad list, five feature tiles
 * whose labels, colours and targets also come from the server, and city, community and search
 * buttons. On each resume LoadAdImgTask posts the stored location; on success it replaces ADlist
 * and intlist, restyles the tiles through initdates, rebuilds banner views and dots in
 * fillImageData, then installs a fresh adapter. A Timer ticks every five seconds and hands off to
 * advHandler on the main thread to step the pager, while the page listener keeps the dots in step.
 */
package com.renlera.yinwan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AdvertisBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.view.JazzyViewPager;
import com.renlera.yinwan.view.OutlineContainer;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener, so every tappable tile, title and button is handled by one
 * switch on view id in onClick.
 */
public class FirstHome_NewActivity extends FragmentActivity implements View.OnClickListener  {
	private LinearLayout llOwner, llWelfare, llNeighborhood, rlllLoanLeft,rlllLoanRight;
	private TextView tvOwner, tvWelfare, tvNeighborhood, tvLoan, tvLoan1, tvOwner1, tvWelfare1, tvNeighborhood1;
	private TextView tvLoanRight,tvLoanRight1;
	private ImageView ivWelfare,ivLoanLeft,ivLoanRight;
	/**
	 * Alias of the activity, used by inner classes and async callbacks where this would mean the
	 * inner object.
	 */
	private Context mContext = this;
	protected Dialog pd;
	private JazzyViewPager jvpContainer;
	private LinearLayout llBottomIndicator;
	private LinearLayout llTittle;
	private TextView tvTittle2, tvCompanyName;
	private Button ivSearchProduct;
	private Button btnRight, btnChangeCity;
	private FragmentManager topShowFM;
	private String tag = "MainHomeActivity.this";
	private long mExitTime;
	private final String firstImgUrl = "http://cdn.homeapp.example/grab.jpg";
	private final String secondImgUrl = "http://cdn.homeapp.example/welfare.png";
	private String neighborhoodWebUrl = "http://shop.neighbor.example/C001/index.aspx";
	private String loanWebUrl = "http://www.loan.example/wechat/investAction/queryAllBids";

	private String ownerUrl,welfareUrl,loanRightUrl;
	/**
	 * Banner entries from the server; while empty, the pager falls back to the single local image
	 * in locaImage.
	 */
	private List<AdvertisBean> ADlist = new ArrayList<AdvertisBean>();
	/**
	 * Bottom tile entries; initdates reads indexes 0 to 4, and the left loan tile checks index 3
	 * for a native model.
	 */
	private List<AdvertisBean> intlist = new ArrayList<AdvertisBean>();
	/**
	 * One banner view per ADlist entry, rebuilt by fillImageData; the adapter indexes it by page
	 * position, so its length has to match ADlist whenever the adapter reads it.
	 */
	private ImageView[] mImageViews = new ImageView[0];
	private ImageView[] mIndicators;
	/**
	 * Holds exactly one local fallback banner, which is why getCount returns 1 when ADlist is
	 * empty.
	 */
	private ImageView[] locaImage = new ImageView[1];
	private boolean isLoadingShowed = false;
	private Dialog pdGrab;
	RelativeLayout rlFirst;
	ImageView ivSecond;
	GifImageView givFirst;

	private AdvertisementAdapter advertisementAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firsthome_new);
		topShowFM = getSupportFragmentManager();
		// The timer starts before the views are looked up; its ticks only reach the pager through
		// advHandler, which skips the step while jvpContainer is null.
		advTimer.schedule(advTimeTask, 0, 5000);
		findView();
		fillData();




	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume:");
		TCAgent.onPageStart(this, "首页");

		// Banner and tile data are fetched again on every resume, so a stored location changed on
		// another screen is used on return; without network only a toast is shown and the current
		// data stays.
		if (NetUtil.checkNet(this)) {
            LoadAdImgTask loadAdImgTask = new LoadAdImgTask();
            loadAdImgTask.execute();

        } else {
			Toast.makeText(mContext, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
		// A non-blank stored home city wins over the plain city name and is also copied into it;
		// when the home city is blank, the stored city name is shown unchanged.
		if (StringUtil.isBlank(SharedPrefUtil.gethomecity(this))) {
			btnChangeCity.setText(SharedPrefUtil.getCityName(this));
		} else {
			btnChangeCity.setText(SharedPrefUtil.gethomecity(this));
			SharedPrefUtil.setCityName(mContext, SharedPrefUtil.gethomecity(this));
		}
		// Title and company labels are set again here, not only in findView, so they follow the
		// stored values whenever the screen comes back.
		tvTittle2.setText(SharedPrefUtil.getLocationName(mContext));
		tvCompanyName.setText("(" + SharedPrefUtil.getCompanyName(mContext) + ")");

		//信鸽登录
		if(StringUtil.isBlank(SharedPrefUtil.getdeviceToken(mContext))){
			XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
				@Override
				public void onSuccess(java.lang.Object data, int flag) {
					// The callback data is saved as the device token, and a background login
					// follows only when both the saved account and password are non-blank, so the
					// server receives the new token.
					SharedPrefUtil.setdeviceToken(mContext, data.toString());
					if(!StringUtil.isBlank(SharedPrefUtil.getzhanghao(mContext)) && !StringUtil.isBlank(SharedPrefUtil.getpasswd(mContext))){
						LoadUserLoginTask loadUserLoginTask = new LoadUserLoginTask();
						loadUserLoginTask.execute();
					}
				}

				@Override
				public void onFail(java.lang.Object data, int errCode, String msg) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and drops queued step messages so advHandler no longer touches the pager
		// after the activity is gone.
		advTimer.cancel();
		advHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void fillData() {
		// Prepares the single local banner first; fillImageData then runs with whatever ADlist
		// holds, which at creation yields no dots and no banner views.
		ImageView img = new ImageView(mContext);
		img.setBackgroundResource(R.drawable.banner2);
		locaImage[0] = img;
		fillImageData();
	}

	public void findView() {
		SharedPrefUtil.setFistLogined(this);
		llOwner = (LinearLayout) findViewById(R.id.llOwner);
		llOwner.setOnClickListener(this);
		llWelfare = (LinearLayout) findViewById(R.id.llWelfare);
		llWelfare.setOnClickListener(this);
		llNeighborhood = (LinearLayout) findViewById(R.id.llNeighborhood);
		llNeighborhood.setOnClickListener(this);
		rlllLoanLeft = (LinearLayout) findViewById(R.id.rlllLoanLeft);
		rlllLoanLeft.setOnClickListener(this);
		rlllLoanRight = (LinearLayout) findViewById(R.id.rlllLoanRight);
		rlllLoanRight.setOnClickListener(this);

		tvOwner = (TextView) findViewById(R.id.tvOwner);
		tvOwner1 = (TextView) findViewById(R.id.tvOwner1);
		tvWelfare = (TextView) findViewById(R.id.tvWelfare);
		tvWelfare1 = (TextView) findViewById(R.id.tvWelfare1);
		tvNeighborhood = (TextView) findViewById(R.id.tvNeighborhood);
		tvNeighborhood1 = (TextView) findViewById(R.id.tvNeighborhood1);
		tvLoan = (TextView) findViewById(R.id.tvLoan);
		tvLoan1 = (TextView) findViewById(R.id.tvLoan1);
		tvLoanRight = (TextView) findViewById(R.id.tvLoanRight);
		tvLoanRight1 = (TextView) findViewById(R.id.tvLoanRight1);
		ivWelfare = (ImageView) findViewById(R.id.ivWelfare);
		ivLoanLeft = (ImageView) findViewById(R.id.ivLoanLeft);
		ivLoanRight =(ImageView) findViewById(R.id.ivLoanRight);
		//小区选择
		llTittle = (LinearLayout) findViewById(R.id.llTittle);
		llTittle.setClickable(true);
		llTittle.setOnClickListener(this);
		tvTittle2 = (TextView) findViewById(R.id.tvTittle2);
		tvTittle2.setText(SharedPrefUtil.getLocationName(mContext));
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvCompanyName.setText("(" + SharedPrefUtil.getCompanyName(mContext) + ")");
		//搜索
		ivSearchProduct = (Button) findViewById(R.id.ivSearchProduct);
		ivSearchProduct.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight2);
		btnRight.setVisibility(View.GONE);
		//更换城市
		btnChangeCity = (Button) findViewById(R.id.btnLeft2);
		btnChangeCity.setOnClickListener(this);
		// A non-blank Constants.endCityName sets the initial city label; onResume later sets it
		// again from preferences.
		if(StringUtil.isBlank(Constants.endCityName)){
			btnChangeCity.setText(SharedPrefUtil.getCityName(this));
		}else{
			btnChangeCity.setText(Constants.endCityName);
		}
		//顶部资讯放置
		jvpContainer = (JazzyViewPager) findViewById(R.id.jvpContainer);
		llBottomIndicator = (LinearLayout) findViewById(R.id.llBottomIndicator);
		jvpContainer
				.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		jvpContainer.setCurrentItem(0);
		advertisementAdapter = new AdvertisementAdapter();
		jvpContainer.setAdapter(advertisementAdapter);

		// Keeps the indicator dots in step with both manual swipes and timer steps.
		jvpContainer.setOnPageChangeListener(new AdverPageChangeListener());
	}

	/**
	 * Restores cached banner and tile lists, then starts an update check that is allowed on any
	 * network.
	 */
	private void initialize() {
		try {
			// The current list is passed as the default value, so a missing cache keeps the
			// existing list; any exception is only printed and leaves the lists as they were.
			ADlist = (List<AdvertisBean>) CustomSharedPref.getData(mContext , "ADlist", ADlist);
			intlist = (List<AdvertisBean>) CustomSharedPref.getData(mContext, "intlist",  intlist);
		} catch (Exception e) {
			e.printStackTrace();
		}


		UmengUpdateAgent.setUpdateOnlyWifi(false);// 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		UmengUpdateAgent.setOnDownloadListener(null);
		UmengUpdateAgent.update(this);
	}

	public void fillImageData() {
		WindowManager wm = (WindowManager) this.getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen width caps each banner view's width below.
		int width = wm.getDefaultDisplay().getWidth();
		// Old dots are removed first so repeated reloads don't stack indicators.
		llBottomIndicator.removeAllViews();
        mIndicators = new ImageView[ADlist.size()];
		// With zero or one banner there is nothing to page through, so the dot strip is hidden.
		if(ADlist.size() <= 1 ){
			llBottomIndicator.setVisibility(View.GONE);
		}else{
			llBottomIndicator.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < ADlist.size(); i++) {
			ImageView imageView = new ImageView(mContext);

			// Zero width with weight 1 shares the strip evenly among the dots; every dot after the
			// first gets a 25 px left gap, and only dot 0 starts highlighted.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
			if (i != 0)
				layoutParams.leftMargin = 25;

			imageView.setLayoutParams(layoutParams);

			mIndicators[i] = imageView;
			if (i == 0)
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change_red);
			else
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);

			llBottomIndicator.addView(imageView);
		}

		// Recreated on every call, matching the current ADlist size so instantiateItem can index
		// it by position.
		mImageViews = new ImageView[ADlist.size()];

		for (int i = 0; i < ADlist.size(); i++) {

			ImageView imageView = new ImageView(this);
			imageView.setMaxWidth(width);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			mImageViews[i] = imageView;


			// The index stored in the tag lets the shared click code find the matching ADlist
			// entry.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is turned back into the page index, which points into ADlist as it
					// was when this view was built.
					int position = Integer.parseInt(v.getTag() + "");
					if(ADlist.size() != 0){
					// The entry's model picks the target: url opens a web view, shop and groupon
					// open the same native screen with different extras, and any other model does
					// nothing.
					if (ADlist.get(position).getModel().equals("url")) {
						if (!StringUtil.isBlank("" + ADlist.get(position).getVal())) {
							String url = ADlist.get(position)
									.getVal();
							String tittle = ADlist.get(position)
									.getTitle();
							Intent urlintent = new Intent(mContext,
									UrlWebView.class);
							// The location id is always appended and the access token only when
							// logged in; for a value of a/b with location 7 and token T the page
							// gets a/b?locationId=7&accessToken=T.
							url = url+"?locationId="+SharedPrefUtil.getLocationId(mContext);
							if (SharedPrefUtil.checkLogin(mContext))
								url = url+"&accessToken="+SharedPrefUtil.getToken(mContext);
							urlintent.putExtra("url", url);
							urlintent.putExtra("title", tittle);
							startActivity(urlintent);
						}
					}else if (ADlist.get(position).getModel()
							.equals("shop")) {
						if (!StringUtil.isBlank("" + ADlist.get(position).getVal())) {
							String ShopId = ADlist.get(position)
									.getVal();
							Intent urlintent = new Intent(mContext,
									FaseMovingActivity.class);
							urlintent.putExtra("shopId", "" + ShopId);
							startActivity(urlintent);
						}
					}else if (ADlist.get(position).getModel()
							.equals("groupon")) {
						if (!StringUtil.isBlank("" + ADlist.get(position).getVal())) {
							String GrouponId = ADlist.get(position)
									.getVal();
							Intent urlintent = new Intent(mContext,
									FaseMovingActivity.class);
							urlintent.putExtra("GrouponId", "" + GrouponId);
							startActivity(urlintent);
						}
					}
				}}});
		}


	}

	private void setImageBackground(
			int selectItemsIndex) {

		// Highlights only the dot at selectItemsIndex; with three dots and index 1, dot 1 turns
		// red and dots 0 and 2 revert.
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex)
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change_red);
			else
				mIndicators[i]
						.setBackgroundResource(R.drawable.home_ad_change);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llOwner:
				//业主服务
				Intent adviserIntent = new Intent(mContext, UserAdviserActivity.class);
				startActivity(adviserIntent);
				break;
			case R.id.llWelfare:
				//抢福利
				if (!StringUtil.isFastDoubleClick()) {
					if (SharedPrefUtil.checkLogin(mContext)) {
						grabLoading();
					} else {
						loginAction();
					}

				}
				break;
			case R.id.llNeighborhood:
				//邻里家
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", neighborhoodWebUrl);
				intent.putExtra("title", tvNeighborhood.getText().toString());
				Log.i("FirstHome_NewActivity", "url:" + neighborhoodWebUrl + "<>title:" + tvNeighborhood.getText().toString());
				startActivity(intent);
				break;
			case R.id.rlllLoanLeft:
				//左边的小贷之家
				if (NetUtil.checkNet(mContext)) {
					if (SharedPrefUtil.checkLogin(mContext)) {

						// The native order screen is used only when at least four tiles arrived
						// and tile 3's model is native; otherwise loanWebUrl, possibly replaced by
						// initdates, opens in a web view.
						if (intlist.size() > 3 && intlist.get(3).getModel().equals("native")) {
							startActivity(new Intent(mContext, OfPayOrderActivity.class));

						} else {
							Intent loanintent = new Intent(mContext, WebViewActivity.class);
							loanintent.putExtra("url", loanWebUrl);
							loanintent.putExtra("title", tvLoan.getText().toString());
							Log.i("FirstHome_NewActivity", "url:" + loanWebUrl + "<>title:" + tvLoan.getText().toString());
							startActivity(loanintent);
						}
					} else {
						Toast.makeText(mContext, "请先登录!", Toast.LENGTH_SHORT).show();
						Intent intent1 = new Intent(mContext, LoginActivity.class);
						startActivity(intent1);
					}
				} else {
					Toast.makeText(mContext, "获取网络失败,请检查网络设置!", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.rlllLoanRight:
				//右边的小贷之家
				try {
					Intent intentPay = new Intent();
					// getLaunchIntentForPackage returns null when that app is not installed, so
					// setFlags then throws and control falls to the browser fallback below.
					intentPay = getPackageManager().getLaunchIntentForPackage("net.yinwan.payment");
					intentPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(intentPay);
				} catch (Exception e) {
					try {
						// Opens loanRightUrl from tile 4 in an external viewer; any failure here,
						// such as the URL never having been loaded, is only printed.
						Uri uri = Uri.parse(loanRightUrl);
						Log.i(tag, "loanRightUrl:" + loanRightUrl);
						Intent LoanRightintent = new Intent(Intent.ACTION_VIEW, uri);
						LoanRightintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(LoanRightintent);
					}catch (Exception reElse){
						reElse.printStackTrace();
					}
				}
				break;
			case R.id.btnLeft2:
				//选择城市
				Intent intentCity = new Intent(mContext, CityChangeActivity.class);
				startActivity(intentCity);

				break;
			case R.id.llTittle:
				//切换默认小区
				if (!StringUtil.isBlank(SharedPrefUtil.getCityName(mContext))) {
					Intent intentlocation = new Intent(mContext, LocationListActivity.class);
					startActivity(intentlocation);
				}
				break;
			case R.id.ivSearchProduct:
				//搜索
				if(!StringUtil.isFastDoubleClick()){
					Intent intentSearch = new Intent(mContext, ProductShopSearchActivity.class);
					startActivity(intentSearch);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * The dialog is created once and reused on later taps; a worker thread waits two seconds and
	 * then messages grabHandler, because showing, dismissing and starting activities have to
	 * happen on the main thread.
	 */
	private void grabLoading(){
		if (pdGrab == null) {
			pdGrab = ProgressDialog.createLoadingDialog(mContext, "正在抢福利...");
		}
		pdGrab.show();
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				grabHandler.sendEmptyMessage(1);
			}
		}.start();

	}

	Handler grabHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Navigation happens only if the dialog is still showing when the delay ends.
			if (pdGrab != null && pdGrab.isShowing()) {
				pdGrab.dismiss();
				String locationId = SharedPrefUtil.getLocationId(mContext);
				String token = SharedPrefUtil.getToken(mContext);
				String lng = SharedPrefUtil.getLng(mContext);
				String lat = SharedPrefUtil.getLat(mContext);
				// Location, token and coordinates are read from preferences at this moment and
				// appended as query parameters.
				String url = "http://api.homeapp.example/welfare/welfareOrder/index.jsp?locationId=" + locationId + "&accessToken=" + token + "&lng=" + lng + "&lat=" + lat + "&from=android";
				Intent intentOpen = new Intent(mContext, WebViewActivity.class);
				intentOpen.putExtra("url", url);
				intentOpen.putExtra("title", "抢福利");
				mContext.startActivity(intentOpen);
			}
		}
	};

	public void loginAction(){
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		startActivity(intentlogin);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first Back press always shows the hint; a second press
			// within 2000 ms of that hint ends the process.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				System.exit(0);
			}
			isKeyDown = true;
		} else
			isKeyDown = super.onKeyDown(keyCode, event);
		return isKeyDown;
	}


	/**
	 * Fetches banner and tile data off the main thread and applies it in onPostExecute on the main
	 * thread.
	 */
	class LoadAdImgTask extends
            AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {


			JSONObject result = null;
			try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                // The location id is sent under two parameter names together with the fixed slot
                // id and platform.
                parameters.add(new PostParameter("advertisingQuery.slotId", "1"));
                parameters.add(new PostParameter("from", "android"));
                parameters.add(new PostParameter("locationId", SharedPrefUtil.getLocationId(mContext)));
                parameters.add(new PostParameter("advertisingQuery.locationId", SharedPrefUtil.getLocationId(mContext)));
				Log.i(tag, "http://api.homeapp.example/homepage/homeTwo.json?query.slotId=1&from=android&locationId=" + SharedPrefUtil.getLocationId(mContext) + "&Query.locationId=" + SharedPrefUtil.getLocationId(mContext));
                // A SystemException from the call is printed and leaves the result null, which
                // onPostExecute reports as a load failure.
                result = new BusinessHelper()
						.call("homepage/homeTwo", parameters);
			} catch (SystemException e) {
                e.printStackTrace();
			}
			return result;
		}


		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Only SUCCESS and FAIL statuses change anything; any other status leaves the screen
			// and caches unchanged.
			if (result != null) {
				try {
					Log.i(tag, "result:" + result.getInt("status"));
					if (result != null
							&& (result.getInt("status") == Constants.SUCCESS)) {
						Log.i(tag, "result:" + result.toString());

						// The raw response is also stored in preferences before parsing.
						SharedPrefUtil.setFisthonmeRelset(mContext, result.toString());

						ADlist = AdvertisBean.constractList((result.getJSONArray("advHomes")));

						intlist = AdvertisBean.constractList(result.getJSONArray("bottomHomes"));

						// Order matters: tiles are styled first, then fillImageData rebuilds
						// mImageViews and the dots to the new ADlist size, and only then is a new
						// adapter attached so it never indexes stale views.
						initdates(intlist);

                        fillImageData();
						advertisementAdapter = new AdvertisementAdapter();
						jvpContainer.setAdapter(advertisementAdapter);
						advertisementAdapter.notifyDataSetChanged();
						// Both lists are cached under the same keys initialize reads back.
						CustomSharedPref.setData(mContext, "ADlist", ADlist);
						CustomSharedPref.setData(mContext, "intlist", intlist);
					} else if (result != null
							&& (result.getInt("status") == Constants.FAIL)) {
						Log.i(tag, "result:" + result.getInt("status"));
						// On FAIL the banner list is emptied, the pager falls back to the local
						// image, and the empty list overwrites the cache; intlist and the tiles
						// are kept.
						ADlist.clear();

						fillImageData();
						advertisementAdapter = new AdvertisementAdapter();
						jvpContainer.setAdapter(advertisementAdapter);
						CustomSharedPref.setData(mContext, "ADlist", ADlist);
						advertisementAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
					Log.i(tag, "result1:");
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				Log.i(tag, "数据加载失败:");
			}

		}
	}

	/**
	 * jvp banner adapter
	 */
    public class AdvertisementAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// For example, five ads give five pages, while an empty list gives locaImage.length,
			// which is 1.
			return ADlist.size() > 0 ? ADlist.size() : (locaImage.length);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pager may wrap a page in an OutlineContainer; then the page object is compared
			// with the container's first child instead of the view itself.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == object;
			} else {
				return view == object;
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(jvpContainer
					.findViewFromObject(position));
		}

		@Override
		public View instantiateItem(View container, int position) {
			// The views already exist in mImageViews; this only starts the image load into them,
			// adds them to the pager and returns them as the page object.
			if (ADlist.size() > 0) {
				Log.i(tag, "AdvertisementAdapter position:" + position);
				Log.i(tag, "AdvertisementAdapter size:" + ADlist.size());
				Log.i(tag,
						"AdvertisementAdapter getImg:"
								+ ADlist.get(position).getImg());
				Log.i(tag,
						"AdvertisementAdapter mImageViews:"
								+ mImageViews[position].toString());
				((CommonApplication) getApplicationContext()).getImgLoader()
						.DisplayImage(ADlist.get(position).getImg(),
								mImageViews[position]);

				((ViewPager) container).addView(mImageViews[position], 0);

				// Records the page object per position so destroyItem and the transition effects
				// can find it later.
				jvpContainer.setObjectForPosition(mImageViews[position],
						position);
				return mImageViews[position];
			} else {
				((ViewPager) container).addView(locaImage[position], 0);
				jvpContainer.setObjectForPosition(locaImage[position], position);
				return locaImage[position];
			}
		}

	}


	/**
	 * Needs at least five entries: indexes 0 to 4 map to owner, welfare, neighbourhood, left loan
	 * and right loan tiles, and a shorter list throws before the later tiles are touched.
	 */
	private void initdates(List<AdvertisBean> list) {
		Log.i("AAA", "getTitle:" + list.get(0).getTitle());
		tvOwner.setText(list.get(0).getTitle());
		tvOwner1.setText(list.get(0).getContent());
		tvWelfare.setText(list.get(1).getTitle());
		tvWelfare1.setText(list.get(1).getContent());
		tvNeighborhood.setText(list.get(2).getTitle());
		tvNeighborhood1.setText(list.get(2).getContent());

		tvLoan.setText(list.get(3).getTitle());
		tvLoan1.setText(list.get(3).getContent());
		tvLoanRight.setText(list.get(4).getTitle());
		tvLoanRight1.setText(list.get(4).getContent());

		// Server colours come without the hash sign, so FF6600 becomes #FF6600 before
		// Color.parseColor, which rejects malformed colour strings.
		tvOwner1.setTextColor(Color.parseColor("#" + list.get(0).getContentColor()));
		tvWelfare1.setTextColor(Color.parseColor("#" + list.get(1).getContentColor()));
		tvNeighborhood1.setTextColor(Color.parseColor("#" + list.get(2).getContentColor()));
		tvLoan.setTextColor(Color.parseColor("#" + list.get(3).getTitleColor()));
		Log.i(tag,"tvLoan:#"+list.get(3).getTitleColor());
		tvLoan1.setTextColor(Color.parseColor("#" + list.get(3).getContentColor()));
		tvLoanRight.setTextColor(Color.parseColor("#" + list.get(4).getTitleColor()));
		Log.i(tag,"tvLoan:#"+list.get(4).getContentColor());
		tvLoanRight1.setTextColor(Color.parseColor("#" + list.get(4).getContentColor()));

		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(list.get(1).getImg(), ivWelfare);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(list.get(3).getImg(), ivLoanLeft);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(list.get(4).getImg(),ivLoanRight);

		ownerUrl = list.get(0).getVal();
		Log.i(tag, "ownerUrl:" + ownerUrl);

		welfareUrl = list.get(1).getVal();
		Log.i(tag, "welfareUrl:" + welfareUrl);

		// These replace the default links held in the fields, so later taps on the neighbourhood
		// and left loan tiles open the server-supplied pages.
		neighborhoodWebUrl = list.get(2).getVal();
		Log.i(tag, "neighborhoodWebUrl:" + neighborhoodWebUrl);

		loanWebUrl = list.get(3).getVal();
		Log.i(tag, "loanWebUrl:" + loanWebUrl);

		// Used only as the browser fallback when the right loan tile cannot launch its app.
		loanRightUrl = list.get(4).getVal();
		Log.i(tag, "loanRightUrl:" + loanRightUrl);
	}


	private class AdverPageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			setImageBackground(position);
		}

	}

	//开启timeTask轮播图
	Timer advTimer = new Timer();
	/**
	 * Runs on the timer thread, so it only sends a message; the pager itself is moved in
	 * advHandler on the main thread.
	 */
	TimerTask advTimeTask = new TimerTask() {
		@Override
		public void run() {
			advHandler.sendEmptyMessage(0);
		}
	};
	Handler advHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Steps to the next page and wraps at the end: with 3 pages, index 2 goes to 0 and
			// index 0 goes to 1; with one page it stays at 0.
			if(msg.what == 0){
				if(null != jvpContainer){
					int count = jvpContainer.getAdapter().getCount();
					int index = jvpContainer.getCurrentItem();
					if(index == count -1){
						jvpContainer.setCurrentItem(0);
					}else{
						jvpContainer.setCurrentItem(index + 1);
					}
				}
			}
		}
	};

	/**
	 * Re-logs in with the saved account, password and new device token, sent together with the
	 * location.
	 */
	class LoadUserLoginTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			BusinessHelper helper;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("user.username", SharedPrefUtil.getzhanghao(mContext)));
				parameters.add(new PostParameter("user.password", SharedPrefUtil.getpasswd(mContext)));
				parameters.add(new PostParameter("user.deviceToken", SharedPrefUtil.getdeviceToken(mContext)));
				parameters.add(new PostParameter("locationId", SharedPrefUtil.getLocationId(mContext)));
				helper = new BusinessHelper();
				result = helper.call("user/login", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// Acts only when the status equals RELOGIN and differs from SUCCESS and FAIL; then
				// it shows the server message and opens the login screen, and any other outcome is
				// ignored.
				if (result != null
						&& (result == null || result.getInt("status") != Constants.SUCCESS)
						&& (result == null || result.getInt("status") != Constants.FAIL)
						&& result.getInt("status") == Constants.RELOGIN) {
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					loginAction();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
