/*
 * Shows the details of one group-buy offer, received as a GrouponBean under the "groupitem" extra,
 * and leads on to ordering, a web detail page, an image viewer, search or back. onCreate reads the
 * bean before findView, because findView binds the views and ends by calling fillData for the text
 * fields and fillDataNoImg for the image pager, and both read the bean. The image URLs are split
 * into productImgList, and one page view per URL is kept in views, which the pager adapter serves
 * by index. A right-side menu opens a full-screen popup whose view is inflated once in findView
 * and reused.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GrouponViewActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private View view;
	private LinearLayout llmoreback,llProductpopu,
	llToptitle,llsearch, llhome;
	private Button btnmoreright, btnAdd, btnRightMenu;
	private TextView tvmoreleft, tvName, tvOrigPrice, tvPrice, tvSupplier,
	tvSupplierCity, tvContent, tvTime, tvEndTime, tvLimitNumber,
	tvSales, tvDetail,tvProductImgPage;
	GrouponBean grouponBean;

	/**
	 * Pager pages in the same order as productImgList; the adapters return these same objects as
	 * page keys, so index i shows image i.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	private ViewPager vpProductImg;
	private List<String> productImgList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_view_layout);
		grouponBean = (GrouponBean) getIntent().getExtras().getSerializable(
				"groupitem");
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llToptitle = (LinearLayout)findViewById(R.id.llToptitle);
		// Inflated once here, so each initPopWindow call wraps the same content, and the listeners
		// set below stay in place.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_productmore_layout, null);
		llProductpopu = (LinearLayout)popupView
				.findViewById(R.id.llProductpopu);
		llsearch = (LinearLayout)popupView
				.findViewById(R.id.llsearch);
		llsearch.setOnClickListener(this);
		llhome = (LinearLayout)popupView
				.findViewById(R.id.llhome);
		llhome.setOnClickListener(this);
		llProductpopu.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("团购商品详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		btnRightMenu = (Button) findViewById(R.id.btnRightMenu);
		btnRightMenu.setVisibility(View.VISIBLE);
		btnRightMenu.setOnClickListener(this);
		// Kept unclickable until fillData has written the bean's fields; fillData makes it
		// clickable again at its end.
		btnRightMenu.setClickable(false);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		tvProductImgPage = (TextView)findViewById(R.id.tvProductImgPage);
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
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvDetail.setOnClickListener(this);
		tvSales = (TextView) findViewById(R.id.tvSales);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		// fillData must run after every view above is found, since it writes into them and into
		// btnRightMenu.
		fillData();
		fillDataNoImg();
	}

	@Override
	public void fillData() {
		super.fillData();
		tvName.setText(grouponBean.getName());
		tvOrigPrice.setText("市场价: ¥" + grouponBean.getOrigPrice());
		// ORs the strike-through flag into the existing paint flags, so the price text keeps its
		// other flags.
		tvOrigPrice.getPaint().setFlags(tvOrigPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tvPrice.setText("¥" + grouponBean.getPrice());
		tvSupplier.setText("供应商：" + grouponBean.getSupplier().getName());
		tvSupplierCity.setText("说明：发货地"
				+ grouponBean.getSupplier().getCity().getName());
		tvContent.setText(grouponBean.getParameter());
		// substring(0, 10) keeps the first ten characters of each time, such as "YYYY-MM-DD" from
		// "YYYY-MM-DD hh:mm:ss"; both strings must be at least ten characters long or substring
		// throws.
		tvTime.setText("有效时间："
				+ grouponBean.getStartTime().substring(0, 10) + " 至 "
				+ grouponBean.getEndTime().substring(0, 10));
		tvLimitNumber.setText("购买上限：" + grouponBean.getLimitNumber());
		tvSales.setText("已售" + grouponBean.getSales() + "件");
		// Characters 5 to 9 of the end time, the "MM-DD" part in that same layout, form the short
		// end label.
		tvEndTime.setText(grouponBean.getEndTime().substring(5, 10) + "号结束");
		btnRightMenu.setClickable(true);
	}

	private void fillDataNoImg() {
		// Splits the comma-separated image list, so "a,b,c" gives three pages and the label starts
		// at "1/3".
		String[] images = grouponBean.getImgs().split(",");
		Collections.addAll(productImgList, images);
		tvProductImgPage.setText(1+"/"+productImgList.size());

		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		for (int i = 0; i < productImgList.size(); i++) {
			View view = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication) getApplicationContext()).getImgLoader()
			.DisplayImage(productImgList.get(i), img);
			// Each page opens the full image viewer. The list is handed over through the
			// application cache under "productImgList" rather than the intent, which carries only
			// the product name.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((CommonApplication) getApplicationContext())
					.sethmCache("productImgList", productImgList);
					Intent intent = new Intent(GrouponViewActivity.this,
							ProductImgActivity.class);
					intent.putExtra("productName", grouponBean.getName());
					startActivity(intent);
				}
			});

			views.add(view);
		}

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Pages are only detached here and stay in views, so the same view object is added
			// back when the pager needs that position again.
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

	private void fillDataImg() {
		tvProductImgPage.setText(1+"/"+productImgList.size());

		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		// Clears views first so that rebuilding does not append a second set of pages. Unlike
		// fillDataNoImg, it does not refill productImgList, and it requests each URL with
		// "!small.jpg" appended.
		views.clear();
		for (int i = 0; i < productImgList.size(); i++) {
			View view = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication) getApplicationContext()).getImgLoader()
			.DisplayImage(
					productImgList.get(i)
					+ "!small.jpg", img);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((CommonApplication) getApplicationContext())
					.sethmCache("productImgList", productImgList);
					Intent intent = new Intent(GrouponViewActivity.this,
							ProductImgActivity.class);
					intent.putExtra("productName", grouponBean.getName());
					startActivity(intent);
				}
			});

			views.add(view);
		}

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
		case R.id.btnAdd:
			// Users who are not logged in go to LoginActivity. Logged-in users reach the order
			// screen only while the bean's number converts to a value above zero; otherwise a
			// sold-out toast is shown.
			if (SharedPrefUtil.checkLogin(this)) {
				if (Integer.valueOf(grouponBean.getNumber()) > 0) {
					Intent intent = new Intent(GrouponViewActivity.this,
							GrouponOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupview", grouponBean);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(this, "商品已售完", Toast.LENGTH_SHORT).show();
				}
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}

			break;
		case R.id.tvDetail:
			// The web detail screen gets the whole bean under "group", plus a fixed title.
			Intent gintent = new Intent(this, WebGroupActivity.class);
			Bundle gbundle = new Bundle();
			gbundle.putSerializable("group", grouponBean);
			gintent.putExtras(gbundle);
			gintent.putExtra("title", "团购详情");
			startActivity(gintent);
			break;
		case R.id.btnRightMenu:
			initPopWindow();
			break;
		// Tapping the popup's outer layout closes it; llhome finishes this screen and llsearch
		// opens the shop search screen.
		case R.id.llProductpopu:
			popupWindow.dismiss();
			break;
		case R.id.llhome:
			finish();
			break;
		case R.id.llsearch:
			Intent intentSearch = new Intent(this,ProductShopSearchActivity.class);
			startActivity(intentSearch);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	//-----------------------------------------------------商品选择浮窗v~-----------------------------------------------------
		private View popupView;
		private PopupWindow popupWindow;
		private void initPopWindow() {
			// Each menu tap builds a new PopupWindow around the shared popupView, filling the
			// screen below llToptitle.
			popupWindow = new PopupWindow(this);
			// Focusable, so the popup receives key events such as back while it is shown.
			popupWindow.setFocusable(true);
			popupWindow.setWidth(LayoutParams.FILL_PARENT);
			popupWindow.setHeight(LayoutParams.FILL_PARENT);
			popupWindow.setContentView(popupView);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(llToptitle);
		}

		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so selecting the third of five pages shows "3/5".
				tvProductImgPage.setText((arg0+1)+"/"+productImgList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		}
}
