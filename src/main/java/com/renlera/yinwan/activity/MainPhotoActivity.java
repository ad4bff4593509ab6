/*
 * Lets the user pick images from the device's albums and returns the chosen paths to the caller.
 * onCreate loads album buckets through AlbumHelper and puts an all-images bucket first. findView
 * then shows the current bucket in reverse order in a grid, with the bucket list in a popup. The
 * selection lives in the grid adapter and is copied into hasSelect before switching buckets or
 * previewing, so a replacement adapter can be given the same selection. Preview and single-image
 * screens report back through onActivityResult, which rewrites the adapter's selection; the
 * right-hand button returns it as the "list" extra.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ImageBucketAdapter;
import com.renlera.yinwan.adapter.ImageGridAdapter;
import com.renlera.yinwan.bean.ImageBucket;
import com.renlera.yinwan.bean.ImageItem;
import com.renlera.yinwan.util.AlbumHelper;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MainPhotoActivity extends UIBaseActivity implements
		View.OnClickListener {
	private LinearLayout llmoreback;
	/**
	 * Static so it can be reached without an instance; onDestroy clears it only while it still
	 * belongs to this activity.
	 */
	public static Button btnmoreright;
	private TextView tvmoreleft;
	private TextView tvPhoto;
	private TextView tvPreview;

	private GridView gridView;
	private List<ImageItem> AllimageList = new ArrayList<ImageItem>();
	/**
	 * Images of the bucket currently shown; at first this is the same list object as AllimageList,
	 * not a copy.
	 */
	private List<ImageItem> cameraimagelist = new ArrayList<ImageItem>();
	/**
	 * The grid always shows this reversed view of cameraimagelist; it is cleared and refilled when
	 * the bucket changes.
	 */
	private List<ImageItem> flashbackImage = new ArrayList<ImageItem>();// 翻转List
	/**
	 * Selected image paths: first read from the launching intent, later replaced by adapter
	 * snapshots or preview results.
	 */
	private List<String> hasSelect = new ArrayList<String>();;
	private PopupWindow topicImagePopu;
	private View popuview;
	private ListView lvAlbum;
	AlbumHelper helper;
	List<ImageBucket> dataList;

	ImageGridAdapter adapter;
	ImageBucketAdapter cameraadapta;
	public static Bitmap bimap;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Request code for the multi-image preview; 123 is the code used for the single-image screen.
	 */
	public static final int PHOTOSHOW = 1423;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_phtop);
		// The helper must be initialised before initData, which queries it.
		helper = AlbumHelper.getHelper();
		helper.init(this);
		initData();
		// initData must run first because findView reads cameraimagelist and dataList.
		findView();
	}

	private void initData() {
		dataList = helper.getImagesBucketList(false);
		AllimageList = helper.getAllimage();
		cameraimagelist = AllimageList;

		ImageBucket imageBucket = new ImageBucket();
		imageBucket.count = AllimageList.size();
		imageBucket.bucketName = "全部图片";
		List<ImageItem> newimageitem = new ArrayList<ImageItem>();
		imageBucket.imageList = AllimageList;

		// Inserted at index 0, so popup row 0 is the all-images bucket and row positions still
		// match dataList indexes.
		dataList.add(0, imageBucket);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_image);
	}

	@Override
	public void findView() {
		super.findView();

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		tvPreview = (TextView) findViewById(R.id.tvPreview);
		tvPreview.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("相册");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvPhoto = (TextView) findViewById(R.id.tvPhoto);
		tvPhoto.setOnClickListener(this);

		topicImagePopu = new PopupWindow(this);
		popuview = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.tioic_changephoto_adapta_popu, null);
		View viewPhotoTouch = popuview.findViewById(R.id.viewPhotoTouch);
		viewPhotoTouch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topicImagePopu.dismiss();
			}
		});
		// Replaces the empty default list with the paths the caller passed in.
		hasSelect = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
		gridView = (GridView) findViewById(R.id.main_grid);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Reverses the order, e.g. [a, b, c] becomes [c, b, a].
		for (int i = cameraimagelist.size() - 1; i >= 0; i--) {
			flashbackImage.add(cameraimagelist.get(i));
		}
		adapter = new ImageGridAdapter(this, flashbackImage);
		adapter.setSelectList(hasSelect);
		gridView.setAdapter(adapter);
		cameraadapta = new ImageBucketAdapter(this, dataList);
		lvAlbum = (ListView) popuview.findViewById(R.id.lvAlbum);
		lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Snapshot the selection before the adapter is replaced, so choices made in the
				// previous bucket carry over.
				hasSelect = adapter.selectlist();
				// arg2 is the clicked row, which indexes dataList because the popup adapter is
				// built on that list.
				cameraimagelist = dataList.get(arg2).imageList;
				flashbackImage.clear();
				for (int i = cameraimagelist.size() - 1; i >= 0; i--) {
					flashbackImage.add(cameraimagelist.get(i));
				}
				adapter = new ImageGridAdapter(MainPhotoActivity.this,
						flashbackImage);
				adapter.setSelectList(hasSelect);
				gridView.setAdapter(adapter);
				topicImagePopu.dismiss();
			}
		});
		lvAlbum.setAdapter(cameraadapta);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 123:
			if (data != null) {
				// At nine paths a toast is shown and the method returns early, also skipping
				// super.onActivityResult.
				if (hasSelect.size() >= 9) {
					ToastUtil.showShort(this, "最多选取9张");
					return;
				}
				String imageBackPath = data.getStringExtra("imagePath");
				// Commas are stripped before the blank and duplicate checks, e.g. "/a.jpg,"
				// becomes "/a.jpg".
				if (!StringUtil.isBlank(imageBackPath.replace(",", ""))
						&& !hasSelect.contains(imageBackPath.replace(",", ""))) {
					hasSelect.add(imageBackPath.replace(",", ""));
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < flashbackImage.size(); i++) {
						list.add(flashbackImage.get(i).getImagePath());
					}
					adapter.setSelectList(hasSelect);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case PHOTOSHOW:
			if (data != null) {
				String BackPath = data.getStringExtra("imagePath");
				if (!StringUtil.isBlank(BackPath.replace(",", ""))) {
					// The preview's result replaces the whole selection, e.g. "a,b," becomes [a,
					// b].
					hasSelect = getImagePathlist(BackPath);
				} else {
					// A blank result means nothing remains selected.
					hasSelect = new ArrayList<String>();
				}
				adapter.setSelectList(hasSelect);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * String.split drops trailing empty strings, so "a,b," gives [a, b], but "a,,b" keeps an empty
	 * middle entry.
	 */
	private List<String> getImagePathlist(String str) {
		List<String> list = new ArrayList<String>();
		String[] image = str.split(",");
		for (int i = 0; i < image.length; i++) {
			list.add(image[i]);
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			Intent intent = new Intent();
			// putStringArrayListExtra needs an ArrayList, so the adapter's list is cast to one.
			intent.putStringArrayListExtra("list",
					(ArrayList<String>) adapter.selectlist());
			MainPhotoActivity.this.setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tvPhoto:
			initPopWindow();
			break;
		case R.id.tvPreview:
			hasSelect = adapter.selectlist();
			// With nothing selected, a toast is shown instead of opening the preview.
			if (hasSelect.size() == 0) {
				ToastUtil.showShort(this, "未选择图片");
				return;
			}
			Intent intentimage = new Intent(context, ShowImgActivity.class);
			intentimage.putExtra("productName", "图片预览");
			String imagePath = "";
			// Joins the paths with a trailing comma, e.g. [a, b] gives "a,b,", the format that
			// getImagePathlist reads back.
			for (int i = 0; i < hasSelect.size(); i++) {
				imagePath += hasSelect.get(i) + ",";
			}
			intentimage.putExtra("imagePath", imagePath);
			intentimage.putExtra("isTopic", true);
			startActivityForResult(intentimage, PHOTOSHOW);
			break;
		}
	}

	/**
	 * Opens one image of cameraimagelist in ShowImgActivity. Its path goes through the application
	 * cache under "neighbourImgList", not the intent, and the result comes back with request code
	 * 123.
	 */
	public void intent(int position) {
		List<String> neighbourImgList = new ArrayList<String>();
		neighbourImgList.add(cameraimagelist.get(position).imagePath);
		Intent intent = new Intent(this, ShowImgActivity.class);
		((CommonApplication) getApplicationContext()).sethmCache(
				"neighbourImgList", neighbourImgList);
		intent.putExtra("productName", "图片预览");
		intent.putExtra("iscamera", true);
		startActivityForResult(intent, 123);
	}

	/**
	 * Full-screen popup anchored under the back area; the background drawable lets outside touches
	 * dismiss it.
	 */
	private void initPopWindow() {
		topicImagePopu.setFocusable(true);
		topicImagePopu.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		topicImagePopu.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		topicImagePopu.setContentView(popuview);
		topicImagePopu.setOutsideTouchable(true);
		topicImagePopu.setBackgroundDrawable(new BitmapDrawable());
		topicImagePopu.showAsDropDown(llmoreback);
	}

	protected void onDestroy() {
		// Clears the static reference only if it still points to this activity's button, so a
		// newer instance's button is left alone.
		if (btnmoreright != null && btnmoreright.getContext() == this) {
			btnmoreright = null;
		}
		super.onDestroy();
	}

}
