/*
 * Stand-in for XG push's XGBasicPushNotificationBuilder (no registry serves it): the plain
 * notification style.
 */
package com.tencent.android.tpush;

public class XGBasicPushNotificationBuilder extends XGPushNotificationBuilder {

	public XGBasicPushNotificationBuilder() {
	}
}
