/*
 * Replacement for Easemob chat SDK 2.x's OnNotificationClickListener (no registry serves it): gives
 * the Intent that a new-message notification opens.
 */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
