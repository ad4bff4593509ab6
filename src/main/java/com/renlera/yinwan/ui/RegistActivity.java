/*
 * Registers a new account by mobile number. The user requests a verification code, enters the
 * password twice, toggles agreement to the service terms and submits. Each network call runs in an
 * AsyncTask: doInBackground posts named parameters through BusinessHelper, and onPostExecute reads
 * the JSON "status" on the UI thread. A successful signup chains straight into LoadUserLoginTask
 * with the same credentials; that task stores the session through SharedPrefUtil, logs into the
 * chat service via EmLoginAction and returns to MainActivity. The code button's cooldown is driven
 * by countDownTimer through the two OnCountDownTimer callbacks and the shared downTime counter.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.chat.db.UserDao;
import com.renlera.yinwan.chat.domain.User;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CheckPhoneNum;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ZYNCountDownTimer;
import com.renlera.yinwan.widget.ProgressDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.litesuits.android.async.AsyncTask;
import com.evvinor.sdk.activity.EvviNorActivateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends UIBaseActivity implements View.OnClickListener,ZYNCountDownTimer.OnCountDownTimerListener{
	
	private Button btnGetCheck;
	private ImageView ivUsernameok;
	private EditText etusernamesignup;
	private EditText etNickName;
	private EditText etpasswordsignup;
	private EditText etpassword2signup;
	private Button btnRegister;
	private LinearLayout llmoreback;
	private ImageView IsAgree;
	private TextView tvDeal;
	private TextView tvmoreleft;
	private Button btnmoreright;
	/**
	 * Starts true, so the first tap on IsAgree switches it to unchecked; LoadUserSignupTask is
	 * only started while it is true.
	 */
	private Boolean hasAgree = true;
	private EditText etCode;
	/**
	 * Created in findview, started only after the server accepts a code request, and cancelled in
	 * onDestroy.
	 */
	ZYNCountDownTimer countDownTimer;
	/**
	 * Seconds left in the code cooldown; OnCountDownTimer decrements it per tick and
	 * OnCountDownTimerFinish resets it to 120 for the next request.
	 */
	private int downTime = 120;
	/**
	 * Filled on each register click and read back in LoadUserSignupTask.onPostExecute, so the auto
	 * login uses the values from the last submitted form.
	 */
	String strUserNameSignUp;
	String strPasswordSignUp;
	/**
	 * Captured in onCreate so the login task and the chat login callback can reach the activity
	 * without an outer-class qualifier.
	 */
	private RegistActivity mContext=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		mContext=this;
		findview();
	}
	
    private void findview() {
    	ivUsernameok=(ImageView) findViewById(R.id.ivUsernameok);
	    tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
	    tvmoreleft.setText("注册");
	    btnmoreright = (Button) findViewById(R.id.btnmoreright);
	    btnmoreright.setVisibility(View.GONE);
	    llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
	    llmoreback.setOnClickListener(this);
	    tvDeal=(TextView) findViewById(R.id.tvDeal);
	    tvDeal.setOnClickListener(this);
	    IsAgree=(ImageView) findViewById(R.id.IsAgree);
	    IsAgree.setOnClickListener(this);
	    btnRegister=(Button) findViewById(R.id.btnRegister);
	    btnRegister.setOnClickListener(this);
	    etCode=(EditText) findViewById(R.id.etCode);
	    btnGetCheck=(Button) findViewById(R.id.btnGetCheck);
	    btnGetCheck.setOnClickListener(this);
	    etusernamesignup=(EditText) findViewById(R.id.etusernamesignup);
	    etNickName=(EditText) findViewById(R.id.etNickName);
	    etpasswordsignup=(EditText) findViewById(R.id.etpasswordsignup);
	    etpassword2signup=(EditText) findViewById(R.id.etpassword2signup);
	    // Runs on every edit of the number field; once the trimmed text passes
	    // CheckPhoneNum.onlyCheckNum, focus jumps to the code field and the check mark appears,
	    // otherwise the mark is hidden again.
	    etusernamesignup.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(CheckPhoneNum.onlyCheckNum(etusernamesignup.getText().toString().trim())){
					etCode.requestFocus();
					ivUsernameok.setVisibility(View.VISIBLE);
				}else{
					ivUsernameok.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    
	    // Built with 120000 and 1000; this activity receives its tick and finish callbacks through
	    // the listener set on the next line.
	    countDownTimer = new ZYNCountDownTimer(120000, 1000);
	    countDownTimer.setOnCountDownTimerListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.IsAgree:
			// Toggles both the image and the flag together, so the drawable always reflects
			// hasAgree.
			if(hasAgree){
				IsAgree.setBackgroundResource(R.drawable.uncheck);
				hasAgree=false;
			}else{
				IsAgree.setBackgroundResource(R.drawable.ischecked);
				hasAgree=true;
			}
			break;
		case R.id.btnGetCheck:
			String mobile=etusernamesignup.getText().toString().trim();
			// The number is checked before any request, so no code is requested for an invalid
			// mobile.
			if(!CheckPhoneNum.onlyCheckNum(mobile)){
				Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabling the button here prevents duplicate code requests while LoadCodeTask is
			// running; only a failure path or the end of the countdown enables it again.
			btnGetCheck.setBackgroundResource(R.drawable.bg_drawable_code_pressed_layout);
			btnGetCheck.setEnabled(false);
			btnGetCheck.setText("请求中……");
			new LoadCodeTask(mobile).execute();
			break;
		case R.id.tvDeal:
			//银湾社区生活网服务协议
			Intent dealintent=new Intent(this, UrlWebView.class);
			dealintent.putExtra("url", "http://api.community.example/agreement");
			dealintent.putExtra("title", "银湾社区生活网服务协议");
			startActivity(dealintent);
			break;
		case R.id.btnLeft2:
			finish();
			break;
		case R.id.btnRight2:
			Intent loginintent=new Intent(this, LoginActivity.class);
			startActivity(loginintent);
			break;
		case R.id.btnRegister:
			strUserNameSignUp=etusernamesignup.getText().toString().trim();
			strPasswordSignUp=etpasswordsignup.getText().toString().trim();
			String strPassword2SignUp=etpassword2signup.getText().toString().trim();
			// The code is optional on the client side: a blank field is sent as an empty string
			// and left to the server to judge.
			String strCode="";
			if(!StringUtil.isBlank(etCode.getText().toString().trim())){
				strCode=etCode.getText().toString().trim();
			}
			
			// Checks run in order (blank name, phone format, blank password, matching passwords,
			// agreement), and the first failing one shows its toast and stops the submit.
			if(StringUtil.isBlank(strUserNameSignUp)){
				Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!CheckPhoneNum.onlyCheckNum(strUserNameSignUp)){
				Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(StringUtil.isBlank(strPasswordSignUp)){
				Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(strPasswordSignUp.equals(strPassword2SignUp)){
				if(hasAgree){
					new LoadUserSignupTask(strUserNameSignUp, strPasswordSignUp,strCode).execute();
				}else{
					Toast.makeText(this, "请阅读并同意《银湾社区生活网服务协议》", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "两次密码不一致！请核对！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Requests a verification code for one mobile number via "user/send"; the number is taken in
	 * the constructor, so the execute() arguments are unused.
	 */
	class LoadCodeTask extends AsyncTask<String, Void, JSONObject> {
		String username;
		
		public LoadCodeTask(String username){
			this.username=username;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("user.mobile", username));
				// A SystemException leaves object null, which onPostExecute treats the same as no
				// response.
				object = new BusinessHelper().call("user/send", parameters);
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
					// SUCCESS starts the cooldown; FAIL, a null result or a JSON error re-enables
					// the button. Any other status leaves the button disabled with its
					// "requesting" text.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(RegistActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						btnGetCheck.setText("请等待" + 120 + "秒");
						// The button stays disabled from the click until OnCountDownTimerFinish,
						// so a new code can be requested only after the full countdown.
						countDownTimer.start();
						btnGetCheck.setText(downTime + "");
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(RegistActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						btnGetCheck.setEnabled(true);
						btnGetCheck.setText("获取验证码");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					btnGetCheck.setEnabled(true);
					btnGetCheck.setText("获取验证码");
				}
			} else {
				Toast.makeText(RegistActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				btnGetCheck.setEnabled(true);
				btnGetCheck.setText("获取验证码");
			}

		}
	}
	/**
	 * Submits the signup form to "user/signup"; on SUCCESS it saves the credentials and
	 * immediately runs LoadUserLoginTask, so the user is logged in without a separate login step.
	 */
	class LoadUserSignupTask extends AsyncTask<String, Void, JSONObject> {
		private String username;
		private String password;
		private String code;

		protected LoadUserSignupTask(String username,String password,String code) {
			this.username = username;
			this.password = password;
			this.code=code;
		}

		@Override
		protected void onPreExecute() {
			// pd is the dialog inherited from the base activity; it is created once and reused, so
			// this task and the follow-up login task show the same dialog instance.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(RegistActivity.this, "请稍后...");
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
				parameters.add(new PostParameter("user.type", "user"));
				parameters.add(new PostParameter("code", code));
				// The stored location id from SharedPrefUtil is sent with the signup, tying the
				// new account to the location saved on this device.
				parameters.add(new PostParameter("locationId", SharedPrefUtil.getLocationId(RegistActivity.this)));
				// 链接网络, 提交数据
				object = new BusinessHelper().call("user/signup", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dismiss is wrapped so that an exception from the dialog, such as one raised
			// after the window is gone, does not stop the result handling below.
			if (pd != null) {
				try {
					pd.dismiss();
				} catch (Exception e) {

				}
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {//成功
						// Stores the trimmed password and account from the form before logging in,
						// so later launches can reuse them.
						SharedPrefUtil.setpasswd(RegistActivity.this, strPasswordSignUp);
						SharedPrefUtil.setzhanghao(RegistActivity.this, strUserNameSignUp);
						//自动登录
						new LoadUserLoginTask(strUserNameSignUp, strPasswordSignUp,SharedPrefUtil.getdeviceToken(RegistActivity.this)).execute();
						//激活商户推广
						new Thread(regrunable).start();
				
					} else if (result.getInt("status") == Constants.FAIL) {//错误提示
						Toast.makeText(RegistActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegistActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Logs in with the new credentials and the stored device token via "user/login". On SUCCESS
	 * the response is expected to carry "user", "accessToken.accessToken" and "easemobId"; a
	 * missing key raises JSONException and ends in the load-failure toast.
	 */
	class LoadUserLoginTask extends
			AsyncTask<String, Void, JSONObject> {
		private String username;
		private String password;
		private String deviceToken;

		protected LoadUserLoginTask(String username, String password,String deviceToken) {
			this.username = username;
			this.password = password;
			this.deviceToken = deviceToken;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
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
				// 链接网络, 提交数据
				object = new BusinessHelper().call(
						"user/login", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				try {
					pd.dismiss();
				} catch (Exception e) {

				}
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(mContext, "登录成功",
								Toast.LENGTH_LONG).show();
						// The "user" object is re-parsed into UserBean, and its fields are copied
						// into SharedPrefUtil one by one; the mobile is only written when
						// non-blank.
						JSONObject json = result.getJSONObject("user");
						UserBean userBean = JSON.parseObject(json.toString(),
								UserBean.class);
						String accessToken = result.getJSONObject(
								"accessToken")
								.getString("accessToken");
						SharedPrefUtil.setToken(mContext, accessToken);
						SharedPrefUtil.setUserBean(mContext, userBean);
						SharedPrefUtil.setNameCache(mContext, userBean.getUsername());
						SharedPrefUtil.setUserVip(mContext, userBean.getVip());
						SharedPrefUtil.setNICKNAME(mContext, userBean.getNickname());
						if(!StringUtil.isBlank(userBean.getMobile())){
							SharedPrefUtil.setMobile(mContext, userBean.getMobile());
						}
						// Clears the exit flag and sets RESULT_OK before navigating, so a caller
						// waiting on this activity sees a successful result.
						Constants.isExitLogin=false;
						setResult(RESULT_OK);
						// The chat login gets easemobId as the user name and the user's id as the
						// second argument; any exception it throws is caught, so navigation to
						// MainActivity still happens.
						String easemobId = result.getString("easemobId");
						try{
							EmLoginAction(easemobId, userBean.getId());
						}catch(Exception e){
							e.printStackTrace();
						}
						
						//切换回主界面
						Intent intent=new Intent(mContext, MainActivity.class);
						// SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instance and
						// removes the activities above it from the back stack; finish() then
						// closes this screen as well.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result
								.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Logs into the chat SDK asynchronously. On success it records the credentials in
	 * CommonApplication, loads groups and conversations, rebuilds the contact list and pushes the
	 * nickname; progress and error callbacks do nothing.
	 */
	private void EmLoginAction(final String username, final String password) {
		EMChatManager.getInstance().login(username, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.i("ceshi", "环信登录成功："+username);
				CommonApplication.getInstance().setUserName(username);
				CommonApplication.getInstance().setPassword(password);
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// Contacts are keyed by user name in a HashMap, so a duplicate name keeps only
					// one User entry; the header for each one is filled by
					// LoginActivity.loginActivity.setUserHearder.
					List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					Map<String, User> userlist = new HashMap<String, User>();
					// 添加user"申请与通知"
					// 添加"群聊"
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						LoginActivity.loginActivity.setUserHearder(username, user);
						userlist.put(username, user);
					}
					// Two fixed entries are added under the Constants keys, one for friend
					// requests and notices and one for group chat, each with an empty header,
					// alongside the real contacts.
					User newFriends = new User();
					newFriends.setUsername(Constants.NEW_FRIENDS_USERNAME);
					newFriends.setNick("申请与通知");
					newFriends.setHeader("");
					userlist.put(Constants.NEW_FRIENDS_USERNAME, newFriends);
					User groupUser = new User();
					groupUser.setUsername(Constants.GROUP_USERNAME);
					groupUser.setNick("群聊");
					groupUser.setHeader("");
					userlist.put(Constants.GROUP_USERNAME, groupUser);
					CommonApplication.getInstance().setContactList(userlist);
					// The same map is held in memory by CommonApplication and saved to the local
					// database through UserDao, so both copies start out the same.
					UserDao dao = new UserDao(mContext);
					List<User> users = new ArrayList<User>(userlist.values());
					dao.saveContactList(users);
					EMGroupManager.getInstance().getGroupsFromServer();
					// 更新当前用户的nickname
					EMChatManager.getInstance().updateCurrentUserNick(SharedPrefUtil.getNickName(mContext));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						CommonApplication.currentUserNick);
				if (!updatenick) {
					EMLog.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the timer here prevents tick callbacks from updating btnGetCheck after the
		// activity is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void OnCountDownTimerFinish() {
		btnGetCheck.setText("发送验证码");
		downTime = 120;
		btnGetCheck.setBackgroundResource(R.drawable.bg_select_code);
		btnGetCheck.setEnabled(true);
	}
	@Override
	public void OnCountDownTimer() {
		// Decrements before displaying, so the first tick shows 119: downTime goes from 120 to 119
		// and the button reads "等待119秒".
		downTime--;
		btnGetCheck.setText("等待" + downTime + "秒");
	}
	
	
   /**
    * Sends a "signup" custom event through the activation agent on a separate thread, started only
    * after a successful signup.
    */
   Runnable regrunable=new Runnable() {
		
		@Override
		public void run() {
			// The new thread has no Looper by default, so prepare() lets the agent create Handlers
			// on it; loop() then keeps this thread processing its message queue.
			Looper.prepare();
			EvviNorActivateAgent evviNorActivateAgent= new EvviNorActivateAgent(RegistActivity.this);								
			evviNorActivateAgent.customEvent("signup", "", "");
			Looper.loop();
		}
	};
}
