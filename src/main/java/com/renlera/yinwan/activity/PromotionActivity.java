/*
 * Hosts two embedded list activities as pages of a ViewPager, with two tab labels and a sliding
 * cursor image above them. In findView it reads the shop id from the launching intent into the
 * static shopId. It then starts each child activity through a LocalActivityManager and uses the
 * child's decor view as a page. The lifecycle overrides forward create, resume, pause and destroy
 * to that manager so the embedded activities follow the host. Page changes move the cursor and
 * recolor the tab labels, and taps on a label switch pages.
 */
package com.renlera.yinwan.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PromotionActivity extends UIBaseActivity implements View.OnClickListener{

	private ViewPager vpShopDetail;
	private TextView tvShopDetailOne;
	private TextView tvShopDetailTwo;
	
	
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmorelew;

	/**
	 * Grey color used for the label of the tab that is not selected.
	 */
	ColorStateList csl;

	/**
	 * Static so the child list activities can read it directly as PromotionActivity.shopId when
	 * they build their requests; it keeps its last value across launches.
	 */
	public static String shopId = "";

	private ImageView activeBar = null;
	/**
	 * offset is the left margin that centers the cursor image within one half-screen tab, and
	 * imageWidth is the cursor bitmap's width in pixels.
	 */
	private int offset, imageWidth;

	LocalActivityManager manager = null;

	private View view1, view2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_layout);
		// The manager must exist and receive dispatchCreate before findView, because getView
		// starts the child activities through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		findView();
		fillData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		// Child activities are destroyed before the host's own onDestroy runs.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	

	/**
	 * 获取控件
	 */
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("促销商品");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		tvmorelew.setText("("+SharedPrefUtil.getLocationName(this)+" · "+SharedPrefUtil.getCompanyName(this)+")");
		// getStringExtra returns null when the extra is absent, and null + "" is "null", so
		// without the extra the static shopId keeps whatever value it already had.
		if(!(getIntent().getStringExtra("shopId")+"").equals("null")){
			shopId = getIntent().getStringExtra("shopId");
		}
		activeBar = (ImageView) findViewById(R.id.ivCursor);
		imageWidth = BitmapFactory.decodeResource(getResources(),R.drawable.selector_viewpage).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Centers the cursor in the first half of the screen. For example, a screen width of 720
		// and an image width of 100 give (360 - 100) / 2 = 130.
		offset = (screenWidth / 2 - imageWidth) / 2;

		Matrix matrixInit = new Matrix();
		matrixInit.postTranslate(offset, 0);
		activeBar.setImageMatrix(matrixInit);

		tvShopDetailOne = (TextView) findViewById(R.id.tvShopDetailOne);
		tvShopDetailTwo = (TextView) findViewById(R.id.tvShopDetailTwo);
		tvShopDetailOne.setOnClickListener(this);
		tvShopDetailTwo.setOnClickListener(this);
		csl = getBaseContext().getResources().getColorStateList(
				R.color.color_grey2);
		vpShopDetail = (ViewPager) findViewById(R.id.vpShopDetail);
		ArrayList<View> list = new ArrayList<View>();
		
		Intent intent1 = new Intent(this, PromotionOneListActivity.class);
		// Page order fixes the indexes used elsewhere: "A" is page 0 and "B" is page 1, matching
		// the tab clicks and the page listener cases.
		list.add(getView("A", intent1));

		Intent intent3 = new Intent(this, PromotionTwoListActivity.class);
		list.add(getView("B", intent3));
		

		vpShopDetail.setAdapter(new MyViewPagerAdapter(list));
		vpShopDetail.setCurrentItem(0);
		vpShopDetail.setOnPageChangeListener(new MyOnPageChangeListener(activeBar,offset, imageWidth));
	}

	@Override
	public void fillData() {
		super.fillData();
	}

	/**
	 * 为viewpaer页卡填充数据
	 */
	private View getView(String id, Intent intent) {
		// Each child gets the same shopId extra; the child list activities shown read the static
		// field instead.
		intent.putExtra("shopId", shopId);
		// Starts or reuses the embedded activity under the given id and returns its window's root
		// view to serve as the page.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	/**
	 * Button 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			Intent intentSearch = new Intent(this, ProductShopSearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.tvShopDetailOne:
			vpShopDetail.setCurrentItem(0);
			break;
		case R.id.tvShopDetailTwo:
			vpShopDetail.setCurrentItem(1);
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView activeBar = null;
		private int offset, imageWidth;

		public MyOnPageChangeListener(ImageView v, int offset, int imageWidth) {
			this.activeBar = v;
			this.offset = offset;
			this.imageWidth = imageWidth;
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * arg0 is the left page index and arg1 the fraction scrolled toward the next page. The
		 * cursor starts at that page's tab and moves by arg1 times one tab width.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(offset, 0);
				break;
			case 1:
				// Start of the second tab is offset + (2 * offset + imageWidth) = 3 * offset +
				// imageWidth, which is 490 with the numbers above.
				matrix.setTranslate(offset * 3 + imageWidth, 0);
				break;
			}

			// Distance between the two cursor positions, about half the screen width; with offset
			// 130 and width 100 it is 360, so arg1 = 0.5 shifts the cursor by 180.
			float jiange = (float) offset * 2 + (float) imageWidth;
			matrix.postTranslate(jiange * arg1, 0);
			activeBar.setImageMatrix(matrix);
		}

		/**
		 * The selected tab turns black and the other tab returns to the grey state list.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				tvShopDetailOne.setTextColor(Color.BLACK);
				tvShopDetailTwo.setTextColor(csl);
				break;
			case 1:
				tvShopDetailTwo.setTextColor(Color.BLACK);
				tvShopDetailOne.setTextColor(csl);
				break;
			}
		}
	}

	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is built once and reused; it is re-added on instantiate and removed
			// on destroy.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page view itself is returned as the key object, so identity comparison is
			// enough.
			return arg0 == arg1;
		}
	}
}
