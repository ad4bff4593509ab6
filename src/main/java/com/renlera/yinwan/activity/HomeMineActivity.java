/*
 * Runs the owner-center screen. When nobody is logged in it shows login and registration buttons;
 * otherwise it shows the user's name, gender icon, community, avatar, membership card and a
 * two-page menu pager. Each resume redraws the profile from SharedPrefUtil and, when logged in,
 * fetches the card and the menu in background tasks. Tapping the avatar starts a chain: pick or
 * shoot a photo, crop it into finalUri, fetch an upload token, fetch a file key, upload the file,
 * then save the resulting URL on the server and locally. The fields uptoken, TimeName and backUri
 * hand values from each step to the next, so the steps only work in that order.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.TopShowPagerAdapter;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.FirstHomeFunctionBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.qiniu.IO;
import com.renlera.yinwan.thirdpart.qiniu.JSONObjectRet;
import com.renlera.yinwan.thirdpart.qiniu.PutExtras;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMineActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Request codes for startActivityForResult: PICTURE_LOCAL marks the crop result,
	 * PICK_IMAGE_VIEW the gallery pick and TAKE_WITH_CAMERA the camera capture.
	 */
	public static final int PICTURE_LOCAL = 0;
	public static final int PICK_IMAGE_VIEW = 3020;
	public static final int TAKE_WITH_CAMERA = 3023;
	/**
	 * Message code sent to myPhopohandler to start the upload chain, and to restart it from the
	 * token step when a later step reports FAIL.
	 */
	private static final int PHOTOTOKEN = 22;
	/**
	 * Set by loadGetTokenTask on success and passed to IO.putFile by doUpload.
	 */
	public String uptoken = "";
	/**
	 * Set by loadGetTimeNameTask on success and used by doUpload as the storage key of the
	 * uploaded file.
	 */
	public String TimeName = "";
	/**
	 * Built in doUpload's success callback and sent by LoadUpdatePhotoTask as the new photo URL.
	 */
	public String backUri = "";
	/**
	 * Single shared file path that the camera writes, the crop reads and overwrites, and the
	 * decode and upload steps read.
	 */
	@SuppressLint("SdCardPath")
	Uri finalUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
	private Handler myPhopohandler = null;

	private Button btnLogin, btnRegister;
	private TextView tvmoreleft, tvSetting;
	private ImageView btnmoreleft;
	private LinearLayout btnmoreright;
	private View viewnotify;
	/**
	 * Loading dialog shared by LoadUpdatePhotoTask and LoadFunctionTask, created lazily by
	 * whichever task runs first.
	 */
	private Dialog pd;
	private RelativeLayout rlLoginNull;
	private LinearLayout rlLoginShow;
	private TextView tvUserName;
	private ImageView ivSex;
	private TextView tvCommunity;
	private CircularImage ivtouxiang;

	private LinearLayout llVipDetail;
	private TextView tvVipType;
	private TextView tvBalance;
	private TextView tvValid;
	private ImageView ivVipIcon;

	private ViewPager vpFunction;
	private ImageView ivPagerPointer1, ivPagerPointer2;
	private FragmentManager functionFM;
	/**
	 * Filled with the two menu fragments in findView and handed to the pager adapter.
	 */
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();

	public static String bucketName = "";
	/**
	 * The concatenation runs once, when the class initializes, so a later assignment to bucketName
	 * does not change domain.
	 */
	public static String domain = bucketName + "img.cdn.example";
	private static Context mContext;
	/**
	 * Assigned in onCreate, so this static field holds the most recently created instance.
	 */
	public static HomeMineActivity homeminaActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mine_layout);

		// Must be set before findView, which builds the pager adapter from this manager.
		functionFM = getSupportFragmentManager();

		initContext();

		// Bound to the main looper, so a PHOTOTOKEN message always starts loadGetTokenTask from
		// the UI thread, including retries sent from onPostExecute.
		myPhopohandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PHOTOTOKEN:
					new loadGetTokenTask().execute();
					break;
				}
			}
		};

		findView();
		homeminaActivity = this;
	}

	public void initContext() {
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The stored flag picks the notification icon; opening the notification list clears the
		// flag, so the next resume shows the plain icon.
		if (SharedPrefUtil.getMyComment(mContext)) {
			viewnotify.setBackgroundResource(R.drawable.home_mine_notify);
		} else {
			viewnotify.setBackgroundResource(R.drawable.mine_message);
		}

		// The network tasks run only for a logged-in user, but fillData runs either way so that
		// the logged-out layout still appears.
		if (SharedPrefUtil.checkLogin(this)) {
			new LoadCardViewTask().execute();
			new LoadFunctionTask().execute();
		}
		fillData();
	}

	/**
	 * Binds every view and listener once per creation and shows the cached avatar with the
	 * "!small.jpg" suffix. It then sets up the two-fragment pager with the first dot highlighted.
	 */
	public void findView() {

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("业主中心");
		btnmoreleft = (ImageView) findViewById(R.id.btnmoreleft);
		btnmoreleft.setVisibility(View.GONE);
		btnmoreright = (LinearLayout) findViewById(R.id.btnmoreright);

		btnmoreright.setOnClickListener(this);
		viewnotify = findViewById(R.id.viewnotify);

		tvSetting = (TextView) findViewById(R.id.tvSetting);
		tvSetting.setVisibility(View.VISIBLE);
		tvSetting.setOnClickListener(this);

		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		rlLoginNull = (RelativeLayout) findViewById(R.id.rlLoginNull);
		rlLoginShow = (LinearLayout) findViewById(R.id.rlLoginShow);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		ivtouxiang = (CircularImage) findViewById(R.id.ivtouxiang);
		ivtouxiang.setOnClickListener(this);

		llVipDetail = (LinearLayout) findViewById(R.id.llVipDetail);
		llVipDetail.setOnClickListener(this);

		tvCommunity = (TextView) findViewById(R.id.tvCommunity);
		tvVipType = (TextView) findViewById(R.id.tvVipType);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvValid = (TextView) findViewById(R.id.tvValid);
		ivSex = (ImageView) findViewById(R.id.ivSex);
		ivVipIcon = (ImageView) findViewById(R.id.ivVipIcon);

		if (!StringUtil.isBlank(SharedPrefUtil.getPhoto(this))) {
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(
							SharedPrefUtil.getPhoto(this) + "!small.jpg",
							ivtouxiang);
		}

		// Removes any temp.jpg left over from an earlier session before a new capture or crop
		// writes to the same path.
		File file = new File(finalUri.getPath());
		if (file.exists()) {// 删除原图片
			file.delete();
		}

		vpFunction = (ViewPager) findViewById(R.id.vpFunction);
		ivPagerPointer1 = (ImageView) findViewById(R.id.ivPagerPointer1);
		ivPagerPointer1.setBackgroundResource(R.drawable.home_ad_change_red);
		ivPagerPointer2 = (ImageView) findViewById(R.id.ivPagerPointer2);
		ivPagerPointer2.setBackgroundResource(R.drawable.home_ad_change);

		fragmentsList.add(new FourthHomeFunction1Fragment());
		fragmentsList.add(new FourthHomeFunction2Fragment());

		vpFunction.setAdapter(new TopShowPagerAdapter(functionFM, fragmentsList));
		vpFunction.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 各控件的响应处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Opens the notification list directly when logged in; otherwise it goes through login
		// with the list as the follow-up screen.
		case R.id.btnmoreright:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent Messageintent = new Intent(this,
						NotificationListActivity.class);// 跳转到我的通知界面
				startActivity(Messageintent);
				SharedPrefUtil.setMyComment(mContext, false);
			} else {
				LoginAction(NotificationListActivity.class);
			}
			break;

		case R.id.btnLogin:
			Intent intentlogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentlogin);

			break;

		case R.id.btnRegister:
			// 注册界面
			Intent Registerintent = new Intent(this, RegistActivity.class);
			startActivity(Registerintent);

			break;

		case R.id.ivtouxiang:
			showPhotoDialog();
			break;

		case R.id.llVipDetail:
			Intent vipIntent = new Intent(mContext, HuiYuanActivity.class);// 升级会员界面
			startActivity(vipIntent);
			break;

		case R.id.tvSetting:
			// 跳转到设置界面
			Intent setIntent = new Intent(this, SettingActivity.class);
			startActivity(setIntent);
			break;

		default:
			break;

		}
	}

	/**
	 * Copies the card's money and validity text into the view and maps grade 0 to 4 to a label and
	 * an icon. Any other grade leaves the previous label and icon in place.
	 */
	private void setCardBean(CardBean cardBean) {
		String monery = cardBean.getMoney();
		tvBalance.setText(monery);

		switch (cardBean.getGrade()) {
		case 0:
			tvVipType.setText("普通卡会员");
			ivVipIcon.setBackgroundResource(R.drawable.vip_new);
			break;
		case 1:
			tvVipType.setText("银卡会员");
			ivVipIcon.setBackgroundResource(R.drawable.vip_uncommon);
			break;
		case 2:
			tvVipType.setText("金卡会员");
			ivVipIcon.setBackgroundResource(R.drawable.vip_jinka);
			break;
		case 3:
			tvVipType.setText("白金卡会员");
			ivVipIcon.setBackgroundResource(R.drawable.vip_wrb);
			break;
		case 4:
			tvVipType.setText("黑金卡会员");
			ivVipIcon.setBackgroundResource(R.drawable.vip_tuhao);
			break;
		}
		String valid = cardBean.getValid();
		tvValid.setText(valid);

	}

	/**
	 * 填充登录后的相应数据，比如姓名、性别、小区地址等
	 */
	public void fillData() {
		// Switches between the two header layouts by login state. When logged in it fills the name
		// (falling back to "用户" if blank), the gender icon and the community, and it always
		// redraws the avatar. That redraw also restores the image that onStop cleared.
		if (SharedPrefUtil.checkLogin(this)) {
			rlLoginNull.setVisibility(View.GONE);
			rlLoginShow.setVisibility(View.VISIBLE);

			String nickName = SharedPrefUtil.getUserBean(this).getNickname();

			if (StringUtil.isBlank(nickName))
				nickName = "用户";
			tvUserName.setText(nickName);

			// male stays false unless the stored value reads as true; an exception while reading
			// also leaves the default gender icon.
			boolean male = false;
			try {
				male = Boolean.valueOf(SharedPrefUtil.getMale(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int id = R.drawable.gender;
			if (male) {
				id = R.drawable.sex_man;
			}
			ivSex.setBackgroundResource(id);

			String community = SharedPrefUtil.getLocationName(this);
			tvCommunity.setText(community);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(
							SharedPrefUtil.getPhoto(this) + "!small.jpg",
							ivtouxiang);
		} else {
			rlLoginNull.setVisibility(View.VISIBLE);
			rlLoginShow.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens login with HasNext set to true and the target class in NextClass. Class is
	 * Serializable, so it travels as a Serializable extra.
	 */
	public void LoginAction(Class<?> cls) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", cls);
		startActivity(intentlogin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; branches are chosen by requestCode. The camera
		// writes finalUri, TAKE_WITH_CAMERA crops it back into finalUri, and the crop result
		// arrives as PICTURE_LOCAL, which decodes that file and starts the upload chain.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PICTURE_LOCAL:
			try {
				Bitmap bitmap = decodeUriAsBitmap(finalUri);
				ivtouxiang.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			myPhopohandler.sendEmptyMessage(PHOTOTOKEN);
			break;

		case PICK_IMAGE_VIEW:
			try {
				// An empty or cancelled pick can leave data null; the NullPointerException is
				// swallowed and nothing further happens.
				cropImage(data.getData());
			} catch (NullPointerException e) {
				// no image was picked
			}
			break;
		case TAKE_WITH_CAMERA:
			// The camera wrote finalUri, so the crop reads from and writes back to the same file.
			cropImage(finalUri);
			break;
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 square scaled to 100 by 100 pixels and written to
	 * finalUri. Its result comes back as PICTURE_LOCAL.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
		// No bitmap is returned in the result Intent; onActivityResult reads the crop from
		// finalUri instead.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PICTURE_LOCAL);
	}

	/**
	 * Returns null when the file cannot be opened or decoded; the stream is closed in every case.
	 * PICTURE_LOCAL then shows the null bitmap but still starts the upload.
	 */
	private Bitmap decodeUriAsBitmap(Uri imageUri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Uploads uri under the key TimeName with the token uptoken, so loadGetTokenTask and
	 * loadGetTimeNameTask must have succeeded first.
	 */
	private void doUpload(Uri uri) {
		// Drops a second call while an upload is in progress; both callbacks clear the flag, so a
		// later attempt can proceed.
		if (uploading)
			return;
		uploading = true;

		String key = TimeName;

		PutExtras extra = new PutExtras();
		extra.params = new HashMap<String, String>();

		IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {

			@Override
			public void onProcess(long current, long total) {

			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(JSONObject resp) {
				uploading = false;
				String key = resp.optString("key", "");
				backUri = "http://" + domain + "/" + key;
				new LoadUpdatePhotoTask().execute();
			}

			@Override
			public void onFailure(Exception ex) {
				// The flag is reset on failure too; only a toast is shown, and the chain does not
				// retry from here.
				uploading = false;
				ToastUtil.showShort(mContext, "图片上传失败");
			}
		});
	}

	private boolean uploading = false;

	/**
	 * Starts at 0, so the first back press always differs from it by more than 2000 ms and shows
	 * the toast.
	 */
	private long mExitTime;

	/**
	 * Never cleared within this class, so only the first LoadFunctionTask of an instance shows the
	 * loading dialog.
	 */
	private boolean isLoadingShowed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms stores 10000; a second press at 11500 differs by 1500,
			// which is not above 2000, so the process exits. A press at 12500 would instead show
			// the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showPhotoDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("操作");
		builder.setMessage("选择头像");
		// The camera writes its full-size output to finalUri, which TAKE_WITH_CAMERA then crops.
		builder.setPositiveButton("相机拍摄", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent takephoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takephoto.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
				startActivityForResult(takephoto, TAKE_WITH_CAMERA);
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("手机相册",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, PICK_IMAGE_VIEW);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Detaches the drawable's callback and clears both the foreground and background images of the
	 * view.
	 */
	private void releaseImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	@Override
	protected void onStop() {
		// Clears the avatar when the screen stops; fillData redraws it on the next resume for a
		// logged-in user.
		releaseImageView(ivtouxiang);
		super.onStop();
	}

	/**
	 * First step of the upload chain. A SystemException leaves the result null, which shows the
	 * load-failed toast.
	 */
	class loadGetTokenTask extends AsyncTask<String, Void, JSONObject> {// 获得token串的异步任务

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				BusinessHelper bh = new BusinessHelper();
				json = bh.qiniuToken();
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// SUCCESS stores the token from msg and starts the key request. FAIL restarts
					// this step through the handler, and any other status does nothing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {// 获取成功,开始请求时间，实行上传任务
						uptoken = result.getString("msg");

						new loadGetTimeNameTask().execute();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						myPhopohandler.sendEmptyMessage(PHOTOTOKEN);
					}
				} else {
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Second step of the chain: it fetches the file key, and on success starts the upload of
	 * finalUri.
	 */
	class loadGetTimeNameTask extends AsyncTask<String, Void, JSONObject> {// 获得上传时间名

		protected loadGetTimeNameTask() {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				BusinessHelper bh = new BusinessHelper();
				json = bh.qiniuKey();
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						TimeName = result.getString("msg");
						System.out.println("时间成功");
						doUpload(finalUri);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						System.out.println("时间失败");
						myPhopohandler.sendEmptyMessage(PHOTOTOKEN);
					}
				} else {
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Final step of the chain. It posts backUri with the access token to user/photo, then on
	 * success stores the URL locally and redraws the avatar.
	 */
	class LoadUpdatePhotoTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadUpdatePhotoTask() {
		}

		@Override
		protected void onPreExecute() {
			// Reuses the dialog possibly created by LoadFunctionTask; unlike that task, it shows
			// the dialog on every run.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(HomeMineActivity.this,
						"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> pp = new ArrayList<PostParameter>();
				pp.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(HomeMineActivity.this)));
				pp.add(new PostParameter("user.photo", backUri));
				BusinessHelper bh = new BusinessHelper();
				json = bh.call("user/photo", pp);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();
			try {
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(HomeMineActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						// The local photo is updated only after the server accepts the change, so
						// a failed save keeps the old avatar.
						SharedPrefUtil.setPhoto(HomeMineActivity.this, backUri);
						if (!StringUtil.isBlank(SharedPrefUtil
								.getPhoto(HomeMineActivity.this))) {
							((CommonApplication) getApplicationContext())
									.getImgLoader()
									.DisplayImage(
											SharedPrefUtil
													.getPhoto(HomeMineActivity.this)
													+ "!small.jpg",
											ivtouxiang);
						}
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(HomeMineActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						// A RELOGIN status opens login without HasNext or NextClass extras.
						startActivity(new Intent(HomeMineActivity.this,
								LoginActivity.class));
					}
				} else {
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the user's card from card/mine. Only SUCCESS changes the view; FAIL is ignored, and
	 * a null or unparsable result shows a toast.
	 */
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> pp = new ArrayList<PostParameter>();
				pp.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(HomeMineActivity.this)));

				BusinessHelper bh = new BusinessHelper();
				json = bh.call("card/mine", pp);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// The "card" object is parsed into CardBean by fastjson and drawn by
						// setCardBean.
						CardBean cardBean = JSON.parseObject(
								result.getJSONObject("card").toString(),
								CardBean.class);
						setCardBean(cardBean);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {

					}
				} else {
					Toast.makeText(HomeMineActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HomeMineActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the menu list with a version check. The version stored locally is sent, so the
	 * server can reply with new menus (SUCCESS) or report no change (FAIL).
	 */
	class LoadFunctionTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext,
						"请稍后...");
			}
			if (!isLoadingShowed) {
				isLoadingShowed = true;
				pd.show();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> pp = new ArrayList<PostParameter>();

				String version = SharedPrefUtil
						.getMineHomeFunctionVersion(mContext);
				// A blank stored version leaves out the parameter, which asks the server for the
				// full menu.
				if(!StringUtil.isBlank(version)){
					pp.add(new PostParameter("version",version));
				}
				
				BusinessHelper bh = new BusinessHelper();
				json = bh.call("mine/menu", pp);
	
			} catch (SystemException e) {
				e.printStackTrace();
				
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing())
				pd.dismiss();
			if (result != null) {
					try {
						if (result != null && result.getInt("status") == Constants.SUCCESS) {
					
							try {
								String version = result.getString("version");
								String functionStr= result.getJSONArray("menus").toString();
								// The menus are sent to the fragment through a local broadcast
								// with the FourthHomeFunction1Fragment action. After that, the
								// version and the raw JSON are cached for the next request.
								List<FirstHomeFunctionBean> functionList= FirstHomeFunctionBean.constractList(new JSONArray(functionStr));
								Intent showIntent= new Intent();
								showIntent.setAction(FourthHomeFunction1Fragment.HOMEMINEFUNCTION_UPDATE_DATA);
								showIntent.putExtra("HomeMineFunction",(Serializable) functionList);
								LocalBroadcastManager.getInstance(mContext)
										.sendBroadcast(showIntent);
								SharedPrefUtil.setMineHomeFunctionVersion(mContext,version);
								SharedPrefUtil.setMineHomeFunction(mContext,functionStr);
							} catch (SystemException e) {
								e.printStackTrace();
							}
	
						} else if (result != null
								&& result.getInt("status") == Constants.FAIL) {
							// 返回版本与本地版本一致时，加载本地版本数据，若本地版本不存在则再向服务器重新加载一次版本为空时的数据
							String functionStr = SharedPrefUtil
									.getMineHomeFunction(mContext);
							// If nothing is cached, the stored version is cleared so the re-run
							// sends no version and receives the full menu. If a cache exists,
							// nothing is broadcast here.
							if (StringUtil.isBlank(functionStr)) {
								SharedPrefUtil.setMineHomeFunctionVersion(mContext, "");
								new LoadFunctionTask().execute();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}

	}

	/**
	 * Keeps the two pager dots in step with the visible page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			// onPageScrolled reports the leftmost visible page, so while swiping from page 0 to
			// page 1 position stays 0 and the first dot remains red until page 1 settles.
			if (position != 0) {
				ivPagerPointer1
						.setBackgroundResource(R.drawable.home_ad_change);
				ivPagerPointer2
						.setBackgroundResource(R.drawable.home_ad_change_red);
			} else {
				ivPagerPointer1
						.setBackgroundResource(R.drawable.home_ad_change_red);
				ivPagerPointer2
						.setBackgroundResource(R.drawable.home_ad_change);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
