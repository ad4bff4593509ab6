/*
 * Logs the user in to the app server, stores the returned session and profile through
 * SharedPrefUtil, and then logs in to the chat SDK. onClick checks that both fields are filled and
 * starts LoadUserLoginTask, which posts the credentials, device token and location id through
 * BusinessHelper. On SUCCESS the task saves the token, the profile, and the account and password
 * for automatic login, sets RESULT_OK, starts the chat login, opens NextClass if asked, and
 * finishes. setUserHearder gives each contact the letter used to group the contact list.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.db.UserDao;
import com.renlera.yinwan.thirdpart.chat.domain.User;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CharacterParser;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 调用方可带 HasNext(true) 和 NextClass(要打开的界面)，登录成功后打开该界面；否则返回调用方。
 */
public class LoginActivity extends UIBaseActivity implements View.OnClickListener {

	/** 注册界面登录环信时用它设置联系人的首字母 */
	public static LoginActivity loginActivity;

	private LinearLayout llmoreback;
	private TextView tvTitle;
	private EditText etUserName, etPassword;
	private Button btnLogin;
	private TextView tvRegist, tvFindPwd;
	/**
	 * Same object as this, set in onCreate; the inner task and callbacks use it as their Context.
	 */
	private LoginActivity mContext = null;

	private boolean hasNext;
	private Class<?> nextClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		mContext = this;
		loginActivity = this;

		// Read once in onCreate; NextClass must be a Class put as a Serializable extra, and it is
		// opened only when HasNext is also true.
		hasNext = getIntent().getBooleanExtra("HasNext", false);
		nextClass = (Class<?>) getIntent().getSerializableExtra("NextClass");
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("登录");
		etUserName = (EditText) findViewById(R.id.name);
		etPassword = (EditText) findViewById(android.R.id.edit);
		btnLogin = (Button) findViewById(android.R.id.button1);
		btnLogin.setOnClickListener(this);
		tvRegist = (TextView) findViewById(android.R.id.button2);
		tvRegist.setOnClickListener(this);
		tvFindPwd = (TextView) findViewById(android.R.id.button3);
		tvFindPwd.setOnClickListener(this);

