/*
 * Hosts two child activities as swipeable pages: a public feedback list under tag "A" and the
 * user's own feedback under tag "B", each started through a LocalActivityManager whose decor view
 * becomes a ViewPager page. The host forwards create, resume, pause and destroy to that manager,
 * and on resume also calls onMyResume on both children. Two tab labels and a sliding underline
 * image track the current page through MyOnPageChangeListener. The public static refresh flags are
 * reset on creation and set again when the apply screen returns result code 10.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyFeedBackAllActivity extends UIBaseActivity implements View.OnClickListener{
	ColorStateList csl;
	private LinearLayout llApply;
	private ViewPager companyrepair;// 页卡内容
	private Button btnmoreright;//+号
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private TextView tvopenrepair, tvmyrepair;
	private static final int REFESH = 1;
	/**
	 * Public static flags, so their values outlive this instance and can be read without a
	 * reference to it; onCreate resets all four so each new screen starts fresh.
	 */
	public static Boolean isPublicHasReturn = false;
	public static Boolean isMyHasReturn = false;
	public static Boolean publicfresh = true;//公开事项是否要刷新
	public static Boolean Myfresh = true;//我的事项是否要刷新
	private ImageView activeBar = null;
	private int offset;
	private int imageWidth;
	LocalActivityManager manager = null;
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyfeedbackall_layout);	
		isPublicHasReturn = false;
		isMyHasReturn = false;		
		publicfresh = true;//公开事项是否要刷新
		Myfresh = true;//我的事项是否要刷新
		// The manager must receive dispatchCreate before findView starts the child activities
		// through getView.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		
		this.findView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();

		// Both children are told to resume, the one on the visible page first: page 0 resumes "A"
		// then "B", page 1 the reverse.
		if (companyrepair != null) {
			switch (companyrepair.getCurrentItem()) {
			case 0:
				Activity origin = manager.getActivity("A");
				if (origin != null && origin instanceof CompanyFeedBackActivity) {
					((CompanyFeedBackActivity) origin).onMyResume();
				}
				origin = manager.getActivity("B");
				if (origin != null
						&& origin instanceof CompanyMyFeedBackActivity) {
					((CompanyMyFeedBackActivity) origin).onMyResume();
				}
				break;
			case 1:
				origin = manager.getActivity("B");
				if (origin != null
						&& origin instanceof CompanyMyFeedBackActivity) {
					((CompanyMyFeedBackActivity) origin).onMyResume();
				}
				origin = manager.getActivity("A");
				if (origin != null && origin instanceof CompanyFeedBackActivity) {
					((CompanyFeedBackActivity) origin).onMyResume();
				}
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		// Children are destroyed before the host's own teardown runs.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	
	@Override
	public void findView() {
		super.findView();
		llApply = (LinearLayout) this.findViewById(R.id.llApply);
		llApply.setOnClickListener(this);
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业意见反馈");
		btnmoreright=(Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);	
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		//滑动条
		activeBar = (ImageView) findViewById(R.id.ivCursor);
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.selector_viewpage);
		imageWidth = b.getWidth();
		DisplayMetrics dmTmp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmTmp);
		int ScreenWidth = dmTmp.widthPixels;
		// Centres the underline in the left half of the screen; e.g. a 1080 px screen with a 60 px
		// image gives (540 - 60) / 2 = 240.
		offset = (ScreenWidth / 2 - imageWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 设置下划线的初始位置
		activeBar.setImageMatrix(matrix);
		
		
		tvopenrepair = (TextView) findViewById(R.id.tvopenrepair);
		tvmyrepair = (TextView) findViewById(R.id.tvmyrepair);
		tvopenrepair.setOnClickListener(this);
		tvmyrepair.setOnClickListener(this);
		csl=getBaseContext().getResources().getColorStateList(R.color.color_grey2);
		companyrepair = (ViewPager) findViewById(R.id.companyrepair);
	
		// Page order fixes the index mapping: index 0 is tag "A", index 1 is tag "B", which
		// onResume and the tab clicks rely on.
		List<View> listViews = new ArrayList<View>();
		Intent intent = new Intent(this, CompanyFeedBackActivity.class);
		listViews.add(getView("A", intent));
		tvmyrepair.setTextColor(Color.RED);
		tvopenrepair.setTextColor(csl);

		Intent intent2 = new Intent(this, CompanyMyFeedBackActivity.class);
		listViews.add(getView("B", intent2));
		// These later calls decide the starting colours, leaving the open tab red to match page 0.
		tvopenrepair.setTextColor(Color.RED);
		tvmyrepair.setTextColor(csl);

		companyrepair.setAdapter(new MyViewPagerAdapter(listViews));
		companyrepair.setCurrentItem(0);
		// The listener gets copies of offset and imageWidth, so they must be computed before this
		// line.
		companyrepair.setOnPageChangeListener(new MyOnPageChangeListener(activeBar,offset,imageWidth));	
	}
	/**
	 * 图盘移动事件响应
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView activeBar = null;
		private int offset;
		private int imageWidth;

		public MyOnPageChangeListener(ImageView currentBar, int offset,
				int imageWidth) {
			this.activeBar = currentBar;
			this.offset = offset;
			this.imageWidth = imageWidth;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Underline position is rebuilt each call from the page index plus the drag fraction;
			// with offset 240 and width 60, page 1 starts at 60 + 720 = 780, i.e. half the screen
			// plus the same 240 margin.
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(offset, 0);
				break;
			case 1:
				matrix.setTranslate(imageWidth + 3 * offset, 0);

				break;
			}
			// One full page of drag moves the underline by 2 * offset + imageWidth, which equals
			// half the screen width (540 in the example above).
			float m = ((float) (offset * 2 + imageWidth) * arg1);
			matrix.postTranslate(m, 0);
			activeBar.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Only the selected tab is red; the other reverts to the grey colour state list.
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
		// The page view itself is returned as the page key, which is why isViewFromObject compares
		// by identity.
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
	/** 通过activity获取视图 */
	private View getView(String id, Intent intent) {
		// Starts (or reuses) the child activity under the given tag and hands back its whole
		// window view for use as a page.
		return manager.startActivity(id, intent).getDecorView();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
					// Only resultCode is checked, not requestCode; code 10 marks both lists as
					// needing a refresh.
					switch (resultCode) {
					case 10:
						publicfresh = true;//公开事项是否要刷新
						Myfresh = true;//我的事项是否要刷新
						break;
					default:
						break;
					}
			}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.tvopenrepair:
			companyrepair.setCurrentItem(0);
			break;
		case R.id.tvmyrepair:
			companyrepair.setCurrentItem(1);
			break;
		case R.id.llApply:
			intent = new Intent(this,CompanyFeedApplyActivity.class);
			// Opens the apply screen for a result so its return code reaches onActivityResult.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
}
