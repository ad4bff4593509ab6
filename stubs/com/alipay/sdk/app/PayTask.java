/*
 * Stand-in for the Alipay SDK's PayTask (no registry serves it; a payment service): billing, so it
 * never pays. pay() answers "unpaid" (resultStatus 6001, the user cancelled) in the format the app
 * parses; only a test's own call to setResultForTest may make it answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String testResult;

	public PayTask(Activity activity) {
	}

	/** Pays an order: blocks like the real service, then gives its raw result. */
	public String pay(String orderInfo) {
		String result = testResult;
		return result != null ? result : UNPAID;
	}

	/** Whether an Alipay account is signed in on this device: none is. */
	public boolean checkAccountIfExist() {
		return false;
	}

	/** For tests only (the app never calls it): the answer of pay(); null restores "unpaid". */
	public static void setResultForTest(String result) {
		testResult = result;
	}
}
