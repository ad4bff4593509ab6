package com.renlera.yinwan.thirdpart.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/** 自定义主题分享的回调接口 */
public interface ThemeShareCallback {

	/** 要求实现该方法来替代原有的分享处理 */
	void doShare(HashMap<Platform, HashMap<String, Object>> shareData);

}