		// 上次登录的帐号
		String lastName = SharedPrefUtil.getzhanghao(mContext);
		// The saved auto-login account wins over the name cache written from the last server
		// profile.
		if (StringUtil.isBlank(lastName)) {
			lastName = SharedPrefUtil.getNameCache(mContext);
		}
		if (!StringUtil.isBlank(lastName)) {
			etUserName.setText(lastName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case android.R.id.button1:// 登录
			String username = etUserName.getText().toString().trim();
			// The password is trimmed too, so leading or trailing spaces never reach the server.
			String password = etPassword.getText().toString().trim();
			if (StringUtil.isBlank(username)) {
				ToastUtil.showShort(mContext, "请输入帐号");
			} else if (StringUtil.isBlank(password)) {
				ToastUtil.showShort(mContext, "请输入密码");
			} else {
				new LoadUserLoginTask(username, password,
						SharedPrefUtil.getdeviceToken(mContext)).execute();
			}
			break;
		case android.R.id.button2:// 注册
			startActivity(new Intent(mContext, RegistActivity.class));
			break;
		case android.R.id.button3:// 忘记密码
			Intent intent = new Intent(mContext, FindPwdActivity.class);
			// Passes whatever is in the account field, possibly empty, to prefill the reset
			// screen.
			intent.putExtra("userName", etUserName.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置联系人的首字母（通讯录按它分组排序）。
	 * static：注册界面经 LoginActivity.loginActivity 调用，登录界面没打开过时也能用。
	 */
	public static void setUserHearder(String username, User user) {
		// The two built-in rows get an empty header instead of a letter.
		if (Constants.NEW_FRIENDS_USERNAME.equals(username)
				|| Constants.GROUP_USERNAME.equals(username)) {
			user.setHeader("");
			return;
		}
		// Fallback for blank names and for spellings whose first character is not A–Z: if
		// getSelling returns "zhangsan" the header becomes "Z", while a spelling starting with "1"
		// keeps "#".
		String header = "#";
		if (!StringUtil.isBlank(username)) {
			String selling = CharacterParser.getInstance().getSelling(username);
			if (!StringUtil.isBlank(selling)) {
				String first = selling.substring(0, 1).toUpperCase();
				if (first.matches("[A-Z]")) {
					header = first;
				}
			}
		}
		user.setHeader(header);
	}

	/**
	 * 登录环信聊天，并保存好友列表
	 */
	private void EmLoginAction(final String username, final String password) {
		// The login is asynchronous, and onPostExecute calls finish right after starting it, so
		// the callbacks may run after this activity has finished.
		EMChatManager.getInstance().login(username, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.i("LoginActivity", "环信登录成功：" + username);
				CommonApplication.getInstance().setUserName(username);
				CommonApplication.getInstance().setPassword(password);

				// Group, conversation and contact loading share one try, so an exception part-way
				// skips the remaining steps, including saving contacts and fetching groups; the
				// nick update below still runs.
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					List<String> usernames = EMContactManager.getInstance()
							.getContactUserNames();
					// Keyed by username, so the two built-in rows added next replace any real
					// contact with the same name.
					Map<String, User> userlist = new HashMap<String, User>();
					for (String name : usernames) {
						User user = new User();
						user.setUsername(name);
						setUserHearder(name, user);
						userlist.put(name, user);
					}
					// 添加"申请与通知"
					User newFriends = new User();
					newFriends.setUsername(Constants.NEW_FRIENDS_USERNAME);
					newFriends.setNick("申请与通知");
					newFriends.setHeader("");
					userlist.put(Constants.NEW_FRIENDS_USERNAME, newFriends);
					// 添加"群聊"
					User groupUser = new User();
					groupUser.setUsername(Constants.GROUP_USERNAME);
					groupUser.setNick("群聊");
					groupUser.setHeader("");
					userlist.put(Constants.GROUP_USERNAME, groupUser);

					CommonApplication.getInstance().setContactList(userlist);
					UserDao dao = new UserDao(mContext);
					// The same contacts are kept on CommonApplication in memory and written to the
					// local database through UserDao.
					dao.saveContactList(new ArrayList<User>(userlist.values()));

					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sends the nick taken from the server profile; a failure here is only logged.
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(CommonApplication.currentUserNick);
				if (!updatenick) {
					EMLog.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// Only logged: the app-server login has already succeeded and is not undone.
				Log.i("LoginActivity", "环信登录失败：" + message);
			}
		});
	}

	class LoadUserLoginTask extends AsyncTask<String, Void, JSONObject> {
		private String username;
		private String password;
		private String deviceToken;

		protected LoadUserLoginTask(String username, String password,
				String deviceToken) {
			this.username = username;
			this.password = password;
			this.deviceToken = deviceToken;
		}

		@Override
		protected void onPreExecute() {
			// Created on the first attempt and reused by later ones.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "登录中...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("user.username", username));
				parameters.add(new PostParameter("user.password", password));
				parameters.add(new PostParameter("user.deviceToken", deviceToken));
				parameters.add(new PostParameter("locationId", SharedPrefUtil
						.getLocationId(mContext)));
				// A SystemException leaves object null, which onPostExecute reports as a load
				// failure.
				object = new BusinessHelper().call("user/login", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				// Anything dismiss throws is swallowed, so the result is still handled.
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
			if (null != result) {
				try {
					// A missing "status", "user" or "accessToken" throws JSONException into the
					// catch below, so the generic failure toast can follow the success toast.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
						JSONObject json = result.getJSONObject("user");
						UserBean userBean = JSON.parseObject(json.toString(),
								UserBean.class);
						String accessToken = result.getJSONObject("accessToken")
								.getString("accessToken");
						SharedPrefUtil.setToken(mContext, accessToken);
						SharedPrefUtil.setUserBean(mContext, userBean);
						SharedPrefUtil.setNameCache(mContext, userBean.getUsername());
						SharedPrefUtil.setUserVip(mContext, userBean.getVip());
						SharedPrefUtil.setNICKNAME(mContext, userBean.getNickname());
						if (!StringUtil.isBlank(userBean.getMobile())) {
							SharedPrefUtil.setMobile(mContext, userBean.getMobile());
						}
						// 启动时和首页自动登录用的帐号、密码
						SharedPrefUtil.setzhanghao(mContext, username);
						SharedPrefUtil.setpasswd(mContext, password);
						// Marks the session as logged in for code that reads
						// Constants.isExitLogin.
						Constants.isExitLogin = false;
						CommonApplication.currentUserNick = userBean.getNickname();
						// Set before finish, so a caller using startActivityForResult receives
						// RESULT_OK.
						setResult(RESULT_OK);

						// 环信
						try {
							// The chat account is the answer's easemobId and the chat password is
							// the user's id; this inner try keeps a missing easemobId from
							// stopping the rest of the success path.
							EmLoginAction(result.getString("easemobId"), userBean.getId());
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Without HasNext the activity only finishes, and the caller's screen
						// returns.
						if (hasNext && nextClass != null) {
							startActivity(new Intent(mContext, nextClass));
						}
						finish();
					} else {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
