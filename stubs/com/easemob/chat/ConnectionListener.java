/*
 * Replacement for Easemob chat SDK 2.x's ConnectionListener (no registry serves it): told by
 * EMChatManager when the connection to the chat service comes up or goes down.
 */
package com.easemob.chat;

public interface ConnectionListener {

	void onConnected();

	/**
	 * @param errorString the reason; "conflict" when the account logged in on another device
	 */
	void onDisConnected(String errorString);

	void onConnecting(String progress);

	void onReConnected();

	void onReConnecting();
}
