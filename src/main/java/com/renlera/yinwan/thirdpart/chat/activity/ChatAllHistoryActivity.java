/*
 * Lists every chat conversation that has at least one message, newest first, and opens
 * ChatActivity on a tap. refresh rebuilds conversationList from the chat manager on resume and on
 * each new-message broadcast while resumed. ConversationAdapter then draws the name, avatar, last
 * message, time and unread count. A conversation counts as a group when the group manager knows a
 * group with its id. For single chats, the name and photo come from the attributes of the peer's
 * latest received message.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 会话列表（消息）：按最后一条消息时间倒序，显示未读数；点击进入聊天
 */
public class ChatAllHistoryActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout llmoreback;
	private TextView tvTitle;
	private ListView lvConversation;
	/**
	 * refresh fills this list, and both the adapter and onItemClick read it, so a tapped position
	 * maps to the row that was drawn.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private ConversationAdapter adapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_conversation_history);
		mContext = this;
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("消息");
		lvConversation = (ListView) findViewById(R.id.list);
		// The no-data view shows when refresh keeps no conversations.
		lvConversation.setEmptyView(findViewById(R.id.list_no_data_view));
		adapter = new ConversationAdapter();
		lvConversation.setAdapter(adapter);
		lvConversation.setOnItemClickListener(this);
	}

	/**
	 * 收到新消息时刷新
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver listens only while the screen is resumed; the refresh that follows catches
		// messages that arrived while it was paused.
		registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction()));
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMessageReceiver);
	}

	/**
	 * 读取所有有消息的会话，最近的在前
	 */
	private void refresh() {
		conversationList.clear();
		Map<String, EMConversation> conversations = EMChatManager.getInstance()
				.getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			// Conversations with no messages are skipped, so every conversation kept here has
			// messages when the sort and the adapter call getLastMessage on it.
			if (conversation.getAllMessages().size() > 0) {
				conversationList.add(conversation);
			}
		}
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				// Sorts by last message time, latest first. Collections.sort is stable, so
				// conversations with equal times keep their map iteration order.
				return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = conversationList.get(position);
		String username = conversation.getUserName();
		Intent intent = new Intent(mContext, ChatActivity.class);
		// Uses the same group check as the adapter, so a row shown as a group opens as a group
		// chat with the groupId extra.
		if (EMGroupManager.getInstance().getGroup(username) != null) {
			intent.putExtra("groupId", username);
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		} else {
			intent.putExtra("userId", username);
			// ChatActivity uses these for its title, for the details screen and as the fallback
			// avatar of received rows.
			intent.putExtra("nickName", getNickName(conversation));
			intent.putExtra("photo", getPhoto(conversation));
			intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
		}
		startActivity(intent);
	}

	/**
	 * 对方的昵称：取自对方发来的消息所带的昵称，没有则用环信id
	 */
	private String getNickName(EMConversation conversation) {
		// Sent messages carry this user's own nickname, so only received ones are read. A
		// conversation with only sent messages shows the peer id.
		EMMessage received = lastReceived(conversation);
		String nick = received == null ? "" : received.getStringAttribute("nickName", "");
		return StringUtil.isBlank(nick) ? conversation.getUserName() : nick;
	}

	private String getPhoto(EMConversation conversation) {
		EMMessage received = lastReceived(conversation);
		// Returns an empty string when nothing has been received yet, and the adapter then keeps
		// the default avatar.
		return received == null ? "" : received.getStringAttribute("photo", "");
	}

	private EMMessage lastReceived(EMConversation conversation) {
		List<EMMessage> messages = conversation.getAllMessages();
		// Walks from the newest message backwards and returns the first received one, or null when
		// every message was sent by this user.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).direct == EMMessage.Direct.RECEIVE) {
				return messages.get(i);
			}
		}
		return null;
	}

	class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.row_chat_history, null);
				holder = new ViewHolder();
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.photo);
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.message);
				holder.tvTime = (TextView) convertView.findViewById(android.R.id.text1);
				holder.tvUnread = (TextView) convertView.findViewById(android.R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EMConversation conversation = getItem(position);
			String username = conversation.getUserName();
			EMGroup group = EMGroupManager.getInstance().getGroup(username);
			// The avatar is reset on every bind so that a recycled row never shows another
			// conversation's photo. Group rows always keep the default avatar.
			holder.ivPhoto.setImageResource(R.drawable.default_avatar);
			if (group != null) {
				holder.tvName.setText(StringUtil.isBlank(group.getGroupName()) ? "群聊"
						: group.getGroupName());
			} else {
				holder.tvName.setText(getNickName(conversation));
				String photo = getPhoto(conversation);
				if (!StringUtil.isBlank(photo)) {
					CommonApplication.getInstance().getImgLoader()
							.DisplayImage(photo, holder.ivPhoto);
				}
			}

			EMMessage last = conversation.getLastMessage();
			// A non-text last message shows a generic placeholder instead of its content.
			if (last.getBody() instanceof TextMessageBody) {
				holder.tvMessage.setText(((TextMessageBody) last.getBody()).getMessage());
			} else {
				holder.tvMessage.setText("[消息]");
			}
			// Follows the same rule as the chat screen: the time only for today, and the date with
			// the time otherwise.
			holder.tvTime.setText(ChatActivity.formatTime(last.getMsgTime()));

			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				holder.tvUnread.setVisibility(View.VISIBLE);
				// Counts above 99 are capped in the text, so 150 shows as 99+. Zero hides the
				// badge.
				holder.tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			} else {
				holder.tvUnread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView ivPhoto;
		TextView tvName;
		TextView tvMessage;
		TextView tvTime;
		TextView tvUnread;
	}
}
