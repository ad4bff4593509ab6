package com.renlera.yinwan.receiver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.activity.HomeCompanyActivity;
import com.renlera.yinwan.activity.NeighbourMainActivity;
import com.renlera.yinwan.activity.OrderShopActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles push callbacks. Text messages are routed by title to store unread flags and refresh the
 * matching screen. Notification clicks are routed by their exact custom-content string.
 */
public class MessageReceiver extends XGPushBaseReceiver {

	public static final String LogTag = "TPushReceiver";
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	String strtext;
	private Intent intent2 = new Intent("android.content.Context.NOTIFICATION_SERVICE");

	private void show(Context context, String text) {

	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Each title is tested on its own and compared exactly; a title that matches none changes
		// nothing.
		if (message.getTitle().equals("new-post")) {
			// The flag is stored before the screen call, so it is kept even if that call throws.
			SharedPrefUtil.setNewPost(context, "true");
			try {
				// An exception from the screen is only printed, so the remaining titles are still
				// checked.
				HomeCompanyActivity.newPost();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (message.getTitle().equals("shop-order")) {
			// The content is stored as-is; the main version's screens read it when they open.
			SharedPrefUtil.setShopOrder(context, message.getContent());
		}
		if (message.getTitle().equals("company-order")) {
			SharedPrefUtil.setCompanyOrder(context, message.getContent());
		}
		if (message.getTitle().equals("groupon-order")) {
			SharedPrefUtil.setGrouponOrder(context, message.getContent());
		}
		if (message.getTitle().equals("coupon")) {
			SharedPrefUtil.setCoupon(context, "true");
		}
		if (message.getTitle().equals("my-comment")) {
			SharedPrefUtil.setMyComment(context, true);
		}
		if (message.getTitle().equals("new-topic")) {
			// Only the flag records the topic; the neighbour screen clears it when it opens.
			CommonApplication.getInstance().hasNewTipic = true;
		}
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

		if (context == null || message == null) {
			return;
		}
		String text = "";
		// 如果是通知栏的形式打开后台的push
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击啦。。。。。
			// APP自己处现点击的相关动作
			text = "通知被打开 :" + message;
			Log.i("推送", message.toString());
			// This matches the whole custom-content string exactly, so extra keys, other key order
			// or whitespace fall through with no action.
			if (message.getCustomContent().equals("{\"type\":\"post\"}")) {
				Intent intent2 = new Intent(context, UrlWebView.class);
				// The page receives the stored location id and access token as query parameters.
				intent2.putExtra("url", "https://api.community-app.example/post/" + "?locationId="
						+ SharedPrefUtil.getLocationId(context) + "&platform=android" + "&accessToken="
						+ SharedPrefUtil.getToken(context));
				intent2.putExtra("title", "小区公告");
				// A receiver context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			} else if (message.getCustomContent().equals("{\"type\":\"send\"}")) {
				Intent intent0 = new Intent(context, OrderShopActivity.class);
				intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent0);
			} else if (message.getCustomContent().equals("{\"type\":\"topicDetail\"}")) {
				Intent intent3 = new Intent(context, NeighbourMainActivity.class);
				intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent3);

			}
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) { // 通知被清除啦。。。。
			// APP自己处理通知被清除后的相关动作
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Custom content is parsed only when it is non-empty; malformed JSON is printed and
		// ignored.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		// This registers the same icon and defaults under builder ids 1 and 3, and it runs again
		// every time a notification is shown.
		XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
		builder.setIcon(R.drawable.icon_notifocation); // 设置状态栏的通知图标
		builder.setDefaults(Notification.DEFAULT_SOUND); // 设置铃声
		builder.setDefaults(Notification.DEFAULT_VIBRATE); // 震动
		XGPushManager.setPushNotificationBuilder(context, 1, builder);
		XGBasicPushNotificationBuilder builder3 = new XGBasicPushNotificationBuilder();
		builder3.setIcon(R.drawable.icon_notifocation); // 设置状态栏的通知图标
		builder3.setDefaults(Notification.DEFAULT_SOUND); // 设置铃声
		builder3.setDefaults(Notification.DEFAULT_VIBRATE); // 震动
		XGPushManager.setPushNotificationBuilder(context, 3, builder3);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";

		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"" + "设置成功";
		} else {
			text = "\"" + tagName + "\"" + "设置失败,错误码：" + errorCode;
		}
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"" + "删除成功";
		} else {
			text = "\"" + tagName + "\"" + "删除失败,错误码：" + errorCode;
		}
	}
}
