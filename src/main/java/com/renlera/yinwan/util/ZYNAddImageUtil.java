/*
 * Offers a dialog for choosing a photo source. For the camera it starts the system capture
 * activity, which writes to a fixed file, and the result comes back to the calling activity's
 * onActivityResult under TAKE_WITH_CAMERA.
 */
package com.renlera.yinwan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 添加图片工具类
 */
public class ZYNAddImageUtil {
	public static final int TAKE_WITH_CAMERA = 3023;

	private static ZYNAddImageUtil instance;

	private Context context;
	
	/**
	 * Passed as EXTRA_OUTPUT, so the camera saves the full-size photo to this file instead of
	 * returning a thumbnail in the result intent.
	 */
	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");

	public ZYNAddImageUtil(Context context) {
		this.context = context;
	}

	/**
	 * The most recent caller's context is used.
	 */
	public static ZYNAddImageUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ZYNAddImageUtil(context);
		}
		instance.context = context;
		return instance;
	}

	public void choseAddType() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择图片");
		builder.setItems(new String[] { "相机拍摄", "手机相册" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();

						switch (which) {
						case 0:

							// 直接调用相机 拍照
							Intent takephoto = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							
							takephoto.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
							((Activity) context).startActivityForResult(takephoto, TAKE_WITH_CAMERA);
							break;
						case 1:
							break;
						default:
							break;
						}
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
