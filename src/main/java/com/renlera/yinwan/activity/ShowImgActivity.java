/*
 * Shows a set of local images full screen in a swipeable pager and returns the possibly edited set
 * to the caller. The comma separated "imagePath" extra is split into productImgList. findView then
 * decodes one page view per path into views, and an anonymous PagerAdapter serves those same view
 * objects. The "isTopic" and "iscamera" extras choose what the right button does: delete the
 * current image, confirm, or nothing. Every exit goes through back(), which joins the remaining
 * paths into an "imagePath" result and finishes, unless more than nine remain.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowImgActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvProductImgPage,tvTittle2;
	/**
	 * Paths in display order; entry i always belongs to views entry i, so removals must hit both
	 * lists at the same index.
	 */
	private List<String> productImgList = new ArrayList<String>();
	/**
	 * delePosition is the zero-based index of the selected page, written by onPageSelected;
	 * myPosition is the one-based starting page taken from the intent.
	 */
	private int delePosition,myPosition;
	private ViewPager vpProductImg;
	private PagerAdapter mPagerAdapter;

	/**
	 * One inflated page per path, built once in findView; the adapter hands out these objects
	 * directly instead of creating pages.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	public static final int PHOTOSHOW = 1423;
	private Boolean isTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage_img_big_layout);
		initialization();
		findView();
	}

	private void initialization() {
		// String.split drops trailing empty strings, so the "a.jpg,b.jpg," form built by back()
		// parses back to exactly two paths.
		String[] image = getIntent().getStringExtra("imagePath").split(",");
		for (int i = 0 ;i < image.length ; i++){
			productImgList.add(image[i]);
		}

	}

	@Override
	public void findView() {
		super.findView();
		// The "position" extra is one-based and defaults to 1, the first image; it is shifted to
		// zero-based only when passed to the pager.
		myPosition = getIntent().getIntExtra("position", 1);
		isTopic = getIntent().getBooleanExtra("isTopic", false);
		tvTittle2 = (TextView) findViewById(R.id.tvTittle2);
		tvTittle2.setText(""
				+ getIntent().getStringExtra("productName"));
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// isTopic wins over iscamera: topic mode shows a delete button, camera mode shows a
		// confirm button, and otherwise the button is hidden but still has its click listener.
		if (isTopic) {
			btnmoreright.setText("删除");
			btnmoreright.setVisibility(View.VISIBLE);
		} else if (getIntent().getBooleanExtra("iscamera", false)) {
			btnmoreright.setText("确定");
			btnmoreright.setVisibility(View.VISIBLE);
		} else {
			btnmoreright.setVisibility(View.INVISIBLE);
		}
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		tvProductImgPage = (TextView) findViewById(R.id.tvProductImgPage);
		// Starting label, e.g. position 2 of 5 images gives "2/5".
		tvProductImgPage.setText(myPosition + "/"
				+ productImgList.size());
		vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());

		LayoutInflater mLi = LayoutInflater.from(this);
		// Every image is decoded here, before the pager is attached, and each is downsampled by
		// getimage first.
		for (int i = 0; i < productImgList.size(); i++) {
			View view = mLi.inflate(R.layout.topic_show_image_layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			// A non-zero degree from BitmapUtil turns the decoded bitmap by that angle before it
			// is shown; otherwise it is shown as decoded.
			if (BitmapUtil.getBitmapDegree(productImgList.get(i)) != 0) {
				img.setImageBitmap(BitmapUtil.rotateBitmapByDegree(
						getimage(productImgList.get(i).trim()),
						BitmapUtil.getBitmapDegree(productImgList.get(i))));
			} else {
				img.setImageBitmap(getimage(productImgList.get(i).trim()));
			}

			views.add(view);
		}

		mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are the stored views themselves, so a page matches its key only by
				// identity.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// After a deletion the pager may ask to destroy a position that no longer exists
				// in views, so removal happens only for indexes still in range.
				if (position < views.size()) {
					((ViewPager) container).removeView(views.get(position));
				}
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);
		// Converts the one-based position to the pager's zero-based index, e.g. position 3 selects
		// item 2.
		vpProductImg.setCurrentItem(myPosition - 1);
	}

	/**
	 * 监听页面滚动的监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Turns the zero-based page into the one-based label: page 0 of 4 shows "1/4".
			tvProductImgPage.setText(position + 1 + "/"
					+ productImgList.size());
			delePosition = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// In camera mode leaving by the back link discards the whole selection, so the caller
			// gets an empty path string.
			if (getIntent().getBooleanExtra("iscamera", false)) {
				productImgList.clear();
			}
			back();
			break;
		case R.id.btnmoreright:
			// Camera mode confirm returns the list unchanged.
			if (getIntent().getBooleanExtra("iscamera", false)) {
				back();
			} else if (productImgList.size() <= 1) {
				productImgList.clear();
				back();
			} else {
				// Same index in both lists keeps paths and page views aligned.
				productImgList.remove(delePosition);
				views.remove(delePosition);
				mPagerAdapter.notifyDataSetChanged();
				// Setting the adapter again makes the pager rebuild its pages from the shortened
				// views list. Deleting index 1 of 4 leaves 3 images, moves to the image that
				// followed, and shows "2/3".
				vpProductImg.setAdapter(mPagerAdapter);
				vpProductImg.setCurrentItem(delePosition);
				if (productImgList.size() == 1)
					tvProductImgPage.setText("1/"
							+ productImgList.size());
				else
					tvProductImgPage.setText(delePosition+1 + "/"
							+ productImgList.size());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Joins each remaining path with a trailing comma, e.g. "a.jpg,b.jpg,", and hands it back
	 * under "imagePath" with RESULT_OK.
	 */
	private void back() {
		Intent intent = new Intent();
		String imagePath = "";
		// With more than 9 images, nothing is returned and the screen stays open; only the toast
		// appears. A cleared list always passes this check.
		if(productImgList.size() > 9){
			ToastUtil.showShort(this, "最多选取9张图片");
		}else{
		for (int i = 0; i < productImgList.size(); i++) {
			imagePath += productImgList.get(i) + ",";
		}
		intent.putExtra("imagePath", imagePath);
		setResult(RESULT_OK, intent);
		finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The back key is consumed (true is returned), so only back() ends the screen; in camera mode
	 * it behaves like the back link and clears the list first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getBooleanExtra("iscamera", false)) {
				productImgList.clear();
				back();
			} else {
				back();
			}
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	/**
	 * Decodes in two passes: first only the size, then the pixels with a sample factor that keeps
	 * the image near 600 by 400.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 400f;// 这里设置高度为400f
		float ww = 600f;// 这里设置宽度为600f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// The sample factor comes from the longer side, truncated: 1800x1200 gives 1800/600 = 3,
		// and 1000x900 gives 1. Square images are sampled by their height.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		// inSampleSize n reads every n-th pixel per side, so a factor of 3 gives a ninth of the
		// pixels.
		newOpts.inSampleSize = be;// 设置缩放比例
		try {
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		} catch (OutOfMemoryError e) {
		}

		// Quality compression runs after the size reduction.
		return BitmapUtil.compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}
}
