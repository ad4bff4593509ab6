/*
 * Shows one neighbourhood post, read from the application cache under "postDetail", with its
 * author, text, images and a paged list of comments. The user can like it, comment with typed text
 * or emoticons, report it or delete it. onCreate runs findView, then fillData, then the first
 * comment fetch; later pages come through the list's load-more callback and loadMoreData. Every
 * like or comment change is also written into the topic list that CustomSharedPref keeps under
 * "list", matched by topic id, and a result code is set for the caller after a like, a saved
 * comment or a deletion. Network calls run in inner AsyncTask classes whose onPostExecute updates
 * shared fields such as topicCommentList, pageStart and total.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FaceMenuAdapter;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.TopicComment;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.adapter.ExpressionAdapter;
import com.renlera.yinwan.thirdpart.chat.adapter.ExpressionPagerAdapter;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;
import com.renlera.yinwan.thirdpart.chat.widget.ExpandGridView;
import com.renlera.yinwan.thirdpart.chat.widget.PasteEditText;
import com.renlera.yinwan.thirdpart.chat.widget.TextPopupWindow;
import com.renlera.yinwan.util.AppUtil;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.UKImageLoader;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ChildPagerView;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * 帖子详情
 */
public class NeighbourBodyPostDetailActivity extends UIBaseActivity implements
		View.OnClickListener {
	/**
	 * Result code passed to setResult after a like toggle or after a comment is saved.
	 */
	private static final int COMMENT = 4213;
	/**
	 * Result code passed to setResult when the user confirms deletion, just before the activity
	 * finishes.
	 */
	public static final int REMOVEPOSITION = 123;
	//定义animation
	private Animation animation;
	/**
	 * Header row of the comment list, holding author, time, text, images and the like and comment
	 * icons; it is added with addHeaderView, so it takes list position 0.
	 */
	private View headview;
	// 自定义Listview控件
	private CustomListView cmlvBodyPostReview;
	/**
	 * Refers to this activity so inner classes and tasks can use it as a Context.
	 */
	private NeighbourBodyPostDetailActivity myContext = null;
	// 点赞
	private ImageView ivAgreeCount;
	// 评论
	private ImageView ivComment;
	// 返回、举报、删除
	private LinearLayout llmoreback, llWarn, llDelet;
	// 标题
	private TextView tvmoreleft;
	// 更多按钮
	private LinearLayout llpopup, llNeighbourclick;
	// popu
	private View popupView;
	// popupwindow
	private PopupWindow popupWindow;
	// 发帖的内容
	private TextView etCountent;
	// 评论按钮
	private Button btnComment;
	// 用户头像
	private CircularImage ivnUserPhoto;
	// 更多按钮
	private Button btnmoreright;
	// 图片动画
	private TextView tvAnimationAdd;
	// 评论页码
	private int begin = 1;
	/**
	 * Adapter over topicCommentList; it must be notified whenever that list changes.
	 */
	private MyListAdapter myListAdapter;
	/**
	 * Read from the "position" extra, -1 when the extra is absent.
	 */
	private int position;
	// 消息对象
	private Topic topic;
	/**
	 * Trimmed text of the comment being posted; it is set in onClick before LoadCommentSaveTask
	 * starts and is read on that task's background thread.
	 */
	private String commenttext;
	/**
	 * Created on the UI thread in findView; loadMoreData posts its delayed page fetch through it.
	 */
	private Handler mHandler;
	private TextView tvUserName;
	private TextView tvAddTime;
	// 获取当前页数
	private int total = 1;
	/**
	 * Count of comment pages requested so far. loadMoreData compares it with total and raises it
	 * before the fetch runs, and lowers it again when offline.
	 */
	private int totalLinShi = 1;
	/**
	 * Adapter for the multi-image grid; it reads the list field, not imagelist.
	 */
	private ImageAdapter imageAdapter;
	// 图片容器
	private GridView gvTopicImage;
	/**
	 * Pieces of topic.getImgs() split on commas in fillData.
	 */
	private String[] imagelist;
	// 单张图片
	private ImageView ivOnleOneDetail;
	// 表情资源名的集合
	private List<String> reslist;
	/**
	 * All loaded comment pages in order, plus at most one local comment added while a save is
	 * pending. MyListAdapter draws it, and the cached topic is given this same list through
	 * setTopicComments.
	 */
	private List<TopicComment> topicCommentList = new ArrayList<TopicComment>();
	// 最近一页评论在列表中的起始位置
	private int pageStart = 0;
	// 本地添加、尚未保存的评论
	private TopicComment unsavedComment;
	List<String> productImgList = new ArrayList<String>();
	/**
	 * Image URLs or paths of the topic. When the topic has none it holds a single empty string, so
	 * index 0 always exists.
	 */
	private List<String> topicImagelist = new ArrayList<String>();
	/**
	 * Points at topicImagelist after fillData; ImageAdapter and the image viewer read it.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Set when a comment is posted; the next successful page load scrolls to the end of the list
	 * and clears it.
	 */
	private Boolean isListSelection = false;
	/**
	 * Static copy of the cached topic list. Each update reloads it from CustomSharedPref "list",
	 * edits the entry whose id matches topic (ids compared as strings) and writes it back.
	 */
	private static List<Topic> topiclist = new ArrayList<Topic>();
	// 表情框下拉菜单
	private LinearLayout llSmileMore;
	// 表情按钮
	private ImageView ivSmileImage, ivKeySelect;
	// 输入框
	private PasteEditText mEditTextContent;
	// 表情父容器
	private LinearLayout extendContainerLayout;
	// 表情容器
	private LinearLayout extendfaceContainerLayout;
	// 停靠表情包的ViewPager
	private ViewPager faceLayoutPager;
	// 表情菜单滚动条
	private HorizontalScrollView faceMenuScroll;
	/**
	 * Menu grid of emoticon sets; its highlighted item and the pager page are kept in step in both
	 * directions.
	 */
	private GridView faceGrid;
	// 表情适配器
	private FaceMenuAdapter faceMenuAdapter;
	// 发送按钮
	private Button input_bar_extend_face_send;
	/**
	 * Root layout that anchors the copy popup shown when the post text is long-pressed.
	 */
	private View content;
	private List<String> folderList;
	private List<String> folderBannerList;
	/**
	 * The caller must put the Topic into the application cache under "postDetail" before starting
	 * this activity, because fillData and the click handlers use it directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbour_body_postdetail_layout);
		myContext = this;
		// 获取传入的帖子详情的对象
		topic = (Topic) ((CommonApplication)this.getApplicationContext()).gethmCache("postDetail");
		position = getIntent().getIntExtra("position", -1);
		findView();
		fillData();
		// Comments are fetched only when online and only for a topic saved on the server. For a
		// local-only topic (getIssucess() false) the list stays empty.
		if (NetUtil.checkNet(this)) {
			if (topic.getIssucess()) {
				new LoadTopicCommentTask().execute();
			}
		} else {
			Toast.makeText(myContext, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the title bar, the popup menu, the comment list with its header, and the input bar
	 * with its emoticon panel. Header and popup views come from their own inflated layouts, so
	 * they are looked up on headview and popupView rather than on the activity.
	 */
	public void findView() {
		super.findView();
		// Inflated once here and reused as the content of every PopupWindow that initPopWindow
		// creates.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.neighbour_detail_popu_layout, null);
		llNeighbourclick = (LinearLayout) popupView
				.findViewById(R.id.llNeighbourclick);
		llNeighbourclick.setOnClickListener(this);
		llpopup = (LinearLayout) findViewById(R.id.llpopup);
		llWarn = (LinearLayout) popupView.findViewById(R.id.llWarn);
		llWarn.setOnClickListener(this);
		llDelet = (LinearLayout) popupView.findViewById(R.id.llDelet);
		llDelet.setOnClickListener(this);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("邻里详情");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		cmlvBodyPostReview = (CustomListView) findViewById(R.id.cmlvBodyPostReview);
		myListAdapter = new MyListAdapter(this);
		cmlvBodyPostReview.setAdapter(myListAdapter);
		// 设置上拉刷新可以使用
		cmlvBodyPostReview.setAutoLoadMore(true);
		// 上拉刷新监听方法
		cmlvBodyPostReview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 加载更多事件
				loadMoreData();
			}
		});
		//贴子图片容器
		imageAdapter = new ImageAdapter(myContext);
		headview = getLayoutInflater().inflate(R.layout.neighbour_head_layout,
				null);
		//图片Gridview
		gvTopicImage = (GridView) headview.findViewById(R.id.gvTopicImage);
		gvTopicImage.setAdapter(imageAdapter);
		//贴子详情的图片
		ivOnleOneDetail = (ImageView) headview.findViewById(R.id.ivOnleOne);
		ivOnleOneDetail.setOnClickListener(this);
		// 动画
		tvAnimationAdd = (TextView)headview.findViewById(R.id.tvAnimationAdd);
		animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		// The header is added here and filled later by fillData through the view references taken
		// below.
		cmlvBodyPostReview.addHeaderView(headview, null, true);
		// 点赞图标，如果isLike为true，则已经点赞否则没有点赞
		ivAgreeCount = (ImageView) headview.findViewById(R.id.ivAgree);
		ivAgreeCount.setOnClickListener(this);
		// 发帖人头像
		ivnUserPhoto = (CircularImage) headview.findViewById(R.id.ivUserPhoto);
		ivnUserPhoto.setOnClickListener(this);
		// 发帖人名字
		tvUserName = (TextView) headview.findViewById(R.id.tvUserName);
		tvAddTime = (TextView) headview.findViewById(R.id.tvAddTime);
		
		// 内容
		etCountent = (TextView) headview.findViewById(R.id.tvCountent);
		ivComment = (ImageView) headview.findViewById(R.id.ivComment);
		ivComment.setOnClickListener(this);
		mHandler = new Handler();
		
		mEditTextContent = (PasteEditText) findViewById(R.id.topiccomment_edit);
		// The panel's send button becomes clickable and blue only while the input holds text.
		// input_bar_extend_face_send is assigned later, in initFace; this works because the
		// watcher runs only after the text changes.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					mEditTextContent.requestFocus();
					input_bar_extend_face_send.setClickable(true);
					input_bar_extend_face_send.setBackgroundColor(getResources().getColor(R.color.bottom_text_lightblue));
				} else {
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
		llSmileMore = (LinearLayout) findViewById(R.id.llSmileMore);
		ivSmileImage = (ImageView) findViewById(R.id.ivSmileImage);
		//表情keyboard
		ivKeySelect = (ImageView) findViewById(R.id.ivKeySelect);
		ivSmileImage.setOnClickListener(this);
		ivKeySelect.setOnClickListener(this);
		// 添加表情
		reslist = SmileUtils.getDefaultExpressionRes(105);
		initFace();//扩展面板
		btnComment = (Button) findViewById(R.id.btnComment);
		btnComment.setOnClickListener(this);

	}
	/**
	 * 表情分页的各个子视图
	 * 
	 * @return
	 */
	private List<View> getPagerChildViews() {
		// Builds exactly six emoticon pages, indices 0 to 5; with 105 names, pages 0–4 hold 20
		// each and page 5 holds the last 5.
		List<View> views = new ArrayList<View>();
		views.add(getGridChildView(0));
		views.add(getGridChildView(1));
		views.add(getGridChildView(2));
		views.add(getGridChildView(3));
		views.add(getGridChildView(4));
		views.add(getGridChildView(5));
		return views;
	}
	//初始化表情组件
	private void initFace(){
		// Wraps the six emoticon pages in one ChildPagerView, which is the only page of the outer
		// faceLayoutPager, and sets up the set menu below it. A menu click selects the outer page,
		// and a page change highlights the menu item through fatherPagerChangeListener.
		input_bar_extend_face_send = (Button) findViewById(R.id.input_bar_extend_face_send);
		extendContainerLayout = (LinearLayout) findViewById(R.id.input_bar_container);
		extendfaceContainerLayout = (LinearLayout) extendContainerLayout.findViewById(R.id.input_bar_extend_face_container);
		//表情容器ViewPager
		faceLayoutPager = (ViewPager) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_vpager);
		//创建内部表情包的Adapter
		ChildPagerView facePager = new ChildPagerView(this, new ExpressionPagerAdapter(getPagerChildViews()));
		List<View> facePages = new ArrayList<View>();
		facePages.add(facePager);
		ExpressionPagerAdapter adpt = new ExpressionPagerAdapter(facePages);
		faceLayoutPager.setAdapter(adpt);
		faceLayoutPager.setOnPageChangeListener(fatherPagerChangeListener);
		//取得表情菜单
		faceMenuScroll = (HorizontalScrollView) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_menu_horscroll);
		faceGrid = (GridView) extendfaceContainerLayout.findViewById(R.id.input_bar_extend_face_menu_grid);
		faceMenuScroll.setRight(-11);
		faceMenuScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		// The menu grid is 60 dp wide per set image and 48 dp high, so the horizontal scroll view
		// can scroll it; with folderBannerList null or empty only the default icon exists, giving
		// 60 dp. getFaceMenuImages is called twice and decodes its bitmaps each time.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AppUtil.dip2px(this, getFaceMenuImages().size() * 60.0F), AppUtil.dip2px(this, 48.0F));
		faceGrid.setLayoutParams(param);
		faceMenuAdapter = new FaceMenuAdapter(this,0);
		faceMenuAdapter.setImages(getFaceMenuImages());
		faceGrid.setAdapter(faceMenuAdapter);
		// One column per set puts every menu item in a single row.
		faceGrid.setNumColumns(faceMenuAdapter.getCount());
		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				faceMenuAdapter.setCurrFocusId(position);
				faceMenuAdapter.notifyDataSetChanged();
				faceLayoutPager.setCurrentItem(position);
			}
		});
		//发送事件
		findViewById(R.id.input_bar_extend_face_send).setOnClickListener(this);
	}
	/**
	 * Returns the default set's icon first, then each file in folderBannerList that decodes. Files
	 * that fail to decode are skipped, so the indices here can differ from those in
	 * folderBannerList.
	 */
	private List<Bitmap> getFaceMenuImages(){
		List<Bitmap> list = new ArrayList<Bitmap>();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.smiley_0);
		list.add(bmp);
		if (folderBannerList!=null&&folderBannerList.size() > 0) {
			for (int i = 0; i < folderBannerList.size(); i++) {
				bmp = BitmapFactory.decodeFile(folderBannerList.get(i));
				if(bmp!=null){
					list.add(bmp);
				}
			}
		}
		return list;
	}
	
	/**
	 * For a logged-in user, the popup keeps delete only on the user's own post and report only on
	 * other users' posts. When logged out neither is hidden here, and choosing either one leads to
	 * the login screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (SharedPrefUtil.checkLogin(myContext)) {
			if (topic.getUser().getId().equals(SharedPrefUtil.getUserBean(myContext).getId())) {
				llWarn.setVisibility(View.GONE);
			} else {
				llDelet.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the header from topic. A local-only topic disables the comment button. An anonymous
	 * post shows a fixed name and the default avatar, and that avatar is not clickable. No image
	 * or one image goes to the single ImageView; more go to the grid, whose height
	 * setListViewHeight then sets.
	 */
	public void fillData() {
		super.fillData();
		if (topic.getIssucess() == false) {
			// 不能评论
			btnComment.setClickable(false);
			btnComment.setBackgroundResource(R.drawable.bg_grey_pressed);
		}
		// 填充用户名
		if (((topic.getAnonymous() + "")).equals("true")) {
			tvUserName.setText("匿名用户");
			// 头像不可点击，使其不能进入个人中心
			ivnUserPhoto.setClickable(false);
			ivnUserPhoto.setBackgroundResource(R.drawable.default_avatar);
		} else {
			ivnUserPhoto.setClickable(true);
			tvUserName.setText(topic.getUser().getNickname());
			// 加载用户头像
			((CommonApplication)this.getApplicationContext()).getImgLoader().DisplayImage(
					topic.getUser().getPhoto(), ivnUserPhoto);
		}
		String time = topic.getAddTime();
		// Trims an add time in "yyyy-MM-dd HH:mm:ss" form to "MM-dd HH:mm" by dropping the text up
		// to the first "-" and from the last ":" on.
		if (time != null) {
		time = time.substring(time.indexOf("-") + 1, time.length());
		time = time.substring(0, time.lastIndexOf(":"));
		}
		tvAddTime.setText(time);
		// 内容
		String str = topic.getContent();
		// Exceptions from the emoticon conversion are only logged; the text view then keeps its
		// earlier content and visibility.
		try {
			if (!StringUtil.isBlank(str)) {
				etCountent.setVisibility(View.VISIBLE);
				etCountent.setText(SmileUtils.getSmiledText(this, str),
						TextView.BufferType.SPANNABLE);
			} else {
				etCountent.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		etCountent.setOnLongClickListener(new View.OnLongClickListener() {
			// 内容长按复制
			@Override
			public boolean onLongClick(View arg0) {
				content = findViewById(R.id.root_layout);
				// A long press shows a popup holding the raw post text for copying, anchored to
				// root_layout.
				TextPopupWindow mPopupWindow = new TextPopupWindow(NeighbourBodyPostDetailActivity.this,topic.getContent());
				mPopupWindow.showPopupWindow(content);
				return true;
			}
		});
		if (topic.getIsLike()) {
			// 判断当前贴子是否已经点赞，已经点赞显示红心，否则显示白心
			ivAgreeCount.setBackgroundResource(R.drawable.topic_thumbs_up_red);
		} else {
			ivAgreeCount.setBackgroundResource(R.drawable.topic_thumbs_up_normal);
		}
		// Cleared first so that a second fillData call does not append the images again.
		topicImagelist.clear();
		// When there are no images, a single "" is stored, so list.get(0) below is safe and the
		// single-image view ends up hidden.
		if (!StringUtil.isBlank("" + topic.getImgs())) {
			imagelist = topic.getImgs().split(",");
			for (int i = 0; i < imagelist.length; i++) {
				topicImagelist.add(imagelist[i]);
			}
		} else {
			topicImagelist.add("");
		}
		// list now refers to topicImagelist; ImageAdapter.getCount reads list, so the grid shows
		// exactly these entries.
		list = topicImagelist;
		if (topicImagelist.size() <= 1) {
			if (!StringUtil.isBlank("" + list.get(0))) {
				// A single image is loaded with "!middle.jpg" appended to its URL.
				ivOnleOneDetail.setVisibility(View.VISIBLE);
				((CommonApplication)this.getApplicationContext()).getImgLoader().DisplayImage(list.get(0)
						+ "!middle.jpg", ivOnleOneDetail);
			} else {
				ivOnleOneDetail.setVisibility(View.GONE);
			}
			gvTopicImage.setVisibility(View.GONE);
		} else {
			gvTopicImage.setVisibility(View.VISIBLE);
			imageAdapter.notifyDataSetChanged();
			setListViewHeight(gvTopicImage); 
		}
	}
	/**
	 * Sets the grid height to the sum of one measured item per row, assuming three columns, and
	 * clears its margins. rows is count/3 for 3, 6 or 9 images and count/3 + 1 otherwise. For
	 * example, 4 images give 1 + 1 = 2 rows, and 5 images also give 2 rows, measured from items 0
	 * and 1. The grid's layout params must be MarginLayoutParams for the cast below.
	 */
	public void setListViewHeight(GridView gridView) { 
		// 获取gridview的adapter 
		if (imageAdapter == null) { 
		return ; 
		} 
		int totalHeight = 0; 
		// 根据子项的数量算出所占行数，这个和gradview列数有关 
		int rows = 0;
		if (imageAdapter.getCount()==3||imageAdapter.getCount()==6||imageAdapter.getCount()==9) {
			rows = (int) Math.ceil(imageAdapter.getCount() / 3);
		}else {
			rows = (int) Math.ceil(imageAdapter.getCount() / 3) + 1;
		}
		for (int i = 0; i < rows; i++) { 
		// listAdapter.getView方法 
		View listItem = imageAdapter.getView(i, null, gridView); 
		// measure(0, 0) passes UNSPECIFIED in both directions, so each item reports its natural
		// height.
		listItem.measure(0, 0); 
		totalHeight = totalHeight + listItem.getMeasuredHeight(); 
		} 
		 
		ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
		params.height = totalHeight;
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;   
		mlp.setMargins(0,0, 0, 0);  
		 
		gridView.setLayoutParams(params); 

	} 
	/**
	 * Handles every click this activity registered, by view id: back, the more menu and its
	 * entries, the author avatar, the comment input and emoticon panel, posting, liking,
	 * reporting, deleting and image preview.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright: 
			initPopWindow();
			break;
		case R.id.ivUserPhoto: 
			// A logged-in author can open their own profile even on an anonymous post. For anyone
			// else, an anonymous post gives a toast and any other post opens the profile.
			if (SharedPrefUtil.checkLogin(myContext)) {
				if (SharedPrefUtil.getUserBean(myContext).getId().equals(topic.getUser().getId())) {
					intentBodyInfo();
				} else {
					if (topic.getAnonymous()) {
						ToastUtil.showShort(myContext, "此用户为匿名用户");
					} else {
						intentBodyInfo();
					}
				}
			} else {
				if (topic.getAnonymous()) {
					ToastUtil.showShort(myContext, "此用户为匿名用户");
				} else {
					intentBodyInfo();
				}
			}
			break;
		case R.id.ivComment:
			// Switches the input bar to keyboard mode: the emoticon panel is hidden, the smile
			// icon shown, the input focused and the soft keyboard requested.
			ivKeySelect.setVisibility(View.GONE);
			ivSmileImage.setVisibility(View.VISIBLE);
			llSmileMore.setVisibility(View.GONE);
			mEditTextContent.setFocusable(true);
			// 允许点击
			mEditTextContent.setFocusable(true);
			// 允许在touch模式下获取焦点
			mEditTextContent.setFocusableInTouchMode(true);
			// 获取焦点
			mEditTextContent.requestFocus();
			/** 弹出键盘 **/
			InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEditTextContent, 0);
			break;
		case R.id.topiccomment_edit:
			llSmileMore.setVisibility(View.GONE);
			ivKeySelect.setVisibility(View.GONE);
			ivSmileImage.setVisibility(View.VISIBLE);
			break;
		case R.id.ivSmileImage:
			ivKeySelect.setVisibility(View.VISIBLE);
			ivSmileImage.setVisibility(View.GONE);
			//获取是否弹出软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				//强制关闭软键盘
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				hideKeyboard();
				
			}
			// Toggles the emoticon panel's visibility.
			if (llSmileMore.getVisibility() != View.VISIBLE) {
				llSmileMore.setVisibility(View.VISIBLE);
			} else {
				llSmileMore.setVisibility(View.GONE);
			}
			break;
		case R.id.btnComment:
			// A logged-out user is sent to the login screen and nothing else happens.
			if (!SharedPrefUtil.checkLogin(myContext)) {
				startActivity(new Intent(myContext, LoginActivity.class));
				return;
			}
			if (StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
				ToastUtil.showShort(myContext, "请输入评论内容");
			} else {
				// isFastDoubleClick keeps a quick double tap from posting the same comment twice.
				if (!StringUtil.isFastDoubleClick()) {
					commenttext = mEditTextContent.getText().toString()
							.trim();
					mEditTextContent.setText("");
					// 向服务器添加评论
					if (NetUtil.checkNet(myContext)) {
						// Makes the reload after a successful save scroll to the newest comment.
						isListSelection = true;
						//统一格式化时间存取
						TopicComment comment = new TopicComment();
						comment.setUser(SharedPrefUtil.getUserBean(this));
						comment.setTopic(topic);
						comment.setContent(commenttext);
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The local time uses the same pattern the list trims, so the new row
						// shows "MM-dd HH:mm" like the others.
						comment.setAddTime(sf.format(new Date()));
						// The comment is shown at once and written into the cached topic list
						// before the server replies. On a successful save the current page is
						// fetched again, which replaces this local entry; otherwise it is removed.
						topicCommentList.add(comment);
						unsavedComment = comment;
						topiclist = (List<Topic>)CustomSharedPref.getData(this, "list", topiclist);
						for (int i = 0; i < topiclist.size(); i++) {
							if ((topiclist.get(i).getId() + "").equals(topic.getId() + "")) {
								topiclist.get(i).setTopicComments(topicCommentList);
							}
						}
						CustomSharedPref.setData(this, "list", topiclist);
						// The task reads commenttext and topic from fields, so both must be set
						// before execute.
						new LoadCommentSaveTask().execute();
					} else {
						Toast.makeText(context,
								R.string.NoSignalException, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.ivAgree:
			if (!SharedPrefUtil.checkLogin(myContext)) {
				startActivity(new Intent(myContext, LoginActivity.class));
				return;
			}
			// The like is toggled locally first. The count is stored as a string, parsed, changed
			// by one and stored back, so "7" becomes "8" on a like and "6" on an unlike.
			if (topic.getIsLike()) {
				tvAnimationAdd.setText("-1");
				amintion(tvAnimationAdd);
				ivAgreeCount
						.setBackgroundResource(R.drawable.topic_thumbs_up_normal);
				topic.setIsLike(false);
				topic.setLikeSize((Integer.parseInt(topic.getLikeSize()) - 1)+"");
			} else {
				tvAnimationAdd.setText("+1");
				amintion(tvAnimationAdd);
				topic.setIsLike(true);
				ivAgreeCount
						.setBackgroundResource(R.drawable.topic_thumbs_up_red);
				topic.setLikeSize((Integer.parseInt(topic.getLikeSize()) + 1)+"");
			}
			// The new like state and count are copied into the cached topic entry.
			topiclist = (List<Topic>)CustomSharedPref.getData(this, "list", topiclist);
			for (int i = 0; i < topiclist.size(); i++) {
				if ((topiclist.get(i).getId() + "").equals(topic.getId() + "")) {
					topiclist.get(i).setIsLike(topic.getIsLike());
					topiclist.get(i).setLikeSize(topic.getLikeSize());
				}
			}
			CustomSharedPref.setData(this, "list", topiclist);
			// The new like state is stored in the static Constants.COMMENTLIKE, where code outside
			// this class can read it.
			Constants.COMMENTLIKE = topic.getIsLike();
			setResult(COMMENT);
			// The server is told only for a topic saved there; the same "favorite/topic" request
			// is sent for both like and unlike.
			if (topic.getIssucess()) {
				new LoadFavoriteTask().execute();
			}
			
			break;
		case R.id.ivKeySelect:
			ivKeySelect.setVisibility(View.GONE);
			ivSmileImage.setVisibility(View.VISIBLE);
			llSmileMore.setVisibility(View.GONE);
			// 允许点击
			mEditTextContent.setFocusable(true);
			// 允许在touch模式下获取焦点
			mEditTextContent.setFocusableInTouchMode(true);
			// 获取焦点
			mEditTextContent.requestFocus();
			/** 弹出键盘 **/
			InputMethodManager inputManagerkey = (InputMethodManager) mEditTextContent.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManagerkey.showSoftInput(mEditTextContent, 0);
			break;
		// llNeighbourclick lies inside the popup; tapping it closes the menu.
		case R.id.llNeighbourclick:
			popupWindow.dismiss();
			break;
		case R.id.llWarn:
			// The popup is dismissed before the dialog or the login screen appears.
			popupWindow.dismiss();
			if (SharedPrefUtil.checkLogin(myContext)) {
				showReportDialog();
			} else {
				startActivity(new Intent(myContext, LoginActivity.class));
			}
			break;
		case R.id.llDelet:
			popupWindow.dismiss();
			if (SharedPrefUtil.checkLogin(myContext)) {
				showDeletDialog();
			} else {
				startActivity(new Intent(myContext, LoginActivity.class));
			}
			break;
		// Rebuilds the image list from topic.getImgs(), hands it to the viewer through the
		// application cache under "neighbourImgList", and starts ViewPagerActivity.
		case R.id.ivOnleOne:
			List<String> tempImgs = new ArrayList<String>();
			String[] temourls = topic.getImgs().split(",");
			for (int i = 0; i < temourls.length; i++) {
				tempImgs.add(temourls[i]);
			}
			((CommonApplication)this.getApplicationContext()).sethmCache("neighbourImgList", tempImgs);
			Intent intent = new Intent(this,ViewPagerActivity.class);
			intent.putExtra("productName", "图片预览");
			intent.putExtra("fromNeighbour", true);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Shows the "+1" or "-1" label, starts the animation loaded from R.anim.nn, and hides the
	 * label again 1000 ms later with a Handler on the calling thread's looper.
	 */
	private void amintion(View view) {
		final View vi = view;
		vi.setVisibility(View.VISIBLE);
		vi.startAnimation(animation);
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				vi.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(r, 1000);
	}
	/**
	 * Removes the local comment added in onClick, matched by reference, refreshes the list and
	 * rewrites the cached topic's comments.
	 */
	private void removeUnsavedComment() {
		topicCommentList.remove(unsavedComment);
		myListAdapter.notifyDataSetChanged();
		topiclist = (List<Topic>)CustomSharedPref.getData(this, "list", topiclist);
		for (int i = 0; i < topiclist.size(); i++) {
			if ((topiclist.get(i).getId() + "").equals(topic.getId() + "")) {
				topiclist.get(i).setTopicComments(topicCommentList);
			}
		}
		CustomSharedPref.setData(this, "list", topiclist);
	}

	/**
	 * Tells the list there are no further pages; it is used when the server reports a single page
	 * or a failure.
	 */
	public void NoloadMore() {
		cmlvBodyPostReview.onNoLoadMore(Integer.valueOf(0));
	}

	/**
	 * Runs from the list's load-more callback and requests another page only while totalLinShi <
	 * total. For example, with total 3, the pulls made at totalLinShi 1 and 2 fetch pages 2 and 3,
	 * and the next pull reports no more. The counter rises at once, before the 500 ms delayed
	 * fetch, so pulls made during the delay are counted.
	 */
	protected void loadMoreData() {
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// begin is the page number sent as query.begin. When offline, it and
					// totalLinShi are lowered together so the same page is tried again on the next
					// pull.
					begin++;
					if (NetUtil.checkNet(myContext)) {
						new LoadTopicCommentTask().execute();
					} else {
						Toast.makeText(context,
								R.string.NoSignalException, Toast.LENGTH_SHORT).show();
						begin--;
						totalLinShi--;
					}
					// The load-more state is ended right after the task starts, not when its
					// result arrives.
					cmlvBodyPostReview.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			// 不执行上拉刷新
			cmlvBodyPostReview.onNoLoadMore(Integer.valueOf(0));
		}
	}

	public void loadComplete() {
		cmlvBodyPostReview.onLoadMoreComplete();
	}

	/**
	 * The cached topic is removed only when the activity is finishing, so an instance recreated
	 * after a configuration change can still read it in onCreate.
	 */
	@Override
	protected void onDestroy() {//删除缓存
		if (isFinishing()) {
			((CommonApplication)this.getApplicationContext()).deletehmCache("postDetail");
		}
		super.onDestroy();
	}
	//表情布局一个子布局
	private View getGridChildView(int i) {
		// Builds emoticon page i from names i*20 up to (i+1)*20, or up to the end of reslist on
		// the last page, and appends a "delete_expression" key. With 105 names, page 4 passes 4 <=
		// 105/20 - 1 = 4 and takes names 80–99, while page 5 takes names 100–104.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// 每页20个表情，最后一页取剩余部分
		if (i <= reslist.size() / 20 - 1) {
			list.addAll(reslist.subList(i * 20, (i + 1) * 20));
		} else {
			list.addAll(reslist.subList(i * 20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// An emoticon click looks up the static field of SmileUtils named by the
					// resource name and appends that field's text as emoticon spans. Any
					// exception, such as a missing field, is caught below and ignored.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不能混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.renlera.yinwan.thirdpart.chat.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								NeighbourBodyPostDetailActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						// The delete key works on the text before the cursor. If the text from the
						// last "[" to the cursor is a known emoticon key, that whole key is
						// removed; otherwise one character is removed.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {
							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString().substring(0, selectionStart);
								int i = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = body.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))// 判断最后一个表情图片是否在结尾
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
	//表情页切换
	private ViewPager.OnPageChangeListener fatherPagerChangeListener = new ViewPager.OnPageChangeListener() {
		// When the outer pager changes page, the menu grid scrolls to that position and highlights
		// it.
		@Override
		public void onPageSelected(int position) {
			//动态改变gallery中选中
			faceGrid.smoothScrollToPosition(position);
			//切换图片改变
			faceMenuAdapter.setCurrFocusId(position);
			faceMenuAdapter.notifyDataSetChanged();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	/** 初始化popupwindow **/
	@SuppressWarnings("deprecation")
	private void initPopWindow() {
		// 创建对象
		popupWindow = new PopupWindow(myContext);
		// 设置属性
		popupWindow.setFocusable(true);
		// A new PopupWindow is made on each tap of the more button. It fills the parent, takes
		// focus and shows the shared popupView below llpopup.
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llpopup);
	}
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// toggleSoftInput switches the keyboard between shown and hidden rather than only hiding
		// it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 删除确认对话框
	 */
	public void showDeletDialog() {
		// Confirm sits on the negative button and cancel on the positive one. A server topic is
		// deleted through LoadDeletTask; for a local-only topic the pending "SPFTopic" list is
		// emptied and NeighbourService is stopped. Either way REMOVEPOSITION is set,
		// Constants.TIPICREFRESH is raised and the activity finishes without waiting for the
		// request.
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("是否删除");
		// 取消按钮
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 确定按钮
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (topic.getIssucess()) {
							new LoadDeletTask().execute();
						} else {
							List<Topic> SPFTopic = new ArrayList<Topic>();
							CustomSharedPref.setData(myContext,
									"SPFTopic", SPFTopic);
							Intent intent = new Intent(myContext,
									NeighbourService.class);
							stopService(intent);
						}
						setResult(REMOVEPOSITION);
						Constants.TIPICREFRESH = true;
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}
	/**
	 * 举报确认对话框
	 */
	public void showReportDialog() {
		// Uses the same button layout as the delete dialog; confirming starts LoadReportTask,
		// whose server message is shown as a toast.
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("是否举报当前话题");
		// 取消按钮
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 确定按钮
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new LoadReportTask().execute();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	// 进入用户详情
	private void intentBodyInfo() {
		// Opens NeighbourBodyInfoActivity with the post author's UserBean as the serializable
		// extra "bodyInfo"; the UserBean created first is replaced by topic.getUser().
		Intent detailintent = new Intent(this,NeighbourBodyInfoActivity.class);
		UserBean userBean = new UserBean();
		userBean = topic.getUser(); 
		Bundle bundle = new Bundle();
		bundle.putSerializable("bodyInfo", userBean);
		detailintent.putExtras(bundle);
		detailintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		detailintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(detailintent);
	}

	/**
	 * 提交评论
	 */
	class LoadCommentSaveTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Posts commenttext for the topic's id, with the access token, to "topic-comment/save"
		 * while a reused progress dialog is shown. On success it shows the server msg, sets
		 * COMMENT, adds one to Constants.COMMENTNUM and to the cached commentSize, and refetches
		 * the current page. A FAIL status or a missing response removes the local comment. A JSON
		 * error only shows a toast.
		 */
		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(myContext, "请稍后...");
			}
			pd.show();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			// 实例化业务辅助类
			try {
				BusinessHelper binfen = new BusinessHelper();
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(NeighbourBodyPostDetailActivity.this)));
				list.add(new PostParameter("topicComment.content",commenttext));
				list.add(new PostParameter("topicComment.topic.id",topic.getId().intValue()));
				json = binfen.call("topic-comment/save", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(context,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						setResult(COMMENT);
						Constants.COMMENTNUM = Constants.COMMENTNUM + 1;
						// The current page is emptied and refilled from the server so the comment
						// added locally in onClick is replaced. The refetch sends the current begin
						// value.
						topicCommentList.subList(pageStart, topicCommentList.size()).clear();
						new LoadTopicCommentTask().execute();
						topiclist = (List<Topic>)CustomSharedPref.getData(NeighbourBodyPostDetailActivity.this, "list", topiclist);
						for (int i = 0; i < topiclist.size(); i++) {
							if ((topiclist.get(i).getId() + "")
									.equals(topic.getId() + "")) {
								// The cached commentSize is raised by one as a number.
								topiclist.get(i).setCommentSize(topiclist.get(i).getCommentSize() + 1);
							}
						}
						CustomSharedPref.setData(NeighbourBodyPostDetailActivity.this, "list", topiclist);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(context,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						removeUnsavedComment();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,
							"数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						"数据加载失败", Toast.LENGTH_SHORT).show();
				removeUnsavedComment();
			}
		}
	}
	/**
	 * 加载评论列表
	 */
	class LoadTopicCommentTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Fetches comment page begin for the topic's id from "topic-comment/search", without a
		 * token. On success it appends the page, takes total from "totalPage", refreshes the list
		 * and gives the cached topic topicCommentList as its comments. A FAIL status ends paging.
		 */
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			BusinessHelper binfen;
			try {
				binfen = new BusinessHelper();
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("query.topicId",topic.getId().intValue()));
				list.add(new PostParameter("query.begin",begin));
				json = binfen.call("topic-comment/search", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				progressbar.setVisibility(View.GONE);
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<TopicComment> temp = TopicComment.constractList(result.getJSONArray("topicComments"));
						// Records where this page starts, so a later save can drop exactly this
						// page and fetch it again.
						pageStart = topicCommentList.size();
						topicCommentList.addAll(temp);
							total = result.getInt("totalPage");
							// With a single page, load-more is switched off at once; otherwise
							// loadMoreData checks total on each pull.
							if (total == 1) {
								NoloadMore();
							}
						myListAdapter.notifyDataSetChanged();
						if (isListSelection) {
							// The header takes list position 0, so position
							// topicCommentList.size() is the last comment.
							cmlvBodyPostReview.setSelection(topicCommentList.size());
							isListSelection = false;
						}
							topiclist = (List<Topic>)CustomSharedPref.getData(NeighbourBodyPostDetailActivity.this, "list", topiclist);
							for (int i = 0; i < topiclist.size(); i++) {
								if ((topiclist.get(i).getId() + "").equals(topic.getId() + "")) {
									topiclist.get(i).setTopicComments(topicCommentList);
								}
							}
							CustomSharedPref.setData(NeighbourBodyPostDetailActivity.this, "list",topiclist);
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						NoloadMore();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,
							"数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context,
						"数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Grid adapter over list. For a server topic, blank entries are hidden and the rest load with
	 * "!list.jpg" when there are several images, or "!middle.jpg" for one. For a local-only topic,
	 * entries are local paths shown as thumbnails from BitmapUtil. Tapping an image opens the
	 * viewer at its position, with list passed through the application cache.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;
		public ImageAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderImage viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.image_load_item_layout, null);
				viewHolder = new ViewHolderImage();
				viewHolder.ivtopicload = (ImageView) convertView
						.findViewById(R.id.ivtopicload);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderImage) convertView.getTag();
			}
			if (list.size() > 0) {
				if (topic.getIssucess()) {
					if (!StringUtil.isBlank(list.get(position))) {
						viewHolder.ivtopicload.setVisibility(View.VISIBLE);
						if (getCount() > 1) {
							UKImageLoader.loadImage(viewHolder.ivtopicload, list.get(position) + "!list.jpg");
						} else {
							UKImageLoader.loadImage(viewHolder.ivtopicload, list.get(position) + "!middle.jpg");
						}
					} else {
						viewHolder.ivtopicload.setVisibility(View.GONE);
					}
				} else {
					viewHolder.ivtopicload.setImageBitmap(BitmapUtil
							.createImageThumbnail(list.get(position)));
				}
			}
			
			viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonApplication)getApplicationContext()).sethmCache("neighbourImgList", list);
					Intent intent = new Intent(myContext,ViewPagerActivity.class);
					intent.putExtra("fromNeighbour", true);
					intent.putExtra("productName", "图片预览");
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Cached view lookups for one grid cell, stored as the convertView tag.
	 */
	static final class ViewHolderImage {
		ImageView ivtopicload;
	}
	
	/**
	 * 删除贴子
	 */
	class LoadDeletTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Sends "topic/delete" with the token and topic id. showDeletDialog finishes the activity
		 * right after starting this task, so the result is not awaited. Both status branches are
		 * empty, and only a missing or unparsable response shows a toast.
		 */
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			// 实例化业务辅助类
			try {
				BusinessHelper binfen = new BusinessHelper();
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(myContext)));
				list.add(new PostParameter("id",topic.getId().intValue()));
				json = binfen.call("topic/delete", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,
							"数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						"数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 点赞
	 */
	class LoadFavoriteTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Sends "favorite/topic" with the token and topic id after a like toggle. The local state
		 * has already changed, and the response is used only for a toast when it is missing or
		 * unparsable.
		 */
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			// 实例化业务辅助类
			try {
				BusinessHelper binfen = new BusinessHelper();
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(myContext)));
				list.add(new PostParameter("favorite.topic.id",topic.getId().intValue()));
				json = binfen.call("favorite/topic", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,
							"数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						"数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 举报贴子
	 */
	class LoadReportTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Sends "report/save" with the token and topic id; the server msg is shown for a SUCCESS
		 * or FAIL status.
		 */
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			// 实例化业务辅助类
			try {
				BusinessHelper binfen = new BusinessHelper();
				List<PostParameter> list = new ArrayList<PostParameter>();
				list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(myContext)));
				list.add(new PostParameter("report.topic.id",topic.getId().intValue()));
				json = binfen.call("report/save", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						ToastUtil.showShort(myContext, result.getString("msg"));
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(myContext, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,
							"数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						"数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 评论列表适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * One row per entry of topicCommentList, showing nickname, trimmed time, content with
		 * small emoticons and avatar. The avatar's tag holds the row position and is reset on each
		 * getView because rows are recycled; a click reads it then and opens that comment author's
		 * profile.
		 */
		private Context mContext;
		public MyListAdapter(Context context) {
			mContext = context;
		}
		/**
		 * Holds only the comment being bound in the current getView call.
		 */
		TopicComment topicComment;
		@Override
		public int getCount() {
			return topicCommentList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.neighbout_comment_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tvUserName);
				viewHolder.tvAddTime = (TextView) convertView
						.findViewById(R.id.tvAddTime);
				viewHolder.tvCommentContext = (TextView) convertView
						.findViewById(R.id.tvCommentContext);
				// 用户头像
				viewHolder.ivUserhead = (CircularImage) convertView
						.findViewById(R.id.ivUserhead);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			topicComment = topicCommentList.get(position);
			if (!StringUtil.isBlank("" + topicComment.getUser())) {
				viewHolder.tvUserName.setText(topicComment.getUser().getNickname() + "");
			}
			// Same trimming as in fillData: "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm".
			String time = topicComment.getAddTime();
			if (time != null) {
			time = time.substring(time.indexOf("-") + 1, time.length());
			time = time.substring(0, time.lastIndexOf(":"));
			}
			viewHolder.tvAddTime.setText(time);
			if (!StringUtil.isBlank("" + topicComment.getContent())) {
				String str = topicComment.getContent();
				try {
					if (!StringUtil.isBlank(str)) {
						viewHolder.tvCommentContext.setVisibility(View.VISIBLE);
						viewHolder.tvCommentContext.setText(SmileUtils.getSmallSmiledText(mContext, str),TextView.BufferType.SPANNABLE);
					} else {
						viewHolder.tvCommentContext.setVisibility(View.GONE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// 加载图片
			((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(
					topicComment.getUser().getPhoto(), viewHolder.ivUserhead);
			// tag防止上下遍历的时候数据错乱
			viewHolder.ivUserhead.setTag(position);
			viewHolder.ivUserhead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A throwaway Topic only carries the user taken from the comment at the tagged
					// position.
					Topic topic = new Topic();
					topic.setUser(topicCommentList.get((Integer) v.getTag()) .getUser());
					Intent detailintent = new Intent(mContext,NeighbourBodyInfoActivity.class);
					UserBean userBean = new UserBean();
					userBean = topic.getUser(); 
					Bundle bundle = new Bundle();
					bundle.putSerializable("bodyInfo", userBean);
					detailintent.putExtras(bundle);
					detailintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					detailintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(detailintent);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Cached views of one comment row, stored as the convertView tag.
	 */
	private static class ViewHolder {
		// 用户头像
		CircularImage ivUserhead;
		// 用户名字,评论文字,发布时间
		TextView tvUserName, tvAddTime, tvCommentContext;
	}
}
