/*
 * Stand-in for ShareSDK's ShareSDK (no registry serves it): hands out the share platforms the app
 * names. No social app or ShareSDK service is on this device.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		if (QZone.NAME.equals(name)) {
			return new QZone();
		}
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return new Platform(name);
	}
}
