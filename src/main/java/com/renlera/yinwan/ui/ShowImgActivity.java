/*
 * Displays a comma-separated list of image paths from the imagePath extra in a full-screen pager
 * with a 1-based page counter, and hands the remaining list back to the caller as a comma-joined
 * imagePath result. initialization parses the list and must run before findView, which decodes
 * each path once through getimage, rotates it when BitmapUtil reports a nonzero degree, and keeps
 * its page in views at the same index as its path. In topic mode the right button deletes the
 * current page; with iscamera set it confirms. Leaving with back while iscamera is set returns an
 * empty list.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看/选择/图片详情界面
 */
public class ShowImgActivity extends UIBaseActivity implements View.OnClickListener {

	private LinearLayout llmoreback;

	private TextView tvTittle2;
	
	private Button btnmoreright;

	// 当前图片位置
	private int myPosition;

	private ViewPager vpProductImg;

	private TextView tvProductImgPage;

	private Boolean isTopic;

	// 当前删除图片位置
	private int delePosition;

	/**
	 * Paths in page order; kept index-aligned with views, so every removal must touch both lists.
	 */
	private List<String> productImgList = new ArrayList<String>();

	private PagerAdapter mPagerAdapter;

	final ArrayList<View> views = new ArrayList<View>();

	public static final int PHOTOSHOW = 1423;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage_img_big_layout);
		initialization();
		findView();
	}

	/**
	 * 初始化
	 */
	private void initialization() {
		// Requires the imagePath extra. String.split drops trailing empty strings, so
		// "a.jpg,b.jpg," gives two entries.
		String[] image =getIntent().getStringExtra("imagePath").split(",");
		for (int i = 0; i < image.length; i++) {
			productImgList.add(image[i]);
		}
	}
	@Override
	public void findView() {
		super.findView();
		// position is 1-based and defaults to 1; it seeds the counter text and, less one, the
		// pager's starting item.
		myPosition = getIntent().getIntExtra("position", 1);
		isTopic = getIntent().getBooleanExtra("isTopic", false);
		tvTittle2 = (TextView) findViewById(R.id.tvTittle2);
		tvTittle2.setText(getIntent().getStringExtra("productName") + "");
		btnmoreright=(Button) findViewById(R.id.btnmoreright);
		if(isTopic){
			btnmoreright.setText("删除");
			btnmoreright.setVisibility(View.VISIBLE);
		}else{
			if (getIntent().getBooleanExtra("iscamera", false)) {
				btnmoreright.setText("确定");
				btnmoreright.setVisibility(View.VISIBLE);
			} else {
				btnmoreright.setVisibility(View.INVISIBLE);
			}
		}
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		tvProductImgPage = (TextView) findViewById(R.id.tvProductImgPage);
		tvProductImgPage.setText(myPosition + "" + "/" + productImgList.size());
		vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());

		LayoutInflater mLi = LayoutInflater.from(this);
		for (int i = 0; i < productImgList.size(); i++) {
			View view = mLi.inflate(R.layout.topic_show_image_layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			// Pages are decoded up front for every path, so a long list costs one downsampled
			// decode per image before the screen shows.
			if(BitmapUtil.getBitmapDegree(productImgList.get(i))!=0){
				img.setImageBitmap(BitmapUtil.rotateBitmapByDegree(getimage(productImgList.get(i).trim()), BitmapUtil.getBitmapDegree(productImgList.get(i))));
			}else{
				img.setImageBitmap(getimage(productImgList.get(i).trim()));
			}
			views.add(view);
		}
		mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// After a deletion the pager may destroy a position that no longer exists in views;
			// the bounds check avoids an IndexOutOfBoundsException.
			@Override
			public void destroyItem(View container, int position, Object object) {
				if (position < views.size()) {
					((ViewPager) container).removeView(views.get(position));
				}
			}

			// Returns the page view itself as the key, which is why isViewFromObject compares by
			// identity.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);
		vpProductImg.setCurrentItem(myPosition - 1);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			if(getIntent().getBooleanExtra("iscamera", false)){
				productImgList.clear();
			}
			back();
			break;
		case R.id.btnmoreright:
			if (getIntent().getBooleanExtra("iscamera", false)) {
				back();
			}else{
				// Deleting the only remaining image returns an empty result at once instead of
				// leaving an empty pager.
				if(productImgList.size()<=1){
					productImgList.clear();
					back();
					return;
				}
				// Removing at the same index from both lists keeps paths and pages aligned, and
				// setting the adapter again makes the pager rebuild its pages. Example: with three
				// images and page 2 shown (delePosition 1), two remain and the counter reads 2/2.
				productImgList.remove(delePosition);
				views.remove(delePosition);
				mPagerAdapter.notifyDataSetChanged();
				vpProductImg.setAdapter(mPagerAdapter);
				vpProductImg.setCurrentItem(delePosition);
				if (productImgList.size() == 1) {
					tvProductImgPage.setText("1/"+ productImgList.size());
				} else {
					tvProductImgPage.setText((delePosition+1)+ "/"+ productImgList.size());
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 返回选中的图片
	 */
	private void back() {
		Intent intent = new Intent();
		String imagePath = "";
			for (int i = 0; i < productImgList.size(); i++) {
				imagePath = imagePath + productImgList.get(i) + ",";
		}
		intent.putExtra("imagePath", imagePath);
		setResult(RESULT_OK, intent);
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and always returns a result, so the caller receives RESULT_OK rather
		// than a plain cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getBooleanExtra("iscamera", false)) {
				productImgList.clear();
				back();
			}else{
				back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			tvProductImgPage.setText((position + 1) + "/"+ productImgList.size());
			delePosition = position;
		}

	}


	/**
	 * Decodes bounds first, then samples down. For example, 1200x800 is wider than 600, so be = 2.
	 * Square images are sampled by height. 1000-wide images (1000/600 truncates to 1) are not sampled. On
	 * OutOfMemoryError the bitmap stays null from the bounds-only decode and is passed on.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 400f;// 这里设置高度为400f
		float ww = 600f;// 这里设置宽度为600f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		try {
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		} catch (OutOfMemoryError e) {
		}
		return BitmapUtil.compressImage(bitmap);
	}
}
