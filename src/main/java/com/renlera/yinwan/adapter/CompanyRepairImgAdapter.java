/*
 * Backs a picker grid of local image file paths followed by one extra "add" cell. Tapping a
 * picture opens ShowImgActivity with all the paths. Tapping the add cell while fewer than nine
 * paths are chosen opens a dialog that offers the album, through MainPhotoActivity, or the camera.
 * Every choice starts an activity for result on the context cast to Activity, so the results reach
 * that Activity under request code 0, SHOWIMAGE or TAKE_WITH_CAMERA.
 */
package com.renlera.yinwan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.MainPhotoActivity;
import com.renlera.yinwan.activity.ShowImgActivity;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.CommonDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompanyRepairImgAdapter extends BaseAdapter{
	/**
	 * Request codes passed to startActivityForResult; they let the host Activity tell album
	 * results apart from camera results.
	 */
	public static final int SHOWIMAGE = 1211;
	// 相机
	public static final int TAKE_WITH_CAMERA = 3023;
	// 拍摄图片名称
	private String cameraImageName;
	private Context context;
	private List<String> showimagelist;
	/**
	 * Formats the capture time as fourteen digits, from year down to second, to build the camera
	 * file name.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public CompanyRepairImgAdapter(Context context,List<String> list) {
		this.context = context;
		this.showimagelist = list;
	}

	@Override
	public int getCount() {
		// Adds one position for the add cell. For example, three paths give four cells: positions
		// 0 to 2 are pictures and 3 is the add cell.
		return showimagelist.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_load_item_layout, null);
			holder = new ViewHolder();
			holder.ivtopicload = (ImageView)convertView.findViewById(R.id.ivtopicload);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view can move between the add cell and a picture cell, so each branch clears
		// what the other sets: the add cell drops the bitmap and a picture cell drops the
		// background.
		if (position==getCount()-1) {
			holder.ivtopicload.setImageBitmap(null);
			holder.ivtopicload.setBackgroundResource(R.drawable.add_neighbour_bg);
		}else {
			holder.ivtopicload.setBackgroundResource(0);
			holder.ivtopicload.setImageBitmap(BitmapUtil.createImageThumbnail(showimagelist.get(position)));
		}
		holder.ivtopicload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position==getCount()-1) {
					// The add cell refuses at nine or more paths, which is the limit the toast
					// states.
					if (showimagelist.size()>=9) {
						ToastUtil.showShort(context, "最多选取9张图片");
					}else {
						showAlertDialog();
					}
				}else {
					Intent intent = new Intent(context, ShowImgActivity.class);
					// The position is sent counting from 1, so the first picture goes as 1.
					intent.putExtra("position", position + 1);
					intent.putExtra("isTopic", true);
					String imagepaht ="";
					// A comma follows every path, so ["a", "b"] becomes "a,b,".
					for (int i = 0; i < showimagelist.size(); i++) {
						imagepaht = imagepaht+ ""+ showimagelist.get(i)+ ",";
					}
					intent.putExtra("imagePath", imagepaht);
					intent.putExtra("productName", "图片预览");
					((Activity)context).startActivityForResult(intent, 0);
				}
			}
		});
		return convertView;
	}
	/**
	 * 获取图片并压缩
	 */
	public static Bitmap createImageThumbnail(String filePath) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the image size into opts. BitmapUtil.computeSampleSize then
		// picks a subsampling factor from that size and the values -1 and 128*128 before the real
		// decode. BitmapFactory.decodeFile also returns null for a file it cannot decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		//设置缩放比
		opts.inSampleSize = BitmapUtil.computeSampleSize(opts, -1, 128 * 128);
		opts.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception ex) {
			return null;
		}
		return bitmap;
	}
	public void showAlertDialog(){
		CommonDialog.Builder builder=new CommonDialog.Builder(context);
	      builder.setTitle("选择方式");
	      builder.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {	
				Intent changephoto = new Intent(context,MainPhotoActivity.class);
	        	// The cast needs the adapter's list to be an ArrayList; any other List type throws
	        	// ClassCastException here.
	        	changephoto.putStringArrayListExtra("imagelist",(ArrayList<String>)showimagelist);
	        	((Activity)context).startActivityForResult(changephoto, SHOWIMAGE);
				dialog.dismiss();
	          }
	      });
	      builder.setNegativeButton("相机拍摄", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  // The name has one-second resolution, so two captures in the same second share a
	        	  // file name.
	        	  cameraImageName=sdf.format(new Date(System.currentTimeMillis()));
	        	  // The camera writes its picture to this file. The same timestamp stays in
	        	  // cameraImageName for geticamearName.
	        	  Uri finalUri =Uri.parse("file:///sdcard/temp" +cameraImageName+ ".jpg");
			      Intent takeFromCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
				  takeFromCamera.putExtra(MediaStore.EXTRA_OUTPUT,finalUri);
			      ((Activity)context).startActivityForResult(takeFromCamera,TAKE_WITH_CAMERA);
				  dialog.dismiss();
	          }
	      });

	      builder.create().show();
		}
	/**
	 * Returns null until the camera option has been chosen. After that it returns the timestamp
	 * from the latest choice, without the "temp" prefix or the ".jpg" extension.
	 */
	public String geticamearName(){
		return cameraImageName;
	}
	static final class ViewHolder {
		ImageView ivtopicload;
        
    }
}
