/*
 * Shows one text-chat conversation, single or group, and sends text messages through the chat SDK.
 * onCreate reads the chat type and peer id from the Intent; findView then sets the title and loads
 * the EMConversation. Every later update goes through refreshList, which copies the conversation's
 * messages into messageList and redraws MessageAdapter. refreshList runs on resume, on each
 * new-message broadcast while resumed, after a send and again in the send callback, and on return
 * from the details screen. Outgoing messages carry the user's own nickname and photo as
 * attributes, which receiving rows use for the sender's name and avatar.
 */
package com.renlera.yinwan.thirdpart.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天界面（文字消息）。
 * 单聊：extras userId(对方环信id)、nickName、photo、chatType=1；群聊：groupId、chatType=2。
 */
public class ChatActivity extends UIBaseActivity implements View.OnClickListener {

	/**
	 * Values of the chatType extra. Any value other than 2 is handled as a single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Request code for the details screen; its result only triggers a reload.
	 */
	private static final int REQUEST_CODE_DETAILS = 1;

	private LinearLayout llmoreback;
	private TextView tvTitle;
	private Button btnDetails;
	private ListView lvMessage;
	private EditText etContent;
	private Button btnSend;

	private int chatType;
	private String toChatUsername;
	private String nickName;
	private String photo;
	/**
	 * Stays null when no chat target id was given, and refreshList then does nothing.
	 */
	private EMConversation conversation;
	/**
	 * The adapter reads this list. It is refilled in place rather than replaced, so the adapter
	 * keeps the same reference.
	 */
	private List<EMMessage> messageList = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mContext = this;

