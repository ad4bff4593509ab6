/*
 * Runs the home screen: an auto-advancing advertisement carousel, a hot-topic card, a group-buy
 * countdown, and tiles that open other screens. onCreate restores cached ads, binds views,
 * installs a one-image placeholder, then starts LoadHomepageListTask, whose results arrive in
 * loadHomepageHandler. onResume refreshes the ads from the server and, when no push token is
 * stored, registers for push and may replay the saved login. ADlist is shared by fillImageData,
 * the pager adapter, the auto-advance handler and the ad click listeners, so mImageViews and
 * mIndicators must be rebuilt whenever it is replaced. The countdown's Timer thread only posts
 * messages; updateGroupTime changes the views on the main thread.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AdvertisementBean;
import com.renlera.yinwan.bean.HomeGroupBean;
import com.renlera.yinwan.bean.HomeTopicBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadHomepageListTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.JazzyViewPager;
import com.renlera.yinwan.view.OutlineContainer;
import com.litesuits.android.async.AsyncTask;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：主页面
 *
 */
public class MainHomeActivity extends UIBaseActivity implements View.OnClickListener {
	
	/**
	 * Message code for the carousel's auto-advance, handled by the handler built in initialize.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * Milliseconds between carousel advances; also the delay before the first advance, which
	 * findView schedules.
	 */
	private static final int PHOTO_CHANGE_TIME = 5000;

	/**
	 * Time of the last back press, read by onKeyDown; it starts at 0, so the first press always
	 * shows the toast instead of exiting.
	 */
	private long mExitTime;
	private Context mContext = this;
	
	private LinearLayout llTittle;
	private TextView tvTittle2;
	private Button ivSearchProduct;
	private Button btnRight;
	private Button btnChangeCity;
	
	private TextView tvCompanyName;
	
	/**主页广告滚动轮播*/
	private List<AdvertisementBean> ADlist = new ArrayList<AdvertisementBean>();
	private AdvertisementAdapter advertisementAdapter;
	private JazzyViewPager mViewPager = null;
	/**
	 * One view per ad, indexed by pager position; empty until fillImageData sizes it to ADlist.
	 */
	private ImageView[] mImageViews = new ImageView[0];
	/**
	 * Indicator dots, one per ad; null until fillImageData first runs.
	 */
	private ImageView[] mIndicators;
	/**
	 * Single placeholder page used when ADlist is empty; the adapter's count falls back to this
	 * array's length of 1.
	 */
	private ImageView[] locaImage = new ImageView[1];
	private LinearLayout mIndicator = null;
	
	private RelativeLayout rlUserAdviser;
	private RelativeLayout rlHomeService;
	private RelativeLayout rlMore;
	private RelativeLayout rlGroupBuy;
	private RelativeLayout rlNearShop;
	private RelativeLayout rlOneMonery;
	private RelativeLayout rlBrandHome;
	private LinearLayout llHotTopic;
	
	//热门话题控件
	private ImageView ivHomeTopic;
	private TextView tvHomeTopic;
	private TextView tvTopicContent;
	private HomeTopicBean homeTopicBean;
	
	//今日团购控件
	private TextView tvHourOne,tvHourTwo,tvMinuteOne,tvMinuteTwo,tvSecondOne,tvSecondTwo;
	private Timer groupTimer;
	private TimerTask groupTimerTask;
	private HomeGroupBean homeGroupBean;
	private TextView tvGoodsName;
	private TextView tvPrice,tvOrigPrice;
	
