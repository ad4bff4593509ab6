/*
 * Lets the user write a neighbourhood topic with text, emoji and pictures, and hands it to
 * NeighbourService for posting. Whether the publish control is clickable depends on the typed text
 * and on showimagelist. The picture grid is driven by list, which holds either the Integer
 * placeholder 1 or the same paths as showimagelist. Pictures come back through onActivityResult
 * from the album picker, from the camera followed by a preview screen, or from the preview screen,
 * where pictures can be removed. On publish, the pictures are recompressed into QINIULIST,
 * setTopicInfo stores an unsent Topic through TopicDao, and the service is started with the same
 * data before the activity finishes with REFRESHLOCALITY.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FaceMenuAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.chat.adapter.ExpressionAdapter;
import com.renlera.yinwan.chat.adapter.ExpressionPagerAdapter;
import com.renlera.yinwan.chat.utils.SmileUtils;
import com.renlera.yinwan.chat.widget.ExpandGridView;
import com.renlera.yinwan.chat.widget.PasteEditText;
import com.renlera.yinwan.db.dao.TopicDao;
import com.renlera.yinwan.util.AppUtil;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.widget.ChildPagerView;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.KeyboardListenLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 邻里 - 发布话题
*/
@SuppressLint("SdCardPath")
public class ReleaseTopicActivity extends UIBaseActivity implements View.OnClickListener{
    //请求码与结果码
    private static final int ADDTYPE = 1020;
	/**
	 * Result code that the type picker returns; onActivityResult checks it whatever the request
	 * code was.
	 */
	private static final int TOPICTYPE = 1021;
	public  static final int REFRESH = 1121;
	/**
	 * Result set on this activity's caller just before finish() once the topic has been handed to
	 * the service.
	 */
	public  static final int REFRESHLOCALITY = 2222;//取消话题，并刷新
	public  static final int SHOWIMAGE = 1211;//图片显示，并刷新
	/**
	 * Request code for the system camera; its output file is named from cameraImageName.
	 */
	public  static final int TAKE_WITH_CAMERA = 1212;//相机拍摄
	/** 七牛 空间名称 **/
	@SuppressLint("SdCardPath")
	public static String bucketName = "";
	/** 域名 **/
	public static String domain = bucketName + "img.topics.example";
	/**
	 * Defined here but not read anywhere in this class.
	 */
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final String COPY_IMAGE = "EASEMOBIMG";
	//变量
	private TextView tvAnonymity,tvRelease,tvType;			//匿名
	private TextView tvmoreleft;											//返回
	private Button input_bar_extend_face_send;								//完成
	private GridView gvimageLoad;											//图片显示柜
	/**
	 * Backing data for GalleryAdapter: either the single Integer 1 as an empty-state placeholder
	 * or the selected paths. Every path in this class that clears it adds either paths or the
	 * placeholder again, because getCount reads list.get(0).
	 */
	private List<Object> list;												//图片显示
	private GalleryAdapter galleryAdapter;									//gallery适配器
	private KeyboardListenLayout llactivity;									//这个activity
	private LinearLayout llmoreback,llMoreRight,llAddType,input_bar_extend_face_send_ll;//更多返回，发话题
	private PasteEditText mEditTextContent;									//输入框
	private ImageView KeyboardImage,ivSmileImage;									//键盘图片，表情图片，
	private ViewPager expressionViewpager;									//表情总体
	private ToggleButton toggleButton;
	private String strTypeName = "";
	private String strContent = "";
	private ReleaseTopicActivity myContext = null;
	public String TimeName = "";
	public String backUri = "";
    public String imageUrl = "";
	/**
	 * Anonymity flag from the toggle; it is copied into the Topic and into the service bundle.
	 */
	private Boolean istoggle = false;//是否选中匿名
    private TopicDao dao;
	
