/*
 * Opens the page as UrlWebView does, with extra "onKey" set true before super.onCreate.
 */
package com.renlera.yinwan.activity;

/**
 * 扫码结果页（如扫码买单）：extras url、title，返回键先在网页内后退
 */
public class QRCodeActivity extends UrlWebView {

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		getIntent().putExtra("onKey", true);
		super.onCreate(savedInstanceState);
	}
}
