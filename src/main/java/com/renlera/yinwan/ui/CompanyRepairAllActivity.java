/*
 * Hosts two embedded activities as pages of a ViewPager: the public repair list under id "A" and
 * the user's own repairs under "B". Both are started through a LocalActivityManager, and this
 * activity forwards its lifecycle calls to them. Two tab labels and a sliding cursor image follow
 * the pager. freah refreshes both embedded lists through onMyResume, the current page first. It
 * runs from fillData, when a result comes back with code 10, and on resume when the
 * "repairComment" flag is present in the application cache.
 */
package com.renlera.yinwan.ui;

import android.app.Activity;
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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业报修
 */
public class CompanyRepairAllActivity extends UIBaseActivity implements View.OnClickListener{
	private TextView tvmoreleft,tvopenrepair,tvmyrepair;
	private Button btnmoreright;
	private LinearLayout llmoreback,llApply;
	private ImageView activeBar = null;// 动画图片
	/**
	 * This is the left margin that centres the cursor image within one half of the screen.
	 */
	private int offset = 0;// 动画图片偏移量
	private int imageWidth = 0;// 动画图片宽度
	LocalActivityManager manager = null;
	ColorStateList csl;
	
	
	private ViewPager companyrepair;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyrepairall_layout);
		// The manager has to receive dispatchCreate before findView starts the embedded activities
		// in it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		findView();
	}
	@Override
	public void findView() {
		super.findView();
		llApply = (LinearLayout) findViewById(R.id.llApply);
		llApply.setOnClickListener(this);
		tvmoreleft = (TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业报修");
		btnmoreright = (Button)findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		activeBar = (ImageView) findViewById(R.id.ivCursor);
		// 获取动画图片资源宽度
		imageWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.selector_viewpage).getWidth();
		// Gives offset = (screenWidth / 2 - imageWidth) / 2 with integer division. For example, a
		// 1080-pixel screen and a 100-pixel image give (540 - 100) / 2 = 220.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		offset = (screenWidth / 2 - imageWidth) / 2;
		Matrix matrixInit = new Matrix();
		matrixInit.postTranslate(offset, 0);
		// The cursor starts under the first tab.
		activeBar.setImageMatrix(matrixInit);

		
		tvopenrepair = (TextView)findViewById(R.id.tvopenrepair);
		tvmyrepair = (TextView)findViewById(R.id.tvmyrepair);
		tvopenrepair.setOnClickListener(this);
		tvmyrepair.setOnClickListener(this);

		
		// Grey colours for whichever tab label is not selected.
		csl = getBaseContext().getResources().getColorStateList(R.color.color_grey2);
		
		
		companyrepair = (ViewPager) findViewById(R.id.companyrepair);
		ArrayList<View> list = new ArrayList<View>();
		Intent intent1 = new Intent (this,CompanyRepairPublicActivity.class);
		// The ids "A" and "B" given here are the same ones freah uses to find the activities
		// again.
		list.add(getView("A", intent1));
		tvmyrepair.setTextColor(Color.RED);// 改变字体颜色
		tvopenrepair.setTextColor(csl);// 改变字体颜色
		Intent intent2 = new Intent (this,CompanyRepairMyListActivity.class);
		list.add(getView("B", intent2));
		// This last pair of colour calls decides the starting state: the first tab is red and the
		// second grey, which matches page 0 selected below.
		tvopenrepair.setTextColor(Color.RED);// 改变字体颜色
		tvmyrepair.setTextColor(csl);// 改变字体颜色
		
		companyrepair.setAdapter(new MyViewPagerAdapter(list));
		companyrepair.setCurrentItem(0);
		companyrepair.setOnPageChangeListener(new MyOnPageChangeListener(activeBar,offset,imageWidth));
		
		// Triggers the first refresh of both embedded lists.
		fillData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
		// The flag is removed before refreshing, so each time it is set it causes exactly one
		// refresh.
		Integer flag = (Integer) ((CommonApplication)getApplicationContext()).gethmCache("repairComment");
		if (flag != null) {
			((CommonApplication)getApplicationContext()).deletehmCache("repairComment");
			freah();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	
	public void freah() {
		// Resumes the embedded activities again, then refreshes both lists, starting with the page
		// that is showing.
		manager.dispatchResume();
		if (companyrepair != null) {
			switch (companyrepair.getCurrentItem()) {
			case 0://开放的报修
				Activity _activity = manager.getActivity("A");
				if (_activity != null && _activity instanceof CompanyRepairPublicActivity) {
					((CompanyRepairPublicActivity) _activity).onMyResume();
				}
				_activity = manager.getActivity("B");
				if (_activity != null && _activity instanceof CompanyRepairMyListActivity) {
					((CompanyRepairMyListActivity) _activity).onMyResume();
				}
				break;
			case 1: //我的报修
				_activity = manager.getActivity("B");
				if (_activity != null && _activity instanceof CompanyRepairMyListActivity) {
					((CompanyRepairMyListActivity) _activity).onMyResume();
				}
				_activity = manager.getActivity("A");
				if (_activity != null && _activity instanceof CompanyRepairPublicActivity) {
					((CompanyRepairPublicActivity) _activity).onMyResume();
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any screen started for a result that returns code 10
		// causes a refresh.
		if (resultCode == 10) {
			freah();
		}
	}
	
	
	@Override
	public void fillData() {
		
		super.fillData();
		freah();
	}
	
	private View getView(String id, Intent intent) {
		// The embedded activity's window decor view becomes the page view that is shown in the
		// pager.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.llApply:
			Intent intent2 = new Intent(this,CompanyApplyActivity.class);
			// A result from the apply screen comes back through onActivityResult and refreshes the
			// lists when its code is 10.
			startActivityForResult(intent2, 1201);
			break;
		case R.id.tvopenrepair:
			companyrepair.setCurrentItem(0);
			break;
		case R.id.tvmyrepair:
			companyrepair.setCurrentItem(1);
			break;

		default:
			break;
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView activeBar = null;// 动画图片
		private int offset = 0;// 动画图片偏移量
		private int imageWidth = 0;// 动画图片宽度

		public MyOnPageChangeListener(ImageView activeBar, int offset,
				int iw ) {
			this.activeBar = activeBar;
			this.offset = offset;
			this.imageWidth = iw;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The cursor starts at offset for page 0 and at offset*3 + imageWidth for page 1. It
			// then moves by the scroll fraction times one tab step, offset*2 + imageWidth. With
			// offset 220 and width 100, halfway from page 0 gives 220 + 540 * 0.5 = 490.
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(offset, 0);
				break;

			case 1:
				matrix.setTranslate(offset * 3 + imageWidth, 0);
				break;

			}

			float cur = (offset * 2 + imageWidth) * arg1;
			matrix.postTranslate(cur, 0);
			activeBar.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Recolours the labels so that the selected page's label is red and the other is grey.
			switch (arg0) {
			case 0:
				tvopenrepair.setTextColor(Color.RED);
				tvmyrepair.setTextColor(csl);
				break;
			case 1:
				tvmyrepair.setTextColor(Color.RED);
				tvopenrepair.setTextColor(csl);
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
			// The adapter owns a fixed list of views. A destroyed page is only removed from the
			// container and is added back unchanged by instantiateItem.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The views themselves are the page keys, so an identity check is enough.
			return arg0 == arg1;
		}
	}
}
