/*
 * Runs the home screen: an auto-advancing banner of advertisements, a category grid, a grid of
 * home entries and a short list of recommended shops. onCreate calls initialize, findView and
 * fillData in that order, so the views are first filled from data saved on the device: ads and
 * their delivery records come from the database, and the other lists come from CustomSharedPref.
 * Each onResume with a network connection starts three background tasks. Their onPostExecute
 * methods replace the shared lists, save them again and notify the adapters, which read those
 * activity fields directly. onResume can also register for push and, once a token arrives, repeat
 * the login with stored credentials.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CityChangeActivity;
import com.renlera.yinwan.activity.GroupOnListActivity;
import com.renlera.yinwan.activity.LocationListActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ProductShopSearchActivity;
import com.renlera.yinwan.activity.PromotionActivity;
import com.renlera.yinwan.activity.ShopNearbyActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.adapter.ShopAdapter;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AdvertisementBean;
import com.renlera.yinwan.bean.CategorySimpleBean;
import com.renlera.yinwan.bean.DeliveryBean;
import com.renlera.yinwan.bean.HomepageBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.db.dao.AdvertisementDao;
import com.renlera.yinwan.db.dao.DeliveryDao;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DataBaseAdapter;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.view.JazzyViewPager;
import com.renlera.yinwan.view.OutlineContainer;
import com.litesuits.android.async.AsyncTask;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HandlerLeak lint check is silenced because mHandler is an anonymous Handler subclass, and by
 * the language it holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class HomeStartActivity extends UIBaseActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * Message code used by mHandler to mean "move the banner one page on".
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * Delay in milliseconds between banner advances, both for the first message sent in findView
	 * and for each rescheduled one.
	 */
	private static final int PHOTO_CHANGE_TIME = 5000;
	/**
	 * Banner ads. LoadAdImgTask replaces this list with a new object, so MyAdapter and the click
	 * handlers read the field each time instead of keeping a copy.
	 */
	private List<AdvertisementBean> ADlist = new ArrayList<AdvertisementBean>();
	private JazzyViewPager mViewPager = null;
	/**
	 * One image view per ad, and index i belongs to ADlist position i. MyAdapter indexes it by
	 * pager position, so its length must match ADlist.size() whenever the pager is refreshed.
	 */
	private ImageView[] mImageViews = new ImageView[0];
	/**
	 * Holds one entry per ad. Only its size is read, by the handler, to tell when the pager is on
	 * the last page.
	 */
	private List<String> mImageUrls = new ArrayList<String>();
	private String mImageUrl = null;

	private ListView lvShopList;
	private Button btnMoreNear;

	private ShopAdapter shopAdapter;
	private LinearLayout mIndicator = null;
	/**
	 * Indicator dots, one per ad, placed in mIndicator. The selected page's dot uses the red
	 * drawable.
	 */
	private ImageView[] mIndicators;
	private TextView tvCompanyName;

	/**
	 * Recommended shops backing ShopAdapter. After findView builds the adapter, this list is only
	 * changed in place, by clear and addAll, and is never reassigned.
	 */
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	private MyAdapter myAdapter;
	private MyCategoryListAdapter myCategorylistAdapter;
	private MyHomeListAdapter myHomelistAdapter;

	private LinearLayout llTittle;
	private Button btnChangeCity;
	TextView tvMoreNearby;

	private TextView tvTittle2;
	private Button ivSearchProduct;

	private GridView gvCategoryList;
	private GridView gvHomeList;
	private DataBaseAdapter dataBaseAdapter;
	private DeliveryDao deliveryDao;
	/**
	 * Backs MyCategoryListAdapter through its getCount and getView. It is refreshed in place by
	 * LoadCategoryListTask.
	 */
	private List<CategorySimpleBean> simpleCategoryList = new ArrayList<CategorySimpleBean>();
	/**
	 * Backs MyHomeListAdapter and the home grid click handler, which indexes it by the grid
	 * position.
	 */
	private List<HomepageBean> homeList = new ArrayList<HomepageBean>();

	/**
	 * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
	 * shows the prompt.
	 */
	private long mExitTime;
	private AdvertisementDao ADDao;

	/**
	 * Delivery records that are paired by index with ADlist. initialize loads them reversed, and
	 * LoadAdImgTask appends the deliveries of each new batch of ads.
	 */
	private List<DeliveryBean> deliverList = new ArrayList<DeliveryBean>();
	public double lat;
	public double lng;
	private ShopBean shopBean;
	/**
	 * Shops the user has tapped, saved under "homeShopSP". A shop is appended on every tap without
	 * any check for duplicates.
	 */
	private List<ShopBean> shopSPList = new ArrayList<ShopBean>();

	/**
	 * The order matters. initialize sets mContext, ADlist and mHandler, which findView uses.
	 * fillData then needs mIndicator, which findView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_start_layout);
		initialize();
		findView();
		fillData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The three loads run independently. Any of them may finish first, and each one hides the
		// progress bar on its own success.
		if (NetUtil.checkNet(HomeStartActivity.this)) {
			new LoadAdImgTask().execute();
			new LoadShopListTask().execute();
			new LoadCategoryListTask().execute();
		} else {
			Toast.makeText(mContext, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}

		// A saved home city takes priority. When one exists, it is also copied into the city name
		// preference, so code that reads getCityName sees the same city.
		if (StringUtil.isBlank(SharedPrefUtil.gethomecity(HomeStartActivity.this))) {
			btnChangeCity.setText(SharedPrefUtil.getCityName(this));
		} else {
			btnChangeCity.setText(SharedPrefUtil.gethomecity(HomeStartActivity.this));
			SharedPrefUtil.setCityName(HomeStartActivity.this, SharedPrefUtil.gethomecity(HomeStartActivity.this));
		}
		// This repeats the text set in findView so that a location or company picked on another
		// screen shows up when the user returns.
		tvTittle2.setText(SharedPrefUtil.getLocationName(mContext));
		tvCompanyName.setText("(" + SharedPrefUtil.getCompanyName(mContext)
				+ ")");
		// Constants.PUSH is a static flag. Success clears it, so later resumes skip registration.
		// Failure sets it again, so the next onResume retries.
		if (Constants.PUSH) {
			XGPushManager.registerPush(getApplicationContext(),
					new XGIOperateCallback() {

						@Override
						public void onSuccess(Object data, int flag) {
							// The registration result is stored as the device token and is then
							// passed to the login request below.
							SharedPrefUtil.setdeviceToken(mContext, data.toString());
							Constants.PUSH = false;
							// The silent login only runs when both a username and a password are
							// saved.
							if (!StringUtil.isBlank(SharedPrefUtil.getzhanghao(mContext)) && !StringUtil.isBlank(SharedPrefUtil.getpasswd(mContext)) ) {
								new LoadUserLoginTask(SharedPrefUtil
										.getzhanghao(mContext), SharedPrefUtil
										.getpasswd(mContext), SharedPrefUtil.getdeviceToken(mContext)).execute();
							}
						}

						@Override
						public void onFail(Object data, int errorCode, String msg) {
							Constants.PUSH =true;
						}
					});
		}
		

	}

	/**
	 * Restores the four cached lists first, each in its own try so that one unreadable entry does
	 * not stop the others. It then looks up the views and attaches adapters and click listeners to
	 * them.
	 */
	@Override
	public void findView() {
		super.findView();
		try {
			homeList = (List<HomepageBean>) CustomSharedPref.getData(mContext,
					"homeList", homeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			simpleCategoryList = (List<CategorySimpleBean>) CustomSharedPref
					.getData(mContext, "simpleCategoryList", simpleCategoryList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			shopList = (List<ShopBean>) CustomSharedPref.getData(mContext,
					"homeShopList", shopList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			shopSPList = (List<ShopBean>) CustomSharedPref.getData(mContext,
					"homeShopSP", shopSPList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// ADlist was already read from the database in initialize. If any cached content
			// exists, the spinner is hidden at once instead of waiting for the network.
			if (ADlist.size() > 0 || shopSPList.size()>0||simpleCategoryList.size() > 0) {
				progressbar.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPrefUtil.setFistLogined(this);

		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);

		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		// Starts the banner at the first ad. The handler then takes the pager forward from here.
		mViewPager.setCurrentItem(0);
		myAdapter = new MyAdapter();
		mViewPager.setAdapter(myAdapter);

		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		llTittle = (LinearLayout) findViewById(R.id.llTittle);
		llTittle.setClickable(true);
		llTittle.setOnClickListener(this);

		tvTittle2 = (TextView) findViewById(R.id.tvTittle2);
		tvTittle2.setText(SharedPrefUtil.getLocationName(mContext));

		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvCompanyName.setText("(" + SharedPrefUtil.getCompanyName(mContext)
				+ ")");

		// Sends the single message that starts the banner loop. The handler reschedules itself
		// each time it handles this message.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);

		ivSearchProduct = (Button) findViewById(R.id.ivSearchProduct);
		ivSearchProduct.setOnClickListener(this);
		btnChangeCity = (Button) findViewById(R.id.btnRight2);
		btnChangeCity.setOnClickListener(this);

		// A non-blank Constants.endCityName overrides the saved city here. onResume, which runs
		// next, sets this text again from the preferences.
		if (StringUtil.isBlank(Constants.endCityName)) {
			btnChangeCity.setText(SharedPrefUtil.getCityName(HomeStartActivity.this));
		} else {
			btnChangeCity.setText(Constants.endCityName);
		}

		tvMoreNearby = (TextView) findViewById(R.id.tvMoreNearby);
		tvMoreNearby.setOnClickListener(this);

		btnMoreNear = (Button) findViewById(R.id.btnMoreNear);
		btnMoreNear.setOnClickListener(this);

		lvShopList = (ListView) findViewById(R.id.lvShopList);
		shopAdapter = new ShopAdapter(mContext, shopList);
		lvShopList.setAdapter(shopAdapter);
		// A tapped shop is recorded in shopSPList and saved before navigating. A failure while
		// saving is caught, so the shop screen still opens.
		lvShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							shopBean = shopList.get(position);
							shopSPList.add(shopBean);
							CustomSharedPref.setData(mContext, "homeShopSP",
									shopSPList);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						startActivity(ShopCatgoryUtil.checkShopBean(mContext,
								intent, shopList.get(position)));
					}
				});

		gvCategoryList = (GridView) findViewById(R.id.gvCategoryList);
		myCategorylistAdapter = new MyCategoryListAdapter(this);
		gvCategoryList.setAdapter(myCategorylistAdapter);
		gvCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is turned into a String by concatenation. Only the entry with id "0" and
				// the name 更多 opens HomeFenLeiActivity. Every other entry opens
				// ShopNearbyActivity, filtered by the category's id and name.
				String categoryId = simpleCategoryList.get(position).getId()
						+ "";
				String categoryName = simpleCategoryList.get(position).getName();
				Intent intent = new Intent();
				if (categoryId.equals("0") && categoryName.equals("更多")) {


					intent.setClass(mContext, HomeFenLeiActivity.class);
				} else {
					intent.setClass(mContext, ShopNearbyActivity.class);
					intent.putExtra("FromCategory", true);
					intent.putExtra("categoryId", categoryId);
					intent.putExtra("categoryName", categoryName);
				}

				startActivity(intent);
			}
		});
		gvHomeList = (GridView) findViewById(R.id.gvHomeList);
		myHomelistAdapter = new MyHomeListAdapter(this);

		gvHomeList.setAdapter(myHomelistAdapter);
		gvHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Routes on the entry's model and then its title. For "native", only 抢实惠
						// and 业主尊享 open screens. Otherwise, only 碰运气 and 积分兑换 open a web page, and
						// only for a logged-in user with a non-blank token; any other user is sent
						// to login. Any other title does nothing.
						String title = homeList.get(position).getTitle();
						if (homeList.get(position).getModel()
								.equals("native")) {
							if (title.equals("抢实惠")) {

								startActivity(new Intent(mContext,
										PromotionActivity.class));
							} else if (title.equals("业主尊享")) {
								startActivity(new Intent(mContext,
										GroupOnListActivity.class));
							}

						} else {
							if (title.equals("碰运气")) {
								if (SharedPrefUtil.checkLogin(mContext)
										&& !StringUtil
												.isBlank(SharedPrefUtil.getToken(mContext))) {
									Intent intentOpen = new Intent(mContext,
											UrlWebView.class);

									// The page URL is the entry's val followed by the location and
									// the token. For example, val V with location 12 and token T
									// gives "V?locationId=12&accessToken=T".
									intentOpen
											.putExtra(
													"url",
													homeList.get(position).getVal()
															+ "?locationId="
															+ SharedPrefUtil.getLocationId(mContext)
															+ "&accessToken="
															+ SharedPrefUtil.getToken(mContext));

									intentOpen.putExtra("title", "碰运气");
									startActivity(intentOpen);
								} else {
									startActivity(new Intent(mContext,
											LoginActivity.class));
								}


							} else if (title.equals("积分兑换")) {
								if (SharedPrefUtil.checkLogin(mContext)
										&& !StringUtil
												.isBlank(SharedPrefUtil.getToken(mContext))) {
									Intent intentOpen = new Intent(mContext,
											UrlWebView.class);

									// Same rule as above, but the parameters are in the other
									// order. For example, V, T and 12 give
									// "V?accessToken=T&locationId=12".
									intentOpen
											.putExtra(
													"url",
													homeList.get(position).getVal()
															+ "?accessToken="
															+ SharedPrefUtil.getToken(mContext)
															+ "&locationId="
															+ SharedPrefUtil.getLocationId(mContext));

									intentOpen.putExtra("title", "积分兑换");
									startActivity(intentOpen);
								} else {
									startActivity(new Intent(mContext,
											LoginActivity.class));
								}
							}

						}
					}
				});
	}

	/**
	 * Sets mContext first, because every later step uses it. It then loads the saved ads, links
	 * each one to its delivery record, and creates the handler that drives the banner.
	 */
	private void initialize() {
		mContext = this;
		ADDao = new AdvertisementDao(this);
		deliveryDao = new DeliveryDao(HomeStartActivity.this);

		try {
			deliverList = deliveryDao.getALL();
			ADlist = ADDao.getALL();
			// After the reversal, ad i takes delivery i. For example, stored deliveries d1, d2, d3
			// become d3, d2, d1, so ad 0 gets d3. If there are fewer deliveries than ads, get
			// throws and the catch skips the rest of this block.
			Collections.reverse(deliverList);
			for (int i = 0; i < ADlist.size(); i++) {
				ADlist.get(i).setDelivery(deliverList.get(i));
			}
			// At this point the category and shop lists are still the empty initial lists, because
			// findView runs later. So this check depends only on ADlist.
			if (ADlist.size() > 0 || simpleCategoryList.size() > 0
					|| shopList.size() > 0) {
				progressbar.setVisibility(View.GONE);
			}
			System.out.println(ADlist.size()+"==="+ADlist.get(0).getDelivery()+"==");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// dm is filled with the screen metrics. It is a field initializer, so it already exists
		// before onCreate runs.
		getWindowManager().getDefaultDisplay().getMetrics(dm);


		// Asks the update agent to check for updates on any network type, with no download
		// listener attached.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setOnDownloadListener(null);
		UmengUpdateAgent.update(this);

		// Advances the banner to the next page and reschedules itself
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					// Wraps from the last page back to the first. With 3 ads and the current item
					// 2, index becomes -1 and the pager moves to 0. Otherwise it moves to index +
					// 1.
					int index = mViewPager.getCurrentItem();
					if (index == mImageUrls.size() - 1) {
						index = -1;
					}
					mViewPager.setCurrentItem(index + 1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				}
			}
		};
	}

	/**
	 * Builds one image view per cached ad and sizes the shop list for the cached shops.
	 * fillImageData, called last, rebuilds mImageViews with FIT_XY views and click handlers, and
	 * it lays out the indicator dots.
	 */
	@Override
	public void fillData() {
		super.fillData();
		mImageViews = new ImageView[ADlist.size()];

		for (int i = 0; i < ADlist.size(); i++) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageViews[i] = iv;
		}
		setListViewHeight();
		fillImageData();
	}

	/**
	 * Returns true when the text is longer than six characters and starts with "#". For example,
	 * "#336699" (7 characters) passes, while "#369" and "336699" fail. Callers then fall back to
	 * gray.
	 */
	public boolean colorMatch(String color) {
		boolean match = false;
		if (color.length() > 6 && color.substring(0, 1).equals("#")) {
			match = true;
		}
		return match;
	}

	/**
	 * Rebuilds everything that depends on the size of ADlist: the mImageUrls entries, the
	 * indicator dots and the clickable image views. It must run before MyAdapter is refreshed,
	 * because instantiateItem indexes mImageViews by position.
	 */
	public void fillImageData() {
		mIndicator.removeAllViews();
		mIndicators = new ImageView[0];
		mImageUrls.clear();
		for (int i = 0; i < ADlist.size(); i++) {
			// Every ad gets the same fixed string. The handler only uses the number of entries.
			mImageUrl = "drawable://2130837536";

			mImageUrls.add(mImageUrl);
		}
		mIndicators = new ImageView[ADlist.size()];
		// With zero or one ad there is nothing to switch between, so the dot row is hidden.
		if (ADlist.size() <= 1) {
			mIndicator.setVisibility(View.GONE);
		} else {
			mIndicator.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < ADlist.size(); i++) {
			ImageView mImage = new ImageView(mContext);
			// A width of 0 with weight 1 shares the row equally among the dots. The 25 margin is
			// in pixels and is placed only between dots, not before the first one.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			if (i != 0) {
				mLayoutParams.leftMargin = 25;
			}
			mImage.setLayoutParams(mLayoutParams);
			mIndicators[i] = mImage;

			if (i == 0) {
				mIndicators[i]
						.setBackgroundResource(R.drawable.home_ad_change_red);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
			}
			mIndicator.addView(mImage);
		}

		mImageViews = new ImageView[ADlist.size()];
		for (int i = 0; i < ADlist.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViews[i] = iv;
			// The tag stores the ad index so the shared click logic can find its ad. Inside
			// onClick, the tag is read back into a local variable that shadows the loop variable.
			iv.setTag(i);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = Integer.parseInt(v.getTag().toString());
					// Routes on the delivery model. "url" opens a web page, while "shop" and
					// "groupon" open ShopDetailActivity with a shopId or a GrouponId extra. Any
					// other model does nothing.
					if (ADlist.get(i).getDelivery().getModel()
							.equals("url")) {
						if (!StringUtil.isBlank(ADlist.get(i)
								.getDelivery().getVal() + "")) {
							String url = ADlist.get(i).getDelivery()
									.getVal();
							String tittle = ADlist.get(i).getDelivery()
									.getName();
							Intent urlintent = new Intent(mContext,
									UrlWebView.class);
							// The location is added to every URL, but the token only when the user
							// is logged in. For example, val V with location 12 gives
							// "V?locationId=12", and "V?locationId=12&accessToken=T" when logged
							// in with token T.
							url += "?locationId="
									+ SharedPrefUtil.getLocationId(mContext);
							if (SharedPrefUtil.checkLogin(mContext)) {	
							url += "&accessToken="
										+ SharedPrefUtil.getToken(mContext);
							}
							urlintent.putExtra("url", url);
							urlintent.putExtra("title", tittle);
							startActivity(urlintent);
						}
					} else if (ADlist.get(i).getDelivery()
							.getModel().equals("shop")) {


						if (!StringUtil.isBlank(ADlist.get(i)
								.getDelivery().getVal() + "")) {
							String ShopId = ADlist.get(i)
									.getDelivery().getVal();
							Intent urlintent = new Intent(mContext,
									ShopDetailActivity.class);
							urlintent.putExtra("shopId", ShopId + "");
							startActivity(urlintent);
						}

					} else if (ADlist.get(i).getDelivery()
							.getModel().equals("groupon")) {

						if (!StringUtil.isBlank(ADlist.get(i)
								.getDelivery().getVal() + "")) {
							String GrouponId = ADlist.get(i)
									.getDelivery().getVal();
							Intent urlintent = new Intent(mContext,
									ShopDetailActivity.class);
							urlintent
									.putExtra("GrouponId", GrouponId + "");
							startActivity(urlintent);
						}
					}
				}
			});
		}

	}

	/**
	 * The llTittle case only opens the location list once a city name is saved. The search case
	 * ignores taps that isFastDoubleClick reports as repeats. Both "more nearby" views open the
	 * same screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight2:
			Intent intentCity = new Intent(mContext, CityChangeActivity.class);
			startActivity(intentCity);
			break;
		case R.id.llTittle:
			if (!StringUtil.isBlank(SharedPrefUtil.getCityName(this))) {
				Intent intentlocation = new Intent(mContext,
						LocationListActivity.class);
				startActivity(intentlocation);
			}

			break;
		case R.id.ivSearchProduct:
			if (!StringUtil.isFastDoubleClick()) {
				Intent intentSearch = new Intent(mContext,
						ProductShopSearchActivity.class);
				startActivity(intentSearch);
			}

			break;
		case R.id.tvMoreNearby:
		case R.id.btnMoreNear:
			Intent intentmore = new Intent(mContext, ShopNearbyActivity.class);
			startActivity(intentmore);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens login with HasNext set and the target class as a Serializable extra. The three tasks
	 * pass this activity when the server answers RELOGIN.
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	/**
	 * Pages the banner from ADlist and the prebuilt mImageViews. Each page registers its view with
	 * JazzyViewPager through setObjectForPosition, so destroyItem can look the same view up with
	 * findViewFromObject.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ADlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// JazzyViewPager may wrap a page in an OutlineContainer. In that case, the image view
			// stored for the page is the container's first child, not the container itself.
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

		@Override
		public View instantiateItem(View container, int position) {

			// The image address is the delivery's img with "!banner2.jpg" appended. The
			// application's image loader fills the image view that was built for this position.
			CommonApplication application = (CommonApplication) getApplicationContext();
			application.getImgLoader().DisplayImage(
					ADlist.get(position).getDelivery().getImg()
							+ "!banner2.jpg", mImageViews[position]);

			((ViewPager) container).addView(mImageViews[position], 0);
			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
		}

	}

	/**
	 * Only page selection matters here. It moves the red indicator dot to the page now showing.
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

	DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Marks only the selected dot red. For example, with 3 dots and index 1 the dots become plain,
	 * red, plain.
	 */
	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i]
						.setBackgroundResource(R.drawable.home_ad_change_red);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
			}
		}
	}

	/**
	 * Asks advertising/location for slot "1" ads for the saved province, city, district and
	 * location. A null result means the request threw a SystemException or returned nothing.
	 */
	class LoadAdImgTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.slotId", "1"));

				parameters.add(new PostParameter("query.provinceId",
						SharedPrefUtil.getprovinceId(HomeStartActivity.this)));
				parameters.add(new PostParameter("query.cityId", SharedPrefUtil
						.getcityId(HomeStartActivity.this)));
				parameters.add(new PostParameter("query.districtId",
						SharedPrefUtil.getdistrictId(HomeStartActivity.this)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(HomeStartActivity.this)));
				object = new BusinessHelper().call(
						"advertising/location", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AdvertisementBean> temp = AdvertisementBean
								.constractList(result
										.getJSONArray("advertisings"));
						// ADlist is replaced, and the new deliveries are appended to deliverList.
						// Both are saved: deliveries are added or updated, while ads are deleted
						// and written again.
						ADlist = temp;
						for (int i = 0; i < ADlist.size(); i++) {
							deliverList.add(ADlist.get(i).getDelivery());
						}


						if (deliveryDao != null) {
							deliveryDao.batchAddOrUpdate(deliverList);
							System.out.println(deliveryDao.getALL().size()
									+ "+++详情个数");
						}
						ADDao.deleteALL();
						ADDao.batchAddOrUpdate(ADlist);

						mImageViews = new ImageView[ADlist.size()];
						for (int i = 0; i < ADlist.size(); i++) {
							ImageView iv = new ImageView(mContext);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							mImageViews[i] = iv;
						}
						// fillImageData must run before the adapter is set again. The new count of
						// image views then matches getCount, and setting the adapter again makes
						// the pager create fresh pages.
						fillImageData();
						mViewPager.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();
						CustomSharedPref.setData(HomeStartActivity.this,
								"ADlist", ADlist);
					} else if (result.getInt("status") == Constants.FAIL) {
						myAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						LoginAction(HomeStartActivity.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();

					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads up to 5 recommended shops for the saved location from shop-recommend/search. On FAIL,
	 * it empties the list instead of keeping cached shops.
	 */
	class LoadShopListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(HomeStartActivity.this)));
				parameters.add(new PostParameter("query.pagesize", "5"));
				object = new BusinessHelper().call(
						"shop-recommend/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				try {

					if (result.getInt("status") == Constants.SUCCESS) {
						List<ShopBean> temp = ShopBean.constractList(result
								.getJSONArray("shops"));
						shopList.clear();
						shopList.addAll(temp);
						CustomSharedPref.setData(mContext, "homeShopList",
								shopList);
						// The list height is reset for the new rows before notifying, using
						// Utils.getListViewHeight instead of setListViewHeight.
						ViewGroup.LayoutParams params = Utils
								.getListViewHeight(shopAdapter, lvShopList);
						lvShopList.setLayoutParams(params);
						shopAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						shopList.clear();
						shopAdapter.notifyDataSetChanged();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						LoginAction(HomeStartActivity.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Makes the list tall enough to show every row. It measures each row with unspecified specs
	 * (0, 0) and adds one divider between each pair of rows. For example, 3 rows of 120 px with a
	 * 2 px divider give 360 + 2 × 2 = 364. It requires the list's layout params to support
	 * margins.
	 */
	public void setListViewHeight() {
		if (shopAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < shopAdapter.getCount(); i++) {
				View listItem = shopAdapter.getView(i, null, lvShopList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lvShopList.getLayoutParams();
			params.height = totalHeight
					+ (lvShopList.getDividerHeight() * (shopAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvShopList.setLayoutParams(params);
		}
	}

	static class ViewHolderCategory {
		ImageView ivCategoryImg;
		TextView tvCategoryName;
	}

	/**
	 * One homepage/list call fills both grids, from the "categories" and "homes" arrays.
	 * Categories are stored and shown first, so if "homes" is missing, the JSONException leaves
	 * the new categories in place.
	 */
	class LoadCategoryListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(HomeStartActivity.this)));
				object = new BusinessHelper().call(
						"homepage/list", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				try {

					if (result.getInt("status") == Constants.SUCCESS) {
						List<CategorySimpleBean> temp = CategorySimpleBean
								.constractList(result
										.getJSONArray("categories"));
						simpleCategoryList.clear();
						simpleCategoryList.addAll(temp);
						CustomSharedPref.setData(mContext,
								"simpleCategoryList", simpleCategoryList);


						myCategorylistAdapter.notifyDataSetChanged();

						List<HomepageBean> tempHome = HomepageBean
								.constractList(result.getJSONArray("homes"));
						homeList.clear();
						homeList.addAll(tempHome);
						CustomSharedPref.setData(mContext, "homeList",
								homeList);
						myHomelistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						LoginAction(HomeStartActivity.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();

					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Draws one category cell, with the image taken from img plus "!small.jpg" and the name below
	 * it. getItem returns the position itself, not the bean, and this class's mContext shadows the
	 * activity's field.
	 */
	private class MyCategoryListAdapter extends BaseAdapter {
		CategorySimpleBean categorySimpleBean;
		private Context mContext;

		public MyCategoryListAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return simpleCategoryList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCategory viewHolderCategory;
			// Inflates the layout and looks up its views only for a new row. Recycled rows reuse
			// the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.category_simple_item_layout, null);

				viewHolderCategory = new ViewHolderCategory();
				viewHolderCategory.ivCategoryImg = (ImageView) convertView
						.findViewById(R.id.ivCategoryImg);
				viewHolderCategory.tvCategoryName = (TextView) convertView
						.findViewById(R.id.tvCategoryName);
				convertView.setTag(viewHolderCategory);
			} else {
				viewHolderCategory = (ViewHolderCategory) convertView.getTag();
			}
			categorySimpleBean = simpleCategoryList.get(position);
			CommonApplication application = (CommonApplication) getApplicationContext();
			application
					.getImgLoader()
					.DisplayImage(
							categorySimpleBean.getImg() + "!small.jpg",
							viewHolderCategory.ivCategoryImg);
			viewHolderCategory.tvCategoryName
					.setText(categorySimpleBean.getName());
			return convertView;
		}
	}

	static class ViewHolderHome {
		ImageView ivHomeImg;
		TextView tvHomeTitle;
		TextView tvHomeContent;
	}

	static class ViewHolder {
		ImageView ivHotProductImg;
		TextView tvHotProductPrice;
	}

	/**
	 * Draws one home-grid cell: an image, a title and content text. The title color comes from the
	 * bean only when colorMatch accepts it; otherwise the title is gray.
	 */
	private class MyHomeListAdapter extends BaseAdapter {
		HomepageBean homepageBean;
		private Context mContext;

		public MyHomeListAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return homeList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderHome viewHolderHome;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.home_item_layout, null);

				viewHolderHome = new ViewHolderHome();
				viewHolderHome.ivHomeImg = (ImageView) convertView
						.findViewById(R.id.ivHomeImg);
				viewHolderHome.tvHomeTitle = (TextView) convertView
						.findViewById(R.id.tvHomeTitle);
				viewHolderHome.tvHomeContent = (TextView) convertView
						.findViewById(R.id.tvHomeContent);

				convertView.setTag(viewHolderHome);
			} else {
				viewHolderHome = (ViewHolderHome) convertView.getTag();
			}
			homepageBean = homeList.get(position);
			CommonApplication application = (CommonApplication) getApplicationContext();
			application.getImgLoader().DisplayImage(
					homepageBean.getImg() + "!small.jpg",
					viewHolderHome.ivHomeImg);

			viewHolderHome.tvHomeTitle.setText(homepageBean.getTitle());
			if (colorMatch(homepageBean.getColor())) {
				viewHolderHome.tvHomeTitle.setTextColor(Color
						.parseColor(homepageBean.getColor()));
			} else {
				viewHolderHome.tvHomeTitle.setTextColor(Color.GRAY);
			}
			viewHolderHome.tvHomeContent.setText(homepageBean.getContent());
			return convertView;
		}
	}

	/**
	 * Logs in again in the background with the stored username and password plus the push device
	 * token. On success, the "user" object is parsed with fastjson into a UserBean and saved. A
	 * FAIL status, a null result or bad JSON leaves the saved user unchanged.
	 */
	class LoadUserLoginTask extends AsyncTask<String, Void, JSONObject> {
		private String username;
		private String password;
		private String deviceToken;

		protected LoadUserLoginTask(String username, String password, String deviceToken) {
			this.username = username;
			this.password = password;
			this.deviceToken = deviceToken;
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("user.username", username));
				parameters.add(new PostParameter("user.password", password));
				parameters.add(new PostParameter("user.deviceToken", deviceToken));
				object = new BusinessHelper().call(
						"user/login", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				try {

					if (result.getInt("status") == Constants.SUCCESS) {
						
						JSONObject json = result.getJSONObject("user");
						UserBean userBean = JSON.parseObject(json.toString(),
								UserBean.class);
						SharedPrefUtil.setUserBean(HomeStartActivity.this,
								userBean);
					} else if (result.getInt("status") == Constants.FAIL) {
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						LoginAction(HomeStartActivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses return true, so the default back handling never runs. All other keys go to
		// the superclass.
		boolean result = true;

		// A second back press within 2 seconds exits the app
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Ends the whole process, not just this activity.
				System.exit(0);
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
