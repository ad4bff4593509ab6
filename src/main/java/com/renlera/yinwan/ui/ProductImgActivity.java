/*
 * Full-screen swipeable gallery of product images at big size, with a row of dot indicators.
 * findView takes the URL list from the application cache and builds one dot and one inflated page
 * per URL. It hands those prebuilt pages to an anonymous PagerAdapter, and the page listener
 * repaints the dots on each selection. The progress dialog opened in onCreate is dismissed once
 * the pager instantiates a page.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.widget.LoadingViewHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品大图显示
 * 
 */
public class ProductImgActivity extends UIBaseActivity implements View.OnClickListener {

	private ViewPager vpProductImg;
	private int imagePosition;

	final ArrayList<View> views = new ArrayList<View>();
	private List<String> productImgList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_img_big_layout);
		LoadingViewHandler.creteProgressDialog(this, "");
		findView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void findView() {
		super.findView();

		// The URL list comes from the application cache, not the intent. The starter must store it
		// under "productImgList" before launching, or size() below fails. onDestroy removes the
		// entry once the screen finishes.
		productImgList = (List<String>) ((CommonApplication) getApplicationContext()).gethmCache("productImgList");

		// This is read under the key "postion"; if absent, the gallery opens at index 0.
		imagePosition = this.getIntent().getIntExtra("postion", 0);

		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());
		// 支持指示当前图片的小圆圈，横向排列
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		// The indicator array has one slot per URL, so dot i always matches page i.
		mIndicators = new ImageView[productImgList.size()];
		for (int i = 0; i < productImgList.size(); i++) {
			ImageView imageView = new ImageView(this);

			// Zero width with weight 1 splits the row evenly. Each dot after the first gets a 25px
			// left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			if (i != 0) {
				params.leftMargin = 25;
			}
			imageView.setLayoutParams(params);
			mIndicators[i] = imageView;
			if (i == 0) {
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change_red);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
			}
			mIndicator.addView(imageView);
		}
		// With one image or none there is nothing to switch between, so the dot row is hidden.
		if(mIndicators.length<=1){
			mIndicator.setVisibility(View.GONE);
		}

		LayoutInflater mLi = LayoutInflater.from(this);
		for (int i = 0; i < productImgList.size(); i++) {
			View view = mLi.inflate(R.layout.product_img_item, null);

			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);

			// Tapping any image closes the gallery.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(productImgList.get(i) + "!big.jpg", img);
			// Pages are built once up front; the adapter only adds and removes these same
			// instances.
			views.add(view);

		}

		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page is returned as its own key, so an identity comparison is enough.
				return arg0 == arg1;
			}

			// 获得当前数的数量
			public int getCount() {
				return views.size();
			}

			// 删除图片时调用
			@Override
			public void destroyItem(View container, int position, Object object) {

				((ViewPager) container).removeView(views.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				// This runs for every page the pager creates; the first call closes the dialog
				// opened in onCreate.
				LoadingViewHandler.dismiss();
				return views.get(position);
			}

		};
		vpProductImg.setAdapter(mPagerAdapter);
		// This is set after setAdapter so the pager has pages to select.
		vpProductImg.setCurrentItem(imagePosition);
	}

	private ImageView[] mIndicators;
	private LinearLayout mIndicator = null;

	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			setImageBackground(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Walks every dot, painting the selected index red and all the others grey.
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

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Finishing separates a real exit from a configuration-change destroy, so the cached list
		// survives recreation, where findView reads it again.
		if (isFinishing()) {
			((CommonApplication) getApplicationContext()).deletehmCache("productImgList");
		}
	}

}
