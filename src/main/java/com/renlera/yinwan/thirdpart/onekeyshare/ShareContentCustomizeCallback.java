package com.renlera.yinwan.thirdpart.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

/** 快捷分享设置 */
public interface ShareContentCustomizeCallback {

	/** 按平台自定义分享参数 */
	void onShare(Platform platform, ShareParams paramsToShare);

}
