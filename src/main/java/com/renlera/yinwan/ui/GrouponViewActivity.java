/*
 * Shows the detail screen of one group-buy item that was placed in the application cache under
 * "grouponInfo". onCreate reads that bean, then findView binds the widgets and the menu popup and
 * calls fillData for the text fields and fillDataNoImg for the image pager. The pager's pages live
 * in the shared views list, which the anonymous adapters read by position, while productImgList
 * holds the image addresses used by the page counter and the full-image screen. Clicks on the
 * title bar, the popup entries and the add button all go through onClick, which picks the action
 * by view id.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class GrouponViewActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Page views for the image pager; each adapter built below reads this list by position, so it
	 * must be filled before setAdapter is called and keep the same entries while attached.
	 */
	final ArrayList<View> views = new ArrayList<View>();

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private ViewPager vpProductImg;
	private TextView tvProductImgPage;

	// 布局相关参数声明
	private View popupView;
	/**
	 * Built anew each time the menu opens and used by the llProductpopu click to dismiss it; that
	 * entry sits inside popupView, so it can only be tapped while a window exists.
	 */
	private PopupWindow popupWindow;
	private LinearLayout llToptitle;
	private LinearLayout llProductpopu;
	private LinearLayout llhome;
	private LinearLayout llsearch;

	private View view;

	GrouponBean grouponBean;

	private TextView tvName;
	private TextView tvSales;
	private TextView tvOrigPrice;
	private TextView tvPrice;
	private TextView tvSupplier;
	private TextView tvSupplierCity;
	private TextView tvContent;
	private TextView tvLimitNumber;
	private TextView tvTime;

	private Button btnAdd;

	private TextView tvEndTime;

	private List<String> productImgList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_view_layout);

		// The bean must already be in the application cache under this key; fillData reads it and
		// its supplier without checks, so a missing entry fails during findView.
		grouponBean = (GrouponBean) ((CommonApplication) getApplicationContext())
				.gethmCache("grouponInfo");

		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void findView() {
		super.findView();
		llToptitle = (LinearLayout) findViewById(R.id.llToptitle);
		// The popup content is inflated once with no parent, and its entries get listeners here;
		// initPopWindow later reuses this same view for every window it builds.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_productmore_layout, null);
		llProductpopu = (LinearLayout) popupView
				.findViewById(R.id.llProductpopu);

		llsearch = (LinearLayout) popupView.findViewById(R.id.llsearch);
		llsearch.setOnClickListener(this);
		llhome = (LinearLayout) popupView.findViewById(R.id.llhome);
		llhome.setOnClickListener(this);
		llProductpopu.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("业主尊享");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		// The menu button stays disabled until fillData has filled in the fields, and fillData
		// turns it back on at its end.
		btnmoreright.setClickable(false);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		tvProductImgPage = (TextView) findViewById(R.id.tvProductImgPage);
		// Keeps tvProductImgPage in step with swiping; see MyOnPageChangeListener.
		vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());

		tvName = (TextView) findViewById(R.id.tvName);
		tvOrigPrice = (TextView) findViewById(R.id.tvOrigPrice);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvSupplier = (TextView) findViewById(R.id.tvSupplier);
		tvSupplierCity = (TextView) findViewById(R.id.tvSupplierCity);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvLimitNumber = (TextView) findViewById(R.id.tvLimitNumber);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvSales = (TextView) findViewById(R.id.tvSales);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		// Order matters: both calls read grouponBean and the widgets found above.
		fillData();
		fillDataNoImg();
	}

	/**
	 * 加载商品基本数据
	 */
	@Override
	public void fillData() {
		super.fillData();
		tvName.setText(grouponBean.getName());
		tvOrigPrice.setText("市场价: ¥" + grouponBean.getOrigPrice());
		// Strike-through is added to the paint's existing flags, which stay set.
		tvOrigPrice.getPaint().setFlags(
				tvOrigPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tvPrice.setText("¥" + grouponBean.getPrice());
		tvSupplier.setText("供应商：" + grouponBean.getSupplier().getName());
		tvSupplierCity.setText("说明：发货地"
				+ grouponBean.getSupplier().getCity().getName());
		tvContent.setText(grouponBean.getContent());
		// Start and end times must be at least ten characters long; only their first ten are
		// shown, and a shorter string throws StringIndexOutOfBoundsException.
		tvTime.setText("有效时间：" + grouponBean.getStartTime().substring(0, 10)
				+ " 至 " + grouponBean.getEndTime().substring(0, 10));
		tvLimitNumber.setText("购买上限：" + grouponBean.getLimitNumber());
		tvSales.setText("已售" + grouponBean.getSales() + "件");
		// substring(5, 10) takes the five characters at positions 5 through 9 of the end time, a
		// part of the ten shown above.
		tvEndTime.setText(grouponBean.getEndTime().substring(5, 10) + "号结束");
		btnmoreright.setClickable(true);

	}

	/**
	 * 只加载团购的主图
	 */
	private void fillDataNoImg() {
		// Only the main image goes into productImgList, so the counter starts at 1/1 and the loop
		// builds a single page that shows grouponBean.getImg(); both lists are appended to here
		// without clearing.
		tvProductImgPage.setText("1/1");
		productImgList.add(grouponBean.getImg());
		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		// 初始化views数组
		for (int i = 0; i < productImgList.size(); i++) {
			// 获取布局文件中的控件
			View temView = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) temView.findViewById(R.id.ivProductImg);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(grouponBean.getImg(), img);

			// Tapping a page stores productImgList in the application cache under "productImgList"
			// and opens ProductImgActivity with the item name as an extra.
			temView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((CommonApplication) getApplicationContext()).sethmCache(
							"productImgList", productImgList);
					Intent intent = new Intent(GrouponViewActivity.this,
							ProductImgActivity.class);
					intent.putExtra("productName", grouponBean.getName());
					startActivity(intent);
				}
			});
			views.add(temView);
		}

		// Pages are the prebuilt views themselves: instantiateItem adds views.get(position) to the
		// pager and returns it as the key, isViewFromObject compares by identity, and destroyItem
		// removes that same view, so a view is reused when it comes back into range.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);
	}

	/**
	 * 加载全部商品图片的小图
	 */
	private void fillDataImg() {
		// The counter covers the full list, e.g. "1/4" for four addresses, and each page loads its
		// address with "!small.jpg" appended.
		tvProductImgPage.setText("1/" + productImgList.size());
		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		// 初始化views数组
		views.clear();
		for (int i = 0; i < productImgList.size(); i++) {
			// 获取布局文件中的控件
			View temView = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) temView.findViewById(R.id.ivProductImg);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(productImgList.get(i) + "!small.jpg", img);

			temView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((CommonApplication) getApplicationContext()).sethmCache(
							"productImgList", productImgList);
					Intent intent = new Intent(GrouponViewActivity.this,
							ProductImgActivity.class);
					intent.putExtra("productName", grouponBean.getName());
					startActivity(intent);
				}
			});
			views.add(temView);
		}

		// Same identity-based adapter as in fillDataNoImg, over the rebuilt views.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			initPopWindow();
			break;

		case R.id.btnAdd:
			// Checks run in order: without a login the user goes to LoginActivity, then a stock
			// count of zero or less shows a sold-out toast, and only otherwise the order screen
			// opens; each break leaves the switch early.
			if (!SharedPrefUtil.checkLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			if (Integer.valueOf(grouponBean.getNumber()) <= 0) {
				Toast.makeText(this, "商品已售完", Toast.LENGTH_SHORT).show();
				break;
			}

			startActivity(new Intent(this, GrouponOrderActivity.class));
			break;

		case R.id.llhome:
			// Together the two flags return to a MainActivity already in the task, finishing the
			// screens above it and handing it this intent through onNewIntent instead of building
			// a new instance; with none in the task a new one starts.
			Intent intenthome = new Intent();
			intenthome.setClass(this, MainActivity.class);
			intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_ACTIVITY_CLEAR_TOP is sent together with the flag added on the
			// previous line.
			intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenthome);
			break;
		case R.id.llProductpopu:
			popupWindow.dismiss();
			break;
		case R.id.llsearch:
			Intent intentSearch = new Intent(this,
					ProductShopSearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.llProductGrade:
			Intent intent = new Intent(this, ProductGradeTabActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Positions are zero-based, so the third page of five addresses shows "3/5".
			tvProductImgPage.setText((arg0 + 1) + "/" + productImgList.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private void initPopWindow() {
		// Each menu tap builds a new window around the shared popupView, filling the screen width
		// and height and anchored under the title bar; being focusable lets it take the Back key.
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);
		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llToptitle);
	}

}
