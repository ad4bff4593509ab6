/*
 * Replacement for Easemob chat SDK 2.x's EMConversation (no registry serves it): the messages
 * exchanged with one user or in one group, in memory, with the count of those not yet read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {

	private final String username;
	private final boolean isGroup;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount = 0;

	EMConversation(String username, boolean isGroup) {
		this.username = username;
		this.isGroup = isGroup;
	}

	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.unread) {
			unreadMsgCount++;
		}
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** Marks every message of this conversation read. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
		unreadMsgCount = 0;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The message at this position, which counts as read from now on. */
	public synchronized EMMessage getMessage(int position) {
		EMMessage message = messages.get(position);
		if (message.unread) {
			message.unread = false;
			unreadMsgCount--;
		}
		return message;
	}

	public synchronized EMMessage getLastMessage() {
		if (messages.isEmpty()) {
			return null;
		}
		return messages.get(messages.size() - 1);
	}

	public synchronized void removeMessage(String msgId) {
		Iterator<EMMessage> it = messages.iterator();
		while (it.hasNext()) {
			EMMessage message = it.next();
			if (message.getMsgId().equals(msgId)) {
				if (message.unread) {
					unreadMsgCount--;
				}
				it.remove();
			}
		}
	}

	synchronized void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}
}
