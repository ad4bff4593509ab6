/*
 * Lets the user type QR code text by hand and returns it to the caller. Sure returns the trimmed
 * text under "result" with RESULT_OK, while the top back bar returns RESULT_CANCELED with no data.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

/**
 * 扫描二维码。摄像头是设备，这里没有摄像头也不解码：界面说明这一点，
 * 并允许手动输入二维码内容，以 extra "result" 返回给调用方（RESULT_OK）。
 */
public class MipcaActivityCapture extends UIBaseActivity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private TextView tvTitle, tvMessage;
	private EditText etResult;
	private Button btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("扫一扫");
		tvMessage = (TextView) findViewById(android.R.id.message);
		tvMessage.setText("本设备没有可用的摄像头，无法扫描二维码。\n可手动输入二维码内容：");
		etResult = (EditText) findViewById(android.R.id.input);
		btnSure = (Button) findViewById(android.R.id.button1);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// Set explicitly so the caller's onActivityResult sees a cancel and no data when the
			// user leaves through the back bar.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case android.R.id.button1:
			String result = etResult.getText().toString().trim();
			// Blank input keeps the screen open with a toast instead of returning an empty result.
			if (StringUtil.isBlank(result)) {
				ToastUtil.showShort(this, "请输入二维码内容");
				return;
			}
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			// Callers read the text with getStringExtra("result") on the returned intent.
			bundle.putString("result", result);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
