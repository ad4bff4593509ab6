/*
 * Shows four groupon lists as swipeable pages under four tab labels, each page being the window of
 * a child activity run through a LocalActivityManager. onCreate creates the manager and calls
 * dispatchCreate before findView, because findView starts the four child activities and passes
 * each the shopId read from the launching intent. As pages scroll, a cursor image is moved with a
 * Matrix. Tapping a label jumps the ViewPager to its page, and selecting a page turns that page's
 * label black and gives the others csl.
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
import com.renlera.yinwan.activity.ProductShopSearchActivity;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购页面
 */
public class TuanGouActivity extends UIBaseActivity implements View.OnClickListener {
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private TextView tvmorelew;
	private ViewPager vpShopDetail;
	private ImageView ivCursor;
	private TextView tvShopDetailOne;
	private TextView tvShopDetailTwo;
	private TextView tvShopDetailThree;
	private TextView tvShopDetailFour;
	ColorStateList csl;
	private View view1, view2, view3, view4;
	private ImageView activeBar = null;
	/**
	 * Left margin, in pixels, that centers the cursor image inside one quarter of the screen
	 * width; it is also half the gap between the cursor positions of neighboring tabs.
	 */
	private int offset = 0;
	private int imageWidth = 0;

	/**
	 * Hosts the four child list activities; it must exist and have had dispatchCreate called
	 * before getView starts them.
	 */
	LocalActivityManager manager = null;
	/**
	 * Stays empty unless the launching intent carries a shopId; it is forwarded to every child
	 * page.
	 */
	private String shopId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuangou_list_layout);
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		findView();
		fillData();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("社区团购");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setOnClickListener(this);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		tvmorelew.setText("("+SharedPrefUtil.getLocationName(this)+" · "+SharedPrefUtil.getCompanyName(this)+")");
		
		activeBar = (ImageView) findViewById(R.id.ivCursor);
		// The cursor width comes from the drawable's decoded bitmap rather than from the view, so
		// it is known before layout.
		imageWidth = BitmapFactory.decodeResource(getResources(),R.drawable.selector_viewpagetwo).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// 获取分辨率宽度
		offset = ((screenWidth / 4) - imageWidth) / 2;// 计算偏移量

		// Example: a 1080 px wide screen and a 200 px image give a 270 px tab slot and an offset
		// of (270 - 200) / 2 = 35, so the cursor starts 35 px from the left edge.
		Matrix matrixInit = new Matrix();
		matrixInit.postTranslate(offset, 0); 
		// 将平移矩阵保存至图片
		activeBar.setImageMatrix(matrixInit);
		
		// A missing extra concatenates to the string "null", so this check leaves shopId empty
		// when no shopId was passed, and also when the passed value is the text "null".
		if (!(getIntent().getStringExtra("shopId")+"").equals("null")) {
			shopId = getIntent().getStringExtra("shopId");
		}
		
		tvShopDetailOne = (TextView) findViewById(R.id.tvShopDetailOne);
		tvShopDetailTwo = (TextView) findViewById(R.id.tvShopDetailTwo);
		tvShopDetailThree = (TextView) findViewById(R.id.tvShopDetailThree);
		tvShopDetailFour = (TextView) findViewById(R.id.tvShopDetailFour);
		
		tvShopDetailOne.setOnClickListener(this);
		tvShopDetailTwo.setOnClickListener(this);
		tvShopDetailThree.setOnClickListener(this);
		tvShopDetailFour.setOnClickListener(this);
		
		// Read once here so that onPageSelected reuses the same list for the three unselected
		// labels.
		csl = getBaseContext().getResources().getColorStateList(R.color.color_grey2);
		
		 vpShopDetail = (ViewPager) findViewById(R.id.vpShopDetail);
		 // Pages are built eagerly in tab order; each page's index in this list is the page number
		 // used by onClick and by the listener's switch statements.
		 ArrayList<View> list = new ArrayList<View>();
		 
		 Intent i1 = new Intent(this, TuanGouDetailOneListActivity.class);
		 list.add(getView("A", i1));
		 
		 Intent i2 = new Intent(this, TuanGouDetailTwoListActivity.class);
		 list.add(getView("B", i2));
		 
		 Intent i3 = new Intent(this, TuanGouDetailThreeListActivity.class);
		 list.add(getView("C", i3));
		 
		 Intent i4 = new Intent(this, TuanGouDetailFourListActivity.class);
		 list.add(getView("D", i4));
		 
		 // The listener receives copies of the cursor values, so offset and imageWidth must
		 // already be final by this line.
		 vpShopDetail.setAdapter(new MyViewPagerAdapter(list));
		 vpShopDetail.setCurrentItem(0);
		 vpShopDetail.setOnPageChangeListener(new MyOnPageChangeListener(activeBar,offset,imageWidth));
		
	}

	@Override
	public void fillData() {
		super.fillData();
	}

	/**
	 * Adds shopId to the intent, starts the child under the given id and returns that activity's
	 * window decor view for use as a pager page.
	 */
	private View getView(String id, Intent intent) {
		intent.putExtra("shopId",shopId);
		return manager.startActivity(id, intent).getDecorView();
	}
	
	// 定义ViewPager适配器
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Prebuilt page views; this adapter never creates or discards them and only attaches them
		 * to and detaches them from the container.
		 */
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
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// 定义ViewPager页面数改变监听器
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView activeBar = null;
		private int offset = 0;
		private int imageWidth = 0;

		public MyOnPageChangeListener(ImageView iv, int os, int iw) {
			activeBar = iv;
			offset = os;
			imageWidth = iw;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Matrix matrix = new Matrix();
			// Each page's base position is offset plus one full tab slot (2 * offset + imageWidth)
			// per page. With offset 35 and imageWidth 200, page 1 starts at 35 * 3 + 200 = 305,
			// which is 270 + 35. A position outside 0 to 3 leaves the matrix untranslated.
			switch (position) {
			case 0:
				matrix.setTranslate(offset, 0);
				break;
			case 1:
				matrix.setTranslate(offset * 3 + imageWidth, 0);
				break;
			case 2:
				matrix.setTranslate(offset * 5 + imageWidth * 2, 0);
				break;
			case 3:
				matrix.setTranslate(offset * 7 + imageWidth * 3, 0);
				break;
			}
			// Adds the scrolled fraction of one tab slot, so the cursor follows the finger between
			// labels. Scrolling halfway from page 1 gives 305 + 270 * 0.5 = 440.
			float des=(offset * 2 + imageWidth)*positionOffset;
			matrix.postTranslate(des,0);
			activeBar.setImageMatrix(matrix);
		}
		//字体颜色
		@Override
		public void onPageSelected(int position) {
			// Only the selected page's label turns black; the other three are reset to csl, so no
			// earlier selection stays highlighted.
			switch (position) {
			case 0:
				tvShopDetailOne.setTextColor(Color.BLACK);
				tvShopDetailTwo.setTextColor(csl);
				tvShopDetailThree.setTextColor(csl);
				tvShopDetailFour.setTextColor(csl);
				break;
			case 1:
				tvShopDetailTwo.setTextColor(Color.BLACK);
				tvShopDetailOne.setTextColor(csl);
				tvShopDetailThree.setTextColor(csl);
				tvShopDetailFour.setTextColor(csl);
				break;
			case 2:
				tvShopDetailThree.setTextColor(Color.BLACK);
				tvShopDetailOne.setTextColor(csl);
				tvShopDetailTwo.setTextColor(csl);
				tvShopDetailFour.setTextColor(csl);
				break;
			case 3:
				tvShopDetailFour.setTextColor(Color.BLACK);
				tvShopDetailOne.setTextColor(csl);
				tvShopDetailTwo.setTextColor(csl);
				tvShopDetailThree.setTextColor(csl);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back area closes the screen and the right button opens the search screen. Each label
		// selects the pager page at its own index, and the listener then moves the cursor and
		// recolors the labels.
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
		case R.id.tvShopDetailThree:
			vpShopDetail.setCurrentItem(2);
			break;
		case R.id.tvShopDetailFour:
			vpShopDetail.setCurrentItem(3);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
}
