/*
 * Edits the signature passed in the signature extra and returns the edited text to the caller as a
 * signature result. Leaving with unchanged text (surrounding spaces ignored) closes at once, while
 * changed text first asks for confirmation; submitting an empty field is refused with a toast.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.util.ToastUtil;

public class SignatureActivity extends UIBaseActivity implements
		View.OnClickListener {
	private LinearLayout llmoreback;

	private TextView tvmoreleft;

	private Button btnmoreright;

	private EditText etSignature;

	private String strSignature;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_layout);
		strSignature = getIntent().getStringExtra("signature");
		findView();
	}

	@Override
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
		case R.id.llmoreback:
			// If no signature extra was passed, strSignature is null, so this comparison never
			// matches and the confirmation always appears.
			if(etSignature.getText().toString().trim().equals(strSignature)){
				finish();
			}else{
				// The negative button has no listener, so it only closes the dialog and editing
				// continues.
				new AlertDialog.Builder(SignatureActivity.this)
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
						.setNegativeButton("继续编辑",
								null)
						.create().show();
			}
			break;
		case R.id.btnmoreright:
			// Only a zero-length field is rejected, and the text is returned untrimmed.
			if (etSignature.getText().toString().isEmpty()) {
				ToastUtil.showShort(SignatureActivity.this, "请输入个性签名");
				return;
			}
			Intent intent = new Intent(SignatureActivity.this,UpdateDataActivity.class);
			intent.putExtra("signature", etSignature.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		}
	}

}
