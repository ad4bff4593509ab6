/*
 * Holds application-wide state and sets up SDKs. onCreate creates the image loader, opens the
 * database adapter and starts crash reporting; then, only if the current process name resolves, it
 * initializes the chat SDK with notification options from PreferenceUtils, a notification-click
 * intent builder, a connection listener and a voice-call receiver. The user name and password are
 * read lazily from default SharedPreferences and cached in fields, and the setters update a field
 * only after commit succeeds. The contact map is loaded from UserDao once a user name exists and
 * is kept until logout clears it. A static instance exposes these to other code.
 */
package com.renlera.yinwan.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.renlera.yinwan.R;
import com.renlera.yinwan.chat.activity.ChatActivity;
import com.renlera.yinwan.chat.db.DbOpenHelper;
import com.renlera.yinwan.chat.db.UserDao;
import com.renlera.yinwan.chat.domain.User;
import com.renlera.yinwan.chat.receiver.VoiceCallReceiver;
import com.renlera.yinwan.chat.utils.PreferenceUtils;
import com.renlera.yinwan.myimageload.ImageLoader;
import com.renlera.yinwan.ui.MainActivity;
import com.renlera.yinwan.ui.NeighbourMainActivity;
import com.renlera.yinwan.util.DataBaseAdapter;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description 项目全局类，包含很多全局变量
 */
@SuppressWarnings("unused")
@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
public class CommonApplication extends Application {

	// Assigned in onCreate; getInstance returns null before the framework has created the
	// application.
	private static CommonApplication instance = null;
	/**
	 * 全局的Context对象
	 */
	public static Context applicationContext;
    public static String currentUserNick = "";
	// Written only by MyGeneralListener.onGetPermissionState: false after a nonzero permission
	// result, true after 0.
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	// Preference key for the user name, read by getUserName and written by setUserName.
	public final String PREF_USERNAME = "username";

	// Preference key for the password; logout writes null under it through setPassword.
	private static final String PREF_PWD = "pwd";

	// Cached credential values: null means not read yet, so the getters fall back to
	// SharedPreferences.
	private String userName = null;
	private String password = null;
	// Filled lazily by getContactList and reset to null by logout.
	private Map<String, User> contactList;
	public NeighbourMainActivity neighbourMainActivity = null;
	public boolean hasNewTipic = false;
	public List<String> releasingTopicAddTimes = new ArrayList<String>();
  	// Backs sethmCache, gethmCache and deletehmCache. As a plain HashMap, a repeated key
  	// overwrites the old value, a missing key reads as null, and access is not synchronized.
  	private HashMap<String, Object> hmCacheObject = new HashMap<String, Object>();
	private DataBaseAdapter dataBaseAdapter;
	
	public ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = this;
		imageLoader = new ImageLoader(this, true);
		dataBaseAdapter = new DataBaseAdapter(this);
		// Opened once per process here and then handed out by getDbAdapter.
		dataBaseAdapter.open();
		
		//bugly
		initCrashReport();
		
		// Application.onCreate runs in every process of the app. Chat setup below runs only where
		// getAppName resolves a name, while the loader, database and crash reporting above run in
		// all of them.
		int pid = android.os.Process.myPid();
		
		String processAppName = getAppName(pid);
		// 取不到当前进程名时不初始化环信SDK
		if (processAppName == null
				|| processAppName.equals("")) {
			return;
		}

