/*
 * Handler bound to a single ImageView. A G_ICON_BITMAP message shows msg.obj as the view's bitmap,
 * while ERROR and NETWORK_ANOMALY messages are ignored and leave the current image in place.
 */
package com.renlera.yinwan.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.renlera.yinwan.util.base.Constants;

/**
 * 图片异步加载处理
 * 
 */
public class BgImageHandler extends Handler {

	private static final String LogTag = BgImageHandler.class.getSimpleName();

	private ImageView itemImage;

	public BgImageHandler(ImageView iv) {
		this.itemImage = iv;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Constants.MessageType.ERROR:
		case Constants.MessageType.NETWORK_ANOMALY:
			break;
		case Constants.MessageType.G_ICON_BITMAP:
			// 下载成功，msg.obj 为图片
			Bitmap bitmap = (Bitmap) msg.obj;
			itemImage.setImageBitmap(bitmap);
			break;
		}
		super.handleMessage(msg);
	}

}
