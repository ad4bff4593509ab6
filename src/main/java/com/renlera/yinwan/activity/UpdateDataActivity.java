/*
 * Lets the signed-in user edit nickname, sex, age and signature, then sends the changes to the
 * server. onCreate binds the views and fills them from the user record and account name stored
 * through SharedPrefUtil. The signature is edited in SignatureActivity and comes back through
 * onActivityResult, while sex is picked from a two-button dialog. On submit, onClick validates the
 * fields and starts LoadUpdateTask, which posts them to the user/update endpoint off the main
 * thread. On success the same values are written back through SharedPrefUtil, RESULT_OK is set and
 * the screen closes.
 */
package com.renlera.yinwan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料
 * 
 */
public class UpdateDataActivity extends UIBaseActivity implements View.OnClickListener {
	public static final int HOME_MINE_UPDATE_UPDATE = 2;
	/**
	 * Request code for SignatureActivity; onActivityResult matches on it to take the edited
	 * signature back.
	 */
	public static final int HOME_MINE_UPDATE_SIGNATURE = 102;
	private LinearLayout llmoreback;
	private LinearLayout llsex;
	private LinearLayout llUpdateNickName;
	private EditText etUpdateNickName;
	private TextView tvUpdateSex;
	private EditText etUpdateAge;
	private Button btnSubmitUptate;
	private TextView tvmoreleft;
	private Button btnmoreright;
	/**
	 * User record read from shared preferences in filldata; it only seeds the form, and edits are
	 * never written into it.
	 */
	private UserBean userbean;
	private LinearLayout llSignature;
	private TextView tvSignature;
	private TextView tvName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_update_layout);
		findview();
		filldata();

	}

	/**
	 * Looks up every view used later and wires click handling; onCreate calls it before filldata,
	 * which needs these views to be set.
	 */
	private void findview() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("修改资料");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnSubmitUptate = (Button) findViewById(R.id.btnSubmitUptate);
		btnSubmitUptate.setOnClickListener(this);
		llsex = (LinearLayout) findViewById(R.id.llsex);
		llsex.setOnClickListener(this);
		llUpdateNickName = (LinearLayout) findViewById(R.id.llUpdateNickName);
		llUpdateNickName.setOnClickListener(this);
		etUpdateNickName = (EditText) findViewById(R.id.etUpdateNickName);
		tvUpdateSex = (TextView) findViewById(R.id.tvUpdateSex);
		etUpdateAge = (EditText) findViewById(R.id.etUpdateAge);
		llSignature = (LinearLayout) findViewById(R.id.llSignature);
		llSignature.setOnClickListener(this);
		tvSignature = (TextView) findViewById(R.id.tvSignature);
		etUpdateNickName.setOnClickListener(this);
		etUpdateAge.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
	}

	/**
	 * Shows the stored profile. Sex is stored as the text "true" or "false"; only exactly "true"
	 * shows 男, and any other value shows 女.
	 */
	private void filldata() {
		userbean = SharedPrefUtil.getUserBean(this);
		tvName.setText(SharedPrefUtil.getzhanghao(this));
		etUpdateNickName.setText(userbean.getNickname());
		etUpdateAge.setText(userbean.getAge());
		tvSignature.setText(userbean.getIntro());
		if (userbean.getMale().equals("true")) {
			tvUpdateSex.setText("男");
		} else
			tvUpdateSex.setText("女");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			UpdateDataActivity.this.finish();
			break;
		case R.id.llsex:
			showAlertDialog();
			break;
		case R.id.llSignature:
			Intent intent = new Intent(this, SignatureActivity.class);
			// The current label text is passed so SignatureActivity can start from it; the result
			// arrives in onActivityResult under HOME_MINE_UPDATE_SIGNATURE.
			intent.putExtra("signature", tvSignature.getText().toString());
			startActivityForResult(intent, HOME_MINE_UPDATE_SIGNATURE);
			break;
		case R.id.btnSubmitUptate:
			String strUpdateNickName = etUpdateNickName.getText().toString()
					.trim();
			String strUpdateSex = tvUpdateSex.getText().toString().trim();
			// Sex goes to the server as text: the label 男 maps to "true" and any other label to
			// "false", the same mapping filldata reads back.
			String booleanMale = "false";
			if (strUpdateSex.equals("男")) {
				booleanMale = "true";
			}
			String strUpdateAge = etUpdateAge.getText().toString().trim();
			String strUpdateSignature = tvSignature.getText().toString().trim();
			// Checks run in order and stop at the first that fails: nickname, then empty age, then
			// age that is not a number or is above 130. An age of exactly 130 passes.
			if (StringUtil.isBlank(strUpdateNickName)) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strUpdateAge)) {
				Toast.makeText(this, "年龄不能为空！", Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.isBlank(strUpdateAge)
					&& parseAge(strUpdateAge) > 130) {
				Toast.makeText(this, "请输入正确的年龄", Toast.LENGTH_SHORT).show();
			} else {
				// Arguments follow the constructor's order of token, nickname, age, male, intro,
				// which differs from the field order; swapping age and male here would send each
				// under the other's key.
				new LoadUpdateTask(SharedPrefUtil.getToken(this),
						strUpdateNickName, strUpdateAge, booleanMale,
						strUpdateSignature).execute();
			}
			break;
		}
	}

	/**
	 * Turns the age text into a number for the upper-bound check. Text that is not an integer
	 * returns Integer.MAX_VALUE so the caller rejects it: "abc" gives 2147483647, which is above
	 * 130, while "25" gives 25 and passes.
	 */
	private int parseAge(String age) {
		try {
			return Integer.parseInt(age);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Both buttons only change the label; nothing is saved until submit reads the label back.
	 */
	public void showAlertDialog() {
		CommonDialog.Builder buidler = new CommonDialog.Builder(this);
		buidler.setTitle("请选择性别");
		buidler.setPositiveButton("女", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvUpdateSex.setText("女");
				dialog.dismiss();
			}
		});
		buidler.setNegativeButton("男", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvUpdateSex.setText("男");
				dialog.dismiss();
			}
		});
		buidler.create().show();
	}

	/**
	 * Holds the form values captured when the task is created, so edits made while it runs do not
	 * change the request, and onPostExecute stores these same values locally.
	 */
	class LoadUpdateTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String nickname;
		private String male;
		private String age;
		private String intro;

		protected LoadUpdateTask(String accessToken, String nickname,
				String age, String male, String intro) {
			this.accessToken = accessToken;
			this.nickname = nickname;
			this.male = male;
			this.age = age;
			this.intro = intro;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(
						UpdateDataActivity.this, "请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when BusinessHelper throws SystemException, and onPostExecute reports
			// that as a load failure.
			JSONObject object = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", accessToken));
				postParams.add(new PostParameter("user.nickname", nickname));
				postParams.add(new PostParameter("user.male", male));
				postParams.add(new PostParameter("user.age", age));
				postParams.add(new PostParameter("user.intro", intro));
				object = new BusinessHelper().call("user/update", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			// Three outcomes: a status equal to Constants.SUCCESS saves the values locally and
			// closes, Constants.FAIL shows an error toast and keeps the form, and any other status
			// shows nothing. A missing or non-integer status goes to the JSONException branch.
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(UpdateDataActivity.this, "资料修改成功",
								Toast.LENGTH_SHORT).show();
						// Local copies are updated only after the server accepts, so filldata
						// shows the new values next time without fetching them again.
						SharedPrefUtil.setNICKNAME(UpdateDataActivity.this,
								nickname);
						SharedPrefUtil.setMale(UpdateDataActivity.this, male);
						SharedPrefUtil.setAge(UpdateDataActivity.this, age);
						SharedPrefUtil.setIntro(UpdateDataActivity.this, intro);
						// Tells the screen that started this one that the profile changed, before
						// closing.
						setResult(RESULT_OK);
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(UpdateDataActivity.this, "资料修改失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UpdateDataActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(UpdateDataActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the signature request is handled; a cancelled result or one without the extra
		// leaves the current label unchanged.
		switch (requestCode) {
		case HOME_MINE_UPDATE_SIGNATURE:
			try {
				if (resultCode == RESULT_OK) {
					if (data != null && data.hasExtra("signature")) {
						tvSignature.setText(data.getStringExtra("signature"));
					}
				}
			} catch (Exception e) {
			}
			break;
		}
	}
}
