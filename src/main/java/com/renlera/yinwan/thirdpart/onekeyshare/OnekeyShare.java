/*
 * Collects share content through setters; show then opens a chooser of two platforms and shares to
 * the one picked, through ShareSDK. share fills ShareParams per platform: the QZone path gets the
 * title URL and site fields, and the other path sends a web-page share with url. Results arrive on
 * ShareListener, which posts toasts to the main thread. The setters must run before a platform is
 * picked, because share reads the fields at that moment.
 */
package com.renlera.yinwan.thirdpart.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 快捷分享：先设置分享内容，show 时弹出平台选择（QQ空间、微信朋友圈），选中后分享到该平台，
 * 结果以 Toast 提示。
 */
public class OnekeyShare {

	/**
	 * Index-aligned with PLATFORM_NAMES: the clicked index picks the label and the platform name
	 * at the same position.
	 */
	private static final String[] PLATFORM_LABELS = { "QQ空间", "微信朋友圈" };
	private static final String[] PLATFORM_NAMES = { QZone.NAME, WechatMoments.NAME };

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;

	/** 授权时不使用客户端单点登录 */
	private boolean disableSSO;

	public OnekeyShare() {
	}

	/** 授权时不使用客户端单点登录 */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	/** 标题 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 标题的网络链接（QQ空间使用） */
	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	/** 分享文本 */
	public void setText(String text) {
		this.text = text;
	}

	/** 图片的网络地址 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** 网页链接（微信使用） */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 分享此内容的网站名称（QQ空间使用） */
	public void setSite(String site) {
		this.site = site;
	}

	/** 分享此内容的网站地址（QQ空间使用） */
	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/**
	 * 弹出平台选择框
	 */
	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						share(context, PLATFORM_NAMES[which]);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void share(Context context, String platformName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		// Only QZone gets titleUrl, site and siteUrl; every other platform, here WechatMoments,
		// gets url and the web-page share type.
		if (QZone.NAME.equals(platformName)) {
			sp.setTitleUrl(titleUrl);
			sp.setSite(site);
			sp.setSiteUrl(siteUrl);
		} else {
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		Platform platform = ShareSDK.getPlatform(platformName);
		// An unknown platform gives a failure toast and no share.
		if (platform == null) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		platform.SSOSetting(disableSSO);
		platform.setPlatformActionListener(new ShareListener(context));
		platform.share(sp);
	}

	/**
	 * 分享结果回调可能在其他线程，Toast 放到主线程
	 */
	private static class ShareListener implements PlatformActionListener {
		private final Context context;
		/**
		 * Bound to the main looper, so toasts work even when the callback runs on another thread.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());

		ShareListener(Context context) {
			// Uses the application context, so a pending share callback does not hold the Activity
			// that started it.
			this.context = context.getApplicationContext();
		}

		private void toast(final String msg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			toast("分享成功");
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			toast("分享失败");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			toast("取消分享");
		}
	}
}
