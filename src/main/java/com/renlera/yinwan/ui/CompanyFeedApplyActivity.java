/*
 * Collects one feedback entry and posts it to feedback/save: a type chosen by tab, the text,
 * anonymity and company-visibility flags, and optional photos. On submit, ImageStart saves a
 * compressed copy of each picked photo under /sdcard. Those copies upload one at a time:
 * MSG_CHANGE_PHOTO fetches a token, the token task calls doUpload, and each upload callback either
 * queues the next file or sends IMG_OK. IMG_OK turns the collected URLs into a comma list and
 * starts LoadFeedApplyTask, and with no photos that task starts directly. Camera and album results
 * come back through onActivityResult and rebuild imagePathList, which the grid shows and
 * ImageStart reads.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FeedbackReleaseAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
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
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyFeedApplyActivity extends UIBaseActivity implements View.OnClickListener{
	private Button btnApply;
	private TextView tvPraise;
	private TextView tvComplain;
	private TextView tvAdvise;
	private TextView tvOther;
	private ImageView ivPraise;
	private ImageView ivComplain;
	private ImageView ivAdvise;
	private ImageView ivOther;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private EditText etContent;
	private CheckBox cbAnonymity;
	private CheckBox cbCompany;
	private String strContent;
	/**
	 * Sent as feedback.open; it is true by default and false while cbCompany is checked.
	 */
	private Boolean strCheck=true;
	/**
	 * Sent as feedback.anonymous and kept equal to cbAnonymity's checked state.
	 */
	private Boolean Anonymity=false;
	/**
	 * Sent as feedback.type; the default is the value the praise tab sets, so a submit without
	 * tapping a tab sends praise.
	 */
	private String feedbacktype="表扬";
	private GridView gvCompanyFeedback;
	/**
	 * Local paths of picked photos; album and comma-string results replace it, camera results
	 * append to it, and ImageStart compresses every entry.
	 */
	private List<String> imagePathList=new ArrayList<>();
	FeedbackReleaseAdapter adapter;
	/**
	 * Static handle to the live instance; onDestroy clears it only while it still points at this
	 * instance, so a newer instance's reference is kept.
	 */
	public static CompanyFeedApplyActivity companyfb=null;
	/**
	 * Stamp for camera temp files; finalcame keeps the last capture's stamp so onActivityResult
	 * can rebuild the same /sdcard/temp<stamp>.jpg path.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	String finalcame;
	
	// 七牛
	List<String> QINIULIST=new ArrayList<String>();
	/**
	 * Path of the file that the next token fetch will upload.
	 */
	private String imageqiniu="";
	/**
	 * Gates the upload callbacks: they queue the next file or IMG_OK only while this is true.
	 */
	private Boolean ISSTART = false;
	// 图片上传七牛token。
	public String uptoken;
	/**
	 * Set once every queued file has been attempted; IMG_OK does nothing until then.
	 */
	private Boolean QINIUIMAGEOK = false;
	/**
	 * Number of uploads started in this submit, which is also the index of the next file to queue.
	 * With two files: the first message makes it 1 and uploads index 0; that callback sees 1 < 2
	 * and queues index 1; the second message makes it 2; the last callback sees 2 < 2 fail and
	 * sends IMG_OK.
	 */
	private int imageqiniucontent = 0;
	// 服务器返回图片地址
	public String imageUrl = "";
	// 七牛云空空间域名
	public static String domain = "img.feedback-host.example";
	/**
	 * URLs of successful uploads in this submit; a failed upload adds nothing, so this can be
	 * shorter than QINIULIST.
	 */
	private List<String> qiniuUri=new ArrayList<String>();
	/**
	 * Upload key from QiniuUtil.getKeyName, taken fresh for each file before its token is fetched.
	 */
	private String TimeName;
	/**
	 * URL built by the most recent successful upload.
	 */
	public String backUri="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_feedapply_layout);
		// Published before findView so the instance is reachable as soon as the views are wired.
		companyfb=this;
		findView();
	}

	@Override
	protected void onDestroy() {
		if (companyfb == this) {
			companyfb = null;
		}
		super.onDestroy();
	}

	/**
	 * Leaves the submitting state after a failed step of the upload chain: the progress dialog is
	 * hidden and the button becomes tappable with its normal background.
	 */
	private void resetApply() {
		if (pd != null) {
			pd.dismiss();
		}
		btnApply.setClickable(true);
		btnApply.setBackgroundResource(R.drawable.btn_quit_selector);
	}
	
	public void findView()
	{
		// Binds the tabs, back row and submit button to onClick and links each checkbox to its
		// flag field. The grid adapter gets the current imagePathList object, so any later list
		// that replaces it must be passed through refreshList.
		super.findView();
		btnApply=(Button)findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
		tvPraise=(TextView)findViewById(R.id.tvPraise);
		tvComplain=(TextView)findViewById(R.id.tvComplain);
		tvAdvise=(TextView)findViewById(R.id.tvAdvise);
		tvOther=(TextView)findViewById(R.id.tvOther);
		tvPraise.setOnClickListener(this);
		tvComplain.setOnClickListener(this);
		tvAdvise.setOnClickListener(this);
		tvOther.setOnClickListener(this);
		ivPraise=(ImageView)findViewById(R.id.ivPraise);
		ivComplain=(ImageView)findViewById(R.id.ivComplain);
		ivAdvise=(ImageView)findViewById(R.id.ivAdvise);
		ivOther=(ImageView)findViewById(R.id.ivOther);
		tvmoreleft=(TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("我要反馈");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		etContent=(EditText)findViewById(R.id.etContent);
		cbAnonymity=(CheckBox)findViewById(R.id.cbAnonymity);
		// Both boxes start unchecked so they agree with the field defaults, Anonymity false and
		// strCheck true.
		cbAnonymity.setChecked(false);
		cbAnonymity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					Anonymity=true;
				}else
				{
					Anonymity=false;
				}
			}
		});
		cbCompany=(CheckBox)findViewById(R.id.cbCompany);
		cbCompany.setChecked(false);
		cbCompany.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					strCheck=false;
				}else
				{
					strCheck=true;
				}
			}
		});
		gvCompanyFeedback=(GridView)findViewById(R.id.gvCompanyFeedback);
		adapter=new FeedbackReleaseAdapter(CompanyFeedApplyActivity.this,imagePathList);
		gvCompanyFeedback.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// Each tab sets the string sent as feedback.type, shows only its own marker, colours only
		// its own label red and swaps the input hint; the other tab reuses the advice hint.
		case R.id.tvPraise:
			tvPraise.setTextColor(getResources().getColor(R.color.red));
			tvComplain.setTextColor(getResources().getColor(R.color.color_text_black));
			tvAdvise.setTextColor(getResources().getColor(R.color.color_text_black));
			tvOther.setTextColor(getResources().getColor(R.color.color_text_black));
			feedbacktype="表扬";
			ivPraise.setVisibility(View.VISIBLE);
			ivComplain.setVisibility(View.GONE);
			ivAdvise.setVisibility(View.GONE);
			ivOther.setVisibility(View.GONE);
			etContent.setHint(getResources().getString(R.string.Praise));
			break;
		case R.id.tvComplain:
			feedbacktype="投诉";
			ivPraise.setVisibility(View.GONE);
			ivComplain.setVisibility(View.VISIBLE);
			ivAdvise.setVisibility(View.GONE);
			ivOther.setVisibility(View.GONE);
			tvPraise.setTextColor(getResources().getColor(R.color.color_text_black));
			tvComplain.setTextColor(getResources().getColor(R.color.red));
			tvAdvise.setTextColor(getResources().getColor(R.color.color_text_black));
			tvOther.setTextColor(getResources().getColor(R.color.color_text_black));
			etContent.setHint(getResources().getString(R.string.Complain));
			break;
		case R.id.tvAdvise:
			feedbacktype="建议";
			ivPraise.setVisibility(View.GONE);
			ivComplain.setVisibility(View.GONE);
			ivAdvise.setVisibility(View.VISIBLE);
			ivOther.setVisibility(View.GONE);
			tvPraise.setTextColor(getResources().getColor(R.color.color_text_black));
			tvComplain.setTextColor(getResources().getColor(R.color.color_text_black));
			tvAdvise.setTextColor(getResources().getColor(R.color.red));
			tvOther.setTextColor(getResources().getColor(R.color.color_text_black));
			etContent.setHint(getResources().getString(R.string.Advise));
			break;
		case R.id.tvOther:
			feedbacktype="其他";
			ivPraise.setVisibility(View.GONE);
			ivComplain.setVisibility(View.GONE);
			ivAdvise.setVisibility(View.GONE);
			ivOther.setVisibility(View.VISIBLE);
			tvPraise.setTextColor(getResources().getColor(R.color.color_text_black));
			tvComplain.setTextColor(getResources().getColor(R.color.color_text_black));
			tvAdvise.setTextColor(getResources().getColor(R.color.color_text_black));
			tvOther.setTextColor(getResources().getColor(R.color.red));
			etContent.setHint(getResources().getString(R.string.Advise));
			break;
		case R.id.btnApply:
			// Trimmed, so text of only spaces counts as blank and nothing is sent.
			strContent=etContent.getText().toString().trim();
			if(StringUtil.isBlank(strContent))
			{
				Toast.makeText(CompanyFeedApplyActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			}else
			{
				// Dialog is created once and reused by later submits and by LoadFeedApplyTask.
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(this, "请稍后...");
				}
				pd.show();
				// The runnable runs on the main thread 500 ms later, so the button below is
				// disabled before ImageStart starts compressing.
				Handler myhandler=new Handler();
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ImageStart();
						// A non-empty QINIULIST starts the chain at index 0; an empty one posts at
						// once with imageUrl already reset to "" by ImageStart.
						if (QINIULIST.size() > 0) {
							imageqiniu = QINIULIST.get(0);
							myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
						} else {
							ISSTART = true;
							new LoadFeedApplyTask().execute();
						}
					}
				}, 500);
				// Stays disabled until the submission ends or the upload chain fails.
				btnApply.setClickable(false);
				btnApply.setBackgroundResource(R.color.color_grey);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 and PICK_IMAGE_VIEW replace the photo list, TAKE_WITH_CAMERA opens a preview,
		// and 111 handles the preview's answer.
		switch (requestCode) {
		case 0:
			// A result with no data leaves the current photos unchanged.
			if (data!=null) {
				String imageBackPath = data.getStringExtra("imagePath");
				imagePathList = getImagePath(imageBackPath);
				adapter.refreshList(imagePathList);
				gvCompanyFeedback.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		case PICK_IMAGE_VIEW:
			if (data!=null) {
				imagePathList = data.getStringArrayListExtra("list");
				adapter.refreshList(imagePathList);
				gvCompanyFeedback.setAdapter(adapter);
				// Only the album and preview branches resize the grid to the new row count.
				setListViewHeight();
				adapter.notifyDataSetChanged();
			}
			break;
		case TAKE_WITH_CAMERA:
			// Same file the camera was told to write in showAlertDialog, rebuilt from finalcame.
			File f = new File("/sdcard/temp"+finalcame+".jpg");
			if (f.exists()) {
				String cameraPath = f.getPath();
				Intent intent=new Intent(CompanyFeedApplyActivity.this,ShowImgActivity.class);
				intent.putExtra("position", 1);
				intent.putExtra("iscamera",true);
				intent.putExtra("imagePath", cameraPath);
				intent.putExtra("productName", "图片预览");
				// The preview answers under request 111 with the path it accepted.
				startActivityForResult(intent, 111);		
			}
			break;
		case 111:
			if (data!=null) {
				// Commas are removed, so a value such as "a.jpg," becomes "a.jpg"; a blank result
				// adds nothing.
				String imageBackPaths = data.getStringExtra("imagePath").replace(",", "");
				if(!StringUtil.isBlank(imageBackPaths))
				{
					imagePathList.add(imageBackPaths);
					adapter.refreshList(imagePathList);
					gvCompanyFeedback.setAdapter(adapter);
					setListViewHeight();
					adapter.notifyDataSetChanged();
				}
			}else//返回键
			{
				// Without data the captured temp file is discarded so it does not pile up on
				// storage.
				File filee = new File("/sdcard/temp"+finalcame+".jpg");
				if (filee.exists()) {
					try {
						filee.delete();
					} catch (Exception e) {
					}
				}
			}
		// Case 111 has no break and runs on into default, which only breaks.
		default:
			break;
		}
	}
	
	private List<String> getImagePath(String imagePaths)
	{
		List<String> list=new ArrayList<>();
		
		// Splits on commas: "a.jpg,b.jpg" gives two entries; String.split drops trailing empty
		// parts, so "a.jpg," gives one, while "" gives a single empty entry.
		String[] image=imagePaths.split(",");
		for(int i=0;i<image.length;i++)
		{
			list.add(image[i]);
		}
		return list;
	}
	//活动图片大小
	public void setListViewHeight( )
	{
		if(adapter!=null)
		{
			int totalHeight = 0;
			int rowCount;
			// Math.ceil gets an int that integer division has already truncated, so 4 or 8 items
			// give 1 or 2 rows and any other count gives count/4 + 1; for example 5 items give 2
			// rows and 0 items give 1.
			if (adapter.getCount() == 4 || adapter.getCount() == 8) {
				rowCount = (int) Math.ceil(adapter.getCount() / 4);
			} else {
				rowCount = (int) Math.ceil(adapter.getCount() / 4) + 1;
			}
			// Total height is the sum of the measured heights of the first rowCount items, one
			// item per row, measured with unspecified specs.
			for (int i = 0; i < rowCount; i++) {
				View listItem = adapter.getView(i, null, gvCompanyFeedback);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gvCompanyFeedback
					.getLayoutParams();
			// The grid gets a fixed height and zero margins; the cast requires the parent's layout
			// params to be margin params.
			params.height = totalHeight;
			ViewGroup.MarginLayoutParams loutParams = (ViewGroup.MarginLayoutParams) params;
			loutParams.setMargins(0, 0, 0, 0);
			gvCompanyFeedback.setLayoutParams(params);
		}
	}
	//alertDialog
		public void showAlertDialog(){
			// Camera captures go to a timestamped temp file; the album picker receives the current
			// list, and its result replaces that list under PICK_IMAGE_VIEW.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作方式");
			builder.setMessage("选择头像");
			builder.setPositiveButton("相机拍摄", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					// A new stamp per capture gives each photo its own temp file that
					// onActivityResult can find again.
					finalcame=sdf.format(new Date(System.currentTimeMillis()));
					finalUri = Uri.parse("file:///sdcard/temp"+finalcame+".jpg");
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
					startActivityForResult(intent, TAKE_WITH_CAMERA);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("手机相册", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent changephoto = new Intent(context,MainPhotoActivity.class);
					// The cast holds because every list assigned to imagePathList here is an
					// ArrayList.
					changephoto.putStringArrayListExtra("imagelist", (ArrayList<String>)imagePathList);
					startActivityForResult(changephoto, PICK_IMAGE_VIEW);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		
	/**
	 * Initial value only; each camera capture replaces it with a stamped path.
	 */
	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");
	/**
	 * Request codes matched in onActivityResult.
	 */
	public static final int TAKE_WITH_CAMERA=3023;
	public static final int PICK_IMAGE_VIEW = 1211;

	
	// 保存七牛图片到挂载目录
	private void ImageStart() {
		// Clears all per-submit upload state, so a submit after a failure restarts at index 0 with
		// no earlier URLs.
		QINIULIST.clear();
		qiniuUri.clear();
		imageUrl = "";
		imageqiniucontent = 0;
		QINIUIMAGEOK = false;
		for (int j = 0; j < imagePathList.size(); j++) {
			// Copy j is saved as yinwan<j>. The path recorded next has to match where saveMyBitmap
			// writes, since that path is uploaded and later deleted. Indices restart at 0 on each
			// submit, so earlier copies are overwritten.
			BitmapUtil.saveMyBitmap("yinwan" + j,
					BitmapUtil.getimage(imagePathList.get(j)));
			QINIULIST.add("/sdcard/yinwan" + j + ".jpg");
		}
	}
	
	
	
	/**
	 * Runs on the main thread: MSG_CHANGE_PHOTO starts one token fetch for the file in imageqiniu,
	 * and IMG_OK posts the feedback.
	 */
	private Handler myhanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				// The counter goes up before the upload, so the callbacks see the index of the
				// next file.
				imageqiniucontent = imageqiniucontent + 1;
				ISSTART = true;
				TimeName = QiniuUtil.getKeyName();
				new loadGetTokenTask().execute();
				break;
			case IMG_OK:
				if (QINIUIMAGEOK) {
					if (NetUtil.checkNet(CompanyFeedApplyActivity.this)) {
						imageUrl = imageUrl.replace("[", "");
						imageUrl = imageUrl.replace("]", "");
						imageUrl = imageUrl.replace(" ", "");
						ISSTART = true;
						new LoadFeedApplyTask().execute();
					}else
					{
						// With no network nothing is posted and the form is re-enabled; ImageStart
						// clears the uploaded URLs on the next submit.
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
						resetApply();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private static final int MSG_CHANGE_PHOTO = 1;
	private static final int IMG_OK = 2;
	
	private void doUpload(Uri uri) {
		// Each file is uploaded under the key set in TimeName by the last MSG_CHANGE_PHOTO, using
		// the token the task just stored.
		String key = TimeName;
		PutExtras extra = new PutExtras();
		extra.params = new HashMap<String, String>();
		IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {

			@Override
			public void onProcess(long current, long total) { // 进度

				System.out.println(imageqiniucontent + "++++++++++" + current);

			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(JSONObject resp) {
				// A response without a key gives "", so the URL ends in a bare "/".
				String key = resp.optString("key", "");

				backUri = "http://" + domain + "/" + key;
				qiniuUri.add(backUri);
				// The whole list is turned into a string again after each success.
				imageUrl = "" + qiniuUri;
				if (ISSTART) {
					// The counter equals the number of uploads already started, so it indexes the
					// next file.
					if (imageqiniucontent < QINIULIST.size()) {
						imageqiniu = QINIULIST.get(imageqiniucontent);
						myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
					} else {
						QINIUIMAGEOK = true;
						myhanHandler.sendEmptyMessage(IMG_OK);
					}
				}

			}

			@Override
			public void onFailure(Exception ex) {
				// A failed upload still moves the chain on: its URL is skipped and the next file
				// or IMG_OK follows, so the feedback can be saved with fewer images than were
				// picked.
				if (ISSTART) {
					if (imageqiniucontent < QINIULIST.size()) {
						try {
							imageqiniu = QINIULIST.get(imageqiniucontent);
							myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
						} catch (Exception e) {
						}
					} else {
						QINIUIMAGEOK = true;
						myhanHandler.sendEmptyMessage(IMG_OK);
					}
					System.out.println("错误: " + ex.getMessage());
				}

			}

		});
		
	}
		
	//删除挂载图片文件
	private void delet() {

		// Removes the compressed copies listed in QINIULIST; it runs only after a successful save.
		for (int i = 0; i < QINIULIST.size(); i++) {
			File f = new File(QINIULIST.get(i));
			if (f.exists()) {
				f.delete();
				System.out.println(QINIULIST.get(i) + "已删除");
			}
		}

	}
		
	
	/**
	 * Posts the form; onPostExecute re-enables the submit button whatever the outcome.
	 */
	class LoadFeedApplyTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(CompanyFeedApplyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> p = new ArrayList<>();

				// The token, mobile, location, company id and nickname come from SharedPrefUtil;
				// content, flags, type and images come from fields set on the main thread before
				// the task starts.
				p.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyFeedApplyActivity.this)));
				p.add(new PostParameter("feedback.content", strContent));
				p.add(new PostParameter("feedback.mobile", SharedPrefUtil.getUserBean(CompanyFeedApplyActivity.this).getMobile()+""));
				p.add(new PostParameter("feedback.location.id", SharedPrefUtil.getLocationId(CompanyFeedApplyActivity.this)));
				p.add(new PostParameter("feedback.company.id", SharedPrefUtil.getCompanyId(CompanyFeedApplyActivity.this)));
				p.add(new PostParameter("feedback.linkman", SharedPrefUtil.getUserBean(CompanyFeedApplyActivity.this).getNickname()));
				p.add(new PostParameter("feedback.open", strCheck.booleanValue()));
				p.add(new PostParameter("feedback.type", feedbacktype));
				p.add(new PostParameter("feedback.anonymous", Anonymity.booleanValue()));
				p.add(new PostParameter("feedback.imgs", imageUrl));
				// A SystemException leaves result null, which onPostExecute reports as a load
				// failure.
				result = new BusinessHelper().call("feedback/save", p);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
			}
			btnApply.setClickable(true);
			btnApply
					.setBackgroundResource(R.drawable.btn_quit_selector);
			if (result != null) {
				try {
					// SUCCESS deletes the temp copies, sets result code 10 and closes the screen;
					// FAIL shows the server's msg; any other status only re-enables the button.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CompanyFeedApplyActivity.this, "提交成功", Toast.LENGTH_LONG).show();
						delet();
						CompanyFeedApplyActivity.this.setResult(10);
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyFeedApplyActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CompanyFeedApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	
	/**
	 * 取得七牛token
	 */
	class loadGetTokenTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject result = null;
			try {
				// A fresh token is fetched for every file in the chain.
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
						// On success the token arrives in the msg field and is used at once to
						// upload imageqiniu.
						uptoken = result.getString("msg");
						doUpload(Uri.parse(imageqiniu));
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyFeedApplyActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						// FAIL, a JSON error or a null result all stop the chain here and restore
						// the form through resetApply.
						resetApply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedApplyActivity.this,
							"数据加载失败", Toast.LENGTH_LONG).show();
					resetApply();
				}
			} else {
				Toast.makeText(CompanyFeedApplyActivity.this,
						"数据加载失败", Toast.LENGTH_LONG).show();
				resetApply();
			}
		}
	}
}
