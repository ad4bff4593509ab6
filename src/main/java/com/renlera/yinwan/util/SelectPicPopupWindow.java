/*
 * Shows a share panel as an activity and posts the link from its launch intent to WeChat Moments
 * or QZone through ShareSDK. onCreate reads the share id, title, text, link and image URL from the
 * intent extras into fields. Each click ends the activity, as does any touch the panel itself
 * receives. The chosen platform is given the shared listener, whose completion callback posts
 * message 0 to shareHandler, which then opens WebViewActivity on a success page with the share id.
 */
package com.renlera.yinwan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.WebViewActivity;

import java.util.HashMap;

/**
 * 分享窗体类
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener{

	private LinearLayout ll_wechatmoments, ll_qzone;
	private Button btn_cancel;
	private View mMenuView;
	private Context mContext = this;
	private PlatActionListener listener;
	/**
	 * Overwritten in onCreate by getStringExtra, which returns null for any extra absent from the
	 * intent, so these empty-string defaults never survive creation.
	 */
	String idShare = "", titleShare = "", contentShare = "", urlShare = "", imgUrlShare = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		listener = new PlatActionListener();
		ll_wechatmoments = (LinearLayout) findViewById(R.id.ll_wechatmoments);
		ll_qzone = (LinearLayout) findViewById(R.id.ll_qzone);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		idShare = getIntent().getStringExtra("id");
		titleShare = getIntent().getStringExtra("share_title");
		contentShare = getIntent().getStringExtra("share_content");
		urlShare = getIntent().getStringExtra("share_url");
		imgUrlShare = getIntent().getStringExtra("share_img");
		// 取消按钮
		btn_cancel.setOnClickListener(this);
		ll_wechatmoments.setOnClickListener(this);
		ll_qzone.setOnClickListener(this);
	}

	//监听 获取分享结果
	private class PlatActionListener implements
			PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> hashMap) {
			shareHandler.sendEmptyMessage(0);
		}

		@Override
		public void onError(Platform platform, int action,
				Throwable throwable) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	}

	/**
	 * Called only for touches that no child view consumes, such as taps on the panel background,
	 * so those taps close the panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.ll_wechatmoments:
			showShare(false);
			break;
		case R.id.ll_qzone:
			showShare(true);
			break;
		}
		// Runs after every case, so a share click starts the platform share and then finishes this
		// activity straight away.
		finish();
	}

	/**
	 * 分享功能
	 */
	private void showShare(boolean isQzone) {
		ShareSDK.initSDK(this);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(titleShare);
		sp.setTitleUrl(urlShare); // 标题的超链接
		sp.setText(contentShare);
		sp.setImageUrl(imgUrlShare);
		//微信属性
		sp.setSite("银湾社区生活网");
		sp.setSiteUrl(urlShare);
		sp.setUrl(urlShare);
		if (isQzone) {// 分享到QQ空间
			// QZone is sent as an image share and WeChat Moments as a webpage share, and both use
			// the same title, text, image and link set above.
			sp.setShareType(Platform.SHARE_IMAGE);
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(listener); //回调函数
			// 执行图文分享
			qzone.share(sp);
		} else {// 分享到微信朋友圈
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform wchet = ShareSDK.getPlatform(WechatMoments.NAME);
			wchet.setPlatformActionListener(listener); //回调函数
			// 执行图文分享
			wchet.share(sp);
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on the main thread even if onComplete is called from another thread. It ignores the
	 * message contents and opens the success page for every message.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intentOpen = new Intent(mContext,
					WebViewActivity.class);
			intentOpen
					.putExtra("url", "http://api.shequ.example/share/success");
			intentOpen.putExtra("title", "分享成功");
			intentOpen.putExtra("id", idShare);
			intentOpen.putExtra("type", "actionShare");
			startActivity(intentOpen);
		};
	};

}
