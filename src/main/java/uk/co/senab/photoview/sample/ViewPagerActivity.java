/*
 * Shows a swipeable row of images in a ViewPager. onCreate copies the non-blank, trimmed URLs from
 * the application's shared cache and decodes the optional placeholder bytes. findView then sets up
 * the title, the pager and the page counter, which onPageSelected keeps current. Each page is an
 * ImageView that shows the placeholder until the application's image loader fills it. A tap on a
 * page or on the back area finishes the screen, and the cache entry is deleted only when the
 * activity is really finishing.
 */
package uk.co.senab.photoview.sample;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：图片地址由调用方放在缓存 "neighbourImgList" 中；
 * extras：position(从0开始的页)、productName(标题)、bitmap(加载前显示的图片)、fromNeighbour。
 * 点图片关闭。
 */
public class ViewPagerActivity extends UIBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private LinearLayout llmoreback;
	private TextView tvTitle, tvIndex;
	private ViewPager vpImage;
	/**
	 * Only the cleaned URLs; the cached list itself is left unchanged here.
	 */
	private List<String> imgList = new ArrayList<String>();
	private Bitmap defaultbmp;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);

		// The entry must be a List of strings; the cast is unchecked, so a list holding other
		// types fails inside the loop.
		Object cache = ((CommonApplication) getApplicationContext())
				.gethmCache("neighbourImgList");
		if (cache != null) {
			for (String url : (List<String>) cache) {
				if (!StringUtil.isBlank(url)) {
					imgList.add(url.trim());
				}
			}
		}
		// Decoded once and shared by every page as the image shown while loading; if the bytes
		// don't decode, no placeholder is used.
		byte[] bis = getIntent().getByteArrayExtra("bitmap");
		if (bis != null) {
			defaultbmp = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		}
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		String productName = getIntent().getStringExtra("productName");
		tvTitle.setText(StringUtil.isBlank(productName) ? "图片预览" : productName);
		tvIndex = (TextView) findViewById(android.R.id.text1);

		vpImage = (ViewPager) findViewById(R.id.pager);
		vpImage.setAdapter(new ImagePagerAdapter());
		vpImage.setOnPageChangeListener(this);
		int position = getIntent().getIntExtra("position", 0);
		// An out-of-range start page, including any page of an empty list, falls back to 0.
		if (position < 0 || position >= imgList.size()) {
			position = 0;
		}
		vpImage.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		if (imgList.size() == 0) {
			tvIndex.setText("没有图片");
		} else {
			// Shown 1-based, e.g. position 2 of 5 reads 3/5.
			tvIndex.setText((position + 1) + "/" + imgList.size());
		}
	}

	@Override
	public void onClick(View v) {
		// The back area and every page image share this listener, so any tap closes the screen.
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		showIndex(position);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = new ImageView(ViewPagerActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (defaultbmp != null) {
				// The placeholder is set before DisplayImage so the page isn't blank while the
				// image loads.
				imageView.setImageBitmap(defaultbmp);
			}
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(imgList.get(position), imageView);
			imageView.setOnClickListener(ViewPagerActivity.this);
			((ViewPager) container).addView(imageView);
			// Returned as the key that destroyItem later removes from the pager.
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a real finish clears the cache; a recreation such as a rotation keeps the URLs for
		// the new instance.
		if (isFinishing()) {
			((CommonApplication) getApplicationContext()).deletehmCache("neighbourImgList");
		}
	}
}
