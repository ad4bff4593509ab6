/*
 * Publishes a topic post in the background. onStart takes the text, type, add time, anonymity flag
 * and a list of local image paths from the start intent and keeps them in fields, because every
 * later step runs asynchronously. With images, a chain driven by the main-thread handler fetches
 * an upload token, uploads one file to Qiniu, records its public URL and starts the next file.
 * After the last file, IMG_OK turns the collected URLs into one comma-separated string and
 * LoadTopicSaveTask sends the post; without images the post is sent at once. TopicDao records the
 * outcome against the post's add time: -1 on failure, or 2 on success, after which local images
 * are deleted and the service stops.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.db.dao.TopicDao;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.qiniu.IO;
import com.renlera.yinwan.thirdpart.qiniu.JSONObjectRet;
import com.renlera.yinwan.thirdpart.qiniu.PutExtras;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighbourService extends Service {
	private TopicDao dao;
	private String imageqiniu = "";// 获取的七牛图片
	// 七牛
	private static final int MSG_CHANGE_PHOTO = 1; // 循环上传七牛
	private static final int IMG_OK = 2; // 七牛上传完毕

	public static String bucketName = "";// 七牛的名字空间
	/**
	 * Built once at class load from bucketName's initial value; assigning bucketName later does
	 * not change domain.
	 */
	public static String domain = NeighbourService.bucketName
			+ "img.community.example";// 七牛访问空间的域名

	public String uptoken = "";// 获得七牛的上传token
	public String TimeName = ""; // 七牛的图片名字
	public String backUri = "";// 上传成功后返回的路径
	public String imageUrl = ""; // 返回已经上传到服务器的七牛图片路径，多张的话是list转string
	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg"); // 剪切后的图片的地址
	/**
	 * MSG_CHANGE_PHOTO increments this before each token request, so while file n is uploading it
	 * equals n+1 and indexes the next file.
	 */
	private int imageqiniuIndex = 0; // 七牛上传递归用的
	/**
	 * Public URLs of this post's uploaded files in upload order; imageUrl is rebuilt from it after
	 * each success.
	 */
	private List<String> qiniuUri = new ArrayList<String>();
	List<String> QINIULIST = new ArrayList<String>(); // 七牛的图片地址列表
	private Handler mHandler = null; // 上传图片到七牛用的
	private Boolean QINIUIMAGEOK = false; // 七牛上传完成，为true时就上传文数据，不论有没有图片信息
	/**
	 * Reset before each file's first attempt in the token task, so each file gets at most one
	 * retry.
	 */
	private boolean uploadRetried = false; // 当前图片已重传过一次

	// 发布数据内容因为是异步执行所以不能使用局部变量
	private String strTypeName = "";
	private String strContent = "";
	private String strAddTime = "";
	private boolean istoggle = false;
	Bundle bundle = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dao = new TopicDao(this);
		// Bound to the main looper, so messages sent from upload callbacks are handled on the main
		// thread.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					// Advances the counter before fetching a fresh token; the upload itself uses
					// imageqiniu, already set to the file that is due.
					imageqiniuIndex++; // 图片的下标加一
					// 获取七牛上传的token
					new loadGetTokenTask().execute();
					break;
				case IMG_OK:
					if (QINIUIMAGEOK) {

						// 判断网络是否连接
						if (NetUtil.checkNet(NeighbourService.this)) {
							// [ ]图片列表处理
							imageUrl = imageUrl.replace("[", "");
							imageUrl = imageUrl.replace("]", "");
							imageUrl = imageUrl.replace(" ", "");
							// 已登录时才提交
							if (SharedPrefUtil.checkLogin(NeighbourService.this)) {
								// When not logged in, nothing is sent and no status is recorded.
								new LoadTopicSaveTask().execute();
							}
						} else {
							// 弹出Toast提示信息
							ToastUtil.showShort(NeighbourService.this, "网络异常！");
						}
					}
					break;
				}
			}
		};

	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		// A null intent makes getExtras throw; the exception is swallowed and the bundle field
		// keeps whatever it held before.
		try {
			bundle = intent.getExtras();
		} catch (Exception e) {
		}
		if (bundle != null) {
			strContent = bundle.getString("content");
			strTypeName = bundle.getString("strTypeName");
			strAddTime = bundle.getString("straddTime");
			istoggle = bundle.getBoolean("istoggle");
			QINIULIST = bundle.getStringArrayList("qiniuImage");
			// A service kept running by an earlier failed post still holds that post's counter
			// and URLs; this post's upload chain starts from none.
			imageqiniuIndex = 0;
			qiniuUri.clear();
			// With paths, the first one becomes the current file and the chain starts; with none,
			// the post is sent directly with imageUrl as it stands.
			if (QINIULIST.size() > 0) {
				imageqiniu = QINIULIST.get(0);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
				}
			} else {
				if (SharedPrefUtil.checkLogin(NeighbourService.this)) {
					new LoadTopicSaveTask().execute();
				}
			}
		}

		super.onStart(intent, startId);
	}

	/**
	 * The default implementation forwards to onStart, which is where each start is handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mHandler != null) {
			// Drops pending chain messages; with the handler null, upload callbacks that arrive
			// later send nothing.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
		super.onDestroy();
	}

	// 上传图片至七牛服务器
	private void doUpload(Uri data) {
		// The key comes from TimeName, which gets a new value from Utils.getKeyName before each
		// attempt.
		String key = TimeName;
		PutExtras extra = new PutExtras();
		extra.params = new HashMap<String, String>();
		IO.putFile(this, uptoken, key, data, extra, new JSONObjectRet() {
			@Override
			public void onProcess(long current, long total) {
				Log.i("IMAGEPROCESS", current + "");
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(JSONObject resp) {
				String key = resp.optString("key", "");
				// The public address joins domain with the key from the response, or "" when the
				// response has none.
				backUri = "http://" + domain + "/" + key;
				qiniuUri.add(backUri);
				// String.valueOf on the list gives its bracketed, comma-and-space form, flattened
				// later at IMG_OK.
				imageUrl = "" + String.valueOf(qiniuUri);
				System.out.println("上传成功");
				// With three files, successes arrive with the counter at 1, 2 and 3; only after
				// the third is 3 < 3 false, so IMG_OK is sent.
				if (imageqiniuIndex < QINIULIST.size()) {
					imageqiniu = QINIULIST.get(imageqiniuIndex);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
					}
				} else {
					QINIUIMAGEOK = true;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(IMG_OK);
					}
				}
			}

			@Override
			public void onFailure(Exception ex) {
				ex.printStackTrace();
				// Retries the same file once under a new key with the same uptoken, while the
				// local file still exists. A second failure marks the post as failed.
				TimeName = Utils.getKeyName();
				System.out.println("开始上传七牛");
				// 当七牛图片存在时才进行上传操作
				File f = new File(imageqiniu);
				// One retry per file, and only while the local file exists; otherwise the post is
				// marked -1 and the chain ends, since no further message is sent.
				if (f.exists() && !uploadRetried) {
					uploadRetried = true;
					doUpload(Uri.parse(imageqiniu));
				} else {
					// 更新发布状态 -1 为上传失败
					dao.updateReleaseStaue(strAddTime, -1);
				}
				System.out.println("错误: " + ex.getMessage());
			}
		});
	}

	// 删除缓存的图片文件
	private void delet() {
		// Removes each local image listed for this post once it has been published.
		for (int i = 0; i < QINIULIST.size(); i++) {
			File f = new File(QINIULIST.get(i));
			if (f.exists()) {
				f.delete();
			}
		}
	}

	// 缓存数据处理
	private void preUp(Topic tp) {
		// Loads the publish fields from a cached Topic and restarts the chain from the first path
		// in QINIULIST as currently set, or sends the post at once when that list is empty.
		strContent = tp.getContent();
		strTypeName = tp.getType();
		strAddTime = tp.getAddTime();
		istoggle = tp.getIstoggle();
		imageqiniuIndex = 0;
		qiniuUri.clear();
		if (QINIULIST.size() > 0) {
			imageqiniu = QINIULIST.get(0);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
			}
		} else {
			if (SharedPrefUtil.checkLogin(NeighbourService.this)) {
				new LoadTopicSaveTask().execute();
			}
		}
	}

	// 上传图片获取token
	class loadGetTokenTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> ls = new ArrayList<PostParameter>();
				// The token request carries no parameters; on SUCCESS the token arrives in "msg".
				result = new BusinessHelper().call("qiniu/uptoken", ls);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// A null result or FAIL marks the post -1; other statuses and a JSONException end
				// the chain with no status change.
				if (result != null) {
					// 如果请求成功
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						uptoken = result.getString("msg");
						TimeName = Utils.getKeyName();
						System.out.println("开始上传七牛");
						// Clears the retry flag before the first attempt on this file.
						uploadRetried = false;
						doUpload(Uri.parse(imageqiniu));
					}// 如果请求返回结果错误
					else if (result != null && result.getInt("status") == Constants.FAIL) {
						// 更新发布状态 -1 为上传失败
						dao.updateReleaseStaue(strAddTime, -1);
					}
				} else {
					// 更新发布状态 -1 为上传失败
					dao.updateReleaseStaue(strAddTime, -1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 发布说说
	class LoadTopicSaveTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> ls = new ArrayList<PostParameter>();
				String token = SharedPrefUtil.getToken(NeighbourService.this);
				ls.add(new PostParameter("accessToken", token));
				ls.add(new PostParameter("topic.location.id",
						SharedPrefUtil.getLocationId(NeighbourService.this)));// locationId
				ls.add(new PostParameter("topic.type", strTypeName));
				ls.add(new PostParameter("topic.content", strContent));
				// The flattened comma-separated URL list after uploads, or imageUrl as it stands
				// when no images were sent.
				ls.add(new PostParameter("topic.imgs", imageUrl));
				ls.add(new PostParameter("topic.anonymous", istoggle));
				ls.add(new PostParameter("topic.addTime", strAddTime));
				result = new BusinessHelper().call("topic/save", ls);
			} catch (SystemException e) {
				e.printStackTrace();
				// 更新发布状态 -1 为上传失败
				dao.updateReleaseStaue(strAddTime, -1);
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Cleared before the status check, so the next post starts without this one's URLs.
			imageUrl = "";
			if (result != null) {
				try {
					// 如果请求成功
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// 成功时候发布状态 2 为上传成功

						System.out.println("发布成功");
						// On success the handler is dropped so no further chain message runs, the
						// main activity's handler gets what -100 when registered, local images are
						// deleted and the service is asked to stop before the status is set to 2.
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler = null;
						}
						if (CommonApplication.getInstance().neighbourMainActivity != null) {
							if (CommonApplication.getInstance().neighbourMainActivity.mHandler != null) {
								CommonApplication.getInstance().neighbourMainActivity.mHandler
										.sendEmptyMessage(-100);
							}
						}
						delet();
						stopSelf();
						dao.updateReleaseStaue(strAddTime, 2);
						// queryUnTopic runs only when a saved user with a non-null id exists.
						if (SharedPrefUtil.getUserBean(NeighbourService.this) != null) {
							if (SharedPrefUtil.getUserBean(NeighbourService.this)
									.getId() != null) {
								dao.queryUnTopic(SharedPrefUtil.getUserBean(
										NeighbourService.this).getId());
							}
						}
					}// 如果请求返回结果错误
					else if (result != null && result.getInt("status") == Constants.FAIL) {
						// 更新发布状态 -1 为上传失败
						dao.updateReleaseStaue(strAddTime, -1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// 更新发布状态 -1 为上传失败
					dao.updateReleaseStaue(strAddTime, -1);
				}
			} else {
				// 更新发布状态 -1 为上传失败
				dao.updateReleaseStaue(strAddTime, -1);
			}
		}
	}
}
