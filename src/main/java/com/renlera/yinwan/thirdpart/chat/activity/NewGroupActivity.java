/*
 * Collects a group name, a description and an open flag, has the user pick members in
 * GroupPickContactsActivity, and then creates the group with a group/save call on a background
 * task. The name must be non-blank and the user logged in before the picker opens. The fields are
 * read and trimmed only when the picker returns. On success the screen finishes with RESULT_OK; a
 * RELOGIN status sends the user to the login screen.
 */
package com.renlera.yinwan.thirdpart.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建群聊：填写群名称、简介，选择成员后创建
 */
public class NewGroupActivity extends UIBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the member picker. onActivityResult acts only on this code, and only with
	 * RESULT_OK and data present.
	 */
	private static final int REQUEST_CODE_PICK_MEMBERS = 0;

	private LinearLayout llmoreback;
	private TextView tvTitle;
	private EditText etGroupName, etDescription;
	private CheckBox cbOpen;
	private Button btnCreate;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		mContext = this;
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("新建群聊");
		etGroupName = (EditText) findViewById(R.id.name);
		etDescription = (EditText) findViewById(android.R.id.edit);
		cbOpen = (CheckBox) findViewById(android.R.id.checkbox);
		btnCreate = (Button) findViewById(android.R.id.button1);
		btnCreate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case android.R.id.button1:
			// The name is checked first, then the login. A user who is not logged in is sent to
			// the login screen, and the picker does not open.
			if (StringUtil.isBlank(etGroupName.getText().toString())) {
				ToastUtil.showShort(mContext, "请输入群名称");
			} else if (!SharedPrefUtil.checkLogin(mContext)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// 选择群成员
				startActivityForResult(new Intent(mContext,
						GroupPickContactsActivity.class), REQUEST_CODE_PICK_MEMBERS);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_MEMBERS && resultCode == RESULT_OK
				&& data != null) {
			// Picked member ids come back in the newmembers string array. A missing or empty array
			// stops creation and shows a prompt.
			String[] members = data.getStringArrayExtra("newmembers");
			if (members == null || members.length == 0) {
				ToastUtil.showShort(mContext, "请选择群成员");
			} else {
				// The name and the description are sent trimmed.
				new CreateGroupTask(etGroupName.getText().toString().trim(),
						etDescription.getText().toString().trim(),
						cbOpen.isChecked(), members).execute();
			}
		}
	}

	class CreateGroupTask extends AsyncTask<String, Void, JSONObject> {
		private String groupName;
		private String desc;
		private boolean open;
		private String[] members;

		public CreateGroupTask(String groupName, String desc, boolean open,
				String[] members) {
			this.groupName = groupName;
			this.desc = desc;
			this.open = open;
			this.members = members;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created on first use and reused on later attempts.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "正在创建群聊...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				StringBuilder member = new StringBuilder();
				// Joins the member ids with commas, so [a, b, c] becomes a,b,c.
				for (int i = 0; i < members.length; i++) {
					if (i > 0) {
						member.append(",");
					}
					member.append(members[i]);
				}
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("userIds", member.toString()));
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("group.location.id", SharedPrefUtil.getLocationId(mContext)));
				// The typed constructors send open as true or false and the member cap as the text
				// 100.
				parameters.add(new PostParameter("group.open", open));
				parameters.add(new PostParameter("group.maxNumber", 100));
				parameters.add(new PostParameter("group.description", desc));
				parameters.add(new PostParameter("group.name", groupName));
				// A SystemException from the call leaves object null, which onPostExecute reports
				// as a load failure.
				object = new BusinessHelper().call("group/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed on every outcome, and exceptions from dismiss are ignored.
			if (pd != null) {
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
			if (result != null) {
				try {
					// Any status other than SUCCESS or RELOGIN shows the server's msg. A reply
					// without status or msg throws JSONException and shows the generic failure
					// toast.
					if (result.getInt("status") == Constants.SUCCESS) {
						ToastUtil.showShort(mContext, "创建群聊成功");
						setResult(RESULT_OK);
						finish();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						startActivity(new Intent(mContext, LoginActivity.class));
					} else {
						ToastUtil.showShort(mContext, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "数据加载失败");
				}
			} else {
				ToastUtil.showShort(mContext, "数据加载失败");
			}
		}
	}
}