		// A missing extra means single chat. The group id and the user id come from different
		// extras.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			nickName = getIntent().getStringExtra("nickName");
			photo = getIntent().getStringExtra("photo");
		}
		// findView depends on chatType and toChatUsername already being set.
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		btnDetails = (Button) findViewById(android.R.id.button2);
		btnDetails.setOnClickListener(this);
		lvMessage = (ListView) findViewById(R.id.list);
		etContent = (EditText) findViewById(android.R.id.input);
		btnSend = (Button) findViewById(android.R.id.button1);
		btnSend.setOnClickListener(this);

		if (chatType == CHATTYPE_GROUP) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			// A group unknown to the local group manager, or one with a blank name, gets the
			// generic title. Group chats hide the details button.
			tvTitle.setText(group != null && !StringUtil.isBlank(group.getGroupName())
					? group.getGroupName() : "群聊");
			btnDetails.setVisibility(View.GONE);
		} else {
			tvTitle.setText(isRealText(nickName) ? nickName : toChatUsername);
		}

		adapter = new MessageAdapter();
		lvMessage.setAdapter(adapter);
		// Without a target id, sending is disabled and conversation stays null, so the list stays
		// empty.
		if (StringUtil.isBlank(toChatUsername)) {
			ToastUtil.showShort(mContext, "无法找到聊天对象");
			btnSend.setEnabled(false);
			return;
		}
		// The conversation is keyed by the peer's user id in a single chat and by the group id in
		// a group chat.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
	}

	/**
	 * 收到新消息时刷新
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only between onResume and onPause. Broadcasts sent while
		// paused are missed, and the refresh below catches up on them.
		registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction()));
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMessageReceiver);
	}

	/**
	 * 读取会话中的消息并清除未读数
	 */
	private void refreshList() {
		if (conversation == null) {
			return;
		}
		messageList.clear();
		// The list is rebuilt in full each time rather than appended to.
		messageList.addAll(conversation.getAllMessages());
		// Opening the chat marks all its messages read, which clears the unread badge that the
		// conversation list shows.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		if (messageList.size() > 0) {
			// Scrolls to the newest message. This is skipped for an empty list, where size - 1
			// would be -1.
			lvMessage.setSelection(messageList.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case android.R.id.button1:// 发送
			// Only text that StringUtil.isBlank rejects is refused; any other text is sent
			// untrimmed.
			String content = etContent.getText().toString();
			if (StringUtil.isBlank(content)) {
				ToastUtil.showShort(mContext, "请输入消息内容");
			} else {
				sendText(content);
			}
			break;
		case android.R.id.button2:// 聊天信息
			// Passes the peer's id, display name (the nickname, or the id when the nickname is
			// missing) and photo to the details screen. The button is hidden in group chat.
			UserBean userBean = new UserBean();
			userBean.setEasemobId(toChatUsername);
			userBean.setNickname(isRealText(nickName) ? nickName : toChatUsername);
			userBean.setPhoto(photo);
			startActivityForResult(new Intent(mContext, ChatDetailsActivity.class)
					.putExtra("userBean", userBean), REQUEST_CODE_DETAILS);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文字消息：带上自己的昵称和头像，供对方显示和通知使用
	 */
	private void sendText(String content) {
		// A new message defaults to single chat, so only the group case sets a chat type.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// Sets the recipient, which is the user id or the group id.
		message.setReceipt(toChatUsername);
		// The sender's own nickname and photo travel with every message; receiving rows read them
		// back with getStringAttribute.
		message.setAttribute("nickName", SharedPrefUtil.getNickName(mContext));
		message.setAttribute("photo", SharedPrefUtil.getPhoto(mContext));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// View changes from the send callback are posted to the UI thread with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The input is cleared only after a successful send, so on failure the
						// text stays for another try.
						etContent.setText("");
						refreshList();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShort(mContext, "消息发送失败");
						refreshList();
					}
				});
			}
		});
		// Refreshing right after sendMessage shows the new message at once in its in-progress
		// state. The callbacks refresh again to show the final status.
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DETAILS) {
			// 聊天信息里可能清空了记录
			refreshList();
		}
	}

	/**
	 * Treats the literal string "null" the same as a blank value.
	 */
	private static boolean isRealText(String text) {
		return !StringUtil.isBlank(text) && !"null".equals(text);
	}

	/**
	 * 今天的消息只显示时间，其他显示日期和时间（会话列表也用）
	 */
	static String formatTime(long time) {
		// Days are compared as yyyyMMdd strings in the default time zone. A time from today gives
		// HH:mm, such as 14:05; a time from any earlier day, even one minute before midnight, gets
		// MM-dd in front.
		Date date = new Date(time);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		boolean today = day.format(date).equals(day.format(new Date()));
		SimpleDateFormat format = new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm",
				Locale.CHINA);
		return format.format(date);
	}

	/**
	 * Uses two row layouts. Sent rows show the send status, and received rows show the sender's
	 * name in group chats.
	 */
	class MessageAdapter extends BaseAdapter {
		private static final int TYPE_RECEIVED = 0;
		private static final int TYPE_SENT = 1;

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type picks the layout, and ListView recycles rows only within one type, so
			// a holder is always paired with its own layout.
			return getItem(position).direct == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean sent = getItemViewType(position) == TYPE_SENT;
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						sent ? R.layout.row_sent_message : R.layout.row_received_message,
						null);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convertView.findViewById(android.R.id.text2);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.tvContent = (TextView) convertView.findViewById(android.R.id.text1);
				holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.ivStatus = (ImageView) convertView.findViewById(R.id.msg_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 与上一条相隔5分钟以上才显示时间
			long time = message.getMsgTime();
			// 5 * 60 * 1000 is 300000 ms. A message 4 minutes after the previous one hides its
			// time, and one 6 minutes after shows it. The first row always shows its time.
			if (position == 0 || time - getItem(position - 1).getMsgTime() > 5 * 60 * 1000) {
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(formatTime(time));
			} else {
				holder.tvTime.setVisibility(View.GONE);
			}

			if (message.getBody() instanceof TextMessageBody) {
				holder.tvContent.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				holder.tvContent.setText("[暂不支持的消息]");
			}

			String headUrl;
			if (sent) {
				// Sent rows use the local user's current photo, not the photo stored on the
				// message.
				headUrl = SharedPrefUtil.getPhoto(mContext);
				// The spinner shows only while the message is INPROGRESS, and the status icon only
				// on FAIL; any other state hides both.
				holder.pbSending.setVisibility(
						message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
				holder.ivStatus.setVisibility(
						message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			} else {
				headUrl = message.getStringAttribute("photo", "");
				// In a single chat, a message without a usable photo attribute falls back to the
				// photo from the Intent. Group chat has no such fallback.
				if (chatType != CHATTYPE_GROUP && !isRealText(headUrl)) {
					headUrl = photo;
				}
				String name = message.getStringAttribute("nickName", "");
				// The name falls back to the sender id when the attribute is missing. It is shown
				// only in group chat.
				holder.tvName.setText(isRealText(name) ? name : message.getFrom());
				holder.tvName.setVisibility(chatType == CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
			}
			// The default avatar is set on every bind, so a recycled row never keeps the previous
			// sender's image while loading or when there is no URL.
			holder.ivHead.setImageResource(R.drawable.default_avatar);
			if (isRealText(headUrl)) {
				CommonApplication.getInstance().getImgLoader()
						.DisplayImage(headUrl, holder.ivHead);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById. Each field is used only
	 * for the row type that needs it.
	 */
	static class ViewHolder {
		TextView tvTime;
		ImageView ivHead;
		TextView tvName;
		TextView tvContent;
		ProgressBar pbSending;
		ImageView ivStatus;
	}
}
