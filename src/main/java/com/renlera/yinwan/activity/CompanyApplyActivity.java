/*
 * Lets a logged-in user fill in a property repair request, attach photos from the gallery or the
 * camera, upload each photo to Qiniu storage and then post the request to the "repair/save"
 * endpoint. On start it loads the user's first saved address to pre-fill the contact fields. On
 * submit, the fields are validated, the chosen photos are compressed to temporary files, and a
 * queue of Handler messages and async tasks uploads them one at a time: MSG_CHANGE_PHOTO fetches a
 * fresh token, the token task starts doUpload, and each upload callback sends either the next
 * MSG_CHANGE_PHOTO or IMG_OK. IMG_OK turns the collected URLs into one comma-joined string and
 * starts the save task. The state for this queue lives in shared fields (QINIULIST,
 * imageqiniucontent, imageqiniu, qiniuUri, imageUrl, ISSTART, QINIUIMAGEOK), which must be reset
 * before each submit.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.CompanyRepairImgAdapter;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.qiniu.IO;
import com.renlera.yinwan.thirdpart.qiniu.JSONObjectRet;
import com.renlera.yinwan.thirdpart.qiniu.PutExtras;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.QiniuUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyApplyActivity extends UIBaseActivity implements View.OnClickListener {
	private String[] repairTypes = {"公共报修", "个人报修"};
	private String[] publicCategories = {"墙体结构", "照明设施", "给排水设施", "电梯、空调设备", "消防设施", "弱电设施", "绿化", "其他公共设施"};
	private String[] personalCategories = {"墙面渗漏", "墙体抹灰脱落", "地面开裂", "门窗问题", "管道堵塞", "卫生洁具", "气、水、电管线", "给、排水管道问题", "电器", "其他维修"};
	/**
	 * Checked index of repairTypes, used to preselect the type dialog.
	 */
	private int defaultItem = 0;
	/**
	 * Checked index in whichever category list is active; it is reset to 0 whenever the type
	 * changes, so it always fits the current list.
	 */
	private int defaultItem2 = 0;
	EditText etContent;
	LinearLayout llType, llOtherType, llAddressChange, llLocationSelect;
	TextView tvType, tvOtherType, tvName, tvTelNo, tvAddress, tvLocationName;
	ImageView ivImg;
	private Button btnSubmit;
	private String strType, strOtherType, strContent, strName, strPhone, strAddress;
	public String backUri = "";
	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");
	Bitmap cameraBitmap = null;
	private List<String> showimagelist = new ArrayList<String>();// 显示图片容器

	private AddressBean addressBean;
	private CompanyApplyActivity myContext = null;
	private GridView gvimageLoad;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	/**
	 * Used in the camera output file name; nothing in this class changes it, so it stays 0.
	 */
	private int finalcame = 0;//拍摄照片命名
	/**
	 * Count of queue entries already handed to an upload; it is incremented in MSG_CHANGE_PHOTO
	 * before the token request, so it points at the next file to upload.
	 */
	private int imageqiniucontent = 0;
	private static final int IMG_OK = 2;
	/**
	 * True while the upload or save chain is running; upload callbacks only move the queue forward
	 * while it is set.
	 */
	private Boolean ISSTART = false;//开启图片队列
	/**
	 * Set only after the last queued file has been processed, so an IMG_OK message arriving any
	 * earlier does nothing.
	 */
	private Boolean QINIUIMAGEOK = false;// 七牛上传图片上传是否完成
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * Host used to turn an uploaded key into a public URL in onSuccess.
	 */
	public static String domain = "img.uploads.example";
	public static final int PICK_IMAGE_VIEW = 1211;
	public static final int TAKE_WITH_CAMERA = 3023;
	public static final int ADDRESSCHANGE = 1003;
	public static final int LOCATION_ACTION = 10;
	private String TimeName;
	public String uptoken, imageUrl = "";
	/**
	 * Paths of the compressed temporary files, in the same order as showimagelist.
	 */
	List<String> QINIULIST = new ArrayList<String>();
	private String imageqiniu = "";
	/**
	 * Public URLs of the uploads that succeeded; a failed upload adds nothing, so this can be
	 * shorter than QINIULIST.
	 */
	private List<String> qiniuUri = new ArrayList<String>();
	public Handler handler = new Handler();

	private CompanyRepairImgAdapter companyRepairImgAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_apply_layout);
		myContext = this;
		findView();
		// The address lookup runs only with a network connection and a login; otherwise the
		// contact fields stay empty and submit will fail validation.
		if (NetUtil.checkNet(this) && SharedPrefUtil.checkLogin(this)) {
			progressbar.setVisibility(View.VISIBLE);
			new LoadAddressListTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		gvimageLoad = (GridView) findViewById(R.id.gvImageLoad);
		companyRepairImgAdapter = new CompanyRepairImgAdapter(myContext, showimagelist);
		gvimageLoad.setAdapter(companyRepairImgAdapter);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业报修");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		llAddressChange = (LinearLayout) findViewById(R.id.llAddressChange);
		llAddressChange.setOnClickListener(this);
		llLocationSelect = (LinearLayout) findViewById(R.id.llLocationSelect);
		tvLocationName = (TextView) findViewById(R.id.tvLocationName);
		tvLocationName.setText(SharedPrefUtil.getLocationName(this));
		llType = (LinearLayout) findViewById(R.id.llType);
		llType.setOnClickListener(this);
		tvType = (TextView) findViewById(R.id.tvType);
		llOtherType = (LinearLayout) findViewById(R.id.llOtherType);
		llOtherType.setOnClickListener(this);
		tvOtherType = (TextView) findViewById(R.id.tvOtherType);
		etContent = (EditText) findViewById(R.id.etContent);
		ivImg = (ImageView) findViewById(R.id.ivImg);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTelNo = (TextView) findViewById(R.id.tvTelNo);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:// 提交
			// ISSTART also guards against re-entry. Once uploading or saving has begun, further
			// taps on submit are ignored until it fails or the screen closes.
			if (!ISSTART) {
				strType = tvType.getText().toString().trim();
				strOtherType = tvOtherType.getText().toString().trim();
				strContent = etContent.getText().toString().trim();
				strName = tvName.getText().toString().trim();
				strPhone = tvTelNo.getText().toString().trim();
				strAddress = tvAddress.getText().toString().trim();
				if (StringUtil.isBlank(strType)) {
					Toast.makeText(this, "报修类型不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(strContent)) {
					Toast.makeText(this, "报修内容不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(strName)) {
					Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(strPhone)) {
					Toast.makeText(this, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isBlank(strAddress)) {
					Toast.makeText(this, "联系人地址不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The loading dialog is created once and reused on later submits; every
					// failure path and the save task dismiss it.
					if (pd == null) {
						pd = ProgressDialog.createLoadingDialog(myContext, "请稍后...");
					}
					pd.show();
					// Clear the queue state left by an earlier attempt, so that indexes and URLs
					// do not carry over into this submission.
					QINIULIST.clear();
					imageqiniucontent = 0;
					QINIUIMAGEOK = false;
					qiniuUri.clear();
					imageUrl = "";
					// The 500 ms delay lets the dialog appear before ImageStart does its
					// compression on the main thread.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ImageStart();
							if (QINIULIST.size() > 0) {
								// Primes the queue with the first file; the MSG_CHANGE_PHOTO
								// handler then raises imageqiniucontent to 1, so the next upload
								// takes index 1.
								imageqiniu = QINIULIST.get(0);// 临时图片
								if (myhanHandler != null) {
									myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);// 开始上传队列
								}
							} else {
								// With no photos the upload stage is skipped and the request is
								// saved directly with an empty imageUrl.
								ISSTART = true;
								new LoadRepairSaveTask().execute();
							}
						}
					}, 500);
				}
			}
			break;
		case R.id.llmoreback:// 返回
			finish();
			break;
		case R.id.llType:// 报修类型
			new AlertDialog.Builder(this).setTitle("报修类型").setSingleChoiceItems(repairTypes, defaultItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						defaultItem = which;
						tvType.setText(repairTypes[which]);
						// Changing the type also resets the category to the first entry of the
						// matching list. Without the reset of defaultItem2, moving from personal
						// index 9 to the 8-entry public list would preselect a position that does
						// not exist.
						if (which == 0) {
							tvOtherType.setText(publicCategories[0]);
						} else {
							tvOtherType.setText(personalCategories[0]);
						}
						defaultItem2 = 0;
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			break;
		case R.id.llOtherType:// 报修种类
			final String[] categories;
			// Any text other than the public type, including an empty field, makes the dialog
			// offer the personal categories.
			if (tvType.getText().equals("公共报修")) {
				categories = publicCategories;
			} else {
				categories = personalCategories;
			}
			new AlertDialog.Builder(this).setTitle("报修种类").setSingleChoiceItems(categories, defaultItem2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						defaultItem2 = which;
						tvOtherType.setText(categories[which]);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			break;
		case R.id.llAddressChange:// 地址更改
			Intent intent = new Intent(this, AddressListActivity.class);
			// Passes the current address id, when there is one, so the list screen can mark it;
			// the result comes back under ADDRESSCHANGE.
			if (addressBean != null) {
				intent.putExtra("addressId", addressBean.getId());
			}
			intent.putExtra("isChangeAddress", true);
			startActivityForResult(intent, ADDRESSCHANGE);
			break;
		default:
			break;
		}
	}

	// 获取返回图片路径
	private List<String> getImagePath(String imagepath) {
		List<String> list = new ArrayList<String>();
		String[] image = imagepath.split(",");
		for (int i = 0; i < image.length; i++) {
			list.add(image[i]);
		}
		return list;
	}

	/**
	 * onActivityResult处理结果集
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Replaces the whole photo list with the returned paths; because getImagePath builds
			// an ArrayList, the cast in showAlertDialog still holds.
			if (data != null) {
				String imageBackPath = data.getStringExtra("imagePath");// 返回图片地址
				showimagelist = getImagePath(imageBackPath);// 获取图片链接
				companyRepairImgAdapter = new CompanyRepairImgAdapter(myContext, showimagelist);
				gvimageLoad.setAdapter(companyRepairImgAdapter);
			}
			break;
		case TAKE_WITH_CAMERA:// 相机获取返回相机地址
			// Looks for the captured photo at the temp path built from the adapter's camera name,
			// and sends it to the preview screen, whose result comes back as request 111.
			File originalfile = new File("/sdcard/temp" + companyRepairImgAdapter.geticamearName() + ".jpg");
			if (originalfile.exists()) {
				String imagePath = originalfile.getPath();
				Intent openCameraPhoto = new Intent(context, ShowImgActivity.class);
				openCameraPhoto.putExtra("position", 1);
				openCameraPhoto.putExtra("iscamera", true);
				openCameraPhoto.putExtra("imagePath", imagePath);
				openCameraPhoto.putExtra("productName", "图片预览");
				startActivityForResult(openCameraPhoto, 111);
			}
			break;
		case 111:
			if (data != null) {
				String imageBackPaths = data.getStringExtra("imagePath");
				// Commas are removed because the path is later kept as a single list entry, and
				// the list is at times rebuilt by splitting on commas.
				imageBackPaths = imageBackPaths.replace(",","");
				if(!StringUtil.isBlank(imageBackPaths)){
					showimagelist.add(imageBackPaths);// 获取图片链接
					companyRepairImgAdapter = new CompanyRepairImgAdapter(myContext, showimagelist);
					gvimageLoad.setAdapter(companyRepairImgAdapter);
				}
			}else{
				// No data means the preview was left without confirming, so the captured temp file
				// is deleted; any error from the delete is ignored.
				File file = new File("/sdcard/temp" + companyRepairImgAdapter.geticamearName() + ".jpg");
				if(file.exists()){
					try {
						file.delete();
					}catch(Exception e){
					}
				}
			}
			break;
		case ADDRESSCHANGE:
			if (resultCode == RESULT_OK) {
				// The intent data is read only when the result is RESULT_OK; the contact fields
				// change only if the returned address has a name.
				addressBean = (AddressBean) data.getSerializableExtra("addressBean");
				if (addressBean != null && !StringUtil.isBlank(addressBean.getName())) {
					ivImg.setVisibility(View.VISIBLE);
					((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
						SharedPrefUtil.getPhoto(this) + "!icon.jpg",
						ivImg);
					tvName.setText(addressBean.getName());
					tvTelNo.setText(addressBean.getMobile());
					tvAddress.setText(addressBean.getAddr());
				}
			}
			break;
		case PICK_IMAGE_VIEW:
			if (data != null) {
				// Selected gallery paths are appended to the existing list rather than replacing
				// it, and then the grid height is recalculated.
				List<String> imageList = data.getStringArrayListExtra("list");
				for (int i = 0; i < imageList.size(); i++) {
					showimagelist.add(imageList.get(i));
				}
				companyRepairImgAdapter = new CompanyRepairImgAdapter(myContext, showimagelist);
				gvimageLoad.setAdapter(companyRepairImgAdapter);
				setListViewHeight();
			}
			break;
		default:
			break;
		}
	}

	// 七牛上传图片
	private void doUpload(Uri uri) {
		// The upload key is the name that the MSG_CHANGE_PHOTO handler generated just before
		// requesting the token used here.
		final String key = TimeName;
		PutExtras extra = new PutExtras();
		extra.params = new HashMap<String, String>();
		IO.putFile(this, uptoken, key, uri, extra,
			new JSONObjectRet() {
				@Override
				public void onProcess(long current, long total) {
					System.out.println(imageqiniucontent + "++++++++++" + current);
				}

				@Override
				@SuppressLint("NewApi")
				public void onSuccess(JSONObject resp) {
					// A missing key gives a URL that ends in "/".
					String key = resp.optString("key", "");
					backUri = "http://" + domain + "/" + key;
					qiniuUri.add(backUri);
					imageUrl = "" + qiniuUri;
					if (ISSTART) {
						// Upload of the next file, or IMG_OK once imageqiniucontent has reached
						// the queue size. For example, with two files the second callback sees 2 <
						// 2 as false and finishes the queue.
						if (imageqiniucontent < QINIULIST.size()) {
							imageqiniu = QINIULIST.get(imageqiniucontent);
							if (myhanHandler != null) {
								myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
							}
						} else {
							QINIUIMAGEOK = true;
							if (myhanHandler != null) {
								myhanHandler.sendEmptyMessage(IMG_OK);
							}
						}
					}
				}
				@Override
				public void onFailure(Exception ex) {
					// A failed upload still moves the queue forward in the same way as a success,
					// but adds no URL, so that photo is left out of imageUrl.
					if (ISSTART) {
						if (imageqiniucontent < QINIULIST.size()) {
							try {
								imageqiniu = QINIULIST.get(imageqiniucontent);
								if (myhanHandler != null) {
									myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
								}
							} catch (Exception e) {
							}
						} else {
							QINIUIMAGEOK = true;
							if (myhanHandler != null) {
								myhanHandler.sendEmptyMessage(IMG_OK);
							}
						}
						System.out.println("错误: " + ex.getMessage());
					}
				}
			});
	}

	// 获取图片七牛上传token
	class loadGetTokenTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = new BusinessHelper().qiniuToken();
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			boolean uploading = false;
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {// 返回正确
						// The token arrives in the "msg" field; the upload then runs on
						// imageqiniu, which the caller set before sending MSG_CHANGE_PHOTO.
						uptoken = result.getString("msg");
						doUpload(Uri.parse(imageqiniu));
						uploading = true;
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyApplyActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
			// Any path that did not start an upload ends the whole submission: the dialog is
			// dismissed and ISSTART is cleared so that submit can be tapped again.
			if (!uploading) {
				if (pd != null) {
					pd.dismiss();
				}
				ISSTART = false;
			}
		}
	}

	/**
	 * Runs the upload queue on the main thread. After a successful save this field is set to null,
	 * and every sender checks for null, so late upload callbacks post nothing.
	 */
	private Handler myhanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case IMG_OK: 	// 图片上传成功队列
				if (QINIUIMAGEOK) {
					if (NetUtil.checkNet(myContext)) {
						// qiniuUri.toString() puts brackets and a space after each comma; removing
						// them leaves a plain comma-joined list for "repair.img".
						imageUrl = imageUrl.replace("[", "").replace("]", "").replace(" ", "");// 去掉[],和有些有空格
						ISSTART = true;
						new LoadRepairSaveTask().execute();
					} else {
						// Without a network the save is not attempted; the chain is reset, and the
						// uploaded URLs are rebuilt from scratch on the next submit.
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
						if (pd != null) {
							pd.dismiss();
						}
						ISSTART = false;
					}
				}
				break;
			case MSG_CHANGE_PHOTO:
				// Incremented before the upload starts, so the success callback can compare it
				// directly with the queue size to decide whether files remain.
				imageqiniucontent++;
				ISSTART = true;
				TimeName = QiniuUtil.getKeyName();
				new loadGetTokenTask().execute();// 获取七牛token
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Offers a choice between the gallery and the camera; each choice returns to onActivityResult
	 * under its own request code.
	 */
	public void showAlertDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("选择方式");
		builder.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent changephoto = new Intent(myContext, MainPhotoActivity.class);
				// The current selection is passed along, and the gallery result is appended to it.
				changephoto.putStringArrayListExtra("imagelist", (ArrayList<String>) showimagelist);// 将其穿递给移动相册
				startActivityForResult(changephoto, PICK_IMAGE_VIEW);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("相机拍摄", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The camera writes its output to this file Uri.
				finalUri = Uri.parse("file:///sdcard/temp" + finalcame + ".jpg");
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", finalUri);// 跳转到相机图像
				startActivityForResult(intent, TAKE_WITH_CAMERA);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void setListViewHeight() {
		if (companyRepairImgAdapter != null) {
			int totalHeight = 0;
			int coutnum = 0;
			// The grid holds four photos per row. Because getCount() / 4 is integer division,
			// Math.ceil changes nothing: 8 photos give 2 rows, 5 photos give 1 + 1 = 2, and 0
			// photos give 1 row.
			if (companyRepairImgAdapter.getCount() > 0 && companyRepairImgAdapter.getCount() % 4 == 0) {
				coutnum = (int) Math.ceil(companyRepairImgAdapter.getCount() / 4);
			} else {
				coutnum = (int) Math.ceil(companyRepairImgAdapter.getCount() / 4) + 1;
			}
			for (int i = 0; i < coutnum; i++) { // 每行四张图片，按行数累加高度
				// Each row is measured from one item view, with unbounded size, and the heights
				// are added to fix the grid's height.
				View listItem = companyRepairImgAdapter.getView(i, null, gvimageLoad);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = gvimageLoad.getLayoutParams();
			params.height = totalHeight;
			// This cast requires the grid's parent to supply margin layout params.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
			mlp.setMargins(0, 0, 0, 0);
			gvimageLoad.setLayoutParams(params);
		}
	}
	// 压缩所选图片并保存为待上传的临时文件
	private void ImageStart() {
		for (int j = 0; j < showimagelist.size(); j++) {
			// Files are named by index, so each submit overwrites the temporary files left by the
			// previous one. The path recorded for index j must match the location where
			// saveMyBitmap writes "yinwan" + j.
			BitmapUtil.saveMyBitmap("yinwan" + j, BitmapUtil.getimage(showimagelist.get(j)));
			QINIULIST.add(Environment.getExternalStorageDirectory() + "/yinwan" + j + ".jpg");// 临时图片
		}
	}

	// 初始化基本信息
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyApplyActivity.this)));
				parameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(CompanyApplyActivity.this)));
				object = new BusinessHelper().call("address/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {// 返回正确
					List<AddressBean> temp = AddressBean.constractList(result.getJSONArray("addresses"));
					// With no saved address the fields stay empty, and the user must pick one
					// through the address screen before submit passes validation.
					if (temp.size() > 0) {
						tvName.setText(temp.get(0).getName());
						tvTelNo.setText(temp.get(0).getMobile());
						tvAddress.setText(temp.get(0).getAddr());
						((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
							SharedPrefUtil.getPhoto(CompanyApplyActivity.this) + "!icon.jpg",
							ivImg);
					}
					progressbar.setVisibility(View.GONE);
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					progressbar.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(CompanyApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(CompanyApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 提交保修
	class LoadRepairSaveTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyApplyActivity.this)));
				parameters.add(new PostParameter("repair.type", strType));
				parameters.add(new PostParameter("repair.category", strOtherType));
				parameters.add(new PostParameter("repair.content", strContent));
				parameters.add(new PostParameter("repair.linkman", strName));
				parameters.add(new PostParameter("repair.phone", strPhone));
				parameters.add(new PostParameter("repair.address", strAddress));
				parameters.add(new PostParameter("repair.location.id", SharedPrefUtil.getLocationId(CompanyApplyActivity.this)));
				parameters.add(new PostParameter("repair.company.id", SharedPrefUtil.getCompanyId(CompanyApplyActivity.this)));
				parameters.add(new PostParameter("repair.img", imageUrl));
				object = new BusinessHelper().call("repair/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd != null){
				pd.dismiss();
			}
			// Clears the running flag before the response is inspected, so a failed save lets the
			// user submit again.
			ISSTART = false;
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {// 返回正确
						Intent repairintent = new Intent(CompanyApplyActivity.this, CompanyRepairViewActivity.class);
						repairintent.putExtra("RepairId", result.getString("repairId"));
						System.out.println(result.getString("repairId"));
						startActivity(repairintent);
						// Returns LOCATION_ACTION to the caller and opens the detail view of the
						// new repair, identified by "repairId".
						setResult(LOCATION_ACTION);
						if (myhanHandler != null) {
							// Dropping the handler stops any upload callback still pending from
							// starting new work after the screen closes.
							myhanHandler = null;
						}
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyApplyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CompanyApplyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
