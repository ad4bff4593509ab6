/*
 * Lets a user compose and publish a topic post made of text with smileys, up to nine pictures, an
 * optional type and an anonymity switch. Pictures come from an album picker or the camera and pass
 * through a preview screen. They are held as paths in showimagelist, while list mirrors them for
 * GalleryAdapter, with an Integer placeholder meaning no pictures yet. On send, after a 500 ms
 * delay, the pictures are compressed into copies whose paths fill QINIULIST. A Topic is then
 * filled in, stored through TopicDao and handed to NeighbourService. The send button stays
 * disabled until text or a picture is present.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.db.dao.TopicDao;
import com.renlera.yinwan.thirdpart.chat.adapter.ExpressionAdapter;
import com.renlera.yinwan.thirdpart.chat.adapter.ExpressionPagerAdapter;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;
import com.renlera.yinwan.thirdpart.chat.widget.ExpandGridView;
import com.renlera.yinwan.thirdpart.chat.widget.PasteEditText;
import com.renlera.yinwan.util.AppUtil;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ChildPagerView;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.KeyboardListenLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns all compose state. The nested GalleryAdapter reads list and showimagelist
 * directly, so any change to either must be followed by notifyDataSetChanged, and by
 * setListViewHeight when the number of rows can change.
 */
