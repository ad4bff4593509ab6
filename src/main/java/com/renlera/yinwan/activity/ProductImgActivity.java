/*
 * Shows product images full screen in a pager with indicator dots. The URL list comes from the
 * application's shared cache under "productImgList", and the start page comes from the intent
 * extra "postion". findView builds one dot and one page per URL, and tapping any image closes the
 * screen. A progress dialog opened in onCreate closes when the adapter attaches a page, and
 * onDestroy removes the cache entry once the screen is finishing.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.LoadingViewHandler;

import java.util.ArrayList;
import java.util.List;

public class ProductImgActivity extends UIBaseActivity implements View.OnClickListener {

		
		private ViewPager vpProductImg;
		final ArrayList<View> views = new ArrayList<View>();
		private List<String> productImgList = new ArrayList<String>();
		//图片围绕的下标
		private LinearLayout mIndicator = null;
		private ImageView[] mIndicators;
		/**
		 * Page to open on, read from the extra "postion" with a default of 0.
		 */
		private int imagePosition;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.product_img_big_layout);
			// Stays open until instantiateItem dismisses it.
			LoadingViewHandler.creteProgressDialog(this, "");
			findView();
		}
		
		@Override
		public void findView() {
			super.findView();
			// The caller must store the list before launching. onDestroy deletes the entry once
			// the screen finishes, so it has to be stored again for every launch.
			productImgList=(List<String>) ((CommonApplication)getApplicationContext()).gethmCache("productImgList");
			imagePosition=getIntent().getIntExtra("postion", 0);
			vpProductImg = (ViewPager)findViewById(R.id.vpProductImg);
			vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());
			mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
			// A missing cache entry leaves productImgList null, and this size() call then throws.
			mIndicators = new ImageView[productImgList.size()];
			int i = 0;
			for (; i < productImgList.size(); i++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				if (i != 0) {
					params_linear.leftMargin = 25;
				}
				imageView.setLayoutParams(params_linear);
				
				mIndicators[i] = imageView;
				if (i == 0) {
					mIndicators[i]
							.setBackgroundResource(R.drawable.home_ad_change_red);
				}
				else {
					mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
				}
				mIndicator.addView(imageView);
			}
			// With one image or none, the dots are hidden.
			if (mIndicators.length <= 1) {
			mIndicator.setVisibility(View.GONE);
				}
			LayoutInflater mLi = LayoutInflater.from(this);
			
			
			for (i = 0; i < productImgList.size(); i++) {
				View view = mLi.inflate(R.layout.product_img_item, null);
				ImageView img = (ImageView)view.findViewById(R.id.ivProductImg);
				// Tapping any image closes the screen.
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				Log.d("loadproductImg", "url:"+productImgList.get(i));
				((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(productImgList.get(i)+"!big.jpg", img);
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
				public void destroyItem(View container, int position,
						Object object) {
					((ViewPager) container).removeView(views.get(position));

				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(views.get(position));
					// Runs on every page attach; the first attach ends the loading state begun in
					// onCreate.
					LoadingViewHandler.dismiss();
					return views.get(position);

				}
			};
			vpProductImg.setAdapter(mPagerAdapter);
			// Must follow setAdapter so the start index refers to the new pages.
			vpProductImg.setCurrentItem(imagePosition);
			
		}
		//图片围绕
		private void setImageBackground(int selectItems) {
			for (int i = 0; i < mIndicators.length; i++) {
				if (i == selectItems) {
					mIndicators[i]
							.setBackgroundResource(R.drawable.home_ad_change_red);
					} else {
						mIndicators[i]
								.setBackgroundResource(R.drawable.home_ad_change);
					}
				}
			}
		@Override
		public void onClick(View v) {
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// isFinishing is true only when the screen is really closing, not when it is destroyed
			// to be recreated, so a recreated screen can still read the list.
			if (isFinishing()) {
				((CommonApplication)getApplicationContext()).deletehmCache("productImgList");
			}
		}
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageSelected(int position) {
				setImageBackground(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		}
}
