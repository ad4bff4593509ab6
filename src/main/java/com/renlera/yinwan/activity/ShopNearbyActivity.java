/*
 * Shows a paged list of nearby shops with three dropdown filters (area or radius, category, and a
 * feature flag), and sends the chosen filters to the shop/search call. Each filter popup writes
 * its choice into a boolean flag plus a value field, then calls getInterfaceInfo. That method
 * resets paging, clears the list and starts LoadShopListTask, which reads the flags on a
 * background thread to build the request and appends the returned shops. onCreate also starts a
 * district load and two category loads; the category loads rewrite the local database tables that
 * the category popup reads, and the first to finish enables the three filter tabs. Reaching the
 * end of the list pages forward through loadMoreData until the page counter reaches the server's
 * totalPage.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ShopAdapter;
import com.renlera.yinwan.bean.CategorieBean;
import com.renlera.yinwan.bean.DistrictBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DataBaseAdapter;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邻近商店界面
 */

public class ShopNearbyActivity extends UIBaseActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Set to the activity in onCreate; LoadShopListTask reads the access token through it and item
	 * clicks pass it to ShopCatgoryUtil.
	 */
	private Context mContext = null;
	private LinearLayout llmoreback, llCNear, llCAll, llCSelect;
	private TextView tvmoreleft, tvmorelew;
	private TextView tvCNear, tvCAll, tvCSelect;// 附近,全部分类,筛选
	private Button btnmoreright;// 产品、店铺搜索
	private TextView tvNoData;
	private ImageView ivCNear, ivCAll, ivCSelect;

	/**
	 * Backing list of shopAdapter; getInterfaceInfo clears it and every successful
	 * LoadShopListTask appends to it, so it holds all pages loaded since the last filter change.
	 */
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	private ShopAdapter shopAdapter;

	/**
	 * Page number sent as query.begin; it starts at 1 and is incremented only by the delayed
	 * runnable in loadMoreData.
	 */
	private int begin = 1;
	/**
	 * Page count reported by the server as totalPage for the current query.
	 */
	private int total = 1;
	/**
	 * Number of pages already requested for the current query; loadMoreData compares it with total
	 * to decide whether another page exists.
	 */
	private int totalLinShi = 1;

	private ListView lvNearCategory, lvNearRight, lvTotal, lvTotalRight,
			lvSelect;
	/**
	 * Districts of the stored city, filled by LoadDistrictListTask; in the area popup, row i shows
	 * index i-1 because a header row sits at position 0.
	 */
	private List<DistrictBean> districtList = new ArrayList<DistrictBean>();// 区域列表
	private MyDistrictAdapter myDistrictAdapter;
	private NearRightAdapter nearRightAdapter;

	/**
	 * Area options: entries 1 to 3 end with a one-character unit that is cut off to form
	 * query.radius, entry 4 switches to a city-wide search, and entry 0 adds no area parameter.
	 */
	private final String[] nearRight = { "附近", "500米", "3000米", "5000米", "全城" };

	/**
	 * Left column of the category popup: index 0 clears the category filter, index 1 shows service
	 * categories and index 2 shows product categories.
	 */
	private final String[] TotalCate = { "全部分类", "社区服务", "社区商品" };
	private TotalAdapter totalAdapter;

	/**
	 * Product and service categories read from the local database; showRightList reassigns them
	 * from the database each time, and the adapters always read the current field.
	 */
	private List<CategorieBean> categoryProductList = new ArrayList<CategorieBean>();
	private List<CategorieBean> categoryServiceList = new ArrayList<CategorieBean>();

	private MyServiceAdapter myServiceAdapter;
	private MyProductAdapter myProductAdapter;

	private PopupWindow popupWindow, popupWindowNear, popupWindowSelect;
	private View popupAllView, popupNearView, popupSelectView;

	private CustomListView cmlvShopList;

	/**
	 * Sent as query.categoryId while isCategory is true; it comes from the starting intent or from
	 * a clicked category row.
	 */
	private String tempCategoryId;
	/**
	 * Sent as query.radius while isRadisu is true, e.g. "500" taken from "500米".
	 */
	private String tempRadius;
	/**
	 * Sent as query.districtId while isDistrict is true.
	 */
	private String tempDistrictId;

	/**
	 * Active left-column entry of the category popup (1 means service, any other value means
	 * product); it is kept between openings, so the popup reopens on the last chosen side.
	 */
	int firstPosition = 1;

	/**
	 * Feature filters: index 0 turns the filter off, and indexes 1 to 5 map in order to the query
	 * keys set in the select popup's click handler.
	 */
	private final String[] SelectCate = { "筛选全部", "物业认证", "送货", "促销", "优惠券",
			"我的收藏" };

	/**
	 * Area flags; LoadShopListTask uses at most one of them, taking radius first, then city, then
	 * district, and initPopNear clears all three when its popup opens.
	 */
	private Boolean isRadisu = false;
	private Boolean isCity = false;
	private Boolean isDistrict = false;
	private Boolean isCategory = false;
	/**
	 * Gate for the three filter tabs; it stays false until a LoadFenLeiListTask finishes, so tab
	 * clicks made before then are ignored.
	 */
	private Boolean isCanPopuClickable = false;
	private Boolean isSelect = false;

	/**
	 * Query key that is sent with the value true while isSelect is set.
	 */
	private String tempSelect = "query.companyVerify";

	private DataBaseAdapter dataBaseAdapter;
	/**
	 * OneList and OneIdList hold the result of the category load with parentId 2; TwoList and
	 * TwoIdList below hold the result for parentId 1.
	 */
	private List<CategorieBean> OneList = new ArrayList<CategorieBean>();
	private List<String> OneIdList = new ArrayList<String>();

	private List<CategorieBean> TwoList = new ArrayList<CategorieBean>();
	private List<String> TwoIdList = new ArrayList<String>();
	/**
	 * Runs the delayed page request from loadMoreData on the thread that created it.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_layout);
		mContext = this;
		// findView must run first because the intent branch below writes to tvCAll and ivCAll.
		findView();
		// 从分类进入时带入所选分类
		if (getIntent().getBooleanExtra("FromCategory", false)) {

			tvCAll.setText(getIntent().getStringExtra("categoryName"));
			tvCAll.setTextColor(Color.RED);
			ivCAll.setBackgroundResource(R.drawable.shop_down);
			// Setting the flag and id here, before getInterfaceInfo runs, means the very first
			// search is already filtered by the passed category.
			isCategory = true;
			tempCategoryId = getIntent().getStringExtra("categoryId");
		}

		if (NetUtil.checkNet(this)) {
			// Starts the first page, then disables the filter tabs until a category load
			// re-enables them.
			getInterfaceInfo();
			isCanPopuClickable = false;
			llCNear.setClickable(isCanPopuClickable);
			llCAll.setClickable(isCanPopuClickable);
			llCSelect.setClickable(isCanPopuClickable);
			
			// The three loads run independently and can finish in any order; the tabs become
			// clickable as soon as either category load ends.
			new LoadDistrictListTask().execute();// 加载区域
			new LoadFenLeiListTask(2).execute();// 重新获取分类名称商品
			new LoadFenLeiListTask(1).execute();// 重新获取分类名称服务
		} else {
			// Without a network nothing is loaded and isCanPopuClickable keeps its initial false,
			// so every tab click is ignored.
			Toast.makeText(mContext, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);

		tvmoreleft.setText("周边店铺");

		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		// The subtitle joins the stored location name and company name.
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · "
				+ SharedPrefUtil.getCompanyName(this) + ")");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);

		tvNoData = (TextView) findViewById(R.id.tvNoData);

		cmlvShopList = (CustomListView) findViewById(R.id.cmlvShopList);
		shopAdapter = new ShopAdapter(this, shopList);
		cmlvShopList.setAdapter(shopAdapter);

		cmlvShopList.setOnItemClickListener(this);

		cmlvShopList.setAutoLoadMore(true);
		// The list's load-more callback is the only path that requests pages after the first.
		cmlvShopList
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						loadMoreData();
					}
				});

		// Created during onCreate on the main thread, so the runnables that loadMoreData posts run
		// there as well.
		mHandler = new Handler();
		llCategoryAll = (LinearLayout) findViewById(R.id.llCategoryAll);
		llCNear = (LinearLayout) findViewById(R.id.llCNear);
		llCAll = (LinearLayout) findViewById(R.id.llCAll);
		llCSelect = (LinearLayout) findViewById(R.id.llCSelect);

		llCNear.setOnClickListener(this);
		llCAll.setOnClickListener(this);
		llCSelect.setOnClickListener(this);

		tvCNear = (TextView) findViewById(R.id.tvCNear);
		tvCAll = (TextView) findViewById(R.id.tvCAll);
		tvCSelect = (TextView) findViewById(R.id.tvCSelect);

		ivCNear = (ImageView) findViewById(R.id.ivCNear);
		ivCAll = (ImageView) findViewById(R.id.ivCAll);
		ivCSelect = (ImageView) findViewById(R.id.ivCSelect);

		// The category lists start from whatever the database already holds; LoadFenLeiListTask
		// rewrites the tables later, and showRightList reads them again.
		dataBaseAdapter = ((CommonApplication) getApplicationContext())
				.getDbAdapter();
		categoryProductList = dataBaseAdapter.findAllProduct();
		categoryServiceList = dataBaseAdapter.findAllService();
		// myDistrictAdapter刷新
		myDistrictAdapter = new MyDistrictAdapter(this);
		myDistrictAdapter.notifyDataSetChanged();

		nearRightAdapter = new NearRightAdapter(this);

		myServiceAdapter = new MyServiceAdapter(this);
		myServiceAdapter.notifyDataSetChanged();

		myProductAdapter = new MyProductAdapter(this);
		myProductAdapter.notifyDataSetChanged();

	}

	/**
	 * 刷新加载网络
	 */
	public void getInterfaceInfo() {
		// Every filter change goes through here: paging returns to page 1, the old rows are
		// removed, and one search task starts with the current flags.
		InitPullSet();
		progressbar.setVisibility(View.VISIBLE);
		shopList.clear();
		shopAdapter.notifyDataSetChanged();
		new LoadShopListTask().execute();
	}

	/**
	 * 点击事件
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			startActivity(new Intent(this, ProductShopSearchActivity.class));
			break;
		case R.id.llCNear:
			if (isCanPopuClickable) {
				// If the districts have not arrived yet, the click only retries the district load
				// and no popup opens; a later click shows it.
				if (districtList.size() > 0) {
					StateAction(1);
				} else {
					new LoadDistrictListTask().execute();
				}
			}
			break;
		case R.id.llCAll:
			if (isCanPopuClickable) {
				StateAction(2);
			}
			break;
		case R.id.llCSelect:
			if (isCanPopuClickable) {
				StateAction(3);
			}
			break;

		}
	}

	private LinearLayout llCategoryAll;

	// 不同状态
	@SuppressWarnings("deprecation")
	private void StateAction(int State) {
		// Resets all three tabs to black with a down arrow, then turns the chosen tab red with an
		// up arrow and opens its popup (1 area, 2 category, 3 feature).
		tvCNear.setTextColor(this.getResources().getColor(
				R.color.color_text_black));
		tvCAll.setTextColor(this.getResources().getColor(
				R.color.color_text_black));
		tvCSelect.setTextColor(this.getResources().getColor(
				R.color.color_text_black));

		ivCNear.setBackgroundResource(R.drawable.shop_down);
		ivCAll.setBackgroundResource(R.drawable.shop_down);
		ivCSelect.setBackgroundResource(R.drawable.shop_down);

		switch (State) {
		case 1:
			tvCNear.setTextColor(Color.RED);
			ivCNear.setBackgroundResource(R.drawable.shop_up);
			initPopNear();
			break;
		case 2:
			tvCAll.setTextColor(Color.RED);
			ivCAll.setBackgroundResource(R.drawable.shop_up);
			initPopAll();
			break;
		case 3:
			tvCSelect.setTextColor(Color.RED);
			ivCSelect.setBackgroundResource(R.drawable.shop_up);
			initPopSelect();
			break;
		}
	}

	private TextView tvcatename;

	/**
	 * 第一个附近事件
	 */
	@SuppressWarnings("deprecation")
	private void initPopNear() {
		// Opening the popup clears the area flags, so searches have no area parameter until a row
		// is chosen.
		isRadisu = false;
		isCity = false;
		isDistrict = false;
		if (popupNearView != null) {
			popupNearView = null;

		}
		// A new view and window are built on each opening, so the header row below is added to a
		// new list each time and appears only once.
		popupNearView = LayoutInflater.from(ShopNearbyActivity.this).inflate(
				R.layout.pop_near_category_layout, null);

		lvNearCategory = (ListView) popupNearView
				.findViewById(R.id.lvNearCategory);
		lvNearRight = (ListView) popupNearView.findViewById(R.id.lvNearRight);

		popupNearView.findViewById(R.id.llPackUp).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (popupWindowNear != null) {
								popupWindowNear.dismiss();
							}
						} catch (Exception e) {
						}
					}
				});
		popupNearView.findViewById(R.id.vCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (popupWindowNear != null) {
								popupWindowNear.dismiss();
							}
						} catch (Exception e) {
						}

					}
				});
		View headview = LayoutInflater.from(ShopNearbyActivity.this).inflate(
				R.layout.popucate_item, null);
		tvcatename = (TextView) headview.findViewById(R.id.tvcatename);
		LinearLayout llCateName = (LinearLayout) headview
				.findViewById(R.id.llCateName);

		// 选中添加背景颜色
		llCateName.setBackgroundColor(getResources().getColor(
				R.color.color_app_bg));
		headview.findViewById(R.id.ivArrows).setVisibility(View.VISIBLE);
		tvcatename.setText("附近");
		tvcatename.setBackgroundColor(getResources().getColor(
				R.color.color_app_bg));
		// The header takes position 0, which shifts every district row by one in the click handler
		// below.
		lvNearCategory.addHeaderView(headview);
		lvNearCategory.setAdapter(myDistrictAdapter);
		lvNearCategory.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the header does not search; it shows the radius column on the right.
				if (position == 0) {
					tvcatename
							.setBackgroundColor(getResources().getColor(
									R.color.color_app_bg));
					lvNearRight.setVisibility(View.VISIBLE);
				} else {

					// Only isDistrict is set; the other area flags were cleared when the popup
					// opened, so the search sends query.districtId.
					tempDistrictId = districtList.get(position - 1).getId();// 区域Di
					tvCNear.setText(districtList.get(position - 1).getName());
					isDistrict = true;
					// 做检索处理
					getInterfaceInfo();
					if (popupWindowNear != null) {
						popupWindowNear.setAnimationStyle(com.renlera.yinwan.R.anim.fade_in);
						popupWindowNear.dismiss();
					}

				}

			}
		});

		lvNearRight.setAdapter(nearRightAdapter);

		lvNearRight.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// For positions 1 to 3 the last character is dropped, e.g. "3000米" becomes "3000"
				// for query.radius; position 0 sets no flag, so the search has no area parameter.
				if (position == 1 || position == 2 || position == 3) {
					tempRadius = nearRight[position].substring(0,
							nearRight[position].length() - 1);
					isRadisu = true;
				} else if (position == 4) {
					isCity = true;
				}
				// The search starts before the tab text changes; the adapters use that text only
				// for red highlighting.
				getInterfaceInfo();
				tvCNear.setText(nearRight[position]);
				if (popupWindowNear != null) {
					tvcatename.setBackgroundColor(getResources().getColor(
							R.color.color_white));
					popupWindowNear.dismiss();
				}
			}

		});

		// 写上点击背景图触发事件
		popupWindowNear = new PopupWindow(popupNearView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		// This is a focusable full-screen window anchored below the tab row; the empty
		// BitmapDrawable gives it a background, and older platform versions need one before
		// outside touches can dismiss the window.
		popupWindowNear.setOutsideTouchable(true);
		popupWindowNear.setTouchable(true);

		popupWindowNear.setBackgroundDrawable(new BitmapDrawable());
		popupWindowNear.showAsDropDown(llCategoryAll);

	}

	/**
	 * 全部分类
	 */
	@SuppressWarnings("deprecation")
	private void initPopAll() {
		// Opening clears the category flag, so closing without a choice removes the category from
		// later searches.
		isCategory = false;
		popupAllView = LayoutInflater.from(ShopNearbyActivity.this).inflate(
				R.layout.pop_all_category_layout, null);

		popupAllView.findViewById(R.id.llPackUp).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						} catch (Exception e) {
						}
					}
				});

		popupAllView.findViewById(R.id.vCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				});

		lvTotal = (ListView) popupAllView.findViewById(R.id.lvTotal);
		lvTotalRight = (ListView) popupAllView.findViewById(R.id.lvTotalRight);

		// totalAdapter and lvTotalRight must be set before the showRightList call below, which
		// notifies the adapter and fills the right list for the side stored in firstPosition.
		totalAdapter = new TotalAdapter(this);
		lvTotal.setAdapter(totalAdapter);
		//这里设置下默认值
		showRightList(firstPosition);
		
		lvTotal.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {
					// The tab shows the label without its last two characters, e.g. "全部分类" becomes
					// "全部", and the search runs with no category.
					tvCAll.setText(TotalCate[position].substring(0,
							TotalCate[position].length() - 2));
					isCategory = false;
					// 做检索处理
					getInterfaceInfo();
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (position == 1) {

					// Entries 1 and 2 only switch the right column; the search waits until a row
					// there is clicked.
					showRightList(position);

				}else if(position==2){
					showRightList(position);
				}

				lvTotalRight.setVisibility(View.VISIBLE);

			}
		});

		if (popupWindow != null) {
			popupWindow = null;
		}
		// 写上点击背景图触发事件
		popupWindow = new PopupWindow(popupAllView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llCategoryAll);

	}

	/**
	 * 加载listview数据
	 * 
	 * @param position
	 */
	@SuppressWarnings("deprecation")
	private void showRightList(int position) {
		// Stored first because the left adapter's highlight and the right-column click handler
		// both read firstPosition.
		firstPosition = position;
		totalAdapter.notifyDataSetChanged();
		lvTotalRight.setVisibility(View.VISIBLE);
		if (firstPosition == 1) {
			// Reading the table again shows rows that LoadFenLeiListTask has written since the
			// popup last opened.
			categoryServiceList = dataBaseAdapter.findAllService();
			myServiceAdapter.notifyDataSetChanged();
			lvTotalRight.setAdapter(myServiceAdapter);
		} else {
			categoryProductList = dataBaseAdapter.findAllProduct();
			myProductAdapter.notifyDataSetChanged();
			lvTotalRight.setAdapter(myProductAdapter);
		}

		lvTotalRight.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isCategory = true;

				// The handler picks the list by firstPosition at click time, which matches the
				// adapter attached above.
				if (firstPosition == 1) {
					tempCategoryId = categoryServiceList.get(position).getId();
					tvCAll.setText(categoryServiceList.get(position).getName());
				} else {
					tempCategoryId = categoryProductList.get(position).getId();
					tvCAll.setText(categoryProductList.get(position).getName());
				}
				isCategory = true;

				// 做检索处理
				getInterfaceInfo();
				if (popupWindow != null) {
					popupWindow.dismiss();

				}

			}
		});
	}

	/**
	 * 筛选全部
	 */
	@SuppressWarnings("deprecation")
	private void initPopSelect() {
		// Opening clears the feature flag; tempSelect keeps its last key but is sent only while
		// isSelect is true.
		isSelect = false;
		popupSelectView = LayoutInflater.from(ShopNearbyActivity.this).inflate(
				R.layout.pop_select_category_layout, null);
		popupSelectView.findViewById(R.id.llPackUp).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindowSelect != null) {
							popupWindowSelect.dismiss();
						}
					}
				});

		popupSelectView.findViewById(R.id.vCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindowSelect != null) {
							popupWindowSelect.dismiss();
						}
					}
				});

		lvSelect = (ListView) popupSelectView.findViewById(R.id.lvSelect);
		selectAdapter = new SelectAdapter(this);
		lvSelect.setAdapter(selectAdapter);

		lvSelect.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isSelect = true;
				// Positions 1 to 5 follow the order of SelectCate; position 0 falls to default and
				// turns the filter off.
				switch (position) {
				case 1:
					tempSelect = "query.companyVerify";
					break;
				case 2:
					tempSelect = "query.deliver";
					break;
				case 3:
					tempSelect = "query.promotion";
					break;
				case 4:
					tempSelect = "query.coupon";
					break;
				case 5:
					tempSelect = "query.favorite";
					break;
				default:
					isSelect = false;
					break;

				}

				getInterfaceInfo();
				if (position == 0) {
					// For index 0 the last two characters are cut, e.g. "筛选全部" becomes "筛选" on the
					// tab.
					tvCSelect.setText(SelectCate[position].substring(0,
							SelectCate[position].length() - 2));
				} else {
					tvCSelect.setText(SelectCate[position]);
				}

				if (popupWindowSelect != null) {
					popupWindowSelect.dismiss();
				}

			}
		});

		if (popupWindowSelect != null) {
			popupWindowSelect = null;
		}
		// 写上点击背景图触发事件
		popupWindowSelect = new PopupWindow(popupSelectView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindowSelect.setOutsideTouchable(true);
		popupWindowSelect.setTouchable(true);
		popupWindowSelect.setBackgroundDrawable(new BitmapDrawable());
		popupWindowSelect.showAsDropDown(llCategoryAll);

	}

	private SelectAdapter selectAdapter;

	/**
	 * 列表选项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The clicked position minus one gives the shopList index; the shop is written to the
			// database first, and a SQLite failure is only logged, so the detail screen still
			// opens.
			dataBaseAdapter.bantchCategories(shopList.get(position - 1));
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();

		// ShopCatgoryUtil fills the empty intent for this shop, and the intent it returns is the
		// one started.
		startActivity(ShopCatgoryUtil.checkShopBean(mContext, intent,
				shopList.get(position - 1)));
	}

	/**
	 * Right-column rows for product categories; a row turns red when its name contains the
	 * category tab's text.
	 */
	private class MyProductAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		private Context mContext;

		public MyProductAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return categoryProductList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the category; the click handlers read the lists
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderone viewHolderone;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popucate_grey_item, null);
				viewHolderone = new ViewHolderone();

				viewHolderone.tvcatename = (TextView) convertView
						.findViewById(R.id.tvcatename);

				convertView.setTag(viewHolderone);
			} else {
				viewHolderone = (ViewHolderone) convertView.getTag();
			}
			// Colour is set on every bind because recycled rows would otherwise keep the colour of
			// their previous item.
			CompairText(viewHolderone.tvcatename, categoryProductList
					.get(position).getName(), tvCAll.getText().toString()
					.trim());

			viewHolderone.tvcatename.setText(categoryProductList.get(position)
					.getName());
			return convertView;
		}

	}

	/**
	 * Same row logic as MyProductAdapter, but over categoryServiceList.
	 */
	private class MyServiceAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		private Context mContext;

		public MyServiceAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return categoryServiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderone viewHolderone;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popucate_grey_item, null);
				viewHolderone = new ViewHolderone();

				viewHolderone.tvcatename = (TextView) convertView
						.findViewById(R.id.tvcatename);

				convertView.setTag(viewHolderone);
			} else {
				viewHolderone = (ViewHolderone) convertView.getTag();
			}
			CompairText(viewHolderone.tvcatename, categoryServiceList.get(
					position).getName(), tvCAll.getText().toString().trim());

			viewHolderone.tvcatename.setText(categoryServiceList.get(position)
					.getName());
			return convertView;
		}

	}

	/**
	 * 匹配选中区域所有text
	 * 
	 * @param tvcatename
	 * @param listen
	 * @param title
	 */
	public void CompairText(TextView tvcatename, String listen, String title) {
		// Since contains also covers equality, a row is red whenever its text includes the tab
		// text; for example, after index 0 is chosen the tab reads "全部", which is inside "全部分类",
		// so that row is red.
		if (listen.equals(title) ||listen.contains(title) ) {
			tvcatename.setTextColor(Color.RED);
		} else {
			tvcatename
					.setTextColor(getResources().getColor(R.color.color_text_black));
		}
	}

	/**
	 * Holder shared by all popup adapters; only TotalAdapter fills llCateName and ivArrows.
	 */
	static class ViewHolderone {
		TextView tvcatename;
		ImageView ivArrows;
		LinearLayout llCateName;
	}

	private class TotalAdapter extends BaseAdapter {
		private Context mContext;

		public TotalAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return TotalCate.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderone viewHolderone;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popucate_item, null);
				viewHolderone = new ViewHolderone();
				viewHolderone.llCateName = (LinearLayout) convertView
						.findViewById(R.id.llCateName);
				viewHolderone.tvcatename = (TextView) convertView
						.findViewById(R.id.tvcatename);
				viewHolderone.ivArrows = (ImageView) convertView
						.findViewById(R.id.ivArrows);
				convertView.setTag(viewHolderone);
			} else {
				viewHolderone = (ViewHolderone) convertView.getTag();
			}
			CompairText(viewHolderone.tvcatename, TotalCate[position], tvCAll
					.getText().toString().trim());
			// 设置选中位置
			viewHolderone.tvcatename.setText(TotalCate[position]);
			// The active side gets the app background and the arrow; every other row gets colour
			// 0, since Color.alpha(0) is 0, which is fully transparent.
			if (firstPosition == position) {
				viewHolderone.llCateName.setBackgroundColor(getResources()
						.getColor(R.color.color_app_bg));
				viewHolderone.ivArrows.setVisibility(View.VISIBLE);
			} else {
				viewHolderone.ivArrows.setVisibility(View.GONE);
				viewHolderone.llCateName.setBackgroundColor(Color.alpha(0));
			}
			return convertView;
		}

	}

	/**
	 * Radius column of the area popup; each option is highlighted by comparing it with the area
	 * tab's text.
	 */
	private class NearRightAdapter extends BaseAdapter {
		private Context mContext;

		public NearRightAdapter(Context context) {
			mContext = context;

		}

		@Override
		public int getCount() {
			return nearRight.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderone viewHolderone;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popucate_grey_item, null);
				viewHolderone = new ViewHolderone();
				viewHolderone.tvcatename = (TextView) convertView
						.findViewById(R.id.tvcatename);

				convertView.setTag(viewHolderone);
			} else {
				viewHolderone = (ViewHolderone) convertView.getTag();
			}
			CompairText(viewHolderone.tvcatename, nearRight[position],
					tvCNear.getText().toString().trim());
			viewHolderone.tvcatename.setText(nearRight[position]);

			return convertView;
		}

	}

	/**
	 * Feature rows; each is highlighted by comparing it with the feature tab's text.
	 */
	private class SelectAdapter extends BaseAdapter {
		private Context mContext;

		public SelectAdapter(Context context) {
			mContext = context;

		}

		@Override
		public int getCount() {
			return SelectCate.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderone viewHolderone;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popucate_item, null);
				viewHolderone = new ViewHolderone();
				viewHolderone.tvcatename = (TextView) convertView
						.findViewById(R.id.tvcatename);

				convertView.setTag(viewHolderone);
			} else {
				viewHolderone = (ViewHolderone) convertView.getTag();
			}
			CompairText(viewHolderone.tvcatename, SelectCate[position],
					tvCSelect.getText().toString().trim());
			viewHolderone.tvcatename.setText(SelectCate[position]);

			return convertView;
		}

	}

	/**
	 * District rows under the header of lvNearCategory; it reads districtList live, so a notify
	 * from LoadDistrictListTask refreshes an open popup.
	 */
	private class MyDistrictAdapter extends BaseAdapter {
		private Context mContext;

		public MyDistrictAdapter(Context context) {
			mContext = context;

		}

		@Override
		public int getCount() {
			return districtList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderone viewHolderone;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popucate_item, null);
				viewHolderone = new ViewHolderone();
				viewHolderone.tvcatename = (TextView) convertView
						.findViewById(R.id.tvcatename);

				convertView.setTag(viewHolderone);
			} else {
				viewHolderone = (ViewHolderone) convertView.getTag();
			}
			CompairText(viewHolderone.tvcatename, districtList.get(position)
					.getName(), tvCNear.getText().toString().trim());
			viewHolderone.tvcatename
					.setText(districtList.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Loads level-2 categories under parentId (1 for service, 2 for product) and sends the stored
	 * category version; on success it replaces the matching database table.
	 */
	class LoadFenLeiListTask extends AsyncTask<String, Void, JSONObject> {

		private int parentId;

		protected LoadFenLeiListTask(int parentId) {
			Log.i("zcx", parentId + "接收到的");
			this.parentId = parentId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.level", 2));
				parameters.add(new PostParameter("query.parentId", parentId));
				parameters.add(new PostParameter("query.version",
						SharedPrefUtil.getcategoryversion(ShopNearbyActivity.this)));
				BusinessHelper businessHelper = new BusinessHelper();
				object = businessHelper.call("category/list", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<CategorieBean> temp = CategorieBean
								.constractList(result
										.getJSONArray("categories"));
						// The returned version is stored, so the next category request sends it as
						// query.version.
						SharedPrefUtil.setcategoryversion(ShopNearbyActivity.this,
								result.getString("version"));
						switch (parentId) {
						case 1:

							TwoList = temp;
							try {
								// The table is emptied and then refilled from this response;
								// exceptions are caught so that the code below still runs.
								dataBaseAdapter.clearServiceTab();
								for (CategorieBean post : TwoList) {
									TwoIdList.add(post.getId() + "");
									dataBaseAdapter.insertService(post);

								}

							} catch (Exception e) {
							}

							break;
						case 2:

							OneList = temp;
							try {
								dataBaseAdapter.clearProductTab();
								for (CategorieBean post : OneList) {
									OneIdList.add(post.getId() + "");
									dataBaseAdapter.insertProduct(post);

								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							break;

						}
						SharedPrefUtil.setFistLoadFenLei(ShopNearbyActivity.this);
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
			Log.i("zcx", "parentId=" + parentId);
			// Runs for every outcome, including null and error results, so any finished category
			// load enables the tabs.
			isCanPopuClickable = true;
			llCNear.setClickable(isCanPopuClickable);
			llCAll.setClickable(isCanPopuClickable);
			llCSelect.setClickable(isCanPopuClickable);
		}
	}

	/**
	 * Fetches the districts for the stored city id and refills districtList in place, so the
	 * adapter keeps the same list reference.
	 */
	class LoadDistrictListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.cityId",
						SharedPrefUtil.getcityId(ShopNearbyActivity.this)));
				BusinessHelper businessHelper = new BusinessHelper();
				object = businessHelper.call("district/list", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<DistrictBean> temp = DistrictBean
								.constractList(result.getJSONArray("districts"));
						if (!districtList.isEmpty()) {
							districtList.clear();
						}
						districtList.addAll(temp);
						myDistrictAdapter.notifyDataSetChanged();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// On a FAIL status the server's msg is shown and the previous districts
						// stay in the list.
						Toast.makeText(ShopNearbyActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Builds the search from the flags as they are when doInBackground runs; loadMoreData pages
	 * reuse whatever filters are current at that moment.
	 */
	class LoadShopListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(ShopNearbyActivity.this)));
				parameters.add(new PostParameter("query.begin", begin));

				// At most one area parameter is added: radius wins over city, and city wins over
				// district.
				if (isRadisu) {
					parameters.add(new PostParameter("query.radius",
							tempRadius));
				} else if (isCity) {
					parameters.add(new PostParameter("query.cityId",
							SharedPrefUtil.getcityId(ShopNearbyActivity.this)));
				} else if (isDistrict) {
					parameters
							.add(new PostParameter("query.districtId", tempDistrictId));
				}

				if (isCategory) {
					parameters.add(new PostParameter("query.categoryId",
							tempCategoryId));
				}
				if (isSelect) {
					// The key changes with the chosen feature (e.g. query.promotion), but its
					// value is always the string true.
					parameters.add(new PostParameter(tempSelect, "true"));
				}

				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("shop/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// Rows are appended, so pages build up; only getInterfaceInfo clears them.
						shopList.addAll(ShopBean.constractList(result
								.getJSONArray("shops")));
						shopAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// A single page means nothing more can load, so load-more is switched off
						// right away.
						if (total == 1) {
							NoloadMore();
						}
						cmlvShopList.onLoadMoreComplete();
						progressbar.setVisibility(View.GONE);

						tvNoData.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// A FAIL status shows the no-data text in place of a toast.
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result, which comes from a SystemException in doInBackground, still ends
				// the load-more state and hides the progress bar.
				cmlvShopList.onLoadMoreComplete();
				progressbar.setVisibility(View.GONE);
				Toast.makeText(ShopNearbyActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	public void NoloadMore() {
		// Tells the list that there are no further pages to request.
		cmlvShopList.onNoLoadMore();
	}

	protected void loadMoreData() {
		// Example with total 3: the first call sees 1 < 3 and requests page 2, the next sees 2 < 3
		// and requests page 3, and the third sees 3 < 3, so load-more is switched off.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadShopListTask().execute();
				}
			}, 500);
			// Advanced at once instead of inside the delayed runnable, so a second trigger within
			// the 500 ms cannot request the same page again.
			totalLinShi++;
		} else {
			cmlvShopList.onNoLoadMore();
		}
	}

	public void loadComplete() {
		cmlvShopList.onLoadMoreComplete();
	}

	/**
	 * 上拉刷新数据还原
	 */
	void InitPullSet() {
		// Returns the counters to the first page; getInterfaceInfo calls this before each new
		// search, so any filter change starts again at page 1.
		begin = 1;
		total = 1;
		totalLinShi = 1;
	}

	/**
	 * Field set for one shop row: image, name, rating, distance, opening times, delivery price and
	 * status icons.
	 */
	static class ViewHolder {
		ImageView ivShopImg;
		TextView tvShopName;
		RatingBar RatingBar;
		TextView tvDistance;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvSendPrice;
		ImageView ivIsSend;
		ImageView ivISPromotion;
		ImageView ivISGroupon;
		ImageView ivISVip;
	}

}
