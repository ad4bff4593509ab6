/*
 * Shows one feedback entry in detail. A header holds the author, time, category, text, images and
 * likes, and below it sits a paged comment list with a comment box and emoji panel. onCreate takes
 * the FeedbackBean out of the application cache, fills the header and starts two background tasks:
 * one fetches the names of users who liked the entry, the other fetches the first comment page.
 * Reaching the list end calls loadMoreData for the next page, and a saved comment clears the list
 * and reloads from page 1. Liking or commenting sets a static flag on CompanyFeedBackAllActivity,
 * and leaving the screen then caches the updated bean and sets result code FEEDBACKRETURN.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridviewImageAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.FeedbackBean;
import com.renlera.yinwan.bean.FeedbackCommentBean;
import com.renlera.yinwan.chat.adapter.ExpressionAdapter;
import com.renlera.yinwan.chat.adapter.ExpressionPagerAdapter;
import com.renlera.yinwan.chat.utils.SmileUtils;
import com.renlera.yinwan.chat.widget.ExpandGridView;
import com.renlera.yinwan.chat.widget.PasteEditText;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadFeedBackSupportTask;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * The activity handles clicks for the back area, like count, edit field, emoji toggle and send
 * button itself; it is also registered as the comment list's item listener.
 */
public class CompanyFeedBackViewActivity extends UIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	
	private TextView tvSupportName;//点赞用户名单
	private ImageView ivSupportNum;//是否点过赞了
	private TextView tvSupportCount;//点赞数
	
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvType;//类别
	
	private TextView tvUserName;
	
	private CircularImage ivUserPhoto;
	
	private CustomListView cmFeedbackContentList;
	private Handler mHandler;
	private MyListAdapter mylistAdapter;
	private View headview;
	private List<FeedbackCommentBean> feedbackCommentList=new ArrayList<FeedbackCommentBean>();
	
	private PasteEditText mEditTextContent;
	private ViewPager expressionViewpager;
	private ImageView  ivSmileImage;
	private LinearLayout llSmileMore;
	private Button btnComment;
	private String commenttext;
	private List<String> reslist;//表情图片列表
	
	/**
	 * Page number sent as query.begin. It starts at 1, is raised by loadMoreData's delayed
	 * runnable and is reset to 1 after a comment is saved.
	 */
	private int begin=1;
	/**
	 * Page count taken from totalPage in the last successful comment-list response.
	 */
	private int total=1;
	/**
	 * Count of pages requested so far; loadMoreData compares it with total to decide whether
	 * another page exists.
	 */
	private int totalLinShi=1;
	
	/**
	 * Replaced in onCreate by the cached bean; the screen finishes at once if that lookup returns
	 * null.
	 */
	FeedbackBean feedbackBean=new FeedbackBean();//点中的某个反馈的信息
	
	private GridView gvFeedBack;//图片集合的九宫格
	private ImageView ivfbOnleOne;//单张图片
	GridviewImageAdapter imageAdapter;//图片集合适配器
	private String userName;
	private Boolean ispublic = false;
	/**
	 * Result code set on exit when the list screen's flags show a change, so the caller can read
	 * the updated bean from the cache under "feedbackBean".
	 */
	private static final int FEEDBACKRETURN=3210;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_feedback_view);
		// The bean comes through the application cache under "feedbackInfo", not the intent. It is
		// deleted right after reading, so a later open cannot pick up a stale entry.
		feedbackBean=(FeedbackBean)((CommonApplication)getApplicationContext()).gethmCache("feedbackInfo");
		((CommonApplication)getApplication()).deletehmCache("feedbackInfo");
		if(feedbackBean==null){
			finish();
			return;
		}
		
		// Anonymous feedback shows a fixed placeholder name instead of the linkman; the adapter
		// also puts this same userName into company reply lines.
		if((""+feedbackBean.getAnonymous()).equals("true")){
			userName="匿名用户";
		}else{
			userName=feedbackBean.getLinkman();
		}
		// Decides which of the two static flags on CompanyFeedBackAllActivity is set after a like
		// or a saved comment.
		ispublic=getIntent().getBooleanExtra("ispublic",false);
		// findView must run before fillData, because fillData writes into the views that findView
		// looks up.
		findView();
		fillData();
		// Both tasks run concurrently. The like-names task fills tvSupportName and the name field,
		// which a later like click appends to.
		new LoadGetSupportUserTask(feedbackBean.getId()).execute();//获取点赞的用户名字
		new LoadFeedbackCommentListTask().execute();
	}
	@Override
	public void findView() {
		super.findView();
		tvSupportCount=(TextView)findViewById(R.id.tvSupportCount);
		tvSupportCount.setOnClickListener(this);
		tvmoreleft=(TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("意见反馈详情");
		btnmoreright=(Button)findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		cmFeedbackContentList=(CustomListView)findViewById(R.id.cmFeedbackContentList);
		mylistAdapter=new MyListAdapter(this);
		cmFeedbackContentList.setOnItemClickListener(this);
		// With auto load enabled, reaching the list end invokes loadMoreData through the listener
		// below.
		cmFeedbackContentList.setAutoLoadMore(true);
		cmFeedbackContentList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		// Used only by loadMoreData to delay the next page request by 500 ms.
		mHandler = new Handler();
		// The feedback details go in a list header so they scroll with the comments. The header is
		// added before the adapter is set, which older ListView versions require.
		headview=getLayoutInflater().inflate(R.layout.company_feedback_view_head, null);
		tvTime=(TextView)headview.findViewById(R.id.tvTime);
		tvSupportName=(TextView)headview.findViewById(R.id.tvSupportName);
		tvContent=(TextView)headview.findViewById(R.id.tvFeedBackContent);
		tvType=(TextView)headview.findViewById(R.id.tvType);
		tvUserName=(TextView)headview.findViewById(R.id.tvUserName);
		ivUserPhoto=(CircularImage)headview.findViewById(R.id.ivCompanyUserPhoto);
		
		cmFeedbackContentList.addHeaderView(headview,null,true);
		cmFeedbackContentList.setAdapter(mylistAdapter);
		
		mEditTextContent = (PasteEditText) findViewById(R.id.topiccomment_edit);
		mEditTextContent.setOnClickListener(this);
		// Any focus change on the edit field, gained or lost, hides the emoji panel.
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				llSmileMore.setVisibility(View.GONE);
			}
		});
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		ivSmileImage=(ImageView)findViewById(R.id.ivSmileImage);
		ivSmileImage.setOnClickListener(this);
		llSmileMore=(LinearLayout)findViewById(R.id.llSmileMore);
		
		//是否点过赞了
		ivSupportNum=(ImageView)findViewById(R.id.ivSupportNum);
		// Only the liked state sets the filled icon; otherwise the layout's default background
		// stays.
		if(feedbackBean.getIsFavorite()){
			ivSupportNum.setBackgroundResource(R.drawable.icon_favorate);
		}
	}

	@Override
	public void fillData() {
		super.fillData();
		
		// Shows the like count as the number followed by the character 赞; the like click rewrites
		// it the same way.
		tvSupportCount.setText(feedbackBean.getFavoriteSize()+"赞");
		
		tvTime.setText(feedbackBean.getAddTime());
		tvContent.setText(feedbackBean.getContent());
		tvType.setText("#"+feedbackBean.getType());
		
		tvUserName.setText(userName);
		
		// An anonymous author gets the default_square bitmap. Any other author's photo URL gets
		// "!icon.jpg" appended and is loaded by the app's image loader.
		Drawable  d   =   getResources().getDrawable(R.drawable.default_square);
	    BitmapDrawable  bd   =   (BitmapDrawable)d ;
	    Bitmap   b   =   bd.getBitmap();
		if(feedbackBean.getAnonymous()){
			ivUserPhoto.setImageBitmap(b);
		}else {
			((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(feedbackBean.getUser().getPhoto() + "!icon.jpg", ivUserPhoto);
		}
		
		// With 105 names, getGridChildView(0) to (4) each take 20 names (0–99) and page 5 takes
		// the remaining 5 (100–104). Every page also ends with a delete key.
		reslist = SmileUtils.getDefaultExpressionRes(105);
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
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		
		btnComment=(Button)findViewById(R.id.btnComment);
		btnComment.setOnClickListener(this);
		
		gvFeedBack=(GridView)findViewById(R.id.gvFeedBack);
		ivfbOnleOne=(ImageView)findViewById(R.id.ivfbOnleOne);
		List<String> topicImagelist=new ArrayList<String>();
		String[] imagelist=new String[0];
		// The image string holds comma-separated URLs. One entry shows a single large image with
		// "!middle.jpg", two or more show a grid, and none hides both views.
		if(!StringUtil.isBlank(feedbackBean.getImgs()+"")){
			 imagelist =feedbackBean.getImgs().split(",");
			Collections.addAll(topicImagelist, imagelist);//添加为数组循环内容
		}
		if(topicImagelist.size()==1){//一张照片
			// A blank single entry hides the single-image view.
			if(!StringUtil.isBlank(topicImagelist.get(0)+"")){
				ivfbOnleOne.setVisibility(View.VISIBLE);
				gvFeedBack.setVisibility(View.GONE);
				((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(imagelist[0]+ "!middle.jpg", ivfbOnleOne);
			}
			else{
				ivfbOnleOne.setVisibility(View.GONE);
			}
		}else if(imagelist.length>1){//两张或以上照片
			ivfbOnleOne.setVisibility(View.GONE);
			gvFeedBack.setVisibility(View.VISIBLE);
			imageAdapter=new GridviewImageAdapter(this,topicImagelist);
			gvFeedBack.setAdapter(imageAdapter);
			// The grid height is set explicitly from its rows so the whole grid shows inside the
			// scrolling list header.
			this.setListViewHeight(gvFeedBack,topicImagelist.size());
			gvFeedBack.setAdapter(imageAdapter);
		}else{//没有照片
			ivfbOnleOne.setVisibility(View.GONE);
			gvFeedBack.setVisibility(View.GONE);
		}
		//单张图片放大
		ivfbOnleOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> tempImgs=new ArrayList<String>();
				String[] temourls=feedbackBean.getImgs().split(",");
				Collections.addAll(tempImgs, temourls);//添加为数组循环内容
				((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList", tempImgs);
				Intent intent=new Intent(CompanyFeedBackViewActivity.this,ViewPagerActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Example with total=3: the first call raises totalLinShi to 2, and 500 ms later begin becomes
	 * 2 and page 2 is fetched. The second call fetches page 3. The third call finds 3<3 false and
	 * ends loading. totalLinShi rises immediately, but begin only rises inside the delayed
	 * runnable.
	 */
	protected void loadMoreData() {
		if(totalLinShi<total){//已加载的页数<获取的总页数
			mHandler.postDelayed(new Runnable() {
			@Override
				public void run() {
					begin=begin+1;
				
					new LoadFeedbackCommentListTask().execute();
					// Load-more completes right after the task starts, not when it finishes; new
					// rows appear when the task's onPostExecute notifies the adapter.
					cmFeedbackContentList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		}else{
			cmFeedbackContentList.onNoLoadMore(0);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// These flags are static and shared with the list screen. When either is set, the
			// updated bean goes to the cache under "feedbackBean" before finishing; onKeyDown
			// repeats this for the hardware back key.
			if (CompanyFeedBackAllActivity.isMyHasReturn || CompanyFeedBackAllActivity.isPublicHasReturn) {
				((CommonApplication) getApplicationContext()).sethmCache("feedbackBean", feedbackBean);
				this.setResult(FEEDBACKRETURN);
			}
			finish();
			break;
		case R.id.tvSupportCount:
			// The like is applied locally first: count, flag, name list and icon all change before
			// LoadFeedBackSupportTask is started with the feedback id.
			if(feedbackBean.getIsFavorite()){
				ToastUtil.showShort(this, "您已经赞过了");
			}else {
				tvSupportCount.setText((feedbackBean.getFavoriteSize()+1)+"赞");
				feedbackBean.setIsFavorite(true);
				feedbackBean.setFavoriteSize(feedbackBean.getFavoriteSize()+1);
				if (ispublic) {
					CompanyFeedBackAllActivity.isPublicHasReturn = true;
				} else {
					CompanyFeedBackAllActivity.isMyHasReturn = true;
				}
				// Appends the current user's nickname, adding a comma only if the list is
				// non-empty: "A,B" becomes "A,B,Me" and "" becomes "Me".
				name+=(name.length()>0?",":"")+SharedPrefUtil.getUserBean(CompanyFeedBackViewActivity.this).getNickname();
				tvSupportName.setText(name);
				ivSupportNum.setBackgroundResource(R.drawable.icon_favorate);
				new LoadFeedBackSupportTask(feedbackBean.getId(),this).execute();
			}
			break;
		case R.id.topiccomment_edit:
			llSmileMore.setVisibility(View.GONE);
			break;
		case R.id.ivSmileImage:
			// First hides the keyboard, via hideSoftInputFromWindow when the input manager is
			// active or toggleSoftInput otherwise, then flips the emoji panel's visibility.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen=imm.isActive();
			if(isOpen){
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				hideKeyboard();
			}
			if(llSmileMore.getVisibility()!=View.VISIBLE){
				llSmileMore.setVisibility(View.VISIBLE);
			}else{
				llSmileMore.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.btnComment:
			// Text that is blank after trimming shows a toast and sends nothing.
			if(StringUtil.isBlank(mEditTextContent.getText().toString().trim())){
				ToastUtil.showShort(this, "请输入评论内容");
				return ;
			}
			// isFastDoubleClick stops repeated sends. The text is kept in commenttext because
			// LoadCommentSaveTask reads it on its background thread.
			if(!StringUtil.isFastDoubleClick()){
				commenttext=mEditTextContent.getText().toString().trim();
				if(NetUtil.checkNet(this)){
					// The field is cleared only after the network check passes.
					mEditTextContent.setText("");
					new LoadCommentSaveTask().execute();
				} else {
					// With no network, nothing is sent and the typed text stays in the field.
					Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();//网络不可用
				}
			}
			break;
		}
	}

	private void hideKeyboard() {
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 生成表情资源名列表，形如 e1t ... eNt
	 */
	public List<String> getExpressionRes(int getSum) {
		// Builds names from "e1t" up to "e<getSum>t"; for example getSum 3 gives e1t, e2t, e3t,
		// and getSum 0 gives an empty list. fillData takes its names from SmileUtils instead.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "e" + x + "t";
			reslist.add(filename);
		}
		return reslist;
	}
	/**
	 * 获取表情的gridview的子view
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// For i up to size/20-1 the page takes a full slice of 20; a higher i takes the tail from
		// i*20 to the end.
		if (i <= reslist.size() / 20 - 1) {
			list.addAll(reslist.subList(i * 20, (i + 1) * 20));
		} else {
			list.addAll(reslist.subList(i * 20, reslist.size()));
		}
		// Each page's last cell is the delete key, handled separately in the click listener.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		  gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
						// Any item other than the delete key is an expression name. Reflection
						// reads SmileUtils' static String field of that name and appends its
						// smiley-rendered text at the end. Any exception in the handler is
						// swallowed.
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
							Class<?> clz = Class.forName("com.renlera.yinwan.chat.utils.SmileUtils");
							// Every expression name must match a public static field on
							// SmileUtils, or getField throws and the tap does nothing.
							Field field = clz.getField(filename);
							mEditTextContent.append(SmileUtils.getSmiledText(CompanyFeedBackViewActivity.this, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(mEditTextContent.getText())) {

								// Deletion works on the text before the cursor. If the slice from
								// the last "[" to the cursor is a known smiley key, the whole
								// token goes. Otherwise one character goes, for example only "]"
								// when "[x]" is not a key. At cursor 0 nothing is removed.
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
	 * 设置GridView高度
	 * @param gridView
	 * @param size
	 */
	public void setListViewHeight(GridView gridView,int size) {
		// The rows can only be measured when an adapter exists, so without imageAdapter the height
		// is left unchanged.
		if (imageAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int n;
		// size/3 is integer division, so Math.ceil has no effect. Sizes 3, 6 and 9 give size/3
		// rows and others give size/3+1, for example 2→1, 4→2, 5→2.
		if (size == 3 || size == 6 || size == 9) {
			n = (int) Math.ceil(size/3);
		}
		else{
			n = (int) Math.ceil(size/3)+1;
		}
		for (int i = 0; i < n; i++) { // n为图片行数
			// The height of each of the first n item views is taken as one row's height and
			// summed.
			View listItem = imageAdapter.getView(i, null, gridView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有行的总高度
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		gridView.setLayoutParams(params);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key repeats the back-button logic and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (CompanyFeedBackAllActivity.isMyHasReturn || CompanyFeedBackAllActivity.isPublicHasReturn) {
				((CommonApplication) getApplicationContext()).sethmCache("feedbackBean", feedbackBean);
				this.setResult(FEEDBACKRETURN);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//加载评论列表
	class LoadFeedbackCommentListTask extends AsyncTask<String,Void,JSONObject>{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected JSONObject doInBackground(String... params) {
            JSONObject object=null;
			try {
				List<PostParameter> parameters=new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.feedbackId",feedbackBean.getId()));
				parameters.add(new PostParameter("query.order","addTime"));
				parameters.add(new PostParameter("query.desc",true));
				parameters.add(new PostParameter("query.begin",begin));
				object= new BusinessHelper().call("feedback-comment/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null)
			{
				try {
					int status = result.getInt("status");
					if (status==Constants.SUCCESS) {
						// Rows are appended rather than replaced, so pages accumulate; the save
						// task clears the list before reloading page 1.
						feedbackCommentList.addAll(FeedbackCommentBean.constractList(result.getJSONArray("feedbackComments")));
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// A single-page result turns off further load-more at once.
						if (total == 1) {
							cmFeedbackContentList.onNoLoadMore(0);
						}
						// progressbar belongs to the base activity and is hidden on success or
						// FAIL.
						progressbar.setVisibility(View.GONE);
					}else if(status==Constants.FAIL){
						cmFeedbackContentList.onNoLoadMore(0);
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedBackViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedBackViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(CompanyFeedBackViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Reads feedbackCommentList directly, so callers must call notifyDataSetChanged after changing
	 * it; getItem returns only the position.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		public MyListAdapter(Context context) {
			super();
			this.mContext = context;
		}
		@Override
		public int getCount() {
			return feedbackCommentList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.company_feedback_view_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCommentName=(TextView)convertView.findViewById(R.id.tvCommentName);
				viewHolder.tvCommentTime=(TextView)convertView.findViewById(R.id.tvCommentTime);
				viewHolder.tvCommentContent=(TextView)convertView.findViewById(R.id.tvCommentContent);
				viewHolder.ivIsComment=(ImageView)convertView.findViewById(R.id.ivIsComment);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			FeedbackCommentBean feedbackCommentBean=feedbackCommentList.get(position);
			viewHolder.tvCommentName.setText(feedbackCommentBean.getUser().getNickname());
			viewHolder.tvCommentTime.setText(feedbackCommentBean.getAddTime());
			// A blank company value marks a user comment, shown with small smileys and the icon
			// visible. Otherwise it is a company reply, shown as "回复" + userName + ":" + content
			// with the icon hidden.
			if(StringUtil.isBlank(feedbackCommentBean.getCompany()+"")){
				if(!StringUtil.isBlank(feedbackCommentBean.getContent()+"")){
					String str =feedbackCommentBean.getContent();
					 viewHolder.tvCommentContent.setText((SmileUtils.getSmallSmiledText(mContext, str)));
				}
				viewHolder.ivIsComment.setVisibility(View.VISIBLE);
			}else{
				String content="回复"+userName+":"+feedbackCommentBean.getContent();
				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(content);
				// The red span starts at 2 because "回复" is two characters; a four-character
				// userName gives a span from 2 to 6.
				mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 2, 2+userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	            viewHolder.tvCommentContent.setText(mSpannableStringBuilder);
	            viewHolder.ivIsComment.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the four row views on each recycled convertView so getView skips repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		TextView tvCommentName;
		TextView tvCommentTime;
		TextView tvCommentContent;
		ImageView ivIsComment;//是否回复总反馈人的
	}
	//保存提交的内容
	class LoadCommentSaveTask extends AsyncTask<String,Void,JSONObject>{
		@Override
		protected void onPreExecute() {
			if(pd==null){
				pd = ProgressDialog.createLoadingDialog(CompanyFeedBackViewActivity.this, "请稍后...");
				pd.show();
			}else{
				pd.show();
			}
		}
		@Override
		protected JSONObject doInBackground(String... params) {
            JSONObject object=null;
			try {
				List<PostParameter> parameters=new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(CompanyFeedBackViewActivity.this)));
				parameters.add(new PostParameter("feedbackComment.content",commenttext));
				parameters.add(new PostParameter("feedbackComment.feedback.id",feedbackBean.getId()));
				object= new BusinessHelper().call("feedback-comment/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd!=null){pd.dismiss();}
			if(result!=null)
			{
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// Paging restarts with begin and totalLinShi back at 1, matching the
						// page-1 reload started below, so the list is not duplicated.
						feedbackCommentList.clear();
						begin=1;
						totalLinShi=1;
						// The bean is marked commented and its count raised by one. Together with
						// the static flag, this lets the list screen receive the change on exit.
						feedbackBean.setIsComment(true);
						feedbackBean.setCommentSize(feedbackBean.getCommentSize() + 1);
						if (ispublic) {
							CompanyFeedBackAllActivity.isPublicHasReturn = true;
						} else {
							CompanyFeedBackAllActivity.isMyHasReturn = true;
						}
						new LoadFeedbackCommentListTask().execute();
					}else if(result.getInt("status")==Constants.FAIL){
						Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedBackViewActivity.this.context, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(CompanyFeedBackViewActivity.this.context, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Comma-separated names of users who liked the entry. LoadGetSupportUserTask sets it and the
	 * like click appends to it.
	 */
	String name ="";
	public class LoadGetSupportUserTask extends AsyncTask<String,Void,JSONObject>{
		private String feedbackId = "";
		public LoadGetSupportUserTask(String feedbackId){
			this.feedbackId = feedbackId;
		}
		@Override
		protected JSONObject doInBackground(String... params) {
            JSONObject object=null;
			try {
				List<PostParameter> parameters=new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.feedbackId",feedbackId));
				// Posts only the feedback id given to the constructor; the result fills name and
				// decides whether the like icon is shown.
				object= new BusinessHelper().call("favorite/feedbackUser",parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null)
			{
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// The JSON array's text has brackets and quotes stripped, so ["a","b"]
						// becomes a,b; those characters are also removed from inside names.
						name = result.getJSONArray("names") + "";
						name = name.replace("[", "").replace("]", "").replace("\"", "");
						tvSupportName.setText(name);
						System.out.println(name+"===");
						// SUCCESS shows the like icon and FAIL makes it invisible; parse errors
						// are only printed.
						ivSupportNum.setVisibility(View.VISIBLE);
					}else if(result.getInt("status")==Constants.FAIL){
						ivSupportNum.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