	/**
	 * Output location for the camera; it is replaced by a timestamped file name each time the
	 * camera is chosen.
	 */
	Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");
	/**
	 * Paths of the recompressed copies made by ImageStart at publish time; it is cleared on each
	 * publish attempt so that retries do not pile up entries.
	 */
	List<String> QINIULIST = new ArrayList<String>();
    /**
     * Source paths of the pictures the user picked; the thumbnails, the nine-picture limit and the
     * publish checks all read this list.
     */
    private List<String> showimagelist = new ArrayList<String>();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * One Topic per activity; setTopicInfo fills it, and it is both saved locally and passed to
     * the service.
     */
    private Topic tp = new Topic();
    String nowDate = "";

	/**
	 * The placeholder must be in list before findView attaches GalleryAdapter, since the adapter's
	 * getCount reads the first element.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_topic_layout);
		myContext = this;
		dao = new TopicDao(myContext);
		list = new ArrayList<Object>();
		list.add(1);
		findView();
	}

	private List<String> folderBannerList;
	private List<String> folderList;
	
	/**
	 * Binds the views and wires the listeners for text, anonymity, emoji and keyboard state, then
	 * asks for the soft keyboard after a short delay.
	 */
	@Override
	public void findView() {
		super.findView();

		input_bar_extend_face_send = (Button) findViewById(R.id.input_bar_extend_face_send);
		input_bar_extend_face_send_ll = (LinearLayout) findViewById(R.id.input_bar_extend_face_send_ll);
		input_bar_extend_face_send_ll.setVisibility(View.GONE);
		input_bar_extend_face_send.setText("完成");
		
		
		tvRelease = (TextView) findViewById(R.id.tvRelease);				//发布
		gvimageLoad = (GridView) findViewById(R.id.gvimageLoad);	//图片展示
		tvAnonymity = (TextView) findViewById(R.id.tvAnonymity);	//匿名
		// Starts by showing the stored nickname; the toggle listener swaps it for "匿名" while
		// anonymity is on.
		tvAnonymity.setText(SharedPrefUtil.getUserBean(myContext).getNickname());

		galleryAdapter = new GalleryAdapter(myContext);				//Gallery适配器、监听
		gvimageLoad.setAdapter(galleryAdapter);
		
		KeyboardImage = (ImageView) findViewById(R.id.llKeyboard);			//键盘
		
		
		toggleButton = (ToggleButton)findViewById(R.id.toggleButton);
		// Keeps istoggle in step with the switch so that publishing sends the current choice.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				istoggle = isChecked;
				if(isChecked){
					tvAnonymity.setText("匿名");
				}else{
					tvAnonymity.setText(SharedPrefUtil.getUserBean(myContext).getNickname());
				}
			}
		});

		mEditTextContent = (PasteEditText) findViewById(R.id.topicet_sendmessage);		//输入框
		mEditTextContent.setOnClickListener(this);
		this.findViewById(R.id.llKeyboard).setOnClickListener(this);
		// After every edit, re-decides whether the publish control and the done button are active:
		// either non-blank text or at least one picture is enough.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,	int arg3)
			{
				if (!StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
					llMoreRight.setClickable(true);		//发布按钮能点击
					input_bar_extend_face_send.setClickable(true);
					input_bar_extend_face_send.setBackgroundColor(getResources().getColor(R.color.bottom_text_lightblue));
				}else {
					// Blank text alone does not disable publishing while pictures are attached.
					if (showimagelist.size()>0){
						llMoreRight.setClickable(true);		//发布按钮能点击
						input_bar_extend_face_send.setClickable(true);
						input_bar_extend_face_send.setBackgroundColor(getResources().getColor(R.color.bottom_text_lightblue));
					}else{
						llMoreRight.setClickable(false);	//发布按钮被置灰，不能点击
						input_bar_extend_face_send.setClickable(false);
						input_bar_extend_face_send.setBackgroundColor(getResources().getColor(R.color.color_tv_pressed));
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});

		llAddType = (LinearLayout) findViewById(R.id.llAddType);
		llAddType.setOnClickListener(this);
		
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		ivSmileImage = (ImageView)findViewById(R.id.ivSmileImage);
		ivSmileImage.setOnClickListener(this);
		
		tvType = (TextView)findViewById(R.id.tvType);				//话题类型
		
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);		//返回
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("返回");
		
		llMoreRight = (LinearLayout) findViewById(R.id.llMoreRight);//发布
		llMoreRight.setOnClickListener(this);

		//通用表情库
		reslist = SmileUtils.getDefaultExpressionRes(105);
	    // Builds the emoji panel from reslist, so reslist has to be loaded on the line above
	    // first.
	    initFace();
	    //延时弹出软键盘
		Timer timer = new Timer();
		// Runs 200 ms later on the Timer's own thread, giving the layout time to attach before the
		// input method is asked to show for the text field.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =(InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		}, 200);
 
		llactivity = (KeyboardListenLayout) findViewById(R.id.llactivity);
		// Switches between the keyboard icon and the smile icon as the layout reports keyboard
		// state changes.
		llactivity.setOnKeyboardStateChangedListener(new KeyboardListenLayout.IOnKeyboardStateChangedListener() {
			public void onKeyboardStateChanged(int state) {
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // InputMethodManager.isActive() with no argument reports whether any view is
                // currently active in the input method.
                boolean isOpen = imm.isActive();
				switch (state) {
				// State -2 always shows the keyboard icon; every other state chooses the icon from
				// isOpen.
				case -2:
					KeyboardImage.setVisibility(View.VISIBLE);
					ivSmileImage.setVisibility(View.GONE);    
					break;
				case -3:
					if (isOpen) {
						KeyboardImage.setVisibility(View.GONE);
						ivSmileImage.setVisibility(View.VISIBLE); 
					}else{
						KeyboardImage.setVisibility(View.VISIBLE);
						ivSmileImage.setVisibility(View.GONE); 
					}
					break;
				case -1:
					if (isOpen) {
						KeyboardImage.setVisibility(View.GONE);
						ivSmileImage.setVisibility(View.VISIBLE); 
					}else{
						KeyboardImage.setVisibility(View.VISIBLE);
						ivSmileImage.setVisibility(View.GONE); 
					}
					break;
				default:
					if (isOpen) {
						KeyboardImage.setVisibility(View.GONE);
						ivSmileImage.setVisibility(View.VISIBLE); 
					}else{
						KeyboardImage.setVisibility(View.VISIBLE);
						ivSmileImage.setVisibility(View.GONE); 
					}
					break;
				}
			}
		});
	}
	
	
	/**
	 * Recomputes the grid height and the publish clickability on each return. This also re-enables
	 * publishing after the login screen, because the publish click turns it off.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setListViewHeight();										//设置图片的高度
		galleryAdapter.notifyDataSetChanged();						//刷新适配器
		if (!StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
			llMoreRight.setClickable(true);							//发布按钮能点击
		}else {
			if (showimagelist.size()>0){
				llMoreRight.setClickable(true);						//发布按钮能点击
			}else
			llMoreRight.setClickable(false);						//发布按钮被置灰，不能点击
		}
	}
	
	private List<String> reslist;

	/**
	 * Builds emoji page i as a grid of up to 20 names from reslist, with a delete key appended.
	 * For example, with 45 names, 45/20-1 = 1, so pages 0 and 1 take 20 names each and page 2
	 * takes names 40 to 44.
	 */
	private View getGridChildView(int i) {
	    View view = View.inflate(this, R.layout.expression_gridview, null);
	    ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
	    List<String> list = new ArrayList<String>();
	    // 每页20个表情，最后一页取剩余部分
	    if (i <= reslist.size() / 20 - 1) {
	        list.addAll(reslist.subList(i * 20, (i + 1) * 20));
	    } else {
			list.addAll(reslist.subList(i * 20, reslist.size()));
		}
	    // This sentinel name is always the last cell of each page and acts as the backspace key.
	    list.add("delete_expression");
	    final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
	    gv.setAdapter(expressionAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell's name is matched against "delete_expression" to tell the backspace
                    // key from an emoji.
                    String filename = (String) expressionAdapter.getItem(position);
                    try {
                        if(filename != "delete_expression"){ // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Class clz = Class.forName("com.renlera.yinwan.chat.utils.SmileUtils");
                            Field field = clz.getField(filename);
                            mEditTextContent.append(SmileUtils.getSmiledText(ReleaseTopicActivity.this, (String) field.get(null)));
                        }else {
                            if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                                // Backspace works from the cursor: text from the last "[" before
                                // the cursor to the cursor is removed as one unit when it is a
                                // known emoji key, otherwise only one character is removed. For
                                // "hi[smile]" with the cursor at the end and "[smile]" a known
                                // key, all seven characters go.
                                int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0) {
                                    String body = mEditTextContent.getText().toString();
                                    String tempStr = body.substring(0, selectionStart);
                                    int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            mEditTextContent.getEditableText().delete(i, selectionStart);
                                        else
                                            mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                    } else {
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
	    return view;
	}
	
	/**
	 * Routes clicks on the text field, the icon switcher, the type row, the back button and
	 * publish.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topicet_sendmessage:
		case R.id.llKeyboard:     
			mEditTextContent.setFocusable(true);
			mEditTextContent.setFocusableInTouchMode(true);
			mEditTextContent.requestFocus();
			// Tapping into the text closes the emoji panel and puts the smile icon back.
			if (extendContainerLayout.getVisibility()== View.VISIBLE) {
				extendContainerLayout.setVisibility(View.GONE);
				KeyboardImage.setVisibility(View.GONE);
				ivSmileImage.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ivSmileImage:		//表情
			KeyboardImage.setVisibility(View.VISIBLE);
			ivSmileImage.setVisibility(View.GONE);

			extendContainerLayout.setVisibility(View.VISIBLE);
			InputMethodManager objInputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard so that the emoji panel replaces it.
			objInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.llAddType:    	//选择话题类型
			Intent addTypeIntent = new Intent(this, NeighbourAddTypeActivity.class);
            // Passes the current type to the picker, or "无" when no type is set or the type is
            // "全部".
            if (!StringUtil.isBlank(strTypeName) && !strTypeName.equals("全部"))
                addTypeIntent.putExtra("type", strTypeName);
            else addTypeIntent.putExtra("type", "无");
			startActivityForResult(addTypeIntent, ADDTYPE);
			break;
		case R.id.llmoreback:		//返回
            // Asks for confirmation only when there is something to lose: text or pictures.
            if (showimagelist.size() > 0 || !StringUtil.isBlank(mEditTextContent.getText().toString().trim()))
				showDiscardDialog();
            else finish();
			break;
		case R.id.llMoreRight:		//发布
			// Publishing needs non-blank text or at least one picture.
			if (StringUtil.isBlank(mEditTextContent.getText().toString().trim())
					&& showimagelist.size() <= 0) {
				ToastUtil.showShort(myContext, "请输入发布内容或添加图片");
			} else {
				if (!StringUtil.isFastDoubleClick()) {
					// Disabled at once and guarded against fast double taps, so that one press
					// sends one topic.
					llMoreRight.setClickable(false);   // 不能点击
					QINIULIST.clear();
					strContent = mEditTextContent.getText().toString().trim();
					Handler mHandler = new Handler();
					// The work runs 500 ms later on this thread's looper. ImageStart must fill
					// QINIULIST and nowDate must be set before setTopicInfo, which reads both.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (showimagelist.size() > 0) {
								ImageStart();
							}
							nowDate = sdf.format(new Date(System.currentTimeMillis()));
							if (SharedPrefUtil.checkLogin(myContext)) {
								// The Topic is saved locally before the service starts, and tp
								// travels in the intent alongside the loose bundle values.
								setTopicInfo();
								Intent intent = new Intent(myContext, NeighbourService.class);
								Bundle bundle = new Bundle();

								bundle.putString("content", strContent);
								bundle.putString("strTypeName", strTypeName);
								bundle.putString("straddTime", tp.getAddTime());
								bundle.putBoolean("istoggle", istoggle);
								bundle.putStringArrayList("qiniuImage", (ArrayList<String>) QINIULIST);
								intent.putExtras(bundle);
                                intent.putExtra("tp", tp);
								startService(intent);

								setResult(REFRESHLOCALITY, intent);
								finish();

							} else {
								// When not logged in, nothing is saved; the login screen opens and
								// the publish control stays disabled until onResume recomputes it.
								startActivity(new Intent(myContext, LoginActivity.class));
							}
						}
					}, 500);
				}
			}
			break;
		}
	}

	private String cameraImageName;
	/**
	 * Offers two sources: the album picker, which receives the current selection and returns the
	 * full new list under SHOWIMAGE, or the camera, which writes to a new timestamped file.
	 */
	public void showAlertDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("选择方式");
		
		//相册
		builder.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                Intent changephoto = new Intent(myContext, MainPhotoActivity.class);
                changephoto.putStringArrayListExtra("imagelist",
                        (ArrayList<String>) showimagelist);
                startActivityForResult(changephoto, SHOWIMAGE);
                dialog.dismiss();
			}
		});
		
		//拍照
		builder.setNegativeButton("相机拍摄", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                // A 14-digit second-resolution stamp names the file; the TAKE_WITH_CAMERA and 111
                // results rebuild the same path from cameraImageName.
                cameraImageName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
				finalUri = Uri.parse("file:///sdcard/temp"+cameraImageName+".jpg");
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", finalUri);
				startActivityForResult(intent, TAKE_WITH_CAMERA);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
    /**
     * Confirmation before leaving with unsaved input; choosing "确定" closes the activity without
     * saving.
     */
    public void showDiscardDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("是否放弃发布");

		//取消
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		//确定放弃
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
    
    /**
     * Merges results from the type picker, the album picker, the preview screen and the camera
     * back into strTypeName, showimagelist and list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == TOPICTYPE) {
            Utils.hideKeyboard(myContext);
            strTypeName = data.getStringExtra("typeName");
            // "全部" and "无" both mean no type, stored as an empty string.
            if (strTypeName.equals("全部") || strTypeName.equals("无")) {
                strTypeName = "";
            }
            tvType.setText(strTypeName);
        }

        switch (requestCode) {
        case SHOWIMAGE:
            if (data != null && data.getStringArrayListExtra("list") != null) {
                // The picker returns the whole selection; an empty one puts the placeholder back.
                showimagelist = data.getStringArrayListExtra("list");
                list.clear();
                for (int ii = 0; ii < showimagelist.size(); ii++) {
                    list.add(showimagelist.get(ii));
                }
                if (list.isEmpty()) {
                    list.add(1);
                }
                galleryAdapter.notifyDataSetChanged();
                setListViewHeight();
            }
            break;
        // Request 0 is the preview opened from a thumbnail. It returns the remaining paths joined
        // with commas, or nothing when cancelled.
        case 0:							//预览，再返回选择图片
			list.clear();
	        if (data!=null) {
                String imageBackPath = data.getStringExtra("imagePath");
				if (imageBackPath != null && imageBackPath.trim().length() > 0) {
					// For example, "a.jpg,b.jpg," splits into [a.jpg, b.jpg], since String.split
					// drops trailing empty strings.
					showimagelist = getImagePath(imageBackPath);
					if (showimagelist != null && showimagelist.size() > 0) {
						for (int i = 0; i < showimagelist.size(); i++) {
							list.add(showimagelist.get(i));
						}
					} else {
						list.add(1);
					}
				} else {
					// An empty returned string means every picture was removed.
					showimagelist.clear();
					list.add(1);
				}
            }else {
                // With no result data, list is rebuilt from the unchanged selection.
                if (showimagelist.size() > 0) {
                    list.addAll(showimagelist);
                } else {
                    list.add(1);
                }
            }
            galleryAdapter.notifyDataSetChanged();
            break;
        case TAKE_WITH_CAMERA:	//拍照
            // The camera result is ignored unless the file was actually written; if it was, it is
            // sent to the preview screen under request 111.
            File file = new File("/sdcard/temp"+cameraImageName+".jpg");
            if (file.exists()) {
                String cameraPath = file.getPath();
                Intent intent = new Intent(context, ShowImgActivity.class);
                intent.putExtra("position",1);
                intent.putExtra("iscamera",true);
                intent.putExtra("imagePath", cameraPath);
                intent.putExtra("productName", "图片预览");
                startActivityForResult(intent,111);
            }
            break;
        // Request 111 is the camera preview. Commas are removed from the returned path, and the
        // placeholder is dropped only when it is the sole item, so the new picture replaces it
        // rather than joining it.
        case 111:
            if (data != null) {
                String imageBackPaths = data.getStringExtra("imagePath");
                imageBackPaths = imageBackPaths.replace(",", "");
                if (!StringUtil.isBlank(imageBackPaths)) {
                    if (list.size() == 1 && list.get(0) instanceof Integer) {
                        list.clear();
                    }
                    showimagelist.add(imageBackPaths);
                    list.add(imageBackPaths);
                    galleryAdapter.notifyDataSetChanged();
                }
            }else{
                // No data means the shot was rejected, so the temporary camera file is deleted.
                File filee = new File("/sdcard/temp"+cameraImageName+".jpg");
                if (filee.exists()){
                    try {
                        filee.delete();
                    }catch (Exception e){

                    }
                }
            }
            break;
        default:
            break;
        }
        
    }

    //获取前台传来字符串中的图片地址
    private List<String> getImagePath(String str){
        // Splits the comma-joined path string from the preview screen into separate paths.
        List<String> list = new ArrayList<String>();
        String[] image = str.split(",");
        for(int i=0;i<image.length;i++){
            list.add(image[i]);
        }
        return list;
    }

    /**
     * Recompresses each selected picture under the name "yinwan" + current millis + index, and
     * records the matching /sdcard path in QINIULIST, in the same order as showimagelist.
     */
    private  void ImageStart(){
        String nowData = System.currentTimeMillis()+"";
        for (int j = 0; j < showimagelist.size();j++){
			BitmapUtil.saveMyBitmap("yinwan"+nowData+j, BitmapUtil.getimage(showimagelist.get(j)));
			QINIULIST.add("/sdcard/"+"yinwan"+nowData+j+".jpg");
        }
    }

    //动态设置ListView的高度
    public void setListViewHeight() {
    	// Sizes the grid so that it shows every row without scrolling, by adding up the measured
    	// heights of rowCount item views.
    	if (galleryAdapter != null) {
    		int totalHeight = 0;
    		int rowCount;
    		// rowCount uses integer division: 4 or 8 items give 1 or 2 rows; 5 items give 5/4+1 =
    		// 2; 1 item gives 0+1 = 1.
    		if (galleryAdapter.getCount()==4 || galleryAdapter.getCount()==8) {
    			rowCount = (int) Math.ceil(galleryAdapter.getCount()/4);
    		}else {
    			rowCount = (int) Math.ceil(galleryAdapter.getCount()/4)+1;
    		}
    		for (int i = 0; i < rowCount; i++) {
    			View listItem = galleryAdapter.getView(i, null, gvimageLoad);
    			listItem.measure(0, 0);
    			totalHeight += listItem.getMeasuredHeight();
    		}
    		ViewGroup.LayoutParams params = gvimageLoad.getLayoutParams();
    		params.height = totalHeight;
    		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
    		gvimageLoad.setLayoutParams(params);
    	}
    }
    
    
    /*
     * 显示图片的Gallery
     */
    class GalleryAdapter extends BaseAdapter {
    	private Context context;

    	public GalleryAdapter(Context context) {
    		this.context = context;
    	}

    	/**
    	 * The adapter shows one cell per picture plus a trailing add cell; while only the
    	 * placeholder is held, it shows a single cell.
    	 */
    	@Override
    	public int getCount() {
            // For example, list [1] gives 1, and three paths give 4.
            return (list == null || !(list.get(0) instanceof Integer))&&list!=null?list.size() + 1:1;
    	}

    	@Override
    	public Object getItem(int arg0) {
    		return list.get(arg0);
    	}

    	@Override
    	public long getItemId(int arg0) {
    		return arg0;
    	}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.image_load_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.ivtopicload = (ImageView) convertView.findViewById(R.id.ivtopicload);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The last cell of a multi-cell grid is the add button. A lone cell is the
            // placeholder, which still opens the add dialog on tap because it is also the last
            // position.
            if (getCount()>1&&position == getCount()-1) {
                viewHolder.ivtopicload.setImageResource(R.drawable.btn_release_pic_add);
            } else {
                if (getItem(position) instanceof Integer) {//1、 当第一张图片的时候显示默认图片
                    viewHolder.ivtopicload.setImageResource(R.drawable.icon_default_release_pic);
                } else {
                    // The thumbnail is read from showimagelist by the same position, which relies
                    // on list mirroring it.
                    viewHolder.ivtopicload.setImageBitmap(BitmapUtil.createImageThumbnail(showimagelist.get(position)));
                }
            }
            viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != getCount()-1) {
                        Intent intent = new Intent(context, ShowImgActivity.class);
                        // The preview screen is given a 1-based position and every path joined
                        // with commas, including a trailing comma.
                        intent.putExtra("position",position+1);
                        intent.putExtra("isTopic",true);
                        String imagepaht = "";
                        for (int ii = 0; ii < showimagelist.size();ii++){
                            imagepaht = imagepaht+showimagelist.get(ii)+",";
						}
                        intent.putExtra("imagePath", imagepaht);
                        intent.putExtra("productName", "图片预览");
                        startActivityForResult(intent, 0);
                    }else{
                        // Adding stops once nine pictures are held.
                        if (showimagelist.size()>=9){
                            ToastUtil.showShort(myContext, "最多选取9张图片");
                        }else
                        showAlertDialog();
                    }
                }
            });
            
            return convertView;
        }
    }
    
    //避免重复找控件
    static final class ViewHolder {
        /**
         * Caches the cell's image view in the row's tag so that recycled views skip findViewById.
         */
        ImageView ivtopicload;
    }
    
    /**
     * 监听返回按钮
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is always consumed: with no text and no pictures the activity closes, otherwise the
    	// discard dialog decides.
    	boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showimagelist.size() == 0 && StringUtil.isBlank(mEditTextContent.getText().toString().trim()))
                    finish();
			else showDiscardDialog();
        }else{
            result = super.onKeyDown(keyCode, event);
        }
    	return result;
    }
    
    
    
    /**
     * Builds the outgoing Topic from the stored user, the form state and the compressed paths,
     * marks it as not yet succeeded, and saves it through TopicDao. It also records its add time
     * in the application-wide releasingTopicAddTimes list.
     */
    private void setTopicInfo() {

        UserBean ub = new UserBean();
        ub.setId(SharedPrefUtil.getUserBean(myContext).getId() + "");
        ub.setNickname(SharedPrefUtil.getUserBean(myContext).getNickname());
        ub.setPhoto(SharedPrefUtil.getUserBean(myContext).getPhoto());
        ub.setRealname("");
        ub.setIntro("");
        tp.setUserId(SharedPrefUtil.getUserBean(myContext).getId() + "");
        tp.setUser(ub);
        tp.setAddTime(nowDate);
        tp.setAnonymous(istoggle);
        tp.setIsLike(false);
        tp.setCount("0");
        tp.setContent(strContent);
        tp.setCommentSize(0);
        tp.setLikeSize("0");
        tp.setLocationName(SharedPrefUtil.getLocationName(myContext));
        tp.setType(strTypeName);
        // List.toString gives "[a.jpg, b.jpg]", and stripping brackets and spaces leaves
        // "a.jpg,b.jpg"; an empty list gives "".
        imageUrl = QINIULIST+"";
        imageUrl = imageUrl.replace("[","").replace("]","").replace(" ","");
        tp.setImgs(imageUrl);
        tp.setIssucess(false);
        dao.addOrUpdate(tp);
        CommonApplication.getInstance().releasingTopicAddTimes.add(nowDate);

    }

	/**
	 * Builds exactly six emoji pages, indexes 0 to 5, so reslist must have enough names for page 5
	 * to start.
	 */
	private List<View> getPagerChildViews() {
		List<View> views = new ArrayList<View>();
		View gv0 = getGridChildView(0);
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		View gv3 = getGridChildView(3);
		View gv4 = getGridChildView(4);
		View gv5 = getGridChildView(5);
		views.add(gv0);
		views.add(gv1);
		views.add(gv2);
		views.add(gv3);
		views.add(gv4);
		views.add(gv5);
		return views;
	}

	/**
	 * Keeps the menu strip in step with the outer pager: the selected page scrolls the menu and
	 * moves its highlight.
	 */
	private ViewPager.OnPageChangeListener fatherPagerChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixel) {

		}

		@Override
		public void onPageSelected(int position) {
			faceGrid.smoothScrollToPosition(position);
			faceMenuAdapter.setCurrFocusId(position);
			faceMenuAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private LinearLayout extendContainerLayout; //总体表情
	private LinearLayout extendfaceContainerLayout; //表情children
	private ViewPager faceLayoutPager; //表情children的pager
	private HorizontalScrollView faceMenuScroll; //表情menu
	private GridView faceGrid; //表情menu gridview
	private FaceMenuAdapter faceMenuAdapter;

	/**
	 * Nests the six emoji pages inside a single ChildPagerView, which is the only page of the
	 * outer pager, and sizes the menu strip at 60 dp per menu icon by 48 dp tall. Menu taps move
	 * the outer pager, and outer page changes move the menu.
	 */
	private void initFace() {
		extendContainerLayout = (LinearLayout) this.findViewById(R.id.input_bar_container);
		// The panel starts hidden; onClick on the smile icon or the text field toggles it.
		extendContainerLayout.setVisibility(View.GONE);

		extendfaceContainerLayout = (LinearLayout) extendContainerLayout.findViewById(R.id.input_bar_extend_face_container);
		faceLayoutPager = (ViewPager) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_vpager);
		ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(getPagerChildViews());
		ChildPagerView faceView = new ChildPagerView(this, adapter);
		List<View> faceViews = new ArrayList<View>();
		faceViews.add(faceView);
		faceLayoutPager.setAdapter(new ExpressionPagerAdapter(faceViews));
		faceLayoutPager.setOnPageChangeListener(fatherPagerChangeListener);

		faceMenuScroll = (HorizontalScrollView) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_menu_horscroll);
		faceGrid = (GridView) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_menu_grid);
		faceMenuScroll.setRight(-11);
		faceMenuScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				AppUtil.dip2px(this, 60 * getFaceMenuImages().size()),
				AppUtil.dip2px(this, 48));
		faceGrid.setLayoutParams(param);

		faceMenuAdapter = new FaceMenuAdapter(this, 0);
		faceMenuAdapter.setImages(getFaceMenuImages());

		faceGrid.setAdapter(faceMenuAdapter);
		// One column per menu icon keeps the strip on a single row.
		faceGrid.setNumColumns(faceMenuAdapter.getCount());
		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				faceMenuAdapter.setCurrFocusId(position);
				faceMenuAdapter.notifyDataSetChanged();
				faceLayoutPager.setCurrentItem(position);
			}
		});
		this.findViewById(R.id.input_bar_extend_face_send).setOnClickListener(this);
	}

	/**
	 * Returns the built-in smiley_0 icon first, then every file in folderBannerList that decodes;
	 * files that fail to decode are skipped. A null or empty folderBannerList leaves only the
	 * built-in icon.
	 */
	private List<Bitmap> getFaceMenuImages() {
		Bitmap bmp;
		List<Bitmap> list = new ArrayList<Bitmap>();

		bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.smiley_0);
		list.add(bmp);

		if (folderBannerList == null || folderBannerList.size() <= 0) {
			return list;
		}
		for (int i = 0; i < folderBannerList.size(); i++) {
			bmp = BitmapFactory.decodeFile(folderBannerList.get(i));
			if (null != bmp) {
				list.add(bmp);
			}
		}
		return list;
	}
}
