/*
 * Replacement for Easemob chat SDK 2.x's EMChatManager (no registry serves it; its server can't be
 * had): keeps each account's conversations, contacts, groups and blacklist in memory on this
 * device. Sending appends the message to its conversation; a message that comes in (receiveMessage)
 * is unread until read, is broadcast with getNewMessageBroadcastAction() and shown as a
 * notification through the options' listeners. Log-in stands in for the sign-in service: it accepts
 * the account, which is logged in again when the app next starts. Callbacks and connection
 * listeners are called on the main thread.
 */
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat";
	private static final String PREFS = "easemob";
	private static final String PREF_USER = "user";

	private static EMChatManager instance;

	Context mContext;
	private final EMChatOptions chatOptions = new EMChatOptions();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Map<String, Store> stores = new HashMap<String, Store>();
	private String currentUser;
	private String currentUserNick;
	// messages and senders notified since a screen of the app last resumed
	private int notifyMessageCount = 0;
	private final Set<String> notifyFromUsers = new HashSet<String>();

	/** What the chat service keeps for one account. */
	static class Store {
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		final List<String> contacts = new ArrayList<String>();
		final List<String> blacklist = new ArrayList<String>();
		final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** A new process's chat: nothing in memory; the last account logged in again. */
	static synchronized void init(Context context) {
		instance = new EMChatManager();
		instance.mContext = context;
		instance.currentUser = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_USER, null);
	}

	private void saveUser(String username) {
		if (mContext != null) {
			mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREF_USER, username).commit();
		}
	}

	/** The store of the logged-in account; null while nobody is logged in. */
	synchronized Store store() {
		if (currentUser == null) {
			return null;
		}
		Store store = stores.get(currentUser);
		if (store == null) {
			store = new Store();
			stores.put(currentUser, store);
		}
		return store;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private String packageName() {
		return mContext != null ? mContext.getPackageName() : "";
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return "easemob.incomingvoicecall.invite." + packageName();
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + packageName();
	}

	/** Accepts the account, then reports success and the connection. */
	public void login(final String username, String password, final EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(-1, "username or password is empty");
					}
				}
			});
			return;
		}
		synchronized (this) {
			currentUser = username;
		}
		saveUser(username);
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				for (ConnectionListener listener : connectionListeners) {
					listener.onConnected();
				}
			}
		});
	}

	public void logout() {
		synchronized (this) {
			currentUser = null;
			currentUserNick = null;
		}
		saveUser(null);
		cancelNotification();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	/** The conversations live in memory already: nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null || nick == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/** A screen of the app is in front: the new-message notification goes away. */
	public void activityResumed() {
		cancelNotification();
	}

	public synchronized EMConversation getConversation(String username) {
		Store store = store();
		if (store == null) {
			return new EMConversation(username, false);
		}
		EMConversation conversation = store.conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, store.groups.containsKey(username));
			store.conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		Store store = store();
		if (store != null) {
			all.putAll(store.conversations);
		}
		return all;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		Store store = store();
		if (store != null) {
			for (EMConversation conversation : store.conversations.values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	/** Removes the messages of this conversation; it stays in the list. */
	public synchronized boolean clearConversation(String username) {
		Store store = store();
		EMConversation conversation = store == null ? null : store.conversations.get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	public synchronized boolean deleteConversation(String username) {
		Store store = store();
		return store != null && store.conversations.remove(username) != null;
	}

	/** Sends a message: it is added to its conversation and reported sent. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final boolean sent;
		synchronized (this) {
			sent = currentUser != null && message.getTo() != null;
			if (sent) {
				message.direct = EMMessage.Direct.SEND;
				message.setFrom(currentUser);
				message.setMsgTime(System.currentTimeMillis());
				getConversation(message.getTo()).addMessage(message);
				message.status = EMMessage.Status.SUCCESS;
			} else {
				message.status = EMMessage.Status.FAIL;
			}
		}
		if (callback == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (sent) {
					callback.onSuccess();
				} else {
					callback.onError(-1, "not logged in or no receiver");
				}
			}
		});
	}

	/**
	 * A message from another user arrives on this device: it is added unread to its conversation,
	 * broadcast to the app and notified. Messages from blacklisted users are dropped.
	 */
	public void receiveMessage(EMMessage message) {
		synchronized (this) {
			Store store = store();
			if (store == null || store.blacklist.contains(message.getFrom())) {
				return;
			}
			message.direct = EMMessage.Direct.RECEIVE;
			message.unread = true;
			if (message.getTo() == null) {
				message.setReceipt(currentUser);
			}
			getConversation(message.getUserName()).addMessage(message);
			message.status = EMMessage.Status.SUCCESS;
			notifyMessageCount++;
			notifyFromUsers.add(message.getFrom());
		}
		if (mContext == null) {
			return;
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", message.getType().ordinal());
		mContext.sendOrderedBroadcast(intent, null);
		if (chatOptions.getNotifyBySoundAndVibrate()) {
			showNotification(message);
		}
	}

	private void showNotification(EMMessage message) {
		OnMessageNotifyListener notifyListener = chatOptions.getNotifyText();
		OnNotificationClickListener clickListener = chatOptions.getOnNotificationClickListener();
		String title = null;
		String text = null;
		int icon = 0;
		if (notifyListener != null) {
			title = notifyListener.onSetNotificationTitle(message);
			if (notifyMessageCount > 1) {
				text = notifyListener.onLatestMessageNotify(message, notifyFromUsers.size(), notifyMessageCount);
			} else {
				text = notifyListener.onNewMessageNotify(message);
			}
			icon = notifyListener.onSetSmallIcon(message);
		}
		if (title == null) {
			title = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
		}
		if (text == null) {
			text = message.getFrom();
		}
		if (icon == 0) {
			icon = mContext.getApplicationInfo().icon;
		}
		if (icon == 0) {
			icon = android.R.drawable.sym_action_chat;
		}
		Intent intent = clickListener != null ? clickListener.onNotificationClick(message) : null;
		if (intent == null) {
			intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		}
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setContentTitle(title).setContentText(text).setTicker(text).setSmallIcon(icon)
				.setWhen(message.getMsgTime()).setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(mContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFY_ID, builder.build());
	}

	private void cancelNotification() {
		synchronized (this) {
			notifyMessageCount = 0;
			notifyFromUsers.clear();
		}
		if (mContext != null) {
			NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.cancel(NOTIFY_ID);
			}
		}
	}
}
