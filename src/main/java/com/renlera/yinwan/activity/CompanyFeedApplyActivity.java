/*
 * Collects a feedback entry (type, text, anonymity and visibility flags, optional pictures) and
 * posts it to the feedback/save call. Pictures come from the album or the camera, are held as
 * paths in imagePathList and are shown in a grid. On submit, each picture is compressed to a
 * numbered file and uploaded one at a time through a loop: a handler message, then the token task,
 * then the upload callback, then the next message. After the last upload callback the handler
 * joins the collected URLs into a comma-separated string and starts the save task. The save task's
 * result re-enables the button and, on success, deletes the compressed files and finishes. The
 * counters, flags and URL list used by this loop are plain fields shared by the handler, the tasks
 * and the upload callbacks.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈activity
 * 
 */
public class CompanyFeedApplyActivity extends UIBaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes for onActivityResult. PICK_IMAGE_VIEW is the album result and TAKE_WITH_CAMERA
	 * is the camera result; 111 (preview) and 0 are handled there as literals.
	 */
	public static final int PICK_IMAGE_VIEW = 1211;
	public static final int TAKE_WITH_CAMERA = 3023;
	private Button btnApply;// 提交反馈按钮
	private EditText etContent;// 内容
	private TextView tvPraise;// 表扬
	private TextView tvComplain;// 投诉
	private TextView tvAdvise;// 建议
	private TextView tvOther;// 其他
	private ImageView ivPraise;// 表扬的对号
	private ImageView ivComplain;// 投诉的对号
	private ImageView ivAdvise;// 建议的对号
	private ImageView ivOther;// 其他的对号
	private CheckBox cbCompany, cbAnonymity;// 公司可查询 ， //是否匿名
	/**
	 * Sent as feedback.open. It is the inverse of cbCompany: true while that box is unchecked and
	 * false once it is checked.
	 */
	private Boolean strCheck = true;
	/**
	 * Mirrors cbAnonymity and is sent as feedback.anonymous.
	 */
	private Boolean Anonymity = false;
	private String strContent;
	/**
	 * Starts as the praise type, so a submission without tapping any tab is sent as praise.
	 */
	private String feedbacktype = "表扬";
	/**
	 * Appended to by the preview result (111), replaced wholesale by the album and code-0 results,
	 * and read by ImageStart on submit.
	 */
	private List<String> imagePathList = new ArrayList<String>(); // 被选中的图片的路径
	/**
	 * Gives a 14-digit timestamp to the second, so two camera launches within the same second
	 * reuse the same temp file name.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	// 七牛
	List<String> QINIULIST = new ArrayList<String>();
	/**
	 * Path of the compressed file to upload next. It is set before each MSG_CHANGE_PHOTO and read
	 * when the token arrives.
	 */
	private String imageqiniu="";
	/**
	 * The upload callbacks only move the loop forward while this is true. Both submit paths in
	 * onClick and the handler set it before work starts.
	 */
	private Boolean ISSTART=false;;
	/**
	 * Becomes true only when the counter has reached the list size. IMG_OK submits only while it
	 * is true.
	 */
	private Boolean QINIUIMAGEOK=false;;
	/**
	 * Number of uploads started. MSG_CHANGE_PHOTO increments it before uploading, so while file k
	 * uploads it equals k+1, which is the index the callbacks read next.
	 */
	private int imageqiniucontent = 0;;
	private static final int MSG_CHANGE_PHOTO = 1;
	private static final int IMG_OK = 2;
	/**
	 * Filled by loadGetTokenTask before each upload; a fresh token is fetched for every image.
	 */
	public String uptoken;
	public static String domain = "img.example";
	/**
	 * Upload key for the current image, taken from QiniuUtil.getKeyName once per image.
	 */
	private String TimeName;
	FeedbackReleaseAdapter adapter;
	private GridView gvCompanyFeedback;
	/**
	 * Timestamp of the last camera launch. The camera result and the preview result rebuild the
	 * temp file path from it.
	 */
	String finalcame;	
	/**
	 * Static handle to the current instance, set in onCreate and cleared in onDestroy.
	 */
	public static CompanyFeedApplyActivity companyfb=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_feedapply_layout);
		companyfb=this;
		findView();
	}

	@Override
	protected void onDestroy() {
		// Cleared only when it still points at this instance, so a newer instance that already
		// replaced it keeps its reference.
		if (companyfb == this) {
			companyfb = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void findView() {
		super.findView();
		btnApply = (Button) findViewById(R.id.btnApply); // 提交反馈按钮
		btnApply.setOnClickListener(this);
		tvPraise = (TextView) findViewById(R.id.tvPraise);// 表扬
		tvComplain = (TextView) findViewById(R.id.tvComplain);// 投诉
		tvAdvise = (TextView) findViewById(R.id.tvAdvise);// 建议
		tvOther = (TextView) findViewById(R.id.tvOther);// 其他
		tvPraise.setOnClickListener(this);
		tvComplain.setOnClickListener(this);
		tvAdvise.setOnClickListener(this);
		tvOther.setOnClickListener(this);
		ivPraise = (ImageView) findViewById(R.id.ivPraise);// 表扬对号
		ivComplain = (ImageView) findViewById(R.id.ivComplain);// 投诉对号
		ivAdvise = (ImageView) findViewById(R.id.ivAdvise);// 建议对号
		ivOther = (ImageView) findViewById(R.id.ivOther);// 其他对号
		// ************************************标题栏************************************
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("我要反馈");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		// ************************************标题栏************************************
		etContent = (EditText) findViewById(R.id.etContent);// 内容
		cbAnonymity = (CheckBox) findViewById(R.id.cbAnonymity);// 是否匿名
		// Both boxes start unchecked, which matches the initial field values (Anonymity false,
		// strCheck true).
		cbAnonymity.setChecked(false);
		cbAnonymity
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Anonymity = true;
						} else {
							Anonymity = false;
						}

					}
				});
		cbCompany = (CheckBox) findViewById(R.id.cbCompany);// 公司可查询
		cbCompany.setChecked(false);
		cbCompany
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Checking "company can query" sends feedback.open as false.
							strCheck = false;
						} else {
							strCheck = true;
						}
					}
				});
		gvCompanyFeedback = (GridView) findViewById(R.id.gvCompanyFeedback);
		// The adapter starts with the same list object. Later reassignments of imagePathList are
		// handed over through refreshList.
		adapter = new FeedbackReleaseAdapter(this, imagePathList);
		gvCompanyFeedback.setAdapter(adapter);
	}

	/**
	 * 控件点击事件,同时取消其他tab的对号
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnApply:// 提交反馈
			// Trimmed before the check, so text made only of whitespace is rejected.
			strContent = etContent.getText().toString().trim();
			if (StringUtil.isBlank(strContent)) {
				Toast.makeText(CompanyFeedApplyActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Created once on the first submit and reused on later submits.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(this, "请稍后...");
			}
			pd.show();
			Handler handler = new Handler();
			// After 500 ms the runnable compresses the selected images. With at least one image it
			// starts the upload loop at index 0; with none it submits at once with an empty imgs
			// value.
			handler.postDelayed(new Runnable() {
				public void run() {

					ImageStart();
					// Example: with two images QINIULIST has two paths, imageqiniu becomes the
					// first, and the handler message starts the first upload.
					if(QINIULIST.size()>0){
						imageqiniu=QINIULIST.get(0);
						myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
					}else{
						ISSTART=true;
						new LoadFeedApplyTask().execute();					
					}
				}
			}, 500);
			// The button stays disabled until LoadFeedApplyTask.onPostExecute or a failed upload
			// step turns it back on.
			btnApply.setClickable(false);
			// The grey background shows the disabled state until resetApply or the save task
			// restores the selector.
			btnApply.setBackgroundResource(R.color.color_grey);
			break;
		case R.id.llmoreback:// 返回
			finish();
			break;
		// Each tab case sets the type string, shows only its own check mark, turns only its own
		// label red and swaps the input hint.
		case R.id.tvPraise:// 表扬
			tvPraise.setTextColor(getResources().getColor(R.color.red));
			tvComplain.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvAdvise.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvOther.setTextColor(getResources().getColor(
					R.color.color_text_black));
			feedbacktype = "表扬";
			ivPraise.setVisibility(View.VISIBLE);
			ivComplain.setVisibility(View.GONE);
			ivAdvise.setVisibility(View.GONE);
			ivOther.setVisibility(View.GONE);
			etContent.setHint(getResources().getString(R.string.Praise));
			break;
		case R.id.tvComplain:// 投诉
			feedbacktype = "投诉";
			ivPraise.setVisibility(View.GONE);
			ivComplain.setVisibility(View.VISIBLE);
			ivAdvise.setVisibility(View.GONE);
			ivOther.setVisibility(View.GONE);
			tvPraise.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvComplain.setTextColor(getResources().getColor(R.color.red));
			tvAdvise.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvOther.setTextColor(getResources().getColor(
					R.color.color_text_black));
			etContent.setHint(getResources().getString(R.string.Complain));
			break;
		case R.id.tvAdvise:// 建议
			feedbacktype = "建议";
			ivPraise.setVisibility(View.GONE);
			ivComplain.setVisibility(View.GONE);
			ivAdvise.setVisibility(View.VISIBLE);
			ivOther.setVisibility(View.GONE);
			tvPraise.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvComplain.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvAdvise.setTextColor(getResources().getColor(R.color.red));
			tvOther.setTextColor(getResources().getColor(
					R.color.color_text_black));
			etContent.setHint(getResources().getString(R.string.Advise));
			break;
		case R.id.tvOther:// 其他
			feedbacktype = "其他";
			ivPraise.setVisibility(View.GONE);
			ivComplain.setVisibility(View.GONE);
			ivAdvise.setVisibility(View.GONE);
			ivOther.setVisibility(View.VISIBLE);
			tvPraise.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvComplain.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvAdvise.setTextColor(getResources().getColor(
					R.color.color_text_black));
			tvOther.setTextColor(getResources().getColor(R.color.red));
			etContent.setHint(getResources().getString(R.string.Advise));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Result of the ShowImgActivity preview that is started after a camera shot. Commas
			// are removed from the returned path before it is appended, and a non-blank path grows
			// the grid and its height.
			case 111://图片预览
				if (data!=null) {		
					String imageBackPaths=data.getStringExtra("imagePath");
					imageBackPaths=imageBackPaths.replace(",","");
					if(!StringUtil.isBlank(imageBackPaths)){	
						imagePathList.add(imageBackPaths);
						adapter.refreshList(imagePathList);
						gvCompanyFeedback.setAdapter(adapter);
						setListViewHeight();
						adapter.notifyDataSetChanged();
					}
				}else{
					// No data came back from the preview, so the temp camera file is deleted.
					File filee=new File("/sdcard/temp"+finalcame+".jpg");
					if (filee.exists()){
						try {
							filee.delete();
						}catch (Exception e){
							
						}
					}
				}
			
			break;
			
			case PICK_IMAGE_VIEW:// 相册选图
				if (data!=null) {		
					// The album screen received the current selection and returns the full list,
					// which replaces the old one.
					imagePathList=data.getStringArrayListExtra("list");
					adapter.refreshList(imagePathList);
					gvCompanyFeedback.setAdapter(adapter);
					setListViewHeight();
					adapter.notifyDataSetChanged();
				}
				break;
			case TAKE_WITH_CAMERA:
				// The camera writes to the timestamped file named in showAlertDialog. If that file
				// exists it is opened in the preview with request 111.
				File f = new File("/sdcard/temp"+finalcame+".jpg");
				if (f.exists()) {
					String cameraPath=f.getPath();
					Intent intent = new Intent(CompanyFeedApplyActivity.this,
							ShowImgActivity.class);
					intent.putExtra("position", 1);
					intent.putExtra("iscamera", true);
					intent.putExtra("imagePath",cameraPath);
					intent.putExtra("productName", "图片预览");
					startActivityForResult(intent, 111);
				}
				break;
			case 0:
				if (data!=null) {		
					String imageBackPath=data.getStringExtra("imagePath");
					// Splits the comma-separated paths into a new list. Unlike the other cases, it
					// does not recompute the grid height.
					imagePathList=getImagePath(imageBackPath);
					adapter.refreshList(imagePathList);
					gvCompanyFeedback.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Example: "a.jpg,b.jpg" becomes [a.jpg, b.jpg]. String.split keeps inner empty pieces, so
	 * "a,,b" gives three items, and it drops trailing ones.
	 */
	private List<String> getImagePath(String str){
		List<String> list=new ArrayList<String>();
		String[] image=str.split(",");
		for(int i=0;i<image.length;i++){
			list.add(image[i]);
		}
		return list;
	}

	/**
	 * 提交反馈信息
	 */
	class LoadFeedApplyTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// Shows the dialog again for direct submits without images; it may already be showing
			// from onClick.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyFeedApplyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on SystemException, and onPostExecute then shows the load-failure toast.
			JSONObject re = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CompanyFeedApplyActivity.this)));
				parameters.add(new PostParameter("feedback.content",
						strContent));
				parameters.add(new PostParameter("feedback.mobile",""+
						SharedPrefUtil.getUserBean(CompanyFeedApplyActivity.this).getMobile()));
				parameters.add(new PostParameter("feedback.location.id",
						SharedPrefUtil.getLocationId(CompanyFeedApplyActivity.this)));
				parameters.add(new PostParameter("feedback.company.id",
						SharedPrefUtil.getCompanyId(CompanyFeedApplyActivity.this)));
				parameters.add(new PostParameter("feedback.linkman",
						SharedPrefUtil.getUserBean(CompanyFeedApplyActivity.this).getNickname()));
				parameters.add(new PostParameter("feedback.open", strCheck.booleanValue()));
				parameters.add(new PostParameter("feedback.type", feedbacktype));
				parameters.add(new PostParameter("feedback.anonymous", Anonymity.booleanValue()));
				// By now imageUrl is either empty or the comma-joined URLs that the IMG_OK handler
				// stripped of brackets and spaces.
				parameters.add(new PostParameter("feedback.imgs", imageUrl.toString()));
				re = new BusinessHelper().call("feedback/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return re;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try{
				if (pd != null) {
					pd.dismiss();
				}
			}catch (Exception e){
			}
			// Re-enabled before the status is read, so every outcome allows another attempt.
			btnApply.setClickable(true);
			btnApply.setBackgroundResource(R.drawable.btn_quit_selector);
			if (result != null) {
				try {
					// Status values other than SUCCESS and FAIL show no toast and leave the screen
					// open.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CompanyFeedApplyActivity.this,
								"提交成功", Toast.LENGTH_LONG).show();
						// Deletes the compressed copies, then sets result code 10 for the caller
						// before finishing.
						delet();
						setResult(10);
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyFeedApplyActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(CompanyFeedApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	   /**
	    * Sets the grid's height to the summed heights of one item per row. Rows are count/4 with
	    * integer division, plus one unless count is 4 or 8. Examples: 5 items give 1+1=2 rows, 4
	    * items give 1 row, 8 items give 2 rows and 0 items give 1 row.
	    */
	   public void setListViewHeight() {
		   if(adapter!=null){
			   int totalHeight = 0;
			   int rowCount = 0;
			   if(adapter.getCount()==4||adapter.getCount()==8){
				   rowCount=(int) Math.ceil(adapter.getCount()/4);
			   }else{
				   rowCount=(int) Math.ceil(adapter.getCount()/4)+1;
			   }
			       for ( int i = 0;i<rowCount;i++) {
			    	   View listItem = adapter.getView(i, null, gvCompanyFeedback);
			    	   // measure(0, 0) passes unspecified specs, so each item reports its natural
			    	   // height.
			    	   listItem.measure(0, 0); totalHeight += listItem.getMeasuredHeight();
			    } 
		    ViewGroup.LayoutParams params = gvCompanyFeedback.getLayoutParams();
		    params.height = totalHeight; 
		    ((ViewGroup.MarginLayoutParams) params).setMargins(0,0,0,0);
		    gvCompanyFeedback.setLayoutParams(params);   
		   }
	    }

	//选择图片的对话框
	public void showAlertDialog(){
        // Two choices: the camera writes to a timestamped temp file, and the album screen gets the
        // current selection and returns the new list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("操作方式");
        builder.setMessage("选择图片");
        builder.setPositiveButton("相机拍摄", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The timestamp names the temp file. Results TAKE_WITH_CAMERA and 111 rebuild the
            	// same path from finalcame.
            	finalcame= sdf.format(new Date(System.currentTimeMillis()));
            	finalUri = Uri.parse("file:///sdcard/temp"+finalcame+".jpg");
        		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        		intent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
        		startActivityForResult(intent, TAKE_WITH_CAMERA);
        		dialog.dismiss();
            }
        });
        builder.setNegativeButton("手机相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Intent changephoto = new Intent(context, MainPhotoActivity.class);
            	changephoto.putStringArrayListExtra("imagelist",(ArrayList<String>)imagePathList);//传递已选图片给照片浏览页
            	startActivityForResult(changephoto, PICK_IMAGE_VIEW);
            	dialog.dismiss();
            }
        });
        builder.create().show();
	}


	/**
	 * 把图片压缩保存给七牛传
	 */
	private void ImageStart() {
		// Resets all loop state so a repeated submit starts with no URLs and a zero counter.
		QINIULIST.clear();
		qiniuUri.clear();
		imageUrl = "";
		imageqiniucontent = 0;
		QINIUIMAGEOK = false;
		for (int j = 0; j < imagePathList.size(); j++) {
			// Example: three images are saved as yinwan0, yinwan1 and yinwan2. QINIULIST records
			// the matching .jpg paths in external storage, and delet removes them later.
			BitmapUtil.saveMyBitmap("yinwan"+j, BitmapUtil.getimage(imagePathList.get(j)));
			QINIULIST.add(Environment.getExternalStorageDirectory()+"/yinwan"+j+".jpg");
		}
	}



	/**
	 * Handler用来处理七牛回调
	 */
	private Handler myhanHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				// Counted before the token request, so the callbacks read the next index from this
				// value.
				imageqiniucontent++;
				ISSTART=true;
				TimeName=QiniuUtil.getKeyName();
				new loadGetTokenTask().execute();
				break;
			case IMG_OK:
				if (QINIUIMAGEOK) {
					// Without a network the feedback is not submitted; a toast is shown and the
					// button is enabled again.
					if (NetUtil.checkNet(CompanyFeedApplyActivity.this)) {
						imageUrl=imageUrl.replace("[", "").replace("]", "").replace(" ", "");
						ISSTART=true;
						new LoadFeedApplyTask().execute();
					} else {
						Toast.makeText(context,
								R.string.NoSignalException, Toast.LENGTH_SHORT).show();
						// Upload results are kept in imageUrl; only the dialog and button are
						// reset.
						resetApply();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");
	/**
	 * 上传图片到七牛，完成后继续下一张或提交反馈
	 */
	private void doUpload(Uri uri) {
		// Uses the key chosen in MSG_CHANGE_PHOTO for this image.
		String key = TimeName;
		PutExtras extra = new PutExtras();
		extra.params = new HashMap<String, String>();
		IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {
			@Override
			public void onProcess(long current, long total) {
				System.out.println( imageqiniucontent+"++++++++++"+current);
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(JSONObject resp) {
				// A missing key gives "", so the URL ends with the slash.
				String key = resp.optString("key", "");
				backUri="http://"+domain + "/" + key;
				qiniuUri.add(backUri);
				// Rebuilt from the list's toString each time, giving a bracketed, comma-and-space
				// separated form.
				imageUrl=""+qiniuUri;
				if(ISSTART){
				// More files remain, so the next path is taken and the loop goes on. Otherwise the
				// loop finishes and IMG_OK submits.
				if (imageqiniucontent < QINIULIST.size()) {
					imageqiniu=QINIULIST.get(imageqiniucontent);
					myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
				} else {
					QINIUIMAGEOK=true;
					myhanHandler.sendEmptyMessage(IMG_OK);
				}
				}
			}
			@Override
			public void onFailure(Exception ex) {
				// A failure moves on like a success but adds no URL, so failed images are left out
				// of imgs and the feedback is still sent after the last one.
				if(ISSTART){
				if (imageqiniucontent < QINIULIST.size()) {
					try{
						imageqiniu=QINIULIST.get(imageqiniucontent);
						myhanHandler.sendEmptyMessage(MSG_CHANGE_PHOTO);
					}catch(Exception e){
					}
				} else {
					QINIUIMAGEOK=true;
					myhanHandler.sendEmptyMessage(IMG_OK);
				}
				System.out.println("错误: " + ex.getMessage());
				}
			}
		});
	}
	public String backUri = "";
	private List<String> qiniuUri = new ArrayList<String>();
	public String imageUrl = "";
	/**
	 * Removes the compressed copies listed in QINIULIST; the originals in imagePathList are not
	 * touched.
	 */
	private void delet() {
		for (int i = 0; i < QINIULIST.size(); i++) {
			File f = new File(QINIULIST.get(i));
			if (f.exists()) {
				f.delete();
				System.out.println(QINIULIST.get(i)+"已删除");
			}
		}
	}

	/**
	 * Used on failure paths of the upload loop to hide the dialog and re-enable the submit button.
	 */
	private void resetApply() {
		try {
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
		}
		btnApply.setClickable(true);
		btnApply.setBackgroundResource(R.drawable.btn_quit_selector);
	}

	/**
	 * Fetches an upload token for the current image; onPreExecute does nothing because the dialog
	 * is already showing from the submit.
	 */
	class loadGetTokenTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject re = null;
			try {
				re = new BusinessHelper().qiniuToken();
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return re;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// For this call the upload token comes back in "msg". On status 0 the
						// chain stops here, a toast is shown and the button is enabled again.
						uptoken = result.getString("msg");
						// Starts the upload of the path chosen before this image's
						// MSG_CHANGE_PHOTO.
						doUpload(Uri.parse(imageqiniu));
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyFeedApplyActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG).show();
						resetApply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					resetApply();
				}
			} else {
				Toast.makeText(CompanyFeedApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				resetApply();
			}
		}
	}

}
