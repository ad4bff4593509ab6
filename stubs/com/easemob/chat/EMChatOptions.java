/*
 * Replacement for Easemob chat SDK 2.x's EMChatOptions (no registry serves it): the chat settings;
 * EMChatManager reads the notification ones when a message comes in.
 */
package com.easemob.chat;

public class EMChatOptions {

	private boolean useRoster = false;
	private boolean acceptInvitationAlways = true;
	private boolean notifyBySoundAndVibrate = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;
	private OnNotificationClickListener notificationClickListener;
	private OnMessageNotifyListener messageNotifyListener;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public boolean getUseRoster() {
		return useRoster;
	}

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
		this.acceptInvitationAlways = acceptInvitationAlways;
	}

	public boolean getAcceptInvitationAlways() {
		return acceptInvitationAlways;
	}

	public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
		this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
	}

	public boolean getNotifyBySoundAndVibrate() {
		return notifyBySoundAndVibrate;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.notificationClickListener = listener;
	}

	OnNotificationClickListener getOnNotificationClickListener() {
		return notificationClickListener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.messageNotifyListener = listener;
	}

	OnMessageNotifyListener getNotifyText() {
		return messageNotifyListener;
	}
}
