/*
 * Reports the user's stored community to the server when the screen opens and shows how many
 * people from that community have reported. LoadInfoTask sends the report through CityHelper and,
 * on success, puts the returned count into a fixed thank-you text and shows the server's message.
 * Separate buttons close the screen, open the system share chooser, or open an SMS draft, and each
 * shares the same short text.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.helper.CityHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.litesuits.android.async.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends UIBaseActivity implements View.OnClickListener {

	private Button btshared;
	private TextView tvcont;
	private Button btnRight2;
	private Button btnLeft2;
	private TextView tvTittle2;
	/**
	 * Static, so the last count received stays in place across instances of this screen.
	 */
	private static String strnum = "0";
	private Button btnfenxiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		findView();
		// The report starts as soon as the views exist, since the result is written into tvcont.
		new LoadInfoTask("上报小区", SharedPrefUtil.getXqu(this) + "").execute();
	}

	@Override
	public void findView() {
		super.findView();
		tvcont = (TextView) findViewById(R.id.tvcont);
		btnfenxiang = (Button) findViewById(R.id.btnfenxiang);
		btnfenxiang.setOnClickListener(this);
		btshared = (Button) findViewById(R.id.btshared);
		btshared.setOnClickListener(this);
		btnRight2 = (Button) findViewById(R.id.btnRight2);
		// The right title-bar button is hidden on this screen; only the left one acts, and it
		// closes the screen.
		btnRight2.setVisibility(View.GONE);
		btnLeft2 = (Button) findViewById(R.id.btnLeft2);
		btnLeft2.setOnClickListener(this);
		tvTittle2 = (TextView) findViewById(R.id.tvTittle2);
		tvTittle2.setText("上报小区信息");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft2:
			finish();
			break;
		case R.id.btnfenxiang:
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, "");
			it.putExtra(Intent.EXTRA_TEXT, "银湾社区生活网");
			it.setType("text/plain");
			startActivity(Intent.createChooser(it, "分享"));

			break;
		case R.id.btshared:

			// The "smsto:" URI has no recipient, so the messaging app opens with only the body
			// filled in.
			Uri uri = Uri.parse("smsto:");
			Intent mmsintent = new Intent(Intent.ACTION_SENDTO, uri);
			mmsintent.putExtra("sms_body", "银湾社区生活网");
			startActivity(mmsintent);

			break;
		default:
			break;
		}
	}

	/**
	 * Sends one report of a type and content pair in the background and shows the outcome on the
	 * UI thread.
	 */
	class LoadInfoTask extends AsyncTask<String, Void, JSONObject> {
		private String type;
		private String content;

		protected LoadInfoTask(String type, String content) {
			super();
			this.type = type;
			this.content = content;
		}

		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new CityHelper().mainnum(type, content);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					if (Constants.SUCCESS == result.getInt("status")) {
						strnum = result.getString("total");
						// The server's "total" is placed inside the thank-you text as the number
						// of submissions from this community.
						tvcont.setText("  “银湾社区生活网”非常感谢您的反馈，我们将第一时间联系您所在小区的物业公司，为您开通小区服务平台。若您反馈的信息真实有效，我们将以在线充值方式赠送给您5元话费，24小时内到帐，请注意您手机的短信提示。每小区50个名额，您的小区目前已有"
								+ strnum + "人提交信息。");
						Toast.makeText(ShareActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else if (Constants.FAIL == result.getInt("status")) {
						Toast.makeText(ShareActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A malformed reply gets the same load-failure toast as a missing one.
					e.printStackTrace();
					Toast.makeText(ShareActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ShareActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
