/*
 * Replacement for Easemob chat SDK 2.x's EMChat (no registry serves it): initialises the in-memory
 * chat of this device with the application's context.
 */
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

public class EMChat {

	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Starts the chat of this process: empty memory, and the account that was logged in when the
	 * app last ran logged in again (auto log-in).
	 */
	public void init(Context context) {
		Context appContext = context.getApplicationContext();
		EMChatManager.init(appContext != null ? appContext : context);
	}

	public void setDebugMode(boolean debugMode) {
		EMLog.debugMode = debugMode;
	}
}