		// 初始化环信聊天模块
		EMChat.getInstance().init(applicationContext);
		// 关闭debug模式
		EMChat.getInstance().setDebugMode(false);
		// 设置Notification信息
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setUseRoster(true); // 获取好友
		options.setAcceptInvitationAlways(false); // 是否自动接收邀请
		// ==============开启声音以及震动效果======================
		// 设置是否开启新消息提醒
		options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgNotification());
		// 设置是否需要发声
		options.setNoticeBySound(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgSound());
		// 设置是否需要震动
		options.setNoticedByVibrate(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgVibrate());
		// 设置是扬声器还是听筒
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext)
				.getSettingMsgSpeaker());
		// ==============设置notification打开的事件======================
		// 设置notification点击listener
		options.setOnNotificationClickListener(new OnNotificationClickListener() {
			
			// Builds the intent used when a notification is tapped. A one-to-one chat passes the
			// sender id plus the nickName and photo attributes (empty when absent) with chatType
			// 1. Any other chat type is treated as a group, passing the recipient id as groupId
			// with chatType 2.
			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = new Intent(applicationContext, ChatActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("nickName", message.getStringAttribute("nickName",""));
					intent.putExtra("photo", message.getStringAttribute("photo",""));
					intent.putExtra("chatType", 1);
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 2);
				}
				return intent;
			}
		});
		// 注册一个监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		
		//设置自己的通知栏文案
		options.setNotifyText(new OnMessageNotifyListener() {
			
			@Override
			public String onNewMessageNotify(EMMessage message) {
				// nickName defaults to an empty string, so a message without that attribute still
				// yields a text, just with a blank name.
				return "你的好友 "+ message.getStringAttribute("nickName", "") +" 发来了一条消息哦";
			}
			
			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum,
					int messageNum) {
				// For example, fromUsersNum 2 and messageNum 5 give "2个好友，发来了5条消息".
				return fromUsersNum+"个好友，发来了"+messageNum+"条消息";
			}
			
			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return "银湾社区生活网";
			}
			
			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}
		});
		
		// 注册语音电话通话的receiver
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
		// Registered on the application, so the receiver keeps listening for the chat SDK's
		// incoming voice-call action for as long as the process runs.
		registerReceiver(new VoiceCallReceiver(), callFilter);
	}


	public static CommonApplication getInstance() {
		return instance;
	}

	public ImageLoader getImgLoader() {
		return imageLoader;
	}

	public DataBaseAdapter getDbAdapter() {
		return dataBaseAdapter;
	}

	// Stores obj under key and replaces any earlier value; HashMap also accepts null keys and
	// values.
	public void sethmCache(String key,Object obj){
		hmCacheObject.put(key, obj);
	}

	public Object gethmCache(String key){
		return hmCacheObject.get(key);
	}
    public void deletehmCache(String key){
        hmCacheObject.remove(key);
    }
	/**
	 * 根据Pid获取进程名
	 * 
	 * @param pID
	 * @return
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Walks the running processes to find the one whose pid matches the current process.
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					// This label lookup acts as a filter. getApplicationInfo throws for a process
					// name that is not an installed package name, such as a secondary process
					// named with a :suffix. The catch swallows that, no other entry matches the
					// pid, and the method returns null.
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	// Wipes the stored user bean and blanks the mobile, nickname, password and account values;
	// MyConnectionListener calls it on a "conflict" disconnect.
	private void clearAction() {
		SharedPrefUtil.clearUserBean(getApplicationContext());

        SharedPrefUtil.setMobile(getApplicationContext(),"");
        SharedPrefUtil.setNICKNAME(getApplicationContext(),"");
        SharedPrefUtil.setpasswd(getApplicationContext(),"");
        SharedPrefUtil.setzhanghao(getApplicationContext(),"");
	}
	public Map<String, User> getContactList() {
        // With no stored user name, the field is returned as it is, which is null unless
        // setContactList supplied a map. Once loaded from UserDao, the map is reused until
        // setContactList(null).
        if (getUserName() != null) {
            if (contactList == null) {
            	UserDao dao =new UserDao(applicationContext);
                contactList = dao.getContactList();
            }
        }
		return contactList;
	}
	
	public String getUserName() {
		// Reads preferences only while the field is null, so if no name was ever stored, every
		// call goes back to SharedPreferences.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_USERNAME, null);
		}
		return userName;
	}
	
	public String getPassword() {
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_PWD, null);
		}
		return password;
	}
	
	public void setUserName(String username){
		// Null is ignored, so this method cannot clear the stored name. The field changes only
		// when commit reports success, which keeps field and preference matching.
		if (username != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			if (preferences.edit().putString(PREF_USERNAME, username).commit()) {
				this.userName = username;
			}
		}
	}
	
	public void logout() {
		// Logs out of chat, closes the chat database, then clears the password and contact cache.
		// The stored user name is kept.
		EMChatManager.getInstance().logout();
		// 关闭DB
		DbOpenHelper.getInstance(applicationContext).closeDB();
		// reset password to null
		setPassword(null);
		setContactList(null);
	}
	
	public void setPassword(String pwd) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// Unlike setUserName, null is written too, which is how logout erases the stored password;
		// commit writes synchronously.
		if(preferences.edit().putString(PREF_PWD, pwd).commit()) {
			this.password = pwd;
		}
	}
	
	public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Error code 2 shows the NetError string, code 3 shows a hint to enter valid search
			// conditions, and other codes show nothing.
			if (iError == 2) {
				Toast.makeText(
						CommonApplication.getInstance().getApplicationContext(),
						R.string.NetError, Toast.LENGTH_SHORT).show();
			} else if (iError == 3) {
				Toast.makeText(
						CommonApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				CommonApplication.getInstance().m_bKeyRight = false;
			} else {
				CommonApplication.getInstance().m_bKeyRight = true;
			}
		}
	}

	// A non-static inner class so it can call clearAction on the enclosing application; only a
	// disconnect whose error text contains "conflict" triggers anything.
	class MyConnectionListener implements ConnectionListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisConnected(String errorString) {
            if (errorString != null && errorString.contains("conflict")) {
            	// Credentials are cleared before the dialog is attempted, so they are gone even
            	// when MainActivity.instance is null and the resulting NullPointerException is
            	// caught and printed.
            	clearAction();
                try{
					MainActivity.instance.showConflictDialog();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
                Log.i("zcx","MyConnectionListener.同一帐号在其他设备上登录");
            }
        }

        @Override
        public void onConnecting(String progress) {

        }

        @Override
        public void onReConnected() {
        }

        @Override
		public void onReConnecting() {
        }
    }
	private void initCrashReport() { 
		// 初始化Bugly 
		String appId = "YOUR_BUGLY_APP_ID";
		boolean isDebug = true;
		// Called from onCreate ahead of the process-name check, so crash reporting starts in every
		// process.
		CrashReport.initCrashReport(applicationContext, appId, isDebug); 
		} 
}
