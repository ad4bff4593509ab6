/*
 * Lets the user edit and submit a review comment for a repair record. The screen is prefilled from
 * the "ReviewContent" intent extra, and the header's right button sends the "RepairId" extra with
 * the trimmed text through CompanyHelper.repairupdate on a background task. A SUCCESS status shows
 * the server message and closes the screen. FAIL shows the message and keeps the screen open,
 * while a null result or unreadable JSON shows a load-failure toast.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.SystemException;
import com.litesuits.android.async.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairUpdateActivity extends UIBaseActivity implements View.OnClickListener {

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private EditText etReviewContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_update_layout);
		findview();
	}

	private void findview() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("我来评论");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("提交");
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		etReviewContent=(EditText) findViewById(R.id.etReviewContent);
		// A missing "ReviewContent" extra yields null, which leaves the field empty.
		etReviewContent.setText(getIntent().getStringExtra("ReviewContent"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			// The id is read from the intent on every press, and the comment is sent even when
			// empty; any validation is left to the server.
			new LoadRepairUpdateTask(getIntent().getStringExtra("RepairId"), etReviewContent.getText().toString().trim()).execute();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends one repair comment update; id and comment come from the constructor, so the execute()
	 * arguments are unused.
	 */
	class LoadRepairUpdateTask extends
			AsyncTask<String, Void, JSONObject> {
		private String id;
		private String comment;

		protected LoadRepairUpdateTask(String id, String comment) {
			this.id = id;
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// 链接网络, 提交数据
				object = new CompanyHelper().repairupdate(id, comment);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(RepairUpdateActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG).show();
						// The screen closes only on SUCCESS, so after FAIL or an error the user
						// can edit the text and submit again.
						RepairUpdateActivity.this.finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(RepairUpdateActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RepairUpdateActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(RepairUpdateActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
