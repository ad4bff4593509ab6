/*
 * Hosts two embedded list activities, PromotionOneListActivity and PromotionTwoListActivity, as
 * the pages of a ViewPager. A title bar above them has back and search buttons and two tab labels.
 * A LocalActivityManager created in onCreate starts both children with the shop id and uses their
 * decor views as pages; the lifecycle callbacks forward resume, pause and destroy to it. The page
 * listener slides a cursor image under the tabs while swiping and darkens the selected tab's
 * label.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销商品
 */
public class PromotionActivity extends UIBaseActivity implements View.OnClickListener {

	/**
	 * Being static, this keeps its value across instances: when an intent carries no shopId, the
	 * previous screen's id is reused, starting from "".
	 */
	public static String shopId = "";
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft, tvmorelew;

	private View view1, view2;
	private ViewPager vpShopDetail;
	ColorStateList csl;
	private TextView tvShopDetailOne;
	private TextView tvShopDetailTwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_layout);
		
		// The manager must exist before findView, because getView starts the children through it.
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
		// Children are destroyed before the host's own teardown.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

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
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · " + SharedPrefUtil.getCompanyName(this) + ")");
		// Appending a null String to a StringBuilder yields "null", so this test detects a missing
		// extra.
		if (!new StringBuilder().append(getIntent().getStringExtra("shopId")).toString().equals("null")) {
			shopId = getIntent().getStringExtra("shopId");
		}

		activeBar = (ImageView) findViewById(R.id.ivCursor);
		// The cursor's width is taken from the decoded drawable's bitmap.
		imageWidth = BitmapFactory.decodeResource(getResources(), R.drawable.selector_viewpage).getWidth();
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// This centers the cursor inside the left half of the screen. For example, width 720 and
		// image 100 give (360 - 100) / 2 = 130.
		offset = (screenWidth / 2 - imageWidth) / 2;
		Matrix matrixInit = new Matrix();
		matrixInit.postTranslate(offset, 0);
		activeBar.setImageMatrix(matrixInit);

		tvShopDetailOne = (TextView) findViewById(R.id.tvShopDetailOne);
		tvShopDetailTwo = (TextView) findViewById(R.id.tvShopDetailTwo);
		tvShopDetailOne.setOnClickListener(this);
		tvShopDetailTwo.setOnClickListener(this);
		csl = this.getBaseContext().getResources().getColorStateList(R.color.color_grey2);
		vpShopDetail = (ViewPager) findViewById(R.id.vpShopDetail);
		ArrayList<View> list = new ArrayList<View>();
		Intent intent = new Intent(this, PromotionOneListActivity.class);
		// "A" and "B" are the manager's ids for the children. shopId must already be resolved
		// here, because getView copies it into each intent.
		list.add(getView("A", intent));

		Intent intent2 = new Intent(this, PromotionTwoListActivity.class);
		list.add(getView("B", intent2));
		vpShopDetail.setAdapter(new MyViewPagerAdapter(list));
		vpShopDetail.setCurrentItem(0);
		vpShopDetail.setOnPageChangeListener(new MyOnPageChangeListener(activeBar, offset, imageWidth));

	}

	@Override
	public void fillData() {
		super.fillData();

	}

	@SuppressWarnings("deprecation")
	private ImageView activeBar = null;
	LocalActivityManager manager = null;
	private int imageWidth;
	private int offset;

	private View getView(String id, Intent intent) {
		intent.putExtra("shopId", shopId);
		// The child's window decor view becomes the page shown by the pager.
		return manager.startActivity(id, intent).getDecorView();
}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llmoreback:

			this.finish();
			break;
		case R.id.btnmoreright: // 搜索图标的单击事件

			Intent intentSearch = new Intent(this, ProductShopSearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.tvShopDetailOne:

			// Tapping a tab label jumps the pager directly, which in turn fires onPageSelected to
			// recolor the labels.
			vpShopDetail.setCurrentItem(0);
			break;
		case R.id.tvShopDetailTwo:

			vpShopDetail.setCurrentItem(1);
			break;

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

			// The page is added at child index 0 of the container.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

		private int offset;
		private int imageWidth;
		private ImageView activeBar = null;

		public MyOnPageChangeListener(ImageView activeBar, int offset, int imageWidth) {
			this.activeBar = activeBar;
			this.offset = offset;
			this.imageWidth = imageWidth;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(offset, 0);

				break;
			case 1:
				// Page 1's resting position is the right-half center. With the numbers above, 3 *
				// 130 + 100 = 490, which is 360 + 130.
				matrix.setTranslate(offset * 3 + imageWidth, 0);
				break;
			}
			// The gap between the two resting positions is 2 * offset + imageWidth, here 360,
			// scaled by the swipe fraction. Halfway from page 0, the cursor sits at 130 + 180 =
			// 310.
			float t = (offset * 2 + imageWidth) * arg1;
			matrix.postTranslate(t, 0);
			activeBar.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected tab turns black and the other takes the color_grey2 state list.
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

}
