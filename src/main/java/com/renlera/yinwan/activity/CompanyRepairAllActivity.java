/*
 * Shows property repair requests as two swipeable pages, the public repair list and the user's own
 * list. Each page is the window of a child activity started through a LocalActivityManager, and
 * this activity forwards its create, resume, pause and destroy calls to that manager. A cursor
 * image slides under the two tab titles while paging, and the selected title turns red. freah
 * makes both children reload. It runs on setup, when a result code of 10 comes back, and when a
 * flag is found in the application cache on resume.
 */
package com.renlera.yinwan.activity;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**物业报修**/
public class CompanyRepairAllActivity extends UIBaseActivity implements
		OnClickListener {
	private TextView tvmoreleft, tvopenrepair, tvmyrepair;// 全部报修、我的申请标题
	private LinearLayout llmoreback, llApply;
	private Button btnmoreright;
	private ViewPager companyrepair;
	private ImageView activeBar = null;
	/**字体颜色**/
	ColorStateList csl;
	/**
	 * Holds the two child activities under the ids "A" and "B".
	 */
	LocalActivityManager manager = null;
	private int offset, imageWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyrepairall_layout);
		manager = new LocalActivityManager(this, true);
		// Must run before findView, which starts the child activities through this manager.
		manager.dispatchCreate(savedInstanceState);
		findView();
	}
	@Override
	public void findView() {
		super.findView();
		llApply = (LinearLayout) findViewById(R.id.llApply);
		llApply.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业报修");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		activeBar = (ImageView) findViewById(R.id.ivCursor);
		// The cursor width is the natural pixel width of the drawable.
		imageWidth = BitmapFactory.decodeResource(getResources(),R.drawable.selector_viewpage).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Centers the cursor within half the screen. With a screen width of 1080 and an image
		// width of 100, offset = (540 - 100) / 2 = 220.
		offset = (screenWidth / 2 - imageWidth) / 2;
		Matrix matrixInit = new Matrix();
		matrixInit.postTranslate(offset, 0);
		activeBar.setImageMatrix(matrixInit);
		tvopenrepair = (TextView) findViewById(R.id.tvopenrepair);
		tvmyrepair = (TextView) findViewById(R.id.tvmyrepair);
		tvopenrepair.setOnClickListener(this);
		tvmyrepair.setOnClickListener(this);
		csl = getBaseContext().getResources().getColorStateList(R.color.color_grey2);
		companyrepair = (ViewPager) findViewById(R.id.companyrepair);
		ArrayList<View> list = new ArrayList<View>();

		Intent Intent1 = new Intent(this, CompanyRepairPublicActivity.class);
		list.add(getView("A", Intent1));
		// After these color calls the open-list title is red and the my-list title is grey, which
		// matches page 0. The page listener is attached only after setCurrentItem(0), so these
		// calls set the starting colors.
		tvmyrepair.setTextColor(Color.RED);
		tvopenrepair.setTextColor(csl);
		Intent Intent2 = new Intent(this, CompanyRepairMyListActivity.class);
		list.add(getView("B", Intent2));
		tvopenrepair.setTextColor(Color.RED);
		tvmyrepair.setTextColor(csl);
		companyrepair.setAdapter(new MyViewPagerAdapter(list));
		companyrepair.setCurrentItem(0);
		companyrepair.setOnPageChangeListener(new MyOnPageChangeListener(
				activeBar, offset, imageWidth));
		fillData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
		// A non-null "repairComment" entry in the application cache works as a one-time flag: it
		// is removed and both child lists are refreshed.
		if ((Integer) ((CommonApplication)getApplicationContext()).gethmCache("repairComment")!= null) {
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
	/**
	 * Calls onMyResume on both child activities, starting with the visible page. A child that is
	 * missing or of another type is skipped.
	 */
	public void freah() {
		manager.dispatchResume();
		if (companyrepair != null) {
			switch (companyrepair.getCurrentItem()) {
			case 0:
				Activity a = manager.getActivity("A");
				if (a != null && a instanceof CompanyRepairPublicActivity) {
					((CompanyRepairPublicActivity) a).onMyResume();
				}
				Activity b = manager.getActivity("B");
				if (b != null && b instanceof CompanyRepairMyListActivity) {
					((CompanyRepairMyListActivity) b).onMyResume();
				}
				break;
			case 1:
				b = manager.getActivity("B");
				if (b != null && b instanceof CompanyRepairMyListActivity) {
					((CompanyRepairMyListActivity) b).onMyResume();
				}
				a = manager.getActivity("A");
				if (a != null && a instanceof CompanyRepairPublicActivity) {
					((CompanyRepairPublicActivity) a).onMyResume();
				}
				break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code, so any started activity that
		// returns 10 triggers a refresh.
		switch (resultCode) {
		case 10:
			freah();
			break;

		default:
			break;
		}
	}

	@Override
	public void fillData() {
		super.fillData();
		freah();
	}
	private View getView(String id, Intent intent) {
		// Starts the child under this id and returns its window's decor view for use as a pager
		// page.
		return manager.startActivity(id, intent).getDecorView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.tvopenrepair:
			companyrepair.setCurrentItem(0);
			break;
		case R.id.tvmyrepair:
			companyrepair.setCurrentItem(1);
			break;
		case R.id.llApply:
 			Intent intent=new Intent(CompanyRepairAllActivity.this,CompanyApplyActivity.class);
			startActivityForResult(intent, 1201);// 处理完返回后刷新列表
			break;
		}
	}
	public class MyOnPageChangeListener implements OnPageChangeListener {
		private ImageView activeBar = null;
		private int offset, imageWidth;

		public MyOnPageChangeListener(ImageView activeBar, int offset,
				int imageWidth) {
			this.activeBar = activeBar;
			this.offset = offset;
			this.imageWidth = imageWidth;
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		/**
		 * Page 0 places the cursor at offset, and page 1 places it at offset*3 + imageWidth, one
		 * step of offset*2 + imageWidth (half the screen) to the right. The scroll fraction then
		 * moves it across that step. With offset 220 and width 100, halfway from page 0 gives 220
		 * + 540*0.5 = 490.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(offset, 0);
				break;
			case 1:
				matrix.setTranslate(offset * 3 + imageWidth, 0);
				break;
			}
			float translation = (offset * 2 + imageWidth) * arg1;
			matrix.postTranslate(translation, 0);
			activeBar.setImageMatrix(matrix);
		}
		@Override
		public void onPageSelected(int arg0) {
			// Only the title colors change here. The cursor position comes from onPageScrolled.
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
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is added at index 0. The page object is the view itself, so
			// isViewFromObject compares identity.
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
}
