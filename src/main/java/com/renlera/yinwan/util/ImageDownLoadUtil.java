/*
 * Loads a bitmap on a background thread and hands it back through a caller-supplied Handler.
 * getInstance lazily creates one shared instance. getIconBitmap queues a task on that instance's
 * pool. Each task reads the image with LocalFileOperating.getBitmap and posts a message to the
 * handler, so the result arrives on the handler's thread.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.renlera.yinwan.util.base.Constants;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownLoadUtil {

	private static ImageDownLoadUtil imageUtil;

	/**
	 * A single worker thread, so queued requests run one at a time in the order they were
	 * submitted.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(1);

	public static ImageDownLoadUtil getInstance() {
		if (null == imageUtil) {
			imageUtil = new ImageDownLoadUtil();
		}
		return imageUtil;
	}

	public void getIconBitmap(Context context, String url, Handler handler) {
		pool.execute(new GIconBitmapThread(context, url, handler));
	}

	private class GIconBitmapThread implements Runnable {
		private Context context;
		private String url;
		private Handler handler;

		public GIconBitmapThread(Context context, String url, Handler handler) {
			this.context = context;
			this.url = url;
			this.handler = handler;
		}

		@Override
		public void run() {
			// The message is obtained before loading so that the finally block always has a
			// message bound to this handler to send.
			Message msg = this.handler.obtainMessage();
			try {
				Bitmap bitmap = LocalFileOperating.getBitmap(context, url);
				// Receivers can spot success by what == G_ICON_BITMAP. On failure, what keeps the
				// obtained message's default and obj stays null.
				msg.what = Constants.MessageType.G_ICON_BITMAP;
				msg.obj = bitmap;
			} catch (IOException e) {
			} catch (Throwable e) {
			} finally {
				// The message is sent even when loading failed
				msg.sendToTarget();
			}
		}

	}
}
