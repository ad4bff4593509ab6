/*
 * Stand-in for the Ping++ / WeChat pay screen that activity/PayWebViewActivity starts by name:
 * billing, which can't be had here. It answers unpaid ("cancel") at once; only a test's own call
 * to setResultForTest changes the answer.
 */
package com.renlera.yinwan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

	private static String testResult;

	/** For tests only: the pay_result to answer; null restores "cancel". */
	public static void setResultForTest(String result) {
		testResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", testResult == null ? "cancel" : testResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