@SuppressLint("SdCardPath")
public class ReleaseTopicActivity extends UIBaseActivity implements
        View.OnClickListener {

    /**
     * Request code for the type picker. Its answer is recognised in onActivityResult by the
     * TOPICTYPE result code, not by this request code.
     */
    private static final int ADDTYPE = 1020;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final String COPY_IMAGE = "EASEMOBIMG";

    private TextView tvRelease;

    private LinearLayout llAddType;
    private ImageView KeyboardImage;
    private TextView tvType;
    private PasteEditText mEditTextContent;
    /**
     * Result code set by the type picker. onActivityResult checks it before, and separately from,
     * the request-code switch, and reads the "typeName" extra.
     */
    private static final int TOPICTYPE = 1021;
    private GridView gvimageLoad;
    private TextView tvAnonymity;
    private GalleryAdapter galleryAdapter;
    /**
     * Request code for the album picker, whose result carries the full selection in the "list"
     * extra.
     */
    public static final int SHOWIMAGE = 1211;
    /**
     * Request code for the camera capture. The shot is read back from the file named by
     * cameraImageName.
     */
    public static final int TAKE_WITH_CAMERA = 1212;
    /**
     * Grid model holding either one Integer placeholder or the picture paths in the same order as
     * showimagelist. GalleryAdapter tests list.get(0) to tell which, so each branch that clears it
     * refills it in the same step.
     */
    private List<Object> list;
    private ToggleButton toggleButton;
    private TextView tvmoreleft;
    private LinearLayout llmoreback;
    private LinearLayout llMoreRight;
    private TopicDao dao;
    private LinearLayout extendContainerLayout;
    private LinearLayout extendfaceContainerLayout;
    private ViewPager faceLayoutPager;
    private ImageView ivSmileImage;
    private List<String> reslist;
    private FaceMenuAdapter faceMenuAdapter;
    private GridView faceGrid;
    private HorizontalScrollView faceMenuScroll;
    private List<String> folderBannerList;
    private List<String> folderList;
    @SuppressLint("SdCardPath")
    public static String bucketName = "";
    public static String domain = bucketName + "img.topics.example";
    private KeyboardListenLayout llactivity;
    private ViewPager expressionViewpager;
    /**
     * Timestamp chosen when the camera is launched. showAlertDialog, the TAKE_WITH_CAMERA case and
     * the discard branch of request 111 all build the same /sdcard/temp<name>.jpg path from it, so
     * it must not change before the result returns.
     */
    private String cameraImageName;
    public static final int REFRESH = 1121;
    /**
     * Result code returned to the caller when it did not ask to be taken to the topic screen after
     * sending.
     */
    public static final int REFRESHLOCALITY = 2222;
    /**
     * Chosen topic type, where "" means none; "全部" and "无" from the picker are both stored as "".
     */
    private String strTypeName = "";
    /**
     * Trimmed text captured when send is pressed, before the 500 ms delay, so edits made during
     * the delay are not posted.
     */
    private String strContent = "";

    private ReleaseTopicActivity myContext = null;
    public String TimeName = "";
    public String backUri = "";
    private Button input_bar_extend_face_send;
    public String imageUrl = ""; // 用于组装上传给服务器的图片
    /**
     * Anonymity switch state, copied into both the Topic and the service bundle.
     */
    private Boolean istoggle = false;
    /**
     * Camera output URI, replaced by a timestamped file each time the camera is chosen.
     */
    Uri finalUri = Uri.parse("file:///sdcard/temp.jpg");

    /**
     * Cleared on each send, then filled by ImageStart with the paths of the compressed copies, one
     * per attached picture in order. setTopicInfo joins it into the Topic image string.
     */
    List<String> QINIULIST = new ArrayList<String>();// 构建图片七牛路径
    /**
     * Paths of the pictures currently attached, kept to at most nine by the add tile. Both the
     * send button and the discard prompt count a non-empty list as content.
     */
    private List<String> showimagelist = new ArrayList<>();
    /**
     * Format of the add time stamped on the Topic and recorded in CommonApplication's releasing
     * list.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Read from the "NeedToTopic" extra. After sending, it decides between returning a result to
     * the caller and opening NeighbourMainActivity.
     */
    private boolean isNeedToTopic = false;
    /**
     * The single Topic instance. setTopicInfo fills it, TopicDao stores it, and it goes to the
     * service as the "tp" extra.
     */
    private Topic tp = new Topic();

    /**
     * Add time captured inside the delayed send runnable, just before setTopicInfo reads it.
     */
    String nowDate = "";

    /**
     * Creates the DAO and the placeholder-only grid model before findView attaches GalleryAdapter,
     * because getCount reads list.get(0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_topic_layout);
        this.myContext = ReleaseTopicActivity.this;
        dao = new TopicDao(myContext);
        list = new ArrayList<Object>();
        // The Integer placeholder makes the grid show one default tile, and tapping it opens the
        // picture-source dialog.
        list.add(1);
        isNeedToTopic = getIntent().getBooleanExtra("NeedToTopic", false);
        findView();
    }

    /**
     * Binds views and listeners, builds the smiley panel and opens the soft keyboard shortly after
     * start. reslist must be loaded before initFace, because the smiley pages are cut from it.
     */
    @SuppressLint("SdCardPath")
    @Override
    public void findView() {
        super.findView();
        input_bar_extend_face_send = (Button) findViewById(R.id.input_bar_extend_face_send);
        input_bar_extend_face_send.setText("完成");
        tvRelease = (TextView) findViewById(R.id.tvRelease);
        gvimageLoad = (GridView) findViewById(R.id.gvimageLoad);
        tvAnonymity = (TextView) findViewById(R.id.tvAnonymity);
        // Starts with the stored nickname; the anonymity toggle swaps it for "匿名" and back.
        tvAnonymity.setText(SharedPrefUtil.getUserBean(myContext).getNickname());
        galleryAdapter = new GalleryAdapter(myContext);
        gvimageLoad.setAdapter(galleryAdapter);
        KeyboardImage = (ImageView) findViewById(R.id.llKeyboard);

        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        toggleButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        istoggle = isChecked;
                        if (isChecked) {
                            tvAnonymity.setText("匿名");
                        } else {
                            tvAnonymity.setText(SharedPrefUtil.getUserBean(
                                    myContext).getNickname());
                        }
                    }
                });
        mEditTextContent = (PasteEditText) findViewById(R.id.topicet_sendmessage);
        mEditTextContent.setOnClickListener(this);
        findViewById(R.id.llKeyboard).setOnClickListener(this);

        // Keeps the send button and the smiley panel's finish button in step with the content.
        // Both are enabled with a highlight colour when the trimmed text is non-blank or a picture
        // is attached; otherwise they are disabled and greyed.
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
                    llMoreRight.setClickable(true);
                    input_bar_extend_face_send.setClickable(true);
                    input_bar_extend_face_send.setBackgroundColor(getResources().getColor(R.color.bottom_text_lightblue));
                } else if (showimagelist.size() > 0) {
                    llMoreRight.setClickable(true);
                    input_bar_extend_face_send.setClickable(true);
                    input_bar_extend_face_send.setBackgroundColor(getResources().getColor(R.color.bottom_text_lightblue));
                } else {
                    llMoreRight.setClickable(false);
                    input_bar_extend_face_send.setClickable(false);
                    input_bar_extend_face_send.setBackgroundColor(getResources().getColor(R.color.color_tv_pressed));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        llAddType = (LinearLayout) findViewById(R.id.llAddType);
        llAddType.setOnClickListener(this);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        ivSmileImage = (ImageView) findViewById(R.id.ivSmileImage);
        ivSmileImage.setOnClickListener(this);
        tvType = (TextView) findViewById(R.id.tvType);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("发布");
        llMoreRight = (LinearLayout) findViewById(R.id.llMoreRight);
        llMoreRight.setOnClickListener(this);
        reslist = SmileUtils.getDefaultExpressionRes(105);

        initFace();

        // 定时打开软键盘
        final Timer timer = new Timer();
        // After 200 ms, shows the soft keyboard for the editor, then cancels the timer so its
        // thread ends.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEditTextContent
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextContent, 0);
                timer.cancel();
            }

        }, 200);
        // Swaps the keyboard and smiley icons as the layout reports keyboard changes, so the icon
        // shown switches to the other input.
        llactivity = (KeyboardListenLayout) findViewById(R.id.llactivity);
        llactivity
                .setOnKeyboardStateChangedListener(new KeyboardListenLayout.IOnKeyboardStateChangedListener() {

                    @Override
                    public void onKeyboardStateChanged(int state) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        boolean isOpen = imm.isActive();
                        // KEYBOARD_STATE_HIDE always shows the keyboard icon; every other state
                        // picks the icon from InputMethodManager.isActive().
                        switch (state) {
                            case KeyboardListenLayout.KEYBOARD_STATE_SHOW:
                                if (isOpen) {
                                    KeyboardImage.setVisibility(View.GONE);
                                    ivSmileImage.setVisibility(View.VISIBLE);
                                } else {
                                    KeyboardImage.setVisibility(View.VISIBLE);
                                    ivSmileImage.setVisibility(View.GONE);
                                }
                                break;
                            case KeyboardListenLayout.KEYBOARD_STATE_HIDE:
                                KeyboardImage.setVisibility(View.VISIBLE);
                                ivSmileImage.setVisibility(View.GONE);
                                break;
                            default:
                                if (isOpen) {
                                    KeyboardImage.setVisibility(View.GONE);
                                    ivSmileImage.setVisibility(View.VISIBLE);
                                } else {
                                    KeyboardImage.setVisibility(View.VISIBLE);
                                    ivSmileImage.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Recomputes the grid height and redraws the grid, then re-enables send if there is content.
     * This also undoes the disabling done by a send that went to the login screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setListViewHeight();
        galleryAdapter.notifyDataSetChanged();

        if (!StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
            llMoreRight.setClickable(true);
        } else if (showimagelist.size() > 0) {
            llMoreRight.setClickable(true);
        } else {
            llMoreRight.setClickable(false);
        }
    }

    /**
     * Builds one page of the smiley grid from 20 entries of reslist plus a trailing
     * "delete_expression" cell. Pages up to reslist.size()/20 - 1 are full, and later pages take
     * the remainder. With 45 entries, pages 0 and 1 get 20 each and page 2 gets entries 40 to 44,
     * giving 21, 21 and 6 cells. subList throws if page * 20 exceeds reslist.size().
     */
    private View getGridChildView(int page) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (page <= (reslist.size() / 20 - 1)) {
            list.addAll(reslist.subList(page * 20, (page + 1) * 20));

        } else {
            list.addAll(reslist.subList(page * 20, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entry names double as names of public static String fields in SmileUtils, which
                // are read by reflection to get the smiley text. Any exception here or in deletion
                // is caught and ignored, so the tap then does nothing.
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情

                        Class<?> clz = Class.forName("com.renlera.yinwan.thirdpart.chat.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        // append adds the smiley at the end of the text, not at the cursor.
                        mEditTextContent.append(SmileUtils.getSmallSmiledText(ReleaseTopicActivity.this, (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {

                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = mEditTextContent.getText().toString();
                                // Only the text before the cursor is examined, so a smiley token
                                // is removed whole only when it ends exactly at the cursor.
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    // Example: with text "ab[k]" and the cursor at 5, i is 2 and
                                    // cs is "[k]". If SmileUtils knows that key, characters 2 to 5
                                    // are removed, leaving "ab"; otherwise only "]" is removed.
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEditTextContent.getEditableText().delete(i,
                                                selectionStart);
                                    else
                                        mEditTextContent.getEditableText().delete(
                                                selectionStart - 1, selectionStart);
                                } else {
                                    mEditTextContent.getEditableText().delete(
                                            selectionStart - 1, selectionStart);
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
     * One handler for every view registered with this. The cases keep the panel and icons paired:
     * when extendContainerLayout is visible, KeyboardImage shows; when it is hidden, ivSmileImage
     * shows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:

                // Leaving with text or pictures asks first, while an empty draft closes at once.
                // onKeyDown applies the same rule to the back key.
                if (showimagelist.size() > 0
                        || !StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
                    showDiscardDialog();
                } else {
                    finish();
                }

                break;
            case R.id.ivSmileImage:
                KeyboardImage.setVisibility(View.VISIBLE);
                ivSmileImage.setVisibility(View.GONE);
                // Opening the smiley panel hides the soft keyboard, using the focused view's
                // window token.
                extendContainerLayout.setVisibility(View.VISIBLE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.llAddType:
                Intent addTypeIntent = new Intent(this,

                        NeighbourAddTypeActivity.class);

                // The picker receives "无" when no type is set or the type is "全部", and the current
                // type otherwise.
                if (StringUtil.isBlank(strTypeName)
                        || strTypeName.equals("全部")) {
                    addTypeIntent.putExtra("type", "无");
                } else {
                    addTypeIntent.putExtra("type", strTypeName);
                }

                startActivityForResult(addTypeIntent, ADDTYPE);
                break;

            case R.id.llMoreRight:
                if (StringUtil.isBlank(mEditTextContent.getText().toString().trim())
                        && showimagelist.size() <= 0) {
                    ToastUtil.showShort(myContext, "请输入发布内容或添加图片");
                } else {
                    // isFastDoubleClick filters out a quick second tap. Disabling llMoreRight
                    // blocks further taps until onResume or the text watcher enables it again.
                    if (!StringUtil.isFastDoubleClick()) {
                        llMoreRight.setClickable(false);
                        // QINIULIST is cleared so that a repeated send does not carry paths from
                        // an earlier attempt.
                        QINIULIST.clear();
                        strContent = mEditTextContent.getText().toString()
                                .trim();
                        Handler mHandler = new Handler();
                        // Runs 500 ms later on a Handler created on the main thread. The order
                        // inside matters: ImageStart fills QINIULIST, nowDate is stamped,
                        // setTopicInfo builds and stores tp, and only then is the bundle read from
                        // tp and the fields.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (showimagelist.size() > 0) {
                                    ImageStart();
                                }
                                nowDate = sdf.format(new Date(System
                                        .currentTimeMillis()));
                                // Without a login, the draft stays open and the login screen is
                                // shown. The compressed copies written by ImageStart remain on
                                // storage.
                                if (SharedPrefUtil.checkLogin(myContext)) {
                                    setTopicInfo();
                                    Intent intent = new Intent(myContext,
                                            NeighbourService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("content", strContent);
                                    bundle.putString("strTypeName", strTypeName);
                                    bundle.putString("straddTime",
                                            tp.getAddTime());
                                    bundle.putBoolean("istoggle", istoggle);
                                    // The cast holds because QINIULIST is created as an ArrayList.
                                    bundle.putStringArrayList("qiniuImage",
                                            (ArrayList<String>) QINIULIST);
                                    intent.putExtras(bundle);
                                    intent.putExtra("tp", tp);
                                    startService(intent);
                                    // Callers that did not ask for the topic screen receive
                                    // REFRESHLOCALITY, with the service intent as the result data.
                                    if (!isNeedToTopic) {
                                        setResult(REFRESHLOCALITY, intent);
                                        finish();
                                    } else {
                                        Intent nintent = new Intent(myContext,
                                                NeighbourMainActivity.class);
                                        startActivity(nintent);
                                        finish();
                                    }
                                } else {
                                    startActivity(new Intent(myContext,
                                            LoginActivity.class));
                                }
                            }
                        }, 500);
                    }
                }
                break;
            // Tapping the editor while the smiley panel is open closes the panel and brings back
            // the smiley icon.
            case R.id.topicet_sendmessage:
                mEditTextContent.setFocusable(true);
                mEditTextContent.setFocusableInTouchMode(true);
                mEditTextContent.requestFocus();
                if (extendContainerLayout.getVisibility() == View.VISIBLE) {
                    extendContainerLayout.setVisibility(View.GONE);
                    KeyboardImage.setVisibility(View.GONE);
                    ivSmileImage.setVisibility(View.VISIBLE);
                }
                break;
            // Same as tapping the editor, then explicitly requests the soft keyboard.
            case R.id.llKeyboard:
                mEditTextContent.setFocusable(true);
                mEditTextContent.setFocusableInTouchMode(true);
                mEditTextContent.requestFocus();
                if (extendContainerLayout.getVisibility() == View.VISIBLE) {
                    extendContainerLayout.setVisibility(View.GONE);
                    KeyboardImage.setVisibility(View.GONE);
                    ivSmileImage.setVisibility(View.VISIBLE);
                }
                InputMethodManager inputManager = (InputMethodManager) mEditTextContent
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextContent, 0);
                break;
            // The panel's finish button only closes the smiley panel; it does not send.
            case R.id.input_bar_extend_face_send:
                extendContainerLayout.setVisibility(View.GONE);
                KeyboardImage.setVisibility(View.GONE);
                ivSmileImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Offers the album or the camera as the picture source. The album picker gets the current
     * selection and answers with SHOWIMAGE. The camera writes to a timestamped file under /sdcard
     * and answers with TAKE_WITH_CAMERA.
     */
    public void showAlertDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("选择照片");

        builder.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent changephoto = new Intent(myContext,
                        MainPhotoActivity.class);
                changephoto.putStringArrayListExtra("imagelist",
                        (ArrayList<String>) showimagelist);
                startActivityForResult(changephoto, SHOWIMAGE);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("相机拍摄", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The name has second resolution, and the result handlers rebuild the file path
                // from it.
                cameraImageName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System
                        .currentTimeMillis()));
                finalUri = Uri.parse("file:///sdcard/temp" + cameraImageName
                        + ".jpg");
                Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                in.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
                startActivityForResult(in, TAKE_WITH_CAMERA);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The positive button, labelled "取消", only dismisses the dialog. The negative button, "确定",
     * finishes the activity and drops the draft.
     */
    public void showDiscardDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃发布");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Handles the type picker by result code first, then switches on request code. Request 0 comes
     * from the preview of attached pictures, 111 from the preview of a camera shot, SHOWIMAGE from
     * the album picker and TAKE_WITH_CAMERA from the camera. Each branch that changes pictures
     * rebuilds list to hold the paths, or the single placeholder when there are none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked for every request, so only the type picker is expected to return this result
        // code. "全部" and "无" both mean no type.
        if (resultCode == TOPICTYPE) {
            Utils.hideKeyboard(myContext);
            strTypeName = data.getStringExtra("typeName");
            if (strTypeName.equals("全部") || strTypeName.equals("无")) {
                strTypeName = "";
            }
            tvType.setText(strTypeName);
        }
        switch (requestCode) {

            // Preview result. "imagePath" is the comma-joined list of the pictures still kept, and
            // it replaces showimagelist. A blank value means all pictures were removed. No data
            // means nothing changed, so the grid is rebuilt from showimagelist.
            case 0:
                list.clear();
                if (data != null) {
                    String imageBackPath = data.getStringExtra("imagePath");
                    if (imageBackPath != null && imageBackPath.trim().length() > 0) {

                        // getImagePath("a,b,") gives [a, b], because String.split drops trailing
                        // empty strings.
                        showimagelist = getImagePath(imageBackPath);
                        if (showimagelist != null && showimagelist.size() > 0) {
                            for (int i = 0; i < showimagelist.size(); i++) {
                                list.add(showimagelist.get(i));
                            }
                        } else {
                            list.add(1);
                        }
                    } else {
                        showimagelist.clear();
                        list.add(1);
                    }
                } else {
                    if (showimagelist.size() > 0) {
                        list.addAll(showimagelist);
                    } else {
                        list.add(1);
                    }
                }
                galleryAdapter.notifyDataSetChanged();
                break;
            // Camera preview result. A kept shot arrives as one path, which is stripped of commas
            // and appended. No data means the shot was rejected, so its temporary file is deleted.
            case 111:

                if (data != null) {

                    String imageBackPaths = data.getStringExtra("imagePath")
                            .replace(",", "");

                    if (!StringUtil.isBlank(imageBackPaths)) {
                        // The placeholder is dropped before the first real path is added, so the
                        // grid does not show both.
                        if (list.size() == 1 && list.get(0) instanceof Integer) {
                            list.clear();
                        }

                        showimagelist.add(imageBackPaths);
                        list.add(imageBackPaths);
                        galleryAdapter.notifyDataSetChanged();

                    }
                } else {
                    // This path must match finalUri built in showAlertDialog from the same
                    // cameraImageName.
                    File tempFile = new File("/sdcard/temp" + cameraImageName
                            + ".jpg");

                    if (tempFile.exists()) {
                        try {
                            tempFile.delete();
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            case SHOWIMAGE:
                if (data != null) {
                    // The album picker returns the whole selection, which replaces showimagelist;
                    // an empty one puts the placeholder back, and a null return leaves the grid
                    // content unchanged.
                    ArrayList<String> picked = data.getStringArrayListExtra("list");
                    if (picked != null) {
                        showimagelist = picked;
                        list.clear();
                        for (int i = 0; i < showimagelist.size(); i++) {
                            list.add(showimagelist.get(i));
                        }
                        if (list.isEmpty()) {
                            list.add(1);
                        }
                        galleryAdapter.notifyDataSetChanged();
                    }
                    // The height is recomputed even when the picker returned no list.
                    setListViewHeight();
                }
                break;
            // The shot is found through the file written for EXTRA_OUTPUT, not through the
            // returned intent. If the file exists, it goes to the preview with request code 111,
            // whose answer decides whether it is attached. If the file is missing, nothing
            // happens.
            case TAKE_WITH_CAMERA:

                File file = new File("/sdcard/temp" + cameraImageName + ".jpg");

                    if (file.exists()) {
                        String cameraPath = file.getPath();
                        Intent intent = new Intent(context, ShowImgActivity.class);
                        intent.putExtra("position", 1);
                        intent.putExtra("iscamera", true); //判断是不是相机直接拍的
                        intent.putExtra("imagePath", cameraPath);
                        intent.putExtra("productName", "图片预览");
                        startActivityForResult(intent, 111);

                    }
                break;
        }
    }

    /**
     * 分割imagePath
     */
    private List<String> getImagePath(String str) {
        // Copies the comma-separated pieces in order. Empty pieces in the middle are kept, while
        // trailing ones are dropped by split.
        List<String> list = new ArrayList<String>();
        String[] image = str.split(",");
        for (int i = 0; i < image.length; i++) {
            list.add(image[i]);
        }
        return list;
    }

    /**
     * Writes a compressed copy of each attached picture through BitmapUtil and records its
     * expected path in QINIULIST. The names share one millisecond timestamp plus the index. With
     * timestamp T and two pictures, the paths are <external storage>/yinwanT0.jpg and <external
     * storage>/yinwanT1.jpg, in showimagelist order. Runs on the main thread inside the delayed
     * send runnable.
     */
    private void ImageStart() {
        String nowData = "" + System.currentTimeMillis();
        for (int j = 0; j < showimagelist.size(); j++) {
            BitmapUtil.saveMyBitmap("yinwan" + nowData + j, BitmapUtil.getimage(showimagelist.get(j)));
            // The path is built here rather than returned by saveMyBitmap, so it must match the
            // location and suffix that method writes to.
            QINIULIST.add(Environment.getExternalStorageDirectory() + "/yinwan" + nowData + j + ".jpg");

        }
    }

    /**
     * 设置拍摄照片和展示照片gridview的高
     */
    public void setListViewHeight() {
        // Sizes the grid to its rows. The row count is getCount()/4 when the count is 4 or 8, and
        // getCount()/4 + 1 otherwise, using integer division. For example, 1 tile gives 1 row, 4
        // give 1, 5 give 2, and 10 give 3.
        if (galleryAdapter != null) {
            int totalHeight = 0;
            int rowCount;
            if (galleryAdapter.getCount() == 4 || galleryAdapter.getCount() == 8) {
                rowCount = (int) Math.ceil(galleryAdapter.getCount() / 4);
            } else {
                rowCount = (int) Math.ceil(galleryAdapter.getCount() / 4) + 1;
            }
            for (int i = 0; i < rowCount; i++) { // 计算子项View 的宽高
                // Inflates fresh tiles for positions 0 to rowCount - 1, measures each
                // unconstrained, and treats each row as one tile high.
                View listItem = galleryAdapter.getView(i, null, gvimageLoad);
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = gvimageLoad.getLayoutParams();
            params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            // 设置GridView的布局参数
            gvimageLoad.setLayoutParams(params);
        }
    }

    /**
     * Shows the attached pictures followed by an add tile, or only a default tile when list holds
     * the placeholder. Thumbnails are taken from showimagelist by position, so both lists must
     * stay in the same order.
     */
    class GalleryAdapter extends BaseAdapter {
        private Context context;

        public GalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // With three paths in list, the count is 4: three thumbnails plus the add tile at
            // position 3. With the placeholder, the count is 1.
            return (list == null || !(list.get(0) instanceof Integer)) && list != null ? list.size() + 1
                    : 1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only below list.size(). getView handles the add-tile position before calling
            // this, so it never asks for that index.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.image_load_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.ivtopicload = (ImageView) convertView
                        .findViewById(R.id.ivtopicload);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The last tile is the add button only when pictures exist; the lone placeholder tile
            // shows the default image instead.
            if (getCount() > 1 && position == getCount() - 1) {
                viewHolder.ivtopicload
                        .setImageResource(R.drawable.btn_release_pic_add);
            } else if (getItem(position) instanceof Integer) {
                viewHolder.ivtopicload
                        .setImageResource(R.drawable.icon_default_release_pic);
            } else {
                // The thumbnail is generated on every bind, on the main thread.
                viewHolder.ivtopicload.setImageBitmap(BitmapUtil
                        .createImageThumbnail(showimagelist.get(position)));
            }
            viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the last tile, whether the add button or the lone placeholder, opens
                    // the source dialog unless nine pictures are already attached.
                    if (position == getCount() - 1) {
                        if (showimagelist.size() >= 9) {
                            ToastUtil.showShort(myContext, "最多选取9张图片");
                        } else {
                            showAlertDialog();
                        }

                    } else {
                        Intent intent = new Intent(context,
                                ShowImgActivity.class);
                        // The preview receives a 1-based position and all paths joined with
                        // trailing commas, such as "a,b,". Its answer comes back as request code
                        // 0.
                        intent.putExtra("position", position + 1);
                        intent.putExtra("isTopic", true);
                        String imagepaht = "";

                        for (int i = 0; i < showimagelist.size(); i++) {
                            imagepaht += showimagelist.get(i) + ",";
                        }
                        intent.putExtra("imagePath", imagepaht);
                        intent.putExtra("productName", "图片预览");
                        startActivityForResult(intent, 0);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the tile's ImageView in the view's tag, so recycled convert views skip findViewById.
     */
    static final class ViewHolder {
        ImageView ivtopicload;
    }

    /**
     * Back with an empty draft finishes the activity; otherwise the discard dialog is shown. In
     * both cases the key is reported as handled, so the default back action does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (showimagelist.size() == 0 && StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
                finish();
            } else {
                showDiscardDialog();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Fills the shared Topic with the logged-in user's id, nickname and photo, plus the captured
     * text, type, anonymity flag, nowDate and joined image paths. Counters are set to zero and
     * issucess to false. The Topic is then stored with TopicDao.addOrUpdate, and nowDate is
     * recorded in CommonApplication.releasingTopicAddTimes. Must run after ImageStart and after
     * nowDate is set, and before the service bundle reads tp.getAddTime().
     */
    private void setTopicInfo() {
        UserBean user = new UserBean();
        user.setId("" + SharedPrefUtil.getUserBean(myContext).getId());
        user.setNickname(SharedPrefUtil.getUserBean(myContext).getNickname());
        user.setPhoto(SharedPrefUtil.getUserBean(myContext).getPhoto());
        user.setRealname("");
        user.setIntro("");

        tp.setUserId("" + SharedPrefUtil.getUserBean(myContext).getId());
        tp.setUser(user);
        tp.setAddTime(nowDate);
        tp.setAnonymous(istoggle);
        tp.setIsLike(false);
        tp.setCount("0");
        tp.setContent(strContent);
        tp.setCommentSize(0);
        tp.setLikeSize("0");
        tp.setLocationName(SharedPrefUtil.getLocationName(myContext));
        tp.setType(strTypeName);
        // List.toString gives "[<ext>/yinwan1230.jpg, <ext>/yinwan1231.jpg]"; removing
        // brackets and spaces yields "<ext>/yinwan1230.jpg,<ext>/yinwan1231.jpg". Any space
        // inside a path is removed as well, and an empty list gives "".
        imageUrl = (QINIULIST + "").replace("[", "").replace("]", "").replace(" ", "");
        tp.setImgs(imageUrl);
        tp.setIssucess(false);
        dao.addOrUpdate(tp);
        CommonApplication.getInstance().releasingTopicAddTimes.add(nowDate);
    }

    /*****************************************************************************************************************************************
     *****************************************************************************************************************************************
     * 表情
     *****************************************************************************************************************************************
     *****************************************************************************************************************************************/
    private List<View> getPagerChildViews() {
        // Always builds six pages, 0 to 5, so reslist must hold at least 100 entries for
        // getGridChildView(5) to succeed.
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
     * Keeps the menu tab highlight in step with the outer pager's page.
     */
    private ViewPager.OnPageChangeListener fatherPagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Scrolls the menu grid to the tab with the same index and moves the highlight there.
            faceGrid.smoothScrollToPosition(index);
            faceMenuAdapter.setCurrFocusId(index);
            faceMenuAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Builds the smiley panel, hidden at first. The outer faceLayoutPager has one page, a
     * ChildPagerView that wraps the six grid pages. Below it, a menu grid has one tab per bitmap
     * from getFaceMenuImages. Tapping a tab selects the outer page with that index, and paging the
     * outer pager moves the tab highlight.
     */
    private void initFace() {
        extendContainerLayout = (LinearLayout) findViewById(R.id.input_bar_container);
        extendContainerLayout.setVisibility(View.GONE);
        extendfaceContainerLayout = (LinearLayout) extendContainerLayout
                .findViewById(R.id.input_bar_extend_face_container);
        faceLayoutPager = (ViewPager) extendfaceContainerLayout
                .findViewById(R.id.input_bar_extend_face_vpager);
        ChildPagerView facePagerView = new ChildPagerView(this, new ExpressionPagerAdapter(
                getPagerChildViews()));
        {
            List<View> pagers = new ArrayList<View>();
            pagers.add(facePagerView);
            faceLayoutPager.setAdapter(new ExpressionPagerAdapter(pagers));
            faceLayoutPager.setOnPageChangeListener(fatherPagerChangeListener);
        }
        faceMenuScroll = (HorizontalScrollView) extendfaceContainerLayout
                .findViewById(R.id.input_bar_extend_face_menu_horscroll);
        faceGrid = (GridView) extendfaceContainerLayout
                .findViewById(R.id.input_bar_extend_face_menu_grid);
        faceMenuScroll.setRight(-11);
        faceMenuScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Each tab is 60 dp wide and 48 dp high. numColumns equals the tab count, so all tabs sit
        // on one row inside the horizontal scroll.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                AppUtil.dip2px(ReleaseTopicActivity.this, getFaceMenuImages().size() * 60.0F), AppUtil.dip2px(
                ReleaseTopicActivity.this, 48.0F));
        faceGrid.setLayoutParams(param);
        faceMenuAdapter = new FaceMenuAdapter(this, 0);
        faceMenuAdapter.setImages(getFaceMenuImages());
        faceGrid.setAdapter(faceMenuAdapter);
        faceGrid.setNumColumns(faceMenuAdapter.getCount());
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                faceMenuAdapter.setCurrFocusId(arg2);
                faceMenuAdapter.notifyDataSetChanged();
                faceLayoutPager.setCurrentItem(arg2);
            }
        });

        // 表情面板的完成按钮
        findViewById(R.id.input_bar_extend_face_send).setOnClickListener(this);
    }

    /**
     * The first tab is always the smiley_0 resource. Each path in folderBannerList that decodes
     * adds another tab, and files that fail to decode are skipped.
     */
    private List<Bitmap> getFaceMenuImages() {
        List<Bitmap> list = new ArrayList<Bitmap>();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.smiley_0);
        list.add(bmp);
        if (folderBannerList != null && folderBannerList.size() > 0) {
            for (int i = 0; i < folderBannerList.size(); i++) {
                bmp = BitmapFactory.decodeFile(folderBannerList.get(i));
                if (bmp != null)
                    list.add(bmp);
            }
        }
        return list;
    }
}
