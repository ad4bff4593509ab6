package com.evvinor.sdk.activity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evvinor.sdk.base.Constants;
import com.evvinor.sdk.util.LocalUtil;
import com.evvinor.sdk.util.SharedPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 推广员平台：激活本次安装，上报自定义事件（如注册）。
 * Both post form fields (UTF-8) to the platform's server on a thread of their own: the app key and
 * secret, the name of the installer package the app came from, the device's MAC and country.
 * Activation happens once per install (SharedPref's activated flag).
 */
public class EvviNorActivateAgent {

	private static final String TAG = "EvviNorActivateAgent";

	/** 推广员平台服务器 */
	public static final String SERVER_URL = "http://api.evvinor.example/";

	private static final int TIMEOUT = 15000;

	// Activate() runs from the service's main thread and its worker thread alike: one post at a time.
	private static final AtomicBoolean activating = new AtomicBoolean(false);

	private Context mContext;

	public EvviNorActivateAgent(Context context) {
		this.mContext = context;
	}

	/**
	 * 激活：首次运行时报告本次安装；已激活则不再报告。
	 */
	public void Activate() {
		if (SharedPref.getIsActivated(mContext) || !activating.compareAndSet(false, true)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = baseParams();
					params.put("model", Build.MODEL);
					params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
					JSONObject result = post("activate", params);
					if (result != null && result.optInt("status") == Constants.SUCCESS) {
						SharedPref.setIsActivated(mContext);
					}
				} finally {
					activating.set(false);
				}
			}
		}).start();
	}

	/**
	 * 上报自定义事件，例如注册 ("signup")。
	 * The answer comes back on the calling thread's looper; a looper other than the main one, which
	 * the caller prepared for this report, is quit once the answer is in.
	 */
	public void customEvent(final String eventId, final String label, final String value) {
		final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		final Handler mHandler = new Handler(looper);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = baseParams();
				params.put("event", eventId);
				params.put("label", label);
				params.put("value", value);
				params.put("username", SharedPref.getuserName(mContext));
				final JSONObject result = post("event", params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, eventId + ": " + result);
						if (looper != Looper.getMainLooper()) {
							looper.quitSafely();
						}
					}
				});
			}
		}).start();
	}

	private Map<String, String> baseParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appkey", String.valueOf(SharedPref.getAppKey(mContext)));
		params.put("appsecret", SharedPref.getAppSecret(mContext));
		params.put("apkname", getApkName());
		params.put("package", mContext.getPackageName());
		String mac = "";
		try {
			mac = LocalUtil.getLocalMacAddress(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("mac", mac);
		params.put("country", LocalUtil.getLanguage(mContext));
		return params;
	}

	/**
	 * 安装包名：the newest .apk in the download folders of Constants.tempPath (the installer the
	 * promoter handed out), remembered after the first look.
	 */
	private String getApkName() {
		String apkName = SharedPref.getApkName(mContext);
		if (apkName != null) {
			return apkName;
		}
		File newest = null;
		for (String path : Constants.tempPath) {
			File[] files = new File(path).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".apk")
						&& (newest == null || file.lastModified() > newest.lastModified())) {
					newest = file;
				}
			}
		}
		if (newest == null) {
			return "";
		}
		SharedPref.setApkName(mContext, newest.getName());
		return newest.getName();
	}

	/**
	 * POSTs the fields to SERVER_URL + path; null when the server can't be reached or does not
	 * answer JSON.
	 */
	private JSONObject post(String path, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, path + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
