/*
 * Replacement for Easemob chat SDK 2.x's OnMessageNotifyListener (no registry serves it): gives the
 * text, title and icon of the new-message notification.
 */
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
