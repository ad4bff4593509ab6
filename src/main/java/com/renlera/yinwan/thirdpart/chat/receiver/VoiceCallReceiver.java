/*
 * When a voice call broadcast arrives and a user is logged in, opens a one-to-one chat with the
 * caller.
 */
package com.renlera.yinwan.thirdpart.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;

/**
 * 语音来电广播：登录状态下打开与来电人的单聊界面（应用没有通话界面）
 */
public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CommonApplication app = CommonApplication.getInstance();
		if (app == null || app.getUserName() == null) {
			// Ignored when the app instance or its logged-in user name is missing.
			return;
		}
		// 来电人的环信用户名
		String from = intent.getStringExtra("from");
		if (StringUtil.isBlank(from)) {
			return;
		}
		Intent chatIntent = new Intent(context, ChatActivity.class);
		chatIntent.putExtra("userId", from);
		chatIntent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
		// Required because a receiver context is not an Activity.
		chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chatIntent);
	}
}
