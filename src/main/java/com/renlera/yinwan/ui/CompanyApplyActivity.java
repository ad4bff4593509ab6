/*
 * Lets a logged-in user file a property repair request: pick a type and category, write a
 * description, attach photos and send it with contact details. On open, LoadAddressListTask fills
 * the contact fields from the first saved address. On submit, the photos in showimagelist are
 * compressed into QINIULIST. Each photo is then uploaded in turn: myhanHandler asks
 * loadGetTokenTask for a token, doUpload sends the file, and its callback queues the next photo.
 * Once no photos remain, LoadRepairSaveTask posts the form with the uploaded URLs. The fields
 * ISSTART, imageqiniucontent and QINIUIMAGEOK carry the state of this chain between the callbacks.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.qiniu.IO;
import com.renlera.yinwan.qiniu.JSONObjectRet;
import com.renlera.yinwan.qiniu.PutExtras;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.QiniuUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyApplyActivity extends UIBaseActivity implements View.OnClickListener {

	private AddressBean addressBean;

	/**
	 * Request code for AddressListActivity, matched in onActivityResult to refill the contact
	 * fields.
	 */
	public static final int ADDRESSCHANGE = 1003;
	/** 更多返回按钮 **/
	private LinearLayout llmoreback;
	/** 更多右侧按钮 **/
	private Button btnmoreright;
	/** 更多标题位置 **/
	private TextView tvmoreleft;
	LinearLayout llAddressChange;
	LinearLayout llLocationSelect;
	TextView tvLocationName;
	LinearLayout llType;
	TextView tvType;
	LinearLayout llOtherType;
	TextView tvOtherType;
	EditText etContent;
	ImageView ivImg;
	TextView tvName;
	TextView tvTelNo;
	TextView tvAddress;
	private Button btnSubmit;
	private GridView gvimageLoad;
	private CompanyRepairImgAdapter companyRepairImgAdapter;

	private String strType;
	private String strOtherType;
	private String strContent;
	private String strName;
	private String strPhone;
	private String strAddress;

	private String[] repairTypes = { "公共报修", "个人报修" };
	private String[] publicCategories = { "墙体结构", "照明设施", "给排水设施", "电梯、空调设备", "消防设施",
			"弱电设施", "绿化", "其他公共设施" };
	private String[] personalCategories = { "墙面渗漏", "墙体抹灰脱落", "地面开裂", "门窗问题", "管道堵塞",
			"卫生洁具", "气、水、电管线", "给、排水管道问题", "电器", "其他维修" };
	/**
	 * Checked row of the type dialog; defaultItem2 is the checked row of the category dialog and
	 * goes back to 0 whenever the type changes.
	 */
	private int defaultItem = 0;
	private int defaultItem2 = 0;
	public String backUri = "";

	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");
	Bitmap cameraBitmap = null;
	/**
	 * The two message codes handled by myhanHandler: IMG_OK ends the upload chain and
	 * MSG_CHANGE_PHOTO uploads the next photo.
	 */
	private static final int IMG_OK = 2;
	private static final int MSG_CHANGE_PHOTO = 1;
	private List<String> showimagelist = new ArrayList<String>();
	/** 选择图片 */
	public static final int PICK_IMAGE_VIEW = 1211;
	public static final int LOCATION_ACTION = 10;
	private CompanyApplyActivity myContext = null;
	private int finalcame = 0;
	/**
	 * Count of photos already handed to the uploader, raised before each upload; doUpload compares
	 * it with QINIULIST.size() to pick the next photo or to stop.
	 */
	private int imageqiniucontent = 0;
	private Boolean ISSTART = false;
	private Boolean QINIUIMAGEOK = false;
	public String imageUrl = "";
	/**
	 * Paths of the compressed copies made by ImageStart, in the same order as showimagelist.
	 */
	List<String> QINIULIST = new ArrayList<String>();
	private String imageqiniu = "";
	public static final int TAKE_WITH_CAMERA = 3023;
	public String uptoken;
	public static String domain = "img.upload.example";
	/**
	 * Public URLs of the uploads that succeeded; imageUrl is rebuilt from this list after each
	 * success.
	 */
	private List<String> qiniuUri = new ArrayList<String>();
	/**
	 * Key of the file being uploaded, set by myhanHandler before the token request and read by
	 * doUpload.
	 */
	private String TimeName;
	public Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_apply_layout);
		myContext = this;
		findView();
		// The address is only requested with a network and a stored login; otherwise a toast
		// appears and the contact fields stay empty until an address is picked.
		if (NetUtil.checkNet(this) && SharedPrefUtil.checkLogin(this)) {
			progressbar.setVisibility(View.VISIBLE);
			new LoadAddressListTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void findView() {
		super.findView();
		gvimageLoad = (GridView) findViewById(R.id.gvImageLoad);
		// The adapter holds showimagelist itself, and onActivityResult builds a new adapter each
		// time that list changes.
		companyRepairImgAdapter = new CompanyRepairImgAdapter(myContext,
				showimagelist);
		gvimageLoad.setAdapter(companyRepairImgAdapter);
		// 更多标题位置
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业报修");
		// 更多右边按钮
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		// 更多返回按钮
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
		// 更多页面返回键
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmit:
			// ISSTART is set once the upload chain or the save starts, so taps on submit are
			// ignored until it fails or the screen closes.
			if (!ISSTART) {
				// 报修类型
				strType = tvType.getText().toString().trim();
				// 报修种类
				strOtherType = tvOtherType.getText().toString().trim();
				// 报修內容
				strContent = etContent.getText().toString().trim();

				strName = tvName.getText().toString().trim();
				strPhone = tvTelNo.getText().toString().trim();
				strAddress = tvAddress.getText().toString().trim();

				if (StringUtil.isBlank(strType)) {
					Toast.makeText(CompanyApplyActivity.this, "报修类型不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				} else if (StringUtil.isBlank(strContent)) {
					Toast.makeText(CompanyApplyActivity.this, "报修内容不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				} else if (StringUtil.isBlank(strName)) {
					Toast.makeText(CompanyApplyActivity.this, "联系人不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				} else if (StringUtil.isBlank(strPhone)) {
					Toast.makeText(CompanyApplyActivity.this, "联系人电话不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				} else if (StringUtil.isBlank(strAddress)) {
					Toast.makeText(CompanyApplyActivity.this, "联系人地址不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					// The loading dialog is made on the first submit and reused later; resetSubmit
					// and LoadRepairSaveTask dismiss it.
					if (pd == null) {
						pd = ProgressDialog.createLoadingDialog(myContext,
								"请稍后...");
					}
					pd.show();
					// Upload state is cleared so a repeated submit starts again from the first
					// photo.
					QINIULIST.clear();
					imageqiniucontent = 0;
					qiniuUri.clear();
					// The posted runnable runs on the main thread after a 500 ms delay, so
					// compression and the first upload start only after pd.show() has returned.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ImageStart();
							if (QINIULIST.size() > 0) {
								// The first path is set here, and MSG_CHANGE_PHOTO then raises
								// imageqiniucontent to 1, so doUpload's next lookup reads index 1.
								imageqiniu = QINIULIST.get(0);
								if (myhanHandler != null) {
									myhanHandler
											.sendEmptyMessage(MSG_CHANGE_PHOTO);
								}
							} else {
								// With no photos attached, the upload chain is skipped and the
								// form is saved straight away.
								ISSTART = true;
								new LoadRepairSaveTask().execute();
							}
						}
					}, 500);

				}
			}
			break;
		// 报修类型
		case R.id.llType:
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("报修类型")
					.setSingleChoiceItems(repairTypes, defaultItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									defaultItem = which;
									tvType.setText(repairTypes[which]);
									if (which == 0) {
										// Picking a type also sets the category to the first entry
										// of that type's list and resets defaultItem2, so the
										// category dialog opens with the shown category checked.
										tvOtherType.setText("墙体结构");
									} else {
										tvOtherType.setText("墙面渗漏");
									}
									defaultItem2 = 0;
									dialog.dismiss();

								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.llOtherType:
			// The category list is chosen by the displayed type text, so it depends on tvType
			// holding exactly one of the strings in repairTypes.
			final String[] categories = tvType.getText().equals("公共报修") ? publicCategories
					: personalCategories;
			AlertDialog dialogg = new AlertDialog.Builder(this)
					.setTitle("报修种类")
					.setSingleChoiceItems(categories, defaultItem2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									defaultItem2 = which;
									tvOtherType.setText(categories[which]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		// 选择联系地址
		case R.id.llAddressChange:
			// Sets the shared flag before opening the address list; it is cleared in
			// onActivityResult once a named address comes back.
			Constants.ADDRESSCHANGE = true;
			Intent intent = new Intent(CompanyApplyActivity.this,
					AddressListActivity.class);
			startActivityForResult(intent, ADDRESSCHANGE);
			break;
		default:
			break;
		}
	}

	/**
	 * 将得到的字符Path转为List
	 */
	private List<String> getImagePath(String path) {
		// Splits a comma-joined path string into one entry per path, e.g. "a.jpg,b.jpg" gives
		// [a.jpg, b.jpg]. String.split drops trailing empty pieces, so "a.jpg," gives one entry,
		// while an empty string gives a single empty entry.
		List<String> list = new ArrayList<String>();
		String[] image = path.split(",");

		for (int i = 0; i < image.length; i++) {
			list.add(image[i]);
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case 0:
			if (data != null) {
				String imageBackPath = data.getStringExtra("imagePath");
				// Request 0 replaces the whole photo list instead of appending to it.
				showimagelist = getImagePath(imageBackPath);
				companyRepairImgAdapter = new CompanyRepairImgAdapter(myContext,
						showimagelist);
				gvimageLoad.setAdapter(companyRepairImgAdapter);
			}
			break;
		case TAKE_WITH_CAMERA:
			// The photo taken is looked for under the name from the adapter; if it exists, it is
			// opened in ShowImgActivity for preview, and that result comes back as request 111.
			File file = new File("/sdcard/temp"
					+ companyRepairImgAdapter.geticamearName() + ".jpg");
			if (file.exists()) {
				String cameraPath = file.getPath();
				Intent intentt = new Intent(context, ShowImgActivity.class);
				intentt.putExtra("position", 1);
				intentt.putExtra("iscamera", true);
				intentt.putExtra("imagePath", cameraPath);
				intentt.putExtra("productName", "图片预览");
				startActivityForResult(intentt, 111);
			}
			break;
		case 111:
			if (data != null) {
				String imageBackPaths = data.getStringExtra("imagePath");
				// Commas are stripped because the list is later joined with commas; a path that
				// becomes blank is not added.
				imageBackPaths = imageBackPaths.replace(",", "");
				if (!StringUtil.isBlank(imageBackPaths)) {
					showimagelist.add(imageBackPaths);
					companyRepairImgAdapter = new CompanyRepairImgAdapter(
							myContext, showimagelist);
					gvimageLoad.setAdapter(companyRepairImgAdapter);
				}
			} else {
				// With no data, the preview was dismissed, so the camera's temp file is deleted
				// instead of being attached.
				File filee = new File("/sdcard/temp"
						+ companyRepairImgAdapter.geticamearName() + ".jpg");
				if (filee.exists()) {
					try {
						filee.delete();
					} catch (Exception e) {
					}
				}
			}
			break;

		case PICK_IMAGE_VIEW:
			if (data != null) {
				// Picked paths are added after the existing ones, and the grid height is then
				// recomputed for the new count.
				List<String> imageList = data.getStringArrayListExtra("list");
				for (int i = 0; i < imageList.size(); i++) {
					showimagelist.add(imageList.get(i));
				}
				companyRepairImgAdapter = new CompanyRepairImgAdapter(myContext,
						showimagelist);
				gvimageLoad.setAdapter(companyRepairImgAdapter);
				setListViewHeight();
			}
			break;
		case ADDRESSCHANGE:
			// The address is used only with RESULT_OK and a non-blank name; otherwise the fields
			// keep their current values.
			if (resultCode == RESULT_OK) {
				addressBean = (AddressBean) data.getSerializableExtra("addressBean");
				if (addressBean != null && !StringUtil.isBlank(addressBean.getName())) {
					Constants.ADDRESSCHANGE = false;
					ivImg.setVisibility(View.VISIBLE);
					((CommonApplication) getApplicationContext())
					.getImgLoader().DisplayImage(
							SharedPrefUtil.getPhoto(this)
									+ "!icon.jpg", ivImg);
					tvName.setText(addressBean.getName());
					tvTelNo.setText(addressBean.getMobile());
					tvAddress.setText(addressBean.getAddr());
				}
			}
			break;
		default:
			break;
		}
	}

	/****************************
	 * 上传到七牛
	 * 
	 * @param uri
	 ****************************/
	private void doUpload(Uri uri) {
		// The key was set by myhanHandler just before the token request, so each upload gets a
		// fresh key from QiniuUtil.getKeyName.
		String key = TimeName;
		PutExtras extra = new PutExtras();
		extra.params = new HashMap<String, String>();
		IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {
			@Override
			public void onProcess(long current, long total) {
				System.out.println(imageqiniucontent + "++++++++++" + current);
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(JSONObject resp) {
				String key = resp.optString("key", "");
				backUri = "http://" + domain + "/" + key;
				qiniuUri.add(backUri);
				// imageUrl holds List.toString of all URLs so far, e.g. "[u1, u2]"; IMG_OK strips
				// it to "u1,u2" before it is sent.
				imageUrl = "" + qiniuUri;
				if (ISSTART) {
					// Worked case with two photos: the first upload starts with the counter at 1,
					// so 1 < 2 picks QINIULIST[1]; after that upload the counter is 2, so 2 < 2
					// fails and IMG_OK ends the chain.
					if (imageqiniucontent < QINIULIST.size()) {
						imageqiniu = QINIULIST.get(imageqiniucontent);
						// 发送更改完毕照片的通知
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
				// A failed upload moves the chain on like a success but adds no URL, so that photo
				// is missing from repair.img and the form is still submitted.
				if (ISSTART) {
					if (imageqiniucontent < QINIULIST.size()) {
						try {
							imageqiniu = QINIULIST.get(imageqiniucontent);
							// 发送更改完毕照片的通知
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closes the loading dialog and clears ISSTART so submit responds again; it is called on every
	 * failure that stops the chain before the save.
	 */
	private void resetSubmit() {
		if (pd != null) {
			pd.dismiss();
		}
		ISSTART = false;
	}

	/**
	 * 处理图片逐张上传及上传完成后的提交
	 **/
	private Handler myhanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 改变照片
			case MSG_CHANGE_PHOTO:
				// 进行图片上传
				imageqiniucontent++;
				ISSTART = true;
				TimeName =QiniuUtil.getKeyName();
				new loadGetTokenTask().execute();
				break;

			case IMG_OK:
				// Submission happens only after the last upload has set QINIUIMAGEOK. Without
				// network the toast is shown and submit can be tapped again.
				if (QINIUIMAGEOK) {
					if (NetUtil.checkNet(myContext)) {
						imageUrl = imageUrl.replace("[", "").replace("]", "")
								.replace(" ", "");
						ISSTART = true;
						new LoadRepairSaveTask().execute();
					} else {
						Toast.makeText(context, R.string.NoSignalException,
								Toast.LENGTH_SHORT).show();
						resetSubmit();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	List<String> cameralist = new ArrayList<String>();

	/**
	 * Offers the album, which returns the picked paths as PICK_IMAGE_VIEW, or the camera, which
	 * writes to finalUri and returns as TAKE_WITH_CAMERA.
	 */
	public void showAlertDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("选择方式");

		builder.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogx, int which) {
				Intent changephoto = new Intent(myContext,
						MainPhotoActivity.class);
				// The current list is passed along so the picker can show what is already chosen;
				// the cast needs showimagelist to be an ArrayList.
				changephoto
						.putStringArrayListExtra(
								"imagelist",
								(ArrayList<String>) showimagelist);
				startActivityForResult(changephoto, PICK_IMAGE_VIEW);
				dialogx.dismiss();
			}
		});
		builder.setNegativeButton("相机拍摄", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogx, int which) {
				finalUri = Uri.parse("file:///sdcard/temp" + finalcame + ".jpg");
				Intent photoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
				startActivityForResult(photoIntent, TAKE_WITH_CAMERA);
				dialogx.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 设置gridview的高度
	 */
	public void setListViewHeight() {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		if (companyRepairImgAdapter == null) {
			return;
		}

		// The height is the sum of the measured heights of the first rowCount item views, with
		// each item standing for one row of four.
		int totalHeight = 0;
		int rowCount = 0;
		if (companyRepairImgAdapter.getCount() > 0
				&& companyRepairImgAdapter.getCount() % 4 == 0) {
			// getCount() / 4 is integer division, so ceil does not round up. Counts 4, 8 and 12
			// give 1, 2 and 3 rows. Any other count adds one row for the partial line, e.g. 5
			// gives 2 rows and 3 gives 1.
			rowCount = (int) Math.ceil(companyRepairImgAdapter.getCount() / 4);
		} else {
			rowCount = (int) Math.ceil(companyRepairImgAdapter.getCount() / 4) + 1;
		}
		// 统计所有子项的总高度
		for (int i = 0; i < rowCount; i++) {
			View listItem = companyRepairImgAdapter.getView(i, null, gvimageLoad);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 将所有的子项的高度相加
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gvimageLoad.getLayoutParams();
		params.height = totalHeight;
		// The cast needs the grid's layout params to be MarginLayoutParams, or it throws
		// ClassCastException; the margins are zeroed so only the computed height sets the grid's
		// size.
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params;
		mParams.setMargins(0, 0, 0, 0);
		gvimageLoad.setLayoutParams(params);
	}

	/****
	 * 压缩图片的方法
	 ****/
	private void ImageStart() {
		// Photo j is compressed and saved under the name "yinwan" + j, and the matching path is
		// recorded, so a later submit overwrites the files of an earlier one.
		for (int j = 0; j < showimagelist.size(); j++) {
			String urlPath = showimagelist.get(j);
			Bitmap bitmap = BitmapUtil.getimage(urlPath);
			BitmapUtil.saveMyBitmap("yinwan" + j, bitmap);
			QINIULIST.add("/sdcard/yinwan" + j + ".jpg");
		}
	}
	/**
	 * 加载地址信息
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadAddressListTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				// Sends the stored access token and location id to address/mine, and returns null
				// if SystemException is thrown.
				list.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CompanyApplyActivity.this)));
				list.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(CompanyApplyActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("address/mine", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			// A null result, or any status besides SUCCESS and FAIL, only hides the progress bar
			// and leaves the contact fields empty.
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean.constractList(result
								.getJSONArray("addresses"));
						// Only the first returned address is used, and the avatar comes from the
						// stored photo URL with "!icon.jpg" appended.
						if (temp.size() > 0) {
							tvName.setText(temp.get(0).getName());
							tvTelNo.setText(temp.get(0).getMobile());
							tvAddress.setText(temp.get(0).getAddr());
							((CommonApplication) getApplicationContext())
							.getImgLoader().DisplayImage(
									SharedPrefUtil.getPhoto(CompanyApplyActivity.this)
											+ "!icon.jpg", ivImg);
						}
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyApplyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyApplyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	class LoadRepairSaveTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CompanyApplyActivity.this)));
				list.add(new PostParameter("repair.type", strType));
				list.add(new PostParameter("repair.category", strOtherType));
				list.add(new PostParameter("repair.content", strContent));
				list.add(new PostParameter("repair.linkman", strName));
				list.add(new PostParameter("repair.phone", strPhone));
				list.add(new PostParameter("repair.address", strAddress));
				list.add(new PostParameter("repair.location.id",
						SharedPrefUtil.getLocationId(CompanyApplyActivity.this)));
				list.add(new PostParameter("repair.company.id",
						SharedPrefUtil.getCompanyId(CompanyApplyActivity.this)));
				// imageUrl is the comma-joined list of uploaded URLs, or whatever it held before
				// when no photos were attached.
				list.add(new PostParameter("repair.img", imageUrl));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("repair/save", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			// ISSTART is cleared before the result is checked, so after any failure, including a
			// null result, submit can be tapped again.
			ISSTART = false;
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Intent repairintent = new Intent(
								CompanyApplyActivity.this,
								CompanyRepairViewActivity.class);
						repairintent
								.putExtra("RepairId", result.getString("repairId"));
						System.out.println(result.getString("repairId"));
						startActivity(repairintent);
						// Result code 10 tells the caller a repair was saved; the new repair opens
						// by its returned repairId before this screen finishes.
						setResult(10);
						if (myhanHandler != null) {
							// Clearing the handler makes any remaining upload callbacks skip their
							// sendEmptyMessage calls.
							myhanHandler = null;
						}
						finish();

					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyApplyActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyApplyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CompanyApplyActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/********************
	 * 加载七牛的token信息
	 ********************/
	class loadGetTokenTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Fetches an upload token through CompanyHelper; a SystemException yields null,
				// which onPostExecute treats as failure.
				result = new CompanyHelper().qiniuToken();
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// The token comes in the "msg" field on success, and the upload of the
						// current imageqiniu path starts right away.
						uptoken = result.getString("msg");
						doUpload(Uri.parse(imageqiniu));
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyApplyActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						// A FAIL status shows the server's message and stops the chain; photos
						// already uploaded are not sent.
						resetSubmit();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					resetSubmit();
				}
			} else {
				Toast.makeText(CompanyApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				resetSubmit();
			}

		}
	}
}
