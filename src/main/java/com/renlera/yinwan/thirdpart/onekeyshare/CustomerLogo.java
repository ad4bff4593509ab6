package com.renlera.yinwan.thirdpart.onekeyshare;

import android.graphics.Bitmap;
import android.view.View.OnClickListener;

/** 自定义的图标对应的对象 */ 
public class CustomerLogo {
	
	/** 文字标示 */
	public String label;
	/** 启用状态的图标 */
	public Bitmap enableLogo;
	/** 禁用状态的图标 */
	public Bitmap disableLogo;
	/** 图标的点击监听器 */
	public OnClickListener listener;

}
