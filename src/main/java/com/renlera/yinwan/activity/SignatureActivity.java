/*
 * Edits the user's signature text and returns it to the caller. The old signature arrives in the
 * "signature" extra and prefills the field. The back link compares the current text with it and
 * asks before discarding changes. Submit rejects an empty field and otherwise returns the new text
 * with RESULT_OK.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

/**
 * 修改个性签名
 */

public class SignatureActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private EditText etSignature;
	private String strSignature;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_layout);
		// Kept so the back link can tell whether anything was edited.
		strSignature = getIntent().getStringExtra("signature");// 原有的个性签名
		findView();
	}

	public void findView() {
		super.findView();

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("修改资料");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setText("提交");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		etSignature = (EditText) findViewById(R.id.etSignature);
		etSignature.setText(strSignature);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.llmoreback:
			// Trimmed text equal to the original means no change, so the screen closes without a
			// prompt; any difference opens the discard dialog.
			if (etSignature.getText().toString().trim().equals(strSignature)) {
				finish();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("是否要退出编辑？")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								})
						.setNegativeButton("继续编辑", null).create().show();
			}
			break;
		case R.id.btnmoreright:
			// The check is on the raw text, so only a completely empty field is refused.
			if (etSignature.getText().toString().isEmpty()) {
				ToastUtil.showShort(this, "请输入个性签名");
			} else {
				Intent intent = new Intent(this, UpdateDataActivity.class);
				// The text is returned exactly as typed, not trimmed, under the same "signature"
				// key the screen was opened with.
				intent.putExtra("signature", etSignature.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
