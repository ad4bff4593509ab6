/*
 * Process-wide application object that builds shared services once at startup and hands them out
 * through the static getInstance. onCreate opens the local database, prepares the external folders
 * and the crash reporter, and then configures the chat SDK only when the current process name can
 * be resolved. That setup covers notification text, click routing into ChatActivity, a connection
 * listener and a voice-call receiver, followed by the image loader. The user name, password and
 * friend list are cached in fields and loaded lazily from default shared preferences or UserDao,
 * and logout clears the password and the list. A string-keyed map lets screens pass objects to
 * each other.
 */
package com.renlera.yinwan.util.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.NeighbourMainActivity;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.thirdpart.chat.db.DbOpenHelper;
import com.renlera.yinwan.thirdpart.chat.db.UserDao;
import com.renlera.yinwan.thirdpart.chat.domain.User;
import com.renlera.yinwan.thirdpart.chat.receiver.VoiceCallReceiver;
import com.renlera.yinwan.thirdpart.chat.utils.PreferenceUtils;
import com.renlera.yinwan.util.DataBaseAdapter;
import com.renlera.yinwan.util.ImageLoader;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.UKImageLoader;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonApplication extends MultiDexApplication {

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static CommonApplication instance = null;
	/**
	 * 图片本地缓存操作类实例
	 */
	public ImageLoader imageLoader;

	/**
	 * 数据库适配器实例
	 */
	private DataBaseAdapter dataBaseAdapter;

	/**
	 * this Context
	 */
	public static Context applicationContext;

	/**
	 * Set by MyGeneralListener.onGetPermissionState: false after any nonzero permission code, true
	 * again after 0.
	 */
	public boolean m_bKeyRight = true;

	public BMapManager mBMapManager = null;

	/**
	 * Backing store for sethmCache, gethmCache and deletehmCache; an entry lives until it is
	 * removed or the process ends, a missing key reads as null, and putting the same key twice
	 * replaces the earlier object.
	 */
	private HashMap<String, Object> hmCacheObject = new HashMap<String, Object>();

	private static final String PREF_PWD = "pwd";

	public final String PREF_USERNAME = "username";
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = this;
		imageLoader = new ImageLoader(instance, true);
		dataBaseAdapter = new DataBaseAdapter(this);
		// Opened once here and left open, so getDbAdapter always hands out this already-open
		// adapter.
		dataBaseAdapter.open();//打开数据库
		initFolders();
		// false turns the crash reporter's debug mode off.
		initCrashReport(false);

		// 取不到当前进程名时不初始化环信
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// getAppName gives null when no running process with this pid has a process name that is
		// also a package name. The return then skips the chat setup, the voice-call receiver and
		// initImageLoader.
		if (processAppName == null || processAppName.equals("")) {
			return;
		}
		EMChat.getInstance().init(applicationContext);
		EMChat.getInstance().setDebugMode(false);//关闭debug模式
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setUseRoster(true);
		// Friend invitations are not accepted automatically.
		options.setAcceptInvitationAlways(false);
		// Sound, vibration and speaker settings are read once here, so these options reflect the
		// saved settings as they were at startup.
		options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());
		// Tapping a notification opens ChatActivity. A single chat passes the sender id plus the
		// nickName and photo attributes; any other chat type passes only the message's recipient
		// as the group id.
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = new Intent(applicationContext, ChatActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				
				// The attribute defaults of "" keep the extras non-null.
				if(chatType == EMMessage.ChatType.Chat){ //单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("nickName", message.getStringAttribute("nickName", ""));
					intent.putExtra("photo", message.getStringAttribute("photo", ""));
					intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
				}else{ //群聊信息
				    //message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				}
				return intent;
			}
		});

		// Reacts to a disconnect caused by the same account logging in elsewhere; see
		// MyConnectionListener.
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());

		options.setNotifyText(new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
				//设置状态栏的消息提示，可以根据message的类型做相应提示
				return "你的好友 " + message.getStringAttribute("nickName", "")
						+ " 发来了一条消息哦";
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// For example, 2 senders and 5 messages give a summary saying 2 friends sent 5
				// messages.
				return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				//修改标题
				return "示例社区生活网";
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}
		});

		// 注册一个接收语音来电广播的接收者
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
		// Registered on the application, so the receiver stays active for as long as the process
		// lives.
		registerReceiver(new VoiceCallReceiver(), callFilter);

		//universal image loader
		initImageLoader();


	}

	private void initImageLoader() {
		L.disableLogging();
		// Builds the Temp folder path under the external storage root and creates it along with
		// any missing parents.
		String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ UKImageLoader.Folders.Temp;

		new File(CACHE_DIR).mkdirs();

		// The unlimited disc cache below is rooted at the directory StorageUtils resolves for the
		// same folder name.
		File cacheDir = StorageUtils.getOwnCacheDirectory(instance, UKImageLoader.Folders.Temp);

		// Defaults for every display call: cache on disc, scale exactly to the target, and decode
		// as RGB_565, which takes 2 bytes per pixel instead of 4.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(instance)
				.defaultDisplayImageOptions(defaultOptions)
				.discCache(new UnlimitedDiscCache(cacheDir));

		// Three loader threads run below normal priority. The disk limit is 50 × 1024 × 1024 =
		// 52,428,800 bytes, and WeakMemoryCache lets the garbage collector reclaim decoded
		// bitmaps.
		ImageLoaderConfiguration config = builder.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCacheSize(50 * 1024 * 1024)
				// 50 MiB
				.memoryCache(new WeakMemoryCache())
				.build();
		// The loader singleton must be initialised before any screen displays images through it.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

	}

	/**
	 * get singleton instance for common application
	 * 
	 * @return
	 */
	public static CommonApplication getInstance() {
		return instance;
	}

	/**
	 * get image loader
	 * 
	 * @return
	 */
	public ImageLoader getImgLoader() {
		return imageLoader;
	}

	/**
	 * 获取数据库操作Adapter
	 * 
	 * @return
	 */
	public DataBaseAdapter getDbAdapter() {
		return dataBaseAdapter;
	}

	public void sethmCache(String key, Object obj) {
		hmCacheObject.put(key, obj);
	}

	public Object gethmCache(String key) {
		return hmCacheObject.get(key);
	}

	public void deletehmCache(String key) {
		hmCacheObject.remove(key);
	}

	/**
	 * Map SDK callback: network state code 2 shows the NetError string, code 3 asks for valid
	 * search conditions, and other codes show nothing.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				Toast.makeText(
						CommonApplication.getInstance()
								.getApplicationContext(), R.string.NetError,
						Toast.LENGTH_SHORT).show();
			} else if (iError == 3) {
				Toast.makeText(
						CommonApplication.getInstance()
								.getApplicationContext(),
						"输入正确的检索条件！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				CommonApplication.getInstance().m_bKeyRight = false;
			}else{
				CommonApplication.getInstance().m_bKeyRight = true;
			}
		}
	}

	private String userName = null;
	private String password = null;

	/**
	 * Scans the running processes for pID and returns its process name. The getApplicationInfo
	 * lookup throws when the process name is not a package name, as with a name carrying a ':'
	 * suffix. The catch then moves on to the next process, and since no other process has that pid
	 * the result is null.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
							PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	/*
	 * 把用户信息清空
	 */
	private void clearAction() {
		// Wipes the stored user bean and blanks the mobile, nickname, password and account values.
		SharedPrefUtil.clearUserBean(this.getApplicationContext());
		SharedPrefUtil.setMobile(this.getApplicationContext(), "");
		SharedPrefUtil.setNICKNAME(this.getApplicationContext(), "");
		SharedPrefUtil.setpasswd(this.getApplicationContext(), "");
		SharedPrefUtil.setzhanghao(this.getApplicationContext(), "");
	}

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Loads from UserDao only while no list is cached and a user name is stored. Without a
		// user name it returns the cached value, which may be null, and setContactList(null) makes
		// the next call reload.
		if (getUserName() != null && contactList == null) {
			UserDao dao = new UserDao(applicationContext);
			// 获取本地好友user list到内存,方便以后获取好友list
			contactList = dao.getContactList();
		}
		return contactList;

	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		// Only a non-null value stays cached, so a missing user name is read again from
		// preferences on each call.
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

	public void setUserName(String username) {
		// A null name is ignored, and the cached field changes only if the preference write
		// commits.
		if (username != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

			if (preferences.edit().putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}

	/**
	 * Logs out of the chat server before closing the chat database, then clears the password and
	 * the cached contacts; the stored user name is kept.
	 */
	public void logout() {
		// to logout chat server first
		EMChatManager.getInstance().logout();
		// close the db
		DbOpenHelper.getInstance(applicationContext).closeDB();

		setPassword(null);
		setContactList(null);
	}

	public void setPassword(String pwd) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// Unlike setUserName, null is accepted, and putting a null string removes the stored
		// password, so getPassword returns null afterwards.
		if (preferences.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	public void setContactList(Map<String, User> cList) {
		contactList = cList;
	}

	/**
	 * Null until first loaded, and null again after logout.
	 */
	private Map<String, User> contactList;

	class MyConnectionListener implements ConnectionListener {
		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {
		}

		@Override
		public void onDisConnected(String errorString) {
			// Only a disconnect whose error text contains conflict clears the stored user and asks
			// MainActivity to show its dialog; other disconnect reasons are ignored. A null
			// MainActivity.instance surfaces as a NullPointerException, which is caught and
			// printed.
			if (errorString != null && errorString.contains("conflict")) {
				// 帐号在其他设备登录
				clearAction();
				try {
					MainActivity.instance.showConflictDialog();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				Log.i("chat", "MyConnectionListener.同一帐号在其他设备上登录");
			}
		}

		@Override
		public void onConnecting(String progress) {
		}

		@Override
		public void onConnected() {
		}
	}

	private void initCrashReport(boolean pIsDebugMode) {
		String appId = "YOUR_BUGLY_APP_ID";
		CrashReport.initCrashReport(applicationContext, appId, pIsDebugMode);
	}

	/**
	 * For each folder name under the public external storage, a plain file with that name is
	 * deleted first so a directory can take its place. mkdir creates only the last path level.
	 */
	private void initFolders() {
		String[] folderPaths = {
				UKImageLoader.Folders.Temp,
				UKImageLoader.Folders.ExternalCacheDir
		};
		for (String folderPath : folderPaths) {
			File folder = Environment.getExternalStoragePublicDirectory(folderPath);
			if (folder.exists() == true && folder.isFile() == true) {
				folder.delete();
			}
			if (folder.exists() == false) {
				folder.mkdir();
			}
		}
	}

	public NeighbourMainActivity neighbourMainActivity = null;

	public boolean hasNewTipic = false;

	//储存本地有多少条模块添加的日志
	public List<String> releasingTopicAddTimes = new ArrayList<>();
}
