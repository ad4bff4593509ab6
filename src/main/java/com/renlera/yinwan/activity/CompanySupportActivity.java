/*
 * Shows how many supports the current location has for opening property service, as a progress bar
 * with a count label moved along it, and lets the user add one support. The starting count comes
 * from the "supportNum" extra. Each successful "support/save" call adds one to the local count and
 * redraws, without reading a new count from the server.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持开通物业服务界面
 * 
 */
public class CompanySupportActivity extends UIBaseActivity implements
		View.OnClickListener {

	/**
	 * Set in initContext, which onCreate calls before findView; the save task reads it for the
	 * token and location id.
	 */
	private Context mContext;
	private LinearLayout llmoreback;
	private TextView tvmoreleft, tvSupportNo;
	private Button btnmoreright, btnSupport;
	private ProgressBar pbSupportNo;
	private FrameLayout flNo;

	/**
	 * Starts from the intent extra, 0 by default, and onResume redraws it each time the screen
	 * comes back.
	 */
	private int supportNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_support_layout);
		initContext();
		supportNumber = getIntent().getIntExtra("supportNum", 0);
		findView();
	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("支持开通物业服务");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		pbSupportNo = (ProgressBar) findViewById(R.id.pbSupportNo);
		flNo = (FrameLayout) findViewById(R.id.flNo);
		tvSupportNo = (TextView) findViewById(R.id.tvSupportNo);
		btnSupport = (Button) findViewById(R.id.btnSupport);
		btnSupport.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateSupportInfo(supportNumber);

	}

	/**
	 * Places the label over the bar. The usable width is the screen width minus twice the value
	 * returned for 20.0f, the count is taken as a percentage of that width, and 22.5 × density is
	 * subtracted before 20 × density is added back. For example, with count 50, usable width 960
	 * and density 3: 50 × 960 / 100 = 480, minus 67.5 gives 412.5, plus 60 gives x = 472.5.
	 */
	private void updateSupportInfo(int tempNum) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels;
		float scale = dm.density;
		float outWidth = width - Utils.dipToPxFloat(mContext, 20.0f) * 2;
		float tempX = tempNum * outWidth / 100 - 22.5f * scale;
		pbSupportNo.setProgress(tempNum);
		tvSupportNo.setText("" + tempNum);
		flNo.setX(tempX + 20 * scale);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSupport:
			// At 100 or more supports, tapping only shows a message and sends no request.
			if (supportNumber < 100) {
				new loadSupportSaveTask().execute();
			} else {
				Toast.makeText(CompanySupportActivity.this, "支持超过一百了，等待开通",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交支持开通物业服务接口
	 * 
	 */
	class loadSupportSaveTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			BusinessHelper bh = new BusinessHelper();
			List<PostParameter> list = new ArrayList<PostParameter>();
			try {
				// The location id from shared preferences is sent as "id", with support.company
				// set to true; a SystemException yields a null result and a failure toast.
				list.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				list.add(new PostParameter("id", SharedPrefUtil
						.getLocationId(mContext)));
				list.add(new PostParameter("support.company", true));
				jsonObject = bh.call("support/save", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CompanySupportActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						// Success shows the server's msg and raises the local count by one, so 41
						// becomes 42 and the label moves; a FAIL status only shows msg.
						supportNumber = supportNumber + 1;
						updateSupportInfo(supportNumber);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanySupportActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanySupportActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CompanySupportActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