    private String tag = "MainHomeActivity.this";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainhome);
		
		//友盟版本更新
		initialize();
		findView();
		fillData();
		
		new LoadHomepageListTask(mContext,loadHomepageHandler).execute();
		
	}
	
	
	/**
	 * Receives LoadHomepageListTask results on the main thread: what 1 opens the adviser screen
	 * with the list in obj, 2 carries group-buy data, 4 carries the hot topic, and other codes are
	 * ignored.
	 */
	Handler loadHomepageHandler=new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			Intent adviserIntent;
			switch(msg.what){
			case 1:
				adviserIntent = new Intent(mContext,UserAdviserActivity.class);
				adviserIntent.putExtra("adviserList", (Serializable) msg.obj);
				startActivity(adviserIntent);
				break;
			case 2:
				Bundle groupBundle = msg.getData();
				homeGroupBean = (HomeGroupBean) groupBundle.getSerializable("groupon");
				String endTime = homeGroupBean.getEndTime();
				String nowTime = homeGroupBean.getNow();
				// Remaining time is computed from the server's own end and now values, so a wrong
				// device clock does not shift it; startTime marks the local moment that this
				// figure refers to.
				timeDiff_server = DateUtil.count2Time(endTime, nowTime);
				startTime = System.currentTimeMillis();
				// Stops any earlier countdown first, so a repeated what 2 message does not leave
				// two timers updating the same digits.
				cancelGroupTimer();
				groupTimer = new Timer();
				groupTimerTask = new TimerTask() {
					@Override
					public void run() {
						updateGroupTime.sendEmptyMessage(0);
					}
				};
				// Ticks immediately and then every 1000 ms; run executes on the Timer's thread, so
				// it only posts a message and leaves the view work to updateGroupTime.
				groupTimer.schedule(groupTimerTask, 0, 1000);
				 
				String name = homeGroupBean.getName();
				// A null or blank name hides the name and price and removes the original-price
				// line from the layout; otherwise the original price is shown with a prefix and a
				// currency suffix around it.
				if (name!=null&&!name.trim().equals("")) {
					String price = homeGroupBean.getPrice();
					String origPrige = homeGroupBean.getOrigPrice();
					String tempStr = "原价" + origPrige + "元";
	
					tvGoodsName.setText(name);
					tvPrice.setText(price);
					tvOrigPrice.setVisibility(View.VISIBLE);
					tvOrigPrice.setText(tempStr);
				} else {
					tvGoodsName.setVisibility(View.INVISIBLE);
					tvPrice.setVisibility(View.INVISIBLE);
					tvOrigPrice.setVisibility(View.GONE);
				}
				
				break;
			case 4:
				Bundle bundle=msg.getData();
				homeTopicBean = (HomeTopicBean) bundle.getSerializable("topic");
				((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(homeTopicBean.getImg(), ivHomeTopic);
				tvHomeTopic.setText(homeTopicBean.getTitle());
				tvTopicContent.setText(homeTopicBean.getContent());
				break;
			}
		};
	};
	
	/**
	 * Cancels both the task and the timer. The null checks let it run before any countdown was
	 * started, as onDestroy and the first what 2 message may do.
	 */
	private void cancelGroupTimer(){
		if (groupTimerTask!=null) {
			groupTimerTask.cancel();
		}
		if (groupTimer!=null){
			groupTimer.cancel();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown before teardown so later ticks do not post updates for views of a
		// finished screen.
		cancelGroupTimer();
		super.onDestroy();
	}
	/**
	 * Milliseconds left according to the server at the local time stored in startTime; both are
	 * set together in loadHomepageHandler.
	 */
	private long timeDiff_server = 0;
	private long startTime = 0;
	/**
	 * Remaining time is timeDiff_server minus the local time elapsed since startTime. Once it
	 * drops below zero the timer is cancelled and the last digits shown stay on screen. Example:
	 * 3,725,000 ms from the server, with 5,000 ms elapsed, leaves 3,720,000 ms, which formats as
	 * 01:02:00 and shows the digits 0,1,0,2,0,0.
	 */
	Handler updateGroupTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long currentTime = System.currentTimeMillis();
			long timeDiff = currentTime - startTime;
			long time = timeDiff_server - timeDiff;
			if (time<0) {
				cancelGroupTimer();
			}else{
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				// Formatting in GMT makes the millisecond count read as a plain duration without a
				// local offset; HH is the hour of day, so only the part of the time below 24 hours
				// appears in the hour digits.
				formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				String[] timeArray = formatter.format(time).split(":");
				 if(timeArray.length==3){
					 int hour   = Integer.valueOf(timeArray[0]);
					 int minute = Integer.valueOf(timeArray[1]);
					 int second = Integer.valueOf(timeArray[2]);
					 tvHourOne.setText(getNumStr_one(hour));
					 tvHourTwo.setText(getNumStr_two(hour));
					 tvMinuteOne.setText(getNumStr_one(minute));
					 tvMinuteTwo.setText(getNumStr_two(minute));
					 tvSecondOne.setText(getNumStr_one(second));
					 tvSecondTwo.setText(getNumStr_two(second));
				 }
			}
		}
	};
		
	/**
	 * Tens digit of a two-digit value, e.g. 47 gives "4".
	 */
	private String getNumStr_one(int num){
		int one = num/10;
		return String.valueOf(one);
	}
	/**
	 * Units digit, e.g. 47 minus 4 times 10 gives "7".
	 */
	private String getNumStr_two(int num){
		int one = num/10;
		int two = num-one*10;
		return String.valueOf(two);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "首页");
		if (NetUtil.checkNet(this)) {
			new LoadAdImgTask().execute();
		}else{
			Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}

		// With no home city stored, the stored city name is shown; otherwise the home city is
		// shown and also copied into the city name, so later reads of the city name agree with the
		// button.
		if(StringUtil.isBlank(SharedPrefUtil.gethomecity(this))){
			btnChangeCity.setText(SharedPrefUtil.getCityName(this));
		}else {
			btnChangeCity.setText(SharedPrefUtil.gethomecity(this));
			SharedPrefUtil.setCityName(mContext, SharedPrefUtil.gethomecity(this));
		}
		tvTittle2.setText(SharedPrefUtil.getLocationName(mContext));
		tvCompanyName.setText("("+SharedPrefUtil.getCompanyName(mContext)+")");

		// Push registration happens only while no device token is stored. On success the token is
		// saved and, if an account and password are saved, LoadUserLoginTask sends them with the
		// new token; failures are ignored.
		if (StringUtil.isBlank(SharedPrefUtil.getdeviceToken(mContext))) {
			//gloable deviceToken register
			XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

				@Override
				public void onSuccess(Object data, int flag) {
					SharedPrefUtil.setdeviceToken(mContext, data.toString());
					if(!StringUtil.isBlank(SharedPrefUtil.getzhanghao(mContext)) &&
							!StringUtil.isBlank(SharedPrefUtil.getpasswd(mContext))){
						new LoadUserLoginTask().execute();
					}
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
				}
			});
	
		}
	}
	
	/**
	 * Must run before findView, because findView posts the first auto-advance through the mHandler
	 * created here. The cached ad list is read first; any exception leaves the empty initial list,
	 * so the placeholder page shows.
	 */
	private void initialize() {
		
        try {
        	ADlist=(List<AdvertisementBean>)CustomSharedPref.getData(mContext,"ADlist", ADlist);
        
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        //友盟版本更新
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi－Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
        UmengUpdateAgent.setOnDownloadListener(null);
        UmengUpdateAgent.update(this);
        
		mHandler = new Handler(this.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case MSG_CHANGE_PHOTO:
					// At the last ad the index wraps to -1 so the next page is 0; with 3 ads,
					// index 2 becomes -1 and then 0. Each message schedules the next, so the
					// carousel keeps advancing.
					int index = mViewPager.getCurrentItem();
					if (index == ADlist.size() - 1) {
						index = -1;
					}
					mViewPager.setCurrentItem(index+1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
					break;
				}
			}
		};

	}
	
	/**
	 * Binds and wires the views. The pager adapter is attached here before fillData builds the ad
	 * views, and the first carousel advance is scheduled through mHandler from initialize.
	 */
	public void findView(){
		
		super.findView();
		
		SharedPrefUtil.setFistLogined(this);
		
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setCurrentItem(0);
		advertisementAdapter = new AdvertisementAdapter();
		mViewPager.setAdapter(advertisementAdapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		llTittle=(LinearLayout)findViewById(R.id.llTittle);
		llTittle.setClickable(true);
		llTittle.setOnClickListener(this);	   
		
		tvTittle2=(TextView)findViewById(R.id.tvTittle2);
		tvTittle2.setText(SharedPrefUtil.getLocationName(mContext));
		tvTittle2.setOnClickListener(this);
		
		tvCompanyName=(TextView)findViewById(R.id.tvCompanyName);
		tvCompanyName.setText("("+SharedPrefUtil.getCompanyName(mContext)+")");
		
	    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
        
        ivSearchProduct=(Button)findViewById(R.id.ivSearchProduct);
     	ivSearchProduct.setOnClickListener(this); 
        
        btnRight=(Button)findViewById(R.id.btnRight2);
        btnRight.setVisibility(View.GONE);
	    
	    btnChangeCity = (Button) findViewById(R.id.btnLeft2);
	    btnChangeCity.setOnClickListener(this);
	    // A non-blank Constants.endCityName takes precedence over the stored city name; onResume
	    // sets this button's text again afterwards.
	    if (StringUtil.isBlank(Constants.endCityName)) {
	    	btnChangeCity.setText(SharedPrefUtil.getCityName(this));
	    } else {
	    	btnChangeCity.setText(Constants.endCityName);
	    }
	    
        rlUserAdviser=(RelativeLayout)findViewById(R.id.rlUserAdviser);
        rlHomeService=(RelativeLayout)findViewById(R.id.rlHomeService);
        rlMore=(RelativeLayout)findViewById(R.id.rlMore);
        rlGroupBuy=(RelativeLayout)findViewById(R.id.rlGroupBuy);
        rlNearShop=(RelativeLayout)findViewById(R.id.rlNearShop);
        rlOneMonery=(RelativeLayout)findViewById(R.id.rlOneMonery);
        rlBrandHome=(RelativeLayout)findViewById(R.id.rlBrandHome);
        llHotTopic=(LinearLayout)findViewById(R.id.llHotTopic);
        
        rlUserAdviser.setOnClickListener(this);
        rlHomeService.setOnClickListener(this);
        rlMore.setOnClickListener(this);
        rlGroupBuy.setOnClickListener(this);
        rlNearShop.setOnClickListener(this);
        rlOneMonery.setOnClickListener(this);
        rlBrandHome.setOnClickListener(this);
        llHotTopic.setOnClickListener(this);
        
        ivHomeTopic = (ImageView) findViewById(R.id.ivHomeTopic);
        tvHomeTopic = (TextView) findViewById(R.id.tvHomeTopic);
        tvTopicContent = (TextView) findViewById(R.id.tvTopicContent);
        
        tvHourOne = (TextView) findViewById(R.id.tvHour_one);
        tvHourTwo = (TextView) findViewById(R.id.tvHour_two);
        tvMinuteOne = (TextView) findViewById(R.id.tvMinute_one);
        tvMinuteTwo = (TextView) findViewById(R.id.tvMinute_two);
        tvSecondOne = (TextView) findViewById(R.id.tvSecond_one);
        tvSecondTwo = (TextView) findViewById(R.id.tvSecond_two);
        
        tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvOrigPrice = (TextView) findViewById(R.id.tvOrigPrice);
		// The original price stays hidden until group-buy data arrives with a non-blank name.
		tvOrigPrice.setVisibility(View.GONE);
        
	 }

	
	/**
	 * The placeholder must exist before the pager asks for pages while ADlist is empty;
	 * fillImageData then builds the views for any cached ads.
	 */
	@Override
	public void fillData() {
		super.fillData();
		ImageView img = new ImageView(mContext);
		img.setBackgroundResource(R.drawable.banner2);
		locaImage[0] = img;
		fillImageData();
	}
	
	/**
	 * Rebuilds the dot row and ad views from ADlist. The dots are hidden when there are 0 or 1
	 * ads; each takes an equal share of the width through weight 1 and width 0, with a 25-pixel
	 * gap before every dot after the first, and only the first starts highlighted.
	 */
	public void fillImageData(){
		mIndicator.removeAllViews();
		mIndicators = new ImageView[ADlist.size()];
		if(ADlist.size() <=1){
			mIndicator.setVisibility(View.GONE);
		}else{
			mIndicator.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < ADlist.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			if(i!=0){
				params.leftMargin=25;
			}
			imageView.setLayoutParams(params);
			mIndicators[i] = imageView;
			if (i == 0) {
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change_red);
			}else{
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
			}
			mIndicator.addView(imageView);
		}
		mImageViews = new ImageView[ADlist.size()];
		for (int i = 0; i < ADlist.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageViews[i] =imageView;
			// The tag stores the ad's index so one shared click listener can find its ad; it is
			// read back with parseInt.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = Integer.parseInt(v.getTag().toString());
					if(ADlist.size()!=0){
						// The delivery model picks the target: "url" opens a web page with
						// locationId appended, plus accessToken when logged in; "shop" and
						// "groupon" open the same activity under different extra keys; any other
						// model does nothing. Example: value "/promo" and location 12 give
						// "/promo?locationId=12".
						if(ADlist.get(i).getDelivery().getModel().equals("url")){
							if(!StringUtil.isBlank(""+ADlist.get(i).getDelivery().getVal())){
								String url=ADlist.get(i).getDelivery().getVal();
								String tittle=ADlist.get(i).getDelivery().getName();
								Intent urlintent = new Intent(mContext,UrlWebView.class);
								url=url+"?locationId="+SharedPrefUtil.getLocationId(mContext);
								if(SharedPrefUtil.checkLogin(mContext)){
									url=url+"&accessToken="+SharedPrefUtil.getToken(mContext);
								}
								urlintent.putExtra("url", url);
								urlintent.putExtra("title", tittle);
								startActivity(urlintent);
							}
						}else if(ADlist.get(i).getDelivery().getModel().equals("shop")){
							if(!StringUtil.isBlank(""+ADlist.get(i).getDelivery().getVal())){
								String ShopId=ADlist.get(i).getDelivery().getVal();
								Intent urlintent = new Intent(mContext,FaseMovingActivity.class);
								urlintent.putExtra("shopId", ""+ShopId);
								startActivity(urlintent);
							}
						}else if(ADlist.get(i).getDelivery().getModel().equals("groupon")){
							if(!StringUtil.isBlank(""+ADlist.get(i).getDelivery().getVal())){
								String GrouponId=ADlist.get(i).getDelivery().getVal();
								Intent urlintent = new Intent(mContext,FaseMovingActivity.class);
								urlintent.putExtra("GrouponId", ""+GrouponId);
								startActivity(urlintent);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Only page selection matters here; it moves the highlighted dot to the selected page.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			setImageBackground(position);
		}
	}
	
	/**
	 * Highlights the dot at the selected index and greys the others; an index with no matching
	 * dot, such as the placeholder page when there are no ads, leaves every dot grey.
	 */
	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change_red);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
			}
		}
	}
	

	/**
	 * Serves one page per ad when ADlist is non-empty, otherwise the single placeholder. Pages are
	 * prebuilt in mImageViews, so ADlist and mImageViews must match in size whenever a new adapter
	 * is set.
	 */
	public class AdvertisementAdapter extends PagerAdapter {
		@Override
		public View instantiateItem(View view, int position) {
			if(ADlist.size()>0){
				((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(ADlist.get(position).getDelivery().getImg(), mImageViews[position]);
				((ViewPager) view).addView(mImageViews[position], 0);
				// Registers the page with JazzyViewPager so its transitions and destroyItem's
				// findViewFromObject can find it again.
				mViewPager.setObjectForPosition(mImageViews[position], position);
				return mImageViews[position];
			}else{
				((ViewPager) view).addView(locaImage[position], 0);
				mViewPager.setObjectForPosition(locaImage[position], position);
				return locaImage[position];
			}
		}

		@Override
		public int getCount() {
			return ADlist.size()>0?ADlist.size():locaImage.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// JazzyViewPager may wrap a page in an OutlineContainer, so the wrapped child, not the
			// container, is compared with the page object.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager
					.findViewFromObject(position));
		}
	}
	
	/**
	 * Fetches ads for slot 1 at the stored province, city, district and location; doInBackground
	 * returns null when the call throws SystemException.
	 */
	class LoadAdImgTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject rsObj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.slotId","1"));
				parameters.add(new PostParameter("query.provinceId",SharedPrefUtil.getprovinceId(mContext)));
				parameters.add(new PostParameter("query.cityId",SharedPrefUtil.getcityId(mContext)));
				parameters.add(new PostParameter("query.districtId",SharedPrefUtil.getdistrictId(mContext)));
				parameters.add(new PostParameter("query.locationId",SharedPrefUtil.getLocationId(mContext)));
				BusinessHelper bh = new BusinessHelper();
				rsObj = bh.call("advertising/location", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return rsObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
					
						// The views are rebuilt before the new adapter is set because the adapter
						// indexes mImageViews; the list is then cached for initialize on the next
						// launch.
						ADlist = AdvertisementBean.constractList(result.getJSONArray("advertisings"));
						fillImageData();
						advertisementAdapter = new AdvertisementAdapter();
						mViewPager.setAdapter(advertisementAdapter);
						advertisementAdapter.notifyDataSetChanged();
						CustomSharedPref.setData(mContext,"ADlist", ADlist);
						 
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// A FAIL status clears the ads and the cache, so the placeholder page is
						// shown and the dots are hidden.
						ADlist.clear();
						fillImageData();
						advertisementAdapter = new AdvertisementAdapter();
						mViewPager.setAdapter(advertisementAdapter);
						CustomSharedPref.setData(mContext,"ADlist", ADlist);
						advertisementAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext,"数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(mContext,"数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// Routes taps by view id; ids with no case do nothing.
		switch(v.getId()){
			case R.id.rlUserAdviser:
				Intent adviserIntent = new Intent(mContext,UserAdviserActivity.class);
				startActivity(adviserIntent);
				break;
				
			case R.id.rlHomeService:
				Intent intentservice = new Intent(mContext,WebViewActivity.class);
				intentservice.putExtra("url", "http://api.portal.example/service/index?locationId="+SharedPrefUtil.getLocationId(mContext)+"&accessToken="+SharedPrefUtil.getToken(mContext));
				intentservice.putExtra("title", "到家服务");
				startActivity(intentservice);
				break;
				
			case R.id.llHotTopic:
				// The topic opens only after loadHomepageHandler has filled homeTopicBean and the
				// user is logged in; a logged-out user is sent to the login screen instead.
				if (homeTopicBean != null) {
					if(SharedPrefUtil.checkLogin(mContext)){
						Intent intentTopic = new Intent(mContext,WebViewActivity.class);
						intentTopic.putExtra("url", homeTopicBean.getVal()+"?locationId="+SharedPrefUtil.getLocationId(mContext)+"&accessToken="+SharedPrefUtil.getToken(mContext));
						intentTopic.putExtra("title", homeTopicBean.getTitle());
						startActivity(intentTopic);
					}else{
						startActivity(new Intent(mContext,LoginActivity.class));
					}
				}else{
					ToastUtil.showShort(mContext, "数据加载失败！");
				}
				break;
			
			case R.id.rlGroupBuy:
				String hourOne = tvHourOne.getText().toString();
				String hourTow = tvHourTwo.getText().toString();
				String minuteOne = tvMinuteOne.getText().toString();
				String minuteTwo = tvMinuteTwo.getText().toString();
				String secondOne = tvSecondOne.getText().toString();
				String secondTwo = tvSecondTwo.getText().toString();
				
				// The countdown state is read back from the six digit views; all zeros is treated
				// as an ended sale and shows a toast instead of opening the list.
				if (hourOne.equals("0")&&hourTow.equals("0")
					&&minuteOne.equals("0")&&minuteTwo.equals("0")
					&&secondOne.equals("0")&&secondTwo.equals("0")) {
					ToastUtil.showShort(context, "活动已结束，下一期更精彩！");
				}else{
					Intent groupIntent = new Intent(mContext,GroupOnListActivity.class);
					startActivity(groupIntent);
				}
				break;
				
			case R.id.rlNearShop:						
				Intent nearShopIntent = new Intent(mContext,AmbitusShopActivity.class);
				startActivity(nearShopIntent);
				break;
				
			case R.id.rlOneMonery:
				Intent intentOne = new Intent(mContext,OneCloudActivity.class);
				intentOne.putExtra("url", "http://api.portal.example/cloud/index.jsp?accessToken="+SharedPrefUtil.getToken(mContext));
				intentOne.putExtra("title", "一元云购");
				startActivity(intentOne);
				break;
			case R.id.rlBrandHome:
				Intent intentOpen = new Intent(mContext,WebViewActivity.class);
				intentOpen.putExtra("url", "http://api.portal.example/brand/");
				intentOpen.putExtra("title", "品牌馆");
				startActivity(intentOpen);
				break;
			case R.id.btnLeft2:
				Intent intentCity = new Intent(mContext,CityChangeActivity.class);
				startActivity(intentCity);
				break;
				
			case R.id.llTittle:
				// The location list opens only once a city name is stored; otherwise the tap does
				// nothing.
				if(!StringUtil.isBlank(SharedPrefUtil.getCityName(mContext))){					
					Intent intentlocation = new Intent(mContext,LocationListActivity.class);
					startActivity(intentlocation);
				}
				break;
				
			case R.id.ivSearchProduct:
				// The fast double-click check keeps a rapid second tap from opening the search
				// screen twice.
				if (!StringUtil.isFastDoubleClick()) {
					Intent intentSearch = new Intent(mContext,ProductShopSearchActivity.class);
					startActivity(intentSearch);
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Opens the login screen with HasNext set to true and the given class as NextClass.
	 */
	public void LoginAction(Class<?> nextClass){
		Intent intentlogin = new Intent(mContext,LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}
	
	/**
	 * Replays the saved credentials together with the device token and location. Only a RELOGIN
	 * status is acted on; null or other results are dropped silently.
	 */
	class LoadUserLoginTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject rsObj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("user.username", SharedPrefUtil.getzhanghao(mContext)));
				parameters.add(new PostParameter("user.password", SharedPrefUtil.getpasswd(mContext)));
				parameters.add(new PostParameter("user.deviceToken", SharedPrefUtil.getdeviceToken(mContext)));
				parameters.add(new PostParameter("locationId", SharedPrefUtil.getLocationId(mContext)));
				BusinessHelper bh = new BusinessHelper();
				rsObj = bh.call("user/login", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return rsObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// status -9: the saved login is rejected, ask the user to log in again
				if (result != null && result.getInt("status") == Constants.RELOGIN) {
					// The server's message is shown, then the login screen opens with this
					// activity as NextClass.
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					LoginAction(MainHomeActivity.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The back key is always consumed. A second press within 2000 ms of the first ends the
	 * process, e.g. presses at 10,000 and 11,500 ms are 1,500 ms apart; a slower press shows the
	 * toast again and restarts the window. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 捕获返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
