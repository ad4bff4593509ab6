/*
 * Stand-in for XG push's XGPushNotificationBuilder (no registry serves it): how a pushed
 * notification looks.
 */
package com.tencent.android.tpush;

public abstract class XGPushNotificationBuilder {

	private Integer icon;
	private int defaults;

	public XGPushNotificationBuilder setIcon(Integer icon) {
		this.icon = icon;
		return this;
	}

	public Integer getIcon() {
		return icon;
	}

	public XGPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public int getDefaults() {
		return defaults;
	}
}
