/*
 * Shows the support count for the user's location as a progress bar, with a count label that
 * slides along it, and lets the user add one support. The starting count comes from the
 * "supportNum" extra, and onResume draws it through updateSupportInfo. Pressing the support button
 * while the count is below 100 runs loadSupportSaveTask against "support/save". On success the
 * count is raised by one locally and drawn again.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.Utils;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanySupportActivity extends UIBaseActivity implements View.OnClickListener {
	private LinearLayout llmoreback;
	private Button btnmoreright, btnSupport;
	private TextView tvmoreleft, tvSupportNo;
	private ProgressBar pbSupportNo;
	private FrameLayout flNo;
	private Context mContext;
	
	/**
	 * Local copy of the count, set from the intent and raised only after a successful save. It is
	 * not read back from the server.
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
		mContext = CompanySupportActivity.this;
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
		
		pbSupportNo = (ProgressBar) findViewById(R.id.pbSupportNo); //支持个数滚动条
		flNo = (FrameLayout) findViewById(R.id.flNo); 
		
		tvSupportNo = (TextView) findViewById(R.id.tvSupportNo); //支持个数
		btnSupport = (Button) findViewById(R.id.btnSupport); //支持按钮
		btnSupport.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateSupportInfo(supportNumber);
	}
	/**
	 * Converts the count into a progress value and into an x position for the label frame flNo,
	 * drawn across the screen width less a 20 dp margin on each side.
	 */
	private void updateSupportInfo(int tempNum) {
		/**支持个数 滚动条**/
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = getWindowManager();
		manager.getDefaultDisplay().getMetrics(dm);
		
		float width = dm.widthPixels;
		float scale = dm.density;
		float outWidth = width - Utils.dipToPxFloat(mContext, 20) * 2;
		// The count is scaled against 100 across outWidth, then moved 22.5 dp left. Example: width
		// 1080, density 3, and a 20 dp margin worth 60 px give outWidth 960; for 50 this is 480 -
		// 67.5 = 412.5.
		float tempX = tempNum * outWidth / 100 - 22.5f * scale;
		pbSupportNo.setProgress(tempNum);
		tvSupportNo.setText(tempNum + "");
		// Adds the 20 dp left margin in pixels. For the example above, 60 + 412.5 puts the frame
		// at x = 472.5.
		flNo.setX(20 * scale + tempX);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
			
		case R.id.btnSupport:
			// The check uses the local count, so at 100 or more only the toast is shown and no
			// request is sent.
			if (supportNumber < 100) {
				new loadSupportSaveTask().execute();
			} else {
				Toast.makeText(this, "支持超过一百了，等待开通", Toast.LENGTH_SHORT).show();
			}
			break;
			
		default :
			break;
		}
	}
	
	class loadSupportSaveTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				// The stored location id is sent under the name "id", which marks whose count is
				// raised.
				parameters.add(new PostParameter("id", SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("support.company", true));

				return new BusinessHelper().call("support/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CompanySupportActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();

						// The count goes up only when the status is SUCCESS. A FAIL status only
						// shows the server's "msg", and any other status does nothing.
						supportNumber++;
						updateSupportInfo(supportNumber);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanySupportActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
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
